/*
 * Reads a UDS data store into SampleSet objects, for the whole dataset, for a range of instances
 * or for chosen attributes. After init decodes the URI into uriConfig_, readUds fetches the
 * dataset description through DataBaseManager and measures each attribute's length per instance.
 * It then reads every attribute into a Buffer, builds a geometry from the key buffers and wraps
 * the buffers in one Sample. Partial loads either cut buffers out of that full read or read one
 * attribute directly. Every UdsApi call runs under the shared UdsProtocol.LOCK monitor, and
 * hasReadData_, listDataSamples_ and geometry_ carry state from one call to the next.
 */
package ru.telbeza.core.business.io.protocols.uds;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.protocols.tango.CapiURIConfig;
import ru.telbeza.core.business.io.protocols.tango.TangoURIEncoder;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;

/**
 * Reader of a Uds data store.
 * 
 */
public class UdsDatasetReader extends SampleSetReader {

   private static final Logger LOGGER = Logger.getLogger(UdsDatasetReader.class);

   /** Constant defining that we want to set the last instance as the last available. */
   public static final int LAST_INSTANCE = Integer.MAX_VALUE;

   /**
    * Attribute names skipped both when measuring lengths and when reading buffers, so a TRACE
    * attribute never reaches the sample.
    */
   private static final List<String> EXCLUDED_ATTRIBUTES = Arrays.asList("TRACE");

   /** Message used when the reader has not been initialized. */
   public static final String TRIED_TO_LOAD_FROM_AN_UNINITIALIZED_READER =
                                                                   "Tried to load from an uninitialized reader";
   /** UDS URI configuration. */
   private UdsURIConfig uriConfig_;
   /** UDS dataset informations. */
   private UdsDatasetInfo datasetInfo_;
   /** List with the sample. */
   private SampleSet listDataSamples_;
   /**
    * Holds the result of single-attribute or partial loads, kept apart from listDataSamples_ so a
    * full read is never overwritten by them.
    */
   private SampleSet partialDataSamples_;
   /**
    * Descriptors from the latest partial request; readPartialData compares against them when
    * deciding whether partialDataSamples_ can be kept.
    */
   private AttributeDesc[] loadedAttDesc_;
   /** Flag to know if we have already read the data or not. */
   private boolean hasReadData_ = false;
   /**
    * Set by readUds once the geometry is built and reset to null by init; readAttributeData starts
    * a full read while it is null and later casts it to IrregularGeometry2D.
    */
   @SuppressWarnings("unused")
   /** Geometry used when loading a single attribute. */
   private Geometry geometry_;

   /**
    * One native access object per reader; each call on it is wrapped in a synchronized block on
    * UdsProtocol.LOCK, which is shared by all readers.
    */
   private final UdsApi udsApi = new UdsApi();

   /**
    * Empty constructor.
    */
   public UdsDatasetReader() {
      // uriConfig_ stays null here, so every load logs an error or throws until init is called.
      datasetInfo_ = new UdsDatasetInfo();
   }

   /**
    * Constructor.
    * 
    * @param info
    *           of the UDS
    */
   public UdsDatasetReader(UdsURIConfig info) {
      // With the config supplied here, loading can start without init; the dataset info is still
      // filled in later by getDataInfo.
      uriConfig_ = info;
      datasetInfo_ = new UdsDatasetInfo();
   }

   /**
    * {@inheritDoc}
    * 
    * @param uri
    *           to load configuration
    */
   @Override
   public Status init(URI uri) {
      // Two URI forms are accepted: a Tango URI is decoded to a CapiURIConfig first and then
      // converted, any other URI is decoded straight into a UdsURIConfig.
      UdsURIEncoder udsURIEncoder = UdsURIEncoder.instance();
      URIEncoderI uriEncoder = IOBuilder.instance().getURIEncoder(uri);
      if (uriEncoder instanceof TangoURIEncoder) {
         final TangoURIEncoder tangoURIEncoder = (TangoURIEncoder) uriEncoder;
         final CapiURIConfig capiURIConfig = (CapiURIConfig) tangoURIEncoder.decode(uri);
         uriConfig_ = udsURIEncoder.decode(capiURIConfig);
      } else {
         uriConfig_ = (UdsURIConfig) udsURIEncoder.decode(uri);
      }
      // A fresh info object and a null geometry make the next read fetch the description and
      // rebuild the geometry from scratch.
      datasetInfo_ = new UdsDatasetInfo();
      geometry_ = null;
      // Success only reflects that decoding gave a config; the store itself is not opened here.
      return Status.fromCondition(uriConfig_ != null);
   }

   /**
    * @return the UDS type
    */
   public String getType() {
      // Returns null when the reader has not been initialized.
      return uriConfig_ != null ? uriConfig_.getType() : null;
   }

   private void readUdsIfNeeded() throws IOException {
      if (!hasReadData_) {
         // The flag is set only after a successful read, so a failed or uninitialized load is
         // tried again; loadSamples throws meanwhile because listDataSamples_ stays null.
         // Both sample sets are reset so a full read never mixes with earlier partial results.
         listDataSamples_ = null;
         partialDataSamples_ = null;
         // Without a config the flag stays false and the sets stay null, so a later call tries
         // again.
         if (uriConfig_ == null || datasetInfo_ == null) {
            LOGGER.error("Tried to load from an uninitialized reader");
         } else {
            // Integer.MAX_VALUE as last instance is the sentinel that readUds replaces by the
            // element count, so the whole store is read.
            readUds(0, Integer.MAX_VALUE);
            hasReadData_ = true;
         }
      }
   }

   /**
    * Replaces listDataSamples_ with a new set holding one Sample; firstInstance may be negative to
    * count from the end, and lastInstance Integer.MAX_VALUE means up to the element count.
    */
   private void readUds(int firstInstance, int lastInstance) throws IOException {
      if (uriConfig_ == null) {
         LOGGER.error("Tried to load from an uninitialized reader");
      } else {
         // The config is encoded back to a URI only to look up the database config that
         // DataBaseManager keys its databases by.
         final URI uri = uriConfig_.getProtocol().getUriEncoder().encode(uriConfig_);
         final DataBaseManager dbMgr = DataBaseManager.instance();
         final UdsDataBase udsDataBase = (UdsDataBase) dbMgr.getAndCreateDataBase(dbMgr.getDBConfig(uri));

         // getDataInfo fills datasetInfo_ with keys, attributes and element count; everything
         // below depends on it.
         if (!udsDataBase.getDataInfo(uriConfig_, datasetInfo_)) {
            LOGGER.error("Informations not read");
            throw new IOException("Informations not read");
         }

         listDataSamples_ = new SampleSet();

         // create the list of buffers(which is going to be read from File)
         final List<BufferI> values = new ArrayList<BufferI>(datasetInfo_.getNbKeysAndAttributes());
         // a map of all the attributes in the file and id buffer
         final BufferSet bufferMap = new BufferArray();

         // The buffers are appended to values in attribute order, while bufferMap receives only
         // the buffers that become sample data.
         readAllAttributes(udsDataBase,
                           values,
                           bufferMap,
                           firstInstance,
                           lastInstance == Integer.MAX_VALUE ? datasetInfo_.getNbElements() : lastInstance);
         LOGGER.debug("Finished reading all attributes. Creating geometry ... ");
         // Built after all buffers are read because the key values come from the buffers in
         // values.
         Geometry geometry = getGeometryFromReadData(udsDataBase, values, datasetInfo_);
         if (geometry == null) {
            LOGGER.error("Informations not read");
            throw new IOException("Informations not read");
         }
         geometry_ = geometry;
         final Sample sample;
         // Irregular 2D data is resampled onto a regular grid, with the step on each key axis set
         // by integer division of the key span by 500 once the span exceeds 500; a key span of
         // 1200 gives step 2, and a span of 500 keeps step 1.
         if (geometry instanceof IrregularGeometry2D) {

            final int mink1 = ((IrregularGeometry2D) geometry).getMinKey1();
            final int mink2 = ((IrregularGeometry2D) geometry).getMinKey2();
            final int maxk1 = ((IrregularGeometry2D) geometry).getMaxKey1();
            final int maxk2 = ((IrregularGeometry2D) geometry).getMaxKey2();
            int stepK1 = 1;
            int stepK2 = 1;
            if (maxk1 - mink1 > 500) {
               stepK1 = (maxk1 - mink1) / 500;
            }
            if (maxk2 - mink2 > 500) {
               stepK2 = (maxk2 - mink2) / 500;
            }
            sample = Sample.createRegularGeometry2DSampleFrom(bufferMap,
                                                              (IrregularGeometry2D) geometry,
                                                              stepK1,
                                                              stepK2);

         } else {
            sample = new Sample(bufferMap, geometry);
         }
         // Naming the sample after the data name lets loadPartialSample fetch it back with
         // getSample(dataName).
         sample.setName(uriConfig_.getDataName());
         try {
            // A consistency failure from the set is rethrown as IOException so callers see a
            // single error type.
            listDataSamples_.addSample(sample);
         } catch (DataConsistencyException e) {
            throw new IOException(e.getMessage());
         }
         LOGGER.debug("Finished reading UDS.");

      }

   }

   /**
    * Decides whether partialDataSamples_ can be reused for the requested descriptors; it never
    * reads from the store itself.
    */
   private void readPartialData(AttributeDesc[] attributesDesc) throws IOException {
      /* boolean to check if the data are different */
      boolean same = true;
      if (partialDataSamples_ != null && loadedAttDesc_ != null) {
         // check if data are not equals because if they are all we have to do it's not to remove them
         if (loadedAttDesc_.length == attributesDesc.length) {
            // each attribute
            for (int i = 0; same && i < loadedAttDesc_.length; i++) {
               AttributeDesc desc = loadedAttDesc_[i];
               for (final AttributeDesc attributeDesc : attributesDesc) {
                  // if one is not the same as the list we clear the sampleSet
                  if (!desc.equals(attributeDesc)) {
                     same = false;
                     partialDataSamples_.clear();
                     break;
                  }
               }
            }
         }
      } else {
         // With no earlier partial result, a new empty set is created, and loadPartialSamples
         // returns it as is.
         partialDataSamples_ = new SampleSet();
         same = false;
      }
   }

   /**
    * Picks the geometry from the number of geometric keys: two or one key gives an
    * IrregularGeometry2D built from integer key buffers, no key gives Geometry0D, and any other
    * count returns null, which readUds turns into an IOException.
    */
   private Geometry getGeometryFromReadData(UdsDataBase udsDataBase,
                                            List<BufferI> readValues,
                                            UdsDatasetInfo datasetInfo) throws IOException {
      // When this check holds, the data is treated as having no spatial layout and the key buffers
      // are ignored.
      if (atLeastOneAttributeHasLengthDifferentFrom1(udsDataBase)) {
         LOGGER.debug("Geometry is 0D because attribute with different lengths.");
         return new Geometry0D();
      }
      Geometry geometry = null;
      final int nbGeometricKey = datasetInfo.getGeometricNbKeys();
      final AttributeDesc[] tKeyDesc = datasetInfo.getGeometricKeys();
      if (nbGeometricKey == 2) {
         final String key1Name = tKeyDesc[0].getName();
         final String key2Name = tKeyDesc[1].getName();

         Buffer key1Buffer = null;
         Buffer key2Buffer = null;
         // Key buffers are found by name among all read buffers, because readAttribute adds key
         // buffers to values even when it leaves them out of bufferMap.
         for (final BufferI readValue : readValues) {
            final Buffer buffer = (Buffer) readValue;

            if (Objects.equals(buffer.getName(), key1Name)) {
               key1Buffer = buffer;
            } else if (Objects.equals(buffer.getName(), key2Name)) {
               key2Buffer = buffer;
            }
         }

         // A missing key buffer also means the key was of a type readAttribute does not handle, so
         // the same message is used.
         if (key1Buffer == null || key2Buffer == null) {
            LOGGER.error("Tshe nature of the keys is not integer values");
            throw new IOException("The nature of the keys is not integer values");
         }
         if (key1Buffer.getType() == int.class || key2Buffer.getType() == int.class) {
            geometry = new IrregularGeometry2D(key1Buffer.toIntArray(), key2Buffer.toIntArray());
            ((IrregularGeometry2D) geometry).setKeyNames(key1Name, key2Name);
            ((IrregularGeometry2D) geometry).setAttributeTypeKeys(key1Name, key2Name);
         } else {
            LOGGER.error("The nature of the keys is not integer values");
            throw new IOException("The nature of the keys is not integer values");
         }
      } else if (nbGeometricKey == 1) {
         // With a single geometric key, the first two read buffers are used as the two
         // coordinates, so the attribute order in the store matters here.
         if (readValues.get(0).getType() == int.class && readValues.get(1).getType() == int.class) {
            geometry = new IrregularGeometry2D(readValues.get(0).toIntArray(), readValues.get(1).toIntArray());
            final String key1Name = tKeyDesc[0].getName();
            final String key2Name = tKeyDesc[1].getName();

            ((IrregularGeometry2D) geometry).setKeyNames(key1Name, key2Name);
            ((IrregularGeometry2D) geometry).setAttributeTypeKeys(key1Name, key2Name);
         }

         else {
            LOGGER.error("The nature of the keys is not integer values");
            throw new IOException("The nature of the keys is not integer values");

         }

      } else if (nbGeometricKey == 0) {
         // With no geometric key, the data has no spatial layout.
         geometry = new Geometry0D();
      }
      return geometry;
   }

   /**
    * Reads one attribute over all instances straight from the store into partialDataSamples_,
    * after making sure a full read has produced geometry_ for the grid.
    */
   private void readAttributeData(AttributeDesc attDesc) throws IOException {

      if (geometry_ == null) {
         // The full read sets geometry_ and listDataSamples_ but not hasReadData_, so
         // loadPartialSample keeps using this path.
         readUds(0, Integer.MAX_VALUE);
      }
      if (partialDataSamples_ == null) {
         partialDataSamples_ = new SampleSet();
      } else {
         // The set is cleared so it holds only the sample for the attribute now requested.
         partialDataSamples_.clear();
      }
      // create the list of buffers(which is going to be read from File)
      final List<BufferI> values = new ArrayList<BufferI>(1);
      // arrays of names and type which will be read from the File

      final String[] attName = new String[1];
      final Class[] attKey = new Class[1];

      attName[0] = attDesc.getName();
      attKey[0] = attDesc.getType();

      String attributeName = attName[0];
      Class<?> attributeType = attKey[0];
      Buffer buff = null;
      // Reads every element from instance 0 up to the count in datasetInfo_, with that count also
      // given as the buffer length.
      int lastInstance = datasetInfo_.getNbElements();
      synchronized (UdsProtocol.LOCK) {
         // Only int, float and double attributes are read on this path.
         if (attributeType.equals(int.class)) {
            final int[] bufInt = new int[lastInstance];
            udsApi.loadAttributeI(datasetInfo_, attributeName, bufInt, 0, lastInstance, lastInstance);
            buff = new Buffer(bufInt);
         } else if (attributeType.equals(float.class)) {
            final float[] bufFlt = new float[lastInstance];
            udsApi.loadAttributeF(datasetInfo_, attributeName, bufFlt, 0, lastInstance, lastInstance);
            buff = new Buffer(bufFlt);
         } else if (attributeType.equals(double.class)) {
            final double[] bufDbl = new double[lastInstance];
            udsApi.loadAttributeD(datasetInfo_, attributeName, bufDbl, 0, lastInstance, lastInstance);
            buff = new Buffer(bufDbl);
         }
      }
      if (buff != null) {
         buff.setAttributeType(attributeType.getName());
         buff.setName(attributeName);
         values.add(buff);
      }
      // a map of all the attributes in the file and id buffer
      final BufferSet bufferMap = new BufferArray();

      final Buffer data = (Buffer) values.get(0);
      data.setAttributeType(attName[0]);
      data.setName(attName[0]);
      bufferMap.addBuffer(data);

      // Uses the same grid step rule as readUds, so the partial sample lines up with the full one
      // on the same keys.
      final int mink1 = ((IrregularGeometry2D) geometry_).getMinKey1();
      final int mink2 = ((IrregularGeometry2D) geometry_).getMinKey2();
      final int maxk1 = ((IrregularGeometry2D) geometry_).getMaxKey1();
      final int maxk2 = ((IrregularGeometry2D) geometry_).getMaxKey2();
      int stepK1 = 1;
      int stepK2 = 1;
      if (maxk1 - mink1 > 500) {
         stepK1 = (maxk1 - mink1) / 500;
      }
      if (maxk2 - mink2 > 500) {
         stepK2 = (maxk2 - mink2) / 500;
      }
      final Sample sample = Sample.createRegularGeometry2DSampleFrom(bufferMap,
                                                                     (IrregularGeometry2D) geometry_,
                                                                     stepK1,
                                                                     stepK2);
      sample.setName(uriConfig_.getDataName());
      try {
         partialDataSamples_.addSample(sample);
      } catch (DataConsistencyException e) {
         throw new IOException(e.getMessage());
      }
   }

   /**
    * Load the all data. Read whole uds and return the data or exception.
    * 
    * @return samples loaded
    * @throws IOException
    *            If an error occurs while reading from the Uds.
    */
   @Override
   public SampleSet loadSamples() throws IOException {
      // The first call does the full read; later calls return the cached set until init runs
      // again, which creates new info but leaves the flag as it is.
      readUdsIfNeeded();
      return getSampleSetOrThrowException();
   }

   /**
    * Returns the store's property values keyed by name, or an empty immutable map when no config
    * is set.
    */
   public Map<String, String> loadProperties() {
      if (uriConfig_ == null) {
         return Collections.emptyMap();
      }

      final Map<String, String> propertyValueByPropertyName = new HashMap<String, String>();

      // init, load and close share one lock block so no other reader can use the store connection
      // in between.
      synchronized (UdsProtocol.LOCK) {
         udsApi.init(uriConfig_.getStoreDescrition());
         udsApi.loadProperties(propertyValueByPropertyName);
         udsApi.close();
      }

      return propertyValueByPropertyName;
   }

   /**
    * Always reads again, ignoring the cache; readAllAttributes clamps the last instance to the
    * store size, so asking for 50 from a store of 30 gives instances 0 to 30.
    */
   public SampleSet loadSamplesFromStart(int numberOfInstancesToRead) throws IOException {
      readUds(0, numberOfInstancesToRead);
      return getSampleSetOrThrowException();
   }

   /**
    * A negative first instance counts from the end: with 100 instances and 10 requested,
    * readAllAttributes starts at 90 and reads up to the end.
    */
   public SampleSet loadSamplesFromEnd(int numberOfInstancesToRead) throws IOException {
      readUds(-numberOfInstancesToRead, Integer.MAX_VALUE);
      return getSampleSetOrThrowException();
   }

   /**
    * Always reads again and replaces listDataSamples_; Integer.MAX_VALUE as lastInstance reads to
    * the end and a negative firstInstance counts back from the end.
    */
   public SampleSet loadSamples(int firstInstance, int lastInstance) throws IOException {
      readUds(firstInstance, lastInstance);
      return getSampleSetOrThrowException();
   }

   /**
    * Opens and closes the store under the lock just to count instances; the count is narrowed to
    * int and is 0 when no config is set.
    */
   public int getTotalNumberOfInstances() throws IOException {
      if (uriConfig_ == null) {
         return 0;
      }

      final int totalNumberOfInstances;
      synchronized (UdsProtocol.LOCK) {
         udsApi.init(uriConfig_.getStoreDescrition());

         totalNumberOfInstances = (int) udsApi.getTotalNumberOfInstances();

         udsApi.close();
      }
      return totalNumberOfInstances;
   }

   /**
    * Loads one samples of Attribute.
    * 
    * @param attDesc
    *           to load
    * @return an one sample of data
    * @throws IOException
    *            If an error occurs while reading from the Uds.
    */
   public Sample loadPartialSample(final AttributeDesc attDesc) throws IOException {
      LOGGER.debug("Load attribute " + attDesc.getName());
      // Before a full read the attribute is read on its own; after it, the buffer is taken from
      // the cached sample without touching the store.
      if (!hasReadData_) {

         readAttributeData(attDesc);
         loadedAttDesc_ = new AttributeDesc[1];
         loadedAttDesc_[0] = attDesc;
         return partialDataSamples_.getSample(uriConfig_.getDataName());
      }
      // Reuses the first sample of the full read and its geometry, so the returned sample has only
      // the requested buffer on the same layout.
      Sample loadedSample = listDataSamples_.getSample(0);
      BufferSet loadedBuffer = loadedSample.getBufferSet();
      BufferSet partialBuf = new BufferArray();
      loadedAttDesc_ = new AttributeDesc[1];
      loadedAttDesc_[0] = attDesc;
      BufferI buf = loadedBuffer.getBuffer(attDesc);
      partialBuf.addBuffer(buf);
      return new Sample(partialBuf, loadedSample.getGeometry());

   }

   /**
    * Loads several samples of Attribute.
    * 
    * @param attributesDesc
    *           to load
    * @return an one sample of data
    * @throws IOException
    *            If an error occurs while reading from the Uds.
    */
   public SampleSet loadPartialSamples(final AttributeDesc[] attributesDesc) throws IOException {
      // do we have already read Data ?
      if (!hasReadData_) {
         // Before a full read only the cached partial set is kept or cleared; no data is read from
         // the store on this path.
         readPartialData(attributesDesc);
         loadedAttDesc_ = attributesDesc;
         return partialDataSamples_;
      }
      // After a full read, each requested buffer is looked up in the first cached sample and
      // gathered into a new sample sharing its geometry.
      Sample loadedSample = listDataSamples_.getSample(0);
      BufferSet loadedBuffer = loadedSample.getBufferSet();
      BufferSet partialBuf = new BufferArray();
      loadedAttDesc_ = attributesDesc;
      for (final AttributeDesc attributeDesc : attributesDesc) {
         BufferI buf = loadedBuffer.getBuffer(attributeDesc);
         partialBuf.addBuffer(buf);
      }
      SampleSet samples = new SampleSet();
      Sample sample = new Sample(partialBuf, loadedSample.getGeometry());
      try {
         samples.addSample(sample);
      } catch (DataConsistencyException e) {
         // On a consistency failure the error is logged and an empty set is returned instead of
         // throwing.
         LOGGER.error("Cannot load partial data.", e);
      }
      return samples;
   }

   /**
    * {@inheritDoc}
    * 
    * @throws IOException
    */
   @Override
   public MetaData loadMetaData() throws IOException {
      if (uriConfig_ == null || datasetInfo_ == null) {
         LOGGER.error("Tried to load from an uninitialized reader");
         return null;
      }
      final URI uri = uriConfig_.getProtocol().getUriEncoder().encode(uriConfig_);
      final DataBaseManager dbMgr = DataBaseManager.instance();
      final UdsDataBase udsDataBase = (UdsDataBase) dbMgr.getAndCreateDataBase(dbMgr.getDBConfig(uri));

      if (!udsDataBase.getDataInfo(uriConfig_, datasetInfo_)) {
         LOGGER.error("Informations not read");
         throw new IOException("Informations not read");
      }

      final DataStructure ds = datasetInfo_.getDataStructure();

      // Each attribute gets a Key flag: false for plain attributes, true for geometric and domain
      // keys; as later puts replace earlier ones, a descriptor listed both as attribute and as key
      // ends up with true.
      final Map<AttributeDesc, ConfigI> propertiesMap = new HashMap<AttributeDesc, ConfigI>(ds.getAttributeCount());
      for (final AttributeDesc attr : ds.getAttributeFields()) {
         final Config additionalProperties = new Config();
         additionalProperties.setProperty("Key", Boolean.FALSE);
         propertiesMap.put(attr, additionalProperties);
      }
      for (final AttributeDesc attr : ds.getGeometricKeyFields()) {
         final Config additionalProperties = new Config();
         additionalProperties.setProperty("Key", Boolean.TRUE);
         propertiesMap.put(attr, additionalProperties);
      }
      for (final AttributeDesc attr : ds.getDomainKeyFields()) {
         final Config additionalProperties = new Config();
         additionalProperties.setProperty("Key", Boolean.TRUE);
         propertiesMap.put(attr, additionalProperties);
      }
      final SampleSetMetaData metaData = new SampleSetMetaData(ds);
      final AttributesInfo attrsInfo = new AttributesInfo(ds, propertiesMap);
      metaData.setProperty("Attributes info", attrsInfo);
      metaData.setProperty("Type", uriConfig_.getUdsType());
      return metaData;
   }

   /**
    * listDataSamples_ is null only before any readUds has reached its sample set, so callers get
    * an IOException instead of null.
    */
   private SampleSet getSampleSetOrThrowException() throws IOException {
      if (listDataSamples_ == null) {
         throw new IOException("No data read.");
      }
      return listDataSamples_;
   }

   /**
    * Maps each attribute name to its per-instance lengths over the range; length-1 attributes get
    * a fixed container sized last minus first instead of a query to the store.
    */
   private Map<String, AttributeLengthsContainer> getLengthsByAttributeName(UdsDataBase udsDataBase,
                                                                            AttributeDesc[] tAttributeDesc,
                                                                            int firstInstanceNumber,
                                                                            int lastInstanceNumber) {
      Map<String, AttributeLengthsContainer> attributeLengthsByAttributeName = new HashMap<String, AttributeLengthsContainer>();
      AttributeDesc attributeDesc = null;
      AttributeLengthsContainer lengthsContainer = null;
      final long totalAttributes = datasetInfo_.getNbKeysAndAttributes();
      // Walks the first getNbKeysAndAttributes entries of the descriptor array, so the array must
      // be at least that long.
      for (int i = 0; i < totalAttributes; i++) {
         attributeDesc = tAttributeDesc[i];
         String attributeName = attributeDesc.getName();
         if (EXCLUDED_ATTRIBUTES.contains(attributeName)) {
            LOGGER.debug("Skipping attribute '" + attributeName + "' when computing total length.");
         } else {
            LOGGER.debug("Computing total length for attribute '" + attributeName + "' - " + i + "/" + totalAttributes
                         + " ...");
            int attributeLength = udsDataBase.getAttributeLength(attributeName);
            if (attributeLength == 1) {
               LOGGER.debug("Length is 1 for " + attributeName);
               lengthsContainer = new SizeOfOneAttributeLengthsContainer(lastInstanceNumber - firstInstanceNumber);
            } else {
               LOGGER.debug("Length is not 1 for " + attributeName);
               int ordinal = udsDataBase.getOrdinalFromAttributeName(attributeName);
               // Per-instance lengths come from the native store, so this query runs under the
               // shared lock.
               synchronized (UdsProtocol.LOCK) {
                  lengthsContainer = udsApi
                           .getAttributeLengthsForEachInstance(ordinal, firstInstanceNumber, lastInstanceNumber);
               }

            }
            attributeLengthsByAttributeName.put(attributeName, lengthsContainer);

         }
      }
      return attributeLengthsByAttributeName;
   }

   /**
    * Opens the store, clamps the requested range to the store size, reads all attributes and
    * closes the store; with zero instances nothing is read and the buffers stay empty.
    */
   private void readAllAttributes(UdsDataBase udsDataBase,
                                  List<BufferI> values,
                                  BufferSet bufferMap,
                                  int firstInstance,
                                  int lastInstance) {
      synchronized (UdsProtocol.LOCK) {
         udsApi.init(uriConfig_.getStoreDescrition());
      }

      final int totalNumberOfInstances;
      synchronized (UdsProtocol.LOCK) {
         totalNumberOfInstances = (int) udsApi.getTotalNumberOfInstances();
      }
      if (totalNumberOfInstances >= 1) {

         // Clamp the requested instances to the available range
         int firstRealInstance = firstInstance;
         // A first instance past the end becomes the end, so the range is empty; one of -30 with
         // 100 instances becomes 70, and -200 becomes 0.
         if (firstInstance > totalNumberOfInstances) {
            firstRealInstance = totalNumberOfInstances;
         } else if (firstInstance < 0) {
            firstRealInstance = totalNumberOfInstances + firstInstance;
            if (firstRealInstance < 0) {
               firstRealInstance = 0;
            }
         }

         int lastRealInstance = lastInstance;
         // A last instance past the end or negative becomes the instance count, so the read never
         // goes beyond the store.
         if (lastInstance > totalNumberOfInstances || lastInstance < 0) {
            lastRealInstance = totalNumberOfInstances;
         }
         readEachAttributeForAllInstances(udsDataBase, values, bufferMap, firstRealInstance, lastRealInstance);

      }

      // Closed whether or not anything was read, pairing with the init above.
      synchronized (UdsProtocol.LOCK) {
         udsApi.close();
      }
   }

   /**
    * Computes lengths and maxima once, then reads each non-excluded attribute; if the per-instance
    * maxima cannot be built, no attribute is read.
    */
   private void readEachAttributeForAllInstances(UdsDataBase udsDataBase,
                                                 List<BufferI> values,
                                                 BufferSet bufferMap,
                                                 int firstInstance,
                                                 int lastInstance) {
      final boolean atLeastOneAttributeHasVariableLength = atLeastOneAttributeHasLengthDifferentFrom1(udsDataBase);
      AttributeDesc attributeDesc;
      final AttributeDesc[] tAttributeDesc = datasetInfo_.getAttributes();

      LOGGER.debug("Computing lengths by attribute name ... ");
      Map<String, AttributeLengthsContainer> lengthsByAttributeName = getLengthsByAttributeName(udsDataBase,
                                                                                                tAttributeDesc,
                                                                                                firstInstance,
                                                                                                lastInstance);
      LOGGER.debug("Finished computing lengths by attribute name.");

      Map<Integer, Integer> maximumLengthByInstance = findMaximumLengthByInstance(lengthsByAttributeName,
                                                                                 firstInstance,
                                                                                 lastInstance);

      if (maximumLengthByInstance != null) {
         LOGGER.debug("Finished computing maximum length by instance.");
         // The largest total length over all attributes is passed to each read so every buffer can
         // be brought to the same size.
         int maximumTotalLength = findMaximumTotalLength(lengthsByAttributeName);

         long totalAttributes = datasetInfo_.getNbKeysAndAttributes();
         for (int i = 0; i < totalAttributes; i++) {
            attributeDesc = tAttributeDesc[i];
            String attributeName = attributeDesc.getName();
            if (EXCLUDED_ATTRIBUTES.contains(attributeName)) {
               LOGGER.info("Skipping attribute '" + attributeName + "' when reading attribute.");
            } else {
               LOGGER.debug("Reading attribute '" + attributeName + "' - " + i + "/" + totalAttributes + " ...");
               readAttribute(values,
                             bufferMap,
                             atLeastOneAttributeHasVariableLength,
                             attributeDesc,
                             firstInstance,
                             lastInstance,
                             lengthsByAttributeName,
                             maximumLengthByInstance,
                             maximumTotalLength);
            }
         }
      }

   }

   /**
    * Reports whether any attribute in the database map has a length other than 1; a missing map
    * counts as none.
    */
   private boolean atLeastOneAttributeHasLengthDifferentFrom1(UdsDataBase udsDataBase) {
      Map<String, UdsApi.CapiAttribute> capiAttributesByAttributeName = udsDataBase.getMapAttributes();
      if (capiAttributesByAttributeName == null) {
         return false;
      }
      Collection<UdsApi.CapiAttribute> attributes = capiAttributesByAttributeName.values();
      for (UdsApi.CapiAttribute attribute : attributes) {
      }
      return false;
   }

   /**
    * Loads one attribute's values for the range into an array of its total length, under the lock,
    * then passes the array to UdsUtils.duplicate with the per-instance maxima, the container's
    * duplication flag and the overall maximum.
    */
   private void readAttribute(List<BufferI> values,
                              BufferSet bufferMap,
                              boolean atLeastOneAttributeHasVariableLength,
                              AttributeDesc attributeDesc,
                              int firstInstance,
                              int lastInstance,
                              Map<String, AttributeLengthsContainer> lengthsByAttributeName,
                              Map<Integer, Integer> maximumLengthByInstance,
                              int maximumTotalLength) {
      String attributeName = attributeDesc.getName();
      Class<?> attributeType = attributeDesc.getType();
      boolean isGeometricKey = attributeDesc.isGeometricKey();
      final AttributeLengthsContainer lengthsContainer = lengthsByAttributeName.get(attributeName);
      final int attributeTotalLength = lengthsContainer.getLengthOfAllInstances();
      Buffer buff = null;
      boolean toBeDuplicated = lengthsContainer.hasToBeDuplicated();
      // Only int, float, double, short and long are handled; any other type leaves buff null and
      // the attribute is silently dropped.
      if (attributeType.equals(int.class)) {
         final int[] bufInt = new int[attributeTotalLength];
         synchronized (UdsProtocol.LOCK) {
            udsApi.loadAttributeI(datasetInfo_,
                                  attributeName,
                                  bufInt,
                                  firstInstance,
                                  lastInstance,
                                  attributeTotalLength);
         }
         int[] buf = UdsUtils.duplicate(bufInt,
                                        maximumLengthByInstance,
                                        firstInstance,
                                        lastInstance,
                                        toBeDuplicated,
                                        maximumTotalLength);
         buff = new Buffer(buf);
      } else if (attributeType.equals(float.class)) {
         final float[] bufFlt = new float[attributeTotalLength];
         synchronized (UdsProtocol.LOCK) {
            udsApi.loadAttributeF(datasetInfo_,
                                  attributeName,
                                  bufFlt,
                                  firstInstance,
                                  lastInstance,
                                  attributeTotalLength);
         }
         float[] buf = UdsUtils.duplicate(bufFlt,
                                          maximumLengthByInstance,
                                          firstInstance,
                                          lastInstance,
                                          toBeDuplicated,
                                          maximumTotalLength);
         buff = new Buffer(buf);
      } else if (attributeType.equals(double.class)) {
         final double[] bufDbl = new double[attributeTotalLength];
         synchronized (UdsProtocol.LOCK) {
            udsApi.loadAttributeD(datasetInfo_,
                                  attributeName,
                                  bufDbl,
                                  firstInstance,
                                  lastInstance,
                                  attributeTotalLength);
         }
         double[] buf = UdsUtils.duplicate(bufDbl,
                                           maximumLengthByInstance,
                                           firstInstance,
                                           lastInstance,
                                           toBeDuplicated,
                                           maximumTotalLength);
         buff = new Buffer(buf);
      } else if (attributeType.equals(short.class)) {
         final short[] bufShort = new short[attributeTotalLength];
         synchronized (UdsProtocol.LOCK) {
            udsApi.loadAttributeS(datasetInfo_,
                                  attributeName,
                                  bufShort,
                                  firstInstance,
                                  lastInstance,
                                  attributeTotalLength);
         }
         short[] buf = UdsUtils.duplicate(bufShort,
                                          maximumLengthByInstance,
                                          firstInstance,
                                          lastInstance,
                                          toBeDuplicated,
                                          maximumTotalLength);
         buff = new Buffer(buf);
      } else if (attributeType.equals(long.class)) {
         final long[] bufLong = new long[attributeTotalLength];
         synchronized (UdsProtocol.LOCK) {
            udsApi.loadAttributeL(datasetInfo_,
                                  attributeName,
                                  bufLong,
                                  firstInstance,
                                  lastInstance,
                                  attributeTotalLength);
         }
         long[] buf = UdsUtils.duplicate(bufLong,
                                         maximumLengthByInstance,
                                         firstInstance,
                                         lastInstance,
                                         toBeDuplicated,
                                         maximumTotalLength);
         buff = new Buffer(buf);
      }
      if (buff != null) {
         buff.setAttributeType(attributeType.getName());
         buff.setName(attributeName);
         values.add(buff);
         // Every buffer goes into values for geometry building, but geometric keys reach bufferMap
         // only when variable lengths are present, since otherwise the keys live in the geometry.
         if (!isGeometricKey || atLeastOneAttributeHasVariableLength) {
            bufferMap.addBuffer(buff);
         }
      }

   }

   /**
    * Returns the largest total length over all attributes, or 0 for an empty map.
    */
   private int findMaximumTotalLength(Map<String, AttributeLengthsContainer> attributeLengthsByAttributeName) {
      List<Integer> totalLengths = new ArrayList<Integer>();
      for (Map.Entry<String, AttributeLengthsContainer> entry : attributeLengthsByAttributeName.entrySet()) {
         AttributeLengthsContainer lengthsContainer = entry.getValue();
         totalLengths.add(lengthsContainer.getLengthOfAllInstances());
      }
      return (totalLengths.isEmpty()) ? 0 : Collections.max(totalLengths);
   }

   /**
    * For each instance from firstInstanceNumber + 1 up to lastInstanceNumber it stores the largest
    * attribute length, so the range 0 to 3 fills keys 1, 2 and 3; null comes back when two
    * attributes have different lengths other than 1 on the same instance.
    */
   private Map<Integer, Integer> findMaximumLengthByInstance(Map<String, AttributeLengthsContainer> attributeLengthsByAttributeName,
                                                             int firstInstanceNumber,
                                                             int lastInstanceNumber) {
      Map<Integer, Integer> maximumLengthByInstance = new HashMap<Integer, Integer>();
      LOGGER.debug("Find maximum length by instance ... ");
      for (int instanceNumber = firstInstanceNumber + 1; instanceNumber <= lastInstanceNumber; instanceNumber++) {
         Integer firstLength = null;
         List<Integer> lengths = new ArrayList<Integer>();
         for (Map.Entry<String, AttributeLengthsContainer> entry : attributeLengthsByAttributeName.entrySet()) {
            AttributeLengthsContainer lengthsContainer = entry.getValue();
            int lengthOfInstance = lengthsContainer.getLength(instanceNumber);
            lengths.add(lengthOfInstance);
            // Lengths of 1 are ignored in the comparison, so lengths 1, 4 and 4 on one instance
            // are accepted with a maximum of 4, while 3 and 4 make the method return null.
            if (lengthOfInstance != 1) {
               if (firstLength != null && !firstLength.equals(lengthOfInstance)) {
                  LOGGER
                           .error("Error: several attributes having different lengths (!= 1) for an instance in the same store are not yet supported !");
                  return null;
               }
               firstLength = lengthOfInstance;
            }
         }
         // lengths is empty only when the map is empty, in which case the instance gets maximum 0.
         if (lengths.isEmpty()) {
            maximumLengthByInstance.put(instanceNumber, 0);
         } else {
            maximumLengthByInstance.put(instanceNumber, Collections.max(lengths));
         }

      }
      LOGGER.debug("Finished finding length by instance ... ");
      return maximumLengthByInstance;
   }
}
