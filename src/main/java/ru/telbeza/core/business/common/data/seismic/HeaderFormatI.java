/*
 * Read-only access to a header's type code and length.
 */
package ru.telbeza.core.business.common.data.seismic;

public interface HeaderFormatI {
    int getType();

    int getLength();
}
