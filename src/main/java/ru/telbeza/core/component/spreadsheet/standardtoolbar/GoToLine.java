package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * This class is a component to go to a line.
 * 
 * @see GoToLineCtrl
 * @see GoToLineDialog
 */
public class GoToLine extends GenericDialogComponent {
	/**
	 * Signal name the controller sends with the zero-based target line as its value; listeners
	 * attached via connectListener receive it.
	 */
	public static final String GO_TO_LINE_SIGNAL = "GO_TO_LINE_SIGNAL";

	/**
	 * Upper bound used for validation and the prompt text; stays 0 until setNbLines is called, in
	 * which case every entry is rejected as too large.
	 */
	private int nbLines_;

	/**
	 * Builds a component which displays a {@link GoToLineDialog}
	 * on top of the given container.
	 * 
	 * @param parent the parent container
	 */
	public GoToLine(Container parent) {
		super(parent);
	}

	/*========================================================================*/
	// Specific API
	/*========================================================================*/

	/**
	 * Sets the number of lines that can be gone to.
	 * 
	 * @param lines the maximum number of lines.
	 */
	public void setNbLines(int lines) {
		nbLines_ = lines;
	}

	/**
	 * Returns the number of lines that can be gone to.
	 * 
	 * @return the maximum number of lines.
	 */
	public int getNbLines() {
		return nbLines_;
	}

	/**
	 * Connects the target {@link SignalListener} to the {@link GoToLineCtrl}.
	 * 
	 * @param listener the target {@link SignalListener}.
	 */
	public void connectListener(SignalListener listener) {
		// The cast assumes the default controller from createDefaultController is still in use;
		// another controller type here causes a ClassCastException.
		GoToLineCtrl ctrl = (GoToLineCtrl) getController();
		ctrl.addConnection(listener, "signalPerformed", GO_TO_LINE_SIGNAL, SignalEvent.class);
	}

	/*========================================================================*/
	// Overrides
	/*========================================================================*/

	/**
	 * Create the default controller (an instance of {@link GoToLineCtrl}).
	 */
	@Override
	protected ControllerI createDefaultController() {
		return new GoToLineCtrl();
	}

	/**
	 * Creates the {@link GoToLineDialog}.
	 */
	@Override
	protected Component createSource(Object parent) {
		GoToLineDialog gui;

		// retrieve the GUI component
		Object parentGui = getParentGUI();

		// Walks up from the parent GUI to the nearest Window, since the dialog constructors need a
		// Frame or Dialog owner.
		Container p = (Container) parentGui;
		// retrieve the window of the container for the dialog
		if (!(p instanceof Window)) {
			p = p.getParent();

			do {
				if (p instanceof Window)
					break;

				p = p.getParent();
			} while (p != null);
		}

		// Any owner that is not a Frame is cast to Dialog; a Window of another kind, or a null
		// result when no Window was found, is not handled by this branch.
		if (p instanceof Frame)
			gui = new GoToLineDialog((Frame) p, Translator.translate("GO_TO_LINE_TOOLTIP"), true);
		else
			gui = new GoToLineDialog((Dialog) p, Translator.translate("GO_TO_LINE_TOOLTIP"), true);

		return gui;
	}

	/**
	 * Builds the dialog display before it is shown, updating the label and clearing the
	 * text field.
	 */
	@Override
	protected void updateView() {
		GoToLineDialog gui = (GoToLineDialog) getGUI();

		// Shows the valid range, for example "(1..250):" when nbLines_ is 250; the text is reset
		// on every show so it follows later setNbLines calls.
		gui.getEnterLineLabel().setText(Translator.translate("ENTER_LINE_NUMBER") + " (1.." + nbLines_ + "):");
		gui.getLineNumberTextField().setText("");
		// Packed after the label text changes, because the text width depends on the line count.
		gui.pack();
		gui.setLocationRelativeTo(getParentGUI());
	}
}
