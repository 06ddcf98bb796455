/*
 * Presents two editors in a tabbed pane, one for application definitions and one for application
 * family trees, both built over the AppConfigManager and ApplicationFamilyMgr taken from the
 * context. Each editor's modification signal sets its own flag and notifies the change listener.
 * dumpConfig first applies pending edits in each editor, then writes each manager whose flag is
 * set and clears that flag. setContext, and setParentComponent when dialogs need a parent, must
 * come before getModuleComponent, which must run with both managers present before dumpConfig or
 * dispose, since these use the editors it creates.
 */
package ru.telbeza.core.component.adminmodules;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXList;

import ru.telbeza.core.component.application.ApplicationDefinition;
import ru.telbeza.core.component.application.ApplicationDefinitionCtrl;
import ru.telbeza.core.component.application.ApplicationDefinitionPanel;
import ru.telbeza.core.component.application.ApplicationFamilyTreeEditor;
import ru.telbeza.core.component.application.ApplicationFamilyTreeEditorCtrl;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * Module for externals applications (and groups of applications) management
 */
public class ApplicationsModule implements AdminModuleI {

	private static ResourceBundle LABEL_NAMES = Translator.getBundle();
	private static String MODULE_NAME_KEY = "APP_MODULE_NAME";
	private static String MODULE_DESCRIPTION_KEY = "APP_MODULE_DESCRIPTION";
	private static String APP_DEFINITION_KEY = "APP_DEFINITION";
	private static String APP_FAMILY_KEY = "APP_FAMILY";
	private ApplicationDefinition appDefinition_;
	private ApplicationFamilyTreeEditor appFamilyEditor_;
	private Container parent_;
	/**
	 * The two flags are kept apart so that a failed dump of one manager leaves the other's state
	 * untouched; each is cleared only after its own manager's dump succeeds.
	 */
	private boolean modifiedDefinition_ = false;
	private boolean modifiedFamily_ = false;
	private ChangeListener listener_;
	private ContextI context_;

	@Override
	public Status dumpConfig() {

		// Pending edits are applied first; if the editor still reports a modification afterwards,
		// the apply did not take, so a default-constructed Status is returned and nothing is
		// written.
		if (appDefinition_.isApplicationModifed()) {
			((ApplicationDefinitionCtrl) appDefinition_.getController()).doApplyModifications(null);
			if (appDefinition_.isApplicationModifed()) {
				return new Status();
			}
		}

		// Family edits are applied only once the definition edits went through, with the same
		// early return if they remain pending.
		if (appFamilyEditor_.isApplicationFamilyModifed()) {
			((ApplicationFamilyTreeEditorCtrl) appFamilyEditor_.getController()).doApplyModifications(null);
			if (appFamilyEditor_.isApplicationFamilyModifed()) {
				return new Status();
			}
		}

		AppConfigManager appConfigM = context_.getInput(AppConfigManager.class);
		ApplicationFamilyMgr appFamilyM = context_.getInput(ApplicationFamilyMgr.class);

		// Both managers must be present before either is dumped, so a missing one aborts with an
		// error and both flags stay set.
		if (appConfigM == null || appFamilyM == null) {
			return Status.fromError("Cannot get input data from context.");
		}

		// Definitions are written before families; if this dump fails, the family dump is skipped
		// and both flags stay set, so a later call retries whatever is still flagged.
		if (modifiedDefinition_) {
			Status st = appConfigM.dump();
			if (!st.isOK()) {
				return st;
			}
			modifiedDefinition_ = false;
		}
		if (modifiedFamily_) {
			Status st = appFamilyM.dump();
			if (!st.isOK()) {
				return st;
			}
			modifiedFamily_ = false;
		}

		return Status.DEFAULT_SUCCESS;
	}

	@Override
	public Component getModuleComponent() {
		// Each call builds new editors and replaces the fields, so dumpConfig and dispose act on
		// the editors from the most recent call; definitions form the first tab and families the
		// second.
		initApplicationDefinitionComponent();
		initApplicationFamilyEditor();

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(LABEL_NAMES.getString(APP_DEFINITION_KEY), appDefinition_.getGUI());
		tabbedPane.addTab(LABEL_NAMES.getString(APP_FAMILY_KEY), appFamilyEditor_.getGUI());
		return tabbedPane;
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

		ApplicationFamilyMgr appFamilyM = context_.getInput(ApplicationFamilyMgr.class);
		AppConfigManager appConfigM = context_.getInput(AppConfigManager.class);

		// A read-only manager hides all edits: if either one cannot be written, false is returned
		// even when a flag is set. Both managers are expected in the context here.
		if (appFamilyM.isWriteEnabled() == false || appConfigM.isWriteEnabled() == false) {
			return false;
		} else {
			return modifiedDefinition_ || modifiedFamily_;
		}
	}

	private void initApplicationDefinitionComponent() {
		final AppConfigManager appConfigM = context_.getInput(AppConfigManager.class);
		final ApplicationFamilyMgr appFamilyM = context_.getInput(ApplicationFamilyMgr.class);
		
		// When either manager is missing, no editor is built and appDefinition_ keeps its previous
		// value.
		if (appConfigM != null && appFamilyM != null) {
			appDefinition_ = new ApplicationDefinition(parent_, true, appConfigM, appFamilyM);
			appDefinition_.setVisible(true);
			// Captures this editor instance, so the listener reads the list from the editor it was
			// connected to even if appDefinition_ is later replaced.
			final ApplicationDefinition appDef = appDefinition_;
			appDefinition_.connectModifications(new SignalListener() {
				@Override
				public void signalPerformed(SignalEvent ev) {
					modifiedDefinition_ = true;
					if (listener_ != null) {
						listener_.stateChanged(new ChangeEvent(LABEL_NAMES.getString(MODULE_NAME_KEY)));
					}

					// On every modification, all elements of the panel's JXList model are handed
					// to the config manager, so the manager holds the edited list by the time
					// dumpConfig writes it.
					@SuppressWarnings("rawtypes")
					JXList jlist = ((ApplicationDefinitionPanel) appDef.getGUI()).getApplicationList();
					@SuppressWarnings({ "unchecked", "rawtypes" })
					List<GenericAppConfig> clonedList = ((GaiaListModel) jlist.getModel()).getAllElements();
					appConfigM.setApplicationList(clonedList);
				}
			});
		}
	}

	private void initApplicationFamilyEditor() {
		AppConfigManager appConfigM = context_.getInput(AppConfigManager.class);
		ApplicationFamilyMgr appFamilyM = context_.getInput(ApplicationFamilyMgr.class);
		
		// As with definitions, the family editor is only built when both managers are present; its
		// listener only raises the flag and notifies, pushing no data back.
		if (appConfigM != null && appFamilyM != null) {
			appFamilyEditor_ = new ApplicationFamilyTreeEditor(parent_, true, appFamilyM, appConfigM);
			appFamilyEditor_.setVisible(true);
			appFamilyEditor_.connectModifications(new SignalListener() {
				@Override
				public void signalPerformed(SignalEvent ev) {
					modifiedFamily_ = true;
					if (listener_ != null) {
						listener_.stateChanged(new ChangeEvent(LABEL_NAMES.getString(MODULE_NAME_KEY)));
					}
				}
			});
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
		// Both editors must exist, which holds only after getModuleComponent succeeded; the fields
		// are left set after disposal.
		appFamilyEditor_.dispose();
		appDefinition_.dispose();
	}
}
