/*
 * Builds a panel that stacks the job board above the job view in a vertical split pane and keeps
 * the divider position between runs in a file in the user's home directory. The constructor runs
 * initProductionFrame, which creates the view, board and editor and restores the saved divider
 * location. It then installs a listener that rewrites the file each time the divider location
 * property changes. The editor is created and exposed through the getters but is not placed in
 * this panel. splitEd_ stays null until setSplitEd is called, and as a panel it returns null from
 * getFrame and itself from getPanel.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/** Main GUI interface.
 */
public class ProductionPanelGUI extends JPanel
       implements Production {
   

  private ProductionBoardGUI productionBoardGUI = null; //Top board
  private ProductionViewGUI productionViewGUI = null; //Center view containing actived and disabled jobs
  private ProductionEditorGUI productionEditorGUI = null; //Bottom jobs edition
  private JSplitPane splitPv_, splitEd_; //Top and bottom splits

  /** Constructor. */
  public ProductionPanelGUI() {
    initProductionFrame();
  }


  /** Initialize the main Asprodesk panel */
  public void initProductionFrame() {

    final JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(10, 10));
    
    // View
    productionViewGUI = new ProductionViewGUI();

    // Run buttons must go in before the view button. buildRunButtonPanel inserts its block at
    // index 0 of the button row and addViewButton appends, so the row reads: build, build-run,
    // run-last, export, clear filter, mark as lost, then the view button.
    productionViewGUI.buildRunButtonPanel();
    productionViewGUI.addViewButton();

    // Board
    productionBoardGUI = new ProductionBoardGUI();

    // Editor
    // Script Editor and in/out of jobs
    productionEditorGUI = new ProductionEditorGUI();

    splitPv_ = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
         productionBoardGUI,
         productionViewGUI);

    // The height floor of 100 stops the divider from shrinking the board below 100 pixels. The
    // width is read before any layout has run on the board.
    splitPv_.getTopComponent().setMinimumSize(new Dimension(productionBoardGUI.getWidth(),100));
    int valueD=300;

    // Restore the divider location saved in the user's home directory
    try{
      String userHome = System.getenv("HOME");
      File save= new File(userHome+System.getProperty("file.separator")+".dividerLocation");

      if(save.exists()){
        FileReader reader = new FileReader(save);
        BufferedReader br= new BufferedReader(reader);
        String res=br.readLine();
        // readLine returns null on an empty file, and parseInt then throws, as it does for
        // non-numeric text. Either way the catch below leaves valueD at its default of 300.
        valueD= Integer.parseInt(res);
        br.close();
      }
    }catch(Exception e){
      e.printStackTrace();
    }

    // Applied before the listener below is added, so restoring the saved value does not
    // immediately write it back to the file.
    splitPv_.setDividerLocation(valueD);
    // Save the divider location each time it changes
    splitPv_.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
          if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
            try {
              String userHome = System.getenv("HOME");
              String save = userHome + System.getProperty("file.separator")+".dividerLocation";
              // Each divider change overwrites the whole file with the new location followed by a
              // newline, the one-line format that the restore step reads back with readLine.
              Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(save)));
              writer.write(evt.getNewValue().toString()+"\n");
              writer.close();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
      }
    });
    
    panel.add(splitPv_, BorderLayout.CENTER);

    setSize(1400,1000);
    setLocation(90,90);
    setVisible(true);
    setLayout(new BorderLayout(10,10));
    add(panel, BorderLayout.CENTER);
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

  /**
   * Window listeners passed here are dropped, since a panel has no window of its own.
   */
  public void addWindowListener(WindowListener l){}

  public JFrame getFrame() {
    return null;
  }
  public JPanel getPanel() {
    return this;
  }

}
