/*
 * Reads a dataset from a Tango server through the native loader and turns it into Sample objects
 * on a two-key IrregularGeometry2D. A configuration must come from the constructor or init before
 * any read. loadSamples triggers one full read of every int and float attribute; it sets
 * hasReadData_ and caches the result in listDataSamples_. Before that full read, the partial
 * loaders query the server themselves: they fetch only the requested attributes plus the geometric
 * keys, and place the result in partialDataSamples_. After it, they cut buffers out of the cached
 * sample instead. Every native call that reads data runs inside a block synchronized on
 * TangoProtocol.LOCK.
 */
package ru.telbeza.core.business.io.protocols.tango;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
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
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;

/**
 * Reader for tango protocol. Read a data from server and create corresponding
 * Sample(s), see syntax.
 * 
 **/
public class TangoDatasetReader extends SampleSetReader {
  
  private static final Logger LOGGER = Logger.getLogger(TangoDatasetReader.class);

  /**
   * Decoded location of the dataset, null until the constructor or init supplies it; every native
   * call receives it.
   */
  private TangoURIConfig uriConfig_;

  /**
   * Filled in place by the native getDataInfo before each read, giving element count, attribute
   * descriptions and geometric keys.
   */
  private TangoDatasetInfo datasetInfo_;
  /**
   * Result of the full read; after a successful read it holds the one sample built by
   * readTangoIfNeeded.
   */
  private SampleSet listDataSamples_;
  /**
   * Shared, reused set for the partial readers; it is cleared or recreated at the start of each
   * partial read, so a returned set changes on the next call.
   */
  private SampleSet partialDataSamples_;
  /**
   * Attributes of the last partial request, kept so readPartialData can decide whether its
   * previous set may be returned unchanged.
   */
  private AttributeDesc[] loadedAttDesc_;

  /**
   * Set to true only once a full read has added its sample; from then on, partial loads use
   * listDataSamples_ instead of the server.
   */
  private boolean hasReadData_ = false;
  /**
   * Geometry cached by readAttributeData so the keys are loaded once per configuration; init sets
   * it back to null.
   */
  private Geometry geometry_;

  /**
   * Create an empty TangoReader without uri configuration. The configuration
   * is set later by init(URI).
   */
  public TangoDatasetReader() {
    // uriConfig_ stays null here, so getType returns null and loadMetaData returns null until init
    // is called.
    datasetInfo_ = new TangoDatasetInfo();
  }

  /**
   * Create an empty TangoReader with the specified uri configuration. (Not
   * recommended for a simple use, uri configuration is automatically done by
   * DataFormat class.)
   * 
   * @param info Uri configuration.
   */
  public TangoDatasetReader(TangoURIConfig info) {
    uriConfig_ = info;
    datasetInfo_ = new TangoDatasetInfo();
  }

  @Override
  public Status init(URI uri) {
    // The encoder is chosen from the URI itself, and its result is cast, so the URI must be one
    // whose encoder yields a TangoURIConfig.
    uriConfig_ = (TangoURIConfig) IOBuilder.instance().getURIEncoder(uri).decode(uri);
    datasetInfo_ = new TangoDatasetInfo();
    // Clearing the cached geometry forces readAttributeData to load the keys of the newly
    // configured dataset.
    geometry_ = null;
    // The status fails only when decoding produced null.
    return Status.fromCondition(uriConfig_ != null);
  }
  
  public String getType() {
    return uriConfig_ != null ? uriConfig_.getType() : null;
  }

  /**
   * Read data corresponding to the uri configuration. Fills listDataSamples_.
   * @throws IOException 
   */
  private void readTangoIfNeeded() throws IOException {

    if(!hasReadData_) {
      // The flag is set only once a sample has been read, so a failed read is tried again.
      listDataSamples_ = null;
      partialDataSamples_ = null;

      // Checked before taking the lock, so a missing library gives a clear message instead of the
      // false returned by getDataInfo.
      if(!TangoNativeCodeLoader.hasLoaded()) {
        throw new IOException("Library libJCapi not loaded !");
      }
      synchronized(TangoProtocol.LOCK) {
        // Fills datasetInfo_ with the counts and descriptions used by the loop below.
        if(!TangoNativeCodeLoader.instance().getDataInfo(uriConfig_, datasetInfo_)) {
          LOGGER.error("Informations not read");
          throw new IOException("Informations not read");
        }
      }

      listDataSamples_ = new SampleSet();

      // Holds every loaded buffer, keys included, so getGeometryFromReadData can find the keys by
      // name; bufferMap receives only the non-key attributes.
      List<BufferI> values = new ArrayList<>(datasetInfo_.getNbKeysAndAttributes());

      BufferSet bufferMap = new BufferArray();
      AttributeDesc[] Tattribute_desc = datasetInfo_.getAttributes();
      // Types other than int, float and double produce no buffer and are skipped entirely.
      for(int i = 0; i < datasetInfo_.getNbKeysAndAttributes(); i++) {
        AttributeDesc attribute_desc = Tattribute_desc[i];
        String attribute_name = attribute_desc.getName();
        Class attribute_type = attribute_desc.getType();
        boolean is_geometric_key = attribute_desc.isGeometricKey();
        Buffer buff = null;

        if(attribute_type.equals(Integer.TYPE)) {
          // Each array is sized by the dataset element count, and the native call fills it in
          // place.
          int[] bufInt = new int[datasetInfo_.getNbElements()];

          TangoNativeCodeLoader.instance().loadAttributeI(uriConfig_, attribute_name, bufInt);
          buff = new Buffer(bufInt);
        }
        else if(attribute_type.equals(Float.TYPE)) {
          float[] bufFlt = new float[datasetInfo_.getNbElements()];

          TangoNativeCodeLoader.instance().loadAttributeF(uriConfig_, attribute_name, bufFlt);
          buff = new Buffer(bufFlt);
        }
        else if(attribute_type.equals(double.class)) {
          double[] bufDbl = new double[datasetInfo_.getNbElements()];
          buff = new Buffer(bufDbl);
        }

        if(buff != null) {
          buff.setAttributeType(attribute_type.getName());
          buff.setName(attribute_name);
          values.add(buff);
          // Key buffers stay out of bufferMap, so the sample data holds only attributes and the
          // keys appear only through the geometry.
          if(!is_geometric_key) {
            bufferMap.addBuffer(buff);
          }
        }
      }

      Geometry geometry = getGeometryFromReadData(values, datasetInfo_);
      if(geometry == null) {
        LOGGER.error("Informations not read");
        throw new IOException("Informations not read");
      }
      
      Sample sample = null;
      if (geometry instanceof IrregularGeometry2D) {
        long mink1 = ((IrregularGeometry2D) geometry).getMinKey1();
        // Only an IrregularGeometry2D gets a sample; any other geometry leaves listDataSamples_
        // empty, and since hasReadData_ stays false the read is tried again.
        long mink2 = ((IrregularGeometry2D) geometry).getMinKey2();
        long maxk1 = ((IrregularGeometry2D) geometry).getMaxKey1();
        long maxk2 = ((IrregularGeometry2D) geometry).getMaxKey2();

        // memory limitations
        int stepK1 = 1;
        int stepK2 = 1;
        // Caps each axis at about 500 steps; a key span of 1200 gives 1200 / 500 = 2, a span of
        // 1499 also gives 2, and a span of exactly 500 keeps a step of 1.
        if((maxk1 - mink1) > 500){
          stepK1 = (int) ((maxk1 - mink1) / 500);
        }
        if((maxk2 - mink2) > 500){
          stepK2 = (int) ((maxk2 - mink2) / 500);
        }
        // The same step pair is passed to the sample factory together with the non-key buffers and
        // the irregular geometry.
        sample = Sample.createRegularGeometry2DSampleFrom(bufferMap, (IrregularGeometry2D) geometry, stepK1, stepK2);
        sample.setName(uriConfig_.getDataName());
        try {
          listDataSamples_.addSample(sample);
        } catch(DataConsistencyException e) {
          throw new IOException(e.getMessage());
        }
        // Only reached after the sample was added, so every exception above leaves the flag false.
        hasReadData_ = true;
      }
    }
  }

  /**
   * Read the requested attributes and the geometric keys. Fills
   * partialDataSamples_.
   * @throws IOException 
   */
  private void readPartialData(AttributeDesc[] attDesc) throws IOException {

    /**
     * verify if it is needed to read again
     */
    boolean same = true;
    // The previous set is kept only when both the set and loadedAttDesc_ exist, the lengths match
    // and every equals check in the nested loops passes; any mismatch clears the set and forces a
    // read.
    if(partialDataSamples_ != null && loadedAttDesc_ != null) {

      if(loadedAttDesc_.length == attDesc.length) {
        for(int i = 0; same && i < loadedAttDesc_.length; i++) {
          AttributeDesc desc = loadedAttDesc_[i];
          for(int j = 0; j < attDesc.length; j++) {
            if(!desc.equals(attDesc[j])) {
              same = false;
              partialDataSamples_.clear();
              break;
            }
          }
        }
      }
      else {
        same = false;
        partialDataSamples_.clear();
      }
    }
    else {
      // With no previous request recorded, the set is created on first use or emptied, and a read
      // always follows.
      if(partialDataSamples_ == null) {
        partialDataSamples_ = new SampleSet();
      }
      else {
        partialDataSamples_.clear();
      }
      same = false;
    }

    if(!same) {
      /**
       *  Load complete dataset infomation to get size
       */
      if(!TangoNativeCodeLoader.hasLoaded()) {
        throw new IOException("Library libJCapi not loaded !");
      }
      synchronized(TangoProtocol.LOCK) {
        if(!TangoNativeCodeLoader.instance().getDataInfo(uriConfig_, datasetInfo_)) {
          LOGGER.error("Informations not read");
          throw new IOException("Informations not read");
        }
      }
      /**
       *  Prepare arguments
       */
      int keyCount = datasetInfo_.getGeometricNbKeys();
      int selCount = keyCount + attDesc.length;

      List<BufferI> values = new ArrayList<>(selCount);
      int[] indexAtt = new int[selCount];
      String[] attName = new String[selCount];
      Class[] attKey = new Class[selCount];

      int i = 0;
      while(i < keyCount) {
        attName[i] = datasetInfo_.getAttributeName(i);
        attKey[i] = datasetInfo_.getTangoCodeOFAttribute(i);
        // The index is evaluated before the increment, so indexAtt[i] receives the old value of i;
        // with two keys the first slots become 0 and 1.
        indexAtt[i] = i++;
      }
      
      int j = 0;
      for(int k = keyCount; k < selCount; k++) {
        attName[k] = attDesc[j].getName();
        attKey[k] = attDesc[j].getType();
        // Requested attributes are located in the dataset by name, not by their position in
        // attDesc.
        indexAtt[k] = datasetInfo_.getRangeAttributeName(attName[k]);
        j++;
      }

      /**
       *  Load attributes requested
       */
      synchronized(TangoProtocol.LOCK) {

        // The lock is held across every load, so another reader cannot interleave native calls
        // between the keys and the attributes.
        for(int k = 0; k < selCount; k++) {
          String attribute_name = attName[k];
          Class attribute_type = attKey[k];
          Buffer buff = null;

          if(attribute_type.equals(Integer.TYPE)) {
            int[] bufInt = new int[datasetInfo_.getNbElements()];

            TangoNativeCodeLoader.instance().loadAttributeI(uriConfig_, attribute_name, bufInt);
            buff = new Buffer(bufInt);
          }
          else if(attribute_type.equals(Float.TYPE)) {
            float[] bufFlt = new float[datasetInfo_.getNbElements()];

            TangoNativeCodeLoader.instance().loadAttributeF(uriConfig_, attribute_name, bufFlt);
            buff = new Buffer(bufFlt);
          }
          else if(attribute_type.equals(double.class)) {
            double[] bufDbl = new double[datasetInfo_.getNbElements()];
            buff = new Buffer(bufDbl);
          }

          if(buff != null) {
            buff.setAttributeType(attribute_type.getName());
            buff.setName(attribute_name);
            values.add(buff);
          }
        }
      }

      // The key buffers sit at the front of values, which is why the attribute buffers are then
      // taken starting at position keyCount.
      Geometry geometry = getGeometryFromReadData(values, datasetInfo_);
      BufferSet bufferMap = new BufferArray();
      int pos = keyCount;
      for(int k = 0; k < attDesc.length; k++) {
        // Only the requested attributes go into the sample; the keys reach it only through the
        // geometry.
        Buffer data = (Buffer) values.get(pos);
        data.setAttributeType(attName[pos]);
        data.setName(attName[pos]);
        bufferMap.addBuffer(data);
        pos++;
      }
      // Unlike the other two paths, this sample uses the geometry directly, with no step sizes.
      Sample sample = new Sample(bufferMap, geometry);
      sample.setName(uriConfig_.getDataName());
      try {
        partialDataSamples_.addSample(sample);
      } catch(DataConsistencyException e) {
        throw new IOException(e.getMessage());
      }

    }
  }

  /**
   * Find a geometry object in read data.
   * @param readValues Buffers read, including the geometric keys.
   * @param datasetInfo Dataset information describing the geometric keys.
   * @return The geometry, or null if the dataset does not have two geometric keys.
   * @throws IOException 
   */
  private Geometry getGeometryFromReadData(List<BufferI> readValues, TangoDatasetInfo datasetInfo) throws IOException {

    Geometry geometry = null;

    /**
     * Load keys used for geometry.
     */

    int nb_geometric_key = datasetInfo.getGeometricNbKeys();

    // The geometric keys are described separately from the loaded buffers, and buffers are matched
    // to them by name.
    AttributeDesc[] Tkey_desc = datasetInfo.getGeometricKeys();
    // Any key count other than two gives null. readTangoIfNeeded and readAttributeData turn null
    // into an IOException.
    if(nb_geometric_key != 2) {
      return null;
    }
    // Only the first two key descriptions are used, and the guard above ensures exactly two exist.
    String key1_name = Tkey_desc[0].getName();
    String key2_name = Tkey_desc[1].getName();
    Class key1_type = Tkey_desc[0].getType();
    Class key2_type = Tkey_desc[1].getType();
    Buffer key1_buffer = null;
    Buffer key2_buffer = null;

    // Every buffer is scanned; if both key names are equal, only key1_buffer can match, and the
    // null check below then throws.
    for(int i = 0; i < readValues.size(); i++) {
      Buffer buffer = (Buffer) readValues.get(i);
      if(Objects.equals(buffer.getName(), key1_name)) {
        key1_buffer = buffer;
      }
      else if(Objects.equals(buffer.getName(), key2_name)) {
        key2_buffer = buffer;
      }
    }

    // Either key missing from the loaded buffers, for example because its type was skipped, ends
    // the read with an IOException.
    if(key1_buffer == null || key2_buffer == null) {
      LOGGER.error("Tshe nature of the keys is not integer values");
      throw new IOException("The nature of the keys is not integer values");
    }
    if(key1_buffer.getType() != int.class && key2_buffer.getType() != int.class) {
      LOGGER.error("The nature of the keys is not integer values");
      throw new IOException("The nature of the keys is not integer values");
    }
    // Both key buffers are converted to int arrays, so the geometry holds integer key coordinates.
    geometry = new IrregularGeometry2D(key1_buffer.toIntArray(), key2_buffer.toIntArray());
    ((IrregularGeometry2D) geometry).setKeyNames(key1_name, key2_name);
    ((IrregularGeometry2D) geometry).setAttributeTypeKeys(key1_name, key2_name);

    return geometry;
  }

  /**
   * Read a single attribute and, if not known yet, the geometry. Fills
   * partialDataSamples_.
   * @throws IOException 
   */
  private void readAttributeData(AttributeDesc attDesc) throws IOException {

    /**
     * reset partial samples
     */
    if(partialDataSamples_ == null) {
      // Every single-attribute read starts from an empty set, with no reuse check as in
      // readPartialData.
      partialDataSamples_ = new SampleSet();
    }
    else {
      partialDataSamples_.clear();
    }

    /**
     *  Load complete dataset infomation to get size
     */
    if(!TangoNativeCodeLoader.hasLoaded()) {
      throw new IOException("Library libJCapi not loaded !");
    }

    // The information is refreshed even when geometry_ is cached, because the element count sizes
    // the attribute buffer.
    synchronized(TangoProtocol.LOCK) {
      if(!TangoNativeCodeLoader.instance().getDataInfo(uriConfig_, datasetInfo_)) {
        LOGGER.error("Informations not read");
        throw new IOException("Informations not read");
      }
    }
    /**
     *  Prepare arguments
     */
    List<BufferI> values = new ArrayList<>(1);
    int[] indexAtt = new int[1];
    String[] attName = new String[1];
    Class[] attKey = new Class[1];

    attName[0] = attDesc.getName();
    attKey[0] = attDesc.getType();
    // The attribute is located by name in the dataset information.
    indexAtt[0] = datasetInfo_.getRangeAttributeName(attName[0]);

    /**
     *  Load attributes requested
     */
    synchronized(TangoProtocol.LOCK) {

      String attribute_name = attName[0];
      Class attribute_type = attKey[0];
      Buffer buff = null;

      // Same type dispatch as the other readers; only int and float attributes are filled through
      // native calls.
      if(attribute_type.equals(Integer.TYPE)) {
        int[] bufInt = new int[datasetInfo_.getNbElements()];

        TangoNativeCodeLoader.instance().loadAttributeI(uriConfig_, attribute_name, bufInt);
        buff = new Buffer(bufInt);
      }
      else if(attribute_type.equals(Float.TYPE)) {
        float[] bufFlt = new float[datasetInfo_.getNbElements()];

        TangoNativeCodeLoader.instance().loadAttributeF(uriConfig_, attribute_name, bufFlt);
        buff = new Buffer(bufFlt);
      }
      else if(attribute_type.equals(double.class)) {
        double[] bufDbl = new double[datasetInfo_.getNbElements()];
        buff = new Buffer(bufDbl);
      }

      if(buff != null) {
        buff.setAttributeType(attribute_type.getName());
        buff.setName(attribute_name);
        values.add(buff);
      }

    }

    // ---- Create a Sample for complete attribute geometry ----
    BufferSet bufferMap = new BufferArray();
    // The single buffer in values is the requested attribute, since the keys are loaded into a
    // separate list below.
    Buffer data = (Buffer) values.get(0);
    data.setAttributeType(attName[0]);
    data.setName(attName[0]);
    bufferMap.addBuffer(data);

    // geometry_ is cached across calls until init, so every later attribute of the dataset reuses
    // the first geometry that was read.
    if(geometry_ == null) {

      // The keys are read from the first keyCount dataset positions, as in readPartialData, and
      // are kept apart from the attribute buffer.
      int keyCount = datasetInfo_.getGeometricNbKeys();
      List<BufferI> Keyvalues = new ArrayList<>(keyCount);
      int[] indexKey = new int[keyCount];
      String[] keyName = new String[keyCount];
      Class[] keyAttType = new Class[keyCount];

      int i = 0;
      while(i < keyCount) {
        keyName[i] = datasetInfo_.getAttributeName(i);
        keyAttType[i] = datasetInfo_.getTangoCodeOFAttribute(i);
        // Same post-increment pattern as in readPartialData: indexKey ends up as 0, 1, and so on.
        indexKey[i] = i++;
      }
      synchronized(TangoProtocol.LOCK) {

        for(int k = 0; k < keyCount; k++) {
          String attribute_name = keyName[k];
          Class attribute_type = keyAttType[k];
          Buffer buff = null;

          if(attribute_type.equals(Integer.TYPE)) {
            int[] bufInt = new int[datasetInfo_.getNbElements()];

            TangoNativeCodeLoader.instance().loadAttributeI(uriConfig_, attribute_name, bufInt);
            buff = new Buffer(bufInt);
          }
          else if(attribute_type.equals(Float.TYPE)) {
            float[] bufFlt = new float[datasetInfo_.getNbElements()];

            TangoNativeCodeLoader.instance().loadAttributeF(uriConfig_, attribute_name, bufFlt);
            buff = new Buffer(bufFlt);
          }
          else if(attribute_type.equals(double.class)) {
            double[] bufDbl = new double[datasetInfo_.getNbElements()];
            buff = new Buffer(bufDbl);
          }

          if(buff != null) {
            buff.setAttributeType(attribute_type.getName());
            buff.setName(attribute_name);
            Keyvalues.add(buff);
          }
        }
      }

      // The result is stored in the field before the null check; a null geometry is therefore not
      // cached as a usable value.
      geometry_ = getGeometryFromReadData(Keyvalues, datasetInfo_);
      if(geometry_ == null) {
        LOGGER.error("Informations not read");
        throw new IOException("Informations not read");
      }
    }

    // The cast holds because getGeometryFromReadData returns either an IrregularGeometry2D or
    // null, and null has already thrown.
    long mink1 = ((IrregularGeometry2D) geometry_).getMinKey1();
    long mink2 = ((IrregularGeometry2D) geometry_).getMinKey2();
    long maxk1 = ((IrregularGeometry2D) geometry_).getMaxKey1();
    long maxk2 = ((IrregularGeometry2D) geometry_).getMaxKey2();

    // tricky memory limitations
    int stepK1 = 1;
    int stepK2 = 1;
    // Same 500-step cap as the full read: a span of 2000 gives a step of 4.
    if((maxk1 - mink1) > 500){
      stepK1 = (int) ((maxk1 - mink1) / 500);
    }
    if((maxk2 - mink2) > 500){
      stepK2 = (int) ((maxk2 - mink2) / 500);
    }
    
    // The sample is named after the dataset, which is how loadPartialSample finds it again in the
    // set.
    Sample sample = Sample.createRegularGeometry2DSampleFrom(bufferMap, (IrregularGeometry2D) geometry_, stepK1, stepK2);
    sample.setName(uriConfig_.getDataName());
    try {
      partialDataSamples_.addSample(sample);
    } catch(DataConsistencyException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Return SampleSet object (does read if not).
   * @return SampleSet object.
   * @throws IOException 
   */
  @Override
  public SampleSet loadSamples() throws IOException {
    // Performs the full read at most once; later calls return the cached set.
    readTangoIfNeeded();
    if(listDataSamples_ == null) {
      throw new IOException("No data read.");
    }
    return listDataSamples_;
  }

  /**
   * Return Sample object containing the specified attribute.
   * @param attDesc Description of the attribute to be read.
   * @return Sample object.
   * @throws IOException 
   */
  public Sample loadPartialSample(AttributeDesc attDesc) throws IOException {
    LOGGER.debug("Load attribute " + attDesc.getName());
    // Before a full read, only this attribute and, if not cached yet, the geometry are fetched
    // from the server.
    if(!hasReadData_) {
      this.readAttributeData(attDesc);
      loadedAttDesc_ = new AttributeDesc[1];
      loadedAttDesc_[0] = attDesc;
      // The lookup uses the dataset name that readAttributeData gave to the sample.
      return partialDataSamples_.getSample(uriConfig_.getDataName());
    }
    else {
      // After a full read, no server call is made: the buffer for attDesc and the geometry come
      // from the cached full sample.
      Sample loadedSample = listDataSamples_.getSample(0);
      BufferSet loadedBuffer = loadedSample.getBufferSet();
      BufferSet partialBuf = new BufferArray();
      // Recorded so that a later loadPartialSamples call compares against this single attribute.
      loadedAttDesc_ = new AttributeDesc[1];
      loadedAttDesc_[0] = attDesc;
      BufferI buf = loadedBuffer.getBuffer(attDesc);
      partialBuf.addBuffer(buf);
      return new Sample(partialBuf, loadedSample.getGeometry());
    }
  }

  /**
   * Return SampleSet object containing the specified attributes.
   * @param attDesc List of attributes description to be read.
   * @return SampleSet object.
   * @throws IOException 
   */
  public SampleSet loadPartialSamples(AttributeDesc[] attDesc) throws IOException {
    if(!hasReadData_) {
      // The descriptors are stored after the read, so the next call can compare its request with
      // this one.
      this.readPartialData(attDesc);
      loadedAttDesc_ = attDesc;
      return partialDataSamples_;
    }
    else {
      // Same reuse as in loadPartialSample, but for several attributes placed into one sample.
      Sample loadedSample = listDataSamples_.getSample(0);
      BufferSet loadedBuffer = loadedSample.getBufferSet();
      BufferSet partialBuf = new BufferArray();
      loadedAttDesc_ = attDesc;
      for(int i = 0; i < attDesc.length; i++) {
        BufferI buf = loadedBuffer.getBuffer(attDesc[i]);
        partialBuf.addBuffer(buf);
      }
      SampleSet samples = new SampleSet();
      Sample sample = new Sample(partialBuf, loadedSample.getGeometry());
      // A consistency error here is only logged, and the caller receives an empty set instead of
      // an exception.
      try {
        samples.addSample(sample);
      } catch(DataConsistencyException e) {
        LOGGER.error("Cannot load partial data.", e);
      }
      return samples;
    }
  }

  @Override
  public MetaData loadMetaData () throws IOException {
    // Returns null instead of throwing when no configuration was set, so callers must check the
    // result.
    if (uriConfig_ != null && datasetInfo_ != null) {
      // The URI is rebuilt from the configuration to find the matching database configuration.
      URI uri = uriConfig_.getProtocol().getUriEncoder().encode(uriConfig_);
  
      DataBaseManager dbMgr = DataBaseManager.instance();  
      TangoDataBase tangoDataBase = (TangoDataBase) dbMgr.getAndCreateDataBase(dbMgr.getDBConfig(uri));
      
      // This call also refreshes datasetInfo_, whose data structure then forms the metadata.
      if(TangoNativeCodeLoader.instance().getDataInfo(uriConfig_, datasetInfo_)) {
        DataStructure structure = datasetInfo_.getDataStructure();
        int nb_attributes = datasetInfo_.getNbKeysAndAttributes();
        
        SampleSetMetaData metaData = new SampleSetMetaData(structure);
        // The only property added is the dataset type from the configuration.
        metaData.setProperty("Type", uriConfig_.getType());
  
        return metaData;
      } else {
        LOGGER.error("Informations not read");
        throw new IOException("Informations not read");
      }
    } else {
      LOGGER.error("Tried to load from an uninitialized reader");
      return null;
    }
  }
}
