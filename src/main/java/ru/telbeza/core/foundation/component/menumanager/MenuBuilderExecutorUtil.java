package ru.telbeza.core.foundation.component.menumanager;

import java.util.concurrent.Executor;

/**
 * Shared helper that lets menu entries choose between synchronous and background execution.
 */
public class MenuBuilderExecutorUtil {

	/**
	 * Runs the task with the provider's executor, or directly in the calling
	 * thread if there is no provider or no executor.
	 */
	public static void executeTask(MenuBuilderExecutorProviderI executorProvider, Runnable task) {
		Executor executor = null;
		if (executorProvider != null) {
			executor = executorProvider.getExecutor();
		}
		// Running inline keeps entry builders working when no executor is available.
		if (executor == null) {
			task.run();
		} else {
			executor.execute(task);
		}

	}

}
