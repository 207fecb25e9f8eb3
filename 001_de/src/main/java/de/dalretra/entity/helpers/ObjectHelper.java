package de.dalretra.entity.helpers;

import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectMergeMethodToIgnore;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

/**
 * Statische Hilfsmethoden fuer Reflection auf Entity - Objekten.
 */
public class ObjectHelper {

	/**
	 * Methode um die Namen aller oeffentlichen Methoden (auch geerbte) zu erhalten, die die Annotation tragen
	 * 
	 * @param objectClazz Klasse die untersucht werden soll
	 * @param annotation Annotation die eine Methode markiert
	 * @return Liste mit Namen der Methoden
	 */
	public static List<String> getObjectGetMethodsToIgnore(Class<?> objectClazz, Class<? extends Annotation> annotation) {
		List<String> lstRC = new LinkedList<String>();

		for (Method method : objectClazz.getMethods()) {
			if (method.isAnnotationPresent(annotation)) {
				lstRC.add(method.getName());
			}
		}

		return lstRC;
	}

	/**
	 * Methode um die Namen der Methoden zu erhalten, die beim Vergleich ignoriert werden sollen
	 * 
	 * @param objectClazz Klasse die untersucht werden soll
	 * @return Liste mit Namen der Methoden mit ObjectCompareMethodToIgnore
	 */
	public static List<String> getObjectCompareMethodsToIgnore(Class<?> objectClazz) {
		return getObjectGetMethodsToIgnore(objectClazz, ObjectCompareMethodToIgnore.class);
	}

	/**
	 * Methode um die Namen der Methoden zu erhalten, die beim Merge ignoriert werden sollen
	 * 
	 * @param objectClazz Klasse die untersucht werden soll
	 * @return Liste mit Namen der Methoden mit ObjectMergeMethodToIgnore
	 */
	public static List<String> getObjectMergeMethodsToIgnore(Class<?> objectClazz) {
		return getObjectGetMethodsToIgnore(objectClazz, ObjectMergeMethodToIgnore.class);
	}

	/**
	 * Methode um Get-Methoden auszufiltern
	 * 
	 * @param method Methoden - Object
	 * @return boolean sagt aus ob es eine valide Get-Methode ist oder nicht
	 */
	public static boolean isGetter(Method method) {
		if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {

			if (method.getName().matches("^get[A-Z].*") && !method.getReturnType().equals(void.class)) {
				return true;
			} else if (method.getName().matches("^is[A-Z].*") && method.getReturnType().equals(boolean.class)) {
				return true;
			} else if (method.getName().matches("^is[A-Z].*") && method.getReturnType().equals(Boolean.class)) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}
}
