package ru.telbeza.core.foundation.component.genericdialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * <h3>GenericDialogComponent</h3>
 * <p>This class is used to construct a generic dialog box. <strong>GenericCtrl</strong> is defined
 * by this class as controller. For configuring dialog box, initialization is deferred.</p>
 * <p>recommended use :
 * <ul><pre>
 * 	GenericDialogComponent gd = new GenericDialogComponent(parent(@link Container), false);
 * 	... Configuredialog
 * 	gd.init();
 * 	</pre>
 * </ul>
 * </p>
 */

public class GenericDialogComponent extends GUIComponent {
	protected boolean modal_;

	/**
	 * Creates a new instance of GenericDialogComponent without initializing it
	 * @param parParent the parent component in GUI component
	 */
	public GenericDialogComponent(Container parParent) {
		super(parParent, false);
	}

	/**
	 * Creates a new instance of GenericDialogComponent
	 * @param parParent the parent component in GUI component
	 * @param parShowView if true component is init and displaied
	 */
	public GenericDialogComponent(Container parParent, boolean parShowView) {
		super(parParent, parShowView);
	}

	/**
	 * Creates a new instance of GenericDialogComponent
	 * @param parParent the parent component in GUI component
	 * @param parInit if true component is init
	 * @param parModal the dialog modality
	 */
	public GenericDialogComponent(Container parParent, boolean parInit, boolean parModal) {
		// Initialization is held back until modal_ is set, because createSource reads modal_ when
		// it builds the dialog.
		super(parParent, false);
		this.modal_ = parModal;
		if (parInit) {
			this.init();
		}
	}

	/**
	 * Creates a new instance of GenericDialogComponent
	 * @param parParent the parent component in GUI component
	 * @param parModel the model for this component
	 * @param parInit if true component is init
	 */
	public GenericDialogComponent(Container parParent, ModelI parModel, boolean parInit) {
		super(parParent, null, parModel, parInit);
	}

	/**
	 * The dialog is owned by the parent only when the parent is a Frame or a Dialog; any other
	 * parent, or none, gives an unowned dialog, and modal_ is then ignored.
	 */
	protected Component createSource(Object parGuiParam) {
		GenericDialog dlg = null;
		Object parent = getParentGUI();
		if (parent==null) {
			dlg = new GenericDialog();
		}
		else if (parent instanceof Frame) {
			dlg = new GenericDialog((Frame)parent, modal_);
			dlg.setLocationRelativeTo((Frame) parent);
		}
		else if (parent instanceof Dialog) {
			dlg = new GenericDialog((Dialog)parent, modal_);
			dlg.setLocationRelativeTo((Dialog) parent);
		}
		else {
			dlg = new GenericDialog();
		}
		return dlg;
	}

	protected ControllerI createDefaultController() {
		return new GenericCtrl();
	}

	public String getMessage() {
		// The cast fails if a subclass installs a controller that is not a GenericCtrl.
		GenericCtrl ctrl = (GenericCtrl) getController();
		return ctrl != null ? ctrl.getMessage() : null;
	}

	public void setMessage(String parMessage) {
		GenericCtrl ctrl = (GenericCtrl) getController();
		if (ctrl != null) {
			ctrl.setMessage(parMessage);
		}
	}

	protected String createConfigPath() {
		return null;
	}

	protected ModelI createModel() {
		return null;
	}

	protected void createSubComponent() {
	}

	public void dispose() {
		// Releases the component first and the Swing dialog after it; getGUI must still return the
		// dialog at that point.
		super.dispose();
		((GenericDialog) getGUI()).dispose();
	}

	public void setOkLabel(String parLabel) {
		((GenericDialog) getGUI()).getOkButton().setText(parLabel);
	}

	public void setApplyLabel(String parLabel) {
		((GenericDialog) getGUI()).getApplyButton().setText(parLabel);
	}

	public void setCancelLabel(String parLabel) {
		((GenericDialog) getGUI()).getCancelButton().setText(parLabel);
	}

	public void setHelpLabel(String parLabel) {
		((GenericDialog) getGUI()).getHelpButton().setText(parLabel);
	}
}
