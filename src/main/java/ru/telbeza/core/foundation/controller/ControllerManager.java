package ru.telbeza.core.foundation.controller;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

/**
 * ControllerManager is a singleton class with control the all controllers to
 * build or get and caches it if it has not been constructed yet..<br>
 * 
 */
public final class ControllerManager {

	// -----------------------------------------------------------------------------------
	// Section: Variables
	// -----------------------------------------------------------------------------------
	private static final Logger LOGGER= Logger.getLogger(ControllerManager.class);

	/**
	 * Collection all controllers descendants ControllerI
	 */
	private static Map controllers_;

	/**
	 * Collection of all controllers's Classes descendants ControllerI
	 */
	private static Map controllers_id_;

	private static ControllerManager instance_;

	// -----------------------------------------------------------------------------------
	// Section: Constructors
	// -----------------------------------------------------------------------------------
	/**
	 * Return instance of this singleton.<br>
	 * @return single instance
	 */
	public static ControllerManager instance() {
		// Lazy creation is not synchronised; two threads may each build a manager and reset the
		// shared static maps.
		if (instance_ == null)
			instance_ = new ControllerManager();
		return instance_;
	}

	/**
	 * Constructor. <br>
	 */
	private ControllerManager() {
		// Both maps use weak keys and the values are WeakReferences, so entries may vanish once
		// unused.
		controllers_ = Collections.synchronizedMap(new WeakHashMap());
		controllers_id_ = Collections.synchronizedMap(new WeakHashMap());
	}

//-----------------------------------------------------------------------------------
//Section - Methods
//-----------------------------------------------------------------------------------	
	/**
	 * Registers ControllerI to collection controllers_. Saves only weak link. <br>
	 * @param key - controller key <br>
	 * 
	 * @param ctrl - Controller <br>
	 */
	public void register(String key, ControllerI ctrl) {
		if (key != null) {
			// Only a weak link is kept; the caller must hold the controller or it can be
			// collected.
			WeakReference ref = new WeakReference(ctrl);
			controllers_.put(key, ref);
			// The class is kept so that build can make a new controller once this one is collected.
			controllers_id_.put(key, ctrl.getClass());
		}
	}

	/**
	 * Unregisters ControllerI from collection controllers_. Saves only weak link.
	 * <br>
	 * @param key - controller key<br>
	 */
	public void unregister(String key) {
		controllers_.remove(key);
	}

	/**
	 * Builds or gets controller to cache. <br>
	 * @param key - controller key<br>
	 * @return ControllerI <br>
	 */
	public ControllerI build(String key) {
		if (key == null)
			throw new NullPointerException();

		if (get(key) == null) {
			// With no class registered for the key, classinst is null and newInstance throws
			// NullPointerException.
			Class classinst = (Class) controllers_id_.get(key);			
			Controller ctrl = null;
			try {
				ctrl = (Controller)  classinst.newInstance();
				ctrl.setKey(key);
				register(key, ctrl);
			} catch (IllegalAccessException e) {
				LOGGER.error("IllegalAccessException", e);
			} catch (InstantiationException e) {
				LOGGER.error("InstantiationException", e);
			} catch (ExceptionInInitializerError e) {
				LOGGER.error("ExceptionInInitializerError", e);
			} catch (SecurityException e) {
				LOGGER.error("SecurityException", e);
			}
			// Returns null when instantiation failed; the error is only logged.
			return ctrl;
		}
		// registered entries hold weak references, unwrap them
		return get(key);
	}

	/**
	 * Gets registered controller from collection controllers_. <br>
	 * @param key - controller key<br>
	 * @return ControllerI, from collection  controllers_with <br>
	 */
	public ControllerI get(String key) {
		if (key == null)
			throw new NullPointerException();
		WeakReference ref = (WeakReference) controllers_.get(key);

		// Controller not registered yet.
		if (ref == null)
			return null;

		ControllerI result = (ControllerI) ref.get();

		// Drops entries whose controller has been collected, so later build calls create a fresh
		// one.
		if (result == null)
			controllers_.remove(key);
		return result;
	}

	/**
	 * Validates (enable) controllers. <br>
	 */
	public void checkAllEnable() {
		Iterator it = controllers_.entrySet().iterator();
		while (it.hasNext()) {
			// 1. get Entry
			Map.Entry entry = (Map.Entry) it.next();
			WeakReference ref = (WeakReference) entry.getValue();
			// Removal goes through the iterator to avoid concurrent modification; iterating the
			// synchronised map is not itself locked here.
			ControllerI controller = ((ControllerI) ref.get());

			if (controller == null) {
				it.remove();
				continue;
			}

			// checkEnable runs only for controllers that report they cannot activate.
			if (!controller.isActivable())
				controller.checkEnable();
		}
	}

}
