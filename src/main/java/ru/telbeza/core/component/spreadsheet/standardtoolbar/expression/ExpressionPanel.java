/*
 * Builds the formula panel: a label, text field and history button along the top, a grey example
 * tip in the centre, column and function buttons on the right, and a preview row of button, line
 * spinner and result label at the bottom. The panel adds no listeners; it only exposes its parts
 * through getters, and the controller reads the text field and spinner and writes the result and
 * "Cn=" labels.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar.expression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class ExpressionPanel extends JPanel {

	/**
	 * Bundle the constructor reads label and tooltip texts from; getString throws
	 * MissingResourceException for a key it lacks.
	 */
	static final ResourceBundle LABEL_NAMES = Translator.getBundle();

	/**
	 * Keys looked up in LABEL_NAMES or through Translator, not texts shown as they stand.
	 */
	public static final String EXPRESSION_KEY = "EXPRESSION";

	public static final String ENTER_FORMULA_KEY = "ENTER_FORMULA";

	public static final String CHECK_TOOLTIP_KEY = "CHECK_TOOLTIP";

	public static final String ADD_COLUMNS_KEY = "ADD_COLUMNS";

	public static final String HELP_FUNCTIONS_KEY = "HELP_FUNCTIONS";

	public static final String ADD_COLUMNS_TOOLTIP_KEY = "ADD_COLUMNS_TOOLTIP";

	public static final String HELP_FUNCTIONS_TOOLTIP_KEY = "HELP_FUNCTIONS_TOOLTIP";

	public static final String HISTORY_TOOLTIP_KEY = "HISTORY_TOOLTIP";

	public static final String ADD_VARIABLE_KEY = "ADD_VARIABLE";

	public static final String EXAMPLE_TEXT_KEY = "EXAMPLE_TEXT";

	public static final String TIP_TEXT_KEY = "TIP_TEXT";

	public static final String PREVIEW_KEY = "PREVIEW";

	public static final String LINE_KEY = "LINE";

	private JTextField textField_;

	private JButton validateButton_;

	private JButton columnsButton_;

	private JButton helpFunction_;

	private JButton historyButton_;

	private JButton previewComputeButton_;

	private JSpinner previewLineSelector_;

	private JLabel previewResultLabel_;

	/**
	 * Starts with the ENTER_FORMULA text; the controller replaces it with the destination's "Cn="
	 * label.
	 */
	private JLabel equal_;

	private JLabel tipLabel_;

	public ExpressionPanel() {
		initComponents();
	}

	public JButton getColumnsButton() {
		return columnsButton_;
	}

	public JButton getHelpFunction() {
		return helpFunction_;
	}

	public JTextField getTextField() {
		return textField_;
	}

	public JButton getValidateButton() {
		return validateButton_;
	}

	public JButton getHistoryButton() {
		return historyButton_;
	}

	public JLabel getEqualLabel() {
		return equal_;
	}

	public JLabel getTipLabel() {
		return tipLabel_;
	}

	public JButton getPreviewComputeButton() {
		return previewComputeButton_;
	}

	/**
	 * The controller reads its value as an Integer holding the one-based preview line.
	 */
	public JSpinner getPreviewLineSelector() {
		return previewLineSelector_;
	}

	public JLabel getPreviewResultLabel() {
		return previewResultLabel_;
	}

	/**
	 * BorderLayout regions: formula row NORTH, tip CENTER, buttons EAST, preview SOUTH.
	 */
	private void initComponents() {
		setLayout(new BorderLayout());

		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
				LABEL_NAMES.getString(EXPRESSION_KEY)), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

		//Create components
		equal_ = new JLabel(LABEL_NAMES.getString(ENTER_FORMULA_KEY));
		textField_ = new JTextField();
		// Borderless icon button; the icon comes from the icon service rather than a class
		// resource.
		historyButton_ = new JButton(ImageIconService.getGaiaIcon("history.png"));
		historyButton_.setToolTipText(LABEL_NAMES.getString(HISTORY_TOOLTIP_KEY));
		historyButton_.setBorder(null);

		//Text area panel
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(equal_, BorderLayout.WEST);
		northPanel.add(textField_, BorderLayout.CENTER);
		northPanel.add(historyButton_, BorderLayout.EAST);
		add(northPanel, BorderLayout.NORTH);

		//Tip label
		tipLabel_ = new JLabel(LABEL_NAMES.getString(EXAMPLE_TEXT_KEY));
		tipLabel_.setFont(tipLabel_.getFont().deriveFont(Font.PLAIN));
		tipLabel_.setForeground(Color.GRAY);
		tipLabel_.setHorizontalAlignment(SwingConstants.CENTER);
		add(tipLabel_, BorderLayout.CENTER);

		//Validate button
		validateButton_ = new JButton(new ImageIcon(ExpressionPanel.class.getResource("resources/images/valid_check.png")));
		validateButton_.setToolTipText(LABEL_NAMES.getString(CHECK_TOOLTIP_KEY));

		/*Put buttons*/
		JPanel buttonsPanel = new JPanel();
		//Columns button
		columnsButton_ = new JButton(ImageIconService.get(ExpressionPanel.class.getResource("resources/images/columns.png")));
		columnsButton_.setToolTipText(LABEL_NAMES.getString(ADD_COLUMNS_TOOLTIP_KEY));
		columnsButton_.setBorder(null);
		columnsButton_.setOpaque(false);
		buttonsPanel.add(columnsButton_);
		//Help function button
		helpFunction_ = new JButton(ImageIconService.get(ExpressionPanel.class.getResource("resources/images/functions.png")));
		helpFunction_.setToolTipText(LABEL_NAMES.getString(HELP_FUNCTIONS_TOOLTIP_KEY));
		helpFunction_.setBorder(null);
		helpFunction_.setOpaque(false);
		buttonsPanel.add(helpFunction_);

		previewComputeButton_ = new JButton(Translator.translate("PREVIEW"));

		add(buttonsPanel, BorderLayout.EAST);

		// A plain JSpinner holds an unbounded integer number model, so getValue returns an
		// Integer, as the controller's cast expects.
		previewLineSelector_ = new JSpinner();
		// "..." stays until a preview writes the result text.
		previewResultLabel_ = new JLabel("...");

		Box previewPanel = Box.createHorizontalBox();
		previewPanel.add(previewComputeButton_);
		previewPanel.add(Box.createRigidArea(new Dimension(2, 2)));
		previewPanel.add(new JLabel(Translator.translate("LINE")));
		previewPanel.add(previewLineSelector_);
		previewPanel.add(Box.createRigidArea(new Dimension(2, 2)));
		previewPanel.add(previewResultLabel_);

		// A lowered bevel marks the preview row off from the rest of the panel.
		previewPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

		previewResultLabel_.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

		add(previewPanel, BorderLayout.SOUTH);

	}
}
