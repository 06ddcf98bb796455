/*
 * Panel form of the view-over-editor layout: the job view and the job editor share a vertical
 * split pane placed in the centre of this panel, with no board. There is no window, so getFrame
 * and getSplitPv return null, getPanel returns this, and addWindowListener ignores its listener.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.BorderLayout;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/** Main GUI interface.
*/
public class ProductionProcPanelGUI extends JPanel implements Production {
  private ProductionViewGUI productionViewGUI = null;
  private ProductionEditorGUI productionEditorGUI = null;
  private JSplitPane splitEd_;

  /** Constructor. */
  public ProductionProcPanelGUI() {
    initProductionFrame();
  }


  /** Initialize the main Asprodesk panel */
  public void initProductionFrame() {

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(10, 10));

    // View
    productionViewGUI = new ProductionViewGUI();

    // This first add is undone when the split pane adopts the view, because Swing detaches a
    // component from its previous parent. The view ends up only inside splitEd_.
    add(productionViewGUI);

    // Editor
    // Script Editor and in/out of jobs
    productionEditorGUI = new ProductionEditorGUI();

    splitEd_ = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
               productionViewGUI,
               productionEditorGUI);

    panel.add(splitEd_, BorderLayout.CENTER);
    // The panel's own BorderLayout is set before the wrapper goes into its centre.
    setLayout(new BorderLayout(10, 10));
    add(panel, BorderLayout.CENTER);
    setVisible(true);
  }

  public void addWindowListener(WindowListener l){}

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
  public JFrame getFrame() {
    return null;
  }

  public JSplitPane getSplitPv() {
    return null;
  }
  public JPanel getPanel() {
    return this;
  }
}
