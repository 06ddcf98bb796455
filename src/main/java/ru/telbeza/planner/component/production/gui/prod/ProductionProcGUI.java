/*
 * Opens a resizable frame, at least 800 by 600, that splits the job view above the job editor
 * vertically, with no job board. The constructor builds and shows everything through
 * initProductionFrame. getSplitPv returns null because there is no board split, getFrame returns
 * this, and getPanel returns null.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/** Main GUI interface.
 */
public class ProductionProcGUI extends JFrame implements Production {
  private ProductionViewGUI productionViewGUI = null;
  private ProductionEditorGUI productionEditorGUI = null;
  private JSplitPane splitEd_;

  /** Constructor. */
  public ProductionProcGUI() {
    initProductionFrame();
  }


  /** Initialize the main Asprodesk JFrame */
  public void initProductionFrame() {

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(10, 10));

    // View
    productionViewGUI = new ProductionViewGUI();

    // Swing removes a component from its old parent when it is added to another. Once the split
    // pane below takes the view, the view lives only in the split, and the panel later added to
    // the content pane's centre replaces it there.
    add(productionViewGUI);

    // Editor
    // Script Editor and in/out of jobs
    productionEditorGUI = new ProductionEditorGUI();

    splitEd_ = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
          productionViewGUI,
          productionEditorGUI);

    panel.add(splitEd_, BorderLayout.CENTER);
    getContentPane().add(panel);

    setResizable(true);
    Dimension d = new Dimension(800, 600);
    setMinimumSize(d);
    setVisible(true);
  }

  public ProductionViewGUI getProductionViewGUI() {
    return productionViewGUI;
  }

  public ProductionEditorGUI getProductionEditorGUI() {
    return productionEditorGUI;
  }

  public void setProductionEditorGUI(ProductionEditorGUI productionEditorGUI) {
    this.productionEditorGUI = productionEditorGUI;
  }

  public JSplitPane getSplitEd() {
    return splitEd_;
  }

  public void setSplitEd(JSplitPane splitEd_) {
    this.splitEd_ = splitEd_;
  }

  public JSplitPane getSplitPv() {
    return null;
  }

  public JFrame getFrame() {
    return this;
  }
  public JPanel getPanel() {
    return null;
  }
}
