package org.jalbevio.dms.os;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Maps a field of an OpenSearch hit (e.g. "1_docid") onto a property of an entity (e.g. "Id",
 * written through setId and read through getId). The accessors are looked up on the class given
 * to the EntityToOsMappingStrategy the mapping is added to. merge tells DocumentsDBOS whether the
 * value is taken over into the entity.
 */
public class EntityFieldToOsFieldMapping implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String sourceFieldName;
	private final String entityProperty;
	private final boolean merge;
	private boolean splitted = false;
	private int splittedPos = 0;

	private Class<?> entityClass;
	// Method is not serializable: looked up again after deserialization
	private transient Method getter;
	private transient Method setter;

	public EntityFieldToOsFieldMapping(String osField, String entityProperty, boolean merge) {
		this.sourceFieldName = osField;
		this.entityProperty = entityProperty;
		this.merge = merge;
	}

	/**
	 * Binds the mapping to the entity class and looks up its accessors.
	 * @throws IllegalArgumentException if the class has no getter and setter for the property
	 */
	void setEntityClass(Class<?> entityClass) {
		this.entityClass = entityClass;
		this.getter = null;
		this.setter = null;
		getSetter();
	}

	public String getSourceFieldName() {
		return sourceFieldName;
	}

	public boolean isMerge() {
		return merge;
	}

	/**
	 * If true, the OS value is split at "_" and the part at getSplittedPos is taken.
	 */
	public boolean isSplitted() {
		return splitted;
	}

	public int getSplittedPos() {
		return splittedPos;
	}

	public Method getGetter() {
		if (getter == null) {
			try {
				getter = entityClass.getMethod("get" + entityProperty);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("No getter for " + entityProperty + " in " + entityClass.getName(), e);
			}
		}
		return getter;
	}

	/**
	 * The setter takes the type the getter returns.
	 */
	public Method getSetter() {
		if (setter == null) {
			try {
				setter = entityClass.getMethod("set" + entityProperty, getGetter().getReturnType());
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("No setter for " + entityProperty + " in " + entityClass.getName(), e);
			}
		}
		return setter;
	}

	/**
	 * The parameter type of the setter, e.g. int.class for "Id".
	 */
	public Class<?> getParameter() {
		return getSetter().getParameterTypes()[0];
	}
}
