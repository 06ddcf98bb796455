/*
 * Receives timestamped text lines that LREQRunner.print passes to each registered observer.
 */
package ru.telbeza.core.business.io.jobmanager;

public interface Loggable {
  void log(final String line);
}
