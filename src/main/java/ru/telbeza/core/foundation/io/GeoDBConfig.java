package ru.telbeza.core.foundation.io;

/**
 * A Configuration proxy for a DataBase specialized in storing Gaia Data
 */

public abstract class GeoDBConfig extends DBConfig {


    /**
     * Returns the project name associated with this database
     */
    public abstract String getProjectName();

    /**
     * Returns the data host of this database.
     */
    public abstract String getDataHost();
}
