/*
 * Maps a requested service name to the key that ServiceManager.get looks up.
 */
package ru.telbeza.core.communication.clientapi;

public interface ServiceManagerContextI {
	
	String getKey(String name);

}
