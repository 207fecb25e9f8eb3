package org.jalbevio.dms.os;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How DocumentsDBOS maps the fields of OpenSearch hits onto entities of one class.
 * mergeGroupBy: values of further hits of the same entity are appended to the entity's value,
 * separated by the merge chars; otherwise the entity keeps the values of its first hit.
 * mergeDBFields: the entity is completed with the fields stored in the database.
 */
public class EntityToOsMappingStrategy implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Class<?> entityClass;
	private final List<EntityFieldToOsFieldMapping> mappings = new ArrayList<EntityFieldToOsFieldMapping>();
	private boolean mergeGroupBy = false;
	private boolean mergeDBFields = false;
	private String mergeChars = " ";

	public EntityToOsMappingStrategy(Class<?> entityClass) {
		this.entityClass = entityClass;
	}

	/**
	 * @throws IllegalArgumentException if the entity class has no getter and setter for the
	 *             mapped property
	 */
	public void addFieldMapping(EntityFieldToOsFieldMapping mapping) {
		mapping.setEntityClass(entityClass);
		mappings.add(mapping);
	}

	public List<EntityFieldToOsFieldMapping> getMappings() {
		return mappings;
	}

	public boolean isMergeGroupBy() {
		return mergeGroupBy;
	}

	public void setMergeGroupBy(boolean mergeGroupBy) {
		this.mergeGroupBy = mergeGroupBy;
	}

	public boolean isMergeDBFields() {
		return mergeDBFields;
	}

	public void setMergeDBFields(boolean mergeDBFields) {
		this.mergeDBFields = mergeDBFields;
	}

	public String getMergeChars() {
		return mergeChars;
	}
}
