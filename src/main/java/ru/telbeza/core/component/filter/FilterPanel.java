/*
 * Lays out a filter area with a vertical stack at the top and an etched centre panel below it. The
 * filter controller passes the stack to editors as their parent panel.
 */
package ru.telbeza.core.component.filter;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class FilterPanel extends JPanel {

	private JPanel filterPanel_;
	private JPanel centerPanel_;

	public FilterPanel() {
		initComponents();
	}

	public JPanel getFilterPanel() {
		return filterPanel_;
	}

	public JPanel getCenterPanel() {
		return centerPanel_;
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		filterPanel_ = new JPanel();
		// A 5 px bottom gap separates the stack from the centre panel.
		filterPanel_.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		filterPanel_.setLayout(new BoxLayout(filterPanel_, BoxLayout.Y_AXIS));
		filterPanel_.setVisible(false); // Invisible par defaut (car vide)

		centerPanel_ = new JPanel(new BorderLayout());
		centerPanel_.setBorder(BorderFactory.createEtchedBorder());
		centerPanel_.setOpaque(false);

		add(filterPanel_, BorderLayout.NORTH);
		add(centerPanel_, BorderLayout.CENTER);
	}
}
