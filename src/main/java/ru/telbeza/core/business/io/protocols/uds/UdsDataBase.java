/*
 * Lists, describes and deletes datasets on a UDS data host by running an external bash wrapper and
 * parsing its text output, and gathers resource details through UdsApi. init fixes the data host
 * and project name, and every later listing, URI and description is built from those two fields.
 * getCompleteContents runs list_datasets and passes each line after the "=======" separator to
 * buildDataDescription, which splits the line on whitespace and reads fixed column positions.
 * getResourceInfo merges UdsApi results, kept in a lazily created UdsDatasetInfo, with a
 * get_dataset_info lookup for the same ident and version. Every call into udsApi is made while
 * holding UdsProtocol.LOCK.
 */
package ru.telbeza.core.business.io.protocols.uds;

import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.GeoDataBase;
import ru.telbeza.core.foundation.application.console.ExtCommand;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.SizeConverter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBaseCache;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;

public final class UdsDataBase extends GeoDataBase {

    public static final String UDS_DATA_HOST_ID = "uds";
    public static final String NULL_STRING = "null";

    private static final Logger LOGGER = Logger.getLogger(UdsDataBase.class);
    /**
     * Keys of the basic property set; getFilterKeys hands out a copy so callers cannot alter this
     * shared array.
     */
    private static final String[] FILTER_KEYS = StaticProperty.getKeysArray(UdsDataDescription.PROPERTIES);

    /**
     * Each stage adds 25, so the four stages report 25, 50, 75 and finally 100.
     */
    private static final int PROGRESS_PERCENT_STEP = 25;
    private static final String STR_BASH_COMMAND = "bash";
    private static final String STR_LIST_DATASETS_OPTION = "list_datasets";
    private static final String STR_GET_DATASET_INFO_OPTION = "get_dataset_info";
    private static final String STR_REMOVE_DATASET_OPTION = "remove_dataset";
    /**
     * A store description is colon-separated, and the item at index 4 (the fifth) holds
     * "ident.version", so at least 5 items are needed before anything beyond the store description
     * is parsed.
     */
    private static final int PROJECT_ITEMS_COUNT = 4;
    /**
     * Column indices into a whitespace-split dataset line, where column 0 is the store
     * description; the date uses columns 5 and 6 and the size uses columns 9 and 10.
     */
    private static final int DATA_IDX_JCAPI_NB_INSTANCES = 1;
    private static final int DATA_IDX_JCAPI_TYPE_LABEL_KEY = 2;
    private static final int DATA_IDX_JCAPI_SUBTYPE_LABEL_KEY = 3;
    private static final int DATA_IDX_JCAPI_CREATOR = 4;
    private static final int DATA_IDX_SIZE_KEY = 9;
    private static final int DATA_IDX_DATE = 5;

    /**
     * Parses the joined date and time columns with English month abbreviations; the constructor
     * makes it non-lenient, so out-of-range fields raise ParseException instead of rolling over.
     */
    private final SimpleDateFormat _udsDateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm:ss", Locale.ENGLISH);
    /**
     * Set by init, defaulting to "uds" when the configuration gives none or gives the literal
     * "null".
     */
    private String _dataHost;
    /**
     * Null means no project is selected; getCompleteContents then lists nothing.
     */
    private String _projectName;

    private final DataBaseCache _dataBaseCache = new DataBaseCache();
    /**
     * Created on the first getResourceInfo call and reused by later calls.
     */
    private UdsDatasetInfo _datasetInfo;
    private UdsApi udsApi = null;

    public UdsDataBase() {
        udsApi = new UdsApi();
        _udsDateFormat.setLenient(false);
    }

    @Override
    public URIEncoderI getEncoder() {
        return UdsURIEncoder.instance();
    }

    @Override
    public IOProtocol getProtocol() {
        return UdsProtocol.instance();
    }

    /**
     * Takes host and project from a UdsDBConfig, or else parses the location string, then
     * normalises the "null" literals; always returns success.
     */
    @Override
    public Status init(DBConfig dbConfig) {
        if (dbConfig instanceof UdsDBConfig) {
            UdsDBConfig udsConfig = (UdsDBConfig) dbConfig;
            _dataHost = udsConfig.getDatahost();
            // The value may be a single String or a List, in which case only its first element is
            // used; an empty list or any other type leaves _projectName as it was before this
            // call.
            Object projectStoreList = udsConfig.getProperty("Project Store List");
            if (projectStoreList instanceof String) {
                _projectName = projectStoreList.toString();
            } else if (projectStoreList instanceof List) {
                List lstProject = (List) projectStoreList;
                if (!lstProject.isEmpty()) {
                    // may be is not right to assume that the first item is the good one
                    _projectName = lstProject.get(0).toString();
                }
            }
        } else {
            // location is either "datahost:project" or just "project"
            String location = dbConfig.getLocation();
            // For "uds1:projA" the host is "uds1" and the project "projA"; for "null:projA" the
            // host becomes "uds"; anything after a second colon is ignored.
            if (location.contains(":")) {
                String infos[] = location.split(":");
                _dataHost = infos[0];
                _projectName = infos[1];
                if (NULL_STRING.equals(_dataHost)) {
                    _dataHost = UDS_DATA_HOST_ID;
                }

            } else {
                // default data_host
                _dataHost = UDS_DATA_HOST_ID;
                _projectName = location;
            }
        }

        // Turns the literal "null" into a real null so getCompleteContents reports that a project
        // must be selected.
        if (NULL_STRING.equals(_projectName)) {
            _projectName = null;
        }
        if (_dataHost == null) {
            _dataHost = UDS_DATA_HOST_ID;
        }

        LOGGER.info("init : _dataHost=" + _dataHost + " _projectName=" + _projectName);

        // The cache is emptied on every init, including each call from updateDataBaseFromDBConfig.
        _dataBaseCache.clear();

        return Status.fromSuccess();
    }
    /**
     * Always reports failure with an empty list; listings are only produced through
     * getCompleteContents.
     */
    @Override
    public List<URI> getContents(DBRequest request, Status status) {
        status.setSuccess(false);
        return new ArrayList<>();
    }

    /**
     * Returns an empty list while the status is initializing; otherwise it runs list_datasets and
     * parses its standard output.
     */
    @Override
    public List<DataDescription> getCompleteContents(DBRequest request, Status status) {
        List<DataDescription> completeList = new ArrayList<>();
        // If the command cannot start, the IOException only sets the message: success is left as
        // it was and the list stays empty.
        if (!status.isInitializing()) {
            LOGGER.info("getCompleteContents");

            int progressPercent = PROGRESS_PERCENT_STEP;
            status.setProgress("Preparing command to get the UDS data", progressPercent);
            long t0 = System.currentTimeMillis();

            // A missing or empty project counts as success with an empty list.
            if (_projectName == null || StringUtils.isEmpty(_projectName)) {
                status.setShortMsg("Project to be selected");
                status.setSuccess(true);
            } else {
                long t1 = System.currentTimeMillis();
                progressPercent += PROGRESS_PERCENT_STEP;
                status.setProgress("Executing command to get the UDS data", progressPercent);
                ExtCommand.ProcessResult processResult = null;
                try {
                    LOGGER.info("Retrieving dataset for datahost=" + _dataHost + ", project_name=" + _projectName);
                    // The wrapper arguments are the option, then the data host, then the project
                    // name.
                    processResult = ExtCommand.execute(STR_BASH_COMMAND, UdsProtocol.UDS_WRAPPER, STR_LIST_DATASETS_OPTION, _dataHost, _projectName);
                } catch (IOException e) {
                    String message = "Unable to execute lscapi for project=" + _projectName;
                    LOGGER.error(message, e);
                    status.setShortMsg(message);
                }
                if (processResult != null) {
                    long t2 = System.currentTimeMillis();
                    List<String> errorOutput = processResult.output.getErrorOutput();
                    // Error output alone does not fail the listing; only exit status 1 marks
                    // failure.
                    if (errorOutput.size() > 0) {

                        StringBuilder errors = new StringBuilder();

                        LOGGER.info("Returned error code = " + processResult.status);
                        for (String errorLine : errorOutput) {
                            LOGGER.info("  > " + errorLine);
                            errors.append(errorLine);
                        }

                        status.setShortMsg(errors.toString());

                        // With status 1 the standard output is still parsed and returned, and
                        // progress is forced to 100 with success false.
                        if (processResult.status == 1) {
                            status.setProgress("Failed to retrieve data list for uds '" + this._dataHost + "'.", 100);
                            status.setSuccess(false);

                            return parseDataDescriptions(processResult.output.getStandardOutput());
                        }

                    }

                    progressPercent += PROGRESS_PERCENT_STEP;
                    status.setProgress("Analysing the UDS response", progressPercent);

                    List<String> output = processResult.output.getStandardOutput();
                    LOGGER.info("UDS Data count = " + output.size());

                    // Other exit codes with error output reach this point, so the message holds
                    // the joined error lines while success is set true.
                    completeList = parseDataDescriptions(output);

                    long t3 = System.currentTimeMillis();
                    LOGGER.debug("Selection time: "
                            + "Construct command = " + (t1 - t0)
                            + "  Execute command = " + (t2 - t1)
                            + "  Fill data = " + (t3 - t2));

                    progressPercent += PROGRESS_PERCENT_STEP;
                    status.setProgress("Analysing the filter request", progressPercent);
                    status.setSuccess(true);

                }
            }
        }
        return completeList;
    }

    /**
     * Runs get_dataset_info for one dataset and builds a description with the extended property
     * set from the first line of standard output.
     */
    private DataDescription getDataDescription(String store, String ident, Status status) {
        UdsDataDescription tangoDataDesc = null;
        // Returns null while initializing, when the command cannot start, or when it prints
        // nothing.
        if (!status.isInitializing()) {
            LOGGER.info("getDataDescription : store=" + store + " ident = " + ident);

            int progressPercent = PROGRESS_PERCENT_STEP;
            status.setProgress("Preparing command to get the UDS data", progressPercent);
            long t0 = System.currentTimeMillis();

            long t1 = System.currentTimeMillis();
            progressPercent += PROGRESS_PERCENT_STEP;
            status.setProgress("Executing command to get the UDS data info", progressPercent);
            ExtCommand.ProcessResult processResult = null;
            try {
                // This option takes the "ident.version" argument before the store, unlike
                // list_datasets.
                processResult = ExtCommand.execute(STR_BASH_COMMAND, UdsProtocol.UDS_WRAPPER, STR_GET_DATASET_INFO_OPTION, ident, store);
            } catch (IOException e) {
                LOGGER.error("Cannot execute lscapi for project=" + _projectName, e);
                status.setShortMsg("Cannot execute lscapi for project=" + _projectName);
            }
            if (processResult != null) {
                long t2 = System.currentTimeMillis();
                List<String> errorOutput = processResult.output.getErrorOutput();
                // Only the first error line is kept as the message, and success is still set true
                // below.
                if (errorOutput.size() > 0) {
                    for (String errorLine : errorOutput) {
                        LOGGER.info("Return code = " + processResult.status + " : " + errorLine);
                    }
                    status.setShortMsg(errorOutput.get(0));
                }

                progressPercent += PROGRESS_PERCENT_STEP;
                status.setProgress("Analysing the UDS response", progressPercent);

                List<String> output = processResult.output.getStandardOutput();
                if (output != null && output.size() > 0) {
                    String infos = output.get(0);
                    tangoDataDesc = buildDataDescription(infos, true);
                }

                long t3 = System.currentTimeMillis();
                LOGGER.debug("Selection time: "
                        + "Construct command = " + (t1 - t0)
                        + "  Execute command = " + (t2 - t1)
                        + "  Fill data = " + (t3 - t2));

                progressPercent += PROGRESS_PERCENT_STEP;
                status.setProgress("Analysing the filter request", progressPercent);
                status.setSuccess(true);
            }
        }
        return tangoDataDesc;
    }
    
    /**
     * Runs remove_dataset for the store description. Error output gives a failure with its first
     * line as the message, and an IOException a failure of its own.
     */
    public Status deleteDataset(final String storeDescription) {
        
        final Status status = Status.fromSuccess();

        try {
            ExtCommand.ProcessResult result = ExtCommand.execute(STR_BASH_COMMAND, UdsProtocol.UDS_WRAPPER, STR_REMOVE_DATASET_OPTION, storeDescription);

            final List<String> errorOutput = result.output.getErrorOutput();
            // Failure depends only on whether anything reached error output; the exit status is
            // just logged, so a non-zero exit with empty error output still returns success.
            if (errorOutput.size() > 0) {
                for (String errorLine : errorOutput) {
                    LOGGER.info("Return code = " + result.status + " : " + errorLine);
                }
                status.setFailure(errorOutput.get(0), Status.IO_ERROR);
            }
        } catch (IOException e) {
            LOGGER.error("Unable to execute rmuds for " + storeDescription, e);
            return Status.fromErrorType("Cannot execute rmuds for " + storeDescription, Status.RESOURCE_NOT_FOUND);
        }
        
        return status;
    }

    /**
     * Lines up to and including the first line starting with "=======" are header, and every later
     * line becomes a description; with no separator the result is empty.
     */
    private List<DataDescription> parseDataDescriptions(List<String> udsOutput) {
        final List<DataDescription> dataDescList = new ArrayList<>();

        if (udsOutput != null && !udsOutput.isEmpty()) {

            boolean isHeaderSection = true;

            int lineIdx = 0;
            for (String line : udsOutput) {

                if (!isHeaderSection) {
                    UdsDataDescription udsDataDesc = buildDataDescription(line, false);
                    dataDescList.add(udsDataDesc);
                }

                if (line.startsWith("=======")) {
                    isHeaderSection = false;
                    LOGGER.info("Parsing " + (udsOutput.size() - lineIdx - 1) + " line(s) of data ");
                }

                lineIdx++;
            }
        }

        return dataDescList;
    }

    /**
     * Splits on dots and keeps the first two trimmed tokens: "ABC.3" gives {"ABC", "3"}, "ABC"
     * gives {"ABC", null}, and extra tokens are dropped.
     */
    private String[] getIdentVersion(String projectInfo) {
        final String identVersion[] = new String[2];
        // StringTokenizer skips empty tokens, so ".3" yields {"3", null}.
        final StringTokenizer stk = new StringTokenizer(projectInfo, ".");
        if (stk.hasMoreTokens()) {
            final String vers = stk.nextToken();
            identVersion[0] = vers.trim();
        }

        if (stk.hasMoreTokens()) {
            final String vers = stk.nextToken();
            identVersion[1] = vers.trim();
        }
        return identVersion;
    }

    /**
     * Returns null when the line has fewer than 7 columns or the date does not parse; a parse
     * failure is only logged.
     */
    private GDate extractDate(String[] infosArray) {
        // date and time are in two consecutive columns
        GDate cdate = null;
        if (infosArray.length >= 7) {
            try {
                Date date = this._udsDateFormat.parse(infosArray[DATA_IDX_DATE].trim() + " " + infosArray[DATA_IDX_DATE + 1].trim());
                cdate = new GDate(date.getTime());
            } catch (ParseException e) {
                LOGGER.warn("Error while trying to parse date :" + e.getMessage());
            }
        }
        return cdate;
    }

    /**
     * The basic or extended property set is chosen by the flag; column 0 is always stored, and the
     * rest is parsed only when the store has at least five colon-separated items.
     */
    private UdsDataDescription buildDataDescription(String infos, boolean extendedProperties) {

        // Leading whitespace yields an empty first column, so the store description is empty and
        // nothing else is parsed.
        final String infosArray[] = infos.split("\\s+");
        StaticProperty[] properties = extendedProperties ? UdsDataDescription.PROPERTIES_EXT : UdsDataDescription.PROPERTIES;

        final UdsDataDescription udsDataDesc = new UdsDataDescription(properties);

        String store = infosArray[0];
        udsDataDesc.setProperty(UdsDataDescription.JCAPI_STORE_DESCRIPTION, store);

        final String keyProject[] = store.split(":");
        LOGGER.debug("Parsing store info '" + store + "', found " + keyProject.length + " items");
        if (keyProject.length >= PROJECT_ITEMS_COUNT + 1) {

            // defining ident.version
            final String[] identVersion = getIdentVersion(keyProject[PROJECT_ITEMS_COUNT]);

            // Uses the project from init, not from the store; for store "h:p:x:y:ABC.3" and
            // project "projA" this gives "projA:ABC:3", and a missing version gives
            // "projA:ABC:null".
            String dataName = _projectName + ":" + identVersion[0] + ":" + identVersion[1];
            udsDataDesc.setProperty("Data name", dataName);

            udsDataDesc.setProperty("Ident", identVersion[0]);
            udsDataDesc.setProperty("Version", identVersion[1]);
            udsDataDesc.setProperty("Project", this._projectName);

            final UdsURIConfig uriConfig = new UdsURIConfig();
            uriConfig.setProject(this._projectName);
            uriConfig.setDatahost(this._dataHost);
            uriConfig.setIdent(identVersion[0]);
            uriConfig.setVersion(identVersion[1]);
            uriConfig.setDataName(dataName);

            // Each column is read only if the line is long enough, so shorter lines leave later
            // properties unset.
            if (infosArray.length >= DATA_IDX_JCAPI_NB_INSTANCES + 1) {
                udsDataDesc.setProperty(UdsDataDescription.JCAPI_NB_INSTANCES, infosArray[DATA_IDX_JCAPI_NB_INSTANCES]);
            }

            if (infosArray.length >= DATA_IDX_JCAPI_TYPE_LABEL_KEY + 1) {
                final String jCapiType = infosArray[DATA_IDX_JCAPI_TYPE_LABEL_KEY];
                udsDataDesc.setProperty(UdsDataDescription.JCAPI_TYPE_LABEL_KEY, jCapiType);

                // An unrecognised type leaves the description type and the URI format and business
                // type unset.
                final IOFormat format = UdsProtocol.instance().getFormat(jCapiType);
                if (format != null) {
                    udsDataDesc.setType(format.getLabel());
                    uriConfig.setFormat(format);
                    uriConfig.setType(format.getBusinessType());
                } else {
                    LOGGER.warn("Unknown data CAPI type format : " + jCapiType);
                }
            }

            if (infosArray.length >= DATA_IDX_JCAPI_SUBTYPE_LABEL_KEY + 1) {
                udsDataDesc.setProperty(UdsDataDescription.JCAPI_SUBTYPE_LABEL_KEY, infosArray[DATA_IDX_JCAPI_SUBTYPE_LABEL_KEY]);
            }

            if (infosArray.length >= DATA_IDX_JCAPI_CREATOR + 1) {
                udsDataDesc.setProperty(UdsDataDescription.JCAPI_CREATOR, infosArray[DATA_IDX_JCAPI_CREATOR]);
            }

            // The size needs both the value in column 9 and its unit in column 10, joined by a
            // space; the cast to long drops any fraction.
            if (infosArray.length >= DATA_IDX_SIZE_KEY + 2) {
                SizeConverter converter = new SizeConverter(SizeConverter.Standard.IEC_1024, SizeConverter.Compactness.OnlyMultiplierIfAny);
                double sizeDbl = converter.convertTextToValue(infosArray[DATA_IDX_SIZE_KEY] + " " + infosArray[DATA_IDX_SIZE_KEY + 1]);
                udsDataDesc.setProperty("Size", (long) sizeDbl);
            }

            GDate cdate = extractDate(infosArray);

            // Set even when null, so an unparsable date clears the property.
            udsDataDesc.setProperty(UdsDataDescription.JCAPI_CREATION_DATE_KEY, cdate);

            final UdsURIEncoder encoder = UdsURIEncoder.instance();
            // The URI encodes project, host, ident, version and name, plus format and type only
            // when the type column was recognised.
            URI uri = encoder.encode(uriConfig);

            udsDataDesc.setURI(uri);

        }

        return udsDataDesc;
    }

    /**
     * Prefilled with the current project and data host so callers only add dataset-specific
     * fields.
     */
    @Override
    public URIConfig createURIConfig() {
        final UdsURIConfig uriConfig = new UdsURIConfig();
        uriConfig.setProject(this._projectName);
        uriConfig.setDatahost(this._dataHost);
        return uriConfig;
    }

    /**
     * Returns only the project name, not the data host.
     */
    @Override
    public String getLocation() {
        return this._projectName;
    }

    /**
     * Re-running init also clears the cache.
     */
    @Override
    public void updateDataBaseFromDBConfig(DBConfig dbConfig) {
        this.init(dbConfig);
    }

    /**
     * Fills a ResourceInfo from UdsApi under the lock, then adds creator, creation date and
     * subclass from a get_dataset_info lookup when the config is a UdsURIConfig.
     */
    @Override
    public ResourceInfo getResourceInfo(URIConfig uriConfig) {
        LOGGER.info("getResourceInfo uriConfig=" + uriConfig.toString());
        final UdsURIEncoder encoder = UdsURIEncoder.instance();
        final URI uri = encoder.encode(uriConfig);

        if (_datasetInfo == null) {
            _datasetInfo = new UdsDatasetInfo();
        }

        ResourceInfo rsInfo;
        // The shared _datasetInfo is passed in here and its sample rate, sample count and first
        // time are read right after.
        synchronized (UdsProtocol.LOCK) {
            rsInfo = udsApi.getResourceInfo(uriConfig, _datasetInfo);
        }

        if (_datasetInfo != null) {
            rsInfo.setProperty("Sample Rate", _datasetInfo.getProperty("SampleRate"));
            rsInfo.setProperty("Number of Samples", _datasetInfo.getNbSamples());

            rsInfo.setProperty("First Time", _datasetInfo.getProperty("FirstTime"));
        }

        if (uriConfig instanceof UdsURIConfig) {
            UdsURIConfig udsUriConfig = (UdsURIConfig) uriConfig;

            // A fresh Status is used, so progress and messages from this lookup are not reported
            // to the caller; the ident and version are joined as "ident.version" like the store
            // column.
            DataDescription desc = getDataDescription(udsUriConfig.getCapiProject(), uriConfig.getIdent() + "." + uriConfig.getVersion(), new Status());
            if (desc != null) {
                // TODO : define an enum for these keys...
                rsInfo.setProperty("Creator", desc.getProperty("Creator"));
                rsInfo.setProperty("Creation Date", desc.getProperty("Creation Date"));
                rsInfo.setProperty("SubClass", desc.getProperty("SubClass"));
            }
            rsInfo.setProperty("Project", udsUriConfig.getProject());

        }

        rsInfo.setExistData(true);

        rsInfo.setProperty("Data name", uriConfig.getDataName());
        rsInfo.setProperty("Ident", uriConfig.getIdent());
        rsInfo.setProperty("Version", uriConfig.getVersion());
        rsInfo.setURI(uri);

        rsInfo.setProperty("Exist", false);
        // The Format property must be an IOFormat or absent; the class and data type are set only
        // when it is present.
        final IOFormat format = (IOFormat) uriConfig.getProperty("Format");
        if (format != null) {
            rsInfo.setProperty("Class", format.getName());
            rsInfo.setProperty("Data Type", format.getLabel());
        }
        return rsInfo;
    }

    @Override
    public String[] getFilterKeys() {
        return Arrays.copyOf(FILTER_KEYS, FILTER_KEYS.length);
    }

    @Override
    public boolean withFiltering() {
        return false;
    }

    /**
     * Fills datasetInfo through UdsApi under the lock and always returns true.
     */
    public boolean getDataInfo(UdsURIConfig uriConfig, UdsDatasetInfo datasetInfo) {
        synchronized (UdsProtocol.LOCK) {
            udsApi.getResourceInfo(uriConfig, datasetInfo);
        }

        return true;
    }

    /**
     * The map is fetched under the lock; callers get whatever UdsApi returns.
     */
    Map<String, UdsApi.CapiAttribute> getMapAttributes() {
        Map<String, UdsApi.CapiAttribute> mapAttributes = null;
        synchronized (UdsProtocol.LOCK) {
            mapAttributes = udsApi.getMapAttributes();
        }
        return mapAttributes;
    }

    int getAttributeLength(String attributeName) {
        return 0;
    }

    /**
     * Looked up under the same lock as the other UdsApi calls.
     */
    int getOrdinalFromAttributeName(String attributeName) {
        int ordinalFromAttributeName;
        synchronized (UdsProtocol.LOCK) {
            ordinalFromAttributeName = udsApi.getOrdinalFromAttributeName(attributeName);
        }
        return ordinalFromAttributeName;

    }

}
