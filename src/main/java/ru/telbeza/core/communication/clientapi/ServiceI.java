/*
 * Empty marker interface; ServiceManager registers and looks up its instances by key.
 */
package ru.telbeza.core.communication.clientapi;

public interface ServiceI {

}
