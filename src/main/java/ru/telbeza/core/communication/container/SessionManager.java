/*
 * Tracks the process's live sessions in one map keyed by session id, hands out new sessions with
 * random unique ids, and answers lookups and parameter reads and writes. Every access to the map
 * synchronizes on the map itself, and getSessions() returns a copy so callers can iterate without
 * the lock. A daemon thread started with the single instance wakes every sleep_ milliseconds,
 * collects sessions that are neither valid nor marked working, and closes them through
 * SessionService. isValid(String) also refreshes a session's activity time, so checking a session
 * keeps it alive.
 */
package ru.telbeza.core.communication.container;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.commonservice.messaging.MessagingService;
import ru.telbeza.core.communication.commonservice.session.SessionService;

public final class SessionManager implements Runnable {
    private Thread thread_;
    /**
     * Loop condition of the cleanup thread; once it reads true the thread exits instead of
     * starting another pass.
     */
    private boolean stop_ = false;

    private int sessionId_ = 1;
    /**
     * Timeout in seconds given to each new Session at construction, so changing it leaves existing
     * sessions with the value they were built with.
     */
    private int timeOut_ = 30;

    private final SecureRandom random_ = new SecureRandom();

    protected Map<String, Session> sessions_ = new HashMap<String, Session>();

    private static SessionManager instance_;
    protected int sleep_ = 5000; // 5 seconds

    public static final Logger logger = Logger.getLogger(SessionManager.class);

    /**
     * Private so only instance() builds it; the cleanup thread starts here as a daemon, so it does
     * not keep the JVM alive.
     */
    private SessionManager() {
        thread_ = new Thread(this, "SessionMgrCleanup");
        thread_.setDaemon(true);
        thread_.start();
    }

    /**
     * Synchronized so concurrent first calls create only one manager and therefore only one
     * cleanup thread.
     */
    public static synchronized SessionManager instance() {
        if (instance_ == null) {
            instance_ = new SessionManager();
        }

        return instance_;
    }

    public void stop() {
        stop_ = true;
    }

    public Map<String, Session> getSessions() {
        synchronized (sessions_) {
            return new HashMap<String, Session>(sessions_);
        }
    }

    public Session createSession() {
        Session session = null;
        synchronized (sessions_) {
            // The id is chosen inside the lock, so no other thread can insert the same id between
            // the uniqueness check and the put.
            String id = nextSessionId();
            session = createSession(id);
            sessions_.put(id, session);
            sessionId_++;
        }
        return session;
    }

    /**
     * Factory method for creating the sessions
     * @param sessionid the session ID
     * @return the created session
     */
    protected Session createSession(String sessionid) {
        // Subclasses can override this to return their own Session type; it runs while the map
        // lock is held.
        return new Session(sessionid, timeOut_);
    }

    private String nextSessionId() {
        String id;
        do {
            // 130 random bits written in base 32 give at most 26 characters; a draw that matches
            // an existing key loops for a fresh one.
            id = new BigInteger(130, random_).toString(32);
        } while (sessions_.containsKey(id));
        return id;
    }

    public Session removeSession(String sessionid) {
        Session session = null;

        synchronized (sessions_) {
            session = sessions_.remove(sessionid);
            // Besides dropping the map entry, the id is unsubscribed from the "MESSAGING" service
            // under the same lock; this happens even when no session had that id, in which case
            // null is returned.
            MessagingService ms = (MessagingService)ServiceManager.instance().getService("MESSAGING");
            ms.unsubscribeSubcriber(sessionid);
        }

        return session;
    }

    /**
     * Gets the session
     * @param sessionid session ID
     * @return session
     * @throws SessionException in case of the session manager error
     */
    public Session getSession(String sessionid) throws SessionException {
        Session session = null;

        synchronized (sessions_) {
            session = sessions_.get(sessionid);
        }

        // An unknown id is reported as a NOSESSION exception rather than a null result.
        if (session == null) {
            throw new SessionException("No such session: '" + sessionid + "'", null, SessionException.NOSESSION);
        }
        return session;
    }


    /**
     * Get all the sessions with the particular parameter
     * @param paramName name of the parameter
     * @param value parameter value
     * @return list of the sessions
     */
    public List<Session> getSessions(String paramName, String value) {
        List<Session> sessions = new ArrayList<Session>();

        synchronized (sessions_) {
            for (final Session session : sessions_.values()) {
                // Expired sessions still waiting for the cleanup thread are skipped.
                if (session.isValid()) {
                    // The value is cast to String, so a non-String value stored under paramName
                    // throws ClassCastException.
                    String connectName = (String)session.getParameter(paramName);
                    if (connectName != null && connectName.equals(value)) {
                        sessions.add(session);
                    }
                }
            }
        }
        
        return sessions;
    }

    /**
     * Get all the sessions to the particular project
     * @param projectName project name
     * @return list of the sessions
     */
    public List<Session> getSessionsForProject(String projectName) {
        List<Session> sessions = new ArrayList<Session>();

        synchronized (sessions_) {
            for (final Session session : sessions_.values()) {
                if (session.isValid()) {
                    String connectName = (String)session.getParameter("CONNECTNAME");
                    // Matches the part of CONNECTNAME before '&': for project "alpha", "alpha&bob"
                    // matches while "alphabet&bob" and plain "alpha" do not.
                    if (connectName != null && connectName.startsWith(projectName + '&')) {
                        sessions.add(session);
                    }
                }
            }
        }
        
        return sessions;
    }

    public void addSessionParameter(String sessionid, String name, String value) throws SessionException {
        synchronized (sessions_) {
            Session session = sessions_.get(sessionid);
            if (session == null) {
                throw new SessionException("No such session: '" + sessionid + "'", null, SessionException.NOSESSION);
            }
            session.addParameter(name, value);
        }
    }

    public String getSessionParameter(String sessionid, String name) throws SessionException {
        // A null id or name returns null without touching the map or throwing.
        if (sessionid == null || name == null) {
            return null;
        }
        synchronized (sessions_) {
            Session session = sessions_.get(sessionid);
            if (session == null) {
                throw new SessionException("No session with the id " + sessionid, null, SessionException.NOSESSION);
            }
            return (String)session.getParameter(name);
        }
    }
    
    public void run() {
        while (!stop_) {
            try {
                // Keys are gathered under the lock and closed afterwards, so closeSession runs
                // without the map lock held and outside the iteration over the entry set.
                List<String> toRemove = new ArrayList<String>();
                synchronized (sessions_) {
                    for (Map.Entry<String, Session> mapEntry : sessions_.entrySet()) {
                        String key = mapEntry.getKey();
                        Session session = mapEntry.getValue();
                        // A session marked working survives expiry; it is collected only once it
                        // is both expired and not working.
                        if (session.isValid() || session.isWorking()) {
                            continue;
                        }
                        logger.info("Session not valid: " + session.getParameter("SESSIONID") + " - " + session.getParameter("CONNECTNAME"));
                        toRemove.add(key);
                    }
                }
                for (String key : toRemove) {
                	try {
						// Each close failure is logged on its own so one bad id does not stop the
						// rest; any other exception in the pass is caught below so the thread
						// keeps running.
						SessionService.instance().closeSession(key);
					} catch (SessionException e) {
			            logger.error("Failed to close session", e);
					}
                }
            } catch (Exception e) {
                logger.error("Error in SessionMgr cleanup thread", e);
            }
            sleep();
        }
    }

    /**
     * Checks if session is valid
     * Session is valid if it has been updated
     * less than timeOut_ seconds ago
     * @param sessionid session id
     * @return true if the session is valid
     * @throws SessionException in case of a session manager error
     */
    public boolean isValid(String sessionid) throws SessionException {
        boolean valid;
        synchronized (sessions_) {
            Session session = sessions_.get(sessionid);
            
            if (session == null) {
                throw new SessionException("No session with the id " + sessionid, null, SessionException.NOSESSION);
            }
            // An expired session is closed outside the lock and false is returned.
            valid = session.isValid();
            if (valid) {
                // A successful check refreshes the activity time, so polling this method extends
                // the session.
                session.update();
            }
        }
        if (!valid) {
            SessionService.instance().closeSession(sessionid);
        }
        return valid;
    }

    public void updateSession(String sessionid) throws SessionException {
        if (sessionid == null) {
            return;
        }
        
        synchronized (sessions_) {
            Session session = sessions_.get(sessionid);
            if (session == null) {
                throw new SessionException("No session with the id " + sessionid, null, SessionException.NOSESSION);
            }
            // An expired session is removed from the map directly, without the SessionService or
            // messaging calls used elsewhere; the update that follows then applies to an object no
            // longer in the map.
            if (! session.isValid()) {
                sessions_.remove(sessionid);
            }
            session.update();
        }
    }

    public void setTimeOut(int timeOut) {
        timeOut_ = timeOut;
    }

    public int getTimeOut() {
        return timeOut_;
    }


    private void sleep() {
        try {
            // An interrupt is logged and the loop continues; only stop_ ends the thread.
            Thread.sleep(sleep_);
        } catch (Exception e) {
            logger.error("Cannot sleep for " + sleep_, e);
        }
    }
}
