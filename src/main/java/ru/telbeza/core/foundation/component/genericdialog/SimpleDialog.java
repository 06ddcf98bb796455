/*
 * Wraps a GenericDialog in a component whose inner controller turns each button press into a named
 * signal that outside listeners subscribe to through the connect methods. Callers build the
 * dialog, set its content and choose which buttons show, connect listeners, then show it;
 * buildModalDialog does the first steps for a message with an optional type icon. A validator
 * stored on this outer object gates the Ok and Apply signals.
 */
package ru.telbeza.core.foundation.component.genericdialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * <h3>SimpleDialog</h3>
 * <p>This class is used to construct a simple Dialog box. 
 * To handle the button actions, connect a
 * callback on the signals. This interface provided an easy way to connect buttons action 
 * on signal callback
 * </p>
 */

public class SimpleDialog extends GenericDialogComponent {
	/**
	 * Signal names sent by SimpleCtrl and matched by the connect methods; setVisibleActions
	 * expects the same strings, including case.
	 */
	public static final String OK = "Ok";
	public static final String CANCEL = "Cancel";
	public static final String APPLY = "Apply";
	public static final String HELP = "Help";

	private ValidatorI validator_;

	/**
	 * Creates a new SimpleDialog.
	 * 
	 * @param parParent
	 *            the parent visual container
	 * @param parShowView
	 *            if true the component is initialized
	 * @param parModal
	 *            the dialog modality
	 */
	public SimpleDialog(Container parParent, boolean parShowView, boolean parModal) {
		// Passing false defers init, so it runs at most once, at the end of this constructor, and
		// only when parShowView is true.
		super(parParent, false, parModal);
		if (parShowView) {
			init();
		}
	}

	protected ControllerI createDefaultController() {
		return new SimpleCtrl();
	}

	public void setContent(Component parComp){
		((GenericDialog) getGUI()).setCenterComponent(parComp);
	}

	/**
	 * Sorts the given array in place so that binarySearch can test membership. For ("Cancel",
	 * "Ok") only OK and Cancel stay visible; an empty call hides all four buttons.
	 */
	public void setVisibleActions(String... parActions) {
		Arrays.sort(parActions);
		GenericDialog dlg = (GenericDialog) getGUI();
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.getOkButton().setVisible(Arrays.binarySearch(parActions, "Ok")>=0);
		dlg.getCancelButton().setVisible(Arrays.binarySearch(parActions, "Cancel")>=0);
		dlg.getApplyButton().setVisible(Arrays.binarySearch(parActions, "Apply")>=0);
		dlg.getHelpButton().setVisible(Arrays.binarySearch(parActions, "Help")>=0);
		
	}
	
	public Connection connectOkSignalTo(SignalListener parListener){
		return connectListener(OK, parListener);
	}

	public Connection connectCancelSignalTo(SignalListener parListener){
		return connectListener(CANCEL, parListener);
	}

	public Connection connectApplySignalTo(SignalListener parListener){
		return connectListener(APPLY, parListener);
	}

	public Connection connectHelpSignalTo(SignalListener parListener){
		return connectListener(HELP, parListener);
	}
	
	public void setTitle(String parTitle) {
		((GenericDialog) getGUI()).setTitle(Translator.translate(parTitle));
	}
	
	/**
	 * Binds the listener's signalPerformed method, which takes a SignalEvent, to the named signal
	 * on the controller; the returned Connection stands for that binding.
	 */
	private Connection connectListener(String parSignal, SignalListener parListener){
		Controller ctrl = (Controller)getController();
		return ctrl.addConnection(parListener, "signalPerformed", parSignal,SignalEvent.class);
	}
	
	public void showView() {
		((GenericDialog) getGUI()).setLocationRelativeTo(getParentGUI());
		super.showView();
	}

	/**
	 * This validator is separate from the one GenericCtrl checks; SimpleCtrl consults it before
	 * sending Ok or Apply.
	 */
	public void setValidator(ValidatorI parValidator) {
		validator_ = parValidator;
	}
	
	public GenericDialog getDialogGUI(){
		return (GenericDialog)super.getGUI();
	}

	
	public class SimpleCtrl extends GenericCtrl {
		/**
		 * Sends the signal first, then GenericCtrl removes its window listener and passivates.
		 */
		public void doCancel(ActionEvent evt) {
			send(CANCEL, null);
			super.doCancel(evt);
		}

		/**
		 * Sends the Help signal in place of the default help message box.
		 */
		public void doHelp(ActionEvent evt) {
			send(HELP, null);
		}

		public void doApply(ActionEvent evt) {
			if (SimpleDialog.this.validator_ == null || SimpleDialog.this.validator_.validate()) {
				send(APPLY, null);
			}
		}

		/**
		 * Once this check passes the Ok signal is sent, and GenericCtrl then runs its own dispose
		 * only if its own validator also passes.
		 */
		public void doOk(ActionEvent evt) {
			if (SimpleDialog.this.validator_ == null || SimpleDialog.this.validator_.validate()) {
				send(OK, null);
				super.doOk(evt);
			}
		}
	}
	
	/**
	 * The constant name chooses both the icon file and the title key; for example, Warning loads
	 * dialog/Warning.png.
	 */
	public static enum MessageType {
		Info, Warning, Error
	};
	
	public static SimpleDialog buildModalDialog(JComponent parParentToModalityDialog, JComponent parComp, MessageType parType, String... parActions) {
		ImageIcon bigicon = ImageIconService.getGaiaIcon("dialog/"+parType +".png");
		if (bigicon != null) {
			// When no icon is found, the content has no west icon panel; when one is found, it is
			// scaled to 32 by 32 pixels.
			bigicon = ImageIconService.getScaled(bigicon.getImage(), 32, 32);
		}
		JPanel pan = new JPanel(new BorderLayout());
		pan.add(parComp, BorderLayout.CENTER);
		if (bigicon != null) {
			JPanel pIcon = new JPanel();
			pIcon.add(new JLabel(bigicon), BorderLayout.NORTH);
			pIcon.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 4));
			pan.add(pIcon, BorderLayout.WEST);
		}
		pan.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		// Modality is tied to the window that holds the given component. Passing true runs init
		// before setContent and the button setup use the GUI. The dialog is packed but not shown,
		// so the caller must still show it.
		SimpleDialog dlg = new SimpleDialog(parParentToModalityDialog.getTopLevelAncestor(), true, true);
		dlg.setContent(pan);
		dlg.setVisibleActions(parActions);
		dlg.setTitle(parType.name());
		dlg.getDialogGUI().pack();
		return dlg;
		
	}


}
