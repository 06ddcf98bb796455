package ru.telbeza.core.foundation.application;

import java.io.File;

/**
 * Execution directory provider interface.
 */
public interface ExecutionDirectoryProviderI {
	/**
	 * Returns the current execution directory.<br>
	 *
	 * @param workDir the work directory
	 * @return File the current execution directory.
	 */
	public File getExecutionDirectory(File workDir);
}
