/*
 * Holds the mutable state an encoder works on: the SOAP message, its DOM document and the current
 * element, plus request parameters, session parameters, data rows, errors and service messages.
 * The collections start empty rather than null, except session parameters; message, document and
 * element stay null until a subclass such as DefaultSoapEncoder sets them in createMessage.
 */
package ru.telbeza.core.communication.soap.encoding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.message.ServiceMessage;

public class SoapEncoding {

    private SOAPMessage _message;
    private Map<String, Object> _parameters = new HashMap<String, Object>();
    private Map<String, Object> _sessionParameters;
    private List<Object> _data = new ArrayList<Object>();
    private List<ServiceError> _errors = new ArrayList<ServiceError>();
    private List<ServiceMessage> _messages = new ArrayList<ServiceMessage>();
    private Document _document;
    private Element _element;
    
    /**
     * Values set here are Strings, but the map is typed Object so setParameters can add Lists,
     * which DefaultSoapEncoder joins with &&.
     */
    public void setParameter(String key, String value) {
    	_parameters.put(key, value);
    }   
    
    public Object getParameter(String key){
    	return _parameters.get(key);
    }
    /**
     * Replaces the list reference instead of copying it; a null argument is stored as is, and
     * encode skips null or empty lists.
     */
    public void setData(List data) {
        _data = data;
    }

    public List getData() {
        return _data;
    }

    public List<ServiceError> getErrors() {
        return _errors;
    }

    public void setErrors(List<ServiceError> errors) {
        _errors = errors;
    }
    public void setServiceMessages(List<ServiceMessage> messages) {
        _messages = messages;
    }
    
    public void addError(ServiceError error) {
        _errors.add(error);
    }
    
    public void addServiceMessage(ServiceMessage message) {
        _messages.add(message);
    }

    public List<ServiceMessage> getServiceMessages() {
        return _messages;
    }
    Document getDocument() {
        return this._document;
    }

    public void setDocument(Document document) {
        this._document = document;
    }

    public Element getElement() {
        return _element;
    }

    public void setElement(Element element) {
        this._element = element;
    }

    public SOAPMessage getMessage() {
        return _message;
    }

    public void setMessage(SOAPMessage message) {
        this._message = message;
    }

    public Map<String, Object> getParameters() {
        return _parameters;
    }

    /**
     * Merges into the existing map with putAll, so keys already present are overwritten and the
     * rest kept; a null argument is ignored, and the given map is adopted only when no map exists
     * yet.
     */
    public void setParameters(Map<String, Object> parameters) {
        if (parameters != null) {
            if (this._parameters == null) {
                this._parameters = parameters;
            } else {
                this._parameters.putAll(parameters);
            }
        }

    }

    public Map<String, Object> getSessionParameters() {
        return _sessionParameters;
    }

    public void setSessionParameters(Map<String, Object> sessionParameters) {
        this._sessionParameters = sessionParameters;
    }

}
