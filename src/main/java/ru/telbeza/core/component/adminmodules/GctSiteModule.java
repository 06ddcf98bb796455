/*
 * Wraps a SiteManagement editor over the GctSitesManager taken from the context. The editor's
 * modification signal sets modified_ and notifies the change listener. dumpConfig writes through
 * the manager fetched from the context, clears the flag and notifies again. setContext must be
 * called before any other method that reads the context, and getModuleComponent must have run
 * before dispose.
 */
package ru.telbeza.core.component.adminmodules;

import java.awt.Component;
import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.component.sitemanagement.SiteManagement;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * Module for manual management of GCT sites
 */
public class GctSiteModule implements AdminModuleI {

	private static final Logger LOGGER = Logger.getLogger(GctSiteModule.class);
	private static ResourceBundle LABEL_NAMES = Translator.getBundle();
	private static String MODULE_NAME_KEY = "GCT_SITE_MODULE_NAME";
	private static String MODULE_DESCRIPTION_KEY = "GCT_SITE_MODULE_DESCRIPTION";
	private ContextI context_;
	private SiteManagement siteManagement_;
	private boolean modified_ = false;
	private Container parent_;
	private ChangeListener listener_;

	@Override
	public void dispose() {
		// Requires a prior getModuleComponent; the field is cleared so the disposed editor is not
		// kept.
		siteManagement_.dispose();
		siteManagement_ = null;
	}

	@Override
	public Status dumpConfig() {
		// The write goes through the manager in the context, not through the editor, so it does
		// not depend on the component. On failure the message is logged, modified_ stays set and
		// no notification is sent.
		GctSitesManager siteMgr = context_.getInput(GctSitesManager.class);
		Status st = siteMgr.dump();
		if (st.hasFailed()) {
			LOGGER.error(st.getShortMsg());
			return st;
		}
		modified_ = false;
		if (listener_ != null) {
			listener_.stateChanged(new ChangeEvent(LABEL_NAMES.getString(MODULE_NAME_KEY)));
		}
		return Status.fromSuccess();
	}

	@Override
	public Component getModuleComponent() {
		// Each call replaces siteManagement_ with a new editor bound to the context's manager; its
		// listener is the only place that sets modified_.
		siteManagement_ = new SiteManagement(parent_, context_.getInput(GctSitesManager.class));
		siteManagement_.setVisible(true);
		siteManagement_.connectModifiedSites(new SignalListener() {
			@Override
			public void signalPerformed(SignalEvent ev) {
				modified_ = true;
				if (listener_ != null) {
					listener_.stateChanged(new ChangeEvent(LABEL_NAMES.getString(MODULE_NAME_KEY)));
				}
			}
		});

		return siteManagement_.getGUI();
	}

	@Override
	public String getModuleDescription() {
		return LABEL_NAMES.getString(MODULE_DESCRIPTION_KEY);
	}

	@Override
	public String getModuleName() {
		return LABEL_NAMES.getString(MODULE_NAME_KEY);
	}

	@Override
	public boolean isModified() {
		GctSitesManager siteMgr = context_.getInput(GctSitesManager.class);
		// A read-only manager hides edits: false is returned even when modified_ is set.
		if (siteMgr.isWriteEnabled() == false) {
			return false;
		} else {
			return modified_;
		}
	}

	@Override
	public void setChangeListener(ChangeListener listener) {
		listener_ = listener;
	}

	@Override
	public void setContext(ContextI context) {
		context_ = context;
	}

	@Override
	public void setParentComponent(Container parent) {
		parent_ = parent;
	}
}
