/*
 * Builds a fixed-size white window with a name field, a numeric count field preset to 1, and OK
 * and Cancel buttons on a four-row GridBagLayout. One GridBagConstraints object is reused for
 * every component, so each placement changes only the fields that differ and keeps the rest
 * (insets, weights, anchor) from earlier placements. No listeners are attached here; the fields
 * and buttons get names so they can be looked up by getName.
 */
package ru.telbeza.planner.component.parameter.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ru.telbeza.planner.util.FormatNumeric;
import ru.telbeza.utils.Translator;

public class NewParameterTableDialog extends JFrame {

	private JLabel label_name = null;
	private JLabel label_commons = null;
	private JTextField text_name = null;
	private JTextField text_commons = null;
	private JButton ok = null;
	private JButton cancel = null;
	
	public NewParameterTableDialog() {
		super(Translator.translate ("CREATE_NEW_TABLE"));

		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		// Row counter; each ++y starts the next grid row, from 0 to 3.
		int y = 0;
		constraints.gridx = 0;
		constraints.gridy = y;
		constraints.gridwidth = 4;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTH;
		// These 10-pixel insets apply to every component because the constraints object is never
		// reset.
		constraints.insets = new Insets (10, 10, 10, 10);
		constraints.ipadx = 0;
		constraints.ipady = 0;

		getContentPane ().setLayout (grid);

		label_name = new JLabel (Translator.translate ("NAME_TITLE") + " :");
		label_commons = new JLabel (Translator.translate ("COMMONS_NUMBER") + " :");
		text_name = new JTextField ();
		text_name.setName("TEXT_NAME");
		text_commons = new JTextField ();
		// The document is swapped in before setText, so the initial "1" is inserted through the
		// FormatNumeric document and not the default one.
		text_commons.setDocument(new FormatNumeric(false, false, this));
		text_commons.setText("1");
		text_commons.setName("TEXT_COMMONS");
		// Empty label that fills row 0 as a spacer above the name row.
		JLabel blank = new JLabel("");
		
		ok = new JButton (Translator.translate ("OK"));
		cancel = new JButton (Translator.translate ("CANCEL"));
		ok.setName("OK");
		cancel.setName("CANCEL");
		
		constraints.gridwidth = 1;
		constraints.gridx = 1;
		constraints.gridy = y;
		grid.setConstraints (blank, constraints);
		getContentPane ().add (blank);
		
		constraints.gridx = 1;
		constraints.gridy = ++y;
		constraints.gridwidth = 2;
		grid.setConstraints (label_name, constraints);
		getContentPane ().add (label_name);
		
		// gridy is unchanged, so the field sits on the same row as its label.
		constraints.gridwidth = 3;
		constraints.gridx = 2;
		grid.setConstraints (text_name, constraints);
		getContentPane ().add (text_name);
		
		constraints.gridx = 0;
		constraints.gridy = ++y;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL ;
		grid.setConstraints (label_commons, constraints);
		getContentPane ().add (label_commons);
		
		constraints.gridx = 3;
		constraints.gridwidth = 2;
		grid.setConstraints (text_commons, constraints);
		getContentPane ().add (text_commons);
		
		constraints.gridx = 1;
		constraints.gridy = ++y;
		constraints.gridwidth = 1;
		// NONE keeps the buttons at their preferred size inside cells widened by weightx 1.0,
		// placed by the NORTH anchor.
		constraints.fill = GridBagConstraints.NONE;
		grid.setConstraints (ok, constraints);
		getContentPane ().add (ok);
		
		constraints.gridx = 4;
		grid.setConstraints (cancel, constraints);
		getContentPane ().add (cancel);
		
		getContentPane ().setBackground (Color.WHITE);
		
		// Fixed position and size; pack is not called, so the layout is fitted into 500 by 250
		// pixels.
		setLocation(300, 300);
		setSize(500, 250);
	}
}
