/*
 * Drives AggregationBuilder with a Sale entity whose fields carry ReportField annotations and a
 * SaleAggregation that holds the chosen field names in two lists. The tests expect a plain name to
 * give a group-by column, a sum name a "sum(x) as x" column, a "_YYYY" suffix a year truncation,
 * and an unknown name to be skipped. The builder then returns the selected fields with setters
 * that write result rows onto Sale.
 */
package de.dalretra.entity.helpers.aggregationbuilder;

import static org.junit.Assert.assertEquals;

import de.dalretra.entity.helpers.annotations.ReportField;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class AggregationBuilderTest {

	public static class Sale {
		@ReportField(description = "Kategorie", fieldtypes = { FieldType.groupby, FieldType.count })
		private String category;
		@ReportField(description = "Betrag", fieldtypes = { FieldType.sum })
		private double amount;

		public String getCategory() { return category; }
		public void setCategory(String category) { this.category = category; }
		public double getAmount() { return amount; }
		public void setAmount(double amount) { this.amount = amount; }
	}

	/**
	 * Extends Sale, so the setters the builder finds are declared on Sale and can be invoked on a
	 * plain Sale row, as the first test does.
	 */
	public static class SaleAggregation extends Sale implements IAggregationClass {
		private List<String> select = new LinkedList<String>(), sums = new LinkedList<String>();

		public void putObjectsForSelect(List<String> objectsForSelect) { select = objectsForSelect; }
		public void addObjectForSelect(String objectForSelect) { select.add(objectForSelect); }
		public List<String> getObjectsForSelect() { return select; }
		public void putSumObjectsForSelect(List<String> sumObjectsForSelect) { sums = sumObjectsForSelect; }
		public void addSumObjectForSelect(String sumObjectForSelect) { sums.add(sumObjectForSelect); }
		public List<String> getSumObjectsForSelect() { return sums; }
		public int getNumberOfTiles() { return -1; }
		public void setNumberOfTiles(int numberOfTiles) { }
		public List<String> getTileColumns() { return null; }
		public void clearAll() { select.clear(); sums.clear(); }
		public boolean ignoreCase() { return false; }
	}

	@Test
	public void selectionGroupByAndSetters() throws Exception {
		SaleAggregation aggregation = new SaleAggregation();
		aggregation.addObjectForSelect("category");
		aggregation.addSumObjectForSelect("amount");
		AggregationBuilder builder = new AggregationBuilder();

		assertEquals("category", builder.getGroupBy(aggregation));
		assertEquals("category,sum(amount) as amount", builder.getSelection(aggregation));

		// the setters found for the selected fields map a result row onto the entity, as DocumentsDB does
		List<AggregationField> fields = builder.getAggregationFields(true);
		assertEquals(2, fields.size());
		Sale row = new Sale();
		fields.get(0).getSet().invoke(row, "Buch");
		fields.get(1).getSet().invoke(row, 12.5);
		assertEquals("Buch", row.getCategory());
		assertEquals(12.5, row.getAmount(), 0);
	}

	@Test
	public void yearGroupingAndUnknownName() {
		SaleAggregation aggregation = new SaleAggregation();
		aggregation.putObjectsForSelect(new LinkedList<String>(Arrays.asList("category_YYYY", "unknown")));
		AggregationBuilder builder = new AggregationBuilder();

		assertEquals("to_date(to_char(category, 'yyyy') || '0101', 'yyyymmdd') as category", builder.getSelection(aggregation));
		// The group-by part ends with a space and groups by the year text. The select turns that
		// year back into a date on the first day of that year, so all rows of one year fall into
		// one group.
		assertEquals("to_char(category, 'yyyy') ", builder.getGroupByPart());
		// Only category_YYYY counts: "unknown" matches no annotated field and amount was not
		// selected, so one field comes back.
		assertEquals(1, builder.getAggregationFields(true).size());
	}
}
