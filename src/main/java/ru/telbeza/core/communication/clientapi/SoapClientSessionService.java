package ru.telbeza.core.communication.clientapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.communication.client.ClientService;
import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.communication.soap.client.SoapClient;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapDecoder;

/**
 * Soap client session service. Implements opening, closing and reading of sessions.
 * After opening, the session id is stored in the session parameters by key "SESSIONID".
 */
public class SoapClientSessionService extends ClientService implements
SessionServiceI {

	private HashMap<String,Object> _sessionParameters;
	
	/**
	 * Creates service with new session.
	 */
	public SoapClientSessionService() {
		super(null);
		// The service is its own session, so every request it sends carries these session
		// parameters.
		_session = this;
		_sessionParameters = new HashMap<String, Object>();		
	}

	@Override
	public HashMap<String, Object> getParameters() {
		// A shallow copy, so callers cannot add or remove this service's keys.
		return (HashMap<String, Object>)_sessionParameters.clone();
	}

	/**
	 * Changes (or set, if it is not exists) value for key
	 * @param key
	 * @param value
	 */
	public void setParameter(String key, String value) {
		_sessionParameters.put(key, value);
	}
	
	/**
	 * Returns session parameter by key.
	 * @param key
	 * @return value parameter from key
	 */
	public String getParameter(String key) {
		return (String)_sessionParameters.get(key);
	}
	
	@Override
	public void updateSession(Map<String, Object> parameters) {
		_sessionParameters.putAll(parameters);
	}
	
	/**
	 * Opens new session with session parameters changed by {@link #setParameter(String, String)} and returns session id.
	 * @return session id
	 */
	public String openSession() {
		return openSession(_sessionParameters);
	}
	
	@Override
	public String openSession(Map<String,Object> sessionParameters) {
		SoapClient client = sendMessage("OPENSESSION",sessionParameters,null);
		if (hasError()) {
			return null;
		}
		else {
			Map ids = ((DefaultSoapDecoder)client.getDecoder()).getParameters();
			String sessionid = (String)ids.get("SESSIONID");
			// Writes the id into the given map; the no-argument overload thus stores it in this
			// service's own parameters.
			sessionParameters.put("SESSIONID", sessionid);
			return sessionid;
		}
	}
	
	@Override
	public void closeSession(Map<String,Object> parameters) {
		sendMessage("CLOSESESSION",parameters,null);
	}
	
	/**
	 * Closes current session
	 */
	public void closeSession() {
		closeSession(_sessionParameters);
	}
	
	/**
	 * Not implemented
	 */
	@Override
	public void setWorking(Map parameters,boolean working) {
	}

	@Override
	public List getSessions() {
		SoapClient client = sendMessage("GETSESSION",(Map)null,null);
		// Returns null, not an empty list, when the send fails.
		return client == null ? null : client.getDecoder().getData();
	}
	
}
