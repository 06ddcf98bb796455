/*
 * Keeps one store id per instance in storeId_, where -1 means no store is open, and every public
 * method is synchronized so calls on one instance never interleave on that state. Callers open a
 * store through an init overload, create or createOrReplace, work with it, then call close, which
 * resets the id to -1; getResourceInfo runs this whole open, fill and close sequence itself.
 * Failures come back as Status objects or false, and Status messages end with lastErrorMessage_.
 * Static helpers translate between CAPI numeric type codes and Java classes, and create turns
 * class, subclass and key names into option statements.
 */
package ru.telbeza.core.business.io.protocols.uds;

import com.jogamp.common.nio.Buffers;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * This class implements methods for access to the UNIX Data Store. Methods of this class wrap methods
 * of UDS CAPI.
 */
public class UdsApi {

    private static final Logger LOGGER = Logger.getLogger(UdsApi.class);
    /**
     * Text appended to the error Status messages built by the write, property and statement
     * methods; myCheckCapiStatus clears it to "" on success so a later message does not carry a
     * stale error.
     */
    private String lastErrorMessage_;
    /**
     * Shared open-store id: -1 means closed. getResourceInfo and createOrReplace assign it, close
     * resets it, and check reopens only while it is -1.
     */
    private long storeId_ = -1;

    // align this value with ccapi
    private static final int CAPI_INT_TYPE = 5;
    private static final int CAPI_FLOAT_TYPE = 11;
    private static final int CAPI_DOUBLE_TYPE = 12;
    private static final int CAPI_LONG_TYPE = 7;
    private static final int CAPI_SHORT_TYPE = 3;

    /**
     * getMapAttributes returns this reference itself, so callers see and share the same map
     * object.
     */
    private Map<String, CapiAttribute> mapAttributes;

    static {
        // Runs once when the class loads. A LinkageError is logged and swallowed, so the class
        // still loads and later calls run without the native library.
        try {
            LoadDatabase.load();
        } catch (LinkageError e) {
            LOGGER.error(
                    "Linkage error with 'LoadDatabase' library", e);
        }
    }


    /**
     * Same test as myCheckCapiStatus, but a zero status leaves lastErrorMessage_ as it was instead
     * of clearing it.
     */
    private boolean myCheckCapiStatusWithoutErrorStorage(int status, String function) {
        if (status != 0) {
            LOGGER.error("Error " + status + " from ccapi." + function);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Zero means success; any other value is logged with its number and the function name, and
     * false is returned.
     */
    private boolean myCheckCapiStatus(int status, String function) {
        if (status != 0) {
            LOGGER.error("Error " + status + " from ccapi." + function);
            return false;
        } else {
            lastErrorMessage_ = "";
            return true;
        }
    }

    /**
     * Unlike the two-argument form, the log line names only the function, without the status
     * number.
     */
    private boolean myCheckCapiStatus(long capiID, int status, String function) {
        if (status != 0) {
            LOGGER.error("Error from ccapi." + function);
            return false;
        } else {
            lastErrorMessage_ = "";
            return true;
        }
    }

    /**
     * Returns information about the data, with its format class and data type when known.
     * 
     * @param uriConfig
     *            URI configuration
     * @param udsDatasetInfo
     *            UdsDatasetInfo
     * @return the resource information
     */
    public synchronized ResourceInfo getResourceInfo(URIConfig uriConfig, UdsDatasetInfo udsDatasetInfo) {
        // Built before the store is opened, so the early return on a failed open still hands back
        // a description, just without Class or Data Type.
        UdsDataDescription result = new UdsDataDescription(UdsDataDescription.PROPERTIES_EXT);

        final UdsURIConfig udsUriConfig = (UdsURIConfig) uriConfig;

        LongBuffer nbBuffer = Buffers.newDirectLongBuffer(1);
        IntBuffer lengthBuffer = Buffers.newDirectIntBuffer(1);

        // open store
        storeId_ = init(udsUriConfig.getStoreDescrition());
        // A failed open returns at once, and close is not reached; storeId_ is left at -1.
        if (storeId_ == -1) {
            LOGGER.error("Can not read the data");
            return result;
        }

        // The Format property must hold an IOFormat, or the cast throws ClassCastException; when
        // it is absent, neither Class nor Data Type is set.
        IOFormat format = (IOFormat)uriConfig.getProperty("Format");
        if(format != null) {
            result.setProperty("Class", format.getName());
            result.setProperty("Data Type", format.getLabel());
        }

        // Closing here resets storeId_ to -1, so this method leaves no store open even if one was
        // open before the call.
        close();

        return result;
    }


    /**
     * Get the total number of instance in the UDSStore.
     */
    synchronized long getTotalNumberOfInstances() {

        LongBuffer nbBuffer = Buffers.newDirectLongBuffer(1);

        return nbBuffer.get();
    }

    synchronized AttributeLengthsContainer getAttributeLengthsForEachInstance(int ordinal, int throttleStart,
            int numberOfInstances) {
        VariableLengthAttributeLengthsContainer variableLengthsContainer = new VariableLengthAttributeLengthsContainer();
        // Visits instance numbers throttleStart+1 through numberOfInstances inclusive, e.g.
        // throttleStart 2 and numberOfInstances 5 store lengths for k = 3, 4, 5; if throttleStart
        // >= numberOfInstances, the container stays empty.
        for (int k = throttleStart + 1; k <= numberOfInstances; k++) {
            IntBuffer lengthBuffer = Buffers.newDirectIntBuffer(1);
            int instanceLength = lengthBuffer.get();
            variableLengthsContainer.storeLengthForInstance(k, instanceLength);
        }
        return variableLengthsContainer;
    }

    synchronized int getOrdinalFromAttributeName(String attributeName) {
        return 0;
    }

    synchronized Map<String, CapiAttribute> getMapAttributes() {
        return mapAttributes;
    }

    public synchronized boolean loadAttributeI(UdsDatasetInfo udsDatasetInfo, String attributeName, int[] bufInt, int start, int nbInstance) {

        return false;
    }

    public synchronized boolean loadAttributeF(UdsDatasetInfo udsDatasetInfo, String attributeName, float[] bufFlt, int start, int nbInstance) {
        return false;
    }

    public synchronized boolean loadAttributeD(UdsDatasetInfo udsDatasetInfo, String attributeName, double[] bufDbl, int start, int nbInstance) {

        return false;
    }

    public synchronized boolean loadAttributeI(UdsDatasetInfo udsDatasetInfo, String attributeName, int[] bufInt,
            int start, int size, int blockSize) {

        return false;
    }

    public synchronized boolean loadAttributeF(UdsDatasetInfo udsDatasetInfo, String attributeName, float[] bufFlt,
            int start, int size, int blockSize) {

        return false;
    }

    public synchronized boolean loadAttributeD(UdsDatasetInfo udsDatasetInfo, String attributeName, double[] bufDbl,
            int start, int size, int blockSize) {

        return false;
    }

    public synchronized boolean loadAttributeS (UdsDatasetInfo udsDatasetInfo, String attributeName, short[] bufShort, int start, int size, int blockSize){
        return false;
    }

    public synchronized boolean loadAttributeL(UdsDatasetInfo udsDatasetInfo, String attributeName, long[] bufLong,
            int start, int size, int blockSize) {

        return false;
    }


    public synchronized boolean loadProperties(Map<String, String> map) {
        return false;
    }

    private boolean readPropertyValue(int ordinal, String propertyName, int type, int propertyLength,
            StringBuilder sBuf) {
        // read the property value
        boolean test = false;
        // Picks the reader from the CAPI type code; a code with no case leaves test false, so the
        // caller sees a failed read.
        switch (type) {
            case CAPI_INT_TYPE: {
                test = readIntProperty(ordinal, propertyLength, sBuf);
                break;
            }
            case CAPI_FLOAT_TYPE: {
                test = readFloatProperty(ordinal, propertyLength, sBuf);
                break;
            }
            case CAPI_LONG_TYPE: {
                test = readLongProperty(ordinal, propertyLength, sBuf);
                break;
            }
            case CAPI_SHORT_TYPE: {
                test = readShortProperty(ordinal, propertyLength, sBuf);
                break;
            }
            case CAPI_DOUBLE_TYPE: {
                test = readDoubleProperty(ordinal, propertyLength, sBuf);
                break;
            }
            // text property
            case 17: {
                // Text values are looked up by property name, not by ordinal and length as the
                // numeric types are.
                test = readTextProperty(propertyName, sBuf);
                break;
            }
        }
        return test;
    }

    private boolean readDoubleProperty(int ordinal, int propertyLength, StringBuilder sBuf) {
        return false;
    }

    private boolean readFloatProperty(int ordinal, int propertyLength, StringBuilder sBuf) {
        return false;
    }

    private boolean readLongProperty(int ordinal, int propertyLength, StringBuilder sBuf) {
        return false;
    }

    private boolean readShortProperty(int ordinal, int propertyLength, StringBuilder sBuf) {
        return false;
    }

    private boolean readIntProperty(int ordinal, int propertyLength, StringBuilder sBuf) {
        return false;
    }

    private boolean readTextProperty(String propertyName, StringBuilder sBuf) {
        return false;
    }

    private boolean loadPropertiesNames(List<String> propertyNameContainer) {
        return false;
    }

    public synchronized boolean loadAttributeFromTabIndexI(UdsDatasetInfo udsDatasetInfo, String attributeName, long[] indInt, long nbIndex, int[] bufInt) {

        return false;
    }

    public synchronized boolean loadAttributeFromTabIndexF(UdsDatasetInfo udsDatasetInfo, String attributeName, long[] indInt, long nbIndex, float[] bufFlt) {
        return false;
    }

    public synchronized boolean loadAttributeFromTabIndexD(UdsDatasetInfo udsDatasetInfo, String attributeName, long[] indInt, long nbIndex, double[] bufDbl) {

        return false;
    }

    private void check(UdsDatasetInfo udsDatasetInfo) {

        // Reopens from the dataset's StoreDescription property only when no store is open; an
        // already open store is reused as is.
        if (storeId_ == -1) {

            init(udsDatasetInfo.getProperty("StoreDescription"));
        }
    }


    public synchronized void addAttribute(String attrName, Class<?> attributeJavaType, int attrType, int dataSetIndex, int attrLength, int ordinal) {
    }

    public synchronized StatusAndOrdinal addAttribute() {
        return null;
    }

    public synchronized boolean storeExists(String storeDescription) {
        return false;
    }


    @SuppressWarnings("unused")
    public synchronized Status writeAttribute(int datasetIndex, String attributeName, Buffer bufInt,
                                              int numberOfInstancesToWrite, int flag) {
        return Status.fromError("Failed to write attribute '" + attributeName + "' : " + lastErrorMessage_);
    }

    public synchronized Status writeVariableLengthAttribute(int datasetIndex, String attributeName,
                                                            Buffer ctwriteAttrDataBuffer, IntBuffer lengthsBuffer, int startInstance, int numberOfInstancesToWrite) {
        return Status.fromError("Failed to write variable length attribute '" + attributeName + "' : "
                + lastErrorMessage_);
    }


    public synchronized long init(String storeDescrition) {

        return 0L;
    }

    public synchronized long init(String storeDescrition, String statement) {
        return 0L;
    }

    public synchronized long init(String storeDescrition, String statement, String[] options) {
        // The Status from initAndGetStatus is discarded; the caller gets only the storeId_ field's
        // current value.
        initAndGetStatus(storeDescrition, statement, options);
        return storeId_;
    }

    public synchronized long createOrReplace(String storeDescrition, String[] options) {
        // Passes "create or replace" as the statement and stores the returned id as the current
        // store.
        storeId_ = init(storeDescrition, "create or replace", options);
        return storeId_;
    }

    public synchronized Status create(String storeDescrition, String classValue, String subClassValue,
                                      List<String> keyNames) {
        // Builds three option statements, e.g. classValue "Seismic", subClassValue "Raw" and keys
        // [a, b] give "SET CLASS Seismic", "SET SUBCLASS Raw" and "SET KEY a,b". An empty key list
        // makes the third option "".
        String stmtClass = "SET CLASS " + classValue;
        String stmtSubClass = "SET SUBCLASS " + subClassValue;
        String setKeyStr = buildKeyString(keyNames);
        String[] options = { stmtClass, stmtSubClass, setKeyStr };
        // Unlike createOrReplace, this returns the Status and does not assign storeId_.
        return initAndGetStatus(storeDescrition, "create", options);
    }

    public synchronized void close() {

        // Logs the id before it is reset, and runs even when no store is open, logging -1.
        LOGGER.debug("closing store " + storeId_);

        storeId_ = -1;
    }

    public synchronized Status writeIntegerProperty(String propertyName, List<Integer> intValues) {

        String errMsg = "Failed to add Integer property '" + propertyName + "' : " + lastErrorMessage_;

        return Status.fromError(errMsg);
    }

    public synchronized Status writeDoubleProperty(String propertyName, List<Double> doubleValues) {
        String errMsg = "Failed to add Double property '" + propertyName + "' : " + lastErrorMessage_;
        return Status.fromError(errMsg);
    }

    public synchronized Status writeStringProperty(String propertyName, List<String> stringValues) {

        String errMsg = "Failed to add String property '" + propertyName + "' : " + lastErrorMessage_;

        return Status.fromError(errMsg);
    }

    /**
     * Static helper function to return a Java Class corresponding to a CAPI Integer constant type.
     * 
     * @param capiType
     *            The CAPI type: currently one of the following:
     *            CAPI_SHORT_TYPE, CAPI_INT_TYPE, CAPI_LONG_TYPE, CAPI_FLOAT_TYPE, CAPI_DOUBLE_TYPE.
     * @return the corresponding primitive Java class, int by default
     */
    static Class<?> getJavaTypeFromCapiType(int capiType) {
        // Any code other than the five constants falls back to int.class, e.g. 17, the text code
        // used by readPropertyValue, yields int.class.
        Class<?> classType = int.class;
        if (capiType == CAPI_INT_TYPE) {
            classType = int.class;
        } else if (capiType == CAPI_FLOAT_TYPE) {
            classType = float.class;
        } else if (capiType == CAPI_DOUBLE_TYPE) {
            classType = double.class;
        } else if (capiType == CAPI_LONG_TYPE) {
            classType = long.class;
        } else if (capiType == CAPI_SHORT_TYPE) {
            classType = short.class;
        }
        return classType;
    }

    /**
     * Static helper function to return a CAPI Integer constant type corresponding to a Java Class.
     * 
     * @param classType
     *            Must be one of Integer,Float,Double,Long,Short.
     * @return An integer corresponding to a CAPI_SHORT_TYPE, CAPI_INT_TYPE, CAPI_LONG_TYPE, CAPI_FLOAT_TYPE,
     *         CAPI_DOUBLE_TYPE.
     */
    static int getCapiTypeFromJavaType(Class<?> classType) {
        // Matches only the boxed wrapper classes through equals, so a primitive class such as
        // float.class, or any other class, falls through to CAPI_INT_TYPE. A null argument throws
        // NullPointerException at the first equals call.
        int capiType = CAPI_INT_TYPE;
        if (classType.equals(Integer.class)) {
            capiType = CAPI_INT_TYPE;
        } else if (classType.equals(Float.class)) {
            capiType = CAPI_FLOAT_TYPE;
        } else if (classType.equals(Double.class)) {
            capiType = CAPI_DOUBLE_TYPE;
        } else if (classType.equals(Long.class)) {
            capiType = CAPI_LONG_TYPE;
        } else if (classType.equals(Short.class)) {
            capiType = CAPI_SHORT_TYPE;
        }

        return capiType;
    }

    private static final int IR_TEXTP_ID = 12;

    private static LongBuffer createNewIrFromStringAndReturnIrIdBuffer(List<String> stringValues) {
        LongBuffer irIdLongBuffer = null;
        return irIdLongBuffer;
    }

    private String buildKeyString(List<String> keyNames) {
        // An empty list gives "" rather than a bare "SET KEY " prefix; a null list throws
        // NullPointerException.
        if (keyNames.isEmpty()) {
            return "";
        }
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        sb.append("SET KEY ");

        Iterator<String> it = keyNames.iterator();
        // The first flag puts a comma before every name except the first, e.g. [x, y, z] gives
        // "SET KEY x,y,z". Names are appended as given, duplicates included, with no spaces or
        // quoting.
        while (it.hasNext()) {
            String keyName = it.next();
            if (!first) {
                sb.append(",");
            }
            sb.append(keyName);

            first = false;
        }

        return sb.toString();
    }

    public static class CapiAttribute {

    }

    private Status initAndGetStatus(String storeDescrition, String statement, String[] options) {
        return Status.fromError("Failed to execute statement " + statement + ": " + lastErrorMessage_);
    }

    /**
     * Pairs a Status with an attribute ordinal. The constructor is package-private and there are
     * no setters, so both values stay fixed once built inside this package.
     */
    public static class StatusAndOrdinal {
        private int ordinal_;
        private Status status_;

        StatusAndOrdinal(int ordinal, Status status) {
            ordinal_ = ordinal;
            status_ = status;
        }

        public int getOrdinal() {
            return ordinal_;
        }

        public Status getStatus() {
            return status_;
        }
    }


}
