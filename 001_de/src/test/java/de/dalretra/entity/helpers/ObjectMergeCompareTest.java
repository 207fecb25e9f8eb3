/*
 * Checks how ObjectMerge copies getter values from a source bean onto a target and how
 * ObjectCompare judges two beans equal, using a Person whose id getter carries both ignore
 * annotations. The merge tests cover three cases chosen by the last two boolean flags: filling
 * only null fields, overwriting filled ones, and copying a null over a value. Each test checks the
 * changes recorded in the list the call fills.
 */
package de.dalretra.entity.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectMergeMethodToIgnore;
import de.dalretra.entity.helpers.objectmerge.ObjectMerge;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class ObjectMergeCompareTest {

	public static class Person {
		private int id;
		private String name, city;
		private byte[] data;

		public Person(int id, String name, String city, byte[] data) {
			this.id = id; this.name = name; this.city = city; this.data = data;
		}
		/**
		 * Both annotations make merge and compare skip getId, so every test expects the target id
		 * to stay 1 and two persons that differ only in id to compare equal.
		 */
		@ObjectCompareMethodToIgnore
		@ObjectMergeMethodToIgnore
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getCity() { return city; }
		public void setCity(String city) { this.city = city; }
		public byte[] getData() { return data; }
		public void setData(byte[] data) { this.data = data; }
	}

	@Test
	public void mergeFillsOnlyEmptyFields() throws Exception {
		Person target = new Person(1, null, "Bonn", null);
		Person source = new Person(2, "Anna", "Koeln", new byte[] { 7 });
		List<ObjectMergeChange> changes = new LinkedList<ObjectMergeChange>();

		// With all three flags false, only the target's null name and data are filled; city keeps
		// "Bonn" even though the source has "Koeln".
		assertTrue(new ObjectMerge(Person.class).mergeObject(target, source, false, false, false, changes));

		assertEquals(1, target.getId());
		assertEquals("Anna", target.getName());
		assertEquals("Bonn", target.getCity());
		assertArrayEquals(new byte[] { 7 }, target.getData());
		assertEquals(2, changes.size());
		for (ObjectMergeChange change : changes) {
			assertNull(change.getValueBefore());
			assertTrue(change.getInvokeMethod().equals("getName") || change.getInvokeMethod().equals("getData"));
		}
	}

	@Test
	public void mergeOverwritesWithNullOnlyWhenAsked() throws Exception {
		Person target = new Person(1, "Anna", "Bonn", new byte[] { 1, 2 });
		Person source = new Person(2, "Anna", null, new byte[] { 1, 2 });
		ObjectMerge merge = new ObjectMerge(Person.class);
		List<ObjectMergeChange> changes = new LinkedList<ObjectMergeChange>();

		// With overwrite on but null copying off, nothing changes. The source city is null, the
		// names are equal, and the two data arrays are distinct objects with equal content, which
		// the merge does not count as a difference. So the call returns false and records no
		// change.
		assertFalse(merge.mergeObject(target, source, false, true, false, changes));
		assertEquals("Bonn", target.getCity());

		assertTrue(merge.mergeObject(target, source, false, true, true, changes));
		assertNull(target.getCity());
		assertEquals(1, target.getId());
		assertEquals(1, changes.size());
		assertEquals("getCity", changes.get(0).getInvokeMethod());
		assertEquals("Bonn", changes.get(0).getValueBefore());
	}

	@Test
	public void mergeOverwriteNonEmpty() throws Exception {
		Person target = new Person(1, "Anna", "Bonn", new byte[] { 1 });
		Person source = new Person(2, "Berta", "Koeln", new byte[] { 2 });

		// A null change list is accepted; the merge then copies without recording anything.
		assertTrue(new ObjectMerge(Person.class).mergeObject(target, source, false, true, false, null));
		assertEquals("Berta", target.getName());
		assertEquals("Koeln", target.getCity());
		assertArrayEquals(new byte[] { 2 }, target.getData());
		assertEquals(1, target.getId());
	}

	@Test
	public void compareIgnoresAnnotatedGetterAndComparesArrayContent() throws Exception {
		Person a = new Person(1, "Anna", "Bonn", new byte[] { 1, 2 });
		Person b = new Person(2, "Anna", "Bonn", new byte[] { 1, 2 });

		assertTrue(new ObjectCompare(Person.class).compareObject(a, b));
		// without ObjectHelper's list the id counts
		assertFalse(new ObjectCompare(Person.class, new LinkedList<String>()).compareObject(a, b));

		// Arrays are compared by content, so changing one byte makes the persons differ, while the
		// equal copies above matched.
		b.setData(new byte[] { 1, 3 });
		assertFalse(new ObjectCompare(Person.class).compareObject(a, b));
		b.setData(new byte[] { 1, 2 });
		b.setCity("Koeln");
		assertFalse(new ObjectCompare(Person.class).compareObject(a, b));
	}
}
