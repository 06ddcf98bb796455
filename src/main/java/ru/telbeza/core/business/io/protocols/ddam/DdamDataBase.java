/*
 * Serves DDAM datasets by running the DDAM wrapper script through bash with a subcommand and
 * parsing what it prints. init must run first: it performs a one-time sanity check of the wrapper
 * and stores the project name and site that later commands use, clearing the listing cache when
 * either changes. getCompleteContents builds a request spec from the project and the filter, runs
 * get_dataset_info, turns each semicolon-separated output line into a DdamDataDescription and
 * caches the list. getFilteringContent groups that list into Data Type, Version and Ident views.
 * Other methods fetch one dataset's details with its attributes, or remove a dataset.
 */
package ru.telbeza.core.business.io.protocols.ddam;

import java.io.IOException;
import java.net.URI;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.DataDescriptionIdentWrapper;
import ru.telbeza.core.business.io.DataDescriptionVersionWrapper;
import ru.telbeza.core.business.io.GeoDataBase;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.application.console.ExtCommand;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.component.filtering.PIVRequestBuilder;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBaseCache;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

public final class DdamDataBase extends GeoDataBase {
  /**
   * Keys of DdamDataDescription.PROPERTIES, returned as this database's filter keys.
   */
  private static final String[] FILTER_KEYS = StaticProperty.getKeysArray(DdamDataDescription.PROPERTIES);

  /**
   * Set once the wrapper's sanity check passes. It is read and written only under the class lock
   * in sanityCheck and never reset, so the check repeats until it first succeeds and never runs
   * again afterwards.
   */
  private static boolean SANITY_CHECK_OK = false;
  
  /**
   * Project name and site name from the last init. getCompleteContents, deleteDataset and
   * createURIConfig map the site to a wrapper host through GctSitesManager before use.
   */
  private String projectName_;
  private String host_;
  /**
   * Listing results keyed by request text; init clears it when the project or site changes.
   */
  private DataBaseCache cache_ = new DataBaseCache();
  
  private static NumberFormat BIG_NUMBER_FORMAT = NumberFormat.getInstance();
  
  private static final Logger LOGGER = Logger.getLogger(DdamDataBase.class);
  
  
  @Override public URIEncoderI getEncoder() {
		return DdamURIEncoder.instance();
	}

	@Override public IOProtocol getProtocol() {
		return DdamProtocol.instance();
	}


  /**
   * A failed sanity check is returned as an error status before the config is read, and it leaves
   * the stored project and site unchanged.
   */
  @Override public Status init(DBConfig dbConfig) {
    try {
      sanityCheck();
    } catch (IOException e) {
      return Status.fromException(e);
    }
    DdamDBConfig ddamConfig = (DdamDBConfig)dbConfig;
    String projectName = ddamConfig.getLocation();
    String host = ddamConfig.getGctSite();
    // Switching from project P1 to P2, or to another site, drops every cached listing;
    // re-initialising with the same pair keeps the cache.
    if(!projectName.equals(projectName_) || !host.equals(host_)) {
      cache_.clear();
      projectName_ = projectName;
      host_ = host;
    }
    return Status.fromSuccess();
  }

  /**
   * Holding the class lock makes concurrent first calls wait, so the wrapper's sanity check never
   * runs twice at the same time.
   */
  private static void sanityCheck() throws IOException {
	  synchronized (DdamDataBase.class) {
		  if (!SANITY_CHECK_OK) {
			  ExtCommand.ProcessResult result = null;
			  try {
				  result = ExtCommand.execute("bash", DdamProtocol.DDAM_WRAPPER, "sanity_check");
			  } catch (IOException e) {
				  LOGGER.error("DDAM sanity check failed", e);
				  throw e;
			  }

			  List<String> err = result.output.getErrorOutput();
			  int errSize = err.size();
			  // Any stderr output counts as failure even with exit status 0. With 25 error lines,
			  // only the first 10 are logged. The exception message carries the first error line,
			  // or nothing when only the exit status was nonzero.
			  if (result.status != 0 || errSize > 0) {
				  StringBuilder buf = new StringBuilder("Sanity check failed for DDAM subsystem.\n");
				  for (int i = 0; i < Math.min(10, errSize); i++) {
					  buf.append(err.get(i)).append('\n');
				  }
				  LOGGER.error(buf.toString());
				  throw new IOException("DDAM commands installation issue. Message: " + (errSize > 0 ? err.get(0) : ""));
			  }

			  SANITY_CHECK_OK = true;
		  }
	  }
  }


  /**
   * Always returns an empty list with a failed status; dataset listings are built by
   * getCompleteContents.
   */
  @Override public List<URI> getContents(DBRequest request, Status status) {
    status.setSuccess(false);
    return new ArrayList<>();
  }
  
  /**
   * get Data Description from the configured ddam Project
   * 
   * execute command: get_dataset_info through the DDAM wrapper
   * 
   * @param request the data base request : resource type, ids, etc.
   * @param status a local status for receiving information
   */
  
  @Override public List<DataDescription> getCompleteContents(DBRequest request, Status status) {
    if(status.isInitializing()) {
      return new ArrayList<>();
    }
    
    // host_ holds a site name; the manager maps it to the host passed to the wrapper.
    String host = GctSitesManager.getUserInstance().getLogger(host_);
    status.setProgress(0.05f);
    status.setShortMsg(Translator.translate("PREPARING_COMMAND_TO_GET_THE_DDAM_DATA"));
    
    Long t0 = System.currentTimeMillis();
       
    List<DataDescription> completeList = new ArrayList<>();
    Map<String, ElementModelI> versionMap = null;
		Map<String, ElementModelI> identMap = null;
		
		// The context placed by DdamDBFilter.getDBRequest is taken out of the request before the
		// spec is built, so the builder sees only the remaining properties.
		FilteringContext context = (FilteringContext)request.getProperty(DdamDBFilter.FILTERING_CONTEXT_KEY);
		
		request.removeProperty(DdamDBFilter.FILTERING_CONTEXT_KEY);
		// With a context, an empty selection falls back to every selectable version or ident.
		// Without one, both maps stay null and every parsed line is kept.
		if (context != null) {
			versionMap = context.getSelection("Version").getContentMap();
			if (versionMap.size() == 0) {
				versionMap = context.getSelectable("Version");
			}
			identMap = context.getSelection("Ident").getContentMap();
			if (identMap.size() == 0) {
				identMap = context.getSelectable("Ident");
			}
		}
    
    String pivSpec = PIVRequestBuilder.getPIVRequest(projectName_, request, versionMap, identMap);
    // The cache key joins host and spec, as "list h1:" followed by the spec. A hit returns the
    // cached list at once with success and skips the command.
    String requestID = "list "+host+":"+pivSpec;
    List<DataDescription> cached = cache_.getContent(requestID, 1000L);
    if (cached != null) {
      status.setSuccess(true);
      return cached;
    }    
    Long t1 = System.currentTimeMillis();
    //Execute command to get the DDAM data to be displayed
    status.setProgress(0.15f);
    status.setShortMsg(Translator.translate("EXECUTING_COMMAND_TO_GET_THE_DDAM_DATA"));
    ExtCommand.ProcessResult processResult;
    try {
      // A launch failure returns an empty list with only a message set, and nothing is cached.
      processResult = ExtCommand.execute("bash", DdamProtocol.DDAM_WRAPPER, "get_dataset_info", host, pivSpec);
    } catch (IOException e) {
      LOGGER.error("Cannot execute lsddam for host="+host+" piv="+pivSpec, e);
			status.setShortMsg(Translator.translate("CANNOT_EXECUTE_LSDDAM_FOR_HOST")+"="+host+" piv="+pivSpec);
      return new ArrayList<>();
    }
    
    Long t2 = System.currentTimeMillis();
    
    List<String> errorOutput = processResult.output.getErrorOutput();
    // Error lines are logged with the exit status and the first one becomes the message, but
    // parsing still goes on with whatever stdout holds.
    if(errorOutput.size()>0) {
    	for(String errorLine : errorOutput) {
     		LOGGER.info("Return code = "+processResult.status+" : "+errorLine);
    	}
    	status.setShortMsg(errorOutput.get(0));
    }
        
    status.setProgress(0.75f);
    status.setShortMsg(Translator.translate("ANALYSING_THE_DDAM_RESPONSE"));

    List<String> output = processResult.output.getStandardOutput();
    LOGGER.info("DDAM Data count = "+output.size());
    if(output.size() > 0) {
    	fillDataDescriptionList(output, completeList, host, versionMap, identMap);
    }
    Long t3 = System.currentTimeMillis();
    LOGGER.debug(
    		"Selection time: Construct command = " + (t1-t0) + "  Execute command = " + (t2-t1) + "  Fill data = " + (t3-t2)
    );
    status.setProgress(0.95f);
    status.setShortMsg(Translator.translate("ANALYSING_THE_FILTER_REQUEST"));
    status.setSuccess(true);
    
    // An empty result is cached under the request key as well.
    cache_.putContent(requestID, completeList);
    
    return completeList;
  }
  
  /**
   * Builds the target spec as project/ident/version/type=<fileType>, adding "+domain=<domain>"
   * when a domain is given. For project P, ident I, version V, type T and domain D this gives
   * "P/I/V/type=T+domain=D". The status starts as success and is turned into a failure below.
   */
  public Status deleteDataset(String ident, String version, String fileType, String domain) {
  	Status s = Status.fromError("");
  	
  	s.setSuccess(true);
  	
  	// A null domain and the literal text "null" both mean no domain part.
  	String domainStr = (domain == null || "null".equals(domain)) ? "" : "+domain=" + domain;
  	
  	String pivRequest = projectName_ + '/' + ident + '/' + version + '/' + "type=" + fileType + domainStr;
  	String host = GctSitesManager.getUserInstance().getLogger(host_);
    try {
    	ExtCommand.ProcessResult result = ExtCommand.execute("bash", DdamProtocol.DDAM_WRAPPER, "remove_dataset", host, pivRequest);
    	
    	List<String> std = result.output.getStandardOutput();
    	
    	LOGGER.debug(std);

    	List<String> err = result.output.getErrorOutput();
    	
    	// Any stderr line marks the removal as an IO error carrying the first line.
    	if (err != null && err.size() > 0) {
    		s.setSuccess(false);
    		s.setErrorType(Status.IO_ERROR);
    		s.setShortMsg(Translator.translate("RMDDAM_ERROR") + ": " + err.get(0));
    	}
      
      return s;
    } catch (IOException e) {
      // A command that cannot be launched is reported as resource not found.
      LOGGER.error("Cannot execute rmddam for host=" + host +
      		" ident=" + ident + " version=" + version, e);
    	s.setSuccess(false);
  		s.setErrorType(Status.RESOURCE_NOT_FOUND);
  		return s;
    }
  }
  
  /**
   * Keeps every line when either map is missing; otherwise both the version and the ident must be
   * keys of their maps.
   */
  private boolean keepDataDescription(String version, String ident, Map<String, ElementModelI> versionMap, Map<String, ElementModelI> identMap) {
  	if (versionMap == null || identMap == null) return true;
  	return (versionMap.get(version) != null && identMap.get(ident) != null);
  }
  
  /**
   * Lines rejected by buildDataDescription are dropped, so the list can be shorter than the
   * output.
   */
  private void fillDataDescriptionList(List<String> ddamOutput, List<DataDescription> dataDescList, String host, Map<String, ElementModelI> versionMap, Map<String, ElementModelI> identMap) {
  	Calendar calendar = Calendar.getInstance();
    for (String infos : ddamOutput) {
    	DdamDataDescription ddamDataDesc = buildDataDescription(host, versionMap, identMap,
				calendar, infos, false);
    	if (ddamDataDesc != null) {
    		dataDescList.add(ddamDataDesc);
    	}
    }    
  }

	private DdamDataDescription buildDataDescription(String host,
			Map<String, ElementModelI> versionMap,
			Map<String, ElementModelI> identMap, Calendar calendar,
			String infos, boolean extendedProperties) {
		// Field 0 is not read. Fields 1, 2 and 3 are the ident, the version and a type spec of
		// key=value pairs joined by "+".
		String[] infosArray = infos.split(";");
    	int infosCount = infosArray.length;
    	
    	DdamDataDescription ddamDataDesc = new DdamDataDescription(extendedProperties ? DdamDataDescription.PROPERTIES_EXT : DdamDataDescription.PROPERTIES);
    	
    	String ident = infosArray[1];
    	String version = infosArray[2];
    	String type = infosArray[3];
    	String domain = null;
    	String uriDesc[] = type.split("\\+");
    	
    	// For "type=T+domain=D" this sets Data Type to T and Domain to D. A pair without exactly
    	// one "=" rejects the whole line: "type", "a=b=c" and "type=" (whose empty value split
    	// drops) all return null. Keys other than domain and type also set Data Type.
    	for(int i=0; i<uriDesc.length; i++){
    		String property[] = uriDesc[i].split("=");
    		if(property.length != 2) {
    			return null;
    		} else if (property[1] == null) {
    			return null;
    		} else {
    			if("domain".equals(property[0])) {
    				ddamDataDesc.setProperty("Domain", property[1]);
    				domain = property[1];
    			} else if("type".equals(property[0])) {
    				ddamDataDesc.setProperty("Data Type", property[1]);
    			} else {
    				/* Should not happen */
    				ddamDataDesc.setProperty("Data Type", property[1]);
    			}
    		}
    	}
    	
    	if (!keepDataDescription(version, ident, versionMap, identMap)) {
    		return null;
    	}
    	
		// The URI is encoded from the wrapper host, project, ident, version, domain (null when
		// absent) and parsed Data Type. The Site property gets the site name mapped back from the
		// host.
		DdamURIConfig uriConfig = new DdamURIConfig();
		uriConfig.setSite(host);
		uriConfig.setProject(projectName_);
		uriConfig.setIdent(ident);
		uriConfig.setVersion(version);
		uriConfig.setDomain(domain);
		uriConfig.setDDAMType((String)ddamDataDesc.getProperty("Data Type"));
		
		DdamURIEncoder encoder = DdamURIEncoder.instance();
		
		URI uri = encoder.encode(uriConfig);
		String site = GctSitesManager.getUserInstance().getSite(host);
		ddamDataDesc.setProperty("Site", site);
		ddamDataDesc.setProperty("Project", projectName_);
		ddamDataDesc.setVersion(version);
		ddamDataDesc.setIdent(ident);
		ddamDataDesc.setURI(uri);
		// Only 14-field lines carry details; split drops trailing empty fields, so a line whose
		// last field is empty counts fewer than 14. Walking from index 4: field 4 is the size
		// times the backend multiplier, field 5 is skipped, 6 is the owner, 7 to 9 are skipped, 10
		// and 11 are joined with a space into the modification date, and 12 and 13 into the
		// creation date, leaving the index at 14. A size of 512 with multiplier 1024 gives 524288.
		int sizeFactor = DdamProtocol.getBackendSizeMultiplier();
		int index = 4; // Parsing position.
		if(infosCount == 14) {
			ddamDataDesc.setProperty("Size", Long.valueOf(sizeFactor * parseSize(infosArray[index++])));
			index++; /* skip one field */
			ddamDataDesc.setProperty("Owner User", infosArray[index++]);
			index += 3; /* skip three fields */
			ddamDataDesc.setProperty("Modification Date", infosArray[index++]+' '+infosArray[index++]);
			ddamDataDesc.setProperty("Creation Date", infosArray[index++]+' '+infosArray[index++]);
		}
		return ddamDataDesc;
	}

	/**
	 * An unparsable size is logged and read as 0, so the line keeps a Size of 0 instead of
	 * failing.
	 */
	private long parseSize(String sizeSpec) {
		try {
			return Long.valueOf(sizeSpec);
		} catch (NumberFormatException e) {
			LOGGER.warn("Invalid size: " + sizeSpec);
			return 0L;
		}
	}
	
	/**
	 * The new config carries the project and the host mapped from the stored site, but no ident or
	 * version.
	 */
	@Override public URIConfig createURIConfig() {
    DdamURIConfig uriConfig = new DdamURIConfig();
    String host = GctSitesManager.getUserInstance().getLogger(host_);
    uriConfig.setProject(projectName_);
    uriConfig.setSite(host);
    return uriConfig;
  }
	
	@Override public String getLocation() {
    return projectName_;
  }
	
	@Override public void updateDataBaseFromDBConfig(DBConfig dbConfig) {
		// The status returned by init is discarded.
		init(dbConfig);
	}

  /**
   * Unlike the listing, the URI config's site is passed to the wrapper as it is, and the spec
   * holds only project, ident and version. The first 14-field output line is parsed with the
   * extended property set and no filter maps, so it is kept unless its type spec is malformed. A
   * second command, get_dataset_attributes, supplies the attributes that XMLAttributesReader loads
   * into it. A missing line, a rejected line or a launch failure yields null.
   */
  @Override public ResourceInfo getResourceInfo(URIConfig uriConfig) {
    DdamURIConfig ddamUriConfig = (DdamURIConfig)uriConfig;
    String host = ddamUriConfig.getSite();
    String piv = projectName_ + '/' + ddamUriConfig.getIdent() + '/' + ddamUriConfig.getVersion();
    try {
    	ExtCommand.ProcessResult result = ExtCommand.execute("bash", DdamProtocol.DDAM_WRAPPER, "get_dataset_info", host, piv);
    	List<String> list = result.output.getStandardOutput();
    	String line = null;
    	for(String item: list) {
    		String[] fields = item.split(";");
    		if (fields.length == 14) {
    			line = item;
    			break;
    		}
    	}
    	if(line == null) {
    		return null;
    	}
      DdamDataDescription desc = buildDataDescription(host, null, null, Calendar.getInstance(), line, true);
      if(desc == null) {
        return null;
      }
      
      result = ExtCommand.execute("bash", DdamProtocol.DDAM_WRAPPER, "get_dataset_attributes", host, piv);
      XMLAttributesReader xmlReader = new XMLAttributesReader();
      xmlReader.load(result.output.getStandardOutput(), desc);
      desc.setExistData(true);
      return desc;
    } catch (IOException e) {
      LOGGER.error("Failed to fetch properties on host "+host+" for piv "+piv, e);            
      return null;
    }
  }
  
  @Override
  public String[] getFilterKeys() {
  	return FILTER_KEYS;
  }
  
  @Override public URIConfig createLocalURIConfig(URIConfig configSource, ResourceInfo infoSource) {
  	// The base class result must be a DdamURIConfig, or the cast throws.
  	DdamURIConfig ret = (DdamURIConfig)super.createLocalURIConfig(configSource, infoSource);
    return ret;
  }
  
  /**
	 * creates a DESC filtering content describing the content of the DdamDataBase.
	 * This filtering content can thus be used by a filtering component.
	 * <p>
	 * 
	 * @param request the data base request on which the filtering content
	 *       is built.
	 * @param status a local status for receiving information
	 */

  @Override
	public FilteringContent getFilteringContent(DBRequest request, Status status) {

		List<DataDescription> data;
		// This runs the listing, including its cache lookup, and consumes any filtering context in
		// the request.
		data = getCompleteContents(request, status);
		
		/* The elements for the three element views */
		Map<String, ElementModelI> elementTypeMap = new HashMap<String, ElementModelI>();
		Map<String, ElementModelI> elementVersionMap = new HashMap<String, ElementModelI>();
		Map<String, ElementModelI> elementIdentMap = new HashMap<String, ElementModelI>();
		DataDescriptionVersionWrapper eVModel;
		DataDescriptionIdentWrapper eIModel;
		DdamDataDescriptionTypeWrapper eTModel;
		
		// The first description of each version, ident or type creates its wrapper and later ones
		// are added to it, so each view holds one entry per distinct key.
		for (DataDescription dataDesc : data) {
			/* Filling the version view */
			eVModel = (DataDescriptionVersionWrapper)elementVersionMap.get(dataDesc.getVersion());
			if (eVModel != null) {
				eVModel.addDataDescription(dataDesc);
			} else {
				eVModel = new DataDescriptionVersionWrapper(dataDesc);
				elementVersionMap.put(dataDesc.getVersion(), eVModel);
			}
			
			/* Filling the ident view */
			eIModel = (DataDescriptionIdentWrapper)elementIdentMap.get(dataDesc.getIdent());
			if (eIModel != null) {
				eIModel.addDataDescription(dataDesc);
			} else {
				eIModel = new DataDescriptionIdentWrapper(dataDesc);
				elementIdentMap.put(dataDesc.getIdent(), eIModel);
			}
			
			/* Filling the type view */
			eTModel = (DdamDataDescriptionTypeWrapper)elementTypeMap.get(dataDesc.getType());
			if (eTModel != null) {
				eTModel.addDataDescription(dataDesc);
			} else {
				eTModel = new DdamDataDescriptionTypeWrapper(dataDesc);
				elementTypeMap.put(dataDesc.getType(), eTModel);
			}
		}
		
		// The three maps, the three view IDs and the lists set by DdamDataBaseHandler must follow
		// the same order: Data Type, Version, Ident.
		List<Map<String, ElementModelI>> allData = new ArrayList<Map<String, ElementModelI>>(3);
		allData.add(elementTypeMap);
		allData.add(elementVersionMap);
		allData.add(elementIdentMap);
		List<String> elemID = new ArrayList<String>(3);
		elemID.add("Data Type");
		elemID.add("Version");
		elemID.add("Ident");
		FilteringContent fc = new FilteringContent(allData, elemID);
		
		// Each of the three views gets an empty action list and STYLE set to false.
		DdamDataBaseHandler.buildCommandBuilderFiltering(projectName_, fc, this);
		DdamDataBaseHandler.buildFilteringConfigs(fc);
		
		return fc;
	}
	
	@Override
	public boolean withFiltering() {
		return true;
	}
  
}
