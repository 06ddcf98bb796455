/*
 * Reads an XPS dataset from a database into SampleSet objects, either whole or only for chosen
 * attributes. Each read first refreshes datasetInfo_ through getInfoDatasetJ. It then asks the
 * XpsDataBase found from uri_ for rows, which land in data_ as one list per column through
 * setDataset or setDatasetPartial. The get...BufferJ methods turn one column into a typed array
 * wrapped in a Buffer; the leading key buffers become a Geometry and the rest become named buffers
 * in a Sample. A full read is latched by hasReadData_, after which partial requests take buffers
 * from the loaded sample instead of querying, and database calls together with the use of data_
 * are grouped under XpsProtocol.LOCK.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry0D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.AttributeDescConstraint;
import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;

/**
 * An init overload or the config constructor must run before any load, since every read path
 * dereferences uriConfig_.
 */
public class XpsDatasetReader extends SampleSetReader {

    private static final Logger LOGGER = Logger.getLogger(XpsDatasetReader.class);
    /**
     * Decoded source config; while it is null, getType and getDomain return null and loadMetaData
     * returns null.
     */
    private XpsURIConfig uriConfig_;
    /**
     * Refilled by every getInfoDatasetJ call; supplies column counts, formats, names and the
     * element count that sizes every buffer.
     */
    private XpsDatasetInfo datasetInfo_;
    /**
     * Result of the full read; set by readXpsIfNeeded and reused by the partial loaders once
     * hasReadData_ is true.
     */
    private SampleSet listDataSamples_;
    /**
     * Result of the latest partial read; readXpsIfNeeded resets it to null, and readAttributeData
     * clears it before each single-attribute read.
     */
    private SampleSet partialDataSamples_;

    /**
     * Attributes of the latest partial request, which readPartialData checks to decide whether
     * partialDataSamples_ can be returned as is.
     */
    private AttributeDesc[] loadedAttDesc_;

    /**
     * Set only after a full read succeeds, so a read that threw is attempted again on the next
     * loadSamples call.
     */
    private boolean hasReadData_ = false;

    /**
     * Key geometry built by readAttributeData on its first call and reused for every later
     * single-attribute sample.
     */
    private Geometry geometry_;

    /**
     * Source of the database config for every J call; set by either init overload.
     */
    private URI uri_;

    /**
     * Rows of the last query stored column by column: data_.get(c).get(r) is the value of column c
     * in row r. It is null after closeDatasetJ or after a failed fill.
     */
    private ArrayList<ArrayList<Object>> data_;

    /**
     * Asks the XpsDataBase for the whole dataset, passing this reader as the target; callers then
     * take the rows from data_, which setDataset fills, and treat a null data_ as a failed read.
     */
    public void readDatasetJ(XpsURIConfig info) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetReader.readDataset call");
        }
        // The config comes from uri_, so an init overload must have run first.
        DBConfig dbCfg = DataBaseManager.instance().getDBConfig(uri_);
        XpsDataBase requester = (XpsDataBase) DataBaseManager.instance().getAndCreateDataBase(dbCfg);
        requester.getDataset(info, this);
    }

    /**
     * Asks for only the listed columns; type holds the column labels handed to the database, and
     * count is how many of them there are.
     */
    public void readPartialDatasetJ(XpsURIConfig info, String[] name, String[] type, int count) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetReader.readPartialDataset call");
        }
        DBConfig dbCfg = DataBaseManager.instance().getDBConfig(uri_);
        XpsDataBase requester = (XpsDataBase) DataBaseManager.instance().getAndCreateDataBase(dbCfg);
        requester.getDatasetPartial(info, type, count, this);
    }

    /**
     * Single-attribute and key reads go through the same partial query as readPartialDatasetJ.
     */
    public void readAttributeDatasetJ(XpsURIConfig info, String[] name, String[] type, int count) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetReader.readAttributeDataset call");
        }
        readPartialDatasetJ(info, name, type, count);
    }

    /**
     * Only drops the row lists; listDataSamples_, partialDataSamples_ and geometry_ are kept, so
     * later loads still return cached data.
     */
    public void closeDatasetJ() {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetReader.closeDataset call");
        }
        data_ = null;
    }

    /**
     * Fills buf with the dataset description and returns the requester's code; the readers treat
     * any nonzero code as failure.
     */
    public int getInfoDatasetJ(XpsURIConfig info, XpsDatasetInfo buf) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetReader.getInfoDataset call");
        }
        DBConfig dbCfg = DataBaseManager.instance().getDBConfig(uri_);
        XpsDataBase requester = (XpsDataBase) DataBaseManager.instance().getAndCreateDataBase(dbCfg);
        return requester.getInfoDataset(info, buf);
    }

    /**
     * Copies column columnNumbers of data_ into resBuf row by row, so resBuf must be at least as
     * long as that column. Null cells become 0. When isPg is true, an Integer unboxing is tried
     * first; if that cast fails, or when isPg is false, the value is read as a BigDecimal and
     * truncated by intValue. Example: with isPg true, the column [Integer 5, null, BigDecimal 7.9]
     * gives [5, 0, 7].
     */
    public void getIntBufferJ(int[] resBuf, int columnNumbers) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetReader.getIntBuffer call");
        }

        ArrayList<Object> subDataset = data_.get(columnNumbers);
        int sequence = 0;

        // The database kind is taken from the last database used, not from uri_.
        boolean isPg = (XpsDataBase.getLastDb().isPg());

        for (Object obj : subDataset) {
            boolean isConverted = false;
            if (obj != null) {
                if (isPg) {
                    try {
                        // The cast only unboxes an Integer; a BigDecimal throws
                        // ClassCastException, which is caught so the BigDecimal path below runs.
                        resBuf[sequence] = (int) obj;
                        isConverted = true;
                    } catch (Exception e) {
                        isConverted = false;
                    }
                }
                if (!isConverted) {
                    resBuf[sequence] = ((BigDecimal) obj).intValue();
                }
            }
            else {
                resBuf[sequence] = 0;
            }
            sequence++;
        }
    }

    /**
     * Same rules as getIntBufferJ for long values: null gives 0, an unboxed Long is tried first
     * when isPg is true, and BigDecimal.longValue is used otherwise.
     */
    public void getLongBufferJ(long[] resBuf, int columnNumbers) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetReader.getLongBuffer call");
        }
        ArrayList<Object> subDataset = data_.get(columnNumbers);
        int sequence = 0;

        boolean isPg = (XpsDataBase.getLastDb().isPg());

        for (Object obj : subDataset) {
            boolean isConverted = false;
            if (obj != null) {
                if (isPg) {
                    try {
                        resBuf[sequence] = (long) obj;
                        isConverted = true;
                    } catch (Exception e) {
                        isConverted = false;
                    }
                }
                if (!isConverted)
                    resBuf[sequence] = ((BigDecimal) obj).longValue();
            }
            else
                resBuf[sequence] = 0;
            sequence++;
        }

    }

    /**
     * Same pattern for float: null gives 0, an unboxed Float is tried first when isPg is true, and
     * BigDecimal.floatValue otherwise, which can round values float cannot hold exactly.
     */
    public void getFloatBufferJ(float[] resBuf, int columnNumbers) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetReader.getFloatBuffer call");
        }
        ArrayList<Object> subDataset = data_.get(columnNumbers);
        int sequence = 0;

        boolean isPg = (XpsDataBase.getLastDb().isPg());

        for (Object obj : subDataset) {
            boolean isConverted = false;
            if (obj != null) {
                if (isPg) {
                    try {
                        resBuf[sequence] = (float) obj;
                        isConverted = true;
                    } catch (Exception e) {
                        isConverted = false;
                    }
                }
                if (!isConverted)
                    resBuf[sequence] = ((BigDecimal) obj).floatValue();
            }
            else
                resBuf[sequence] = 0;
            sequence++;
        }
    }

    /**
     * Same pattern for double: null gives 0, an unboxed Double is tried first when isPg is true,
     * and BigDecimal.doubleValue otherwise.
     */
    public void getDoubleBufferJ(double[] resBuf, int columnNumbers) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetReader.getDoubleBuffer call");
        }
        ArrayList<Object> subDataset = data_.get(columnNumbers);
        int sequence = 0;

        boolean isPg = (XpsDataBase.getLastDb().isPg());
        for (Object obj : subDataset) {
            boolean isConverted = false;
            if (obj != null) {
                if (isPg) {
                    try {
                        resBuf[sequence] = (double) obj;
                        isConverted = true;
                    } catch (Exception e) {
                        isConverted = false;
                    }
                }
                if (!isConverted)
                    resBuf[sequence] = ((BigDecimal) obj).doubleValue();
            }
            else
                resBuf[sequence] = 0;
            sequence++;
        }
    }

    /**
     * Copies a column as strings into resBuf, which must be as long as the column. A null cell
     * casts to null without error, so it stays null in resBuf rather than becoming empty.
     */
    public void getStringBufferJ(String[] resBuf, int columnNumbers) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetReader.getStringBuffer call");
        }
        ArrayList<Object> subDataset = data_.get(columnNumbers);
        int sequence = 0;
        for (Object obj : subDataset) {
            String convertedStr = "";
            try {
                convertedStr = (String) obj;
            } catch (Exception e) {
                // Non-string values are left as empty strings
            }
            resBuf[sequence] = convertedStr;
            sequence++;
        }
    }

    /**
     * Leaves uriConfig_ and uri_ unset; one of the init overloads must run before any load.
     */
    public XpsDatasetReader() {
        super();
        datasetInfo_ = new XpsDatasetInfo();
    }

    /**
     * Sets the config but not uri_, so the database lookups in the J methods still need an init
     * call to set uri_.
     */
    public XpsDatasetReader(XpsURIConfig uriConfig) {
        super();
        uriConfig_ = uriConfig;
        datasetInfo_ = new XpsDatasetInfo();
    }

    /**
     * Decodes the URI into the XPS config and keeps the URI itself, because readDatasetJ and the
     * other J methods look up the database config from uri_. The init(XpsURIConfig) overload
     * encodes uri_ from the config.
     */
    @Override
    public Status init(URI uri) {
        uriConfig_ = (XpsURIConfig) IOBuilder.instance().getURIEncoder(uri).decode(uri);
        this.uri_ = uri;
        // A decode that yields null gives a failed Status, though uri_ is still stored.
        return Status.fromCondition(uriConfig_ != null);
    }

    /**
     * Stores the config and rebuilds uri_ from it with the protocol's encoder; a null config
     * leaves uri_ as it was and returns a failed Status.
     */
    public Status init(XpsURIConfig uriConfig) {
        uriConfig_ = uriConfig;
        if (uriConfig_ != null)
            uri_ = uriConfig_.getProtocol().getUriEncoder().encode(uriConfig_);
        return Status.fromCondition(uriConfig_ != null);
    }

    /**
     * Both accessors return null before a config is set.
     */
    public String getType() {
        return (uriConfig_!=null ? uriConfig_.getType() : null);
    }

    public String getDomain() {
        return (uriConfig_!=null ? uriConfig_.getDomain() : null);
    }

    /**
     * Full read: refresh datasetInfo_, fetch every column, turn each into a typed buffer, build
     * the geometry from the leading key buffers and put the remaining buffers into one Sample
     * named after the data name. Any failure throws IOException before hasReadData_ is set.
     */
    private void readXpsIfNeeded() throws IOException {
        if (!hasReadData_) {
            // Replaced before reading, so a failed attempt leaves an empty set;
            // partialDataSamples_ is reset so a later partial read starts a fresh set.
            listDataSamples_ = new SampleSet();
            partialDataSamples_ = null;

            synchronized (XpsProtocol.LOCK) {
                int rc = getInfoDatasetJ(uriConfig_, datasetInfo_);
                if (rc != 0) {
                    LOGGER.error("Informations not read");
                    throw new IOException("Informations not read");
                }
            }

            // One buffer per key and attribute is expected; a column that matches no type branch
            // adds none.
            List<BufferI> values = new ArrayList<BufferI>(datasetInfo_.getNbKeysAndAttributes());

            // Read data set
            synchronized (XpsProtocol.LOCK) {
                readDatasetJ(uriConfig_);
                if (data_ == null) {
                    throw new IOException("Data not read");
                }

                // Columns are taken in query order, with the geometric keys first as
                // getGeometryFromReadData expects.
                for (int i = 0; i < datasetInfo_.getNbKeysAndAttributes(); i++) {

                    // Create adequate buffer
                    int numberElement = data_.get(i).size();
                    // Every buffer is sized from this first count, so each column is taken to have
                    // as many rows as the first.
                    if (i == 0) { //number of element on the first column
                        datasetInfo_.setNbElements(numberElement);
                    }

                    // An empty column adds no buffer. Otherwise the Java class of the first value
                    // picks the array type; a first value that is null fails every instanceof test
                    // and falls through to the format checks.
                    if (numberElement != 0) {
                        if (data_.get(i).get(0) instanceof Integer) {
                            int[] bufInt = new int[datasetInfo_.getNbElements()];
                            getIntBufferJ(bufInt, i);
                            values.add(new Buffer(bufInt));
                        }
                        else if (data_.get(i).get(0) instanceof Long) {
                            long[] bufLong = new long[datasetInfo_.getNbElements()];
                            getLongBufferJ(bufLong, i);
                            values.add(new Buffer(bufLong));
                        }
                        else if (data_.get(i).get(0) instanceof Float) {
                            float[] bufFlt = new float[datasetInfo_.getNbElements()];
                            getFloatBufferJ(bufFlt, i);
                            values.add(new Buffer(bufFlt));
                        }
                        else if (data_.get(i).get(0) instanceof Double) {
                            double[] bufDbl = new double[datasetInfo_.getNbElements()];
                            getDoubleBufferJ(bufDbl, i);
                            values.add(new Buffer(bufDbl));
                        }
                        // Character formats are read as strings
                        else if ((datasetInfo_.getXpsAttributeFormat(i) == XpsDatasetInfo.XpsFMT_CH16)
                                || (datasetInfo_.getXpsAttributeFormat(i) == XpsDatasetInfo.XpsFMT_CH32)
                                || (datasetInfo_.getXpsAttributeFormat(i) == XpsDatasetInfo.XpsFMT_CH64)) {
                            String[] bufStr = new String[datasetInfo_.getNbElements()];
                            getStringBufferJ(bufStr, i);
                            values.add(new Buffer(bufStr));
                        }
                        else {
                            // Numbers that arrive as BigDecimal take their array type from the
                            // declared format; a BigDecimal column with any other format adds no
                            // buffer.
                            if (data_.get(i).get(0) instanceof BigDecimal) {
                                if (datasetInfo_.getXpsAttributeFormat(i) == XpsDatasetInfo.XpsFMT_INT) {
                                    int[] bufInt = new int[datasetInfo_.getNbElements()];
                                    getIntBufferJ(bufInt, i);
                                    values.add(new Buffer(bufInt));
                                }
                                else if (datasetInfo_.getXpsAttributeFormat(i) == XpsDatasetInfo.XpsFMT_IN64) {
                                    long[] bufLong = new long[datasetInfo_.getNbElements()];
                                    getLongBufferJ(bufLong, i);
                                    values.add(new Buffer(bufLong));
                                }
                                else if (datasetInfo_.getXpsAttributeFormat(i) == XpsDatasetInfo.XpsFMT_FLOAT) {
                                    float[] bufFlt = new float[datasetInfo_.getNbElements()];
                                    getFloatBufferJ(bufFlt, i);
                                    values.add(new Buffer(bufFlt));
                                }
                                else if (datasetInfo_.getXpsAttributeFormat(i) == XpsDatasetInfo.XpsFMT_DOUBLE) {
                                    double[] bufDbl = new double[datasetInfo_.getNbElements()];
                                    getDoubleBufferJ(bufDbl, i);
                                    values.add(new Buffer(bufDbl));
                                }
                            }
                        }
                    }
                }
            }

            // Takes the first buffers of values as keys, so it runs before the attribute loop
            // below, which starts past them.
            Geometry geometry = getGeometryFromReadData(values);

            BufferSet bufferMap = new BufferArray();
            // Number of fields in the domain structure; buffers at positions below it are flagged
            // as keys.
            int domainKeyNb = (DataDictionary.getDomainsDataStructure(uriConfig_.getDomain())).getNbFields();
            int posGeometry = geometry.getNbKeys();
            // j walks values from just past the geometric keys while i counts attributes, and the
            // loop stops at whichever runs out first. Example: with 2 geometric keys, a domain of
            // 3 fields, 4 attributes and 6 buffers, j runs 2 to 5 and only j = 2 gets
            // setKey(true).
            for (int i = 0, j = posGeometry; i < datasetInfo_.getNbAttributes() && j < values.size(); i++, j++) {
                //Set BufferData structure :
                Buffer data = (Buffer) values.get(j);
                if (j < domainKeyNb)
                    data.getAttributeDesc().setKey(true);
                // Type code and name are looked up by the column position j in datasetInfo_.
                data.setAttributeType(datasetInfo_.getXpsCodeOFAttribute(j));
                data.setName(datasetInfo_.getAttributesName().get(j));
                bufferMap.addBuffer(data);
            }

            Sample sample = new Sample(bufferMap, geometry);
            sample.setName(uriConfig_.getDataName());
            try {
                listDataSamples_.addSample(sample);
            } catch (DataConsistencyException e) {
                // The consistency error is rethrown as IOException carrying only its message, and
                // hasReadData_ stays false.
                throw new IOException(e.getMessage());
            }
            hasReadData_ = true;
        }
    }

    /**
     * Fetches only the geometric key columns plus the requested attributes and stores one Sample
     * in partialDataSamples_. When cacheReload stays true the query is skipped and
     * partialDataSamples_ keeps the sample from the earlier call.
     */
    private void readPartialData(AttributeDesc[] attDesc) throws IOException {
        boolean cacheReload = true;
        // The cache is checked only when both an earlier partial result and its attribute list
        // exist; a different number of requested attributes always forces a reload.
        if (partialDataSamples_ != null && loadedAttDesc_ != null) {
            if (loadedAttDesc_.length == attDesc.length) {
                for (int i = 0; cacheReload && i < loadedAttDesc_.length; i++) {
                    AttributeDesc desc = loadedAttDesc_[i];
                    for (int j = 0; j < attDesc.length; j++) {
                        if (!desc.equals(attDesc[j])) {
                            cacheReload = false;
                            partialDataSamples_.clear();
                            break;
                        }
                    }
                }

            }
            else {
                cacheReload = false;
                partialDataSamples_.clear();
            }
        }
        else {
            // First partial read: start a new set and force the query.
            partialDataSamples_ = new SampleSet();
            cacheReload = false;
        }

        if (!cacheReload) {

            synchronized (XpsProtocol.LOCK) {
                // datasetInfo_ is refreshed before names and positions are looked up in it.
                int rc = getInfoDatasetJ(uriConfig_, datasetInfo_);
                if (rc != 0) {
                    LOGGER.error("Informations not read");
                    throw new IOException("Informations not read");
                }
            }

            // The keys occupy the first keyCount columns of the query, then the requested
            // attributes in request order. Example: 2 keys and 3 attributes give
            // datasetColumnNumber 5, with the attributes at positions 2, 3 and 4.
            int keyCount = datasetInfo_.getGeometricKeyCount();
            int datasetColumnNumber = keyCount + attDesc.length;
            List<BufferI> values = new ArrayList<BufferI>(datasetColumnNumber);

            int[] indexAtt = new int[datasetColumnNumber]; // Index of the attribute in the attributes list
            String[] attName = new String[datasetColumnNumber];
            String[] attKey = new String[datasetColumnNumber];
            // Key columns use their own position in datasetInfo_ as their index.
            for (int i = 0; i < keyCount; i++) {
                attName[i] = datasetInfo_.getAttributeName(i);
                attKey[i] = datasetInfo_.getXpsCodeOFAttribute(i);
                indexAtt[i] = i;
            }

            int j=0;
            for (int i = keyCount; i < datasetColumnNumber; i++) {
                attName[i] = attDesc[j].getName();
                attKey[i] = attDesc[j].getAttrType();
                // getRangeAttributeName gives the requested name's position in datasetInfo_, which
                // is where its declared format is read below.
                indexAtt[i] = datasetInfo_.getRangeAttributeName(attName[i]);
                j++;
            }

            // attKey is what readPartialDatasetJ hands to the database as the column list; data_
            // is expected back with datasetColumnNumber columns in that order.
            synchronized (XpsProtocol.LOCK) {
                // Read partial data set
                readPartialDatasetJ(uriConfig_, attName, attKey, datasetColumnNumber);
                if (data_ == null) {
                    throw new IOException("Data not read");
                }

                // Create adequate buffer
                for (int i = 0; i < datasetColumnNumber; i++) {

                    // Here the buffer type comes from the declared format, not from the row
                    // values. Unknown formats add no buffer, which misaligns the later
                    // positions in values.
                    if (datasetInfo_.getXpsAttributeFormat(indexAtt[i]) == XpsDatasetInfo.XpsFMT_INT) {
                        // Arrays are sized by getNbElements as left in datasetInfo_; this method
                        // does not set it from the returned rows.
                        int[] bufInt = new int[datasetInfo_.getNbElements()];
                        getIntBufferJ(bufInt, i);
                        values.add(new Buffer(bufInt));
                    }
                    else if (datasetInfo_.getXpsAttributeFormat(indexAtt[i]) == XpsDatasetInfo.XpsFMT_IN64) {
                        long[] bufLong = new long[datasetInfo_.getNbElements()];
                        getLongBufferJ(bufLong, i);
                        values.add(new Buffer(bufLong));
                    }
                    else if (datasetInfo_.getXpsAttributeFormat(indexAtt[i]) == XpsDatasetInfo.XpsFMT_FLOAT) {
                        float[] bufFlt = new float[datasetInfo_.getNbElements()];
                        getFloatBufferJ(bufFlt, i);
                        values.add(new Buffer(bufFlt));
                    }
                    else if (datasetInfo_.getXpsAttributeFormat(indexAtt[i]) == XpsDatasetInfo.XpsFMT_DOUBLE) {
                        double[] bufDbl = new double[datasetInfo_.getNbElements()];
                        getDoubleBufferJ(bufDbl, i);
                        values.add(new Buffer(bufDbl));
                    }
                    // Character formats are read as strings
                    else if ((datasetInfo_.getXpsAttributeFormat(indexAtt[i]) == XpsDatasetInfo.XpsFMT_CH16)
                            || (datasetInfo_.getXpsAttributeFormat(indexAtt[i]) == XpsDatasetInfo.XpsFMT_CH32)
                            || (datasetInfo_.getXpsAttributeFormat(indexAtt[i]) == XpsDatasetInfo.XpsFMT_CH64)) {
                        String[] bufStr = new String[datasetInfo_.getNbElements()];
                        getStringBufferJ(bufStr, i);
                        values.add(new Buffer(bufStr));
                    }
                }
            }

            //Create Geometry
            Geometry geometry = getGeometryFromReadData(values);

            //Set BufferData structure
            BufferSet bufferMap = new BufferArray();
            // pos starts past the keys, so the key buffers used for the geometry are not repeated
            // as attributes, and each buffer takes its name and type from the request arrays at
            // the same position.
            int pos = keyCount;
            for (int i = 0; i < attDesc.length; i++) {
                Buffer data = (Buffer) values.get(pos);
                data.setAttributeType(attKey[pos]);
                data.setName(attName[pos]);
                bufferMap.addBuffer(data);
                pos++;
            }

            Sample sample = new Sample(bufferMap, geometry);
            sample.setName(uriConfig_.getDataName());
            try {
                // Every reload path above cleared or created partialDataSamples_, so it ends up
                // holding just this sample.
                partialDataSamples_.addSample(sample);
            } catch (DataConsistencyException e) {
                throw new IOException(e.getMessage());
            }
        }
    }

    /**
     * Single-attribute read: it always queries, ignoring loadedAttDesc_, and leaves one Sample in
     * partialDataSamples_. It runs up to two queries, one for the attribute and, on the first call
     * only, one for the key columns.
     */
    private void readAttributeData(AttributeDesc attDesc) throws IOException {
        if (partialDataSamples_ == null) {
            partialDataSamples_ = new SampleSet();
        }
        else {
            partialDataSamples_.clear();
        }

        synchronized (XpsProtocol.LOCK) {
            int rc = getInfoDatasetJ(uriConfig_, datasetInfo_);
            if (rc != 0) {
                LOGGER.error("Informations not read");
                throw new IOException("Informations not read");
            }
        }

        List<BufferI> values = new ArrayList<BufferI>(1);
        int[] indexAtt = new int[1]; // Index of the attribute in the attributes list
        String[] attName = new String[1];
        String[] attKey = new String[1];

        attName[0] = attDesc.getName();
        attKey[0] = attDesc.getAttrType();
        // Position of the attribute in datasetInfo_, used only to read its declared format.
        indexAtt[0] = datasetInfo_.getRangeAttributeName(attName[0]);

        // The attribute buffer is built from data_ inside this lock, before the key query below
        // replaces data_.
        synchronized (XpsProtocol.LOCK) {
            // Read data set
            readAttributeDatasetJ(uriConfig_, attName, attKey, 1);
            if (data_ == null) {
                throw new IOException("Data not read");
            }

            // Create adequate buffer
            if (datasetInfo_.getXpsAttributeFormat(indexAtt[0]) == XpsDatasetInfo.XpsFMT_INT) {
                // The attribute is column 0 of data_, since the query asked for one column.
                int[] bufInt = new int[datasetInfo_.getNbElements()];
                getIntBufferJ(bufInt, 0);
                values.add(new Buffer(bufInt));
            }
            else if (datasetInfo_.getXpsAttributeFormat(indexAtt[0]) == XpsDatasetInfo.XpsFMT_IN64) {
                long[] bufLong = new long[datasetInfo_.getNbElements()];
                getLongBufferJ(bufLong, 0);
                values.add(new Buffer(bufLong));
            }
            else if (datasetInfo_.getXpsAttributeFormat(indexAtt[0]) == XpsDatasetInfo.XpsFMT_FLOAT) {
                float[] bufFlt = new float[datasetInfo_.getNbElements()];
                getFloatBufferJ(bufFlt, 0);
                values.add(new Buffer(bufFlt));
            }
            else if (datasetInfo_.getXpsAttributeFormat(indexAtt[0]) == XpsDatasetInfo.XpsFMT_DOUBLE) {
                double[] bufDbl = new double[datasetInfo_.getNbElements()];
                getDoubleBufferJ(bufDbl, 0);
                values.add(new Buffer(bufDbl));
            }
            // Character formats are read as strings
            else if ((datasetInfo_.getXpsAttributeFormat(indexAtt[0]) == XpsDatasetInfo.XpsFMT_CH16)
                    || (datasetInfo_.getXpsAttributeFormat(indexAtt[0]) == XpsDatasetInfo.XpsFMT_CH32)
                    || (datasetInfo_.getXpsAttributeFormat(indexAtt[0]) == XpsDatasetInfo.XpsFMT_CH64)) {
                String[] bufStr = new String[datasetInfo_.getNbElements()];
                getStringBufferJ(bufStr, 0);
                values.add(new Buffer(bufStr));
            }
        }

        //Set BufferData structure
        BufferSet bufferMap = new BufferArray();
        // A format outside the handled ones leaves values empty, and this get then throws
        // IndexOutOfBoundsException.
        Buffer data = (Buffer) values.get(0);
        data.setAttributeType(attKey[0]);
        data.setName(attName[0]);
        bufferMap.addBuffer(data);


        //Create Geometry
        if (geometry_ == null) { // Geometry is cached after the first read
            // Keys are the first keyNb attributes in datasetInfo_, queried as their own dataset.
            int keyNb = datasetInfo_.getGeometricKeyCount();
            List<BufferI> Keyvalues = new ArrayList<BufferI>(keyNb);

            int[] indexKey = new int[keyNb]; // Index of the attribute in the attributes list
            String[] keyName = new String[keyNb];
            String[] keyAttType = new String[keyNb];
            for (int i = 0; i < keyNb; i++) {
                keyName[i] = datasetInfo_.getAttributeName(i);
                keyAttType[i] = datasetInfo_.getXpsCodeOFAttribute(i);
                indexKey[i] = i;
            }

            synchronized (XpsProtocol.LOCK) {
                // Read data set
                readAttributeDatasetJ(uriConfig_, keyName, keyAttType, keyNb);
                if (data_ == null) {
                    throw new IOException("Data not read");
                }

                // Create adequate buffer to fill in geometry
                for (int i = 0; i < keyNb; i++) {
                    // Only INT and IN64 format keys become buffers. A key in any other format leaves
                    // Keyvalues short, and building the geometry then fails.
                    if (datasetInfo_.getXpsAttributeFormat(indexKey[i]) == XpsDatasetInfo.XpsFMT_INT) {
                        int[] bufInt = new int[datasetInfo_.getNbElements()];
                        getIntBufferJ(bufInt, i);
                        Keyvalues.add(new Buffer(bufInt));
                    }
                    else if (datasetInfo_.getXpsAttributeFormat(indexKey[i]) == XpsDatasetInfo.XpsFMT_IN64) {
                        long[] bufLong = new long[datasetInfo_.getNbElements()];
                        getLongBufferJ(bufLong, i);
                        Keyvalues.add(new Buffer(bufLong));
                    }
                }
            }
            // Cached in geometry_, so later calls skip the key query even if datasetInfo_ has been
            // refreshed since.
            geometry_ = getGeometryFromReadData(Keyvalues);
        }
        // Every sample from this method shares the one geometry_ object.
        Sample sample = new Sample(bufferMap, geometry_);

        sample.setName(uriConfig_.getDataName());
        try {
            partialDataSamples_.addSample(sample);
        } catch (DataConsistencyException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Builds the sample geometry from the first buffers of readValues; the key count comes from
     * the domain's geometric keys in DataDictionary, not from the dataset. Two keys give an
     * IrregularGeometry2D, one an IrregularGeometry1D and none a Geometry0D; key buffers must hold
     * int or long values, otherwise IOException is thrown. Key names come from the first
     * attributes of datasetInfo_, key types from the domain.
     */
    private Geometry getGeometryFromReadData(List<BufferI> readValues) throws IOException {
        Geometry geometry = null;

        //Get XPS type geometry keys
        AttributeDescConstraint[] attDescConst = DataDictionary.getGeometricKeysFromDomain(uriConfig_.getDomain());
        String[] keys = new String[attDescConst.length];
        for (int i = 0; i < attDescConst.length; i++) {
            keys[i] = attDescConst[i].getAttributeDesc().getAttrType();
        }

        // Both key buffers are expected to share one integer kind. Example: int and int use
        // toIntArray, while long and long use toLongArray.
        if (keys.length == 2) {
            Class<?> type1 = ((Buffer) readValues.get(0)).getType();
            Class<?> type2 = ((Buffer) readValues.get(1)).getType();

            if (((type1 == int.class || type1 == long.class) && ((type2 == int.class || type2 == long.class)))) {
                if (type1 == int.class && type2 == int.class) {
                    geometry = new IrregularGeometry2D((((Buffer) readValues.get(0)).toIntArray()), (((Buffer) readValues.get(1)).toIntArray()));
                }
                else if (type1 == long.class && type2 == long.class) {
                    geometry = new IrregularGeometry2D((((Buffer) readValues.get(0)).toLongArray()), (((Buffer) readValues.get(1)).toLongArray()));
                }
                ((IrregularGeometry2D) geometry).setKeyNames(datasetInfo_.getAttributeName(0), datasetInfo_.getAttributeName(1));
                ((IrregularGeometry2D) geometry).setAttributeTypeKeys(keys[0], keys[1]);
            }
            else {
                LOGGER.error("The nature of the keys is not integer values");
                throw new IOException("The nature of the keys is not integer values");
            }
        }
        else if (keys.length == 1) {
            if ((((Buffer) readValues.get(0)).getType() == int.class || ((Buffer) readValues.get(0)).getType() == long.class)) {
                if (((Buffer) readValues.get(0)).getType() == int.class) {
                    geometry = new IrregularGeometry1D((((Buffer) readValues.get(0)).toIntArray()));
                }
                else {
                    geometry = new IrregularGeometry1D((((Buffer) readValues.get(0)).toLongArray()));
                }
                ((IrregularGeometry1D) geometry).setKeyName(datasetInfo_.getAttributeName(0));
                ((IrregularGeometry1D) geometry).setAttributeType(keys[0]);
            }
            else {
                LOGGER.error("The nature of the key is not integer values");
                throw new IOException("The nature of the key is not integer values.");
            }
        }
        else if (keys.length == 0) {
            geometry = new Geometry0D();
        }

        // More than two domain keys match no branch, and null is returned.
        return geometry;
    }

    @Override
    public SampleSet loadSamples() throws IOException {
        // Triggers the full read only until it first succeeds, then returns the same SampleSet on
        // every later call.
        readXpsIfNeeded();
        if (listDataSamples_ == null) {
            throw new IOException("No data read.");
        }
        return listDataSamples_;
    }

    /**
     * Releases only the row lists; cached samples stay available.
     */
    public void closeData() throws IOException {
        closeDatasetJ();
    }

    /**
     * Returns a SampleSet with only the attributes in attDesc. Before a full read it queries just
     * those columns; after one it takes the matching buffers from the loaded sample by
     * AttributeDesc and pairs them with that sample's geometry.
     */
    public SampleSet loadPartialSamples(AttributeDesc[] attDesc) throws IOException {

        if (!hasReadData_) {  // data not fully loaded yet: read only the requested attributes
            readPartialData(attDesc);
            // Recorded after the read, so the next readPartialData call checks the new request
            // against this one.
            loadedAttDesc_ = attDesc;
            return partialDataSamples_;
        }
        else { // data already fully loaded: pick the requested buffers
            Sample loadedSample = listDataSamples_.getSample(0);
            BufferSet loadedBuffer = loadedSample.getBufferSet();

            BufferSet partialBuf = new BufferArray();
            loadedAttDesc_ = attDesc;
            for (int i = 0; i < attDesc.length; i++) {
                BufferI buf = loadedBuffer.getBuffer(attDesc[i]);
                partialBuf.addBuffer(buf);
            }

            // A new set is built on each call and partialDataSamples_ is not touched; a
            // consistency error is only logged, so the returned set can lack the sample.
            SampleSet samples = new SampleSet();
            Sample sample = new Sample(partialBuf, loadedSample.getGeometry());
            try {
                samples.addSample(sample);
            } catch (DataConsistencyException e) {
                LOGGER.error("Cannot load partial data.", e);
            }
            return samples;
        }
    }

    /**
     * Loads one attribute as a Sample. Before a full read it runs readAttributeData and returns
     * the sample found by the data name; after one it takes the buffer from the loaded sample and
     * builds a Sample with the loaded geometry, without setting a name.
     */
    public Sample loadPartialSample(AttributeDesc attDesc) throws IOException {
        LOGGER.info("Load attribute " + attDesc.getName());
        if (!hasReadData_) { // data not fully loaded yet: read only the requested attribute
            readAttributeData(attDesc);
            loadedAttDesc_ = new AttributeDesc[1];
            loadedAttDesc_[0] = attDesc;
            return partialDataSamples_.getSample(uriConfig_.getDataName());
        }
        else { // data already fully loaded: pick the requested buffer
            Sample loadedSample = listDataSamples_.getSample(0);
            BufferSet loadedBuffer = loadedSample.getBufferSet();

            BufferSet partialBuf = new BufferArray();
            loadedAttDesc_ = new AttributeDesc[1];
            loadedAttDesc_[0] = attDesc;
            BufferI buf = loadedBuffer.getBuffer(attDesc);
            partialBuf.addBuffer(buf);
            return new Sample(partialBuf, loadedSample.getGeometry());
        }
    }


    @Override
    public MetaData loadMetaData() throws IOException {
        if (uriConfig_ == null) {
            LOGGER.error("Tried to load from an uninitialized reader");
            return null;
        }

        // The URI is re-encoded from the config for the database lookup.
        URI uri = uriConfig_.getProtocol().getUriEncoder().encode(uriConfig_);
        DataBaseManager dbMgr = DataBaseManager.instance();
        XpsDataBase xpsDataBase = (XpsDataBase) dbMgr.getAndCreateDataBase(dbMgr.getDBConfig(uri));
        // infos is read by position: index 0 is the DataStructure and index 1 the XpsStatistics.
        Object[] infos = xpsDataBase.getMetaDataInformation(uriConfig_);
        DataStructure structure = (DataStructure) infos[0];
        XpsStatistics stats = (XpsStatistics) infos[1];

        // Build meta data
        SampleSetMetaData metaData = new SampleSetMetaData(structure);

        // Statistics are joined to the structure as a map to build the per-attribute info.
        AttributesInfo attrInfo = new AttributesInfo(structure, stats.asMap());
        metaData.setProperty("Attributes info", attrInfo);
        metaData.setProperty("Type", uriConfig_.getType());
        metaData.setProperty("Domain", uriConfig_.getDomain());

        return metaData;
    }

    /**
     * Fills data_ from a full result set, one list per column in column order; getObject uses the
     * 1-based JDBC column index, hence i + 1. Example: 3 columns and 2 rows give data_ of 3 lists
     * holding 2 values each. The result set is read to its end but not closed here.
     */
    public void setDataset(ResultSet resDataset) {
        data_ = new ArrayList<ArrayList<Object>>();

        try {
            int columnNumbers = resDataset.getMetaData().getColumnCount();
            for (int i = 0; i < columnNumbers; i++) {
                data_.add(new ArrayList<Object>());
            }

            // Any exception, including a SQLException, is logged and leaves data_ null, so the
            // caller reports the failed read.
            while (resDataset.next()) {
                for (int i = 0; i < columnNumbers; i++) {
                    Object obj = resDataset.getObject(i + 1);
                    ArrayList subList = data_.get(i);
                    subList.add(obj);

                }
            }
        } catch (Exception e) {
            LOGGER.error("Cannot read data set", e);
            data_ = null;
        }

    }

    /**
     * Fills data_ with columnNumbers lists, reading each column by its label attType[i] rather
     * than by position, so attType must hold at least columnNumbers labels present in the result
     * set. A missing label throws, and the catch turns that into a null data_.
     */
    public void setDatasetPartial(ResultSet resDataset, String[] attType, int columnNumbers) {
        data_ = new ArrayList<ArrayList<Object>>();

        try {
            for (int i = 0; i < columnNumbers; i++) {
                data_.add(new ArrayList<Object>());
            }

            while (resDataset.next()) {

                for (int i = 0; i < columnNumbers; i++) {

                    Object obj = resDataset.getObject(attType[i]);
                    ArrayList subList = data_.get(i);
                    subList.add(obj);

                }
            }
        } catch (Exception e) {
            LOGGER.error("Cannot read partial data set", e);
            data_ = null;
        }

    }

}
