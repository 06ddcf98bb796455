/*
 * Registers Libris as an I/O protocol with six fixed file formats. Each format has its own reader
 * and writer and shares LibrisResourceHandler. A single lazily created instance hands out Libris
 * database configs, filters and databases, and one resource builder created on first use. Database
 * creation calls init on a new LibrisDataBase and turns a non-OK status into an IOException.
 */
package ru.telbeza.core.business.io.protocols.libris;

import java.io.IOException;
import java.net.URI;

import ru.telbeza.core.business.io.protocols.libris.lfd.LibrisLfdReader;
import ru.telbeza.core.business.io.protocols.libris.lfd.LibrisLfdWriter;
import ru.telbeza.core.business.io.protocols.libris.lgr.LibrisLgrReader;
import ru.telbeza.core.business.io.protocols.libris.lgr.LibrisLgrWriter;
import ru.telbeza.core.business.io.protocols.libris.lhz.LibrisLhzReader;
import ru.telbeza.core.business.io.protocols.libris.lhz.LibrisLhzWriter;
import ru.telbeza.core.business.io.protocols.libris.lmu.LibrisLmuReader;
import ru.telbeza.core.business.io.protocols.libris.lmu.LibrisLmuWriter;
import ru.telbeza.core.business.io.protocols.libris.lst.LibrisLstReader;
import ru.telbeza.core.business.io.protocols.libris.lst.LibrisLstWriter;
import ru.telbeza.core.business.io.protocols.libris.lvi.LibrisLviReader;
import ru.telbeza.core.business.io.protocols.libris.lvi.LibrisLviWriter;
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
 * All the internal knowledge of the Libris protocol.
 * 
 * 
 */
public final class LibrisProtocol extends IOProtocol {
    /** The type name of this protocol. */
    public static final String LIBRIS_TYPE = "Libris";

    /** Name of the lhz Libris format. */
    public static final String FORMAT_LHZ = "lhz";

    /** Name of the lfd Libris format. */
    public static final String FORMAT_LFD = "lfd";

    /** Name of the lvi Libris format. */
    public static final String FORMAT_LVI = "lvi";

    /** Name of the lmu Libris format. */
    public static final String FORMAT_LMU = "lmu";

    /** Name of the lgr Libris format. */
    public static final String FORMAT_LGR = "lgr";

    /** Name of the lst Libris format. */
    public static final String FORMAT_LST = "lst";

    /** The instance of this protocol. */
    private static LibrisProtocol instance_;

    /**
     * Created on the first call to getResourceBuilder and reused afterwards.
     */
    private IOResourceBuilder rsrcBuilder_;

    /**
     * To get the instance of this protocol.
     *  
     */
    public static LibrisProtocol instance() {
        // The instance is created on first use and then reused.
        if (instance_ == null) {
            instance_ = new LibrisProtocol();
        }
        return instance_;
    }

    /**
     * Constructor.
     *  
     */
    private LibrisProtocol() {
        // Binds the protocol type name to the Libris URI encoder.
        init(LIBRIS_TYPE, LibrisURIEncoder.instance());
    }

    /**
     * Register the Libris formats.
     */
    @Override
    protected void registerFormats() {
        // The second argument is passed to IOFormat as given; the same LibrisResourceHandler class
        // serves all six formats.
        registerFormat(new IOFormat(FORMAT_LHZ, "HZ", LibrisLhzReader.class, LibrisLhzWriter.class, LibrisResourceHandler.class));
        registerFormat(new IOFormat(FORMAT_LFD, "FD", LibrisLfdReader.class, LibrisLfdWriter.class, LibrisResourceHandler.class));
        registerFormat(new IOFormat(FORMAT_LMU, "MU", LibrisLmuReader.class, LibrisLmuWriter.class, LibrisResourceHandler.class));
        registerFormat(new IOFormat(FORMAT_LVI, "VI", LibrisLviReader.class, LibrisLviWriter.class, LibrisResourceHandler.class));
        registerFormat(new IOFormat(FORMAT_LGR, "SGD", LibrisLgrReader.class, LibrisLgrWriter.class, LibrisResourceHandler.class));
        registerFormat(new IOFormat(FORMAT_LST, "ST", LibrisLstReader.class, LibrisLstWriter.class, LibrisResourceHandler.class));
    }

    /**
     * There is no default resource handler for this protocol.
     */
    @Override
    protected Class getDefaultResourceHandler() {
        // Returns null because each registered format names its own handler.
        return null;
    }

    @Override
    public DBConfig createDataStore(Project project) {
        // Every project gets a fresh Libris database config with default values.
        return new LibrisDBConfig();
    }

    @Override
    public DBConfig createDataStore(URI uri) {
        LibrisDBConfig dbConfig = new LibrisDBConfig();
        // The URI must decode to a Libris config, because of the cast; its directory path becomes
        // the database location.
        LibrisURIConfig config = (LibrisURIConfig) LibrisURIEncoder.instance().decode(uri);
        dbConfig.setLocation(config.getDirectoryPath());
        return dbConfig;
    }

    @Override
    protected DataBase createDataBase(DBConfig dbConfig) throws IOException {
        LibrisDataBase db = new LibrisDataBase();
        Status status = db.init(dbConfig);
        // A database is returned only after init succeeds; on failure the status's short message
        // becomes the exception message.
        if (status.isOK()) {
            return db;
        } else {
            throw new IOException(status.getShortMsg());
        }
    }

    @Override
    public DBFilter createDBFilter() {
        return new LibrisDBFilter();
    }

    @Override
    public boolean canHaveCustomDatabase() {
        // Databases may be set up at custom locations, but the format list is fixed, as
        // canAddFormat returns false.
        return true;
    }

    @Override
    public IOResourceBuilder getResourceBuilder() {
        if (rsrcBuilder_ == null) {
            rsrcBuilder_ = new LibrisResourceBuilder();
        }
        return rsrcBuilder_;
    }

    @Override
    public boolean canAddFormat() {
        return false;
    }

    @Override
    public StaticProperty[] getExtendedKeysList() {
        // Returns the same array that describes Libris data, so the extended keys and the
        // description properties are the same list.
        return LibrisDataDescription.PROPERTIES;
    }
}
