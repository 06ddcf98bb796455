/*
 * Lazily created singleton that holds views in a Hashtable keyed by name. get returns null for an
 * unknown name, and unregister removes by value.
 */
package ru.telbeza.core.foundation.view;

import java.util.Hashtable;

public final class ViewManager {

	private Hashtable views_ = new Hashtable();

	private static ViewManager instance_;

	public static ViewManager instance() {
		if (instance_ == null) {
			instance_ = new ViewManager();
		}
		return instance_;
	}

	private ViewManager() {
	}

	public ViewI get(String ref_) {
		return (this.views_.containsKey(ref_) ? (ViewI) this.views_.get(ref_)
				: null);
	}

	private void register(String ref_, ViewI view_) {
		this.views_.put(ref_, view_);
	}

	private void unregister(ViewI view_) {
		// views are stored as values keyed by name
		this.views_.values().remove(view_);
	}
}
