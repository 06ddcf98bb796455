/*
 * Shared string constants: an edition-formats key and two pseudo-format values, the wildcard being
 * an asterisk.
 */
package ru.telbeza.core.foundation.common;

public interface CommonMessages {
    String EDITION_FORMATS                  = "edition_formats";
    String PSEUDO_FORMAT_UNDEFINED          = "Undefined";
    String PSEUDO_FORMAT_ALL                = "*";
}
