package ru.telbeza.core.integration.protocol;

import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.business.io.protocols.ddam.Ddam;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOFormatGroup;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.integration.adaptor.AdaptorManager;

/** Toolbox handling XSEIS data */
public class AdaptorProtocol extends IOProtocol {
	public static final String DDAM_TYPE = "ddam";
	private static final Logger LOGGER = Logger.getLogger(AdaptorProtocol.class);
	private IOResourceBuilder rsrcBuilder_;
	private AdaptorManager adaptorMgr_;
	private static AdaptorProtocol instance_;
	public static String DDAM_XML;

	//getting ddam config xml's path at the initialisation.
	//if we fail to find the xml, then Ddam won't be imported -> it is an uncritical fail -> no exception thrown;
	//BUT we must log the failure otherwise it will be complete silence in the logs and no connection will be established (couldn't be established without the protocol file)
	static {
	    try {
	    	DDAM_XML = ExternalScriptHelper.buildScriptPath(Ddam.class,
	    				"resources", "ddam.xml");
	    }
	    catch (IOException e) {
	    	LOGGER.error("Failed to initialize from descriptor (ddam.xml)", e);
	    }
	}
	
	private AdaptorProtocol(String name, String configPath) {
		init(name, AdaptorURIEncoder.instance());	
	}
	
	/**
	 * The instance is created lazily without synchronization, so concurrent first calls may build
	 * two protocols.
	 */
	public static AdaptorProtocol instance() {
		if (instance_ == null) {
			instance_ = new AdaptorProtocol(DDAM_TYPE, null);
		}
		
		return instance_;
	}

	public AdaptorManager getAdaptorManager() {
		return adaptorMgr_;
	}

	protected DataBase createDataBase(DBConfig dbConfig) {		
		DataBase result = new AdaptorDataBase(this);
		Status status = result.init(dbConfig);
		
		// A database that fails init is returned as null rather than as a half-initialized
		// instance.
		return status.isOK() ? result : null;
	}
	
	public DBFilter createDBFilter() {
		return new AdaptorDBFilter();
	}
	
	public boolean canHaveCustomDatabase() {
		return true;
	}
 
	public IOResourceBuilder getResourceBuilder() {
		if (rsrcBuilder_ == null) {
			rsrcBuilder_ = new AdaptorResourceBuilder(this);
		}
		return rsrcBuilder_;
	}
    
    /** Adding format is impossible */
	public boolean canAddFormat() {
	    return false;
	}
    
    /** Default resource handler class. */
	protected Class getDefaultResourceHandler() {
		return AdaptorDatasetResourceHandler.class;
	}

	public DBConfig createDataStore(Project project) {
		String projectName = (project == null) ? "" : project.getProjectName();
		// The site is left empty for project-based stores.
		String site = "";
		return new AdaptorDBConfig(this, projectName, site);
	}

	public DBConfig createDataStore(URI uri) {
		AdaptorURIConfig uriConfig = (AdaptorURIConfig)AdaptorURIEncoder.instance().decode(uri);
		// The database location is read from the URI's Location property, while the site comes
		// from Site.
		return new AdaptorDBConfig(this, (String)uriConfig.getProperty(AdaptorDataDescription.LOCATION), (String)uriConfig.getProperty(AdaptorDataDescription.SITE));
	}

	protected void registerFormats() {
		adaptorMgr_ = new AdaptorManager();

		// Formats are registered only when the config file loads. Otherwise the manager exists but
		// no formats are registered.
		if (DDAM_XML != null && adaptorMgr_.load(DDAM_XML)) {
			for (String f : adaptorMgr_.getFormats()) {
				// Every format uses its own name for all four name fields and shares the same
				// reader, writer and handler classes.
				registerFormat(new IOFormat(f, f, f, f, AdaptorReader.class, AdaptorWriter.class, AdaptorDatasetResourceHandler.class));
			}
		}
		else {
			LOGGER.error("Impossible to load the DDAM config file  " + DDAM_XML);
		}
	}

	@Override
	/** Method that get IOFormatGroup from request business type
	 * 
	 * @param businessType Business type
	 * @return {@link IOFormatGroup} for businessType; the QC group if businessType
	 * is null or ANY
	 */
	public IOFormatGroup getFormatGroupFromBusinessType(String businessType) {
		// A business type of null or "ANY" is mapped to the QC group.
		if (businessType == null || "ANY".equals(businessType))
		{
			businessType = AdaptorDataDescription.QC;
		}
		return super.getFormatGroupFromBusinessType(businessType);
	}
	
	@Override
	public StaticProperty[] getExtendedKeysList () {
		return AdaptorDataDescription.PROPERTIES;
	}
}
