/*
 * Checks the WHERE text that FilterObjectToPgSQLConverter builds from a filter bean's getters:
 * equality with quote escaping, "like" for wildcards, id ranges and lists, date ranges cut to the
 * day, status bit tests, AND or OR joining, and a failure for an unsupported list type. setUp
 * registers the getters marked FilterObjectMethodToIgnore and the value -1 as ignored. A fresh
 * TestFilter, whose ids start at -1 and whose other getters give null or empty values, therefore
 * yields no condition at all.
 */
package de.dalretra.entity.helpers.filterbuilder;

import static org.junit.Assert.assertEquals;

import de.dalretra.entity.helpers.ObjectHelper;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.types.IStatusType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class FilterObjectToPgSQLConverterTest {

	/**
	 * Ten constants put ARCHIVED at bit 9, past the first byte, which the status test relies on.
	 */
	public enum TestStatus implements IStatusType {
		NEW, DONE, A, B, C, D, E, F, G, ARCHIVED
	}

	/** Small filter bean, set up like the *DB classes set up theirs. */
	public static class TestFilter implements IFilterClass {
		private String name;
		private int idFrom = -1, idTo = -1;
		private Date dateFrom, dateTo;
		private List<Object> ids;
		private BitSet statusTrue = new BitSet(), statusFalse = new BitSet();

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public void setObjectStatusType(IStatusType type, boolean value) {
			(value ? statusTrue : statusFalse).set(type.getOrdinal());
		}
		/**
		 * BitSet.toByteArray gives an empty array while no bit is set and one byte per started
		 * group of eight bits. DONE alone gives one byte; DONE plus ARCHIVED (bits 1 and 9) give
		 * two.
		 */
		public byte[] getStatusTypesTrue() { return statusTrue.toByteArray(); }
		public byte[] getStatusTypesFalse() { return statusFalse.toByteArray(); }

		public String getSearchString() { return null; }
		public void setSearchString(String searchString) { }
		@FilterObjectMethodToIgnore
		public boolean isLinkedWhereOnly() { return false; }
		public void setLinkedWhereOnly(boolean linkedWhereOnly) { }
		@FilterObjectMethodToIgnore
		public boolean isFuzzy() { return false; }
		public void setFuzzy(boolean fuzzy) { }
		public String getLinkedWhere() { return null; }
		public void setLinkedWhere(String linkedWhere) { }
		public String getJoinedWhere() { return null; }
		public void setJoinedWhere(String joinedWhere) { }
		public void putTempMethodsToIgnore(List<String> methodNames) { }
		public List<String> retrieveTempMethodsToIgnore() { return null; }
		public void removeTempMethodsToIgnore() { }
		public int getIdFrom() { return idFrom; }
		public void setIdFrom(int idFrom) { this.idFrom = idFrom; }
		public int getIdTo() { return idTo; }
		public void setIdTo(int idTo) { this.idTo = idTo; }
		public void addListID(int id) { if (ids == null) ids = new LinkedList<Object>(); ids.add(id); }
		public void removeListID(int id) { }
		public List<Object> getIDList() { return ids; }
		public Date getAenderungsDatumFrom() { return dateFrom; }
		public void setAenderungsDatumFrom(Date aenderungsDatumFrom) { dateFrom = aenderungsDatumFrom; }
		public Date getAenderungsDatumTo() { return dateTo; }
		public void setAenderungsDatumTo(Date aenderungsDatumTo) { dateTo = aenderungsDatumTo; }
		@FilterObjectMethodToIgnore
		public Object getFilterObject() { return null; }
		public void setFilterObject(Object filterObject) { }
	}

	private FilterObjectToPgSQLConverter converter;
	private TestFilter filter;

	@Before
	public void setUp() {
		converter = new FilterObjectToPgSQLConverter();
		converter.addMethodsToIgnore(ObjectHelper.getObjectGetMethodsToIgnore(TestFilter.class, FilterObjectMethodToIgnore.class));
		converter.addValueToIgnore(-1);
		filter = new TestFilter();
	}

	/** Conditions in sorted order; getMethods gives no fixed order. */
	private List<String> conditions(String where) {
		// Sorting compares by char code, so "ID in(...)" comes before "Id<=9" because 'D' is lower
		// than 'd'.
		List<String> rc = new LinkedList<String>(Arrays.asList(where.split(" AND ")));
		rc.sort(null);
		return rc;
	}

	@Test
	public void emptyFilterGivesNoCondition() {
		assertEquals(null, converter.getCondition(filter));
	}

	@Test
	public void equalityEscapesQuotesAndIdRangeAndList() {
		filter.setName("O'Brien");
		filter.setIdFrom(3);
		filter.setIdTo(9);
		filter.addListID(4);
		filter.addListID(5);
		// The quote in O'Brien is doubled as in SQL literals, list values are quoted too, and each
		// end of the range gives its own comparison.
		assertEquals(Arrays.asList("ID in('4','5')", "Id<=9", "Id>=3", "Name='O''Brien'"), conditions(converter.getCondition(filter)));
	}

	@Test
	public void wildcardGivesLike() {
		filter.setName("Sm%");
		// A value holding % is written with like instead of =.
		assertEquals("Name like 'Sm%'", converter.getCondition(filter));
	}

	@Test
	public void dateRange() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		filter.setAenderungsDatumFrom(sdf.parse("2024-03-05 13:45"));
		filter.setAenderungsDatumTo(sdf.parse("2024-03-31 08:00"));
		// Only the day of each Date reaches the SQL; the time 13:45 is dropped.
		assertEquals(Arrays.asList("(AenderungsDatum) <=date('2024-03-31')", "(AenderungsDatum) >=date('2024-03-05')"),
				conditions(converter.getCondition(filter)));
	}

	@Test
	public void statusBitsTrueAndFalse() {
		filter.setObjectStatusType(TestStatus.DONE, true);
		filter.setObjectStatusType(TestStatus.ARCHIVED, true);
		filter.setObjectStatusType(TestStatus.NEW, false);
		// True bits are tested for 1 and false bits for 0, with NEW, DONE and ARCHIVED at bits 0,
		// 1 and 9. The length checks keep get_bit from reading past a shorter stored value; the
		// expected list holds each length check only once.
		assertEquals(Arrays.asList("get_bit(StatusTypes,0)=0", "get_bit(StatusTypes,1)=1", "get_bit(StatusTypes,9)=1",
				"octet_length(StatusTypes) >= 1", "octet_length(StatusTypes) >= 2"), conditions(converter.getCondition(filter)));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unsupportedValueTypeFailsInsteadOfWidening() {
		// Nested-class access to the private field swaps in an ArrayList, which the converter is
		// expected to reject with IllegalArgumentException.
		filter.ids = new ArrayList<Object>(Arrays.asList(4, 5));
		converter.getCondition(filter);
	}

	@Test
	public void orConditionType() {
		filter.setName("Anna");
		filter.setIdFrom(2);
		String where = converter.getCondition(filter, FilterObjectConditionType.OR);
		// The two conditions may come out in either order, so both joined forms pass.
		assertEquals(true, where.equals("Name='Anna' OR Id>=2") || where.equals("Id>=2 OR Name='Anna'"));
	}
}
