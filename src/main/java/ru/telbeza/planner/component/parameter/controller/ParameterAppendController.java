/*
 * Drives the dialog that appends a numbered range of commons to the shared parameter model. start
 * builds and shows the view, and the generic dialog's OK, Apply and Cancel buttons are bound to
 * doOk, doApply and doCancel. OK and Apply both run updateCommons, which rejects the range if any
 * name in it already exists and otherwise asks the model to add it all. Only OK and Cancel close
 * the dialog.
 */
package ru.telbeza.planner.component.parameter.controller;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.SubController;
import ru.telbeza.planner.component.parameter.gui.ParameterAppend;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.component.parameter.view.ParameterApppendView;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.utils.Translator;

public class ParameterAppendController extends SubController {

	private static final Logger LOGGER = Logger.getLogger(ParameterAppendController.class);

    private ParameterModel _model = null;
    private ParameterApppendView _view = null;
    
	/**
	 * Constructeur
	 * 
	 * @param rContext
	 * @param pmodel
	 * @param parentMaskName
	 */
	public ParameterAppendController(GDContext rContext, ParameterModel pmodel,
			String parentMaskName) {
		super(rContext, parentMaskName, ParameterAppend.class);
		_model = pmodel;
	}

	public void addTargetActions() {

		// The root component is cast to GenericDialog so its buttons can be bound directly rather
		// than looked up by component name.
		GenericDialog dialog = (GenericDialog) getMask().getRootComponent();
		addTargetAction(dialog.getOkButton(), ActionListener.class, "doOk");
		addTargetAction(dialog.getApplyButton(), ActionListener.class,
				"doApply");
		addTargetAction(dialog.getCancelButton(), ActionListener.class,
				"doCancel");

	}

	public String getRootMaskName() {
		return "APPEND_PARAMETER_DIALOG";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ru.telbeza.planner.component.common.SubController#start()
	 */
	public boolean start() {

		// génération de la GUI
		_view = new ParameterApppendView(_model, getMaskName());
		_view.init();
		_view.showView();

		return true;
	} 	

	/**
	 * doCancel
	 * 
	 * @param pMessage
	 */
	public void doCancel(Message pMessage) {
		passivate();
	}

	/**
	 * doOk
	 * 
	 * @param pMessage
	 */
	public void doOk(Message pMessage) {
		
		// passivate runs whatever updateCommons decided, so the dialog closes even after an error
		// message.
		updateCommons();
		passivate();
		
	}
	
	/**
	 * doApply
	 * 
	 * @param pMessage
	 */
	public void doApply(Message pMessage) {

		// Unlike doOk, the dialog stays open so further ranges can be added.
		updateCommons();

	}

	/**
	 * Adds the commons of the entered range
	 */
	public void updateCommons() {
		try {
			
		Mask mask = getMask();
		Component component = (Component) mask.getRootComponent();
		
		JTextField text_first = (JTextField) mask.getComponent("TEXT_FIRST");
		JTextField text_last = (JTextField) mask.getComponent("TEXT_LAST");
		
		// error if no nfirst or no nlast
		if ( (text_first.getText().equals("")) || (text_last.getText().equals("")) ) {
			JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_EMPTY_NUMBERIC_VALUE_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
			return;
		} 

		// error if common already exists 
		int ipar = 0;
		String name = "";

		// Both bounds are inclusive: first 3 and last 5 check C3, C4 and C5. If first is greater
		// than last, nothing is checked. Non-numeric text throws NumberFormatException, which the
		// catch below only logs.
		for(ipar = (Integer.parseInt(text_first.getText())) ; ipar <=  (Integer.parseInt(text_last.getText())) ; ipar++ ) {
	   	   name = "C" + ipar;
	   	   Common common = _model.getCommon(name);
		   if ( common != null ) {
			    JOptionPane.showMessageDialog(component, String.format(Translator.translate("PARAMETER_ALREADY_DEFINED"),name), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
				return;
		   }
		}
		
		// Reached only when no name in the range is already defined in the model.
		_model.addCommons(Integer.parseInt(text_first.getText()), Integer.parseInt(text_last.getText()));

		
		} catch (Exception e) {
			LOGGER.error("updateCommons ", e);
		}

	}	
	
	
	
}
