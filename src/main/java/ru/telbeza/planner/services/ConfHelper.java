/*
 * Locates and reads server.conf under the PLANNER_HOME system property and offers checked getters
 * for server.host and server.port from loaded Properties; each failure is reported as an
 * IOException with a message.
 */
package ru.telbeza.planner.services;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang.math.NumberUtils;

import ru.telbeza.planner.io.PropertiesUtil;

public class ConfHelper {

	static public Properties loadConfFromDistrib() throws IOException {
		File f = new File(getConfPathFromDistrib());
		if (f.exists()) {
			return PropertiesUtil.load(f);
		} else {
			throw new IOException("No server.conf found");
		}
	}
	
	static public String getConfPathFromDistrib() throws IOException {
		String distPath = System.getProperty("PLANNER_HOME");
		if (distPath == null) {
			throw new IOException("Attempt to build ConfHelper using invalid application setup: no PLANNER_HOME system property");
		}
		// Example: PLANNER_HOME=/opt/planner gives /opt/planner/server/conf/server.conf where the
		// separator is '/'.
		return distPath+File.separator+"server"+File.separator+"conf"+File.separator+"server.conf";		
	}
	
	static public String getServerHost(Properties conf) throws IOException {
		String hostSpec = conf.getProperty("server.host");
		if (hostSpec == null) {
			throw new IOException("No server.host found in configuration");
		}
		return hostSpec;
	}
	
	static public int getServerPort(Properties conf) throws IOException {
		String portSpec = conf.getProperty("server.port");
		// toInt yields 0 for missing or non-numeric values, so 0 doubles as the error marker here.
		int port = NumberUtils.toInt(portSpec);
		if (port == 0) {
			throw new IOException("Invalid specification for server.port: "+portSpec);
		}
		return port;
	}
}
