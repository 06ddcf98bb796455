/*
 * Lists, describes and deletes the seismic datasets of one project on one host by running a bash
 * wrapper script with a sub-command and parsing its standard and error output. init must run
 * first: it runs a sanity check of the wrapper and stores the project and host, clearing the
 * listing cache when either changes. getCompleteContents builds a request spec from the filtering
 * selection and answers from the cache when it can; otherwise it runs the listing command and
 * turns each output line into a description through buildDataDescription. getFilteringContent
 * groups those descriptions by type, version and ident, then hands the result to WzDataBaseHandler
 * for actions and display settings.
 */
package ru.telbeza.core.business.io.protocols.wz;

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
import ru.telbeza.core.foundation.application.console.ExtCommand.ProcessResult;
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

public final class WzDataBase extends GeoDataBase {

    /**
     * Computed once from the basic property set; getFilterKeys returns this same array each time.
     */
    private static final String[] FILTER_KEYS =
        StaticProperty.getKeysArray(WzDataDescription.PROPERTIES);
    /**
     * Shared by all instances and read and written only under the class lock in sanityCheck, so
     * the wrapper check repeats on each init until it first passes and then never runs again.
     */
    private static boolean SANITY_CHECK_OK = false;
    
    /**
     * Null until init runs; the listing, delete, info and URI-config methods all build their
     * commands or configs from these two fields.
     */
    private String projectName_;
    private String host_;
    /**
     * Holds filtered listings keyed by "list <logger host>:<spec>"; init clears it whenever the
     * project or host changes.
     */
    private DataBaseCache cache_ = new DataBaseCache();
    /**
     * Default-locale number format used to render trace counts with grouping, e.g. 1234567 becomes
     * "1,234,567" in an English locale.
     */
    private static NumberFormat BIG_NUMBER_FORMAT = NumberFormat
            .getInstance();

    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(WzDataBase.class);

    @Override
    public URIEncoderI getEncoder() {
        return WzURIEncoder.instance();
    }

    @Override
    public IOProtocol getProtocol() {
        return WzProtocol.instance();
    }

    @Override
    public Status init(DBConfig dbConfig) { 
        
        // A failed check returns an error status before the config is read, so the stored project,
        // host and cache are left untouched.
        try {
			sanityCheck();
		} catch (IOException e) {
			return Status.fromException(e);
		}
        
        // The cast needs a WzDBConfig; any other type throws ClassCastException.
        WzDBConfig wzConfig = (WzDBConfig) dbConfig;
        String projectName = wzConfig.getLocation();
        String host = wzConfig.getGctSite();
        // On the first call projectName_ is null, so the comparison is true and the fields are
        // set; a null location or site from the config throws NullPointerException here.
        if (!projectName.equals(projectName_) || !host.equals(host_)) {
            cache_.clear();
            projectName_ = projectName;
            host_ = host;
        }
        return Status.fromSuccess();
    }
    
	/**
	 * Fails when the wrapper exits non-zero or writes any line to stderr, even with exit status 0;
	 * only the first ten stderr lines are logged and only the first goes into the exception
	 * message.
	 */
	private static void sanityCheck() throws IOException {
        
        synchronized (WzDataBase.class) {
            
        	if (!SANITY_CHECK_OK) {
            
	        	ProcessResult result = null;
	            
	            try {
	            	// A launch failure is logged and rethrown with the flag still false, so the
	            	// next init tries again.
	            	result = ExtCommand.execute("bash", WzProtocol.WZ_WRAPPER, "sanity_check");
	            }
	            catch (IOException e) {
	                LOGGER.error("WZ sanity check failed", e);
	                throw e;
	            }
	            
	            List<String> err = result.output.getErrorOutput();
	            int errSize = err.size();
	            
	            if (result.status != 0 || errSize > 0) {
	
	            	StringBuilder buf = new StringBuilder("Sanity check failed for WZ subsystem.\n"); 
	
	            	for (int i = 0; i < Math.min(10, errSize); i++) {
	            		buf.append(err.get(i)).append('\n');
	            	}
	            	
	            	LOGGER.error(buf.toString());
	            	
	                throw new IOException("WZ commands installation issue. Message: "
	                		+ (errSize > 0 ? err.get(0) : ""));
	            }
	            
	            SANITY_CHECK_OK = true;
        	}
        }
    }

    /**
     * Always reports failure with an empty list; listings are served by getCompleteContents
     * instead.
     */
    @Override
    public List<URI> getContents(DBRequest request, Status status) {
        //not implemented
        status.setSuccess(false);
        return new ArrayList<URI>();
    }

    @Override
    public List<DataDescription> getCompleteContents(DBRequest request, Status status) {
        
        // While the status is initializing, returns at once without running a command and without
        // changing the request.
        if (status.isInitializing()) {
            return new ArrayList<DataDescription>();
        }
        
        // remove data type because WZ data is only seismic
        request.removeProperty("Data Type");

        // The stored site is mapped to its logger host, which is used both as the command argument
        // and inside the cache key.
        String host = GctSitesManager.getUserInstance().getLogger(host_);
        
        status.setProgress(0.05f);
        status.setShortMsg(Translator.translate("PREPARING_COMMAND_TO_GET_THE_WZ_DATA"));
        Long t0 = System.currentTimeMillis();

        List<DataDescription> completeList = new ArrayList<DataDescription>();
        
        Map<String, ElementModelI> versionMap = null;
        Map<String, ElementModelI> identMap = null;
        
        // Read and then removed from the request, so it plays no part in the spec built below or
        // in filterConfigs.
        FilteringContext context = (FilteringContext) request.getProperty("FILTERING_CONTEXT_KEY");
        request.removeProperty("FILTERING_CONTEXT_KEY");
        
        // For Version and Ident alike, an empty selection falls back to every selectable element;
        // without a context both maps stay null and keepDataDescription then keeps every line.
        if (context != null) {
            versionMap = context.getSelection("Version").getContentMap();
            if (versionMap.size() == 0)
                versionMap = context.getSelectable("Version");
            identMap = context.getSelection("Ident").getContentMap();
            if (identMap.size() == 0)
                identMap = context.getSelectable("Ident");
        }
        
        String pivSpec = PIVRequestBuilder.getPIVRequest(projectName_, request, versionMap, identMap);
        
        // The key joins host and spec, so a different host or spec gets its own entry; a cache hit
        // returns before any further progress update.
        String requestID = "list " + host + ":" + pivSpec;
        List<DataDescription> cached = cache_.getContent(requestID, 1000L);
        if (cached != null) {
            status.setSuccess(true);
            return cached;
        }

        Long t1 = System.currentTimeMillis();
        status.setProgress(0.15f);
        status.setShortMsg(Translator.translate("EXECUTING_COMMAND_TO_GET_THE_WZ_DATA"));
        ProcessResult processResult;
        
        try {
            // On a launch failure the error is logged and shown, and an empty list returns without
            // touching the success flag.
            processResult = ExtCommand.execute("bash", WzProtocol.WZ_WRAPPER, "list_datasets", host, pivSpec);
        } 
        catch (IOException e) {
            LOGGER.error("Cannot execute lswz for host="+host+" piv="+pivSpec, e);
            status.setShortMsg(Translator.translate("CANNOT_EXECUTE_LSWZ_FOR_HOST")+"="+host+" piv="+pivSpec);
            return new ArrayList<DataDescription>();
        }
        
        Long t2 = System.currentTimeMillis();
        List<String> errorOutput = processResult.output.getErrorOutput();

        // Stderr lines are logged but do not stop parsing, and the first one is shown only until
        // the message set below replaces it.
        if (errorOutput.size() > 0) {

        	for (String errorLine : errorOutput) {
        		LOGGER.info("Return code = " + processResult.status + " : " + errorLine);
        	}
            status.setShortMsg(errorOutput.get(0));
        }
        
        status.setProgress(0.75f);
        status.setShortMsg(Translator.translate("ANALYSING_THE_WZ_RESPONSE"));

        List<String> output = processResult.output.getStandardOutput();
        LOGGER.info("WZ Data count = " + output.size());
        
        if (output.size() > 0) {
            fillDataDescriptionList(output, completeList, host, versionMap, identMap);
        }

        Long t3 = System.currentTimeMillis();
        LOGGER.debug("Selection time: Construct command = " + (t1 - t0) + "  Execute command = "
                + (t2 - t1) + "  Fill data = " + (t3 - t2));

        status.setProgress(0.95f);
        status.setShortMsg(Translator.translate("ANALYSING_THE_FILTER_REQUEST"));
        // Filtering runs after parsing, and the filtered list is what is cached, so a later cache
        // hit returns already filtered results.
        List<DataDescription> filteredList = request.filterConfigs(completeList);
        status.setSuccess(true);
        cache_.putContent(requestID, filteredList);
        return filteredList;
    }
    
    /**
     * Starts from an error status with an empty message and marks it successful; any stderr line
     * turns it into IO_ERROR carrying the first line, and a launch failure gives
     * RESOURCE_NOT_FOUND.
     */
    public Status deleteDataset(String ident, String version) {
        
        Status s = Status.fromError("");
        s.setSuccess(true);
        // The spec is project/ident/version, e.g. project "P", ident "A", version "V1" give
        // "P/A/V1".
        String pivRequest = projectName_+'/'+ident+'/'+version;
        String host = GctSitesManager.getUserInstance().getLogger(host_);
        
        try {
            ProcessResult result = ExtCommand.execute("bash", WzProtocol.WZ_WRAPPER, "remove_dataset", host, pivRequest);
            List<String> std = result.output.getStandardOutput();
            LOGGER.debug(std);
            List<String> err = result.output.getErrorOutput();
            
            if (err != null && err.size() > 0) {
                s.setSuccess(false);
                s.setErrorType(Status.IO_ERROR);
                s.setShortMsg(Translator.translate("RMWZ_ERROR")+": "+err.get(0));
            }
            
            return s;
        }
        catch (IOException e) {
            LOGGER.error("Cannot execute rmwz for host="+host+" ident="+ident+" version="+version, e);
            s.setSuccess(false);
            s.setErrorType(Status.RESOURCE_NOT_FOUND);
            return s;
        }
    }

    /**
     * Keeps everything when either map is null; otherwise both keys must be present, e.g. version
     * "V1" found but ident "A" missing drops the line.
     */
    private boolean keepDataDescription(String version, String ident,
            Map<String, ElementModelI> versionMap, Map<String, ElementModelI> identMap) {
        
        if (versionMap == null || identMap == null)
            return true;
        
        return versionMap.get(version) != null && identMap.get(ident) != null;
    }

    private void fillDataDescriptionList(List<String> wzOutput, List<DataDescription> dataDescList,
            String host, Map<String, ElementModelI> versionMap,
            Map<String, ElementModelI> identMap) {
        
        Calendar calendar = Calendar.getInstance();
        
        for (String infos : wzOutput) {
            WzDataDescription wzDataDesc = buildDataDescription(host, versionMap, identMap, calendar, infos, false);
            // A null result means a malformed or filtered-out line, which is skipped.
            if (wzDataDesc != null)
                dataDescList.add(wzDataDesc);
        }
    }
    
    /**
     * Each line is split on ';' and must give 3, 12 or 31 fields; field 0 is not read, field 1 is
     * the ident and field 2 the version; the extended flag is true only when called from
     * getResourceInfo.
     */
    private WzDataDescription buildDataDescription(String host, Map<String, ElementModelI> versionMap,
            Map<String, ElementModelI> identMap, Calendar calendar, String infos, 
            boolean extendedProperties) {

        String[] infosArray = infos.split(";");
        int infosCount = infosArray.length;

        // String.split drops trailing empty strings, so a line that ends in empty fields yields
        // fewer fields and is rejected here.
        if (infosCount != 3 && infosCount != 12 && infosCount != 31) {
            LOGGER.error("Unknown output line format: '" + infos);
            return null;
        }
       
        WzDataDescription wzDataDesc = 
        	new WzDataDescription(extendedProperties 
        			? WzDataDescription.PROPERTIES_EXT : WzDataDescription.PROPERTIES);
        	
        String ident = infosArray[1];
        String version = infosArray[2];

        // Filtered-out lines return null just like malformed ones.
        if (!keepDataDescription(version, ident, versionMap, identMap))
            return null;
       
        //build and encode uri
        WzURIConfig uriConfig = new WzURIConfig();
        uriConfig.setSite(host);
        uriConfig.setProject(projectName_);
        uriConfig.setIdent(ident);
        uriConfig.setVersion(version);
        uriConfig.setType("SEIS"); //all WZ data are seismic
        
        WzURIEncoder encoder = WzURIEncoder.instance();
        URI uri = encoder.encode(uriConfig);
        // The Site property holds the site name mapped back from the logger host.
        String site = GctSitesManager.getUserInstance().getSite(host);
        
        wzDataDesc.setProperty("Site", site);
        wzDataDesc.setProperty("Project", projectName_);
        wzDataDesc.setVersion(version);
        wzDataDesc.setIdent(ident);
        wzDataDesc.setURI(uri);
        wzDataDesc.setType("Seismic");
        
        // Fields from index 3 onward depend on the line layout; a 3-field line stops here with
        // only the identity properties set.
        int index = 3;
        
        //extended information
        
        int sizeFactor = WzProtocol.getBackendSizeMultiplier();
        
        // 12-field layout: size at 3, owner user at 4, group at 5, fields 6 and 7 skipped,
        // modification date and time at 8 and 9, creation date and time at 10 and 11.
        if (infosCount == 12) {
            wzDataDesc.setProperty("Size", sizeFactor * parseSize(infosArray[index++]));
            wzDataDesc.setProperty("Owner User", infosArray[index++]);
            wzDataDesc.setProperty("Owner Group", infosArray[index++]);
            index += 2;
            wzDataDesc.setProperty("Modification Date", infosArray[index++] + ' ' + infosArray[index++]);
            wzDataDesc.setProperty("Creation Date", infosArray[index++] + ' ' + infosArray[index++]);
            
        } else if (infosCount == 31) {
        		
        	// 31-field layout: user 3, group 4, size 5, TR_SI 6, TR_LENGTH 7, trace count 8,
        	// modification 9-10, creation 11-12, 13 skipped, then Y, X, A and B keys each as name,
        	// min, increment, count (14-29), then BLKSZ at 30.
        	wzDataDesc.setProperty("Owner User", infosArray[index++]);
            wzDataDesc.setProperty("Owner Group", infosArray[index++]);
            wzDataDesc.setProperty("Size", sizeFactor * parseSize(infosArray[index++]));
            wzDataDesc.setProperty("TR_SI", infosArray[index++]);
            wzDataDesc.setProperty("TR_LENGTH", infosArray[index++]);
            // A non-numeric trace count or key value throws NumberFormatException out of this
            // method, unlike the size, which parseSize turns into 0.
            Long traceCount = Long.valueOf(infosArray[index++]);
            wzDataDesc.setProperty("TR_NT", BIG_NUMBER_FORMAT.format(traceCount));
            wzDataDesc.setProperty("Modification Date", infosArray[index++] + ' ' + infosArray[index++]);
            wzDataDesc.setProperty("Creation Date", infosArray[index++] + ' ' + infosArray[index++]);
            //skip one unused field
            index++;
            
            //key y
            {
	            // The Y key is read before the X key, matching the order of the fields in the
	            // output line.
	            String keyY = infosArray[index++];
	            double keyMin = Double.valueOf(infosArray[index++]);
	            double keyInc = Double.valueOf(infosArray[index++]);
	            long keyNb = Long.valueOf(infosArray[index++]);
	            GeometryKeyRange rangeY = new GeometryKeyRange(keyMin, keyInc, keyNb);
	            
	            //key x
	            String keyX = infosArray[index++];
	            keyMin = Double.valueOf(infosArray[index++]);
	            keyInc = Double.valueOf(infosArray[index++]);
	            keyNb = Long.valueOf(infosArray[index++]);
	            GeometryKeyRange rangeX = new GeometryKeyRange(keyMin, keyInc, keyNb);
	            
	            wzDataDesc.setProperty("Key X", keyX);
	            wzDataDesc.setProperty("Key X Range", rangeX);
	            wzDataDesc.setProperty("Key Y", keyY);
	            wzDataDesc.setProperty("Key Y Range", rangeY);
	            
	            wzDataDesc.setProperty("Key A", infosArray[index++]);
	            keyMin = Double.valueOf(infosArray[index++]);
	            keyInc = Double.valueOf(infosArray[index++]);
	            keyNb = Long.valueOf(infosArray[index++]);
	            wzDataDesc.setProperty("Key A Range", new GeometryKeyRange(keyMin, keyInc, keyNb));
	            
	            wzDataDesc.setProperty("Key B", infosArray[index++]);
	            keyMin = Double.valueOf(infosArray[index++]);
	            keyInc = Double.valueOf(infosArray[index++]);
	            keyNb = Long.valueOf(infosArray[index++]);
	            wzDataDesc.setProperty("Key B Range", new GeometryKeyRange(keyMin, keyInc, keyNb));
	            
	            wzDataDesc.setProperty("BLKSZ", infosArray[index++]);
            }
       }
        
        return wzDataDesc;
    }

	/**
	 * A non-numeric size such as "12K" is logged as a warning and gives 0.
	 */
	private long parseSize(String sizeSpec) {
		try {
			return Long.valueOf(sizeSpec);
		}
		catch (NumberFormatException e) {
			LOGGER.warn("Invalid size: " + sizeSpec);
			return 0;
		}
	}

	/**
	 * Only project and logger host are set; ident, version and type are left for the caller to
	 * fill in.
	 */
	@Override
    public URIConfig createURIConfig() {
        WzURIConfig uriConfig = new WzURIConfig();

        String host = GctSitesManager.getUserInstance().getLogger(host_);
        uriConfig.setProject(projectName_);
        uriConfig.setSite(host);
        return uriConfig;
    }

    @Override
    public String getLocation() {
        return projectName_;
    }

    @Override
    public void updateDataBaseFromDBConfig(DBConfig dbConfig) {
        // Reruns init, so the sanity check and cache clearing apply; the returned status is
        // dropped.
        init(dbConfig);
    }

    @Override
    public ResourceInfo getResourceInfo(URIConfig uriConfig) {

        WzURIConfig wzUriConfig = (WzURIConfig) uriConfig;
        // The host comes from the URI config as given, not mapped through getLogger, while the
        // project comes from this database.
        String host = wzUriConfig.getSite();
        String piv = projectName_+ '/' + wzUriConfig.getIdent()+'/'+wzUriConfig.getVersion();
        
        try {
            ProcessResult result = ExtCommand.execute("bash", WzProtocol.WZ_WRAPPER, "get_dataset_info", host, piv);

            List<String> list = result.output.getStandardOutput();
            String line = null;

            //find the line with the expected number of fields
            for (String item : list) {
                // Only the first line with exactly 31 fields is used; if no line has 31 fields,
                // the method returns null.
                if (item.split(";").length == 31) {
                    line = item;
                    break;
                }
            }

            if (line == null) {
                return null;
            }

            // No filter maps are passed, so the line is always kept, and the extended property set
            // is used.
            WzDataDescription desc = buildDataDescription(host, null, null, Calendar.getInstance(), line, true);
            
            // The second command's output is loaded into the same description; its stderr is not
            // checked.
            result = ExtCommand.execute("bash", WzProtocol.WZ_WRAPPER, "get_dataset_attributes", host, piv);
            
            // update desc
            XMLAttributesReader xmlReader = new XMLAttributesReader();
            xmlReader.load(result.output.getStandardOutput(), desc);

            desc.setExistData(true);
           
            return desc;

        } catch (IOException e) {
            // An IOException from either command returns null after logging.
            LOGGER.error("Failed to fetch properties on host " + host + " for piv " + piv, e);
            return null;
        }
    }

    @Override
    public String[] getFilterKeys() {
        return FILTER_KEYS;
    }

    @Override
    public URIConfig createLocalURIConfig(URIConfig configSource, ResourceInfo infoSource) {
        // The cast throws ClassCastException if the superclass returns any type other than
        // WzURIConfig.
        return (WzURIConfig) super.createLocalURIConfig(configSource, infoSource);
    }

    @Override
    public FilteringContent getFilteringContent(DBRequest request, Status status) {
        
        // Goes through the same cached listing path as a normal query, so an initializing status
        // gives three empty maps.
        List<DataDescription> data = this.getCompleteContents(request, status);
        Map<String, ElementModelI> elementTypeMap = new HashMap<String, ElementModelI>();
        Map<String, ElementModelI> elementVersionMap = new HashMap<String, ElementModelI>();
        Map<String, ElementModelI> elementIdentMap = new HashMap<String, ElementModelI>();
        DataDescriptionVersionWrapper eVModel;
        WzDataDescriptionTypeWrapper eTModel;
        DataDescriptionIdentWrapper eIModel;

        for (DataDescription dataDesc : data) {
            // The first description with a given key creates its wrapper and later ones are added
            // to it; every description has type "Seismic", so the type map holds at most one
            // entry.
            eVModel = (DataDescriptionVersionWrapper) elementVersionMap.get(dataDesc.getVersion());

            if (eVModel != null)
                eVModel.addDataDescription(dataDesc);
            else {
                eVModel = new DataDescriptionVersionWrapper(dataDesc);
                elementVersionMap.put(dataDesc.getVersion(), eVModel);
            }

            eIModel = (DataDescriptionIdentWrapper) elementIdentMap.get(dataDesc.getIdent());

            if (eIModel != null)
                eIModel.addDataDescription(dataDesc);
            else {
                eIModel = new DataDescriptionIdentWrapper(dataDesc);
                elementIdentMap.put(dataDesc.getIdent(), eIModel);
            }

            eTModel = (WzDataDescriptionTypeWrapper) elementTypeMap.get(dataDesc.getType());

            if (eTModel != null)
                eTModel.addDataDescription(dataDesc);
            else {
                eTModel = new WzDataDescriptionTypeWrapper(dataDesc);
                elementTypeMap.put(dataDesc.getType(), eTModel);
            }
        }
        
        // The order type, version, ident must match elemID below and the action and config lists
        // built by WzDataBaseHandler.
        List<Map<String, ElementModelI>> allData = new ArrayList<Map<String, ElementModelI>>(3);

        allData.add(elementTypeMap);
        allData.add(elementVersionMap);
        allData.add(elementIdentMap);

        List<String> elemID = new ArrayList<String>(3);
        elemID.add("Data Type");
        elemID.add("Version");
        elemID.add("Ident");

        FilteringContent fc = new FilteringContent(allData, elemID);
        WzDataBaseHandler.buildCommandBuilderFiltering(projectName_, fc, this);
        WzDataBaseHandler.buildFilteringConfigs(fc);
        return fc;
    }

    @Override
    public boolean withFiltering() {
        return true;
    }
}
