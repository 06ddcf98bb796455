/*
 * Contract for a component that starts and stops, each call returning a boolean.
 */
package ru.telbeza.core.foundation.common;

public interface ServiceI {
    public boolean start();
    public boolean stop();
}
