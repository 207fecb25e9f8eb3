/*
 * Runtime-retained annotation placed on fields, carrying a tag's text and its foreground and
 * background colours for reflection to read.
 */
package org.jalbevio.dms.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 
//	annotation to define configured Tag values on DocumentEntity
//
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Documented
@Inherited
public @interface ConfiguredTag {
	String	tagvalue() default "TagValue";
	/**
	 * Colours are plain strings in hex notation, not validated here.
	 */
	String	fgcolor() default "#ffffff";
	String	bgcolor() default "#5a76a9";
}
