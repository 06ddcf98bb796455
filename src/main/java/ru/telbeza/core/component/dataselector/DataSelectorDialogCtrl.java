/*
 * Handles the Apply and Ok buttons of the data selector dialog. Both go through apply, which
 * commits the URI editor's pending edits, builds a Properties table and emits it as a signal. In
 * creation mode it validates the editor, copies the domain and type into the business model,
 * checks that the chosen datastore accepts the data, and asks the selector controller for the
 * destination URI. Otherwise it takes the rows selected on the data board. Ok also passivates the
 * dialog first, and on the failure paths an error dialog is shown and nothing is sent.
 */
package ru.telbeza.core.component.dataselector;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.component.configeditor.EditionListener;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.utils.Translator;

/**
 * Controller du dialogue
 */
public class DataSelectorDialogCtrl extends GenericCtrl {

	/**
	 * Redefinition de l'initialisation de l'IU.
	 */
	@Override
	public void initActions() {
		super.initActions();
		DataSelector dataSelector = ((DataSelectorDialog) getView())
				.getDataSelector();
		// Each edit in the URI editor re-runs checkEnable, so the button states follow the
		// editor's contents.
		dataSelector.getURIConfigEditor().connectEditionListener(
				new EditionListener() {
					public void propertyEdited(EditionInfo info) {
						checkEnable();
					}
				});
	}

	private void showMessageDialog(String message) {
		JOptionPane.showMessageDialog(getGUI(), message, Translator
				.translate("INVALID_INPUT"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Applique la sélection sans passiver le dialogue.
	 */
	@Override
	public void doApply(ActionEvent e) {
		apply(false);
	}

	/**
	 * Applique la sélection puis passive le dialogue.
	 */
	@Override
	public void doOk(ActionEvent e) {
		apply(true);
	}

	/**
	 * Methode commun du Apply et Ok.
	 *
	 * @param passivate
	 *            *true* pour passiver le dialogue avant l'envoi du signal
	 */
	private void apply(boolean passivate) {
		final Properties p;

		final DataSelector dataSelector = ((DataSelectorDialog) getView()).getDataSelector();
		final DataSelectorConfig config = (DataSelectorConfig) dataSelector.getModel();
		final String signal;
		// Pending edits are committed first so that isValid, the property reads below and
		// getURIToSave see the latest values.
		dataSelector.uriConfEditor_.applyEdition();

		if (config.getModeSelection() == DataSelectorCreationConfig.MODE_SELECTION_CREATION) {
			if (dataSelector.uriConfEditor_.isValid()) {
				final DataSelectorPanel gui = (DataSelectorPanel) dataSelector.getGUI();
				final DBConfig dataStore = (DBConfig) gui.getDataStoreCombo().getSelectedItem();
				final DataSelectorCtrl ctrl = (DataSelectorCtrl) dataSelector.getController();

				if (((DataSelectorCreationConfig) config).getBusinessModel() != null){
					// The domain is copied only when the editor holds one, so a missing domain
					// keeps the model's previous value. The type is always overwritten, with null
					// if the editor has none.
					if (dataSelector.uriConfEditor_.getConfig().getProperty(DataSelectorCreationConfig.DOMAIN_KEY) != null)
						((DataSelectorCreationConfig) config).getBusinessModel().setDomain((String) dataSelector.uriConfEditor_.getConfig().getProperty(DataSelectorCreationConfig.DOMAIN_KEY));
					((DataSelectorCreationConfig) config).getBusinessModel().setType((String) dataSelector.uriConfEditor_.getConfig().getProperty(DataSelectorCreationConfig.DATA_TYPE_KEY));
					// This check reads the model's new domain and type, so it must come after
					// those setters.
					final Status canDump = ctrl.canDumpData((DataSelectorCreationConfig) config, dataStore);
					if (!canDump.isOK()) {
						showMessageDialog(Translator.translate("CANNOT_DUMP_DATA") + ": " + canDump.getShortMsg());
						return;
					}
				}
				try {
					p = ((DataSelectorCtrl) dataSelector.getController()).getURIToSave();
					signal = DataSelectorCtrl.URI_CREATION_LIST;
				} catch (final IOException ex) {
					showMessageDialog(Translator.translate("FAILED_TO_GET_A_VALID_LOCATION_TO_DUMP_TO") + ": " + ex.getMessage());
					return;
				}
			} else {
				Toolkit.getDefaultToolkit().beep();
				showMessageDialog(Translator.translate("THE_SPECIFIED_LOCATION_IS_INVALID"));
				return;
			}
		} else {
			// When nothing is selected, this shows its own warning and returns null, which also
			// triggers the message at the end.
			p = ((DataSelectorCtrl) dataSelector.getController()).getSelectedInformationList();
			signal = DataSelectorCtrl.URI_SELECTION_LIST;
		}

		if (p != null) {
			// Passivation happens before send, so the dialog is already passive when listeners
			// receive the signal.
			if (passivate) {
				passivate();
			}
			send(signal, p);
		} else {
			showMessageDialog(Translator.translate("THE_SPECIFIED_LOCATION_IS_INVALID"));
		}
	}
}
