/*
 * Builds a dialog form with two exclusive radio buttons, r1 paired with the free-text field
 * text_r1 and r2 on its own row, followed by prefix and suffix text fields and five numeric fields
 * (first value, last value, increment, group and digit count) that each start at "1". The
 * constructor passes a translated title to GenericDialog, sets a window icon from the class path,
 * then runs initViewGUI. That method lays every control on a GridBagLayout panel, with labels in
 * column 1 and inputs in column 2 and one row per step of y, hands the panel to
 * setCenterComponent, hides the help button and fixes the size. No listeners are attached here.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.planner.util.FormatNumeric;
import ru.telbeza.utils.Translator;

/**
 * Dialog for adding profiles.
 *
 */
@SuppressWarnings("serial")
public class AppendTable extends GenericDialog {
	private JLabel label_name = null;
	private JLabel label_type = null;
	private JLabel label_name2 = null;
	private JLabel label_type2 = null;
	private JLabel label_profiles = null;
	private JLabel label_prefix = null;
	private JLabel label_suffix = null;
	private JLabel label_start = null;
	private JLabel label_end = null;
	private JLabel label_incr = null;
	private JLabel label_group = null;

	private JRadioButton rdigit = null;

	private JTextField text_prefix = null;

	private JTextField text_suffix = null;

	private JTextField text_start = null;

	private JTextField text_end = null;
	private JTextField text_digit = null;

	private JTextField text_incr = null;

	private JTextField text_group = null;

	private JRadioButton r1 = null;

	private JRadioButton r2 = null;

	private ButtonGroup rg = null;

	private JTextField text_r1 = null;

	// Constructors
	public AppendTable() {
		// Casting null to Dialog fixes which superclass constructor the null argument selects.
		super((Dialog) null, Translator.translate("ASPRO_ADD_PROFILES"), false);

		// Sets up the dialog icon
		ImageIcon gdkIcon = new ImageIcon(ClassLoader.getSystemResource("images/operations.png"));
		setIconImage(gdkIcon.getImage());
		initViewGUI();
	}

	protected void initViewGUI() {

		JPanel panelCenter = new JPanel();
		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		// y is the current grid row; every y++ below starts a new row, and the last one, the
		// digit-count row, lands on 11, giving twelve rows from 0 to 11.
		int y = 0;
		constraints.gridx = 0;
		constraints.gridy = y;
		constraints.gridwidth = 4;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		// With weightx 1.0 and horizontal fill, cells share extra width and their components
		// stretch across it; the 10-pixel insets below pad every cell on all sides.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.insets = new Insets(10, 10, 10, 10);
		constraints.ipadx = 0;
		constraints.ipady = 0;

		panelCenter.setLayout(grid);

		label_name = new JLabel(Translator.translate("NAME"));
		label_name2 = new JLabel();
		label_name2.setName("LABEL_NAME");
		label_type = new JLabel(Translator.translate("TYPE") + ":");
		label_type2 = new JLabel();
		label_type2.setName("LABEL_TYPE");
		label_profiles = new JLabel(Translator.translate("ASPRO_NEW_SERIE_DESC"));
		label_prefix = new JLabel(Translator.translate("ASPRO_PREFIX"));
		label_suffix = new JLabel(Translator.translate("ASPRO_SUFFIX"));
		label_start = new JLabel(Translator.translate("ASPRO_FIRST_VALUE") + ": a");
		label_end = new JLabel(Translator.translate("ASPRO_LAST_VALUE") + ": b");
		label_incr = new JLabel(Translator.translate("ASPRO_INCREMENT") + ": I");
		label_group = new JLabel(Translator.translate("ASPRO_GROUP") + ": G");

		// rdigit is created selected, and the check at the end of this method uses that state to
		// decide that text_digit starts enabled.
		rdigit = new JRadioButton(Translator.translate("ASPRO_NUMBER_OF_DIGITS"), true);
		rdigit.setName("RDIGIT_BUTTON");
		rdigit.setSelected(true);

		text_prefix = new JTextField("");
		text_prefix.setName("TEXT_PREFIX");
		text_suffix = new JTextField("");
		text_suffix.setName("TEXT_SUFFIX");

		text_start = new JTextField(1);
		text_start.setName("TEXT_START");
		// The document is replaced before setText, because the text lives in the document; setting
		// "1" first and swapping the document afterwards would discard it. The same order is kept
		// for the four fields below.
		text_start.setDocument(new FormatNumeric(false, false, this));
		text_start.setText("1");
		text_end = new JTextField(1);
		text_end.setName("TEXT_END");
		text_end.setDocument(new FormatNumeric(false, false, this));
		text_end.setText("1");
		text_incr = new JTextField(1);
		text_incr.setName("TEXT_INCR");
		text_incr.setDocument(new FormatNumeric(false, false, this));
		text_incr.setText("1");
		text_group = new JTextField(1);
		text_group.setName("TEXT_GROUP");
		text_group.setDocument(new FormatNumeric(false, false, this));
		text_group.setText("1");
		text_digit = new JTextField(1);
		text_digit.setName("TEXT_DIGIT");
		text_digit.setDocument(new FormatNumeric(false, false, this));
		text_digit.setText("1");

		rg = new ButtonGroup();
		r1 = new JRadioButton(Translator.translate("ASPRO_ONE_PROFILE"), false);
		r1.setName("ONEP_BUTTON");
		text_r1 = new JTextField("");
		text_r1.setName("TEXT_R1");
		// text_r1 starts disabled, in line with r2 rather than r1 being the initial choice.
		text_r1.setEnabled(false);

		r2 = new JRadioButton(Translator.translate("ASPRO_PROFILES_SERIE"), true);
		r2.setName("SERIE_BUTTON");

		// Grouping r1 and r2 makes them exclusive; r2 was created selected, so it is the initial
		// choice.
		rg.add(r1);
		rg.add(r2);

		constraints.gridwidth = 1;
		constraints.gridx = 1;
		constraints.gridy = y;

		constraints.gridx = 1;
		constraints.gridy = y;
		constraints.gridwidth = 2;
		// GridBagLayout.setConstraints stores a copy of the constraints, so this single object can
		// be changed and reused for each following component without altering the ones already
		// placed.
		grid.setConstraints(label_name, constraints);
		panelCenter.add(label_name);
		constraints.gridwidth = 3;
		constraints.gridx = 2;
		grid.setConstraints(label_name2, constraints);
		panelCenter.add(label_name2);
		y++;
		constraints.gridwidth = 1;
		constraints.gridx = 1;
		constraints.gridy = y;
		grid.setConstraints(label_type, constraints);
		panelCenter.add(label_type);
		constraints.gridwidth = 1;
		constraints.gridx = 2;
		grid.setConstraints(label_type2, constraints);
		panelCenter.add(label_type2);
		y++;
		constraints.gridwidth = 1;
		constraints.gridx = 1;
		constraints.gridy = y;
		grid.setConstraints(r1, constraints);
		panelCenter.add(r1);
		constraints.gridx = 2;
		constraints.gridwidth = 1;
		grid.setConstraints(text_r1, constraints);
		panelCenter.add(text_r1);
		y++;
		constraints.gridwidth = 1;
		constraints.gridx = 1;
		constraints.gridy = y;
		grid.setConstraints(r2, constraints);
		panelCenter.add(r2);

		y++;
		// label_profiles spans four columns starting at gridx 1, the column left over from the
		// previous row.
		constraints.gridwidth = 4;
		constraints.gridy = y;
		grid.setConstraints(label_profiles, constraints);
		panelCenter.add(label_profiles);

		constraints.gridx = 1;
		y++;
		constraints.gridy = y;
		constraints.gridwidth = 1;
		grid.setConstraints(label_prefix, constraints);
		panelCenter.add(label_prefix);
		constraints.gridx = 2;
		constraints.gridwidth = 1;
		grid.setConstraints(text_prefix, constraints);
		panelCenter.add(text_prefix);

		y++;
		constraints.gridx = 1;
		constraints.gridy = y;
		constraints.gridwidth = 1;
		grid.setConstraints(label_suffix, constraints);
		panelCenter.add(label_suffix);
		constraints.gridx = 2;
		constraints.gridwidth = 1;
		grid.setConstraints(text_suffix, constraints);
		panelCenter.add(text_suffix);

		constraints.gridx = 1;
		y++;
		constraints.gridy = y;
		constraints.gridwidth = 1;
		grid.setConstraints(label_start, constraints);
		panelCenter.add(label_start);
		constraints.gridx = 2;
		constraints.gridwidth = 1;
		grid.setConstraints(text_start, constraints);
		panelCenter.add(text_start);

		constraints.gridx = 1;
		y++;
		constraints.gridy = y;
		constraints.gridwidth = 1;
		grid.setConstraints(label_end, constraints);
		panelCenter.add(label_end);
		constraints.gridx = 2;
		constraints.gridwidth = 1;
		grid.setConstraints(text_end, constraints);
		panelCenter.add(text_end);

		constraints.gridx = 1;
		y++;
		constraints.gridy = y;
		constraints.gridwidth = 1;
		grid.setConstraints(label_incr, constraints);
		panelCenter.add(label_incr);
		constraints.gridx = 2;
		constraints.gridwidth = 1;
		grid.setConstraints(text_incr, constraints);
		panelCenter.add(text_incr);

		constraints.gridx = 1;
		y++;
		constraints.gridy = y;
		constraints.gridwidth = 1;
		grid.setConstraints(label_group, constraints);
		panelCenter.add(label_group);
		constraints.gridx = 2;
		constraints.gridwidth = 1;
		grid.setConstraints(text_group, constraints);
		panelCenter.add(text_group);

		y++;
		constraints.gridx = 1;
		constraints.gridy = y;
		constraints.gridwidth = 1;
		grid.setConstraints(rdigit, constraints);
		panelCenter.add(rdigit);
		constraints.gridx = 2;
		constraints.gridwidth = 1;
		grid.setConstraints(text_digit, constraints);
		panelCenter.add(text_digit);
		// text_digit is enabled only while rdigit is selected; because rdigit was selected when
		// created, the field starts enabled.
		if (!rdigit.isSelected()) {
			text_digit.setEnabled(false);
		} else {
			text_digit.setEnabled(true);
		}
		// The grid panel becomes the dialog's central content through GenericDialog's
		// setCenterComponent.
		setCenterComponent(panelCenter);

		// Removes the help button
		this.getHelpButton().setVisible(false);

		// pack computes the preferred layout first; setSize then fixes the dialog at 500 by 600
		// pixels whatever that preferred size was.
		pack();
		setSize(500, 600);

	}

}
