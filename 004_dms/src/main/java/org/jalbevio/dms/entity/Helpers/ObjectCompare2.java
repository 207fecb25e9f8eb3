/*
 * Compares two objects of one fixed class through its public getters using reflection. The
 * constructor builds a list of getter names to skip: the names from ObjectHelper or the caller,
 * plus getClass, getBytes and isDifferent. It then caches every remaining getter once, so the
 * class must be passed in before any comparison. compareObject returns a boolean and stops at the
 * first mismatch, while compareObjectValues keeps going and records one Difference per getter.
 * Array values are compared element by element with equals, other values with equals, and null
 * equals only null.
 */
package org.jalbevio.dms.entity.Helpers;

import de.dalretra.entity.helpers.ObjectHelper;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class ObjectCompare2 {
	
	/**
	 * When true, each compared getter and its values are printed to standard output.
	 */
	public boolean debug = false;
	/**
	 * Matched by method name only, so an ignored name excludes every overload of it.
	 */
	private List<String> _MethodsToIgnore = new LinkedList<String>();
	/**
	 * Filled once by buildUsedMethodsList. Its order follows getMethods, which Java does not
	 * specify.
	 */
	private List<Method> _lstUsedMethods = new LinkedList<Method>();
	private Class<?> _objectClazz = null;

	public ObjectCompare2(Class<?> objectClazz) {
		_MethodsToIgnore.addAll(ObjectHelper.getObjectCompareMethodsToIgnore(objectClazz));
		_MethodsToIgnore.add("getClass");
		_MethodsToIgnore.add("getBytes");
		_MethodsToIgnore.add("isDifferent");
		
		_objectClazz = objectClazz;
		
		buildUsedMethodsList();
	}
	
	public ObjectCompare2(Class<?> objectClazz, List<String> MethodsToIgnore) {
		// The caller's names are copied into this object's own list. A null list throws here.
		_MethodsToIgnore.addAll(MethodsToIgnore); 

		_MethodsToIgnore.add("getClass");
		_MethodsToIgnore.add("getBytes");
		_MethodsToIgnore.add("isDifferent");
		
		_objectClazz = objectClazz;
		
		buildUsedMethodsList();
	}	
	
	// collects all getters of the class that are not on the ignore list
	private void buildUsedMethodsList() {
		try {
			// getMethods includes inherited public methods. An exception here is swallowed,
			// leaving the list as far as it got, and an empty list makes any two matching objects
			// compare as equal.
			for (Method mt : _objectClazz.getMethods())
				if (ObjectHelper.isGetter(mt))
					if (!_MethodsToIgnore.contains(mt.getName()))
						_lstUsedMethods.add(mt);
		} 
		catch (Exception e) {
		}
	}

	/**
	 * Holds a Difference for every compared getter, plus a count of the entries flagged as
	 * different.
	 */
	public static class Differences implements Serializable {
		private static final long serialVersionUID = 1L;

		private List<Difference> lstDifferences = new LinkedList<Difference>();
		private int differentValues = 0;
		
		public void addDifference(Difference difference) {
			// The count is taken when the entry is added, so setDifferent must be called before
			// addDifference.
			if (difference.isDifferent())
				this.differentValues = this.getDifferentValues() + 1;
			lstDifferences.add(difference);
		}
		
		public List<Difference> getDifferences() { return lstDifferences; }
		public int getDifferentValues() { return differentValues; }
	}
	
	/**
	 * One getter's result: the getter name without "get", both values and the getter method's
	 * annotations.
	 */
	public static class Difference implements Serializable {
		private static final long serialVersionUID = 1L;

		private String variableName = null;
		private Object value1 = null;
		private Object value2 = null;
		private Annotation[] annotations = null;
		private boolean different = false;
		
		public Difference() { };
		public Difference(String variableName, Object value1, Object value2, Annotation[] annotation) {
			this.variableName = variableName;
			this.value1 = value1;
			this.value2 = value2;
			this.annotations = annotation;
		}
		
		public String getVariableName() {return variableName;}
		public void setVariableName(String variableName) {this.variableName = variableName;}
		public Object getValue1() {return value1;}
		public void setValue1(Object value1) {this.value1 = value1;}
		public Object getValue2() {return value2;}
		public void setValue2(Object value2) {this.value2 = value2;}
		public boolean isDifferent() {return different;}
		public void setDifferent(boolean different) {this.different = different;}
		public Annotation[] getAnnotations() { return this.annotations; }
		
		/**
		 * Matches the exact annotation type only. A missing annotation array counts as not
		 * present.
		 */
		public boolean hasAnnotation(Class<?> annotation) {
			if (this.annotations == null) return false;
			for (Annotation candidate : this.annotations)
				if (candidate.annotationType().equals(annotation)) return true;
			return false;
		}
		
		@Override
		public String toString() {
			return "Difference [variableName=" + variableName + ", value1=" + value1 + ", value2=" + value2
					+ ", different=" + different + "]";
		}
	}

	// returns null if the objects are missing or not of the compared class
	public Differences compareObjectValues(Object object1, Object object2) throws Exception {
		// Returns null instead of empty Differences when either object is null or when the classes
		// differ. The class check is exact, so a subclass instance is rejected.
		Differences rc = new Differences();
		
		if ((object1 == null) && (object2 == null)) return null;
		if (object1 == null) return null;
		if (object2 == null) return null;
		if (!object1.getClass().equals(object2.getClass())) return null;
		if (!object1.getClass().equals(_objectClazz)) return null;
		if (!object2.getClass().equals(_objectClazz)) return null;
		
		for (Method mt : _lstUsedMethods) {
			// The getter is looked up again by name and parameter types and invoked with no
			// arguments. Reflection errors and exceptions from the getter propagate to the caller.
			Object objectValue1 = _objectClazz.getMethod(mt.getName(), mt.getParameterTypes()).invoke(object1);
			Object objectValue2 = _objectClazz.getMethod(mt.getName(), mt.getParameterTypes()).invoke(object2);
			
			if (debug) {
				System.out.println(mt);
				System.out.println(objectValue1 + " " + objectValue2);
				System.out.println(mt.getReturnType());
				System.out.println(mt.getName());
				System.out.println(mt.getModifiers());
			}

			// The name drops a leading "get", e.g. "getDocName" becomes "DocName".
			Difference difference = new Difference(mt.getName().replaceFirst("^get", ""), objectValue1, objectValue2, mt.getAnnotations());

			if ((objectValue1 == null) && (objectValue2 != null)) {
				difference.setDifferent(true);
			}
			if ((objectValue1 != null) && (objectValue2 == null)) {
				difference.setDifferent(true);
			}
			
			// Uses the getter's declared return type. Array.get boxes primitive elements, and
			// nested arrays are compared with equals, which is identity for arrays.
			if (mt.getReturnType().isArray()) {
				if (objectValue1 != null && objectValue2 != null) {
					int length1 = Array.getLength(objectValue1);
					int length2 = Array.getLength(objectValue2);
					// Arrays of different length are different without looking at elements, so
					// [1,2] against [1,2,3] is flagged.
					if (length1 == length2) {
						for (int i=0 ; i<length1 ; i++) {
							Object arrayElement1 = Array.get(objectValue1, i);
							Object arrayElement2 = Array.get(objectValue2, i);
							if (debug) System.out.println(arrayElement1 + " " + arrayElement2);
							if ((arrayElement1 == null) && (arrayElement2 != null)) { difference.setDifferent(true); }
							else if ((arrayElement1 != null) && (arrayElement2 == null)) { difference.setDifferent(true); }
							else if ((arrayElement1 != null) && (arrayElement2 != null)) { 
								if (!arrayElement1.equals(arrayElement2)) difference.setDifferent(true); 
							}
						}
					}
					else
						difference.setDifferent(true);
				}
			} 
			else {
				if ((objectValue1 != null) && (objectValue2 != null)) {
					// Two non-null values are compared with value1's equals, so the result follows
					// that class's equals.
					if (!objectValue1.equals(objectValue2)) difference.setDifferent(true);
				}
			}
			
			// Matching getters are recorded too, with different left false.
			rc.addDifference(difference);
		}

		return rc;
	}
	
	public boolean compareObject(Object object1, Object object2) throws Exception {
		// Two nulls count as equal here, while compareObjectValues returns null for them.
		if ((object1 == null) && (object2 == null)) return true;
		if (object1 == null) return false;
		if (object2 == null) return false;
		if (!object1.getClass().equals(object2.getClass())) return false;
		if (!object1.getClass().equals(_objectClazz)) return false;
		if (!object2.getClass().equals(_objectClazz)) return false;
		
		for (Method mt : _lstUsedMethods) {
			Object objectValue1 = _objectClazz.getMethod(mt.getName(), mt.getParameterTypes()).invoke(object1);
			Object objectValue2 = _objectClazz.getMethod(mt.getName(), mt.getParameterTypes()).invoke(object2);
			
			if (debug) {
				System.out.println(mt);
				System.out.println(objectValue1 + " " + objectValue2);
			}
			
			// Unlike compareObjectValues, the first mismatching getter ends the comparison.
			if ((objectValue1 == null) && (objectValue2 != null)) return false;
			if ((objectValue1 != null) && (objectValue2 == null)) return false;
			
			if (mt.getReturnType().isArray()) {
				if (objectValue1 != null && objectValue2 != null) {
					int length1 = Array.getLength(objectValue1);
					int length2 = Array.getLength(objectValue2);
					if (length1 != length2) return false;
					for (int i=0 ; i<length1 ; i++) {
						Object arrayElement1 = Array.get(objectValue1, i);
						Object arrayElement2 = Array.get(objectValue2, i);
						if (debug) System.out.println(arrayElement1 + " " + arrayElement2);
						if ((arrayElement1 == null) && (arrayElement2 != null)) return false;
						if ((arrayElement1 != null) && (arrayElement2 == null)) return false;
						if ((arrayElement1 != null) && (arrayElement2 != null)) { if (!arrayElement1.equals(arrayElement2)) return false; }
					}
				}
			} 
			else {
				if ((objectValue1 != null) && (objectValue2 != null)) {
					if (!objectValue1.equals(objectValue2)) return false;
				}
			}
		}

		// Reached only when every cached getter matched.
		return true;
	}
}
