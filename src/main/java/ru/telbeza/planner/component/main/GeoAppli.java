/*
 * Holds the process-wide current GeoClient in a singleton that is created lazily under a lock.
 */
package ru.telbeza.planner.component.main;

public class GeoAppli {
	
	private static GeoAppli _appli;		
	private GeoClient client_;
	private static Object _lock = new Object();

	private GeoAppli() {
	}

	public static GeoAppli instance() {
		synchronized (_lock) {
			if (_appli == null)
				_appli = new GeoAppli();
		}
		return _appli;
	}
	
	/**
	 * Throws NullPointerException until setClient has been called.
	 */
	public String getClientName() {
		return getClient().getName();
	}

	public String getConnectName() {
		return getClient().getConnectName_();
	}

	public GeoClient getClient() {
		return client_;
	}

	public void setClient(GeoClient client) {
		client_ = client;
	}
}
