package ru.telbeza.core.communication.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.communication.container.CommunicationException;
import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.message.ServiceErrorHandler;
import ru.telbeza.core.communication.soap.client.SoapClient;
import ru.telbeza.core.communication.soap.encoding.SoapDecoder;
import ru.telbeza.core.communication.soap.encoding.SoapEncoder;

/**
 * Basic class for all client services.
 * Provides communication functionality, allows to send messages using current connection and session parameters.
 */
public class ClientService {

	protected String _host;
	protected String _port;
	protected String _uri;
	/**
	 * Set by handleNewErrors and the SOAPException path of the List overload, and cleared when
	 * a send completes, so it reflects the last call.
	 */
	private boolean _error = false;
	/**
	 * Replaced, not appended, by each failing call; it still holds the previous call's errors
	 * after a later call succeeds.
	 */
	private List<ServiceError> _errors;
	private ServiceErrorHandler _errorHandler;
	protected SessionServiceI _session;
	private final static Logger LOG = Logger.getLogger(ClientService.class);
	
	/**
	 * Creates service to handle session. 
	 * @param session
	 */
	public ClientService(SessionServiceI session) {
		_session = session;
	}
	
	/**
	 * Initialize service. 
	 * Given host, port and uri used to connect remote service. 
	 * @param host
	 * @param port
	 * @param uri
	 * @param handler
	 */
	public void init(String host, String port, String uri, ServiceErrorHandler handler) {
		_host = host;
		_port = port;
		_uri = uri;
		_errorHandler = handler;
	}
	
	/**
	 * Returns host
	 * @return host
	 */
	public String getHost() {
		return _host;
	}
	
	/**
	 * Returns port
	 * @return port
	 */
	public String getPort() {
		return _port;
	}
	
	/**
	 * Returns uri
	 * @return uri
	 */
	public String getUri() {
		return _uri;
	}

	/**
	 * Returns list of errors
	 * @return list of errors
	 */
	public List<ServiceError> getErrors() {
		return _errors;
	}
	
	/**
	 * Sends message. 
	 * For information about message encoding and decoding and return value see {@link SoapClient}
	 * @param action
	 * @param parameters
	 * @param data
	 * @return SoapClient
	 */
	public SoapClient sendMessage(String action, Map<String, Object> parameters, List data) {
		return sendMessage(action,parameters,data,null,null);
	}
	
	/**
	 * Sends message with specified encoder and decoder. 
	 * Use this function instead of {@link #sendMessage(String, Map, List)}, if you want to use non-standart encoder and decoder.
	 * For information about message encoding and decoding and return value see {@link SoapClient}
	 * @param action
	 * @param parameters
	 * @param data
	 * @param encoder
	 * @param decoder
	 * @return
	 */
	public SoapClient sendMessage(String action, Map<String, Object> parameters, List data,SoapEncoder encoder,SoapDecoder decoder) {
		
		// Stays null if the SoapClient constructor throws, so client.getDestination() in a catch
		// block would then throw NullPointerException.
		SoapClient client = null;
		try {
			client = new SoapClient(this);
			if (encoder != null) {
				client.setEncoder(encoder);
			}
			if (decoder != null) {
				client.setDecoder(decoder);
			}
			client.sendMessage(action,_session,parameters,data);
			
			// Decoder errors reported by the server are stored, passed to the handler and set
			// _error, so hasError() reports them.
			List<ServiceError> errors = client.getDecoder().getErrors();
			_error = false;
			if (errors != null && !errors.isEmpty()) {
				handleNewErrors(errors);
			}
			return client;
		} catch (SOAPException e) {
			// This path builds its own list so the fault text, or the null-reply note, comes
			// before the generic cannot-connect entry.
			_error = true;
			_errors = new ArrayList<ServiceError>();
			SOAPMessage reply = client.getReply();
			try {
				if (reply != null) {
					SOAPBody body = reply.getSOAPBody();
					// A reply without a fault adds no fault entry here; only the cannot-connect
					// entry follows.
					if (body.hasFault()) {
						SOAPFault fault = body.getFault();
						_errors.add(new ServiceError("COMMUNICATION_ERROR_CODE", "Communication error. " + fault.getFaultActor() + " : " + fault.getFaultString()));
					}
					
				}
				else {
					_errors.add(new ServiceError("COMMUNICATION_ERROR_CODE", "Communication error. Server reply is null"));
				}
			} catch (Exception ex) {
				// Logs the outer SOAPException, not ex; a failure while reading the reply loses
				// only the fault entry, and the cannot-connect entry is still added.
				LOG.error("SOAP error in reply body",e);
			}
			LOG.error("Communication error. Cannot connect to " + client.getDestination());
			_errors.add(new ServiceError("COMMUNICATION_ERROR_CODE", "Communication error. Cannot connect to " + client.getDestination()));
			handleStoredErrors();
			LOG.debug("SOAP error: cannot connect to the server.",e);
		} catch (MalformedURLException e) {
			handleNewError("CONFIGURATION_ERROR_CODE", "Configuration error. Cannot connect to " + client.getDestination());
		} catch (IOException e) {
			handleNewError("NETWORK_ERROR_CODE", "Network error. Cannot connect to " + client.getDestination());
		} catch (CommunicationException e) {
			handleNewError("COMMUNICATION_ERROR_CODE", e.getMessage());
		}
		// Every caught failure ends here, so callers must expect null whenever a send fails.
		return null;
	}
	
	/**
	 * Sends message. 
	 * For information about message encoding and decoding and return value see {@link SoapClient}
	 * @param action
	 * @param parameters
	 * @param data
	 * @return SoapClient
	 */
	public SoapClient sendMessage(String action, Map<String, Object> parameters, Object data) {
		return sendMessage(action,parameters,data,null,null);
	}
	
	/**
	 * Sends message with specified encoder and decoder. 
	 * Use this function instead of {@link #sendMessage(String, Map, List)}, if you want to use non-standart encoder and decoder.
	 * For information about message encoding and decoding and return value see {@link SoapClient}
	 * @param action
	 * @param parameters
	 * @param data
	 * @param encoder
	 * @param decoder
	 * @return
	 */
	public SoapClient sendMessage(String action, Map<String, Object> parameters, Object data,SoapEncoder encoder,SoapDecoder decoder) {
		
		SoapClient client = null;
		try {
			client = new SoapClient(this);
			if (encoder != null) {
				client.setEncoder(encoder);
			}
			if (decoder != null) {
				client.setDecoder(decoder);
			}
			client.sendMessage(action,_session,parameters,data);
			
			List<ServiceError> errors = client.getDecoder().getErrors();
			_error = false;
			if (errors != null && !errors.isEmpty()) {
				handleNewErrors(errors);
			}
			return client;
		} catch (SOAPException e) {
			// Unlike the List overload, the reply fault is not read here; the exception message is
			// appended instead.
			handleNewError("COMMUNICATION_ERROR_CODE", "Communication error. Cannot connect to " + client.getDestination() + " ; " + e.getMessage());
		} catch (MalformedURLException e) {
			handleNewError("CONFIGURATION_ERROR_CODE", "Configuration error. Cannot connect to " + client.getDestination());
		} catch (IOException e) {
			handleNewError("NETWORK_ERROR_CODE", "Network error. Cannot connect to " + client.getDestination());
		} catch (CommunicationException e) {
			handleNewError("COMMUNICATION_ERROR_CODE", e.getMessage());
		}
		return null;
	}
	
	/**
	 * Checks error occured
	 * @return error occured or not
	 */
	public boolean hasError() {
		return _error;
	}
	
	protected ServiceErrorHandler getErrorHandler() {
		return _errorHandler;
	}
	
	/**
	 * Falls back to the class name when the throwable has no message, so the error never carries a
	 * null text.
	 */
	protected void handleUnknownError(Throwable t) {
		String msg = t.getMessage();
		if (msg == null) {
			msg = t.getClass().getSimpleName();
		}
		handleNewError("COMMUNICATION_ERROR_CODE", msg);
	}

	private void handleNewError(String code, String message) {
		// Arrays.asList gives a fixed-size list, so a handler that adds to getErrors() gets
		// UnsupportedOperationException.
		handleNewErrors(Arrays.asList(new ServiceError(code, message)));
	}
	
	private void handleNewErrors(List<ServiceError> errors) {
		_error = true;
		_errors = errors;
		handleStoredErrors();
	}
	
	private void handleStoredErrors() {
		// With no handler, errors are only stored and can be read through getErrors() and
		// hasError().
		if (_errorHandler != null) {
			_errorHandler.handleError(this);
		}
	}
	
}
