package ru.telbeza.core.foundation.io.dao;

/**
 * Provides basic methods to store a component properties in database.
 *
 */
public interface ComponentContextDAOI {

    boolean load();

    /**
     * Both methods report success as a boolean rather than throwing.
     */
    boolean dump();
}
