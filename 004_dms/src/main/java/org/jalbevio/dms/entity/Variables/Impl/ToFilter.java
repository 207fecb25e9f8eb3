/*
 * A runtime-retained method marker. SmtpServerImpl tags its getters with it, so reflection can
 * find them.
 */
package org.jalbevio.dms.entity.Variables.Impl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ToFilter {

}
