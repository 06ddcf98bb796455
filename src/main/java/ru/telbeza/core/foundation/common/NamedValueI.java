package ru.telbeza.core.foundation.common;

/**
 * Describes an object that has a human-legible name, a value, and a class that describes what kind of
 * object that value will be.
 */
public interface NamedValueI {
    String getName();
    Object getValue();
    Class getValueClass();
}
