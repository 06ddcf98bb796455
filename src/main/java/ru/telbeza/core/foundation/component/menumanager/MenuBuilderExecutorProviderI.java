package ru.telbeza.core.foundation.component.menumanager;

import java.util.concurrent.Executor;

/**
 * A context input that provides the executor used by menu entry builders to
 * run tasks in background.
 * 
 */
public interface MenuBuilderExecutorProviderI {

	/** Returns the executor, or {@code null} to run tasks in the calling thread. */
	public Executor getExecutor();
}
