package ru.telbeza.core.foundation.gcomponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.io.config.IOConfigBuilder;

/**
 * Holds the sessions by name and builds the on-disk paths where they are saved.
 */
public class SessionManager
{
	public static final String SESSION_MANAGER_ID = "SESSION_MANAGER";

	/* The list of sessions handled by the manager. */
	private List<GSession> sessions_;
	/* The current session in use. */
	private String currentSessionName_;
	/* The default session name.*/
	private String defaultSessionName_ = "default";
	/* The default path to set sessions.*/
	private String defaultPath_ = IOConfigBuilder.instance().getRoot().toString() +
	System.getProperty("file.separator") + "Altair";

	/**
	 * Constructor.
	 */
	public SessionManager()
	{
		currentSessionName_ = defaultSessionName_;
		sessions_ = new ArrayList<GSession>();
		// There is always a session named "default" from construction onward.
		sessions_.add(new GSession(currentSessionName_));
	}

	public String getDefaultSessionName()
	{
		return defaultSessionName_;
	}

	public String getCurrentSessionName()
	{
		return currentSessionName_;
	}

	public String getDefaultPath()
	{
		return defaultPath_;
	}

	public void setDefaultPath(String path)
	{
		defaultPath_ = path;
	}

	/**
	 * Gives rootPath/sessionName/<component class>Session.xml; for example,
	 * ".../Altair/App/default/a.b.FooSession.xml".
	 */
	public File getSessionDaoPath(GComponent cp)
	{
		StringBuffer buffer = new StringBuffer();
		String fullPath = buildPathForAComponent(cp);
		buffer.insert(0, cp.getClass().getName() + "Session");
		buffer.append(".xml");
		buffer.insert(0, System.getProperty("file.separator"));
		buffer.insert(0, fullPath);
		fullPath = buffer.toString();
		return new File(fullPath);
	}

	/**
	 * Creates any missing directory level, one at a time, with mkdir; the middle level is the
	 * simple class name of the topmost ancestor.
	 */
	public String buildPathForAComponent(GComponent cp)
	{
  		String rootPath = defaultPath_;
  		String parentPath = null;
  		File rootFile = new File(rootPath);

  		if(!rootFile.exists()){
  			rootFile.mkdir();
  		}

  		GComponent parent = cp;
  		GComponent p = cp;
  		// Walks up to the root of the component tree.
  		while(p != null){
  			parent = p;
  			p = p.getParent();
  		}

  		if(parent != null){
  			parentPath = parent.getClass().getName().substring(parent.getClass().getName().lastIndexOf(".") + 1);
  			rootPath += System.getProperty("file.separator") + parentPath;
  			rootFile = new File(rootPath);
  			if(!rootFile.exists()){
  	  			rootFile.mkdir();
  	  		}
  		}

  		rootPath += System.getProperty("file.separator") + currentSessionName_;
  		rootFile = new File(rootPath);
    		if(!rootFile.exists()){
  			rootFile.mkdir();
  		}

  		return rootPath;
  	}

	/**
	 * Returns the current session.
	 * @return the current session.
	 */
	public GSession getCurrentSession()
	{
		return getSessionFromName(currentSessionName_);
	}

	/**
	 * Get a session identified with a the given key.
	 * @param name the key to search the session.
	 * @return the session related with the key, or null if the session isn't found.
	 */
	public GSession getSessionFromName(String name)
	{
		for(GSession s : sessions_){
			// The first session whose name matches wins; a null name never matches.
			if(s.getName().equals(name)){
				return s;
			}
		}
		return null;
	}

	/**
	 * Set the current active session.
	 * @param session the session to be actived.
	 */
	public void setCurrentSession(String session)
	{
		// The name is not checked against the list, so getCurrentSession may then return null.
		currentSessionName_ = session;
	}

	/**
	 * Get the sessions handled by the manager.
	 * @return the sessions.
	 */
	public List<GSession> getSessions()
	{
		return sessions_;
	}

	/**
	 * Adds a session in the manager if isn't already added.
	 * @param session
	 */
	public void addSession(GSession session)
	{
		// A session whose name is already present is ignored, so names stay unique.
		if(getSessionFromName(session.getName()) == null){
			sessions_.add(session);
		}
	}
}
