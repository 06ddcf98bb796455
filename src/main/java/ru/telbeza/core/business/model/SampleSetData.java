/*
 * Holds one SampleSet as a GeoData, moves it to and from storage through the reader and writer,
 * and forwards sample and structure operations to it. The set is created lazily: getSampleSet
 * makes an empty one when none is held, and most accessors go through it, while the getSample
 * variants and isLoaded read the field directly. loadData pulls metadata and then samples from the
 * reader and derives the domain from the loaded data structure; unloadData drops samples, reader
 * and writer together. Key and attribute additions go to the set's DataStructure, which
 * forceGetDataStructure creates and attaches on first use.
 */
package ru.telbeza.core.business.model;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.GeoDataReader;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;

public class SampleSetData extends GeoData {
  
  private static final Logger LOGGER =
          Logger.getLogger(SampleSetData.class);

  private SampleSet samples_;

  public SampleSetData(URI sourceURI) {
    super(sourceURI);
  }

  public SampleSetData(URIConfig sourceURIConfig) {
    super(IOBuilder.instance().buildURI(sourceURIConfig));
  }

  public SampleSetData(String version, String ident, String domain, String type) {
    super(version, ident, domain, type);
  }
  
  public SampleSetData(String version, String ident, String domain) {
    super(version, ident, domain);
  }

  /**
   * These return null instead of creating a set, so they never change what isLoaded reports.
   */
  public Sample getSample(int index) {
    return (samples_ == null ? null : samples_.getSample(index));
  }
  public Sample getSample(String name) {
    return (samples_ == null ? null : samples_.getSample(name));
  }
  public Sample getSample() {
    return (samples_ == null ? null : samples_.getSample(0));
  }

  /**
   * Assumes getMetaData yields a SampleSetMetaData; without a reader, the metadata already held is
   * used to derive the domain.
   */
  public void loadMetaData() throws IOException {
    GeoDataReader reader = (GeoDataReader) getReader();
    if (reader != null) {
      importMetaData(reader.loadMetaData());
    }
    DataStructure struct = ((SampleSetMetaData) getMetaData()).getDataStructure();
    if (struct != null) {
      setDomain(DataDictionary.getDomain(struct));
    }
    else {
      LOGGER.info("The SampleSetMetaData did not provide a DataStructure");
    }
  }

  /**
   * Metadata is imported before samples so both come from the same reader, and setSampleSet logs a
   * warning if samples were already held. Without a reader, samples held from an earlier load or
   * from addSample still satisfy the check and drive the domain.
   */
  public void loadData() throws IOException {
    SampleSetReader reader = (SampleSetReader) getReader();
    if (reader != null) {
      importMetaData(reader.loadMetaData());
      setSampleSet(reader.loadSamples());
    }
    if (samples_ == null) {
      throw new IOException("Unable to load samples [unknown exception]");
    }
    setDomain(DataDictionary.getDomain(samples_.getDataStructure()));
  }

  /**
   * Because the reader and writer are cleared too, a later load or dump works only with whatever
   * getReader and getWriter then return.
   */
  public void unloadData() {
    samples_ = null;
    setReader(null);
    setWriter(null);
  }

  /**
   * Because getSampleSet creates an empty set, calling getSize, addSample or any other forwarding
   * method on an unloaded object makes this return true.
   */
  public boolean isLoaded() {
    return (samples_ != null);
  }

  public void dumpData() throws IOException {
    SampleSetWriter writer = (SampleSetWriter) getWriter();
    if (writer == null) {
      throw new IOException("Unable to dump samples: could not get a writer.");
    }
    doDump(writer);
  }

  /**
   * IOBuilder supplies the writer for the given URI; the writer held by this object is not used
   * and stays unchanged.
   */
  public void dumpTo(URI uri) throws IOException {
    SampleSetWriter writer = (SampleSetWriter) IOBuilder.instance()
            .getWriter(uri);
    doDump(writer);
  }

  /**
   * Going through getSampleSet means an unloaded object dumps an empty set rather than failing; a
   * failing Status is logged as a writer error and rethrown as an IOException.
   */
  private void doDump(SampleSetWriter writer) throws IOException {
    Status s = writer.dump(getSampleSet(), getMetaData());
    if (s.hasFailed()) {
      LOGGER.error("There is a bug in " + writer.getClass().getName()
              + ": dump(SampleSet,MetaData) should never return a "
              + "failing Status.");
      throw new IOException(s.getShortMsg());
    }
    s.getWarningType();
  }

  protected MetaData buildMetaData() {
    return new SampleSetMetaData(getDataStructure());
  }

  public SampleSet getSampleSet() {
    if (samples_ == null) {
      samples_ = new SampleSet();
    }
    return samples_;
  }

  public void setSampleSet(SampleSet data) {
    setSamples(data);
  }

  /**
   * The new set replaces the old one by reference, and passing null returns the object to the
   * unloaded state.
   */
  public void setSamples(SampleSet data) {
    if (samples_ != null) {
      LOGGER.warn("Overwriting the DataSampleSet in " + this);
    }
    samples_ = data;
  }

  public void addSample(Sample data) throws DataConsistencyException {
    getSampleSet().addSample(data);
  }

  public void addAll(Collection dataCollection) throws
          DataConsistencyException {
    getSampleSet().addAll(dataCollection);
  }

  public void removeSample(Sample data) {
    getSampleSet().removeSample(data);
  }

  public void removeSample(int index) {
    getSampleSet().removeSample(index);
  }

  public void removeSample(String keyName) {
    getSampleSet().removeSample(keyName);
  }

  public int getSize() {
    return getSampleSet().getSize();
  }

  public int getNbPoints() {
    return getSampleSet().getNbPoints();
  }

  public Iterator getSamples() {
    return getSampleSet().iterator();
  }

  public void clear() {
    getSampleSet().clear();
  }

  public void removeAllSamples() {
    getSampleSet().removeAllSamples();
  }

  public AttributeDesc[] getAttributes() {
    return forceGetDataStructure().getAttributeFields();
  }

  public AttributeDesc[] getKeysAndAttributes() {
    return forceGetDataStructure().getFields();
  }

  public String[] getAttributeNames() {
    AttributeDesc[] fields = getAttributes();
    return extractNames(fields);
  }

  public String[] getKeyNames() {
    DataStructure struct = forceGetDataStructure();
    AttributeDesc[] fields = struct.getGeometricKeyFields();
    return extractNames(fields);
  }

  public void addKey(String newField) {
    forceGetDataStructure().addGeometricKey(newField);
  }

  public void addKey(String name, Class jtype) {
    forceGetDataStructure().addGeometricKey(name, name, jtype);
  }

  public void addKey(String newField, String newType) {
    forceGetDataStructure().addGeometricKey(newField, newType);
  }

  public void addKey(
          String newField,
          String newType,
          String legacyName) {
    forceGetDataStructure().addGeometricKey(newField, newType);
    getDataStructure().getField(newType).setLegacyName(legacyName);
  }

  public void addKey(
          String newField,
          String newType,
          String legacyName,
          Class jtype) {
    forceGetDataStructure().addField(true, newField, newType, jtype);
    getDataStructure().getField(newType).setLegacyName(legacyName);
  }

  public void addAttribute(String newField, Class newType) {
    forceGetDataStructure().addAttribute(newField, newType);
  }

  public void addAttribute(String newField, String newType, Class jtype) {
    forceGetDataStructure().addAttribute(newType, newField, jtype);
  }

  public DataStructure getDataStructure() {
    return forceGetDataStructure();
  }

  /**
   * Creates and attaches an empty DataStructure when the set has none, so callers always get a
   * non-null structure to add keys and attributes to. A DataConsistencyException from attaching is
   * logged, and the new structure is returned anyway.
   */
  private DataStructure forceGetDataStructure() {
    DataStructure result = getSampleSet().getDataStructure();
    if (result == null) {
      result = new DataStructure();
      try {
        getSampleSet().setDataStructure(result);
      }
      catch (DataConsistencyException e) {
        LOGGER.error(
                "Structural consistency error, this is a bug because the SampleSet was supposed to be empty",
                e);
      }
    }
    return result;
  }

  /**
   * Keeps the order of the given fields, so the names line up index for index with getAttributes
   * or the key fields.
   */
  private static String[] extractNames(AttributeDesc[] fields) {
    String[] result = new String[fields.length];
    for (int i = 0; i < fields.length; i++) {
      result[i] = fields[i].getName();
    }
    return result;
  }
}
