/*
 * Writes a SampleSet as a Libris HZ text file: one header line, then for each sample an "H<n> = "
 * line followed by its non-NaN values paired with their CDP keys and wrapped at 80 characters. The
 * target path comes from init or the name constructor, and both check that the parent directory is
 * writable. Each dump call opens the file, overwrites it and closes it at the end. canDump accepts
 * only a SampleSetData with exactly one sample, one geometry key and one attribute. dump itself
 * loops over every sample and throws on any sample whose domain is not 2D.
 */
package ru.telbeza.core.business.io.protocols.libris.lhz;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.protocols.libris.LibrisURIConfig;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

/**
 * A writer for Libris 2D HZ files, typically traveltime picking files for
 * seismic. It supports only Libris traveltime picking with 1 CDP geometry and
 * 1 scalar attribute.
 */
public final class LibrisLhzWriter extends SampleSetWriter {

  // //////////////////////////////////////////
  // Private fields
  // //////////////////////////////////////////
  private static final Logger LOGGER =
      Logger.getLogger(LibrisLhzWriter.class);

  /**
   * Target file path; it must be set by the named constructor or by init before dump opens it.
   */
  private String filePath_;

  // //////////////////////////////////////////
  // Constructors
  // //////////////////////////////////////////
  public LibrisLhzWriter() {

  }

  /**
   * Instantiates a new libris lhz writer.
   *
   * @param fname the file name to write to
   */
  public LibrisLhzWriter(final String fname) {
    filePath_ = fname;

    // The constructor only logs denied access and still builds the writer; the failure shows up
    // when dump tries to open the file.
    if (!checkFileAccess()) {
      LOGGER.error("Parent directory write access is denied for " + fname);
    }
  }

  // //////////////////////////////////////////
  // Initialization
  // //////////////////////////////////////////

  @Override
  public Status init(final URI uri) {
    // Getting connection details
    final LibrisURIConfig config =
        (LibrisURIConfig)IOBuilder.instance().getURIEncoder(uri).decode(uri);
    if (config == null) {
      return Status.fromErrorType(
          Translator.translate("FAILED_TO_DECODE_URI") + " " + uri,
          Status.IO_ERROR);
    }

    this.filePath_ = config.getFilePath();

    // Write access is checked on the parent directory, so a file that does not exist yet can still
    // pass.
    if (!checkFileAccess()) {
      return Status.fromErrorType(
          Translator.translate("PARENT_DIRECTORY_WRITE_ACCESS_IS_DENIED_FOR")
          + " " + filePath_, Status.UNAUTHORIZED_CREATION);
    }

    return Status.fromSuccess();
  }

  /**
   * Check if the parent directory has write access.
   *
   * @return true if write access is enabled.
   */
  private boolean checkFileAccess() {
    // Resolved to an absolute path so a bare file name still has a parent
    final File file = new File(filePath_).getAbsoluteFile();
    return file.getParentFile().canWrite();
  }

  // //////////////////////////////////////////
  // Business methods
  // //////////////////////////////////////////

  @Override
  public Status dump(final SampleSet dataSamples) throws IOException {
    // The file is opened on each dump call, and FileWriter truncates any existing content.
    PrintWriter writer = null;
    try {
      writer = new PrintWriter(new BufferedWriter(new FileWriter(filePath_)));
    } catch (final IOException e) {
      // A failure to open is returned as a Status rather than thrown.
      return Status.fromException(e);
    }

    // The buffer starts out holding the header, so the first "H1 = " lands on that same line: "*
    // LIBRI HZ  1" plus padding, then "H1 = ".
    StringBuffer sbFile = new StringBuffer();

    final int nbSamples = dataSamples.getSize();


    // Writing the libris file header
    sbFile.append("* LIBRI HZ  1                 ");
    for (int i = 0; i < nbSamples; i++) {
      final Sample sample = dataSamples.getSample(i);
      final String domain = DataDictionary.getDomain(sample.getDataStructure());
      if (!domain.equals("2D")) {
        throw new IOException(
            "The domain of the datasample must be 2D to write Libris LHZ");
      }

      final BufferSet bufferSet = sample.getBufferSet();
      // Getting the data
      final BufferI buffer1 = bufferSet.getBuffer(0);
      if (buffer1 == null) {
        throw new IOException("No data found in this data sample");
      }

      // Getting the geometry
      final Geometry1D geom1d = (Geometry1D)sample.getGeometry();
      if (geom1d == null) {
        throw new IOException("No geometry found in this data sample");
      }

      // Writing the libris header line
      if (sbFile.length() > 0) {
        // Taken only for the first sample; after each sample sbFile is reset to empty, so "H2 = "
        // and later labels use the else branch, whose 30 spaces align them under "H1 = ".
        sbFile.append("H" + (i + 1) + " = ");
      } else {
        sbFile.append("                              H" + (i + 1) + " = ");
      }
      writer.print(sbFile.toString());
      writer.println();

      // Writing the libris data
      sbFile = new StringBuffer("   ");
      // The geometry capacity sets how many entries are written, and each value and key is read at
      // the same index j.
      final long nbData = geom1d.getCapacity();
      for (long j = 0; j < nbData; j++) {
        int cdp = -1;
        final float value = buffer1.getFloat(j);
        // NaN values are skipped
        if (value == value) {
          cdp = geom1d.getKey(j);
        } else {
          continue;
        }
        // For example, value 1.5 at CDP 100 gives "1.5( 100), ", which is 11 characters.
        final String couple = value + "( " + cdp + "), ";
        // Before a pair would push the line past 80 characters, the current line is flushed and a
        // new one starts with a three-space indent, so a line whose three-space indent is followed
        // by a single pair can still exceed 80.
        if (sbFile.length() + couple.length() > 80) {
          writer.print(sbFile.toString());
          writer.println();
          sbFile = new StringBuffer();
          sbFile.append("   ");
        }
        sbFile.append(couple);
      }
      // Flushes the last partial line, which is only the indent if every value of the sample was
      // NaN.
      writer.print(sbFile.toString());
      writer.println();
      sbFile = new StringBuffer();

    }

    // Close File
    writer.close();

    return Status.fromSuccess();
  }

  @Override
  public Status dump(final SampleSet sampleset, final MetaData metadata)
      throws IOException {
    // The metadata is not used; the output depends only on the samples.
    return dump(sampleset);
  }

  @Override
  public Status canDump(final Object data, final URIConfig uriConfig) {
    if (data instanceof SampleSetData) {
      final SampleSetData ssData = (SampleSetData)data;
      final SampleSet sampleSet = ssData.getSampleSet();
      // Only single-sample sets are accepted here, although dump can write several.
      if (sampleSet.getSize() != 1) {
        return Status.fromErrorType(
            Translator.translate("WRITER_CAN_ONLY_DUMP_1_SAMPLE_RECEIVED") + " "
                + sampleSet.getSize(), Status.IO_ERROR);
      }

      // one key is allowed
      final int nbKeys = sampleSet.getSample(0).getGeometry().getNbKeys();
      // The key must be the single CDP key that is paired with each value in dump.
      if (nbKeys != 1) {
        return Status.fromErrorType(
            Translator.translate("UNSUPPORTED_GEOMETRY"), Status.IO_ERROR);
      }

      // only one value is allowed
      if (sampleSet.getSample(0).getNbAttributes() != 1) {
        // Exactly one attribute is required, matching dump, which reads only buffer 0.
        return Status.fromErrorType(
            Translator.translate("UNSUPPORTED_DATA_STRUCTURE"),
            Status.IO_ERROR);
      }

      return Status.fromSuccess();
    } else {
      // Anything that is not a SampleSetData is rejected as an IO error.
      return Status.fromErrorType(
          Translator.translate("DATA_IS_NOT_A_SAMPLESETDATA"), Status.IO_ERROR);
    }
  }

}
