/*
 * Hosts a ProjectManagerEditor built directly from the context, so the editor finds its own data
 * there. The editor's modification signal sets modified_ and notifies the change listener.
 * dumpConfig writes through the ProjectManager from the context, clears the flag and notifies
 * again. setContext must come before getModuleComponent and dumpConfig, and getModuleComponent
 * must have run before dispose.
 */
package ru.telbeza.core.component.adminmodules;

import java.awt.Component;
import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.projectmanagereditor.ProjectManagerEditor;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.project.ProjectManager;
import ru.telbeza.utils.Translator;

/**
 * Module manual management of people involved in projects, categories of people ...
 */
public class ProjectsModule implements AdminModuleI {

	private static final Logger LOGGER = Logger.getLogger(ProjectsModule.class);
	private static ResourceBundle LABEL_NAMES = Translator.getBundle();
	private static String MODULE_NAME_KEY = "PROJECTS_MODULE_NAME";
	private static String MODULE_DESCRIPTION_KEY = "PROJECTS_MODULE_DESCRIPTION";
	private ContextI context_;
	private ProjectManagerEditor projectMgrEditor_;
	private boolean modified_ = false;
	private Container parent_;
	private ChangeListener listener_;

	@Override
	public Status dumpConfig() {
		// The write does not touch the editor; it saves whatever the context's ProjectManager
		// holds. On failure the message is logged, modified_ stays set and no notification is
		// sent.
		ProjectManager projectMgr = context_.getInput(ProjectManager.class);
		Status st = projectMgr.dump();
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
		// The editor receives the whole context rather than one manager, and every call replaces
		// projectMgrEditor_.
		projectMgrEditor_ = new ProjectManagerEditor(parent_, true, context_);

		projectMgrEditor_.setVisible(true);
		projectMgrEditor_.connectModifiedProjects(new SignalListener() {
			@Override
			public void signalPerformed(SignalEvent ev) {
				modified_ = true;
				if (listener_ != null) {
					listener_.stateChanged(new ChangeEvent(LABEL_NAMES.getString(MODULE_NAME_KEY)));
				}
			}
		});
		// Editing is switched on after the listener is connected.
		projectMgrEditor_.allowEdition(true);
		return projectMgrEditor_.getGUI();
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
		ProjectManager projectMgr = context_.getInput(ProjectManager.class);
		// A read-only manager hides edits: false is returned even when modified_ is set.
		if (projectMgr.isWriteEnabled() == false) {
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

	@Override
	public void dispose() {
		// Requires a prior getModuleComponent; the field is cleared so the disposed editor is not
		// kept.
		projectMgrEditor_.dispose();
		projectMgrEditor_ = null;
	}
}
