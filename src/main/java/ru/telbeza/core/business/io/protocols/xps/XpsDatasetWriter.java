package ru.telbeza.core.business.io.protocols.xps;

import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.common.data.structure.DataStructureConstraint;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

/**
 * <p>Writer class for XPS data.<br/>
 * It is used when exporting business model data to XPS.
 *
 * @see ru.telbeza.core.business.io.protocols.xps.XpsProtocol XpsProtocol
 */
public class XpsDatasetWriter extends SampleSetWriter {

    private final static Logger LOGGER = Logger.getLogger(XpsDatasetWriter.class);

    /** URI for the XPS data source. */
    private XpsURIConfig uriConfig_;

    /**
     * Dataset that will be written.
     * Filled by {@link #dump(SampleSet, MetaData)}.
     */
    private XpsDatasetInfo datasetInfo_;

    /** Execution status */
    private Status status_ = new Status();

    private BufferSet bufferSet_;

    private URI uri_;

    /**
     * Creates and writes the dataset in the XPS database bound to the writer URI.
     *
     * @param config XPS configuration that define data source
     * @param dataset XPS dataset to fill
     * @param metadata MetaData of the dataset
     * @return The status of the writer execution, 0 on success.
     */
    public int writeDatasetJ(XpsURIConfig config, XpsDatasetInfo dataset, SampleSetMetaData metadata) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetWriter.writeDataset call");
        }
        // Uses the URI saved at init, so init must be called first.
        DBConfig cfg = DataBaseManager.instance().getDBConfig(uri_);
        XpsDataBase db = (XpsDataBase) DataBaseManager.instance().getDataBase(cfg);
        db.createDataset(config, dataset, metadata);
        db.writeDataset(config, dataset, metadata, this);
        return 0;
    }

    /**
     * Checks whether the given structure can be written to XPS; every structure is accepted.
     * @param structData structure of the XPS Dataset.
     * @return The status of the check, 0 when accepted.
     */
    public static int canDumpDatasetJ(XpsCheckDataStructureI structData) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetWriter.canDumpDataset call");
        }
        return 0;
    }

    /**
     * Decodes the URI into the XPS configuration and resets the dataset info. Fails when the URI
     * cannot be decoded.
     */
    @Override
    public Status init(URI uri) {
        uriConfig_ = (XpsURIConfig) IOBuilder.instance().getURIEncoder(uri).decode(uri);
        datasetInfo_ = new XpsDatasetInfo();
        uri_ = uri;
        return uriConfig_ != null ? Status.fromSuccess()
                : Status.fromError("Writer init failed, could not decode URI " + uri);
    }

    /**
     * new initialising method called when having a sample data from a
     * DataManager using case.
     */
    public Status init(XpsURIConfig uriConfig, URI uri) {
        uriConfig_ = uriConfig;
        datasetInfo_ = new XpsDatasetInfo();
        uri_ = uri;

        return Status.fromCondition(uriConfig_ != null);
    }


    /**
     * Writing without metadata is not supported and returns null, not a status.
     */
    @Override
    public Status dump(SampleSet dataSamples) throws IOException {
        return null;
    }

    /**
     * Write data to XPS. This method will parse the structure of data to fill the XpsDatasetInfo
     * and call {@link #writeDatasetJ XpsDatasetWriter.writeDatasetJ()} when ready.
     *
     * @param dataSamples the sample data to dump.
     * @param metadata the metaData for the xps buffer.
     *
     * @return Status SUCCESS if the writing was fine, an error status if the geometry is too large.
     * @throws IOException if the version or identifier is too long or the writing failed.
     */
    @Override
    public Status dump(SampleSet dataSamples, MetaData metadata) throws IOException {
        // Clears any state left by an earlier dump, so one writer instance can be reused for
        // several datasets.
        status_.reset();

        BufferI buffer_ = null;
        // Both the version and the identifier are limited to 15 characters. This check runs before
        // any buffers or dataset info are built, so a rejected call leaves the dataset info as it
        // was.
        if (uriConfig_.getVersion().length() > 15) {

            final String msg = String.format(Translator.translate("XPS_DUMP_LONG_VERSION_ERROR_MSG"),
                                             uriConfig_.getVersion());
            throw new IOException(msg);
        }
        if (uriConfig_.getIdent().length() > 15) {
            final String msg = String.format(Translator.translate("XPS_DUMP_LONG_IDENT_ERROR_MSG"),
                                             uriConfig_.getIdent());
            throw new IOException(msg);
        }

        XpsClient.applyNameToNativeCode();

        bufferSet_ = new BufferArray();
        datasetInfo_ = new XpsDatasetInfo();

        // Only the first sample is read. Its buffers, geometry and data structure stand for the
        // whole set, so an empty set fails here.
        final Sample sample = dataSamples.getSample(0);
        final BufferSet bufferSet = sample.getBufferSet();
        final Geometry geom = sample.getGeometry();
        final String domain = DataDictionary.getDomain(sample.getDataStructure());
        uriConfig_.setDomain(domain);
        final DataStructureConstraint domainStructure = DataDictionary.getDomainsDataStructure(domain);
        // set keys
        // Geometry
        final int domainKeyCount = domainStructure.getNbFields();
        datasetInfo_.setDomainKeyCount(domainKeyCount);
        // The declared field count is the geometric keys plus the sample's attribute buffers.
        // Later this count is compared with the metadata field count to decide whether to rebuild
        // the structure.
        datasetInfo_.setNbKeysAndAttributes(sample.getDataStructure().getGeometricKeyCount() + bufferSet.size());
        int attributeIndex = 0; // count the actual attributes added to the dataset
        if (domainKeyCount > 0) {
            // A geometry whose capacity exceeds Integer.MAX_VALUE cannot be stored in an
            // int-indexed buffer. This returns an error status instead of throwing, unlike the
            // length checks above.
            if (geom.getCapacity() > Integer.MAX_VALUE) {
                return Status.fromErrorType(Translator.translate("TOO_LONG_VALUE_MSG"), Status.ILLEGAL_PARAMETER);
            }
            Geometry2D geom2d = null;
            Geometry1D geom1d = null;
            // With two domain keys, the first key goes at XPS position 0 and the second at
            // position 1. Each is int or long according to its declared domain type.
            if (domainKeyCount == 2) {
                final Class<?> type1 = domainStructure.getAttributesDescConstraint()[0].getAttributeDesc().getType();
                final Class<?> type2 = domainStructure.getAttributesDescConstraint()[1].getAttributeDesc().getType();
                if ((type1 == int.class || type1 == long.class) && (type2 == int.class || type2 == long.class)) {
                    geom2d = (Geometry2D) geom;
                    if (type1 == int.class) {
                        buffer_ = new Buffer<Integer>(geom2d.getKey1Table());
                    } else {
                        buffer_ = new Buffer<Long>(geom2d.getLongKey1Table());
                    }
                    buffer_.setName(geom2d.getKey1Name());
                    buffer_.setAttributeType(geom2d.getAttributeTypeKey1());
                    bufferSet_.addBuffer(buffer_);
                    datasetInfo_.addXpsCodeOfAttribute(geom2d.getAttributeTypeKey1(), 0);
                    datasetInfo_.addAttributeName(geom2d.getKey1Name());
                    ++attributeIndex;
                    if (type2 == int.class) {
                        buffer_ = new Buffer<Integer>(geom2d.getKey2Table());
                    } else {
                        buffer_ = new Buffer<Long>(geom2d.getLongKey2Table());
                    }
                    buffer_.setName(geom2d.getKey2Name());
                    buffer_.setAttributeType(geom2d.getAttributeTypeKey2());
                    bufferSet_.addBuffer(buffer_);
                    datasetInfo_.addXpsCodeOfAttribute(geom2d.getAttributeTypeKey2(), 1);
                    datasetInfo_.addAttributeName(geom2d.getKey2Name());
                    ++attributeIndex;
                } else if (type1.equals(int.class) || type1.equals(long.class) || type2.equals(int.class)
                        || type2.equals(long.class)) {
                    geom1d = (Geometry1D) geom;
                    buffer_ = new Buffer<Integer>(geom1d.getKeyTable());
                    buffer_.setName(geom1d.getKeyName());
                    buffer_.setAttributeType(geom1d.getAttributeType());
                    bufferSet_.addBuffer(buffer_);
                    datasetInfo_.addXpsCodeOfAttribute(geom1d.getAttributeType(), 0);
                    datasetInfo_.addAttributeName(geom1d.getKeyName());
                    ++attributeIndex;
                }
            } else {
                if (domainKeyCount == 1
                        && (domainStructure.getAttributesDescConstraint()[0].getAttributeDesc().getType()
                                .equals(int.class) || domainStructure.getAttributesDescConstraint()[0]
                                .getAttributeDesc().getType().equals(long.class))) {
                    // When the geometry is not a Geometry1D, no key buffer is added, yet
                    // attributeIndex still advances. Attribute positions therefore stay aligned
                    // with the domain key count.
                    if (geom instanceof Geometry1D) {
                        geom1d = (Geometry1D) geom;
                        if (domainStructure.getAttributesDescConstraint()[0].getAttributeDesc().getType()
                                .equals(int.class)) {
                            buffer_ = new Buffer<Integer>(geom1d.getKeyTable());
                        } else {
                            buffer_ = new Buffer<Long>(geom1d.getLongKeyTable());
                        }
                        buffer_.setName(geom1d.getKeyName());
                        buffer_.setAttributeType(geom1d.getAttributeType());
                        bufferSet_.addBuffer(buffer_);
                        datasetInfo_.addXpsCodeOfAttribute(geom1d.getAttributeType(), 0);
                        datasetInfo_.addAttributeName(geom1d.getKeyName());
                    }
                    ++attributeIndex;
                }
            }
        } else {
            // With no domain keys, domainKeyCount is 0 here, so attributes start at position 0.
            attributeIndex = domainKeyCount;
        }

        // now take care of the attributes
        for (final BufferI buffer : bufferSet) {
            buffer_ = buildBufferWrapper(buffer);
            bufferSet_.addBuffer(buffer_);
            datasetInfo_.addXpsCodeOfAttribute(buffer_.getAttributeType(), attributeIndex);
            datasetInfo_.addAttributeName(buffer_.getName());
            ++attributeIndex;
        }

        // The element count is taken from the last buffer added. All buffers are expected to have
        // the same length. With no keys and no attributes, buffer_ is still null here.
        datasetInfo_.setNbElements((int) buffer_.getSize());

        // evaluate metaData if necessary (XPS-attribute kind)
        if (uriConfig_.getAttrKind() == null || uriConfig_.getAttrKind().length() == 0) {
            final String[] bufferKeys = new String[bufferSet.size()];
            int keyIndex = 0;
            // Skips the key buffers actually added, which occupy the first slots. For example,
            // with 2 keys and 3 attributes, slots 2 to 4 fill bufferKeys[0..2].
            for (int i = bufferSet_.size() - bufferSet.size(); i < bufferSet_.size(); ++i) {
                bufferKeys[keyIndex] = bufferSet_.getBuffer(i).getAttributeType();
                ++keyIndex;
            }
            final String attKind = DataDictionary.getAttributeSetKey(uriConfig_.getType(), uriConfig_.getDomain(),
                                                                     bufferKeys);
            uriConfig_.setAttrKind(attKind);
        }

        /*
         * We try to keep in place the business data structure: the geometric key fields + the attributes.
         */
        int rep;
        // All native XPS calls are serialized on the shared protocol lock. Both the structure
        // rewrite and the write happen inside it.
        synchronized (XpsProtocol.LOCK) {
            // When the field counts differ, the metadata structure is rebuilt from the buffers
            // actually written. A buffer is marked as a geometric key when the metadata has a
            // geometric-key field of the same name.
            if ((datasetInfo_.getNbKeysAndAttributes()) != ((SampleSetMetaData) metadata).getNbFields()) {
                final DataStructure metaStructure = ((SampleSetMetaData) metadata).getDataStructure();
                final DataStructure newStructure = new DataStructure();
                for (int bufferIndex = 0; bufferIndex < bufferSet_.size(); bufferIndex++) {
                    // Every buffer in bufferSet_ is built as a Buffer, both here and in
                    // buildBufferWrapper, so this cast holds for buffers of supported types.
                    final Buffer iterBuffer = (Buffer) bufferSet_.getBuffer(bufferIndex);
                    final AttributeDesc attributeDesc = iterBuffer.getAttributeDesc();
                    for (int fieldIndex = 0; fieldIndex < metaStructure.getNbFields(); fieldIndex++) {
                        final AttributeDesc metaField = metaStructure.getField(fieldIndex);
                        if ((attributeDesc.getName().equals(metaField.getName())) && (metaField.isGeometricKey())) {
                            attributeDesc.setKey(true);
                            break;
                        }
                    }
                    newStructure.addField(attributeDesc.isGeometricKey(), attributeDesc.getName(),
                                          attributeDesc.getAttrType(), attributeDesc.getType());
                }
                metadata.setProperty("Data structure", newStructure);
            }
            rep = writeDatasetJ(uriConfig_, datasetInfo_, (SampleSetMetaData) metadata);
        }
        // A non-zero code from the native write is reported as an IOException, not as a status.
        if (rep != 0) {
            final String msg = String.format(Translator.translate("XPS_DUMP_DATASTRUCTURE_ERROR_MSG"),
                                             dataSamples.getDataStructure(), Integer.valueOf(rep));
            throw new IOException(msg);
        }

        return Status.fromSuccess();

    }

    //
    // From the dataset
    //

    /**
     * Get the buffer at the given position in the dataset that is being written.
     *
     * @param bufferNumber
     *            index of the buffer to be retrieved.
     * @return the content of the buffer as an int array.
     */
    public int[] getIntBuffer(final int bufferNumber) {
        final BufferI b = bufferSet_.getBuffer(bufferNumber);
        return b.toIntArray();
    }

    /**
     * Get the buffer at the given position in the dataset that is being written.
     *
     * @param bufferNumber
     *            index of the buffer to be retrieved.
     * @return the content of the buffer as a long array.
     */
    public long[] getLongBuffer(final int bufferNumber) {
        final BufferI b = bufferSet_.getBuffer(bufferNumber);
        return b.toLongArray();
    }

    /**
     * Get the buffer at the given position in the dataset that is being written.
     *
     * @param bufferNumber
     *            index of the buffer to be retrieved.
     * @return the content of the buffer as a float array.
     */
    public float[] getFloatBuffer(final int bufferNumber) {
        final BufferI b = bufferSet_.getBuffer(bufferNumber);
        return b.toFloatArray();
    }

    /**
     * Get the buffer at the given position in the dataset that is being written.
     *
     * @param bufferNumber
     *            index of the buffer to be retrieved.
     * @return the content of the buffer as a double array.
     */
    public double[] getDoubleBuffer(final int bufferNumber) {
        final BufferI b = bufferSet_.getBuffer(bufferNumber);
        return b.toDoubleArray();
    }

    /**
     * Get the buffer at the given position in the dataset that is being written.
     *
     * @param bufferNumber
     *            index of the buffer to be retrieved.
     * @return the content of the buffer as a String array.
     */
    public String[] getStringBuffer(final int bufferNumber) {
        final BufferI b = bufferSet_.getBuffer(bufferNumber);
        return b.toStringArray();
    }

    public BufferI getBuffer(final int bufferNumber) {
        return bufferSet_.getBuffer(bufferNumber);
    }

    @SuppressWarnings("unchecked")
    private static BufferI buildBufferWrapper(final BufferI source) throws IOException {
        Buffer result = null;
        final Class type = source.getType();
        if (type.equals(int.class)) {
            result = new Buffer<Integer>(source.toIntArray());
        } else if (type.equals(float.class)) {
            result = new Buffer<Float>(source.toFloatArray());
        } else if (type.equals(long.class)) {
            result = new Buffer<Long>(source.toLongArray());
        } else if (type.equals(short.class)) {
            result = new Buffer<Short>(source.toShortArray());
        } else if (type.equals(double.class)) {
            result = new Buffer<Double>(source.toDoubleArray());
        } else if (type.equals(String.class)) {
            result = new Buffer<String>(source.toStringArray());
        } else {
            LOGGER.error("Unhandled buffer type: " + type);
            throw new IOException("Unhandled buffer type: " + type);
        }
        result.setName(source.getName());
        result.setAttributeType(source.getAttributeType());
        return result;
    }

    @Override
    public Status canDump(final Object data, final URIConfig uriConfig) {
        if (data instanceof SampleSetData) {
            if (!(uriConfig instanceof XpsURIConfig)) {
                return Status.fromErrorType(Translator.translate("XPS_WRONG_URICONFIG_MSG"), Status.IO_ERROR);
            }
            final XpsURIConfig xpsUriConfig = (XpsURIConfig) uriConfig;
            if (xpsUriConfig.getIdent().length() > 15) {
                return Status.fromErrorType(Translator.translate("XPS_DUMP_LONG_IDENT_ERROR"), Status.IO_ERROR);
            }
            if (xpsUriConfig.getVersion().length() > 15) {
                return Status.fromErrorType(Translator.translate("XPS_DUMP_LONG_VERSION_ERROR"), Status.IO_ERROR);
            }
            final XpsCheckDataStructureI structData = new StructureToDump((SampleSetData) data,
                    ((XpsURIConfig) uriConfig).getProject());
            int rep;
            synchronized (XpsProtocol.LOCK) {
                rep = canDumpDatasetJ(structData);
            }
            return rep == 0 ? Status.fromSuccess()
                    : Status.fromErrorType(Translator.translate("XPS_DATA_REJECTED_MSG"), Status.IO_ERROR);
        }
        return Status.fromErrorType(Translator.translate("XPS_SAMPLE_DATA_WRONG_TYPE_MSG"), Status.IO_ERROR);
    }

    /**
     * Exposes the business data structure through the XpsCheckDataStructureI interface.
     */
    private static class StructureToDump implements XpsCheckDataStructureI {

        private SampleSetData data_;
        private String project_;

        public StructureToDump(final SampleSetData data, final String xpsProj) {
            data_ = data;
            project_ = xpsProj;
        }

        /* (non-Javadoc)
         * @see ru.telbeza.core.business.io.protocols.xps.XpsCheckDataStructureI#getBusinessType()
         */
        @Override
        public String getBusinessType() {
            return data_.getType();
        }

        /* (non-Javadoc)
         * @see ru.telbeza.core.business.io.protocols.xps.XpsCheckDataStructureI#getXpsProject()
         */
        @Override
        public String getXpsProject() {
            return project_;
        }

        /* (non-Javadoc)
         * @see ru.telbeza.core.business.io.protocols.xps.XpsCheckDataStructureI#getDomain()
         */
        @Override
        public String getDomain() {
            return data_.getDomain();
        }

        /* (non-Javadoc)
         * @see ru.telbeza.core.business.io.protocols.xps.XpsCheckDataStructureI#getAttributesKeyArray()
         */
        @Override
        public String[] getAttributesKeyArray() {
            final AttributeDesc[] attDesc = data_.getSample(0).getDataStructure().getFields();
            final String[] attKey = new String[attDesc.length];
            for (int i = 0; i < attDesc.length; i++) {
                attKey[i] = attDesc[i].getAttrType();
            }
            return attKey;
        }

        /* (non-Javadoc)
         * @see ru.telbeza.core.business.io.protocols.xps.XpsCheckDataStructureI#getNbAttKey()
         */
        @Override
        public int getNbAttKey() {
            return data_.getSample(0).getDataStructure().getFields().length;
        }

    }

}
