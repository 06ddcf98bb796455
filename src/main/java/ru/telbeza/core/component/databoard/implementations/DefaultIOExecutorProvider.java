package ru.telbeza.core.component.databoard.implementations;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.interfaces.IOExecutorProviderI;

/**
 * Default implementatiuon of {@link IOExecutorProviderI}, backed by a set of {@link IOWorkerPool}.
 */
public class DefaultIOExecutorProvider implements IOExecutorProviderI
{
	private static final Logger LOGGER = Logger.getLogger(DefaultIOExecutorProvider.class);

	/**
	 * Created lazily under the class lock in getSharedInstance.
	 */
	private static IOExecutorProviderI SHARED_INSTANCE;

	private Map<String, ExecutorService> executors_;

	public DefaultIOExecutorProvider ()
	{
		executors_ = new HashMap<String, ExecutorService>();
	}

	/**
	 * This method asks for an executor suited for a particular protocol.
	 * In case we have already an executor, the existing one is returned.
	 * Otherwise a new one is created based on default settings.
	 * 
	 * @param protocol the protocol, case insensitive
	 * @return the executor, not null
	 */
	public synchronized ExecutorService getExecutorService (String protocol)
	{
		// Lower-casing makes protocol keys case insensitive, so "FTP" and "ftp" share one pool; a
		// null protocol throws.
		protocol = protocol.toLowerCase();
		ExecutorService executor = executors_.get(protocol);
		if (executor == null)
		{
			LOGGER.info("Creating thread pool for '" + protocol + "'");
			// Each protocol gets its own pool, and pools are never removed or shut down here.
			executor = new IOWorkerPool(protocol);
			executors_.put(protocol, executor);
		}
		return executor;
	}

	/**
	 * Easiest way to get an instance of this class.
	 * @return shared singleton instance
	 */
	public synchronized static IOExecutorProviderI getSharedInstance ()
	{
		if (SHARED_INSTANCE == null)
		{
			SHARED_INSTANCE = new DefaultIOExecutorProvider();
		}
		return SHARED_INSTANCE;
	}
}
