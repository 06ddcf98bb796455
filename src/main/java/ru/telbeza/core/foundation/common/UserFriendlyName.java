package ru.telbeza.core.foundation.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Label shown to the user for an enum constant (read by reflection on the constant's field).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UserFriendlyName {

	/**
	 * The displayed label.
	 */
	String value();

	/**
	 * An optional help text (tooltip).
	 */
	String help() default "";
}
