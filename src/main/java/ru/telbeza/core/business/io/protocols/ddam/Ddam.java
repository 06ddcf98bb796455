/*
 * An empty final class with no fields, constructors or methods.
 */
package ru.telbeza.core.business.io.protocols.ddam;

public final class Ddam {
}
