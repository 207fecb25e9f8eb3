/*
 * Member-less marker annotation for methods, kept at run time so reflection can find it.
 */
package de.dalretra.entity.helpers.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value =
{ ElementType.METHOD })
public @interface ObjectCompareMethodToIgnore
{
}
