/*
 * Vertical box holding an empty panel for a tree and an Add button below it. Both fields are
 * public so callers fill the panel and wire the button.
 */
package ru.telbeza.planner.component.tree;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class InputSelector extends Box
{
public InputSelector(){ super(BoxLayout.Y_AXIS); build(); }

private void build(){
	Dimension dim = new Dimension(400,500);
	setSize(dim);
	setMinimumSize(dim);
	setPreferredSize(dim);
	_treePanel = new JPanel();
	_addButton = new JButton("Add");
	add(_treePanel);
	add(_addButton);
}
public JPanel _treePanel;
public JButton _addButton;
}
