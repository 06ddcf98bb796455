package ru.telbeza.core.communication.soap.encoding;

import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

/**
 * Encoders build the message skeleton with createMessage, then fill it through encode.
 */
public abstract class SoapEncoder extends SoapEncoding implements EncoderI {
    /**
     * create SOAP message
     * @param action action name
     * @param sessionParameters parameters of session
     * @return SOAPmessage
     */

    public abstract SOAPMessage createMessage(String action, Map<String, Object> sessionParameters);

    public abstract void setMessageFactory(MessageFactory fac);

}
