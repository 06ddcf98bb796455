/*
 * Split pane whose left side stacks the tree panel above an Add/Delete button row, with glue
 * below, and whose right side is an empty panel that ModelParametersComponent fills with its
 * property editor; the panels and buttons are public fields so that component can reach them
 * directly.
 */
package ru.telbeza.planner.component.tree;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 *  This is the GUI for ModelParametersComponent 
 */
public class ModelParametersGUI extends JSplitPane {

  public JPanel _treePanel;

  public JPanel _eastPanel;

  public JButton _addButton;

  public JButton _deleteButton;

  public ModelParametersGUI() {
    super();
    build();
  }

  private void build() {

    // component dimension
    Dimension dim = new Dimension(400, 500);
    // The same 400x500 size is used as the current, minimum and preferred size.
    setSize(dim);
    setMinimumSize(dim);
    setPreferredSize(dim);

    // build GUI components
    Box westPanel = new Box(BoxLayout.Y_AXIS);
  
    _eastPanel = new JPanel();
    _treePanel = new JPanel();

    JPanel buttonPanel = new JPanel();
    _addButton = new JButton("Add");
    
    _deleteButton = new JButton("Delete");

    // The 50-pixel height cap keeps BoxLayout from stretching the button row, and the large width
    // lets it span the column.
    buttonPanel.setMaximumSize(new Dimension(3000, 50));
    buttonPanel.add(_addButton);
    buttonPanel.add(_deleteButton);
    
    // set properties
    westPanel.setBackground(Color.WHITE);
    _treePanel.setBackground(Color.WHITE);
    buttonPanel.setBackground(Color.WHITE);

    // add GUI components
    westPanel.add(_treePanel);
    westPanel.add(Box.createVerticalStrut(0));
    westPanel.add(buttonPanel);
    // The glue takes spare vertical space so the tree and buttons stay at the top.
    westPanel.add(Box.createVerticalGlue());

    setLeftComponent(westPanel);
    setRightComponent(_eastPanel);

  }

}
