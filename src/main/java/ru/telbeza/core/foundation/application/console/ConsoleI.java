/*
 * Sink for process or application output that has three line kinds (normal, error and special)
 * plus clear.
 */
package ru.telbeza.core.foundation.application.console;

public interface ConsoleI {

    public void printLine(String line);

    public void printErrorLine(String line);

    public void printSpecialLine(String line);

    public void clear();
}
