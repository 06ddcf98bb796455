/*
 * Describes the Gem I/O protocol as a lazily created singleton: the private constructor passes the
 * type name and the Gem URI encoder to init, and registerFormats declares seven of the format
 * names below as IOFormats. Data stores come either from a project's home path or from a URI
 * decoded into a directory path, and createDataBase turns such a configuration into an initialised
 * GemDataBase. The resource builder is created on first request and then reused, and the format
 * set cannot be extended.
 */
package ru.telbeza.core.business.io.protocols.gem;

import java.io.File;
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

public final class GemProtocol extends IOProtocol {

	/**
	 * Protocol name passed to init by the constructor.
	 */
	public static final String GEM_TYPE 				= "Gem";	
	public static final String ALL_TYPES				= "All Gem types";

	/**
	 * Only the seven formats passed to registerFormat below are registered; the other names are
	 * not registered in this class.
	 */
	public static final String FORMAT_GMAMPLITUDESLICEBLOCK = "GmAmplitudeSliceBlock"; 
	public static final String FORMAT_GMDOMAIN 				= "GmDomain"; 
	public static final String FORMAT_GMHORIZON 			= "GmHorizon";
	public static final String FORMAT_GMINTERVAL 			= "GmInterval";
	public static final String FORMAT_GMINTERVALATTRIBUTE 	= "GmIntervalAttribute";  
	public static final String FORMAT_GMINTERVALMAP 		= "GmIntervalMap";
	public static final String FORMAT_GMISOCHRON			= "GmIsochron";
	public static final String FORMAT_GMMEMORYSEISMICCUBE 	= "GmMemorySeismicCube"; 
	public static final String FORMAT_GMOBJECTCOMMENT 		= "GmObjectComment";
	public static final String FORMAT_GMSEISMIC2D 			= "GmSeismic2D"; 
	public static final String FORMAT_GMSEISMIC2DDATA 		= "GmSeismic2DData"; 
	public static final String FORMAT_GMSEISMIC2DPROFIL 	= "GmSeismic2DProfil"; 
	public static final String FORMAT_GMSEISMIC3D 			= "GmSeismic3D"; 
	public static final String FORMAT_GMSEISMIC3DDATABLOCK 	= "GmSeismic3DDataBlock"; 
	public static final String FORMAT_GMSEISMIC4D 			= "GmSeismic4D"; 
	public static final String FORMAT_GMSHORTATTRMAP 		= "GmShortAttrMap"; 
	public static final String FORMAT_GMTIEDATA 			= "GmTieData";
	public static final String FORMAT_GMTIMESLICEBLOCK		= "GmTimeSliceBlock"; 
	public static final String FORMAT_GMTOPO2D 				= "GmTopo2D";	
	/**
	 * Holds the same string as FORMAT_VASEISMICGATHERPROFILE, so both constants name one format.
	 */
	public static final String FORMAT_PRESTACKDATA 			= "VaSeismicGatherProfile"; 
	public static final String FORMAT_GMTOPO2DPROFIL 		= "GmTopo2DProfil";
	public static final String FORMAT_GMTOPO3D 				= "GmTopo3D";
	public static final String FORMAT_GMVELOCITY3D 			= "GmVelocity3D";
	public static final String FORMAT_GMVELOCITYFUNCTIONSET	= "GmVelocityFunctionSet"; 
	public static final String FORMAT_GMVELOCITYLOG			= "GmVelocityLog";
	public static final String FORMAT_VABISPECTRAL			= "VaBispectral";	
	public static final String FORMAT_VAMUTEDATA			= "VaMuteData";
	public static final String FORMAT_VASEISMICGATHERPROFILE= "VaSeismicGatherProfile";
	public static final String FORMAT_VAVELOCITYANALYSISSET	= "VaVelocityAnalysisSet";
	public static final String FORMAT_VARMOVELOCITYANALYSISSET	= "VaRmoAnalysisSet";
	
	/**
	 * Set on the first call to instance() and kept for the life of the class.
	 */
	private static GemProtocol instance_ = null;
	/**
	 * Built on the first getResourceBuilder call and reused afterwards.
	 */
	private IOResourceBuilder rsrcBuilder_ = null;
		
	/**
	 * Get the singleton instance of GemProtocol
	 */
	public static GemProtocol instance() {
		if (instance_ == null)
			instance_ = new GemProtocol();
		return instance_;
	}	
	
	/**
	 * GemProtocol instantiation
	 */
	private GemProtocol() {
		// The same encoder is used by createDataStore(URI) to decode URIs back into a directory
		// path.
		init(GEM_TYPE, GemURIEncoder.instance());
	}

	@Override
	protected void registerFormats() {

		// Each format uses its name for both of the first two arguments; the three formats
		// registered after the blank line pass null as the fourth argument.
		registerFormat(new IOFormat(FORMAT_GMISOCHRON, FORMAT_GMISOCHRON, "Isochrons", "TYPE_ISOCHRON", null, null));
		registerFormat(new IOFormat(FORMAT_GMSEISMIC3DDATABLOCK, FORMAT_GMSEISMIC3DDATABLOCK, "Seismic Blocks", "TYPE_SEISMIC_BLOCK", null, null));
		registerFormat(new IOFormat(FORMAT_GMSHORTATTRMAP, FORMAT_GMSHORTATTRMAP, "Attribute Maps", "TYPE_ATTRIBUTE_MAP", null, null));	
		registerFormat(new IOFormat(FORMAT_GMVELOCITYFUNCTIONSET, FORMAT_GMVELOCITYFUNCTIONSET, "Velocity Function Set", "VI", null, null));
		
		registerFormat(new IOFormat(FORMAT_VARMOVELOCITYANALYSISSET,  FORMAT_VARMOVELOCITYANALYSISSET, "RMO Annalysis", null, null, null));
		registerFormat(new IOFormat(FORMAT_VAVELOCITYANALYSISSET,  FORMAT_VAVELOCITYANALYSISSET, "Velocity Analysis", null, null, null));
		registerFormat(new IOFormat(FORMAT_VASEISMICGATHERPROFILE,  FORMAT_VASEISMICGATHERPROFILE, "Pre Stack Data", null, null, null));
	}

	@Override
	protected Class getDefaultResourceHandler() {
		return null;
	}

	@Override
	public DBConfig createDataStore(Project project) {
		// An empty path is used when no project is given, so a GemDBConfig is still returned.
		String path = "";	
		if (project != null)
			path = project.getProjectHomePath();
		return new GemDBConfig(path);
	}

	@Override
	public DBConfig createDataStore(URI uri) {
		
		GemDBConfig dbConfig = new GemDBConfig();
		
		// The decoder's result is cast to GemURIConfig, so the encoder must return that type for
		// any URI given here.
		GemURIConfig uriConfig = (GemURIConfig) GemURIEncoder.instance().decode(uri);
		String path = uriConfig.getDirectoryPath();

		// For a directory path such as /data/Study1/DB1.GEM the database name is DB1.GEM and the
		// study is named Study1, after the parent folder, while the study path and Location both
		// keep the full path.
		File f = new File(path);
		String dbName = f.getName();
		// The path needs a parent directory, since that directory's name is read for the study.
		GemStudy study = new GemStudy(f.getParentFile().getName(), path);
	
		dbConfig.setProperty("Gem Study", study);
		dbConfig.setProperty("Gem Database", dbName);
		dbConfig.setProperty("Location", path);
	
		return dbConfig;
	}

	@Override
	protected DataBase createDataBase(DBConfig dbConfig) {
		DataBase result = new GemDataBase(); 
		Status status = result.init(dbConfig);
		// Returns null rather than a database whose init reported a failed Status, so callers have
		// to check for null.
		return (status.isOK()) ? result : null;
	}

	@Override
	public DBFilter createDBFilter() {
		return new GemDBFilter(); 
	}

	/**
	 * Can we have a CustomDB?
	 */
	@Override
	public boolean canHaveCustomDatabase() {
		return true;
	}

	@Override
	public IOResourceBuilder getResourceBuilder() {
		if (rsrcBuilder_ == null) 
			rsrcBuilder_ = new GemResourceBuilder();
		return rsrcBuilder_;
	}

	@Override
	public boolean canAddFormat() {
		// The format set stays fixed to the ones registered above.
		return false;
	}

	@Override
	public StaticProperty[] getExtendedKeysList() {
		return GemDataDescription.PROPERTIES;
	}

	@Override
	public StaticProperty[] getIDKeys() {
		// A new two-element array on each call, taken from indexes 0 and 2 of the same PROPERTIES
		// array that getExtendedKeysList returns, so PROPERTIES needs at least three entries.
		return new StaticProperty [] { GemDataDescription.PROPERTIES[0], GemDataDescription.PROPERTIES[2] };
	}
}
