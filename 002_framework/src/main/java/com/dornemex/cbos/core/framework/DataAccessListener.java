/*
 * Annotation for types, kept at runtime so reflection can read it, with an optional string value
 * that defaults to empty; ObjectScope carries it.
 */
package com.dornemex.cbos.core.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataAccessListener{

	String value() default "";
}
