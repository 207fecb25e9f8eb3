package de.dalretra.entity.helpers.annotations;

import de.dalretra.entity.helpers.aggregationbuilder.FieldType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Feld wird als mögliche Kombination in der Reporting Schnittstelle angeboten.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface ReportField
{
	// Copied as the field description when the builder scans annotated fields.
	String description();
	// Lists the types a selection may request for this field.
	FieldType[] fieldtypes();
}
