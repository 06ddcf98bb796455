package ru.telbeza.core.business.io.protocols.ddam;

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

/**
 * <code>DdamProtocol</code> is the protocol handler for I/O operations
 * involving Ddam.
 * See <code>IOProtocol</code> for more information.
 */

public final class DdamProtocol extends IOProtocol
{	public static final String DDAM_TYPE =  "Ddam";
    private IOResourceBuilder rsrcBuilder_;
    private static final Logger LOGGER = Logger.getLogger(DdamProtocol.class);

	/**
	 * The unique instance of DdamProtocol this class provides
	 */
	static private DdamProtocol instance_ = null;

	static int DDAM_WRAPPER_VERSION;
	static String DDAM_WRAPPER;

	//Reads the wrapper version from system property, applies the default version if the property is not defined
	static {
		// Defaults to version 1 when the property is absent; the version picks the script file
		// name, for example ddam_wrapper_2.sh.
		String cliVersion = System.getProperty("gaia.io.protocols.ddam.cli_version", "1");

		try {
			DDAM_WRAPPER_VERSION = Integer.parseInt(cliVersion);
		} catch (NumberFormatException e) {
			//An invalid value falls back to the default version
			DDAM_WRAPPER_VERSION = 1;
			LOGGER.error("Invalid version number in system property gaia.io.protocols.ddam.cli_version: " + cliVersion);
		}

		try {
			DDAM_WRAPPER = ExternalScriptHelper.buildScriptPath(DdamProtocol.class, "resources", "ddam_wrapper_" + DDAM_WRAPPER_VERSION + ".sh");
		} catch (IOException e) {
			// On failure DDAM_WRAPPER stays null, and later wrapper invocations receive a null
			// script path.
			LOGGER.error("Failed to initialize backend script", e);
		}
	}

	static int getBackendSizeMultiplier()
	{
		// Sizes reported by the backend are multiplied by 1024.
		return 1024;
	}

	/**
	 * Public method to create the unique <code>DdamProtocol</code> instance
	 */
	public static DdamProtocol instance()
	{
		// Lazy creation without synchronization; concurrent first calls may each build an
		// instance.
		if (instance_==null)
		{
			instance_=new DdamProtocol();
		}
		return instance_;
	}

	/**
	 * Private constructor; use <code>instance()</code>.
	 */
	private DdamProtocol()
	{
		super();
        // Registers the protocol under DDAM_TYPE with its URI encoder; DdamReader finds the
        // encoder by this name.
        init(DDAM_TYPE, DdamURIEncoder.instance());
	}

	/**
	 * Registers the formats supported by this protocol.
	 */

	@Override
	protected void registerFormats()
	{
	    //Register the new format QC
	    registerFormat(new IOFormat("QC", "QC", "QC", "QC", DdamReader.class, null,DdamDatasetResourceHandler.class));
	}

	@Override
    protected Class getDefaultResourceHandler() {
        return DdamDatasetResourceHandler.class;
    }

	@Override
	public StaticProperty[] getExtendedKeysList()
	{
		return null; //No custom key
	}

	@Override
	public DBConfig createDataStore(Project project)
	{
	  // Without a project the data store is created with an empty project name.
	  String projectName = "";

	  if (project != null)
	  {
	    projectName = project.getProjectName();
	  }

	  return new DdamDBConfig(projectName);
	}

	@Override
	public DBConfig createDataStore(URI uri)
	{
		DdamDBConfig dbConfig = new DdamDBConfig();
		//Set site from local file
		String thisSite = GctSitesManager.getUserInstance().getSite(uri.getHost());
	    DdamURIConfig uriConfig = (DdamURIConfig)DdamURIEncoder.instance().decode(uri);
	    //Set project location from URI (project name)
	    dbConfig.setLocation(uriConfig.getProject());
	    //Set site location from local file
	    dbConfig.setSite(thisSite);

	    return dbConfig;
	}

	@Override
	protected DataBase createDataBase(DBConfig dbConfig)
	{
		//Create a specific Database for Ddam Protocol
		DataBase result = new DdamDataBase();

	    //Initializes the database; status must be OK
	    Status status = result.init(dbConfig);

	    //If the initialization failed, we must return null
	    if (! status.isOK())
	    {
	      // Callers get null rather than a database whose init status was not OK.
	      result = null;
	    }

	    return result;
	}

    @Override
    public DBFilter createDBFilter()
    {
        return new DdamDBFilter();
    }

	@Override
	public boolean canHaveCustomDatabase()
	{
		return true;
	}

	/**
   	 * Returns the resource builder associated with this protocol,
   	 * creating it on first use.
   	 */
	@Override
	public IOResourceBuilder getResourceBuilder()
	{
	   // Created on first use and reused after that; this check is not synchronized either.
	   if (rsrcBuilder_==null)
	   {
		   rsrcBuilder_=new DdamResourceBuilder();
	   }
	   return rsrcBuilder_;
	}

	/**
     * Returns true if and only if this protocol allows to create a new IO format.
     */
    @Override
    public boolean canAddFormat ()
    {
    	return false;
    }
}
