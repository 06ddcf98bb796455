package ru.telbeza.core.business.io.protocols.libris.lgr;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import ru.telbeza.core.business.common.data.ParameterSet;
import ru.telbeza.core.business.io.ParameterSetReader;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.toolkit.gct.scanner.LGRScanner;

/**
 * The reader for the Libris .LGR file format. It relies on the
 * {@link LGRScanner} to load the data from a file.
 */
public final class LibrisLgrReader extends ParameterSetReader {

  // /////////////////////////////////////////////
  // Private fields
  // /////////////////////////////////////////////
  private File file_;
  private LGRScanner lgrReader_;
  private ParameterSet parameterSet_;
  private boolean hasReadInputFile_ = false;

  // /////////////////////////////////////////////
  // Constructors
  // /////////////////////////////////////////////
  /**
   * Instantiates a new libris lgr reader.
   */
  public LibrisLgrReader() {
  }

  /**
   * Instantiates a new libris lgr reader.
   * 
   * @param fname the file name to read from
   */
  public LibrisLgrReader(final String fname) {
    file_ = new File(fname);
    lgrReader_ = new LGRScanner();
  }

  // /////////////////////////////////////////////
  // Initialization
  // /////////////////////////////////////////////
  @Override
  public Status init(final URI uri) {
    // Getting connection details
    final URIConfig config =
        IOBuilder.instance().getURIEncoder(uri).decode(uri);
    if (config == null) {
      return Status.fromError(
          "Reader init failed, could not decode URI " + uri);
    }

    // The cast assumes the decoder for this URI yields a FileURIConfigI; any other config type
    // fails here with a ClassCastException.
    this.file_ = new File(((FileURIConfigI)config).getFilePath());

    this.lgrReader_ = new LGRScanner();

    return Status.DEFAULT_SUCCESS;
  }

  // /////////////////////////////////////////////
  // Business methods
  // /////////////////////////////////////////////

  /**
   * Reads the input file if necessary, and returns the parameters.
   * 
   * @return the parameters
   */
  @Override
  public ParameterSet loadParameters() {
    // Returns null if the scan never completes.
    readFileIfNeeded();
    return parameterSet_;
  }

  /**
   * Read the input file if needed.
   */
  private void readFileIfNeeded() {
    // Scanning happens once per reader; later calls return the same ParameterSet even if the file
    // changes on disk.
    if (!hasReadInputFile_) {

      // Reading and scanning the file
      lgrReader_.scan(file_);

      // Filling the parameter set from the scanned data
      parameterSet_ = new ParameterSet();

      // XOR, YOR, AZX and AZY are stored as Double while DX and DY are stored as Float, so
      // consumers must not assume one numeric type for all six keys.
      parameterSet_.setParameter("XOR", new Double(lgrReader_.getXor()));
      parameterSet_.setParameter("YOR", new Double(lgrReader_.getYor()));
      parameterSet_.setParameter("AZX", new Double(lgrReader_.getAzx()));
      parameterSet_.setParameter("AZY", new Double(lgrReader_.getAzy()));
      parameterSet_.setParameter("DX", new Float(lgrReader_.getDx()));
      parameterSet_.setParameter("DY", new Float(lgrReader_.getDy()));
      // Set only after all six parameters are stored, so a scan that throws leaves the flag false
      // and the next call scans again.
      hasReadInputFile_ = true;

    }
  }

  @Override
  public MetaData loadMetaData() throws IOException {
    // An empty anonymous subclass is used only to hold the single Type property.
    final MetaData meta = new MetaData() {
    };

    meta.setProperty("Type", "SGD");
    return meta;
  }
}
