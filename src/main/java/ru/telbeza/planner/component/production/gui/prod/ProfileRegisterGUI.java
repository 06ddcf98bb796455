/*
 * Builds a dialog whose north edge holds an etched title strip with two empty labels, set apart
 * only by their component names. Closing the dialog disposes it.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ProfileRegisterGUI extends JDialog {

	public ProfileRegisterGUI() {
		init();
	}
	
	public void init() {
		Border etchedBorder = BorderFactory.createEtchedBorder();
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		JPanel panelTitle = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		panelTitle.setName("PANEL_TITLE");
		JLabel label = new JLabel();
		label.setName("ASPRO_TABLE_NAME_LABEL");
		panelTitle.add(label);
		JLabel profileName = new JLabel();
		profileName.setName("PROFILE_NAME_LABEL");
		
		panelTitle.add(profileName);
		panelTitle.setBorder(etchedBorder);
		add(panelTitle, BorderLayout.NORTH);
		// The size is taken once from the layout's preferred size at this point, so with empty
		// labels it covers little more than the border and gaps.
		setSize(getLayout().preferredLayoutSize(this));
		setResizable(true);
	}
}
