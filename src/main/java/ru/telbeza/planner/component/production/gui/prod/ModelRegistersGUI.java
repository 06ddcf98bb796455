/*
 * Builds a resizable dialog that closes by disposing itself. Its top area stacks two empty, named
 * labels in an etched box above a row holding one translated "apply selection" button, and its
 * bottom holds one more empty, named label. No listener is attached to the button here.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import ru.telbeza.utils.Translator;

/**
 * Dialog that shows the registers used by a model
 */
public class ModelRegistersGUI extends JDialog {
	/** button that applies the selection to the production board */
	private JButton b_exportSelection = null;

	/**
	 * Construct the dialog that shows the registers used
	 */
	public ModelRegistersGUI() {
		initFrame();
	}

	public void initFrame() {
		Border lineBorder = BorderFactory.createEtchedBorder();

		// DISPOSE_ON_CLOSE frees the dialog's window resources when it is closed, instead of only
		// hiding it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		JLabel ThirdEMeasLabel = new JLabel();
		ThirdEMeasLabel.setName("ASPRO_TABLE_NAME_LABEL");
		northPanel.add(ThirdEMeasLabel);

		// The local variable is reused for the second label; the first label stays in northPanel
		// because it was already added.
		ThirdEMeasLabel = new JLabel();
		ThirdEMeasLabel.setName("MODEL_FILE_NAME_LABEL");
		northPanel.add(ThirdEMeasLabel);

		northPanel.setBorder(lineBorder);

		// button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		buttonPanel.setName("PANEL_BUTTON");

		b_exportSelection = new JButton(Translator.translate("APPLY_SELECTION_PRODUCTION_BOARD"));
		b_exportSelection.setIcon(new ImageIcon(ClassLoader.getSystemResource("images/clear.png")));
		b_exportSelection.setToolTipText("Select Visible Profiles in Production Board");
		b_exportSelection.setName("EXPORT_SELECTION");
		buttonPanel.add(b_exportSelection);

		JPanel north = new JPanel();
		north.setName("PANEL_NORTH");
		north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));
		north.add(northPanel);
		north.add(buttonPanel);
		getContentPane().add(north, BorderLayout.NORTH);

		JLabel label = new JLabel();
		label.setName("MISSING_REGISTERS_LABEL");
		JPanel label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		label_panel.add(label);
		getContentPane().add(label_panel, BorderLayout.SOUTH);

		// Sizes the dialog to fit what was just added, so this must come after every panel is
		// placed; running it earlier would give a size that leaves out later panels.
		setSize(getLayout().preferredLayoutSize(this));

		setResizable(true);

	}

}
