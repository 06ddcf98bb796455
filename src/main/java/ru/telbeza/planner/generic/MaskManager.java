package ru.telbeza.planner.generic;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.controller.ActionI;

/**
 * Manages the masks of a program. It keeps one instance of each registered
 * mask class and releases a mask when it is removed.
 */
public class MaskManager {
	/**
	 * The single instance of the class.
	 */
	private static MaskManager _instance = null;

	/**
	 * logger to trace action in console
	 */
	private static final Logger LOGGER = Logger.getLogger(MaskManager.class);

	private HashMap _masks;
	private HashMap _classes;
	private HashMap _parents;
	/**
	 * Interactors registered per mask name.
	 */
	private HashMap _activators;

	/**
	 * The default constructor.
	 */
	private MaskManager() {
		// _masks holds built Mask objects by name, _classes the mask classes to build on demand,
		// _parents the parent name applied before a lazily built mask is built.
		_masks = new HashMap();
		_classes = new HashMap();
		_parents = new HashMap();
		_activators = new HashMap();
	}

	/**
	 * Creation is done under the class lock so concurrent first calls still share a single
	 * instance.
	 */
	public static MaskManager instance() {
		synchronized (MaskManager.class) {
			if (_instance == null) {
				_instance = new MaskManager();
			}

			return _instance;
		}
	}

	public void register(String maskName, Class maskClass) {
		_classes.put(maskName, maskClass);
	}

	/**
	 * Registers a mask class along with the parent name that get() passes to setParent before
	 * build().
	 */
	public void register(String maskName, String parentName, Class maskClass) {
		_classes.put(maskName, maskClass);
		_parents.put(maskName, parentName);
	}

	/*
	 * Sets the cursor on the root component of every instantiated mask.
	 */
	public void setCursor(Cursor cursor) {
		// Only masks already built or registered with a container are touched; classes never
		// instantiated are not built here.
		Set keys = _masks.keySet();
		Mask mask;

		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			mask = (Mask) _masks.get(iter.next());
			Component c = (Component) mask.getRootComponent();

			if (c != null) {
				c.setCursor(cursor);
			}
		}
	}

	public void setWaitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setDefaultCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * removes from masks previously registered mask
	 * 
	 * @param maskName
	 *            the name of the mask (given by getActivationEvent)
	 */
	public void removeMask(String maskName) {
		// Calling get() here builds a mask that was registered only by class, just so it can be
		// disposed.
		Mask mask = get(maskName);
		if (mask != null) {
			Object o = mask.getRootComponent();
			// Only a Window root is disposed; other root components are left as they are. The
			// entry in _parents is not removed.
			if (o.getClass().isAssignableFrom(Window.class)
					|| o instanceof Window) {
				((Window) o).dispose();
			}
			_classes.remove(maskName);
			_masks.remove(maskName);
		}
	}

	/**
	 * Wraps an existing container as a mask; no class is recorded, so once removed, get() cannot
	 * rebuild it.
	 */
	public void register(String maskName, Container comp) {
		Mask mask = new Mask(maskName, comp);
		_masks.put(maskName, mask);
	}

	public Mask get(String maskName) {
		Mask mask;
		Class maskClass;
		String parent;

		// Get the mask
		mask = (Mask) _masks.get(maskName);

		// On a miss the mask is built from its class, so the cost falls on the first get() and
		// later calls reuse the stored instance.
		if (mask == null) {
			// Retrieve the mask class
			maskClass = (Class) _classes.get(maskName);

			try {
				if (maskClass != null) {
					// Instantiate
					mask = new Mask(maskName, maskClass);
					// The mask is stored before build(), so if build() throws, the half-built mask
					// stays cached and the next get() returns it without trying again.
					_masks.put(maskName, mask);
					parent = (String) _parents.get(maskName);

					if (parent != null) {
						mask.setParent(parent);
					}

					mask.build();
				}
			} catch (Exception e) {
				LOGGER.error("Cannot get the mask with the name: " + maskName, e);
			}
		}

		// Null when no mask or class is registered under the name, or when construction itself
		// threw.
		return mask;
	}

	public void registerActivator(String maskName, ActionI interactor) {
		ArrayList activators = (ArrayList) _activators.get(maskName);

		if (activators == null) {
			activators = new ArrayList();
			_activators.put(maskName, activators);
		}

		activators.add(interactor);
	}

	public Mask getLastMask(String prefixMaskName) {
		String maskName;
		String maskNameBis;
		boolean found;

		// Initialisations
		prefixMaskName += "_";
		found = false;
		maskName = prefixMaskName;

		if (_classes == null) {
			return null;
		}

		// Search for a registered mask name with the prefix
		for (Iterator iter = _classes.keySet().iterator(); iter.hasNext();) {
			maskNameBis = (String) iter.next();

			if (maskNameBis.startsWith(prefixMaskName)) {
				maskName = maskNameBis;
				found = true;
				break;
			}
		}

		// Return the mask
		return found ? get(maskName) : null;
	}
}
