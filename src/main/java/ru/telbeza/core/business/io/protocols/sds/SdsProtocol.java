/*
 * Provides the SDS data source as a single, lazily created IOProtocol. Class initialization reads
 * the wrapper version from a system property, defaulting to 2, and resolves the path of the
 * matching shell script. The instance creates the SdsDBConfig, SdsDataBase, SdsDBFilter and
 * SdsResourceBuilder objects the framework asks for. Its one format, "SEIS", uses a reader class
 * loaded by name when it is on the class path and SdsDatasetResourceHandler for resources.
 */
package ru.telbeza.core.business.io.protocols.sds;

import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.utils.Translator;

public final class SdsProtocol
    extends IOProtocol
{
    public static final String SDS_TYPE = "Sds";

    public static final String FORMAT_TG_SEISMIC3DDATABLOCK   = "SEIS";


    private        IOResourceBuilder   rsrcBuilder_;
    
    private static final Logger LOGGER = Logger.getLogger(SdsProtocol.class);

    private static       SdsProtocol   instance_;
    static int SDS_WRAPPER_VERSION;
    static String SDS_WRAPPER;
    
    static {
        // For example the value "3" gives version 3 and script name sds_wrapper_3.sh; a
        // non-numeric value falls back to 2 and is logged.
        String cliVersion = System.getProperty("gaia.io.protocols.sds.cli_version", "2");
        try {
            SDS_WRAPPER_VERSION = Integer.parseInt(cliVersion);
        } catch(final NumberFormatException numberFormatException) {
            SDS_WRAPPER_VERSION = 2;
            LOGGER.error("Invalid version number in system property gaia.io.protocols.sds.cli_version: " + cliVersion);
        }
        try {
            // If the path cannot be built, the error is only logged and SDS_WRAPPER stays null.
            SDS_WRAPPER = ExternalScriptHelper.buildScriptPath(SdsProtocol.class,
                        "resources", "sds_wrapper_" + SDS_WRAPPER_VERSION + ".sh");
        } catch (final IOException ioException) {
            LOGGER.error("Failed to initialize backend script", ioException);
        }
    }

    public static SdsProtocol instance() {
        // Created on the first call; later calls return that same instance.
        if (instance_ == null)
            instance_ = new SdsProtocol();

        return instance_;
    }

    private SdsProtocol() {
        // Registers under the translated protocol name, with the shared URI encoder.
        init(Translator.translate(SDS_TYPE), SdsURIEncoder.instance());
    }

    private Class getSdsSeismicReaderClass() {
        String sdsSeismicReaderClassPath = "com.telbeza.core.business.io.protocols.sds2.SdsSeismicReader";
        Class sdsSeismicReader;
        try {
            // Loaded through this class's loader; when the class is missing the result is null and
            // the format is registered without a reader class.
            sdsSeismicReader = getClass().getClassLoader().loadClass(sdsSeismicReaderClassPath);
        } catch (ClassNotFoundException ex) {
            sdsSeismicReader = null;
        }
        return sdsSeismicReader;
    }
    
    @Override
    protected void registerFormats() {
        registerFormat(new IOFormat(
                FORMAT_TG_SEISMIC3DDATABLOCK,
                "SEIS",
                "Seismic",
                "SEIS",
                getSdsSeismicReaderClass(),
                null,
                SdsDatasetResourceHandler.class));
    }

    @Override
    protected Class getDefaultResourceHandler() {
        return SdsDatasetResourceHandler.class;
    }

    @Override
    public DBConfig createDataStore(Project project) {
        String projectName = "";

        // With no project the location name stays the empty string.
        if (project != null)
            projectName = project.getProjectName();

        return new SdsDBConfig(projectName);
    }

    @Override
    public DBConfig createDataStore(URI uri) {
        SdsDBConfig dbConfig = new SdsDBConfig();
        // The decoded config supplies the project used as location; the URI host names the site
        // looked up in the user's site manager.
        SdsURIConfig uriConfig = (SdsURIConfig)SdsURIEncoder.instance().decode(uri);

        dbConfig.setLocation(uriConfig.getProject());
        dbConfig.setSite(GctSitesManager.getUserInstance().getSite(uri.getHost()));
        return dbConfig;
    }

    @Override
    protected DataBase createDataBase(DBConfig dbConfig) {
        DataBase result = new SdsDataBase();
        Status status = result.init(dbConfig);
        // A database whose init status is not OK is discarded and null is returned.
        return status.isOK() ? result : null;
    }

    @Override
    public DBFilter createDBFilter() {
        return new SdsDBFilter();
    }

    @Override
    public boolean canHaveCustomDatabase() {
        return true;
    }

    @Override
    public IOResourceBuilder getResourceBuilder() {

        // Built on first request and reused afterwards.
        if (rsrcBuilder_ == null)
            rsrcBuilder_ = new SdsResourceBuilder();

        return rsrcBuilder_;
    }

    @Override
    public boolean canAddFormat() {
        // The format list is fixed to the one registered above.
        return false;
    }

    @Override
    public StaticProperty[] getExtendedKeysList() {
        // Returns the shared static array itself, so a change made through it is seen by every
        // user.
        return SdsDataDescription.PROPERTIES_EXT;
    }

}
