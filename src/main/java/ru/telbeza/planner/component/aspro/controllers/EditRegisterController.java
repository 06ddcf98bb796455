package ru.telbeza.planner.component.aspro.controllers;

import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.gui.EditRegisterGUI;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.EditRegisterView;
import ru.telbeza.planner.component.common.SubController;
import ru.telbeza.planner.data.Register;

/**
 * Controleur du service d'edition des registres
 * 
 */
public class EditRegisterController extends SubController implements SubscriberI {

	/** Le modele */
	private AsproModel _model = null;
	/** Le vue */
	private EditRegisterView _view = null;

	/**
	 * Controller for the register edit dialog; the view is created only in start, so stop and the
	 * handlers need start to have run first.
	 */
	public EditRegisterController(GDContext ctx, AsproModel model, String parentMaskName) {
		super(ctx, parentMaskName, EditRegisterGUI.class);
		_model = model;
	}

	@Override
	public boolean start() {
		_view = new EditRegisterView(this.getContext(), _model, this.getMaskName());
		_view.setVisible(true);
		return true;
	}

	public void receive(Message message) {
	}

	@Override
	public boolean stop() {
		_view.setVisible(false);
		return true;
	}

	/*****************************************************************************/
	/* Methodes de reponse aux evenements */
	/*****************************************************************************/

	public void doClose(Message message) {
		WindowEvent e = (WindowEvent) message.getUserData();
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			this.passivate();
		}
	}

	public void doCancel(Message message) {
		this.passivate();
	}

	/**
	 * OK applies the changes and then closes; Apply applies them and keeps the dialog open.
	 */
	public void doOk(Message message) {
		changeRegister();
		this.passivate();
	}

	public void doApply(Message message) {
		changeRegister();
	}

	/*****************************************************************************/
	/* MaskManageable */
	/*****************************************************************************/

	public String getRootMaskName() {
		return "EDIT_REGISTER_DIALOG";
	}

	public void addTargetActions() {
		GenericDialog d = (GenericDialog) getMask().getRootComponent();
		this.addTargetAction(d.getOkButton(), ActionListener.class, "doOk");
		this.addTargetAction(d.getApplyButton(), ActionListener.class, "doApply");
		this.addTargetAction(d.getCancelButton(), ActionListener.class, "doCancel");
		this.addTargetAction(d, WindowListener.class, "doClose");
	}

	/**
	 * Methode permettant d'apporter les modifications aux registres.
	 */
	public void changeRegister() {
		_view.getEditRegTabModel();
		// lecture de la table qui liste les donnees renseignees par
		// l'utilisateur
		// _view contient les valeurs resultantes des modifications faites par
		// l'utilisateur.
		List<Register> regs = _view.getEditRegTabModel().getRegister();
		int tailleModel = _model.getAsproRegisters().size();
		List<Register> oldRegs = _model.getAsproRegisters();// Liste courante
															// des registres
		List<Register> newRegs = new ArrayList<Register>();
		List<Register> removeRegs = new ArrayList<Register>();
		List<Register> updateRegs = new ArrayList<Register>();
		/*
		 * Il faut determiner :
		 * 
		 * - la liste des registres que l'on va effacer (la description ou le numero de colonne nous importe peu, car il s'agit d'une
		 * suppression) - la liste des registres que l'on va ajouter (il suffit de faire les test croisees sur les numeros d'identification
		 * des registres, et si un registre n'existe pas, il faut le creer) - la liste des registres qui ont change de description : il
		 * suffit donc de prendre nouveau prendre les identifiants des registres et verifier que les deux descriptions soient differentes
		 */

		for (int i = 0; i < oldRegs.size(); i++) {

			boolean forDelete = true;

			Register a = oldRegs.get(i);

			for (int j = 0; j < regs.size(); j++) {
				Register b = regs.get(j);
				// Idents are compared with ==, so this needs getIdent_register to return a
				// primitive.
				if (a.getIdent_register() == b.getIdent_register()) {
					// On a un registre de la vue est de l'ancien modele ont
					// details compatibles.
					// On va mettre a jour la valeur de la description le cas
					// echeant
					forDelete = false;
					// Throws if a model register has a null description.
					if (!a.getDescription().equals(b.getDescription())) {
						updateRegs.add(b);
					}
					break;
				}
			}

			if (forDelete)
				removeRegs.add(a);
		}

		// Determiner les enregistrements qui sont nouveaux
		for (int j = 0; j < regs.size(); j++) {
			Register b = regs.get(j);
			boolean forAdd = true;

			for (int i = 0; i < oldRegs.size(); i++) {

				Register a = oldRegs.get(i);
				if (a.getIdent_register() == b.getIdent_register()) {
					// Le registre existe deja dans l'ancien modele
					forAdd = false;
					break;
				}
			}

			if (forAdd)
				newRegs.add(b);
		}

		// Mise a jour des registres
		if (removeRegs.size() > 0) {
			_model.deleteRegisters(removeRegs);
		}

		if (newRegs.size() > 0) {
			_model.addRegisters(newRegs);
		}

		if (updateRegs.size() > 0) {
			_model.updateRegisters(updateRegs);
		}
	}

}
