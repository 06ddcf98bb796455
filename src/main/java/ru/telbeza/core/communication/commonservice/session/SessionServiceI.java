/*
 * Session operations that the SOAP layer relies on, mostly taking a parameter map that carries
 * SESSIONID. Open returns the new id, and getSessions returns the current session list.
 * SessionService is the implementation shown here.
 */
package ru.telbeza.core.communication.commonservice.session;

import java.util.List;
import java.util.Map;

import ru.telbeza.core.communication.clientapi.ServiceI;
import ru.telbeza.core.communication.container.SessionException;

public interface SessionServiceI extends ServiceI {
	
	public String openSession(Map<String, Object> sessionParameters);
	public void closeSession(Map<String, Object> sessionParameters) throws SessionException;
	public void updateSession(Map<String, Object> sessionParameters) throws SessionException;
	public List getSessions();
	public Map<String, Object> getParameters();
	public void setWorking(Map parameters, boolean working) throws SessionException;

}
