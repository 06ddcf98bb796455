/*
 * Declares Uds as a public final class with no members and no explicit constructor.
 */
package ru.telbeza.core.business.io.protocols.uds;

public final class Uds {
}
