package ru.telbeza.core.foundation.application;

/**
 * Interface implemented by each classes that need to return a command line with
 * related execution parameters that can be used to launch an applications.
 */
public interface Launchable {
	/**
	 * Returns the command line as string that hte AppConfig has been configured
	 * to use in order to access to the application represented.
	 *
	 * @return String the command line.
	 */
	public String getLaunchCommandString();
}
