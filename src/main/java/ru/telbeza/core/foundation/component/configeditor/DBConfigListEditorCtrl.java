/*
 * Controls the DBConfig list editor's panel by binding list selection and the new, edit and delete
 * buttons to handler methods. Each button also has a check method that decides whether it is
 * enabled. The handlers read and change the list model held by the DBConfigListEditor view, open
 * its dialogs, and notify that view's master after a deletion. Adding and editing entries finish
 * in the dialogs' OK listeners, not here.
 */
package ru.telbeza.core.foundation.component.configeditor;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

import ru.telbeza.core.foundation.component.datastore.EditDatastore;
import ru.telbeza.core.foundation.component.datastore.NewDatastore;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.utils.Translator;

public class DBConfigListEditorCtrl extends GUIController {

	@Override
	protected void initActions() {
		DBConfigListEditorPanel gui = (DBConfigListEditorPanel) getGUI();
		addTargetAction(this, "doSelectDataStore", gui.getDatastoreList(),
				ListSelectionEvent.class);

		// The boolean check methods named here enable the buttons; edit and delete share the same
		// check.
		addTargetAction(this, "doNew", "checkEnableNewDatastore", gui.getNewButton(),
				true);

		addTargetAction(this, "doEdit", "checkEnableSelectionDatastore", gui
				.getEditButton(), true);

		addTargetAction(this, "doDelete", "checkEnableSelectionDatastore", gui
				.getDeleteButton(), true);
	}


	/**
	 * New is enabled only while edition is allowed and the list is below the project's maximum;
	 * with a maximum of 3 and 3 entries, 3 < 3 is false and the button is disabled.
	 */
	public boolean checkEnableNewDatastore() {
		DBConfigListEditor configListEditor = (DBConfigListEditor) getView();
		if (configListEditor.isAllowEdition() == false) {
			return false;
		}
		DBConfigListEditor dbconfigListEditor = (DBConfigListEditor) getView();
		Project project = dbconfigListEditor.getProject();
		DBConfigListEditorPanel gui = (DBConfigListEditorPanel) getGUI();
		int count = gui.getDatastoreList().getModel().getSize();
		int maxCount = project.getMaximumDBConfigCount();
		return count < maxCount;
	}

	/**
	 * Edit and delete need edition allowed and at least one selected row.
	 */
	public boolean checkEnableSelectionDatastore() {
		DBConfigListEditor configListEditor = (DBConfigListEditor) getView();
		if (!configListEditor.isAllowEdition()) {
			return false;
		}
		DBConfigListEditorPanel gui = (DBConfigListEditorPanel) getGUI();
		return !gui.getDatastoreList().isSelectionEmpty();
	}


	/**
	 * Is attached to the new button. Runs the new data store dialog. 
	 * @param e the action event
	 */
	public void doNew(ActionEvent e) {

		DBConfigListEditor configListEditor = (DBConfigListEditor) getView();

		NewDatastore newDatastore = configListEditor.getNewDatastore();

		// Protocols are recomputed from the current list just before the dialog opens, so entries
		// added or deleted since the last setValue are taken into account.
		newDatastore.setAvailableProtocols(
				configListEditor.getProject().getAvailableProtocols(configListEditor.getValue()));
		newDatastore.setVisible(true);

		checkEnable();
	}

	/**
	 * Is attached to the edit button. Runs the edit data store dialog. 
	 * @param e the action event
	 */
	public void doEdit(ActionEvent e) {
		DBConfigListEditor configListEditor = (DBConfigListEditor) getView();
		DBConfigListEditorPanel gui = (DBConfigListEditorPanel) getGUI();
		DBConfig subModel = (DBConfig) gui.getDatastoreList().getSelectedValue();
		// The selection can still be empty if this is invoked while the button is enabled out of
		// step, so a warning is shown instead of opening the dialog.
		if (subModel == null) {
			JOptionPane
			.showMessageDialog(
					gui,
					Translator
					.translate("U_MUST_SELECT_DATASTORE_BEFORE_EDIT_IT"),
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		EditDatastore editDatastore = configListEditor.getEditDatastore();

		NewDatastore.NewDatastoreModel model = (NewDatastore.NewDatastoreModel) editDatastore
		.getModel();


		// The edit dialog's model is created lazily on first use by init(); later edits reuse it
		// with a different data store set.
		if (model == null) {
			editDatastore.init();
			model = (NewDatastore.NewDatastoreModel) editDatastore.getModel();
		}

		model.setDataStore(subModel);

		editDatastore.setModel(model);
		editDatastore.setVisible(true);

	}

	/**
	 * Is attached to the delete button. Deletes the selected data store from to the store list. 
	 * @param e the action event
	 */
	public void doDelete(ActionEvent e) {
		DBConfigListEditorPanel gui = (DBConfigListEditorPanel) getGUI();
		DBConfig subModel = (DBConfig) gui.getDatastoreList()
		.getSelectedValue();
		if (subModel == null) {
			JOptionPane
			.showMessageDialog(
					gui,
					Translator
					.translate("U_MUST_SELECT_DATASTORE_BEFORE_DELETE_IT"),
					Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Removal happens only on an explicit Yes; closing the dialog or choosing No leaves the
		// list unchanged.
		int status = JOptionPane
		.showOptionDialog(
				gui,
				Translator.translate("DO_U_WANT_DELETE_SELECTED_DATASTORE"),
				Translator.translate("CONFIRM"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null, null, null);
		if (status == JOptionPane.YES_OPTION) {
			DefaultListModel modelList = (DefaultListModel) gui
			.getDatastoreList().getModel();
			modelList.removeElement(subModel);
			// Selects the first remaining entry; when the list is now empty, JList ignores the
			// out-of-range index and the selection stays empty.
			gui.getDatastoreList().setSelectedIndex(0);

			((DBConfigListEditor) getView()).getMasterOfConfigEditor()
			.notifyUpdate((DBConfigListEditor) getView(), 1);

		}

	}


	/**
	 * Sets the selected data store to the config editor. 
	 * @param e the selection event
	 */
	public void doSelectDataStore(ListSelectionEvent e) {
		DBConfigListEditorPanel gui = (DBConfigListEditorPanel) getGUI();
		DBConfig config = (DBConfig) gui.getDatastoreList().getSelectedValue();

		// With an empty selection, such as after clearing, the config view keeps its last content.
		// The repaint, revalidate and checkEnable still run, so edit and delete become disabled.
		if (config != null) {
			gui.getStorageType().setText(config.getProtocol().getName());
			ConfigEditor configEditor = ((DBConfigListEditor) getView()).getDbConfEditor();
			configEditor.setConfig(config);
		}
		gui.getPanelEditor().repaint();
		gui.revalidate();
		checkEnable();

	}
}
