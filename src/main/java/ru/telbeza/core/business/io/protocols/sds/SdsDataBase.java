/*
 * Lists, describes and deletes SDS seismic datasets by running the external bash wrapper
 * SdsProtocol.SDS_WRAPPER with subcommands such as sanity_check, list_datasets, remove_dataset and
 * get_dataset_info, then turning its text output into SdsDataDescription objects. init runs a
 * one-time sanity check and stores the project name and site that the other methods read when they
 * build PIV strings, URIs and cache keys. getCompleteContents turns a DBRequest and an optional
 * filtering context into a PIV spec, serves repeated queries from cache_, and otherwise parses
 * each output line through buildDataDescription before filtering and caching. getFilteringContent
 * groups those results by type, version and ident for the filter view, and SdsDataBaseHandler
 * supplies the actions and configs for those columns.
 */
package ru.telbeza.core.business.io.protocols.sds;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.DataDescriptionIdentWrapper;
import ru.telbeza.core.business.io.DataDescriptionVersionWrapper;
import ru.telbeza.core.business.io.GeoDataBase;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.application.console.ExtCommand;
import ru.telbeza.core.foundation.application.console.ExtCommand.ProcessResult;
import ru.telbeza.core.foundation.common.GDate;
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

/** DataBase class for the SDS protocol */
public final class SdsDataBase extends GeoDataBase {
	private static final Logger LOGGER = Logger.getLogger(SdsDataBase.class);
	/**
	 * Computed once from the keys of SdsDataDescription.PROPERTIES and returned as-is by
	 * getFilterKeys.
	 */
	private static final String[] FILTER_KEYS =
	    StaticProperty.getKeysArray(SdsDataDescription.PROPERTIES);
	/** flag indicating sanity check status, static, this check is done once */
    private static boolean SANITY_CHECK_OK = false;
    /** projectName */
	private String projectName_;
	/** site */
	private String  site_;
    /** data base cache  */
	private DataBaseCache cache_ = new DataBaseCache();
    /**
     * Maximum age passed to cache_.getContent; it starts at 1000 and each uncached listing resets
     * it to 1000 plus that listing's duration in milliseconds, so a 2500 ms listing makes it 3500.
     */
    private AtomicLong acceptableCacheAge_ = new AtomicLong(1000);

	@Override
	public URIEncoderI getEncoder() {
		return SdsURIEncoder.instance();
	}

	@Override
	public IOProtocol getProtocol() {
		return SdsProtocol.instance();
	}

	/**
	 * The sanity check runs first, and a failure returns an error Status before the project and
	 * site are changed; the cast means only SdsDBConfig instances are accepted.
	 */
	@Override
    public Status init(DBConfig dbConfig) {
        try {
            sanityCheck();
        } catch (IOException e) {
            return Status.fromException(e);
        }
	    SdsDBConfig sdsConfig = (SdsDBConfig)dbConfig;
	    String projectName = sdsConfig.getLocation();
	    String site = sdsConfig.getGctSite();
	    // On the first call projectName_ is null, so equals is false and both fields are set; any
	    // later change of project or site drops cached listings built for the old values.
	    if ((!projectName.equals(projectName_)) || (!site.equals(site_))) {
	        projectName_ = projectName;
	        site_ = site;
	        cache_.clear();
	    }
		return Status.fromSuccess();
	}

	/** Checks once that the SDS wrapper commands are available and working */
    private static void sanityCheck() throws IOException {
        synchronized (SdsDataBase.class) {
            if (!SANITY_CHECK_OK) {
                ProcessResult result = ExtCommand.execute(
                    "bash", SdsProtocol.SDS_WRAPPER, "sanity_check");
                List<String> err = result.output.getErrorOutput();
                int errSize = err.size();
                // Failure means a non-zero exit status or any line on stderr; up to the first 10
                // stderr lines are logged, and the exception message carries the first one or else
                // the exit status.
                if (result.status != 0 || errSize > 0) {
                    StringBuilder buf = new StringBuilder(
                        "Sanity check failed for SDS subsystem.\n");
                    for (int i = 0; i < Math.min(10, errSize); i++)
                        buf.append(err.get(i)).append('\n');
                    LOGGER.error(buf.toString());
                    throw new IOException(
                        "SDS commands installation issue. Message: "
                        + (errSize > 0 ? err.get(0) : "exit status " + result.status));
                }
                SANITY_CHECK_OK = true;
            }
        }
    }

	/**
	 * Reports failure and returns an empty list, since plain URI listing is not provided here.
	 */
	@Override
	public List<URI> getContents(DBRequest request,Status status) {
	    status.setSuccess(false);
		return new ArrayList<URI>();
	}

	@Override
	public List<DataDescription> getCompleteContents(DBRequest request, Status status) {
	    /* filtering during initialization is not supported */
	    if (status.isInitializing()){
	        return new ArrayList<DataDescription>();
	    }
	    // Removing this property means neither PIVRequestBuilder nor filterConfigs below sees it
	    // on the request.
	    request.removeProperty("Data Type");
	    // The site is resolved to a logger name, which is what the wrapper takes as its argument
	    // and what goes into the cache key.
	    String logger = GctSitesManager.getUserInstance().getLogger(site_);
	    Long t0 = System.currentTimeMillis();
        status.setProgress(0.05f);
        status.setShortMsg(Translator.translate("PREPARING_COMMAND_TO_GET_THE_SDS_DATA"));
        /* list of searched seismic data as the result of this function*/
        List<DataDescription> completeList = new ArrayList<DataDescription>();
        // The filtering context is taken out of the request before the PIV spec is built, so it is
        // not passed along as an ordinary property.
        FilteringContext context = (FilteringContext) request.getProperty("FILTERING_CONTEXT_KEY");
        request.removeProperty("FILTERING_CONTEXT_KEY");
        Map<String, ElementModelI> versionMap = null;
        Map<String, ElementModelI> identMap = null;
        // For version and ident the user's selection is used when it is non-empty, otherwise every
        // selectable entry; without a context both maps stay null, which keepDataDescription
        // treats as keep-all.
        if (context != null) {
            versionMap = context.getSelection("Version").getContentMap();
            if(versionMap.size() == 0) versionMap = context.getSelectable("Version");
            identMap = context.getSelection("Ident").getContentMap();
            if(identMap.size() == 0) identMap = context.getSelectable("Ident");
        }
        String pivSpec = PIVRequestBuilder.getPIVRequest(projectName_, request,
                                                         versionMap, identMap);
        // The key combines logger and PIV spec, so the same query on another logger does not hit
        // the same entry.
        String requestID = "list meta " + logger + ":" + pivSpec;
        List<DataDescription> cached = cache_.getContent(requestID, acceptableCacheAge_.get());
        // A hit returns the stored list, which was already passed through filterConfigs before
        // caching.
        if(cached != null) {
            status.setSuccess(true);
            return cached;
        }
        Long t1 = System.currentTimeMillis();
        status.setProgress(0.15f);
        status.setShortMsg(Translator.translate("EXECUTING_COMMAND_TO_GET_THE_SDS_DATA"));
        ProcessResult processResult;
        // If the wrapper cannot be launched, the error is logged and an empty list is returned
        // without setting success.
        try {
            processResult = ExtCommand.execute("bash", SdsProtocol.SDS_WRAPPER,
                                               "list_datasets", logger, pivSpec);
        } catch (IOException e) {
            LOGGER.error("Cannot execute lssds for logger=" + logger
                         + " piv=" + pivSpec, e);
            status.setShortMsg(Translator.translate("CANNOT_EXECUTE_LSSDS_FOR_LOGGER") + "=" + logger + " piv=" + pivSpec);
            return new ArrayList<DataDescription>();
        }
        Long t2 = System.currentTimeMillis();
        List<String> errorOutput = processResult.output.getErrorOutput();
        // Error lines are logged with the exit status, but parsing of stdout still goes ahead.
        if (errorOutput.size() > 0) {
            for (String errorLine : errorOutput)
                LOGGER.error("Return code = " + processResult.status + " : " + errorLine);
            status.setShortMsg(errorOutput.get(0));
        }
        status.setProgress(0.75f);
        status.setShortMsg(Translator.translate("ANALYSING_THE_SDS_RESPONSE"));
        List<String> output = processResult.output.getStandardOutput();
        LOGGER.info("LOGGER Data count = " + output.size());
        if (output.size() > 0) fillDataDescriptionList(output, completeList, logger, versionMap, identMap);
        Long t3 = System.currentTimeMillis();
        LOGGER.debug("Selection time on logger: Construct command = " + (t0 - t1) + "  Execute command = "
                + (t2 - t1) + "  Fill data = " + (t3 - t2));
        long requestTime = t3 - t0;
        // The next cache lookup tolerates entries up to this age, so slower listings are reused
        // for longer.
        acceptableCacheAge_.set(1000 + requestTime);
        status.setProgress(0.95f);
        status.setShortMsg(Translator.translate("ANALYSING_THE_FILTER_REQUEST"));
        // The filtered list is both returned and stored under requestID.
        List<DataDescription> filtered = request.filterConfigs(completeList);
        status.setSuccess(true);
        cache_.putContent(requestID, filtered);
        return filtered;
	}

       /**
        * Runs remove_dataset for project/ident/version on the site's logger; any stderr line gives
        * IO_ERROR with the first line, and a launch failure gives RESOURCE_NOT_FOUND.
        */
       public Status deleteDataset(String ident, String version){
 	   String logger = GctSitesManager.getUserInstance().getLogger(site_);
	   String pivRequest =  projectName_ + '/'+ ident +'/'+ version;
	   try {
	       ProcessResult processResult = ExtCommand.execute("bash", SdsProtocol.SDS_WRAPPER, 
							   "remove_dataset", logger, pivRequest);
	       List<String> err = processResult.output.getErrorOutput();
	       if (err != null && err.size()>0) {
		       return Status.fromErrorType(Translator.translate("RMSDS_ERROR")+": "+err.get(0), Status.IO_ERROR);
	       }
	   } catch (IOException e) {
	       LOGGER.error("Cannot execute rmsds for logger=" + logger + " ident="+ident +" version="+version, e);
	       return Status.fromErrorType(Translator.translate("CANNOT_EXECUTE_RMSDS_FOR_LOGGER") + "=" + logger + " ident="+ident +" version="+version, 
			       Status.RESOURCE_NOT_FOUND);

	   }
	   return Status.fromSuccess();
	}

	/**
	 * With either map null everything is kept; otherwise both the version and the ident must map
	 * to a non-null entry, so a version present in versionMap with an ident missing from identMap
	 * is dropped.
	 */
	private boolean keepDataDescription(String version, String ident, Map<String, ElementModelI> versionMap,
	                                    Map<String, ElementModelI> identMap) {

        if (versionMap == null || identMap == null) return true;

	    return (versionMap.get(version) != null && identMap.get(ident) != null);
	}

    /**
     * One Calendar is shared by all lines; lines that buildDataDescription rejects or filters out
     * come back null and are skipped.
     */
    private void fillDataDescriptionList(List<String> sdsOutput, List<DataDescription> dataDescList,
            String logger, Map<String, ElementModelI> versionMap, Map<String, ElementModelI> identMap) {
        SdsDataDescription sdsDataDesc;
        Calendar calendar = Calendar.getInstance();
        for (String infos : sdsOutput) {
            sdsDataDesc = buildDataDescription(logger, versionMap, identMap, calendar, infos, false);
            if (sdsDataDesc != null) dataDescList.add(sdsDataDesc);
        }
    }


    // Builds a data description from one ';'-separated line of wrapper output;
    // returns null if the line does not match the expected layout or is filtered out.
    private SdsDataDescription buildDataDescription(String logger, Map<String, ElementModelI> versionMap,
            Map<String, ElementModelI> identMap, Calendar calendar, String infos, boolean extendedProperties) {
        // String.split drops trailing empty strings, so a line whose last fields are empty yields
        // fewer fields and fails the count check below.
        String[] infosArray = infos.split(";");
        int infosCount = infosArray.length;
        SdsDataDescription sdsDataDesc;
        String ident, version;
        int wrapperVersion = SdsProtocol.SDS_WRAPPER_VERSION;
        // Accepted field counts are 11 for any wrapper version, 12 only with wrapper version 2,
        // and 3 only with wrapper version 1; a 3-field line gets just the base properties, since
        // neither branch below applies.
        if (infosCount != 11 && (wrapperVersion !=2 || infosCount != 12) && ((wrapperVersion != 1 || infosCount != 3))) {
            LOGGER.error("The output line '"+ infos + "' does not match expected pattern for version "+ wrapperVersion);
            return null;
        }
        // Column 0 is not read; columns 1 and 2 hold ident and version in every accepted layout.
        ident = infosArray[1];
        version = infosArray[2];
        // The description is built before the filter check; a filtered-out line simply discards
        // it. The 11-field layout carries keys of the extended list (sample interval, trace count...).
        sdsDataDesc = new SdsDataDescription(extendedProperties || infosCount == 11
                ? SdsDataDescription.PROPERTIES_EXT : SdsDataDescription.PROPERTIES);
        if(!keepDataDescription(version, ident, versionMap, identMap)) {
            return null;
        }
        // The URI carries the logger name as its site, while the "Site" property below holds site_
        // itself.
        SdsURIConfig uriConfig = new SdsURIConfig();
        uriConfig.setSite(logger);
        uriConfig.setProject(projectName_);
        uriConfig.setIdent(ident);
        uriConfig.setVersion(version);
        uriConfig.setType("SEIS");

        SdsURIEncoder encoder = SdsURIEncoder.instance();
        URI uri = encoder.encode(uriConfig);

        sdsDataDesc.setProperty("Site"        , site_);
        sdsDataDesc.setProperty("Project"     , projectName_);
        sdsDataDesc.setVersion(version);
        sdsDataDesc.setIdent(ident);
        sdsDataDesc.setURI(uri);
        sdsDataDesc.setType("Seismic");
        if(infosCount == 12 ) { //sds_wrapper version 2
            // The size column is multiplied by 1024, so 2048 becomes 2097152; a non-numeric value
            // throws NumberFormatException out of this method.
            sdsDataDesc.setProperty("Size", Long.valueOf(1024 * Long.parseLong(infosArray[3])));
            sdsDataDesc.setProperty("Owner User", infosArray[4]);
            sdsDataDesc.setProperty("Owner Group", infosArray[5]);
            // Modification date/time are in columns 8-9, creation date/time in columns 10-11
            GDate mDate, cDate;
            try {
                // Only NumberFormatException is caught, and if either stamp fails both dates fall
                // back to the Long.MIN_VALUE sentinel.
                mDate = GDate.parseDate(calendar, infosArray[8], infosArray[9]);
                cDate = GDate.parseDate(calendar, infosArray[10], infosArray[11]);
            } catch (NumberFormatException e) {
                LOGGER.error("Failed to parse time stamps : "+ infosArray[8]+ " "+ infosArray[9]
                                 + " ; "+infosArray[10]+" "+infosArray[11]);
                mDate = new GDate(Long.MIN_VALUE);
                cDate = new GDate(Long.MIN_VALUE);
            }
            // then we can set the properties with the new objects
            sdsDataDesc.setProperty("Modification Date", mDate);
            sdsDataDesc.setProperty("Creation Date", cDate);
        } else if(infosCount == 11) {
            sdsDataDesc.setProperty("Sample Interval", infosArray[3]);
            sdsDataDesc.setProperty("Record Length", infosArray[4]);
            sdsDataDesc.setProperty("Trace Count", infosArray[5]);
            // Date and time are in columns 6-7, converted to GDate
            GDate date;
            try {
                // The pattern uses "HH", the 0-23 hour field. A new formatter is created per line
                // because SimpleDateFormat is not thread-safe.
                SimpleDateFormat sDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                // The two columns are joined with a space to match the pattern, and the result is
                // interpreted in the JVM's default time zone.
                Date d = sDate.parse(infosArray[6] + " " + infosArray[7]);
                date = new GDate(d.getTime());
            } catch (NumberFormatException e) {
                LOGGER.error("Failed to parse time stamp : "+ infosArray[6]+" "+infosArray[7], e);
                date = new GDate(Long.MIN_VALUE);
            } catch (ParseException e) {
                LOGGER.error("Failed to parse time stamp : "+ infosArray[6]+" "+infosArray[7], e);
                date = new GDate(Long.MIN_VALUE);
            }
            // then we can set the property with the new object
            sdsDataDesc.setProperty("Modification Date", date);
            // the size is scaled by 1024 for comparing
            sdsDataDesc.setProperty("Size", Long.valueOf(1024 * Long.parseLong(infosArray[8])));
            // In this layout column 10 holds the compression, and no owner group is set.
            sdsDataDesc.setProperty("Owner User", infosArray[9]);
            sdsDataDesc.setProperty("Compression", infosArray[10]);
        }
        return sdsDataDesc;
    }

	private String getSubString(String line, int from, int to) {
		return line.substring(from, to);
	}

	/**
	 * The site is resolved to its logger name, the same value buildDataDescription puts into URIs.
	 */
	@Override
	public URIConfig createURIConfig() {
		SdsURIConfig uriConfig = new SdsURIConfig();
		uriConfig.setProject(projectName_);
    	uriConfig.setSite(GctSitesManager.getUserInstance().getLogger(site_));
		return uriConfig;
	}

	@Override
	public String getLocation() {
		return projectName_;
	}

	public String getSite() {
		return site_;
	}

	/**
	 * The Status returned by init is not passed on, so a failed sanity check is not visible to the
	 * caller here.
	 */
	@Override
	public void updateDataBaseFromDBConfig(DBConfig dbConfig) {
		init(dbConfig);
	}

	@Override
	public ResourceInfo getResourceInfo(URIConfig uriConfig) {
        // The site in the URI config is already a logger name, used directly as the wrapper
        // argument.
        SdsURIConfig sdsUriConfig = (SdsURIConfig)uriConfig;
        String logger = sdsUriConfig.getSite();
        String piv = this.projectName_ + '/' + sdsUriConfig.getIdent() + '/' + sdsUriConfig.getVersion();
        try {
            switch(SdsProtocol.SDS_WRAPPER_VERSION) {
            // Wrapper version 1 must print exactly one line for get_dataset_info, otherwise null;
            // the line is parsed with no filter maps, so it is always kept if well formed.
            case 1: {
                ProcessResult result = ExtCommand.execute("bash", SdsProtocol.SDS_WRAPPER, "get_dataset_info", logger, piv);
                List<String> list = result.output.getStandardOutput();
                if (list.size() != 1)
                    return null;
                String line = list.get(0);
                return buildDataDescription(logger, null, null, Calendar.getInstance(), line, false);
            }
            case 2: {
                // Wrapper version 2 lists the single PIV and uses the first non-empty line, built
                // with the extended property set so the attributes loaded below have keys to fill.
                ProcessResult result = ExtCommand.execute("bash", SdsProtocol.SDS_WRAPPER, "list_datasets", logger, piv);
                List<String> list = result.output.getStandardOutput();
                String line = null;
                for (String listLine : list) {
                    if (listLine != null && listLine.length() != 0) {
                        line = listLine;
                        break;
                    }
                }

                if(line == null)
                    return null;
                SdsDataDescription desc = buildDataDescription(logger, null, null, Calendar.getInstance(), line, true);
                if(desc == null)
                    return null;
                ProcessBuilder pb = new ProcessBuilder("bash", SdsProtocol.SDS_WRAPPER, "get_dataset_info", logger, piv);
                // Stderr is merged into stdout, so the XML reader receives both streams as one.
                pb.redirectErrorStream(true);
                Process process = pb.start();
                InputStream is = process.getInputStream();
                XMLAttributesReader xmlReader = new XMLAttributesReader();
                xmlReader.load(is, desc);
                // The description is marked as existing only after its attributes have been loaded
                // from the wrapper output.
                desc.setExistData(true);
                return desc;
            }
            default:
                LOGGER.error("Invalid SDS_WRAPPER_VERSION: " + SdsProtocol.SDS_WRAPPER_VERSION);
                break;
            }
            return null;
        }catch(IOException e) {
            LOGGER.error("Error retrieving info on logger " + logger + " for PIV: " + piv, e);
            return null;
        }
	}

	@Override
	public String[] getFilterKeys() {
		return FILTER_KEYS;
	}

	@Override
	public URIConfig createLocalURIConfig(URIConfig configSource, ResourceInfo infoSource) {
	    // The cast requires the superclass to return an SdsURIConfig; any other type throws
	    // ClassCastException.
	    return (SdsURIConfig)super.createLocalURIConfig(configSource, infoSource);
	}

	@Override
	public FilteringContent getFilteringContent(DBRequest request, Status status) {
	    // This goes through getCompleteContents, so it can be served from the cache, returns
	    // nothing during initialization, and strips the filtering context and "Data Type" from the
	    // request.
	    List<DataDescription> data = getCompleteContents(request, status);
	    Map<String, ElementModelI> elementTypeMap = new HashMap<String, ElementModelI>();
	    Map<String, ElementModelI> elementVersionMap = new HashMap<String, ElementModelI>();
	    Map<String, ElementModelI> elementIdentMap = new HashMap<String, ElementModelI>();
	    // Group data descriptions by version, ident and type
	    for (DataDescription dataDesc : data) {
	        // The first description of a version creates its wrapper, and later ones with the same
	        // version are added to it; ident and type follow the same pattern.
	        DataDescriptionVersionWrapper eVModel = (DataDescriptionVersionWrapper) elementVersionMap.get(dataDesc
	            .getVersion());
	        if (eVModel != null)
	            eVModel.addDataDescription(dataDesc);
	        else {
	            eVModel = new DataDescriptionVersionWrapper(dataDesc);
	            elementVersionMap.put(dataDesc.getVersion(), eVModel);
	        }

	        DataDescriptionIdentWrapper eIModel = (DataDescriptionIdentWrapper) elementIdentMap.get(dataDesc.getIdent());
	        if (eIModel != null)
	            eIModel.addDataDescription(dataDesc);
	        else {
	            eIModel = new DataDescriptionIdentWrapper(dataDesc);
	            elementIdentMap.put(dataDesc.getIdent(), eIModel);
	        }

	        SdsDataDescriptionTypeWrapper eTModel = (SdsDataDescriptionTypeWrapper) elementTypeMap.get(dataDesc.getType());
	        if (eTModel != null)
	            eTModel.addDataDescription(dataDesc);
	        else {
	            eTModel = new SdsDataDescriptionTypeWrapper(dataDesc);
	            elementTypeMap.put(dataDesc.getType(), eTModel);
	        }
	    }
	    // Index order type, version, ident must match elemID and the action and config lists built
	    // by SdsDataBaseHandler.
	    List<Map<String, ElementModelI>> allData = new ArrayList<Map<String, ElementModelI>>(3);
	    allData.add(elementTypeMap);
	    allData.add(elementVersionMap);
	    allData.add(elementIdentMap);
	    List<String> elemID = new ArrayList<String>(3);
	    elemID.add("Data Type");
	    elemID.add("Version");
	    elemID.add("Ident");
	    FilteringContent fc = new FilteringContent(allData, elemID);
	    SdsDataBaseHandler.buildCommandBuilderFiltering(projectName_, fc);
	    SdsDataBaseHandler.buildFilteringConfigs(fc);
	    return fc;
	}

	@Override
	public boolean withFiltering() {
	    return true;
	}
}
