package ru.telbeza.toolkit.gui.sortfiltertable;

/**
 * Thrown when the filters of a table cannot be set or cleared.
 */
public class FilterException extends Exception {

    public FilterException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that stopped the filters as the cause.
     */
    public FilterException(String message, Throwable cause) {
        super(message, cause);
    }
}
