/*
 * Dialog that places a DataPreview's GUI in its centre and hides the help button. It rechecks its
 * button enablement whenever the preview sends its modification signal. The constructor opens that
 * connection and dispose removes it.
 */
package ru.telbeza.core.component.datapreview;

import java.awt.Component;
import java.awt.Container;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

class DataPreviewDialog extends GenericDialogComponent {

	private DataPreview dataPreview_;
	
	private Connection connectionModification_;

	DataPreviewDialog(Container parent, boolean initialize, boolean modal,
			DataPreview dataPreview) {
		// false is passed so the superclass does not initialize yet; init runs only once
		// dataPreview_ is set, because createSource needs it.
		super(parent, false, modal);
		dataPreview_ = dataPreview;
		connectionModification_ = dataPreview_.connectModifyDataListener(new SignalListener() {
      public void signalPerformed(SignalEvent ev) {
        ((DataPreviewDialogCtrl) getController()).checkEnable();				
			}			
		});

    if (initialize) {
			init();
		}
	}

	DataPreview getDataPreview() {
		return dataPreview_;
	}

	protected ControllerI createDefaultController() {
		return new DataPreviewDialogCtrl();
	}
	
	protected Component createSource(Object parent) {
		Object parentGUI = getParentGUI();
		GenericDialog gui = (GenericDialog) super.createSource(parentGUI);
		gui.getHelpButton().setVisible(false);		
		gui.setCenterComponent(dataPreview_.getGUI());
		return gui;
	}

	/**
	 * The preview rebinds its editors to a fresh model, then pack resizes the dialog to the new
	 * content.
	 */
	protected void updateView() {
		dataPreview_.updateView();
		((GenericDialog) getGUI()).pack();
	}

	public void dispose() {
		((Controller) (dataPreview_.getController())).removeConnection(connectionModification_);
		super.dispose();
	}
}
