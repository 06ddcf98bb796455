/*
 * Reads a Libris mute file through an LMUScanner and turns it into a SampleSet holding one Sample.
 * A full scan in readFileIfNeeded builds a geometry from the zero, one or two keys the scanner
 * reports. It then attaches offset and mute buffers, plus a water-bottom buffer for the F2D and
 * F3D domains, and caches the result so later loadSamples calls do not rescan. loadMetaData runs a
 * header-only scan and describes the same keys and attributes in a DataStructure. The no-argument
 * constructor leaves the file and scanner null, so init must succeed before any load call.
 */
package ru.telbeza.core.business.io.protocols.libris.lmu;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry0D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.toolkit.gct.scanner.FileScanner;
import ru.telbeza.toolkit.gct.scanner.LMUScanner;

/**
 * Libris LMU (mute) file reader.
 *
 */
public final class LibrisLmuReader extends SampleSetReader {

  private static final Logger LOGGER = Logger.getLogger(LibrisLmuReader.class);

  /**
   * Set together with lmuScanner_ by the path constructor or by init, always with a full-scan
   * scanner.
   */
  private File                 file_;
  private LMUScanner           lmuScanner_;

  /**
   * Becomes true only after a full scan has produced a sample, so a failed read is retried on the
   * next call.
   */
  private boolean              hasReadInputFile_ = false;

  private SampleSet            samples_;


  /**
   * Leaves file_ and lmuScanner_ null; init must be called before loading.
   */
  public LibrisLmuReader() {}

  public LibrisLmuReader(String file_path) {
    file_ = new File(file_path);
    lmuScanner_ = new LMUScanner(FileScanner.FULL_SCAN);
  }

  @Override
  public Status init(URI uri) {

    // The decoded config is cast to FileURIConfigI, so the URI's encoder must produce a file-based
    // config.
    URIConfig config = IOBuilder.instance().getURIEncoder(uri).decode(uri);
    if (config != null) {
      file_ = new File(((FileURIConfigI) config).getFilePath());
      lmuScanner_ = new LMUScanner(FileScanner.FULL_SCAN);
      return Status.fromSuccess();
    }
    // On failure the reader keeps whatever file and scanner it had before.
    return Status.fromError("Cannot decode the URI: " + uri);
  }

  public String loadType() {
    return "MU";
  }

  public String loadDomain() {
    // Reports the domain from the scanner's most recent scan, whether full or header-only.
    return lmuScanner_.getDomain(null);
  }


  @Override
  public SampleSet loadSamples() throws IOException {
    readFileIfNeeded();
    if (samples_ == null) {
      throw new IOException("No data read.");
    }
    return samples_;
  }

  private void readFileIfNeeded() throws IOException {
    if (!hasReadInputFile_) {
      // scan mode 0: full read of the file
      lmuScanner_.setScanMode(FileScanner.FULL_SCAN);
      lmuScanner_.scan(file_);

      // creating the geometry
      Geometry geometry = null;
      int nbKeys = lmuScanner_.getNbKeys();
      // A key count other than 0, 1 or 2 leaves geometry null, and the sample is built without a
      // geometry.
      if (nbKeys == 1) {
        IrregularGeometry1D geom = new IrregularGeometry1D(lmuScanner_.getKey1Buffer());
        geom.setKeyName(lmuScanner_.getKey1Name());
        geom.setAttributeType(lmuScanner_.getKey1Type());
        // The numeric key number becomes the legacy name as text, for example 5 becomes "5"; the
        // writer parses it back to emit "WORD5".
        geom.setLegacyKeyName(lmuScanner_.getKey1Number() + "");
        geometry = geom;
      } else if (nbKeys == 2) {
        IrregularGeometry2D geom = new IrregularGeometry2D(lmuScanner_.getKey1Buffer(),
            lmuScanner_.getKey2Buffer());
        geom.setKeyNames(lmuScanner_.getKey1Name(), lmuScanner_.getKey2Name());
        geom.setAttributeTypeKeys(lmuScanner_.getKey1Type(), lmuScanner_.getKey2Type());
        geom.setLegacyKeyNames(lmuScanner_.getKey1Number() + "", lmuScanner_.getKey2Number() + "");
        geometry = geom;
      } else if (nbKeys == 0) {
        geometry = new Geometry0D();
      }

      BufferSet bufferMap = new BufferArray();
      // Water bottom exists only in the F2D and F3D domains; its "FD" type is the one the writer
      // looks up.
      if (lmuScanner_.getDomain(null).equals("F2D") || lmuScanner_.getDomain(null).equals("F3D")) {// Water Bottom
        Buffer waterBottom = new Buffer(lmuScanner_.getWaterBottomBuffer());
        waterBottom.setName("Water Bottom");
        waterBottom.setAttributeType("FD");
        bufferMap.addBuffer(waterBottom);
      }
      //reading offset info
      Buffer offset = new Buffer(lmuScanner_.getOffsetBuffer());
      // The "OFF" and "MUT" attribute types are the keys the writer uses to find these buffers.
      offset.setName("Offset");
      offset.setAttributeType("OFF");
      bufferMap.addBuffer(offset);
      //reading mute info
      Buffer mute = new Buffer(lmuScanner_.getMuteBuffer());
      mute.setName("Mute");
      mute.setAttributeType("MUT");
      bufferMap.addBuffer(mute);
      //building sample
      Sample sample = new Sample(bufferMap, geometry);
      // samples_ is assigned before addSample, so a consistency failure leaves an empty set cached
      // while hasReadInputFile_ stays false.
      samples_ = new SampleSet();
      try {
        samples_.addSample(sample);
      } catch (DataConsistencyException e) {
        LOGGER.error("Reader bug: consistency mismatch between the samples", e);
        throw new IOException("Reader bug: consistency mismatch between the samples");
      }
      // Set last, so only a fully built sample marks the file as read.
      hasReadInputFile_ = true;
    }
  }


  @Override
  public MetaData loadMetaData() {
    // Guards against use before init or the path constructor.
    if (file_ == null) {
      LOGGER.error("Tried to load from an uninitialized reader");
      return null;
    }

    DataStructure structure = new DataStructure();

    // scan mode 1: header only
    lmuScanner_.setScanMode(FileScanner.HEADER_SCAN);
    // The header scan replaces the scanner's state; a later loadSamples still does its own full
    // scan.
    lmuScanner_.scan(file_);

    String key1Name = null;
    String key2Name = null;
    String key1Legacy = null;
    String key2Legacy = null;
    int nbKeys = lmuScanner_.getNbKeys();
    // Two keys register both geometric keys; one key registers only the first; any other count
    // adds no geometric key. Each field is looked up by its key type to attach the legacy name.
    switch (nbKeys) {
      case 2:
        key1Name = lmuScanner_.getKey1Name();
        key1Legacy = lmuScanner_.getKey1Number() + "";
        structure.addGeometricKey(key1Name, lmuScanner_.getKey1Type());
        structure.getField(lmuScanner_.getKey1Type()).setLegacyName(key1Legacy);
        key2Name = lmuScanner_.getKey2Name();
        key2Legacy = lmuScanner_.getKey2Number() + "";
        structure.addGeometricKey(key2Name, lmuScanner_.getKey2Type());
        structure.getField(lmuScanner_.getKey2Type()).setLegacyName(key2Legacy);
        break;
      case 1:
        key1Name = lmuScanner_.getKey1Name();
        key1Legacy = lmuScanner_.getKey1Number() + "";
        structure.addGeometricKey(key1Name, lmuScanner_.getKey1Type());
        structure.getField(lmuScanner_.getKey1Type()).setLegacyName(key1Legacy);
        break;
      default:
        break;
    }

    // Attributes are added in the same order and under the same types as the buffers built in
    // readFileIfNeeded.
    if (lmuScanner_.getDomain(null).equals("F2D") || lmuScanner_.getDomain(null).equals("F3D")) {// Water Bottom
      structure.addAttribute("FD", "Water Bottom", float.class);
    }
    structure.addAttribute("OFF", "Offset", float.class);
    structure.addAttribute("MUT", "Mute", float.class);

    SampleSetMetaData metaData = new SampleSetMetaData(structure);
    metaData.setProperty("Type", loadType());
    // loadDomain reads the domain from the header scan just performed.
    metaData.setProperty("Domain", loadDomain());
    return metaData;
  }

}
