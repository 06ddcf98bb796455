/*
 * Fills a small form with the next free parameter number and labels it with the parameter model's
 * table name. updateView reacts to model messages: an insert refreshes the number, and an update
 * whose first data item is a Node refreshes the label. initView does both. hideView also drops the
 * mask from MaskManager.
 */
package ru.telbeza.planner.component.parameter.view;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.component.parameter.model.ParameterModel;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.GDView;
import ru.telbeza.planner.generic.MaskManager;

public class ParameterApppendView extends GDView {
	public ParameterApppendView(ParameterModel model, String name) {
		super(model,name);
	}

	public void hideView() {
		super.hideView();
		MaskManager.instance().removeMask(getMask().getName());
	}

	protected void updateView() {
		Message message = getModelMessage();
		String type = message.getType();
		// Message types other than these two leave the form unchanged.
		if(type.equals("INSERT_DATA")) {
			setNewCommon();
		} else if(type.equals("UPDATE_DATA")) {
			List data = (List)message.getUserData();
			Object o = data.get(0);
			if(o instanceof Node)
				setParamName();
		}
	}

	protected void initView() {
		initViewFromGUI();
	}

	public void initViewFromGUI() {
		setNewCommon();
		setParamName();
	}

	public void setNewCommon() {
		JTextField text_first = (JTextField)getMask().getComponent("TEXT_FIRST");
		JTextField text_last = (JTextField)getMask().getComponent("TEXT_LAST");
		String newpar = getLastCommon();
		text_first.setText(newpar);
		text_last.setText(newpar);
	}

	public void setParamName() {
		JLabel label = (JLabel)getMask().getComponent("TABLENAME");
		String name = ((ParameterModel)getModel()).getTable().getName();
		label.setText(name);
	}

	/**
	 * Derives the next number by dropping the first character of each trimmed common name, parsing
	 * the rest as an integer and adding one to the largest. For example, names " P3" and "P10"
	 * give "11", and an empty list gives "1". A name whose remainder is not an integer makes
	 * parseInt throw NumberFormatException out of this method.
	 */
	public String getLastCommon() {
		int maxpar = 0;
		List commons = ((ParameterModel)getModel()).getCommons();
		int nbpar = commons.size();
		for(int i = 0; i < nbpar; i++) {
			Common c = (Common)commons.get(i);
			String parname = c.getName().trim();
			int parnumber = Integer.parseInt(parname.substring(1));
			if(parnumber > maxpar)
				maxpar = parnumber;
		}
		return "" + (maxpar + 1);
	}
}
