/*
 * Reads a Libris 2D HZ file into a SampleSet holding one sample, whose geometry is built from the
 * CDP keys for the configured data name and whose single buffer holds the matching times. init
 * must run first: it decodes the URI into the file path and data name and creates the scanner that
 * the other methods use. loadSamples scans the whole file once and caches the result, so later
 * calls return the same SampleSet. loadMetaData runs a header-only scan with the same scanner and
 * describes one CDP key and one float TIME attribute.
 */
package ru.telbeza.core.business.io.protocols.libris.lhz;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.toolkit.gct.scanner.FileScanner;
import ru.telbeza.toolkit.gct.scanner.LHZScanner;

/**
 * A reader for Libris 2D HZ files, typically traveltime picking files for
 * seismic. It supports only Libris traveltime picking with 1 CDP geometry and
 * 1 scalar attribute.
 */
public final class LibrisLhzReader extends SampleSetReader {

  // //////////////////////////////////////////
  // Private fields
  // //////////////////////////////////////////
  private static final Logger LOGGER =
      Logger.getLogger(LibrisLhzReader.class);

  /** The file to read. */
  private File file_;

  /**
   * Name passed to the scanner to pick which CDP and time buffers are read; taken from the decoded
   * URI in init.
   */
  private String dataName_;

  /** The lhz scanner. */
  private LHZScanner lhzScanner_;
  /** The samples read from the file. */
  private SampleSet samples_;

  /**
   * Set only after the SampleSet is fully built, so a scan that throws leaves it false and the
   * next loadSamples call scans again.
   */
  private boolean hasReadInputFile_ = false;

  // //////////////////////////////////////////
  // Initialization
  // //////////////////////////////////////////

  @Override
  public Status init(final URI uri) {
    // Getting connection details
    final URIConfig config =
        IOBuilder.instance().getURIEncoder(uri).decode(uri);
    // A URI that cannot be decoded leaves every field unset, so later calls on this reader have no
    // file or scanner.
    if (config == null) {
      return Status.fromError("Cannot decode the URI: " + uri);
    }

    // The cast assumes a file-based config; any other decoded config type fails here with a
    // ClassCastException.
    this.file_ = new File(((FileURIConfigI)config).getFilePath());
    this.dataName_ = config.getDataName();
    this.lhzScanner_ = new LHZScanner(FileScanner.FULL_SCAN);

    return Status.fromSuccess();
  }

  public String loadType() {
    return "HZ";
  }

  public String loadDomain() {
    return "2D";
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
      // The mode is set again because loadMetaData switches the shared scanner to HEADER_SCAN, and
      // a header-only scan would not fill the data buffers.
      lhzScanner_.setScanMode(FileScanner.FULL_SCAN);
      lhzScanner_.scan(file_);

      final int[] keyBuffer = lhzScanner_.getCDPBuffer(dataName_);
      // A null buffer means the scanner found no CDP data under dataName_.
      if (keyBuffer == null) {
        throw new IOException("Cannot read this libris.");
      }

      // Each CDP value becomes one key, and the time buffer below is read at the same positions,
      // so key j pairs with time j.
      final IrregularGeometry1D geometry = new IrregularGeometry1D(keyBuffer);

      geometry.setKeyName("CDP");
      geometry.setAttributeType("CDP");

      final Buffer buffer = new Buffer(lhzScanner_.getTimeBuffer(dataName_));
      buffer.setName("Time");
      buffer.setAttributeType("TIME");

      final BufferSet bufferMap = new BufferArray();
      bufferMap.addBuffer(buffer);

      final Sample sample = new Sample(bufferMap, geometry);

      samples_ = new SampleSet();
      try {
        samples_.addSample(sample);

      } catch (final DataConsistencyException e) {
        // The failure is logged with its cause and rethrown as an IOException, so callers of
        // loadSamples handle a single exception type.
        LOGGER.error("Reader bug: consistency mismatch between the samples", e);
        throw new IOException(
            "Reader bug: consistency mismatch between the samples");
      }

      hasReadInputFile_ = true;

    }
  }

  @Override
  public MetaData loadMetaData() {
    // Guards calls made before init, when no file or scanner exists yet.
    if (file_ == null) {
      LOGGER.error("Tried to load from an uninitialized reader");
      return null;
    }

    final DataStructure structure = new DataStructure();

    // This leaves the scanner in header mode, which is why readFileIfNeeded resets the mode before
    // its full scan.
    lhzScanner_.setScanMode(FileScanner.HEADER_SCAN);
    lhzScanner_.scan(file_);

    final String keyName = "CDP";
    structure.addGeometricKey("CDP", keyName);
    structure.getField(keyName).setLegacyName("4");
    structure.addAttribute("TIME", "Time", float.class);

    final SampleSetMetaData metaData = new SampleSetMetaData(structure);

    metaData.setProperty("Type", "HZ");
    metaData.setProperty("Domain", "2D");

    return metaData;

  }
}
