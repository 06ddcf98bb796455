/*
 * Plain holder for the five text fields that describe one open session. SessionService.getSessions
 * fills one of these for each registered Session from its SESSIONID, HOST, USER, TIME and
 * CONNECTNAME parameters. Every field starts as an empty string, so a default-constructed instance
 * reads empty until a setter replaces a value.
 */
package ru.telbeza.core.communication.commonservice.session;

public class SessionData {
	
	protected String id = "";
	protected String time = "";
	protected String host = "";
	protected String user = "";
	protected String connectName = "";
	
	/**
	 * The arguments come in the order id, host, user, time, connectName, which differs from the
	 * order the fields are declared in.
	 */
	public SessionData(String id, String host, String user, String time, String connectName) {
		this.id = id;
		this.time = time;
		this.host = host;
		this.user = user;
		this.connectName = connectName;
	}
	
	public SessionData() {
		
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getHost() {
		return host;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public String getUser() {
		return user;
	}
	
	public void setUser(String name) {
		this.user = name;
	}
	
	public String getConnectName() {
		return connectName;
	}
	
	public void setConnectName(String connectName) {
		this.connectName = connectName;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}

}
