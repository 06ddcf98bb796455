package ru.telbeza.core.foundation.component.propertyTable;

import java.awt.Point;
import java.awt.event.MouseEvent;

import ru.telbeza.core.foundation.controller.GUIController;

/**
 * Controller for PropertyTable class
 *
 */
public class PropertyTableCtrl extends GUIController {

  /** the row header cell renderer */
  private ButtonRowHeaderCellRenderer rowHeaderRenderer_;

  @Override
  protected void initActions() {
    // retrieve gui
    PropertyTablePanel gui = (PropertyTablePanel)getGUI();
    // appends actions to gui
    
    addTargetAction(this, "doPressedRow", gui.getButtonRowHeader(),
        MouseEvent.class, "mousePressed");
    addTargetAction(this, "doReleasedRow", gui.getButtonRowHeader(), 
        MouseEvent.class, "mouseReleased");
    // create cell renderer
    rowHeaderRenderer_ = new ButtonRowHeaderCellRenderer(gui.getTable());
    // append cell renderer to the gui
    gui.getButtonRowHeader().setCellRenderer(rowHeaderRenderer_);
    // create cell editor and cell render
    PropertyTableCellEditorRenderer cellEditor =
        new PropertyTableCellEditorRenderer();
    // append cell editor as default cell editor to the gui
    gui.getTable().setDefaultEditor(Object.class, cellEditor);
    // append cell editor as default cell renderer to the gui
    gui.getTable().setDefaultRenderer(Object.class, cellEditor);
  }

  /**
   * Method pressing add or remove row button
   * 
   * @param e
   *          the mouse event
   */
  public void doPressedRow(MouseEvent e) {
    // check button pressing
    if(isButtonPressed(e.getPoint())){
      // retrieve gui
      PropertyTablePanel gui = (PropertyTablePanel)getGUI();
      // retrieve clicked row from the mouse event
      int row = gui.getButtonRowHeader().locationToIndex(e.getPoint());
      // retrieve pressed button kind
      int button = getPushedutton(row, e.getX());
      // -1 means the click hit a disabled or missing button, so nothing is shown pressed.
      if(button != -1){
        // change pressed row in button row header
        rowHeaderRenderer_.setPressedRow(row, button);
      }
    }
  }

  /**
   * Method remove or add row of the table
   * 
   * @param e
   *          the mouse event
   */
  public void doReleasedRow(MouseEvent e) {
    // check button pressing
    if(isButtonPressed(e.getPoint())){
      // retrieve gui
      PropertyTablePanel gui = (PropertyTablePanel)getGUI();
      // retrieve clicked row from the mouse event
      int row = gui.getButtonRowHeader().locationToIndex(e.getPoint());
      // retrieve model
      PropertyTableModelWrapper tableModel =
          (PropertyTableModelWrapper) getView().getModel();
      int button = getPushedutton(row, e.getX());
      // reset pressed row in button row header
      rowHeaderRenderer_.setPressedRow(-1, button);
      // When neither button applies, the signal name stays null, and send is still called with a
      // null name.
      String signalName = null;
      if (button == PropertyTableModelWrapper.ADD_BUTTON) {
        // insert row
        tableModel.insertRowAt(row);
        signalName = PropertyTable.ADD_ROW_SIGNAL;
      } else if (button == PropertyTableModelWrapper.REMOVE_BUTTON) {
        // remove row
        tableModel.removeRowAt(row);
        signalName = PropertyTable.REMOVE_ROW_SIGNAL;
      }
      // repain table
      gui.getTable().revalidate();
      gui.getTable().repaint();
      gui.getButtonRowHeader().revalidate();
      gui.getButtonRowHeader().repaint();
      gui.revalidate();
      gui.repaint();
      // launch signal
      send(signalName, null);
    }
  }

  /**
   * Method check the row button pressing
   * 
   * @return true if the button is pressed or not
   */
  private boolean isButtonPressed(Point clic) {
    // retrieve gui
    PropertyTablePanel gui = (PropertyTablePanel)getGUI();
    // retrieve clicked row
    int row = gui.getButtonRowHeader().locationToIndex(clic);
    // retrieve row position
    Point rowPoint = gui.getButtonRowHeader().indexToLocation(row);
    // upper border
    int y1 = rowPoint.getLocation().y;
    // lower border
    int y2 = y1 + gui.getTable().getRowHeight();
    // Strict bounds make a click exactly on a row edge count as a miss. With a row height of 20
    // and y1=40, only y from 41 to 59 counts.
    return clic.y > y1 && clic.y < y2;
  }

  /**
   * Method gets the pressed button of the row
   * 
   * @param row
   *          the row where the mouse event occured
   * @param xPos
   *          the xPos occurred event over row header
   * @return the pressed button of the row(-1 if none button pressed)
   */
  int getPushedutton(int row, int xPos) {
    // get the model
    PropertyTableModelWrapper tableModel =
        (PropertyTableModelWrapper) getView().getModel();
    // get the width of the row header
    int widthJList = ((PropertyTablePanel) getGUI()).getButtonRowHeader().getWidth();
    int pusshedButton = -1;
    // The left half of the header, including the midpoint, is the add button, and the right half
    // is the remove button. This matches the 1x2 grid used by the renderer.
    if (xPos <= widthJList / 2) {
      // check add button
      if (tableModel.canAddRow()) {
        // set add button
        pusshedButton = PropertyTableModelWrapper.ADD_BUTTON;
      }
    }
    // in other case
    else {
      // check remove button
      if (tableModel.canRemoveRow(row)) {
        pusshedButton = PropertyTableModelWrapper.REMOVE_BUTTON;
      }
    }
    return pusshedButton;
  }
}
