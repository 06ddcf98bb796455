/*
 * Runs external commands and caches their standard output, so repeating a command line within the
 * expiry window reuses earlier lines instead of starting a new process. The argument array is
 * joined into one newline-separated string, and that string is the cache key. Loading goes through
 * CmdCacheLoader. Results reach an OutputProcessor either on the calling thread, or from a new
 * worker thread by way of the Swing event dispatch thread.
 */
package ru.telbeza.core.foundation.application.console;

import com.google.common.base.Joiner;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CmdCache {

	/**
	 * Each execution ends in exactly one of these two calls. In async mode, that call runs on the
	 * Swing event dispatch thread.
	 */
	public static interface OutputProcessor {

		public void process(List<String> output);

		public void errorOccured(ExecutionException e);

	}

	private static final Logger LOG = Logger.getLogger(CmdCache.class);

	private final LoadingCache<String, List<String>> cache_;

	/**
	 * This is read once, when the class loads. Any value other than "on" forces every call onto
	 * the caller's thread.
	 */
	private static final boolean ASYNC_EXECUTION = System
			.getProperty("gaia.cmd.cache.async_execution", "on").equals("on");

	/**
	 * Package-private, so instances come from CmdCacheBuilder. Entries are evicted once the count
	 * exceeds cacheMaxSize or once they are older than the given number of seconds after loading.
	 */
	CmdCache(long cacheMaxSize, long secondsToCacheExpiration, boolean throwErrorIfMessagesOnStderr) {
		cache_ = CacheBuilder.newBuilder().maximumSize(cacheMaxSize).expireAfterWrite(secondsToCacheExpiration, TimeUnit.SECONDS)
				.build(new CmdCacheLoader(throwErrorIfMessagesOnStderr));
	}

	public void execute(final OutputProcessor outputProcessor, final String... command) {
		executeInNewThreadOrSameThread(false, outputProcessor, command);
	}

	public void executeInSameThread(final OutputProcessor outputProcessor, final String... command) {
		executeInNewThreadOrSameThread(true, outputProcessor, command);
	}

	private void executeInNewThreadOrSameThread(
			final boolean forceSameThread,
			final OutputProcessor outputProcessor,
			final String... command) {
		// For example, {"ls", "-l"} becomes "ls\n-l". CmdCacheLoader splits on the same "\n" to
		// rebuild the arguments, so an argument that contains a newline would be split apart.
		final String key = Joiner.on("\n").join(command);
		if (forceSameThread || !ASYNC_EXECUTION) {
			executeInSameThread(outputProcessor, key);
		} else {
			LOG.debug("Executing in new thread '" + stringifyKeyForDebugMessage(key) + "' ...");
			executeInThread(outputProcessor, key);
		}
	}

	private void executeInSameThread(final OutputProcessor outputProcessor, final String key) {
		LOG.debug("Executing in same thread '" + stringifyKeyForDebugMessage(key) + "' ...");
		List<String> output;
		try {
			// On a miss this blocks while the loader runs the process. On a hit, the cached List
			// is returned, and that same instance goes to every caller until the entry expires.
			output = cache_.get(key);
		} catch (ExecutionException e) {
			outputProcessor.errorOccured(e);
			return;
		}
		outputProcessor.process(output);
	}

	private void executeInThread(final OutputProcessor outputProcessor, final String key) {
		// Each asynchronous call starts its own thread. The thread name holds the raw key,
		// newlines included.
		new Thread(
				new CacheRunnable(key, outputProcessor),
				"CmdCache-" + key)
			.start();
	}

	private String stringifyKeyForDebugMessage(final String key) {
		return key.replaceAll("\n", " ");
	}

	private class CacheRunnable implements Runnable {

		private final String key;

		private final OutputProcessor outputProcessor;

		public CacheRunnable(final String key, final OutputProcessor outputProcessor) {
			this.key = key;
			this.outputProcessor = outputProcessor;
		}

		@Override
		public void run() {
			List<String> output;
			try {
				output = cache_.get(key);
			} catch (final ExecutionException e) {
				// Both outcomes are posted with invokeLater, so the processor never runs on the
				// worker thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						outputProcessor.errorOccured(e);
					}
				});
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					outputProcessor.process(output);
				}
			});
		}

	}

}
