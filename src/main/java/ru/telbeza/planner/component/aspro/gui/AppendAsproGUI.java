/*
 * Builds a window with a title label, a row holding a label and an expand radio button, a table
 * inside a scroll pane, and append and cancel buttons at the bottom right. The constructor passes
 * a translated title to JFrame and then calls initGUI, which creates, lays out and sizes every
 * component, so the frame is complete once construction returns. No listeners are attached here:
 * the buttons and radio button are kept in fields, while the labels and the table are held by no
 * field and are identified only by the names given through setName.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import ru.telbeza.utils.Translator;

/**
 * Adding from ASPRO
 *
 */
@SuppressWarnings("serial")
public class AppendAsproGUI extends JFrame {

	// Action buttons
	private JButton appendButton = null;
	private JButton cancelButton = null;

	// Selection of expand or cancel
	private JRadioButton expandRadioButton = null;
	
	// *******************************************
	// Constructor
	// *******************************************
	public AppendAsproGUI() {
		// The window title is the Translator text for the key APPEND_FILE.
		super(Translator.translate("APPEND_FILE"));
		initGUI();
	}

	// ***********************************************
	// Creates the GUI
	// ***********************************************
	public void initGUI() {
		// 10-pixel horizontal and vertical gaps separate the north, center and south regions.
		getContentPane().setLayout(new BorderLayout(10, 10));

		// Border management
		Border raisedetched = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
		Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		// The empty border is the outer part and the etched line the inner one, so the center
		// panel's etched frame sits 10 pixels in from its edges.
		Border compoundBorder = BorderFactory.createCompoundBorder(emptyBorder, raisedetched);

		// Title
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel title = new JLabel();
		title.setName("LABEL_TITLE");
		north.setBorder(emptyBorder);
		north.add(title);
		getContentPane().add(north, BorderLayout.NORTH);

		// Content
		JPanel center = new JPanel();
		// Vertical BoxLayout stacks the options row above the table scroll pane in the order they
		// are added.
		center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
		// Existing tabs
		JPanel registers = new JPanel(new FlowLayout(FlowLayout.LEFT));
		expandRadioButton = new JRadioButton(Translator.translate("ASPRO_EXPAND"));
		expandRadioButton.setName("RADIO_BUTTON");
		JLabel exist = new JLabel();
		exist.setName("LABEL_EXIST_TAB");
		registers.add(exist);
		registers.add(expandRadioButton);
		center.setBorder(compoundBorder);
		center.add(registers);
		// Filtered registers
		JTable table = new JTable();
		table.setName("TABLE_APPEND");
		// JComponent clamps alignment values to the range 0 to 1, so 2.0 takes effect as 1.0,
		// bottom alignment.
		table.getTableHeader().setAlignmentY(2.0F);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(500, 300));
		center.add(scroll);
		getContentPane().add(center, BorderLayout.CENTER);
		// Buttons
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT, 30, 0));
		appendButton = new JButton(Translator.translate("APPEND"));
		appendButton.setName("APPEND_BUTTON");
		south.add(appendButton);
		cancelButton = new JButton(Translator.translate("CANCEL"));
		cancelButton.setName("CANCEL_BUTTON");
		south.add(cancelButton);
		south.setBorder(emptyBorder);
		getContentPane().add(south, BorderLayout.SOUTH);
		// Closing disposes only this frame and does not exit the application.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setResizable(true);
		// pack first sizes the frame to its contents; the frame is then set to the preferred size
		// its layout manager computes for it, insets included.
		setSize(getLayout().preferredLayoutSize(this));
	}

}
