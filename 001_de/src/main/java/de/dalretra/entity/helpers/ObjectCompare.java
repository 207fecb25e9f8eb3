/*
 * Compares two objects of one class property by property. A constructor collects the class's
 * public getters once, minus ignored names, and compareObject calls each collected getter on both
 * objects and returns false at the first difference. Both objects must be exactly the configured
 * class. Array results are compared element by element with equals, other results with equals, and
 * null equals only null.
 */
package de.dalretra.entity.helpers;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class ObjectCompare {
	public boolean debug = false;
	/**
	 * Getter names to skip; they are matched by name only, so one entry skips every overload of
	 * that name.
	 */
	private List<String> _MethodsToIgnore = new LinkedList<String>();
	private List<Method> _lstUsedMethods = new LinkedList<Method>();
	private Class<?> _objectClazz = null;

	public ObjectCompare(Class<?> objectClazz) {
		// This constructor takes its ignore names from ObjectHelper, the other from the caller;
		// getClass, getBytes and isDifferent are always skipped.
		_MethodsToIgnore.addAll(ObjectHelper.getObjectCompareMethodsToIgnore(objectClazz));
		_MethodsToIgnore.add("getClass");
		_MethodsToIgnore.add("getBytes");
		_MethodsToIgnore.add("isDifferent");
		// define class
		_objectClazz = objectClazz;
		// collect getter methods of objectclass
		buildUsedMethodsList();
	}

	public ObjectCompare(Class<?> objectClazz, List<String> MethodsToIgnore) {
		_MethodsToIgnore.addAll(MethodsToIgnore);
		_MethodsToIgnore.add("getClass");
		_MethodsToIgnore.add("getBytes");
		_MethodsToIgnore.add("isDifferent");
		// define class
		_objectClazz = objectClazz;
		// collect getter methods of objectclass
		buildUsedMethodsList();
	}

	private void buildUsedMethodsList() {
		try {
			for (Method mt : _objectClazz.getMethods()) {
				if (ObjectHelper.isGetter(mt) && !_MethodsToIgnore.contains(mt.getName())) {
					_lstUsedMethods.add(mt);
				}
			}
		} catch (Exception e) {
			// A reflection failure is only printed, leaving the getter list partly filled and the
			// comparison covering fewer properties.
			e.printStackTrace();
		}
	}

	public boolean compareObject(Object object1, Object object2) throws Exception {
		if (object1 == null && object2 == null)
			return true;
		else if (object1 == null || object2 == null)
			return false;

		if (!object1.getClass().equals(object2.getClass()))
			return false;
		// The class must match exactly, so a subclass instance returns false even if it has the
		// same getters.
		if (!object1.getClass().equals(_objectClazz))
			return false;
		if (!object2.getClass().equals(_objectClazz))
			return false;

		for (Method mt : _lstUsedMethods) {
			// The getter is looked up again by name and parameter types on the configured class;
			// reflection exceptions from the lookup or the invoke propagate to the caller.
			Object objectValue1 = _objectClazz.getMethod(mt.getName(), mt.getParameterTypes()).invoke(object1);
			Object objectValue2 = _objectClazz.getMethod(mt.getName(), mt.getParameterTypes()).invoke(object2);

			if (debug) {
				System.out.println(mt);
				System.out.println(objectValue1 + " " + objectValue2);
			}

			// compare null values
			if (objectValue1 == null && objectValue2 != null)
				return false;
			else if (objectValue1 != null && objectValue2 == null)
				return false;
			// compare arrays
			else if (mt.getReturnType().isArray() && objectValue1 != null && objectValue2 != null) {
				// java.lang.reflect.Array also handles primitive arrays: for int[]{1,2} and
				// int[]{1,2} the elements come back boxed and compare equal.
				int length1 = Array.getLength(objectValue1);
				int length2 = Array.getLength(objectValue2);
				if (length1 != length2)
					return false;
				else {
					for (int i = 0; i < length1; i++) {
						Object arrayElement1 = Array.get(objectValue1, i);
						Object arrayElement2 = Array.get(objectValue2, i);

						if (debug) {
							System.out.println(arrayElement1 + " " + arrayElement2);
						}

						if (arrayElement1 == null && arrayElement2 != null)
							return false;
						else if (arrayElement1 != null && arrayElement2 == null)
							return false;
						else if (arrayElement1 != null && arrayElement2 != null && !arrayElement1.equals(arrayElement2))
							return false;
					}
				}
				// compare other types
			} else if (objectValue1 != null && objectValue2 != null && !objectValue1.equals(objectValue2)) {
				return false;
			}
		}
		return true;
	}
}
