package ru.telbeza.planner.component.parameter.controller;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.SubController;
import ru.telbeza.planner.component.parameter.gui.NewParameterTableDialog;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.utils.Translator;

/**
 * Dialog controller that builds a new parameter table for the parent of the model's node, after
 * checking the entered commons count and the table name.
 */
public class NewTableParameterController extends SubController {

	private static final Logger LOGGER = Logger.getLogger(NewTableParameterController.class);
	private ParameterModel _model = null;

	
	/**
	 * Constructeur
	 * 
	 * @param rContext
	 * @param pmodel
	 * @param parentMaskName
	 */
	public NewTableParameterController(GDContext rContext, ParameterModel pmodel, String parentMaskName) {
		super(rContext, parentMaskName, NewParameterTableDialog.class);
		_model = pmodel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ru.telbeza.planner.component.common.SubController#getRootMaskName()
	 */
	public String getRootMaskName() {
		return "NEW_PARAMETER_TABLE_DIALOG";
	}

	public void addTargetActions() {
		String maskName = getMaskName();
		addTargetAction(maskName, "OK", ActionListener.class, "ok");
		addTargetAction(maskName, "CANCEL", ActionListener.class, "cancel");
	}
	
	/**
	 * on regarde si on donne tout pour construire la table 
	 * à chaque niveau : vérifie l'unicité de la table et renomage si besoin
	 * @param pMessage
	 */
	public void ok(Message pMessage) {
		
		try {

		// Stays empty, so every uniqueness check and the created table use an empty type.
		String type = "";
		int Nb_profiles = 0;
		ProjectData projectData = getProjectData();
		Node node = _model.getNode();
		Node parentNode = projectData.getParent(node);
		String etype = node.getType();
		
		Mask mask = getMask();
		Component component = (Component) mask.getRootComponent();
		JTextField text_commons = (JTextField) mask.getComponent("TEXT_COMMONS");
		JTextField text_name = (JTextField) mask.getComponent("TEXT_NAME");

		// error if no number of commons
		if (text_commons.getText().equals("")) {
			// Input that is not a number throws from parseInt and is only logged by the catch
			// below, so the dialog stays open with no message.
			JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_EMPTY_NUMBERIC_VALUE_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
			return;
		} else {
			Nb_profiles = (Integer.parseInt(text_commons.getText()));
			// Zero or negative counts are refused here, which makes the later positive-count test
			// always true.
			if (Nb_profiles <1 ) { 
				JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_INCORRECT_NUMBERIC_VALUE_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

	     // error if no table name
		if (text_name.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_EMPTY_TABLE_NAME_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Name unicity 
		String Newname = text_name.getText();
		
		// type is fixed when creating table
		
		// controle de l'unicité du nom de la nouvelle table pour le parent
		int checkstat = 0;
		// The name is checked against the raw field text, untrimmed, while the table is created
		// from the trimmed name.
		checkstat = projectData.checkChildUnicity(parentNode,etype,type,text_name.getText());
		
		// cas particulier : la fonction n'est pas unique
		if (checkstat == -7) {
			// -7 counts as accepted, so no renaming prompt is shown for it.
			checkstat = 0;
		}
	
		else {
			
			// Repeats until the check returns 0; each prompt result is checked again, and a
			// cancelled prompt (null) leaves without creating anything.
			while (checkstat != 0) {
				
			if (checkstat == -4 ) {  
				// blancs -> demande d'un nouveau nom
				String Newname2 = Newname.replace(" "
						, "_");
				// Offers the name with every space replaced by "_", e.g. "my table" becomes
				// "my_table".
				Newname = JOptionPane.showInputDialog(component, String.format(Translator.translate("ASPRO_BLANKS_IN_NAME_REPLACEMENT_MSG"), Newname ), Newname2);
				if (Newname == null) { return; }
				checkstat = projectData.checkChildUnicity(parentNode,etype,type,Newname);
			} 
			
			if (checkstat == -3) {
				// table existe déjà
				Newname = JOptionPane.showInputDialog(component,String.format(Translator.translate("ASPRO_TABLE_EXISTS_MSG"), Newname ), Newname + "_copy");
				if (Newname == null) { return; }
				checkstat = projectData.checkChildUnicity(parentNode,etype,type,Newname);
			} 
			
			// Several process tables is final: it shows a notice and closes nothing, so the user
			// stays in the dialog.
			if (checkstat == -2) {
				// several process tables
				JOptionPane.showMessageDialog (component, Translator.translate("ASPRO_SEVERAL_PROCESS_TABLES_MSG"), Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			if (checkstat == -1) {  
				Newname = JOptionPane.showInputDialog(component,Translator.translate("ELEMENT") + " " + Newname + " " + Translator.translate("ALREADY_EXIST_FOR_THIS_LEVEL_ENTER_NEW_NAME"), Newname + "_copy");
				if (Newname == null) {
					return;
				}
				else {
					// This recheck passes the literal "" as the type instead of the variable; both
					// are empty here.
					checkstat = projectData.checkChildUnicity(parentNode,etype,"",Newname);
				}
			} 
			
	      }
	   }

		// Creation de la table de paramètre du nombre de commons donné 
		if (Nb_profiles > 0) {
			_model.createParameterTable(Newname.trim(), type, Nb_profiles);
		}	
		
		// Passivate runs only after the table is made; any exception skips it and keeps the dialog
		// open.
		passivate();
		
		} catch (Exception e) {
			LOGGER.error("ok", e);
		}

	}

	/**
	 * cancel
	 * 
	 * @param pMessage
	 */
	public void cancel(Message pMessage) {
		passivate();
	}

	
}
