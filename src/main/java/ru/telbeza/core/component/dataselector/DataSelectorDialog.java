package ru.telbeza.core.component.dataselector;

import java.awt.Component;
import java.awt.Container;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * Dialogue qui affiche le sélecteur de données.
 */
class DataSelectorDialog extends GenericDialogComponent {
	private DataSelector dataSelector_;
	/**
	 * Tracks the first display so the full view refresh is done only once.
	 */
	private boolean firstDisplay_ = true;

	/**
	 * Construit un objet dialogue.
	 *
	 * @param parent
	 *            parent associé.
	 * @param initialize
	 *            *true* si initialise.
	 * @param modal
	 *            *true* si modal.
	 * @param dataSelector
	 *            object chargé de l'affichage et la configuration du dialogue.
	 */
	DataSelectorDialog(Container parent, boolean initialize, boolean modal,
			DataSelector dataSelector) {
		// Initialisation is always deferred past the super constructor so dataSelector_ is set
		// before init() builds the source, which reads it.
		super(parent, false, modal);
		dataSelector_ = dataSelector;
		if (initialize)
			init();
	}

	/**
	 * Objet chargé de la gestion du dialog.
	 *
	 * @return DataSelector le gestionnaire du dialog.
	 */
	DataSelector getDataSelector() {
		return dataSelector_;
	}

	/**
	 * Connecte un auditeur au signal.
	 *
	 * @param signalListener
	 *            l'auditeur de signaux.
	 */
	void connectActionSignal(SignalListener signalListener) {
		// The same listener receives both the creation and the selection signals and must tell
		// them apart by name.
		DataSelectorDialogCtrl ctrl = (DataSelectorDialogCtrl) getController();
		ctrl.addConnection(signalListener, "signalPerformed",
				DataSelectorCtrl.URI_CREATION_LIST, SignalEvent.class);
		ctrl.addConnection(signalListener, "signalPerformed",
				DataSelectorCtrl.URI_SELECTION_LIST, SignalEvent.class);
	}

	/**
	 * Création du controller.
	 *
	 * @return ControllerI controller.
	 */
	@Override
	protected ControllerI createDefaultController() {
		return new DataSelectorDialogCtrl();
	}

	/**
	 * Creation du composant dialog.
	 *
	 * @param parent
	 *            parent associe.
	 * @return Component le composant.
	 */
	@Override
	protected Component createSource(Object parent) {
		Object parentGui = getParentGUI();
		GenericDialog gui = (GenericDialog) super.createSource(parentGui);
		// The help button is hidden and the selector's panel becomes the dialog body.
		gui.getHelpButton().setVisible(false);
		gui.setCenterComponent(dataSelector_.getGUI());
		return gui;
	}

	/**
	 * Affiche le dialogue.
	 */
	@Override
	public void showView() {
		// Later displays only show the window again, keeping any state left from before.
		if (firstDisplay_) {
			updateView();
			firstDisplay_ = false;
		}
		Component gui = getGUI();
		if (gui != null && !gui.isVisible())
			gui.setVisible(true);
	}

	/**
	 * Rafraichissement du dialog.
	 */
	@Override
	protected void updateView() {
		dataSelector_.updateView();
	}
}
