package ru.telbeza.core.component.databoard.implementations;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.mutable.MutableInt;

/**
 * A thread pool dedicated to execute user requests for data loading / saving.
 * It is meant to be used directly from the UI Thread like in
 * <pre>
 * <tt>
 * 	  	ExecutorService workers = new IOWorkerPool(protocol);
 *  	workers.execute(new ImportTask());
 * </tt>
 * </pre>
 * <p>This executor starts with no thread, then increments on a per-need basis the number
 * of threads that it creates. The number of threads is limited (default 4), they self
 * terminate depending on an inactivity delay that increases along the
 * execution.</p>
 */
public final class IOWorkerPool extends ThreadPoolExecutor
{

	/**
	 * Defaults, overridable per protocol in the constructor; a non-numeric value makes the
	 * constructor throw NumberFormatException.
	 */
	private static final String MAX_PARALLEL_IO_TASKS_DEFAULT = System.getProperty("gaia.io.workerpool.pool_limit_default", "4");
	private static final String WORKER_GENERATION_SIZE = System.getProperty("gaia.io.workerpool.gen_size", "100");
	private static final String INITIAL_KEEPALIVE_TIME = System.getProperty("gaia.io.workerpool.keepalive_default", "30");

	private int workerGenerationSize_;

	public IOWorkerPool (String protocol)
	{
		// Core size 0, so idle workers always time out. The maximum of 1 and the 42 s keep-alive
		// are replaced right after by the per-protocol settings.
		super(0, 1, 42, TimeUnit.SECONDS, new WorkerPoolAwareQueue());

		int maxParallelIOTasks = Integer.valueOf(System.getProperty("gaia.io.workerpool.max_parallel." + protocol, MAX_PARALLEL_IO_TASKS_DEFAULT));
		int initialKeepAliveTime = Integer.valueOf(System.getProperty("gaia.io.workerpool.keepalive." + protocol, INITIAL_KEEPALIVE_TIME));
		int workerGenerationSize = Integer.valueOf(System.getProperty("gaia.io.workerpool.pool_gen_size." + protocol, WORKER_GENERATION_SIZE));

		workerGenerationSize_ = workerGenerationSize;

		setThreadFactory(new IOThreadFactory(protocol));
		// The maximum must be at least 1; ThreadPoolExecutor rejects lower values.
		setMaximumPoolSize(maxParallelIOTasks);
		setKeepAliveTime(initialKeepAliveTime, TimeUnit.SECONDS);
		((WorkerPoolAwareQueue)getQueue()).init(this);
		// Two submitters may both see room below the maximum and refuse to queue; the one whose
		// worker can then no longer be added has its task queued rather than rejected.
		setRejectedExecutionHandler((task, executor) ->
		{
			if (executor.isShutdown() || !((WorkerPoolAwareQueue)getQueue()).queue(task))
				new AbortPolicy().rejectedExecution(task, executor);
		});
	}

	/**
	 * The thread factory that gives access to new threads in the queue
	 *
	 */
	private class IOThreadFactory implements ThreadFactory
	{
		private final MutableInt generation_ = new MutableInt(1);
		private final MutableInt count_ = new MutableInt(0);

		private String protocol_;

		public IOThreadFactory (String protocol)
		{
			protocol_ = protocol;
		}

		@Override
		public Thread newThread (Runnable r)
		{
			synchronized (this)
			{
				count_.increment();

				// Every workerGenerationSize_ threads created, keep-alive doubles. Example:
				// defaults 30 s and 100 give 60 s once the 100th thread is created, then 120 s
				// after 99 more.
				if (count_.intValue() == workerGenerationSize_)
				{
					// Too many workers in a row. We double the keep-alive
					// time and start a new generation
					long keepAlive = getKeepAliveTime(TimeUnit.SECONDS);
					setKeepAliveTime(2 * keepAlive, TimeUnit.SECONDS);

					generation_.increment();
					count_.setValue(1);
				}
			}

			// The generation and count are read outside the lock, so concurrent creations may
			// share a name.
			Thread t = new Thread(r, "IOSlave-" + protocol_ + "-" + generation_ + '-' + count_);
			// Daemon threads do not keep the JVM alive at exit.
			t.setDaemon(true);
			return t;
		}
	}

	/**
	 * A queue that tries to mimic the behavior of the ThreadPoolExecutor example, that is the queue is
	 * only used when a thread cannot be immediately created. To do so we need to query the thread pool directly
	 * from the queue.
	 */
	private static final class WorkerPoolAwareQueue extends LinkedBlockingQueue<Runnable>
	{
		private IOWorkerPool workerPool;

		public WorkerPoolAwareQueue ()
		{
			super(Integer.MAX_VALUE);
		}

		public void init (IOWorkerPool workerPool)
		{
			this.workerPool = workerPool;
		}

		boolean queue (Runnable task)
		{
			return super.offer(task);
		}

		@Override
		public boolean offer (Runnable task)
		{
			// Queuing only when a worker is idle or the pool is at maximum makes
			// ThreadPoolExecutor grow the pool first; a plain unbounded queue would never go past
			// core size 0 and one thread.
			if (workerPool.getActiveCount() < workerPool.getPoolSize())
			{
				// Simple case, we have a free & immediately available worker
				return super.offer(task);
			}

			if (workerPool.getPoolSize() >= workerPool.getMaximumPoolSize())
			{
				// Complicated case, all our workers are queued and actively working,
				// we need to queue the object and wait for a worker to be available
				return super.offer(task);
			}

			// The pool can still grow: refusing the task makes the executor
			// create a new worker for it
			return false;
		}
	}
}
