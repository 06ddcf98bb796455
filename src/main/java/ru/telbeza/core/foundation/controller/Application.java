/*
 * Base for a named application; subclasses supply the configuration and build steps.
 */
package ru.telbeza.core.foundation.controller;

public abstract class Application implements ApplicationI {
	
	private final String app_name_;
	
	public Application(String app_name) {
		app_name_ = app_name;
	}
	
	public String getName() {
		return app_name_;
	}
	
	/**
	 * The order is fixed: configure always runs before build.
	 */
	public void run() {
		configure();
		build();
	}
	
	protected abstract void configure();
	
	protected abstract void build();
	
}
