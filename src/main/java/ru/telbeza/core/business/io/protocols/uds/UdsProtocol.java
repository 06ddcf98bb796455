/*
 * Provides the single UDS IOProtocol object, which registers the UDS formats and creates UDS
 * database configs, databases, filters and resource builders. It also converts private UDS URIs to
 * external ones. Loading the class first picks the wrapper script version from a system property
 * and resolves the matching script path. instance() creates the protocol on its first call, and
 * the constructor builds a command cache and passes the type name and URI encoder to init. The
 * URI-based methods all decode through UdsURIEncoder and cast the result to UdsURIConfig.
 */
package ru.telbeza.core.business.io.protocols.uds;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.foundation.application.console.CmdCache;
import ru.telbeza.core.foundation.application.console.CmdCacheBuilder;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.project.Project;

/**
 * This class defines the Uds protocol.
 */
public final class UdsProtocol extends IOProtocol {

    private static final Logger LOGGER = Logger.getLogger(UdsProtocol.class);

    /**
     * Type of interaction supported by Uds Wrapper.
     */
    public static final String JCAPI_TYPE = "Uds";

    /** the resource builder. */
    private IOResourceBuilder rsrcBuilder_;

    /**
     * All.
     */
    public static final String ALL_TYPES = "All";

    /** Instance. */
    private static UdsProtocol instance_ = null;

    public static final String FORMAT_TG_SEISMIC3DDATABLOCK = "seismic";

    public static final String FORMAT_TG_HORIZONS = "mapdata";

    public static final String FORMAT_TG_STATIC = "MAPDATA";

    public static final String FORMAT_TG_WAVELET = "filters";

    public static final String FORMAT_TG_GRIDS = "grids";

    public static final String FORMAT_TG_GRID = "grid";

    public static final String FORMAT_TG_HORIZON = "horizon";

    public static final String FORMAT_TG_VELOCITY = "velocity";

    public static final Object LOCK = new Object();

    /**
     * Wrapper version taken from the gaia.io.protocols.uds.cli_version property; it is 1 when the
     * property is unset or not an integer.
     */
    static int UDS_WRAPPER_VERSION;
    /**
     * Path of the wrapper script for that version; it stays null if resolving the path throws
     * IOException.
     */
    static String UDS_WRAPPER;

    static {
        String cliVersion = System.getProperty("gaia.io.protocols.uds.cli_version", "1");
        try {
            UDS_WRAPPER_VERSION = Integer.parseInt(cliVersion);
        }
        catch (NumberFormatException e) {
            // A non-integer value such as "2a" falls back to version 1 and is logged, so class
            // loading does not fail.
            UDS_WRAPPER_VERSION = 1;
            LOGGER.error("Invalid version number in system property gaia.io.protocols.uds.cli_version: " + cliVersion);
        }
        try {
            // For version 2 this asks ExternalScriptHelper for a script named uds_wrapper_2.sh
            // under resources.
            UDS_WRAPPER = ExternalScriptHelper.buildScriptPath(UdsProtocol.class, "resources", "uds_wrapper_" + UDS_WRAPPER_VERSION + ".sh");
        }
        catch (IOException e) {
            LOGGER.error("Failed to initialize backend script", e);
        }
    }

    /**
     * Creates the protocol on the first call and returns that same object on every later call.
     */
    public static UdsProtocol instance() {
        if (instance_ == null) {
            instance_ = new UdsProtocol();
        }
        return instance_;
    }

    private CmdCache commandCache_;

    /** Constructor. */
    private UdsProtocol() {
        commandCache_ = CmdCacheBuilder.init().build();
        init(JCAPI_TYPE, UdsURIEncoder.instance());
    }

    @Override
    protected void registerFormats() {
        // Seismic is the only format registered with no reader class; every other format uses
        // UdsDatasetReader.
        registerFormat(new IOFormat(FORMAT_TG_SEISMIC3DDATABLOCK, FORMAT_TG_SEISMIC3DDATABLOCK, "Seismic", "SEIS", null, null));
        registerFormat(new IOFormat(FORMAT_TG_WAVELET, FORMAT_TG_WAVELET, "Wavelet", "Wavelet", UdsDatasetReader.class, null));
        registerFormat(new IOFormat(FORMAT_TG_HORIZONS, FORMAT_TG_HORIZONS, "Horizon", "HZ", UdsDatasetReader.class, null));
        registerFormat(new IOFormat(FORMAT_TG_GRID, FORMAT_TG_GRID, "3D Geometry", "3D Geometry", UdsDatasetReader.class, null));
        registerFormat(new IOFormat(FORMAT_TG_HORIZON, FORMAT_TG_HORIZON, "Horizon", "Horizon", UdsDatasetReader.class, null));
        registerFormat(new IOFormat(FORMAT_TG_VELOCITY, FORMAT_TG_VELOCITY, "Velocity", "Velocity", UdsDatasetReader.class, null));
    }

    @Override
    protected Class getDefaultResourceHandler() {
        return UdsDatasetResourceHandler.class;
    }

    @Override
    public DBConfig createDataStore(final Project project) {
        // The project is not consulted; the config starts empty.
        return new UdsDBConfig();
    }

    @Override
    public DBConfig createDataStore(final URI uri) {
        UdsDBConfig dbConfig = new UdsDBConfig();
        // The decoded project becomes both the location and the Project Store List property.
        UdsURIConfig uriConfig = (UdsURIConfig)UdsURIEncoder.instance().decode(uri);
        dbConfig.setLocation(uriConfig.getProject());
        dbConfig.setProperty("Project Store List", uriConfig.getProject());
        return dbConfig;
    }

    @Override
    protected DataBase createDataBase(final DBConfig dbConfig) throws IOException {
        try {
            DataBase result = new UdsDataBase();
            // A non-OK init status becomes an IOException carrying the status short message, so
            // callers see a single failure type.
            Status status = result.init(dbConfig);
            if (!status.isOK()) {
                throw new IOException("Failed to create UDS database: " + status.getShortMsg());
            }
            return result;
        }
        catch (UnsatisfiedLinkError e) {
            LOGGER.error("Failed to create UDS database", e);
            throw new IOException("Failed to create UDS database: " + e.getMessage());
        }
    }

	@Override
	public DBFilter createDBFilter() {
		return new UdsDBFilter();
	}

	@Override
	public boolean canHaveCustomDatabase() {
		return true;
	}

	@Override
	public IOResourceBuilder getResourceBuilder() {
        // Built on the first request and reused afterwards.
        if (rsrcBuilder_ == null) {
            rsrcBuilder_ = new UdsResourceBuilder();
        }
        return rsrcBuilder_;
	}

    @Override
    public boolean canAddFormat() {
        return false;
    }

	@Override
	public URI convertToExternalURI(URI privateURI) {
		URIConfig uriConfig = UdsURIEncoder.instance().decode(privateURI);
		try {
			// The external URI is the store description parsed as a URI. If it does not parse, the
			// error is logged and the private URI is returned unchanged.
			return new URI(((UdsURIConfig)uriConfig).getStoreDescrition());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			LOGGER.warn(e.getMessage(), e);
		}
		return privateURI;
	}

	/**
	 * @return cmd CmdCache
	 */
	public CmdCache getCommandCache() {
		return commandCache_;
	}
}
