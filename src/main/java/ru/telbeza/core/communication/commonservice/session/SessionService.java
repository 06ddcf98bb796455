/*
 * SOAP service that opens, closes, updates and lists sessions held by the SessionManager
 * singleton. process reads the ACTION session parameter and routes to one of three decoder/encoder
 * methods. Each of those unpacks the decoder, calls a map-based or id-based overload that works on
 * SessionManager, and writes its result through the encoder. An optional SessionHandlerI is told
 * about each session that is opened, and about each session that is found before it is removed.
 */
package ru.telbeza.core.communication.commonservice.session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.container.DefaultService;
import ru.telbeza.core.communication.container.Session;
import ru.telbeza.core.communication.container.SessionException;
import ru.telbeza.core.communication.container.SessionManager;
import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapDecoder;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapEncoder;

public class SessionService extends DefaultService implements SessionServiceI {
	
	/**
	 * Created lazily by the first instance() call and shared after that.
	 */
	private static SessionService _instance;
	private static final Logger LOG = Logger.getLogger(SessionService.class);
	
	private SessionHandlerI _handler;
	
	protected ConcurrentHashMap _hashSessions;
	
	private SessionService() {
		// The SessionManager timeout is set once, when the singleton is built, so it is in place
		// before this service opens any session.
		SessionManager.instance().setTimeOut(0);
		_hashSessions = new ConcurrentHashMap();
	}
	
	public static SessionService instance() {
		if (_instance == null) {
			_instance = new SessionService();
		}
		return _instance;
	}

	public HashMap<String, Object> getParameters() {	
		return null;
	}

	public void process(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		// The action is read from the session parameters, not from the message parameters. It is
		// compared without regard to case, so "opensession" matches. An unmatched action writes
		// nothing to the encoder.
		String action = (String)decoder.getSessionParameters().get("ACTION");
		if (action.equalsIgnoreCase("OPENSESSION")) {
			openSession(decoder, encoder);
		} else if (action.equalsIgnoreCase("CLOSESESSION")) {
			closeSession(decoder, encoder);
		} else if (action.equalsIgnoreCase("GETSESSION")) {
			getSessions(decoder, encoder);
		}		
	}

	
	public void openSession(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		Map<String, Object> sessionParameters = decoder.getSessionParameters();
		String sessionid = openSession(sessionParameters);
		encoder.createMessage("SESSIONID", sessionid);
	}
	
	public void closeSession(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		Map<String, Object> sessionParameters = decoder.getSessionParameters();
		// A non-empty SESSIONID message parameter selects close-by-id, which also passes the
		// CLOSESESSIONBYADMIN flag. Otherwise the SESSIONID held in the session parameters is
		// used.
		String sessionid = (String)decoder.getParameter("SESSIONID");
		String closeSession= (String)decoder.getParameter("CLOSESESSIONBYADMIN");
		if (sessionid != null && !sessionid.equals("")) {
			try {
			closeSession((String)decoder.getParameter("SESSIONID"),closeSession);
			} catch (SessionException e){
				encoder.addError(new ServiceError("NOSESSION_ERROR", "No valid session"));
				LOG.error("No valid session", e);
			}
		} else {
			try {
			closeSession(sessionParameters);
		} catch (SessionException e) {
			encoder.addError(new ServiceError("NOSESSION_ERROR", "No valid session"));
			LOG.error("No valid session", e);
		}
		}
		// This message is written on both branches, including after a NOSESSION_ERROR has been
		// added.
		encoder.createMessage("message", "session deleted");
	}

	
	public String openSession(Map<String, Object> sessionParameters) {
		SessionManager mgr = SessionManager.instance();
		Session session = mgr.createSession();
		// The request's parameters are attached before the handler runs, so onOpenSession can read
		// them. The returned id is read back from the new session's SESSIONID parameter.
		session.addParameter(sessionParameters);
		if (_handler != null) {
			_handler.onOpenSession(session);
		}
		return (String)session.getParameter("SESSIONID");
	}

	
	/**
	 * Does nothing when the map is null, when it has no SESSIONID, or when the lookup throws or
	 * finds no session.
	 */
	public void setWorking(Map parameters, boolean working) {
		if (parameters != null) {
			String sessionid = (String)parameters.get("SESSIONID");
			if (sessionid != null) {
				SessionManager mgr = SessionManager.instance();
				Session session = null;
				try {
					session = mgr.getSession(sessionid);
				} catch (SessionException e) {
				}
				if (session != null) {
					session.setWorking(working);
				}
			}
		}

	}

	
	/**
	 * Same lookup guards as setWorking. The parameters are added first, and then the session is
	 * updated.
	 */
	public void updateSession(Map sessionParameters) {
		if (sessionParameters != null) {
			String sessionid = (String)sessionParameters.get("SESSIONID");
			if (sessionid != null) {
				SessionManager mgr = SessionManager.instance();
				Session session = null;
				try {
					session = mgr.getSession(sessionid);
				} catch (SessionException e) {
				}
				if (session != null) {
					session.addParameter(sessionParameters);
					session.update();
				}
			}
		}
		
	}

	
	public void closeSession(String sessionid, String closeSession) throws SessionException {
		SessionManager mgr = SessionManager.instance();
		Session session = mgr.getSession(sessionid);
		if (session != null) {
			if (_handler != null) {
				// The admin flag is attached only when a handler exists to read it. The handler
				// runs before removeSession, while the session is still registered. A
				// SessionException from getSession propagates to the caller.
				session.addParameter("CLOSESESSIONBYADMIN", closeSession);
				_handler.onCloseSession(session);
			}
			mgr.removeSession(sessionid);
		}
	}
	
	public void closeSession(String sessionid) throws SessionException {
		SessionManager mgr = SessionManager.instance();
		Session session = mgr.getSession(sessionid);
		if (session != null) {
			if (_handler != null) {
				_handler.onCloseSession(session);
			}
			mgr.removeSession(sessionid);
		}
	}

	
	public void closeSession(Map<String, Object> sessionParameters) throws SessionException {
		SessionManager mgr = SessionManager.instance();
		// The id is read from the map twice: once for the lookup and once for removal.
		Session session = mgr.getSession((String)sessionParameters.get("SESSIONID"));
		if (session != null) {
			if (_handler != null) {
				_handler.onCloseSession(session);
			}
			mgr.removeSession((String)sessionParameters.get("SESSIONID"));
		}
	}

	
	public void getSessions(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		// The cast holds because getSessions builds an ArrayList. Only this path calls encode() in
		// this class.
		ArrayList list = (ArrayList)getSessions();
		encoder.createMessage("message", "sessionlist");
		encoder.setData(list);
		encoder.encode();
	}


	public List getSessions() {
		SessionManager mgr = SessionManager.instance();
		Map sessions = mgr.getSessions();
		List list = new ArrayList();
		SessionData sessionData;
		Session session;
		// Null map values are skipped. Each remaining session is copied into a new SessionData, so
		// the list does not hold the Session objects themselves.
		for (String key : (Set<String>)sessions.keySet()) {
			session = (Session)sessions.get(key);
			if (session != null) {
				sessionData = new SessionData();
				sessionData.setHost((String)session.getParameter("HOST"));
				sessionData.setUser((String)session.getParameter("USER"));
				sessionData.setConnectName((String)session.getParameter("CONNECTNAME"));
				sessionData.setTime((String)session.getParameter("TIME"));
				sessionData.setId((String)session.getParameter("SESSIONID"));
				list.add(sessionData);
			}
		}
		return list;
	}

	public SessionHandlerI getSessionHandler() {
		return _handler;
	}
	
	public void setSessionHandler(SessionHandlerI handler) {
		_handler = handler;
	}

}
