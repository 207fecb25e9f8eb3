/*
 * Runtime-retained marker annotation for methods, carrying no members, so reflection can tell
 * which methods bear it.
 */
package de.dalretra.entity.helpers.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value =
{ ElementType.METHOD })
/**
 * Methode wird in Mergings einbezogen
 */
public @interface ToMerge
{
}
