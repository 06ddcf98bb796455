package ru.telbeza.core.communication.soap.encoding;

/**
 * Writes the holder's state into the current message.
 */
public interface EncoderI {

    /**
     * encode parameters to SOAP message
     */
    void encode();

}
