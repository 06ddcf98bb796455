package ru.telbeza.core.foundation.io;

import java.io.IOException;
import java.net.URI;

/****************************************************************
 * thrown when no writer is available for an URI
 ****************************************************************/
public class NoWriterException extends IOException {
  private static final long serialVersionUID = 5977554700568208954L;
  
  public NoWriterException(URI uri) { 
    // String concatenation prints a null URI as "null".
    super("No writer for URI " + uri);
  }
}
