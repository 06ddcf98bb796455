package ru.telbeza.planner.component.production.gui.prod;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/** Main GUI interface.
 */
public class ProductionGUI extends JFrame
       implements Production {


  private ProductionBoardGUI productionBoardGUI = null; //Top board
  private ProductionViewGUI productionViewGUI = null; //Center view containing actived and disabled jobs
  private ProductionEditorGUI productionEditorGUI = null; //Bottom jobs edition
  private JSplitPane splitPv_, splitEd_; //Top and bottom splits

  /** Constructor. */
  public ProductionGUI() {
    initProductionFrame();
  }


  /** Initialize the main Asprodesk JFrame */
  public void initProductionFrame() {

    final JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(10, 10));

    // View
    productionViewGUI = new ProductionViewGUI();
    // addViewButton appends to the button panel, which initProductionViewPanel has already built
    // in the ProductionViewGUI constructor.
    productionViewGUI.addViewButton();

    // Board
    productionBoardGUI = new ProductionBoardGUI();

    // The board sits on top and the job view below it; this pane then becomes the top half of the
    // editor split.
    splitPv_ = new ProportionSplitPane(JSplitPane.VERTICAL_SPLIT,
        productionBoardGUI,
        productionViewGUI);

    // The board keeps a height of at least 200 pixels when the divider is dragged. Its width is
    // read before layout, so it may still be 0.
    splitPv_.getTopComponent().setMinimumSize(new Dimension(productionBoardGUI.getWidth(),200));

    // A proportional location only applies once the pane has a size, which is why it is set again
    // after setVisible.
    splitPv_.setDividerLocation(.5);

    // Editor
    // Script Editor and in/out of jobs
    productionEditorGUI = new ProductionEditorGUI();

    splitEd_ = new ProportionSplitPane(JSplitPane.VERTICAL_SPLIT,
         splitPv_,
         productionEditorGUI);

    // A zero minimum size lets the divider reach the bottom edge, so the editor can be hidden
    // completely.
    splitEd_.getBottomComponent().setMinimumSize(new Dimension()); //so that it can be hidden


    panel.add(splitEd_, BorderLayout.CENTER);

    splitEd_.setDividerLocation(1.0); // we hide the editor at first
    getContentPane().add(panel);
    setResizable(true);


    // This adds the same panel again, which moves it from the content pane to the frame itself.
    add(panel);
    setVisible(true);
    Dimension d = new Dimension(800, 600);
    setMinimumSize(d);
    // Both divider locations are reapplied now that the frame is shown and the panes have real
    // sizes.
    splitPv_.setDividerLocation(.5);
    splitEd_.setDividerLocation(1.0); // we hide the editor at first
  }


  public JSplitPane getSplitPv() {
    return splitPv_;
  }

  public JSplitPane getSplitEd() {
    return splitEd_;
  }


  public void setSplitEd(JSplitPane split) {
    splitEd_= split;
  }

  public void setSplitPV(JSplitPane split) {
    splitPv_ = split;
  }

  /** Place board and jobs tables correctly in the frame window. TODO*/
  public void updateSize() {

  }


  /** Returns the current productionBoard. */
  public ProductionBoardGUI getProductionBoardGUI() {
    return productionBoardGUI;
  }

  public ProductionViewGUI getProductionViewGUI() {
    return productionViewGUI;
  }

  public ProductionEditorGUI getProductionEditorGUI() {
    return productionEditorGUI;
  }

  public void setProductionEditorGUI(ProductionEditorGUI editorGUI) {
    productionEditorGUI = editorGUI;
  }

  public JFrame getFrame() {
    return this;
  }

  public JPanel getPanel() {
    // A frame-based implementation has no panel, so callers must check for null.
    return null;
  }
}
