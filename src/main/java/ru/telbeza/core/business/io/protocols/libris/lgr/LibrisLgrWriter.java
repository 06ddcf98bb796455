package ru.telbeza.core.business.io.protocols.libris.lgr;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.ParameterSet;
import ru.telbeza.core.business.io.ParameterSetWriter;
import ru.telbeza.core.business.io.protocols.libris.LibrisURIConfig;
import ru.telbeza.core.business.model.ParameterSetData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * The writer for the Libris .LGR file format.
 */
public final class LibrisLgrWriter extends ParameterSetWriter {

  // /////////////////////////////////////////////
  // Private fields
  // /////////////////////////////////////////////
  private PrintWriter writer_;
  private String filePath_;
  private Status status_ = new Status();
  /** The logger. */
  private static final Logger LOG =
      Logger.getLogger(LibrisLgrWriter.class);

  // /////////////////////////////////////////////
  // Constructors
  // /////////////////////////////////////////////
  /**
   * Instantiates a new libris lgr writer.
   */
  public LibrisLgrWriter() {
  }

  /**
   * Instantiates a new libris lgr writer.
   * 
   * @param fname the file name to write to
   */
  public LibrisLgrWriter(final String fname) {
    filePath_ = fname;
    try {
      // On failure writer_ stays null and only a log entry records it; a later dumpParameters call
      // then fails on the null writer.
      writer_ = new PrintWriter(new BufferedWriter(new FileWriter(filePath_)));

    } catch (final IOException e) {
      LOG.error("Failed to initialize writer for " + fname, e);
    }
  }

  // /////////////////////////////////////////////
  // Initialization
  // /////////////////////////////////////////////
  @Override
  public Status init(final URI uri) {
    // status_ is shared across calls, so it is reset before each use to drop the previous outcome.
    status_.reset();

    // Getting connection details
    final LibrisURIConfig config =
        (LibrisURIConfig)IOBuilder.instance().getURIEncoder(uri).decode(uri);
    if (config == null) {
      status_.setSuccess(false);
      return status_;
    }

    filePath_ = config.getFilePath();
    try {
      writer_ = new PrintWriter(new BufferedWriter(new FileWriter(filePath_)));
      // Success is set only after the file opens; on IOException the status keeps its reset state
      // plus the message.
      status_.setSuccess(true);
    } catch (final IOException e) {
      status_.setShortMsg(e.getMessage());
    }

    return status_;
  }

  // /////////////////////////////////////////////
  // Business methods
  // /////////////////////////////////////////////

  @Override
  public Status dumpParameters(final ParameterSet parameterSet) {
    status_.reset();

    // Line 1
    StringBuffer sbFile = new StringBuffer();
    // The header text pads the first line to 30 columns; lines 2 and 3 start with 30 spaces so
    // their keys line up under XOR.
    sbFile.append("* LIBRI GR 01                 ");
    // getParameter is concatenated directly, so a missing key is written as the text "null";
    // canDump checks for all six keys beforehand.
    sbFile.append("XOR " + parameterSet.getParameter("XOR") + ",");
    sbFile.append("YOR " + parameterSet.getParameter("YOR") + ",");
    writer_.print(sbFile.toString());
    writer_.println();

    // Line 2
    sbFile = new StringBuffer("                              AZX "
        + parameterSet.getParameter("AZX") + ",");
    sbFile.append("AZY " + parameterSet.getParameter("AZY") + ",");
    writer_.print(sbFile.toString());
    writer_.println();

    // Line 3
    sbFile = new StringBuffer("                              DCDP "
        + parameterSet.getParameter("DX") + ",");
    sbFile.append("DLINE " + parameterSet.getParameter("DY"));

    // The last line has no trailing newline and no trailing comma.
    writer_.print(sbFile.toString());
    sbFile = null;

    // Close File
    writer_.close();

    // Set & Return Status
    status_.setSuccess(true);

    return status_;
  }

  /**
   * Check that the libris writer is able to dump the specified
   * {@link ParameterSetData}. The <code>uriConfig</code> parameter is not
   * used in this case.
   *
   * @param data the data to dump
   * @param uriConfig the uri config to dump to
   * @return the status, success if the data holds all the required parameters.
   */
  @Override
  public Status canDump(final Object data, final URIConfig uriConfig) {
    // Check data type
    if (!(data instanceof ParameterSetData)) {
      return Status.fromErrorType("Data is not a ParameterSetData",
          Status.IO_ERROR);
    }
    final ParameterSetData pData = (ParameterSetData)data;

    // Check parameters
    final String param[] = new String[] {"XOR", "YOR", "AZX", "AZY", "DX", "DY"};

    // The keys are copied into a list so each required name can be looked up with contains.
    final Iterator<String> itparam = pData.getParametersKey();

    final List<String> paramData = new ArrayList<String>();
    while (itparam.hasNext()) {
      paramData.add(itparam.next());
    }
    // The bound 6 matches the length of param; both must change together.
    for (int i = 0; i < 6; i++) {
      if (!paramData.contains(param[i])) {
        return Status.fromErrorType(
            "No value for parameter '" + param[i] + "'", Status.IO_ERROR);
      }
    }
    return Status.DEFAULT_SUCCESS;
  }
}
