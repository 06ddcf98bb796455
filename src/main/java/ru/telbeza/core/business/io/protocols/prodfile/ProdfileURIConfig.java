/*
 * Stores the three parts of a prodfile URI as URIConfig properties: the logger name, the project
 * and a path relative to the project. Getters and setters read and write those properties by key,
 * and the config reports the prodfile protocol as its owner. The absolute path joins the project
 * directory reported by JobManager with the relative path.
 */
package ru.telbeza.core.business.io.protocols.prodfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.toolkit.gct.jobmanager.JobManager;

public final class ProdfileURIConfig extends URIConfig {
	private static final Logger LOGGER = Logger.getLogger(ProdfileURIConfig.class);
	
	public static final String LOGGER_KEY = "Logger";
	public static final String PROJECT_KEY = "Project";
	public static final String PATH_KEY = "Path";

	private static List<String> KEY_LIST = new ArrayList<String>();
	static {
		KEY_LIST.add(LOGGER_KEY);
		KEY_LIST.add(PROJECT_KEY);
		KEY_LIST.add(PATH_KEY);
	}

	public ProdfileURIConfig() {
	}

	public ProdfileURIConfig(ProdfileURIConfig uriConfig) {
		super(uriConfig);
	}

	public IOProtocol getProtocol() {
		return ProdfileProtocol.instance();
	}

	@Override
	protected void setEmptyProperties() {
	}

	public void setProject(String project) {
		setProperty(PROJECT_KEY, project);
	}

	public String getProject() {
		return (String) getProperty(PROJECT_KEY);
	}

	public String getPath() {
		return (String) getProperty(PATH_KEY);
	}

	public void setPath(String path) {
		setProperty(PATH_KEY, path);
	}

	public String getLogger() {
		return (String) getProperty(LOGGER_KEY);
	}

	public void setLogger(String logger) {
		setProperty(LOGGER_KEY, logger);
	}

	public String getAbsolutePath() {
		try {
			// Joined by plain concatenation; a path as decoded by the encoder keeps its leading
			// slash, for example /a/b.txt.
			return JobManager.getProjDir(getProject()) + this.getPath();
		} catch (IOException e) {
			// If the project directory cannot be found, the error is logged and null is returned
			// instead of a partial path.
			LOGGER.error("Failed to find root for project " + getProject(), e);
			return null;
		}
	}
}
