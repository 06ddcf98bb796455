package ru.telbeza.core.foundation.io;

import java.io.IOException;
import java.net.URI;

/****************************************************************
 * thrown when no reader is available for an URI
 ****************************************************************/
public class NoReaderException extends IOException {
  private static final long serialVersionUID = 144281949704679347L;
  
  public NoReaderException(URI uri) {
    // String concatenation prints a null URI as "null".
    super("No reader for URI " + uri);
  }
}
