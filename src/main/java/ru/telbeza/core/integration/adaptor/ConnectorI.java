/*
 * Contract for components that open and close a connection.
 */
package ru.telbeza.core.integration.adaptor;

public interface ConnectorI {
    public void connect();
    public void disconnect();
}
