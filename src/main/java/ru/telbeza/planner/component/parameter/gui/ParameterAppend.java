/*
 * Builds a dialog whose center is a three-by-two grid of label and value pairs: the table name,
 * shown in an initially empty label, and numeric fields for the first and last values. The
 * constructor does all the work through initComponents, and pack then sizes the window to the
 * grid.
 */
package ru.telbeza.planner.component.parameter.gui;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.planner.util.FormatNumeric;
import ru.telbeza.utils.Translator;

/**
 * 
 *         The window for appending commons to a parameter table
 */

public class ParameterAppend extends GenericDialog implements KeyListener {
	private JLabel label_name = null;
	private JLabel label_name2 = null;
	private JLabel label_first = null;
	private JLabel label_last = null;

	private JTextField text_first = null;
	private JTextField text_last = null;

	public ParameterAppend() throws HeadlessException {
		// The null owner is cast to Dialog to choose that constructor overload.
		super((Dialog)null, Translator.translate("ADD_NEW_COMMONS"), false);
		initComponents();
	}

	public void initComponents() {
		// hiding the help button
		getHelpButton().setVisible(false);
		
		JPanel centerPanel = new JPanel();
		// layout of center panel
		centerPanel.setLayout(new GridLayout(3, 2, 20, 20));
		// writing the name of tables
		label_name = new JLabel(Translator.translate("NAME") + ": ");
		centerPanel.add(label_name);
		// Starts empty and is named TABLENAME so it can be found by name.
		label_name2 = new JLabel();
		centerPanel.add(label_name2);
		label_name2.setName("TABLENAME");
		// writing the first and the last numbers
		label_first = new JLabel(Translator.translate("ASPRO_FIRST_VALUE") + ": ");
		centerPanel.add(label_first);
		text_first = new JTextField("");
		
		// Replacing the document discards the "" given to the constructor, so the field starts
		// with the new document's content.
		text_first.setDocument(new FormatNumeric(false, false, this));
		centerPanel.add(text_first);
		label_last = new JLabel(Translator.translate("ASPRO_LAST_VALUE") + ": ");
		centerPanel.add(label_last);
		text_last = new JTextField("");
		text_last.setDocument(new FormatNumeric(false, false, this));

		text_first.setName("TEXT_FIRST");
		text_last.setName("TEXT_LAST");
		
		// Added last so it fills the sixth cell, beside label_last.
		centerPanel.add(text_last);
		
		text_first.addKeyListener(this);
		text_last.addKeyListener(this);

		setCenterComponent(centerPanel);

		// Sizes the dialog to the preferred size of the grid plus its 20-pixel gaps.
		pack();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}
}
