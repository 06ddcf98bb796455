/*
 * Shows a small dialog that asks for a digit count and a decimal count for one column of an
 * AsciiColumnedFormatConfig. createSource lays out two rows, each a field followed by its label.
 * The inner controller's doOk reads both fields and writes them, with right alignment, to the
 * column config at index range_. setRange must be called before OK, so that the values land on the
 * intended column.
 */
package ru.telbeza.core.component.asciicolumnedformat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.telbeza.core.business.io.file.ascii.AsciiColumnedFormatConfig;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.toolkit.gui.formattextdocument.IntegerTextField;
import ru.telbeza.utils.Translator;

/**
 * The Class VariableFormatInFileColumn.
 * 
 */
public class VariableFormatInFileColumn extends GenericDialogComponent {

	/** The label names_. */
	private static ResourceBundle LABEL_NAMES;

	/** The digits key. */
	private static String DIGITS_KEY = "DIGITS";

	/** The decimals key. */
	private static String DECIMALS_KEY = "DECIMALS";

	/** The digit text_. */
	private IntegerTextField digitText_;

	/** The decimal text_. */
	private IntegerTextField decimalText_;

	/** The range_. */
	private int range_;

	/**
	 * Instantiates a new variable format in file column.
	 * 
	 * @param Parent
	 *            the parent
	 * @param model
	 *            the model
	 */
	public VariableFormatInFileColumn(Container Parent, AsciiColumnedFormatConfig model) {
		// The config passed here is the model that doOk later casts back through getModel().
		super(Parent, model, false);
	}

	/**
	 * Sets the range.
	 * 
	 * @param pos
	 *            the new range
	 */
	public void setRange(int pos) {
		// Column index used by doOk with getColumnFileConfig; it defaults to 0 if never set.
		range_ = pos;
	}

	/**
	 * Update view.
	 */
	@Override
	public void updateView() {
		GenericDialog gui = (GenericDialog) getGUI();

		gui.getApplyButton().setVisible(false);
		gui.getHelpButton().setVisible(false);

		gui.setLocationRelativeTo(getParentGUI());

		// The dialog is packed last, so its size fits the fields' 30x24 preferred size and the
		// labels.
		gui.pack();
	}

	/**
	 * Creates the source.
	 * 
	 * @param parent
	 *            the parent
	 * @return the component
	 */
	@Override
	protected Component createSource(Object parent) {
		Object parentGui = getParentGUI();

		GenericDialog dialog = (GenericDialog) super.createSource(parentGui);

		LABEL_NAMES = Translator.getBundle();

		JPanel panelCenter = new JPanel();
		panelCenter.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panelCenter.setLayout(gridbag);

		// One Dimension instance is shared by both fields.
		Dimension d = new Dimension(30, 24);

		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		digitText_ = new IntegerTextField(3);
		digitText_.setPreferredSize(d);
		digitText_.setHorizontalAlignment(IntegerTextField.RIGHT);

		// The field column gets weight 0.8 and the label column 0.1, so most extra width goes to
		// the field.
		c.weightx = 0.8;
		c.weighty = 0.8;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		// Rows 2 and 3 keep the digits row above the decimals row; the empty rows above take no
		// space.
		c.gridy = 2;
		c.insets = new Insets(5, 0, 0, 0);
		// GridBagLayout stores a copy of the constraints, so changing c for the next component is
		// fine.
		gridbag.setConstraints(digitText_, c);
		panelCenter.add(digitText_);

		JLabel labelDigit = new JLabel(LABEL_NAMES.getString(DIGITS_KEY));
		c.weightx = 0.1;
		c.weighty = 0.1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets(5, 5, 0, 0);
		gridbag.setConstraints(labelDigit, c);

		panelCenter.add(labelDigit);

		decimalText_ = new IntegerTextField(2);
		decimalText_.setPreferredSize(d);
		decimalText_.setHorizontalAlignment(IntegerTextField.RIGHT);

		c.weightx = 0.8;
		c.weighty = 0.8;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 3;
		c.insets = new Insets(5, 0, 0, 0);
		gridbag.setConstraints(decimalText_, c);

		panelCenter.add(decimalText_);

		JLabel labelDecimal = new JLabel(LABEL_NAMES.getString(DECIMALS_KEY));
		c.weightx = 0.1;
		c.weighty = 0.1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 3;
		c.insets = new Insets(5, 5, 0, 0);
		gridbag.setConstraints(labelDecimal, c);
		panelCenter.add(labelDecimal);

		dialog.setCenterComponent(panelCenter);

		return dialog;
	}

	/**
	 * The Class VariableFormatInFileColumnCtrl.
	 */
	public class VariableFormatInFileColumnCtrl extends GenericCtrl {

		/* (non-Javadoc)
		 * @see GenericCtrl#doOk(java.awt.event.ActionEvent)
		 */
		@Override
		public void doOk(ActionEvent e) {

			// Defaults used when a field is empty: for example, digits "8" with empty decimals
			// gives 8 and 0.
			int nbDigit = 1;
			int nbDecimal = 0;

			String st = digitText_.getText();
			if (st != null && st.length() > 0) {
				nbDigit = Integer.parseInt(st);
			}
			st = decimalText_.getText();
			if (st != null && st.length() > 0) {
				nbDecimal = Integer.parseInt(st);
			}

			// The model of the enclosing dialog instance, cast back to the config type.
			AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig) VariableFormatInFileColumn.this.getModel();
			AsciiColumnedFormatConfig.ColumnFileConfig colConfig = config.getColumnFileConfig(range_);
			// Right alignment is always forced when this dialog sets a format.
			colConfig.setLeftAlignment(false);
			colConfig.setNbDigits(nbDigit);
			colConfig.setNbDecimal(nbDecimal);

			// The column config is updated before the generic OK handling runs.
			super.doOk(e);
		}
	}
}
