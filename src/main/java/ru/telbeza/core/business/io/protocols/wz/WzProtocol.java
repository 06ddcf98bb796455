package ru.telbeza.core.business.io.protocols.wz;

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

/** Singleton class that provides the implementation of the DataBase for the wz protocol  .
* The {@linkplain DataBase} class provides a service to acces the data in the database
* associated with the wz protocol.
*
*/
public final class WzProtocol extends IOProtocol {

	public static final String WZ_TYPE = "Wz";

	private IOResourceBuilder rsrcBuilder_;


	/** The name of the DataBase label for seismic data.
	*/
	public static final String FORMAT_TG_SEISMIC3DDATABLOCK = "SEIS";

	private static final Logger LOGGER = Logger.getLogger(WzProtocol.class);

	/** Singleton reference.
	*/
	private static WzProtocol instance_;

	/** Version and path of the wz wrapper to use
	 */
	static int WZ_WRAPPER_VERSION;
	static String WZ_WRAPPER;
	static {
		// WZ backend version to use is controlled by a system property
		// Version 3 is used by default; an invalid value falls back to version 2
		String cliVersion = System.getProperty("gaia.io.protocols.wz.cli_version", "3");
		try {
			WZ_WRAPPER_VERSION = Integer.parseInt(cliVersion);
		} catch (NumberFormatException nfe) {
			// A non-numeric value falls back to 2, not to the default 3.
			WZ_WRAPPER_VERSION = 2;
			LOGGER.error("Invalid version number in system property gaia.io.protocols.wz.cli_version: " + cliVersion);
		}

		try {
			// The script name embeds the version, for example "wz_wrapper_3.sh"; if building the
			// path fails WZ_WRAPPER stays null and only an error is logged.
			WZ_WRAPPER = ExternalScriptHelper.buildScriptPath(WzProtocol.class, "resources", "wz_wrapper_"+WZ_WRAPPER_VERSION+".sh");
		} catch (IOException e) {
			LOGGER.error("Failed to initialize backend script", e);
		}
	}


	/** Returns the singleton instance.
	*
	* @return The singleton instance.
	*/
	public static WzProtocol instance() {

		// Lazy creation with no synchronization; concurrent first calls could create two
		// instances.
		if (instance_== null) {
			instance_ = new WzProtocol();
		}
		return instance_;
	}

	/** Private constructor.
	*/
	private WzProtocol()
	{
		init(WZ_TYPE, WzURIEncoder.instance());
	}

	@Override
	protected void registerFormats(){

		// Seismics : data format
		registerFormat( new IOFormat(FORMAT_TG_SEISMIC3DDATABLOCK, FORMAT_TG_SEISMIC3DDATABLOCK , "Seismic", "SEIS",
				null , null, WzDatasetResourceHandler.class )) ;

	}

	@Override
	protected Class getDefaultResourceHandler() {
		return WzDatasetResourceHandler.class;
	}

	@Override
	public DBConfig createDataStore(Project project) {
		String projectName = "";
		if ( project != null ) {
			projectName = project.getProjectName();
		}
		return new WzDBConfig(projectName);
	}

	@Override
	public DBConfig createDataStore(URI uri) {
		WzDBConfig dbConfig = new WzDBConfig();
		// The site is looked up from the URI host, while the project comes from the decoded URI.
		String site = GctSitesManager.getUserInstance().getSite(uri.getHost());
        WzURIConfig uriConfig = (WzURIConfig) WzURIEncoder.instance().decode( uri );
		dbConfig.setLocation(uriConfig.getProject());
		dbConfig.setSite(site);
		return dbConfig;
	}

	@Override
    protected DataBase createDataBase(DBConfig dbConfig) {
		DataBase result = new WzDataBase();
		Status status = result.init(dbConfig);
  		// A database that fails to initialise is not returned; callers receive null.
  		return status.isOK() ? result : null;
  	}

	@Override
    public DBFilter createDBFilter() {
		return new WzDBFilter();
    }

	@Override
	public boolean canHaveCustomDatabase(){
		return true;
	}

	@Override
	public IOResourceBuilder getResourceBuilder(){
		// Created on first use and reused afterwards.
		if (rsrcBuilder_ == null)
			rsrcBuilder_ = new WzResourceBuilder();
		return rsrcBuilder_;
	}

	@Override
	public boolean canAddFormat(){
		return false;
	}

	/**
	* Return the size multiplier
	* Depending on backend version, size is given in Ko or Mo
	 */
	static int getBackendSizeMultiplier()
	{
		// Version 1 reports sizes in kilobytes, giving 1024; every other version reports
		// megabytes, giving 1048576.
		return (WZ_WRAPPER_VERSION == 1) ? 1024 : 1024 * 1024;
	}

	@Override
	public StaticProperty[] getExtendedKeysList()
	{
		return WzDataDescription.PROPERTIES_EXT;
	}
}
