/*
 * Exposes the Tango data source as a lazily created singleton IO protocol. Building the singleton
 * hands the protocol name and the Tango URI encoder to the base class and loads the native
 * library. The protocol registers the Tango formats with their readers. It turns a project or a
 * Tango URI into a TangoDBConfig and opens a TangoDataBase from such a config. It also supplies a
 * cached resource builder and the data-source property keys from TangoDataDescription.
 */
package ru.telbeza.core.business.io.protocols.tango;

import java.net.URI;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.project.Project;

/**
 * Tango protocol class.
 */
public final class TangoProtocol extends IOProtocol {

    /**
     * Protocol name.
     */
    public static final String TANGO_TYPE = "Tango";
    /**
     * Image builder
     */
    private IOResourceBuilder rsrcBuilder_;

    /**
     *
     * Return the singleton instance of TangoProtocol.
     */
    public static TangoProtocol instance() {
        // The instance is created on the first call and stored in instance_, so later calls return
        // the same object.
        if (instance_ == null) {
            instance_ = new TangoProtocol();
        }
        return instance_;
    }

    /**
     *
     * Constructor Private.
     */
    private TangoProtocol() {
        super();
        // The base class receives the protocol name and the singleton URI encoder used to decode
        // Tango URIs.
        init(TANGO_TYPE, TangoURIEncoder.instance());
        // The native library is loaded once, while the singleton is being built.
        TangoNativeCodeLoader.loadLibrary();
    }

    /**
     *
     * Register the formats.
     */
    protected void registerFormats() {
        // Each format uses its constant as both id and name. Map data and grids share
        // TangoDatasetReader, and seismic blocks use TangoSeismicReader. Horizon and velocity are
        // registered with a null reader class.
        registerFormat(new IOFormat(FORMAT_TG_MAPDATA, FORMAT_TG_MAPDATA, "Map Data", "XYZ",
                TangoDatasetReader.class, null));
        registerFormat(new IOFormat(FORMAT_TG_SEISMIC3DDATABLOCK, FORMAT_TG_SEISMIC3DDATABLOCK,
                "Seismic Blocks", "SEIS", TangoSeismicReader.class, null));
        registerFormat(new IOFormat(FORMAT_TG_GRID, FORMAT_TG_GRID, "Grid", "SGD",
                TangoDatasetReader.class, null));
        registerFormat(new IOFormat(FORMAT_TG_HORIZON, FORMAT_TG_HORIZON, "Horizon", "HZ",
                null, null));
        registerFormat(new IOFormat(FORMAT_TG_VELOCITIES, FORMAT_TG_VELOCITIES, "Velocity", "VI", null, null));
    }

    /**
     *
     * Returns the default resource handler; Tango has none.
     */
    protected Class getDefaultResourceHandler() {
        return null;
    }

    /**
     * The project argument is not read; every call returns a fresh default TangoDBConfig.
     */
    public DBConfig createDataStore(Project project) {
        return new TangoDBConfig();
    }

    public DBConfig createDataStore(URI uri) {
        TangoDBConfig dbConfig = new TangoDBConfig();
        // The URI is decoded by the singleton encoder and cast to TangoURIConfig. Its data host
        // becomes the config location and its project becomes the project name.
        TangoURIConfig uriConfig = (TangoURIConfig) TangoURIEncoder.instance().decode(uri);

        dbConfig.setLocation(uriConfig.getDataHost());
        dbConfig.setProjectName(uriConfig.getProject());

        return dbConfig;
    }

    /**
     * A database whose init status is not OK is dropped and null is returned, so callers must
     * check for null.
     */
    protected DataBase createDataBase(DBConfig dbConfig) {
        DataBase result = new TangoDataBase();
        Status status = result.init(dbConfig);

        return status.isOK()
                ? result
                : null;
    }

    public DBFilter createDBFilter() {
        return new TangoDBFilter();
    }

    /**
     * Is it possible to create a database for this kind of protocol
     */
    public boolean canHaveCustomDatabase() {
        return true;
    }

    /**
     * The builder is created on first use and then reused. Its constructor calls instance(), which
     * at this point already returns this object.
     */
    public IOResourceBuilder getResourceBuilder() {
        if (rsrcBuilder_ == null) {
            rsrcBuilder_ = new TangoResourceBuilder();
        }
        return rsrcBuilder_;
    }

    /**
     * Can it be possible to add new format for the config dialog
     */
    public boolean canAddFormat() {
        return false;
    }

    /**
     * Datasource properties
     */
    public StaticProperty[] getExtendedKeysList() {
        return TangoDataDescription.PROPERTIES;
    }
    // Static List types.
    /**
     * All Tango types
     */
    public static final String ALL_TYPES = "All Tango types";
    /**
     * These constants serve as both format id and display name in registerFormats.
     */
    public static final String FORMAT_TG_MAPDATA = "mapdata";
    public static final String FORMAT_TG_GRID = "grid";
    public static final String FORMAT_TG_GENERIC = "generic";
    public static final String FORMAT_TG_HORIZON = "horizon";
    public static final String FORMAT_TG_VELOCITIES = "velocity";
    public static final String FORMAT_TG_SEISMIC3DDATABLOCK = "seismic";
    /**
     * Instance of the protocol (singleton).
     */
    private static TangoProtocol instance_ = null;
    /**
     * Locker for this protocol.
     */
    protected static final Object LOCK = new Object();
}
