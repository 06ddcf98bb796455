/*
 * Builds a SOAP request for a service addressed by host, port and URI, posts it, and decodes the
 * reply. The public sendMessage overloads turn the action, the session's parameters, the call
 * parameters and the data into a message through the encoder. The protected sendMessage then posts
 * that message over a new SOAPConnection, stores the reply and hands it to the decoder. The
 * message factory is static, so all clients share it; the first constructor that finds it null
 * creates it. The encoder and decoder can be swapped, and setEncoder hands the shared factory to
 * the new encoder.
 */
package ru.telbeza.core.communication.soap.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.client.ClientService;
import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.communication.container.CommunicationException;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapDecoder;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapEncoder;
import ru.telbeza.core.communication.soap.encoding.SoapDecoder;
import ru.telbeza.core.communication.soap.encoding.SoapEncoder;

/**
 * Реализация SOAP-клиента для серверного приложения
 *
 */
public class SoapClient {

    private ClientService _service;
    private SoapEncoder _encoder;
    private SoapDecoder _decoder;
    private SOAPMessage _reply;
    private String _destination;
    /**
     * Shared by all instances; if creating it fails it stays null, and the next constructor tries
     * again.
     */
    private static MessageFactory _msgFactory = null;
    private static final Logger LOG = Logger.getLogger(SoapClient.class);
    /**
     * Read once when the class loads; only the exact string "true" turns the option on, and any
     * other value leaves it off.
     */
    private static final boolean COMPAT_URLCONNECTION_TIMEOUT = System.getProperty("planner.soapclient.compat_urlconnection_timeout", "false").equals("true");

    /**
     * Конструктор клиента
     *
     * @param service Объект описывающий сервис Адрес сервиса
     */
    public SoapClient(ClientService service) {
        try {
            if (_msgFactory == null) {
                _msgFactory = MessageFactory.newInstance();
            }
        } catch (SOAPException e) {
            LOG.error("Failed to initialize SoapClient - MessageFactory could not be instanciated", e);
            // Returning here leaves the service, encoder and decoder of this client unset, so it
            // cannot send anything.
            return;
        }
        _service = service;
        _encoder = new DefaultSoapEncoder(_msgFactory);
        _decoder = new DefaultSoapDecoder();
    }

    /**
     * @return Декодер SOAP-сообщения
     */
    public SoapDecoder getDecoder() {
        return _decoder;
    }

    /**
     * Установка декодера
     *
     * @param decoder Декодер
     */
    public void setDecoder(SoapDecoder decoder) {
        _decoder = decoder;
    }

    /**
     * @return Кодировщик
     */
    public SoapEncoder getEncoder() {
        return _encoder;
    }

    /**
     * Установка кодировщика
     *
     * @param encoder Кодировщик
     */
    public void setEncoder(SoapEncoder encoder) {
        _encoder = encoder;
        // The new encoder gets the same shared factory that the constructor gave the default
        // encoder.
        _encoder.setMessageFactory(_msgFactory);
    }

    /**
     * Отправка сообщения
     *
     * @param action     Тип действия, выполняемого на сервере
     * @param session    Сессия пользователя
     * @param parameters Параметры
     * @param data       Данные
     */
    public void sendMessage(String action, SessionServiceI session, Map<String, Object> parameters, List data) throws SOAPException, MalformedURLException, IOException, CommunicationException {
        // A null session is encoded with an empty parameter map. Data and parameters are set after
        // the message is created and before encode, and that same message object is what gets
        // sent.
        SOAPMessage message = _encoder.createMessage(action, session == null ? new HashMap<>() : session.getParameters());
        _encoder.setData(data);
        _encoder.setParameters(parameters);
        _encoder.encode();
        sendMessage(message);
    }

    /**
     * Отправка сообщения
     *
     * @param action     Тип действия, выполняемого на сервере
     * @param session    Сессия пользователя
     * @param parameters Параметры
     * @param data       Данные
     * @throws SOAPException
     * @throws MalformedURLException
     * @throws IOException
     * @throws CommunicationException
     */
    public void sendMessage(String action, SessionServiceI session, Map<String, Object> parameters, Object data) throws SOAPException, MalformedURLException, IOException, CommunicationException {
        List list = null;
        // A List is passed through unchanged, any other object is wrapped in a one-element list,
        // and null becomes an empty list; for example "x" becomes ["x"].
        if (!(data instanceof List)) {
            list = new ArrayList();
            if (data != null) {
                list.add(data);
            }
        } else {
            list = (List) data;
        }
        sendMessage(action, session, parameters, list);
    }

    /**
     * @return Пункт назначения
     */
    public String getDestination() {
        return _destination;
    }

    /**
     * @return Ответное сообщение
     */
    public SOAPMessage getReply() {
        return _reply;
    }

    /**
     * Отправка сообщения
     *
     * @param message Сообщения
     */
    protected void sendMessage(SOAPMessage message) throws SOAPException, MalformedURLException, IOException, CommunicationException {
        // Clearing the reply first means getReply returns null, not the previous reply, when this
        // call fails before a reply arrives.
        _reply = null;
        _destination = (new StringBuilder()).append("http://").append(_service.getHost()).append(":").append(_service.getPort()).append("/").append(_service.getUri()).toString();
        SOAPConnectionFactory connFact = SOAPConnectionFactory.newInstance();
        SOAPConnection connection = connFact.createConnection();
        URL url = new URL(_destination);
        if (COMPAT_URLCONNECTION_TIMEOUT) {
            URLConnection conn = url.openConnection();
            // A connect timeout of zero means no timeout for this URLConnection.
            conn.setConnectTimeout(0);
        }
        // The reply is stored before decoding, so getReply still returns it if decode throws.
        _reply = connection.call(message, url);
        _decoder.setMessage(_reply);
        _decoder.decode();
        connection.close();
    }

    /**
     * Метод, позволяющий вывести SOAP-сообщение в виде
     * потока на консоль
     */
    private void print(SOAPMessage mes) {
        // Writes the whole SOAP part to standard output; any error is logged and not rethrown.
        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            Source content = mes.getSOAPPart().getContent();
            StreamResult result = new StreamResult(System.out);
            transformer.transform(content, result);
            System.out.println();
        } catch (Exception e) {
            LOG.error("Failed to print message", e);
            return;
        }
    }
}
