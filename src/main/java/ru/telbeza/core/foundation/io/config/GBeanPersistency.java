/*
 * Tags a class at runtime with the factory key that GBeanFactoriesManager uses for it and its
 * subclasses.
 */
package ru.telbeza.core.foundation.io.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface GBeanPersistency {

	String value();

}
