/*
 * Lets the user pick a file and shows a text preview of its first rows, with editable row ranges
 * for header lines and data lines. createSource builds the panel with four ConfigEditors. Editing
 * the file editor makes the model rebuild the preview and the indexes, refreshes every editor,
 * rechecks enablement and sends MODIFY_ITEM_SIGNAL. updateView swaps in a fresh DataPreviewModel
 * and binds each editor to one of its sub-models. The editor fields are set only in createSource,
 * so it must run before updateView and update, and dispose clears them again.
 */
package ru.telbeza.core.component.datapreview;

import java.awt.Component;
import java.awt.Container;
import java.util.Observable;

import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.file.excel.FileExcelReader;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.configeditor.EditionListener;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalEvent;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalListener;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

public class DataPreview extends GUIComponent {

	/**
	 * Registered by connectDataPreviewListener for properties-selection events; nothing in this
	 * class sends it.
	 */
	public static final String DATA_PREVIEW_SIGNAL = "DATA_PREVIEW_SIGNAL";

	public static final String PREVIEWED_DATA_PROPERTY = "PREVIEWED_DATA_PROPERTY";

	/**
	 * Sent with a null payload after every file edit; DataPreviewDialog listens for it to recheck
	 * its buttons.
	 */
	public static final String MODIFY_ITEM_SIGNAL = "MODIFY_ITEM_SIGNAL";

	/**
	 * Bound to the model's file-path config; its edits are what trigger a full preview and index
	 * rebuild.
	 */
	private ConfigEditor dbConfEditor_;

	private ConfigEditor configHeaderDesc_;

	private ConfigEditor configDataDesc_;

	private ConfigEditor configPreview_;

	private SampleSetReader reader_;

	private String projHomePath_;

  /**
   * The reader is cast to FileExcelReader every time a model is built, so any other
   * SampleSetReader fails with a ClassCastException there.
   */
  public DataPreview(Container parent, SampleSetReader reader, String projHomePath) {
		super(parent, true);
		reader_ = reader;
		projHomePath_ = projHomePath;
	}

  /**
   * Hooks the listener's signalPerformed method to MODIFY_ITEM_SIGNAL; pass the returned
   * Connection to removeConnection to detach it.
   */
  public Connection connectModifyDataListener(SignalListener listener) {
    Controller ctrl = (Controller) getController();
    return ctrl.addConnection(listener, "signalPerformed", MODIFY_ITEM_SIGNAL,
        SignalEvent.class);
  }

	/**
	 * Same mechanism, but calls propertiesSelected with a PropertiesSelectionSignalEvent when
	 * DATA_PREVIEW_SIGNAL fires.
	 */
	public Connection connectDataPreviewListener(
			PropertiesSelectionSignalListener listener) {
		Controller ctrl = (Controller) getController();
		return ctrl.addConnection(listener, "propertiesSelected",
				DATA_PREVIEW_SIGNAL, PropertiesSelectionSignalEvent.class);
	}

	@Override
	protected ControllerI createDefaultController() {
		return new DataPreviewCtrl();
	}

	@SuppressWarnings("serial")
	protected Component createSource(Object parent) {
		DataPreviewPanel gui = new DataPreviewPanel();
		dbConfEditor_ = new ConfigEditor(gui);
		dbConfEditor_.setDirectEditionMode(true);
		dbConfEditor_.connectEditionListener(new EditionListener() {
			public void propertyEdited(EditionInfo info) {
				DataPreviewModel model = (DataPreviewModel) getModel();
				DataPreviewPanel gui = (DataPreviewPanel) getGUI();
				// The preview is rebuilt first because initPreviewIndexesCompModel reads the row
				// count that this call stores; each editor is refreshed only after its model has
				// changed.
				model.initPreviewCompModel();
				configPreview_.refreshFromConfig();
				model.initPreviewIndexesCompModel();
				configDataDesc_.refreshFromConfig();
				configHeaderDesc_.refreshFromConfig();
				gui.repaint();
				getController().checkEnable();
				((DataPreviewCtrl) getController()).send(
            MODIFY_ITEM_SIGNAL, null);
			}
		});
		// The other three editors edit directly; the two index editors use compact mode.
		configPreview_ = new ConfigEditor(gui);
		configPreview_.setDirectEditionMode(true);
		configHeaderDesc_ = new ConfigEditor(gui);
		configHeaderDesc_.setDirectEditionMode(true);
		configHeaderDesc_.setCompactMode(true);
		configDataDesc_ = new ConfigEditor(gui);
		configDataDesc_.setDirectEditionMode(true);
		configDataDesc_.setCompactMode(true);
		gui.setConfigEditorComponent(dbConfEditor_.getGUI());
		gui.setPreviewConfigEditorComponent(configPreview_.getGUI());
		gui.setIndexesDescComponent(configHeaderDesc_.getGUI(), configDataDesc_
				.getGUI());
		return gui;
	}

	public ConfigEditor getConfigHeaderDesc_() {
		return configHeaderDesc_;
	}

	public ConfigEditor getConfigDataDesc_() {
		return configDataDesc_;
	}

	@Override
	protected void createSubComponent() {
	}

	@Override
	protected ModelI createModel() {
		// Uses the fields the constructor set, so the reader and path must be supplied before the
		// superclass asks for the model.
		return new DataPreviewModel((FileExcelReader) reader_, projHomePath_);
	}

	@Override
	protected void updateView() {
		super.updateView();
		// A new model on each call resets the file path to empty, the preview to empty and both
		// index ranges to 1–1, then rebinds every editor to it.
		DataPreviewModel model = new DataPreviewModel((FileExcelReader) reader_,
				projHomePath_);
		setModel(model);
		dbConfEditor_.setConfig(model.getConfigModel());
		configHeaderDesc_.setConfig(model.getHeaderIndexesModel());
		configDataDesc_.setConfig(model.getDataIndexesModel());
		configPreview_.setConfig(model.getPreviewCompModel());
		getController().checkEnable();
	}

	public void update(Observable o, Object arg) {
		// arg must be a SignalEvent; only REFRESH_SIGNAL triggers the repaint of the preview and
		// index editors.
		SignalEvent signal = (SignalEvent) arg;
		if (signal.getName().equals(DataPreviewModel.REFRESH_SIGNAL)) {
			configHeaderDesc_.getGUI().repaint();
			configDataDesc_.getGUI().repaint();
			configPreview_.getGUI().repaint();
		}
	}

	public void showDialog(Component parent) {
		// The dialog is initialized immediately and is modal, and it embeds this component's GUI;
		// it is packed before being shown so it fits the panel.
		DataPreviewDialog dialog = new DataPreviewDialog((Container) parent,
				true, true,this);
		this.setVisible(true);
		((GenericDialog) dialog.getGUI()).setLocationRelativeTo(this
				.getParentGUI());
		((GenericDialog) dialog.getGUI()).pack();
		dialog.setVisible(true);
	}

	public void dispose() {
		// Each editor is disposed and nulled before the superclass teardown, so updateView or
		// update must not run after this.
		dbConfEditor_.dispose();
		dbConfEditor_ = null;
		configPreview_.dispose();
		configPreview_ = null;
		configDataDesc_.dispose();
		configDataDesc_ = null;
		configHeaderDesc_.dispose();
		configHeaderDesc_ = null;
		super.dispose();
	}
}
