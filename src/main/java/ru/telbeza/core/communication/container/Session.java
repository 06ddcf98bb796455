/*
 * Keeps one client session's parameters in a map, including its id under "SESSIONID" and its last
 * activity time as a millisecond string under "lastupdate". isValid compares that time with a
 * timeout in seconds, and update refreshes it; a timeout of zero or less means the session never
 * expires.
 */
package ru.telbeza.core.communication.container;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Session {
	private static final Logger logger = Logger.getLogger(Session.class);
	
	private int _timeOut = 0;
	private boolean _working;
	private Map<String, Object> _parameters;
	
	public Session(String sessionid, int timeOut) {
		_timeOut = timeOut;
		
		_parameters = new HashMap<String, Object>();
		
		// update runs before the id is stored, so "lastupdate" is always present once construction
		// ends.
		update();
		addParameter("SESSIONID", sessionid);
	}
	
	
	public void addParameter(String key, Object data) {
		_parameters.put(key, data);
	}
	
	public void addParameter(Map<String, Object> parameters) {
		_parameters.putAll(parameters);
	}
	
	public Object getParameter(String key) {
		return _parameters.get(key);
	}
	
	public boolean isValid() {
		if (_timeOut <= 0) {
			return true;
		}
		
		String lastupdate = (String)getParameter("lastupdate");
		
		long date = 0;
		try {
			date = Long.parseLong(lastupdate);
		} catch (NumberFormatException e) {
			logger.error("Cannot parse the lastupdate parameter: " + lastupdate, e);
			return false;
		}
		
		long now = System.currentTimeMillis();
		// With timeOut 30 the limit is 30000 ms, so a session updated 29999 ms ago is valid and
		// one updated exactly 30000 ms ago is not.
		return now - date < _timeOut * 1000;
	}
	
	public void update() {
		long date = System.currentTimeMillis();
		String lastupdate = Long.toString(date);
		addParameter("lastupdate", lastupdate);
	}
	
	
	public boolean isWorking() {
		return this._working;
	}
	
	public void setWorking(boolean working) {
		this._working = working;
	}

	public void setTimeOut(int timeout) {
		this._timeOut = timeout;
	}
	
	
	@Override
	public String toString() {
		return _parameters.toString();
	}

}
