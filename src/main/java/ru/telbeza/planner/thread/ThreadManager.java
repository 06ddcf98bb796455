/*
 * Holds one process-wide fixed thread pool that callers give Runnables through execute; shutdown
 * stops it from accepting new work.
 */
package ru.telbeza.planner.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadManager {
	private static ThreadManager _instance;
	private ExecutorService _service;

	private ThreadManager(int nbthread) {
		_service = Executors.newFixedThreadPool(nbthread);
	}

	public static ThreadManager instance() {
		return instance(10);
	}

	/**
	 * The size only applies on the first call: instance() asks for 10, and later calls return the
	 * existing pool whatever size they pass.
	 */
	public static synchronized ThreadManager instance(int nbthread) {
		if (_instance == null) {
			_instance = new ThreadManager(nbthread);
		}

		return _instance;
	}

	public void execute(Runnable command) {
		_service.execute(command);
	}

	public void shutdown() {
		_service.shutdown();
	}
}
