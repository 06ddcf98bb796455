/*
 * Fluent builder for CmdCache. It starts from defaults read through SystemPropertiesUtil and lets
 * callers override the size limit and expiry, or switch on failure when stderr has output.
 */
package ru.telbeza.core.foundation.application.console;

import ru.telbeza.core.foundation.common.SystemPropertiesUtil;

public class CmdCacheBuilder {

	/**
	 * Evaluated once per class load, from the properties "gaia.cmd.cache.max_size" and
	 * "gaia.cmd.cache.expire_after", with 100 and 60 given as defaults.
	 */
	private static final long DEFAULT_CACHE_MAX_SIZE = SystemPropertiesUtil
			.getLong("gaia.cmd.cache.max_size", 100L);

	private static final long DEFAULT_CACHE_EXPIRATION = SystemPropertiesUtil
			.getLong("gaia.cmd.cache.expire_after", 60L);

	private long cacheMaxSize_ = DEFAULT_CACHE_MAX_SIZE;

	private long secondsToCacheExpiration_ = DEFAULT_CACHE_EXPIRATION;

	/**
	 * Starts false. Only withThrowErrorIfMessagesOnStderr sets it, and nothing sets it back.
	 */
	private boolean throwErrorIfMessagesOnStderr_;

	public static CmdCacheBuilder init() {
		return new CmdCacheBuilder();
	}

	public CmdCacheBuilder withCacheMaxSize(final long cacheMaxSize) {
		cacheMaxSize_ = cacheMaxSize;
		return this;
	}

	public CmdCacheBuilder withSecondsToCacheExpiration(final long secondsToCacheExpiration) {
		secondsToCacheExpiration_ = secondsToCacheExpiration;
		return this;
	}

	public CmdCacheBuilder withThrowErrorIfMessagesOnStderr() {
		throwErrorIfMessagesOnStderr_ = true;
		return this;
	}

	/**
	 * Each call creates a new, independent cache, so two builds never share entries.
	 */
	public CmdCache build() {
		return new CmdCache(
				cacheMaxSize_,
				secondsToCacheExpiration_,
				throwErrorIfMessagesOnStderr_);
	}

}
