/*
 * Builds a window for editing a table view. It has a name field, a list of all columns, a list of
 * chosen columns, a vertical toolbar between the lists with add, remove, up and down buttons, and
 * OK and Cancel buttons. The arrow buttons start disabled and are enabled from list selections,
 * either per list through valueChanged or from both current selections through updateButtons. Each
 * button carries its code constant in the "code" client property, and the field, lists and buttons
 * are given names.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.component.common.GeoConstants;
import ru.telbeza.utils.Translator;

public class TableViewsGUI extends JFrame implements GeoConstants {

	/**
	 * Codes stored on the buttons in the "code" client property, one per button.
	 */
	static final int ADD_BUTTON = 1;
	static final int UP_BUTTON = 2;
	static final int DOWN_BUTTON = 3;
	static final int REMOVE_BUTTON = 4;
	static final int OK_BUTTON = 5;
	static final int CANCEL_BUTTON = 6;

	private JTextField title = null;

	private JButton addButton;
	private JButton upButton;
	private JButton removeButton;
	private JButton downButton;

	private JButton okButton_;
	private JButton cancelButton_;

	private JList allColsList = null;
	private JList selectedColsList = null;

	public TableViewsGUI() {
		super(Translator.translate("ASPRO_EDIT_VIEW"));
		setIconImage(ImageIconService.getGaiaIcon("planner.png").getImage());
		initViewGUI();
	}

	private void initViewGUI() {
		Container c = getContentPane();
		c.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// Row 0 holds the label and the title field; the field spans two grid columns with weightx
		// 1, so it takes any extra width.
		gbc.insets = new Insets(10, 10, 10, 10);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;

		JLabel label = new JLabel(Translator.translate("ASPRO_NAME_OF_VIEW"));
		label.setForeground(Color.black);
		c.add(label, gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;

		title = new JTextField("");
		title.setName("TITLE_TEXT");
		c.add(title, gbc);

		JPanel p = new JPanel(new BorderLayout());

		allColsList = new JList();
		allColsList.setName("ALL_COL_LIST");
		allColsList.setVisibleRowCount(20);
		allColsList.setFixedCellWidth(170);

		// Each list shows 20 rows at a fixed 170 px width, which sets its preferred size; vertical
		// scroll bars are always shown.
		JScrollPane panecols = new JScrollPane(allColsList,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		selectedColsList = new JList();
		selectedColsList.setName("SELECTED_COL_LIST");
		selectedColsList.setVisibleRowCount(20);
		selectedColsList.setFixedCellWidth(170);

		JScrollPane paneview = new JScrollPane(selectedColsList,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JToolBar tb = new JToolBar(JToolBar.VERTICAL);

		addButton = new JButton(new ImageIcon(this.getClass().getResource(
				"/images/right.png")));
		// Arrow buttons start disabled because no list entry is selected when the window opens.
		addButton.putClientProperty("code", new Integer(ADD_BUTTON));
		addButton.setEnabled(false);
		addButton.setName("ADD_BUTTON");
		tb.add(addButton);

		removeButton = new JButton(new ImageIcon(this.getClass().getResource(
				"/images/left.png")));
		removeButton.putClientProperty("code", new Integer(REMOVE_BUTTON));
		removeButton.setEnabled(false);
		removeButton.setName("REMOVE_BUTTON");
		tb.add(removeButton);

		upButton = new JButton(new ImageIcon(this.getClass().getResource(
				"/images/up.png")));
		upButton.putClientProperty("code", new Integer(UP_BUTTON));
		upButton.setEnabled(false);
		upButton.setName("UP_BUTTON");
		tb.add(upButton);

		downButton = new JButton(new ImageIcon(this.getClass().getResource(
				"/images/down.png")));
		downButton.putClientProperty("code", new Integer(DOWN_BUTTON));
		downButton.setEnabled(false);
		downButton.setName("DOWN_BUTTON");
		tb.add(downButton);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;

		// The lists sit at the west and east edges, with the toolbar in the centre between them.
		p.add(panecols, BorderLayout.WEST);
		p.add(paneview, BorderLayout.EAST);
		p.add(tb, BorderLayout.CENTER);

		c.add(p, gbc);

		JPanel bp = new JPanel();

		okButton_ = new JButton(Translator.translate("OK"));
		okButton_.putClientProperty("code", new Integer(OK_BUTTON));
		okButton_.setName("OK_BUTTON");
		bp.add(okButton_);

		cancelButton_ = new JButton(Translator.translate("CANCEL"));
		cancelButton_.putClientProperty("code", new Integer(CANCEL_BUTTON));
		cancelButton_.setName("CANCEL_BUTTON");
		bp.add(cancelButton_);

		// The button row has no vertical insets and fill NONE, so the buttons keep their preferred
		// size and stay centred; the empty grid row 2 takes no space.
		gbc.insets = new Insets(0, 10, 0, 10);

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 3;
		gbc.fill = GridBagConstraints.NONE;

		c.add(bp, gbc);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// pack computes the layout, then setSize replaces the packed size with a fixed 435 by 520.
		pack();
		setSize(435, 520);
	}

	public void valueChanged(ListSelectionEvent e) {
		Object list = e.getSource();
		if (list == allColsList) {
			changeButtonState(1);
		} else if (list == selectedColsList) {
			changeButtonState(2);
		}
	}

	// typelist: 1 = all columns list, 2 = selected columns list
	private void changeButtonState(int typelist) {
		// A selection in the all-columns list enables only add; a selection in the chosen list
		// enables remove, up and down and disables add.
		if (typelist == 1) {
			addButton.setEnabled(true);
			upButton.setEnabled(false);
			removeButton.setEnabled(false);
			downButton.setEnabled(false);
		} else if (typelist == 2) {
			upButton.setEnabled(true);
			removeButton.setEnabled(true);
			downButton.setEnabled(true);
			addButton.setEnabled(false);
		}
	}

	public void updateButtons() {

		// Unlike changeButtonState, this reads both lists' current selections, where -1 means
		// nothing is selected, so both button groups can be enabled at once.
		if (allColsList.getSelectedIndex() == -1)
			addButton.setEnabled(false);
		else
			addButton.setEnabled(true);

		if (selectedColsList.getSelectedIndex() == -1) {
			removeButton.setEnabled(false);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		} else {
			removeButton.setEnabled(true);
			upButton.setEnabled(true);
			downButton.setEnabled(true);
		}

	}
}
