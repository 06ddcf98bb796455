/*
 * Exposes the parts of a production screen: view and editor GUIs, two split panes, a frame and a
 * panel.
 */
package ru.telbeza.planner.component.production.gui.prod;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public interface Production {
	public ProductionViewGUI getProductionViewGUI();
	public ProductionEditorGUI getProductionEditorGUI();
	public JSplitPane getSplitEd();
	public JSplitPane getSplitPv();
	public JFrame getFrame();
	public JPanel getPanel();
}
