/*
 * Writes a SampleSet holding one Sample as a Libris mute text file. init or the path constructor
 * opens a buffered PrintWriter on the target path, and dump walks the rows of the mute buffer,
 * skipping rows whose offset is NaN. For each kept row it writes a header line whenever key 1, key
 * 2 or the water-bottom value changes, then appends an "M<mute>X<offset>, " couple to an indented
 * line that is flushed before it grows past 80 characters. dump closes the writer at the end, so
 * one instance produces one file. canDump checks sample count, key count and attribute count.
 */
package ru.telbeza.core.business.io.protocols.libris.lmu;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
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
 * Libris LMU (mute) file writer.
 *
 */

public final class LibrisLmuWriter extends SampleSetWriter {

  /**
   * Opened by init or the path constructor; it stays null if neither ran or opening failed, and
   * dump requires it.
   */
  private PrintWriter writer_;
  private String filePath_;
  /**
   * Reused across calls and reset at the start of init and dump.
   */
  private Status status_ = new Status();

  private static final Logger LOG = Logger.getLogger(LibrisLmuWriter.class);

  public LibrisLmuWriter() {
  }

  public LibrisLmuWriter(String filePath) {
    filePath_ = filePath;
    try {
      // An IOException is only logged, leaving writer_ null.
      writer_ = new PrintWriter(new BufferedWriter(new FileWriter(filePath_)));
    } catch (IOException e) {
      LOG.error("Failed to initialize writer for " + filePath, e);
    }
  }

  /**
   * Initialize the LMU writer.
   *
   * @param uri
   *          URI of the data that has to be written
   * @return status of the initialization
   */

  @Override
  public Status init(URI uri) {

    // Clears the previous call's result before this one is evaluated.
    status_.reset();
    // The decoded config is cast to LibrisURIConfig, so the URI must decode to a Libris config.
    LibrisURIConfig config = (LibrisURIConfig) IOBuilder.instance().getURIEncoder(uri)
        .decode(uri);

    if (config != null) {
      filePath_ = config.getFilePath();
      try {
        writer_ = new PrintWriter(new BufferedWriter(new FileWriter(filePath_)));
        status_.setSuccess(true);
      } catch (IOException e) {
        // Opening failed: the status carries the exception message, and success is not set.
        status_.setShortMsg(e.getMessage());
      }
    }

    return status_;
  }

  @Override
  public Status dump(SampleSet sampleset) throws IOException {

    status_.reset();
    // Holds the line being built; it is written out and replaced whenever a header or a full line
    // must be emitted.
    StringBuffer sbFile = new StringBuffer();
    // init header
    sbFile.append("* LIBRI MU  1                 ");

    // Only the first sample is written; canDump requires exactly one.
    Sample sample = sampleset.getSample(0);
    BufferSet bufferSet = sample.getBufferSet();

    Geometry geom = sample.getGeometry();
    if (geom == null) {
      throw new IOException("No data found in this data sample");
    }

    // get the domain
    String domain = DataDictionary.getDomain(sample.getDataStructure());

    BufferI waterBottom = null;
    int attNumber = 0;

    if ((domain.equals("F2D")) || (domain.equals("F3D"))) {// F2D or F3D

      waterBottom = bufferSet.getBufferFromAttributeType("FD");

      attNumber++;

      if (waterBottom == null) {
        throw new IOException("No water bottom data found in this data sample");
      }
    }

    // Offset
    BufferI offset = bufferSet.getBufferFromAttributeType("OFF");
    if (offset == null) {
      throw new IOException("No offset data found in this data sample");
    }
    attNumber++;

    // Mute
    BufferI mute = bufferSet.getBufferFromAttributeType("MUT");

    if (mute == null) {
      throw new IOException("No mute data found in this data sample");
    }
    int nbKeys = 0;

    Geometry2D geom2d = null;
    Geometry1D geom1d = null;

    nbKeys = geom.getNbKeys();

    if (nbKeys == 2) {
      geom2d = (Geometry2D) geom;
    } else if (nbKeys == 1) {
      geom1d = (Geometry1D) geom;
    }

    // The row count comes from the mute buffer; offset and water bottom are read with the same
    // index, so they must be at least as long.
    long nbData = mute.getSize();
    // The -1 sentinels make the first kept row count as a change for key 2 and water bottom,
    // unless its actual value equals -1.
    long oldKey1 = -1;
    long oldKey2 = -1;
    float oldWaterBottom = -1;
    boolean firstDefinedRow = true;

    for (long i = 0; i < nbData; i++) {

      float offsetValue = offset.getFloat(i);
      float muteValue = mute.getFloat(i);

      // test if data is undefined (NaN)
      boolean isUndef = false;

      // A float is unequal to itself only when it is NaN. Only the offset is tested, so a NaN mute
      // with a valid offset is still written.
      if (offsetValue != offsetValue) {
        isUndef = true;
      }

      // the data is defined
      if (!isUndef) {

        if (nbKeys == 2) {
          // The header block is written on the first defined row, which may not be index 0 if
          // row 0 was NaN.
          if (firstDefinedRow) {
            firstDefinedRow = false;

            // The WORD prefix is written only when the legacy name parses as an int, for example
            // "5" gives "WORD5 = ".
            if (geom2d.getLegacyKey1Name() != null) {
              try {
                int nb = Integer.parseInt(geom2d.getLegacyKey1Name());
                sbFile.append("WORD" + nb + " = ");
              } catch (NumberFormatException e) {
                // non-numeric legacy key name: skipped
              }
            }

            // With legacy names "5" and "7" and key 1 = 100, the first output line becomes "*
            // LIBRI MU  1                 WORD5 = LINE100,WORD7,".
            sbFile.append("LINE" + geom2d.getKey1(i) + ',');

            if (geom2d.getLegacyKey2Name() != null) {
              try {
                int nb = Integer.parseInt(geom2d.getLegacyKey2Name());
                sbFile.append("WORD" + nb + ",");

              } catch (NumberFormatException e) {
                // non-numeric legacy key name: skipped
              }
            }
            oldKey1 = geom2d.getKey1(i);

          } else {

            // A change of key 1 flushes the pending line and writes "   LINE<key>, " on its own
            // line. Key-2 and water-bottom headers then follow as their values change.
            if (oldKey1 != geom2d.getKey1(i)) {

              writer_.print(sbFile.toString());
              writer_.println();
              sbFile = new StringBuffer();
              sbFile.append("   LINE" + geom2d.getKey1(i) + ", ");

              writer_.print(sbFile.toString());
              writer_.println();
              sbFile = new StringBuffer("   ");
              oldKey1 = geom2d.getKey1(i);

            }
          }

          // A change of key 2 flushes any non-blank pending text, then writes "   (<key2>)=" on
          // its own line. For key 2 = 40 this gives "   (40)=".
          if ((oldKey2 != geom2d.getKey2(i))) {

            if (sbFile.toString().trim().length() > 0) {
              writer_.print(sbFile.toString());
              writer_.println();
              sbFile = new StringBuffer("   ");
            }
            sbFile = new StringBuffer("   (");
            sbFile.append(geom2d.getKey2(i) + ")=");
            writer_.print(sbFile.toString());
            writer_.println();
            oldKey2 = geom2d.getKey2(i);
            sbFile = new StringBuffer("   ");

          }
        } else if (nbKeys == 1) {

          // In F3D the header line gets "WORDn = LINE<key>," and oldKey1 is set, so the check
          // below stays silent for the first row. In other domains only "WORDn," is appended and
          // oldKey1 stays -1.
          if (firstDefinedRow) {
            firstDefinedRow = false;

            if (domain.equals("F3D")) {
              if (geom1d.getLegacyKeyName() != null) {
                try {
                  int nb = Integer.parseInt(geom1d.getLegacyKeyName());
                  sbFile.append("WORD" + nb + " = ");
                } catch (NumberFormatException e) {
                  // non-numeric legacy key name: skipped
                }
              }

              sbFile.append("LINE" + geom1d.getKey(i) + ',');
              oldKey1 = geom1d.getKey(i);
              writer_.print(sbFile.toString());
              writer_.println();
              sbFile = new StringBuffer("   ");

            }

            if (!domain.equals("F3D")) {
              if (geom1d.getLegacyKeyName() != null) {
                try {
                  int nb = Integer.parseInt(geom1d.getLegacyKeyName());
                  sbFile.append("WORD" + nb + ',');
                } catch (NumberFormatException e) {
                  // non-numeric legacy key name: skipped
                }

              }
            }

          }

          // In non-F3D domains the first row reaches this branch. It flushes the header line and
          // writes "   (<key>)=", for example "   (12)=". In F3D a key change writes "
          // LINE<key>, " instead.
          if (oldKey1 != geom1d.getKey(i)) {

            writer_.print(sbFile.toString());
            writer_.println();
            if (domain.equals("F3D")) {
              sbFile = new StringBuffer("   LINE" + geom1d.getKey(i) + ", ");
            } else {
              sbFile = new StringBuffer("   (");
              sbFile.append(geom1d.getKey(i) + ")=");
            }
            writer_.print(sbFile.toString());
            writer_.println();
            oldKey1 = geom1d.getKey(i);
            sbFile = new StringBuffer("   ");
          }

        }

        // Outside these domains waterBottom is null, so this check protects that dereference.
        if ((domain.equals("F2D")) || (domain.equals("F3D"))) {
          // water bottom
          if ((oldWaterBottom != waterBottom.getFloat(i))) {

            if (sbFile.toString().trim().length() > 0) {
              writer_.print(sbFile.toString());
              writer_.println();
            }
            sbFile = new StringBuffer("   (IQ");
            sbFile.append(waterBottom.getFloat(i));
            sbFile.append(")=");
            writer_.print(sbFile.toString());
            writer_.println();
            oldWaterBottom = waterBottom.getFloat(i);
            sbFile = new StringBuffer("   ");
          }
        }

        // Mute 250.0 and offset 1000.0 give the 15-character couple "M250.0X1000.0, ".
        StringBuffer couple = new StringBuffer().append("M" + muteValue + "X"
                                                             + offsetValue + ", ");

        // keep lines within 80 characters
        if ((sbFile.length() + couple.length()) > 80) {
          writer_.print(sbFile.toString());
          writer_.println();
          sbFile = new StringBuffer("   ");
        }

        sbFile.append(couple);
      }
    }
    // Flushes whatever remains, even a bare indent when the last row ended a line.
    writer_.print(sbFile.toString());
    writer_.println();

    // Closing flushes the buffered output; later dump calls on this instance write nothing to the
    // file.
    writer_.close();
    status_.setSuccess(true);
    return status_;
  }

  @Override
  public Status dump(SampleSet sampleset, MetaData metadata) throws IOException {
    // The metadata is ignored; output depends only on the sample set.
    return dump(sampleset);
  }

  @Override
  public Status canDump(Object data, URIConfig uriConfig) {
    // Any object other than SampleSetData is refused with an empty message.
    if (data instanceof SampleSetData) {
      SampleSetData ssData = (SampleSetData) data;
      SampleSet sampleSet = ssData.getSampleSet();
      // The file format holds one sample, so any other sample count is refused and reported.
      if (sampleSet.getSize() != 1) {
        return Status.fromErrorType(Translator.translate("WRITER_CAN_ONLY_DUMP_1_SAMPLE_RECEIVED") + " " + sampleSet.getSize(), Status.IO_ERROR);
      }
      Geometry geometry = sampleSet.getSample(0).getGeometry();
      if (geometry == null) {
        return Status.fromErrorType(Translator.translate("UNSUPPORTED_GEOMETRY"), Status.IO_ERROR);
      }
      int nbKeys = geometry.getNbKeys();
      // Zero, one or two keys are accepted; with zero keys dump writes no key headers, only
      // water-bottom headers and couples.
      if (nbKeys > 2) {
        return Status.fromErrorType(Translator.translate("UNSUPPORTED_GEOMETRY"), Status.IO_ERROR);
      }
      int nbAtt = sampleSet.getSample(0).getNbAttributes();
      // Between 1 and 4 attributes inclusive are accepted; zero or more than four is reported as
      // an unsupported structure.
      return (nbAtt > 0 && nbAtt <= 4) ? Status.DEFAULT_SUCCESS
        : Status.fromErrorType(Translator.translate("UNSUPPORTED_DATA_STRUCTURE"), Status.IO_ERROR);
    }
    return Status.fromErrorType("", Status.IO_ERROR);
  }

}
