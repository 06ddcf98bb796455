/*
 * Hosts an LsubManagerComponent that edits the parameters held by the LsubParamMgr from the
 * context. The component's modification signal sets modified_ and notifies the change listener.
 * Unlike the other modules, dumpConfig hands the write to the component itself and then clears the
 * flag and notifies. setContext must come before getModuleComponent, which must run before
 * dumpConfig or dispose.
 */
package ru.telbeza.core.component.adminmodules;

import java.awt.Component;
import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.telbeza.core.component.databoard.command.lsub.LsubManagerComponent;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * Module management for software standards writing in files
 */
public class LsubModule implements AdminModuleI {

	private static ResourceBundle LABEL_NAMES;
	private static String MODULE_NAME_KEY = "LSUB_MODULE_NAME";
	private static String MODULE_DESCRIPTION_KEY = "LSUB_MODULE_DESCRIPTION";
	private LsubManagerComponent lsubMgrCompo_;
	private Container parent_;
	private boolean modified_ = false;
	private ChangeListener listener_;
	private ContextI context_;

	/**
	 * Every instance reloads the shared static bundle, so instance methods can rely on it being
	 * set because construction always comes first.
	 */
	public LsubModule() {
		LABEL_NAMES = Translator.getBundle();
	}

	@Override
	public Status dumpConfig() {
		// The component must exist, so getModuleComponent has to run first. No outcome of the
		// write is consulted: modified_ is cleared, the listener notified and success returned in
		// every case that does not throw.
		lsubMgrCompo_.dumpLsubParams();
		modified_ = false;
		if (listener_ != null) {
			listener_.stateChanged(new ChangeEvent(LABEL_NAMES.getString(MODULE_NAME_KEY)));
		}
		return Status.DEFAULT_SUCCESS;
	}

	@Override
	public Component getModuleComponent() {
		LsubParamMgr lsubParamMgr = context_.getInput(LsubParamMgr.class);
		// A new component replaces lsubMgrCompo_ on every call, bound to the manager from the
		// context.
		lsubMgrCompo_ = new LsubManagerComponent(parent_, lsubParamMgr);
		lsubMgrCompo_.setVisible(true);
		lsubMgrCompo_.connectModifiedLsubParams(new SignalListener() {
			@Override
			public void signalPerformed(SignalEvent ev) {
				modified_ = true;
				if (listener_ != null) {
					listener_.stateChanged(new ChangeEvent(LABEL_NAMES.getString(MODULE_NAME_KEY)));
				}
			}
		});
		return lsubMgrCompo_.getGUI();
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
	public void setParentComponent(Container parent) {
		parent_ = parent;
	}

	@Override
	public boolean isModified() {
		LsubParamMgr lsubParamMgr = context_.getInput(LsubParamMgr.class);
		// A read-only manager hides edits: false is returned even when modified_ is set.
		if (lsubParamMgr.isWriteEnabled() == false) {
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
	public void dispose() {
		// The field is not cleared after disposal.
		lsubMgrCompo_.dispose();
	}
}
