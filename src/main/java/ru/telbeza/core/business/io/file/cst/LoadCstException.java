package ru.telbeza.core.business.io.file.cst;

/**
 *
 * Exception raised when loading a cst file fails.
 */
public class LoadCstException extends Exception {

  /**
   * Creates a new instance of <code>LoadCstException</code> without detail message.
   */
  public LoadCstException() {
  }


  /**
   * Constructs an instance of <code>LoadCstException</code> with the specified detail message.
   * @param msg the detail message.
   */
  public LoadCstException(String msg) {
    super(msg);
  }

  /**
   * Constructor for a causal exception with no message.
   * @param cause the root cause of this exception
   */
  public LoadCstException(Throwable cause) {
    super(cause);
  }

  /**
   * Constructor for a causal exception with a user specified message.
   * @param message the exceptions description
   * @param cause the root cause of this exception
   */
  public LoadCstException(String message, Throwable cause) {
    super(message, cause);
  }
}
