/*
 * Declares one decode operation that may fail with CommunicationException.
 */
package ru.telbeza.core.communication.soap.encoding;

import ru.telbeza.core.communication.container.CommunicationException;

public interface DecoderI {
    
	 void decode()throws CommunicationException;
}
