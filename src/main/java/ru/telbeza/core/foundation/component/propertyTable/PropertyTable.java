package ru.telbeza.core.foundation.component.propertyTable;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * The table provides ability to add and remove row in the table
 * 
 * 
 */
public class PropertyTable extends GUIComponent {
  
  /** the remove row signal */
  public static final String REMOVE_ROW_SIGNAL = "REMOVE_ROW_SIGNAL";
  /** the add row signal */
  public static final String ADD_ROW_SIGNAL = "ADD_ROW_SIGNAL";

  /** the root Jtable */
  private JTable table_;
  /** flag that indicate row header existing */
  private boolean withRowHeader_;

  /**
   * Constructor
   * 
   * @param parent
   *          the parent component of the property table
   * @param model
   *          the property table model interface
   * @param withRowHeader
   *          flag that indicate row header existing
   */
  public PropertyTable(Container parent, PropertyTableModelI model,
      boolean withRowHeader) {
    super(parent, null, null,false);
    PropertyTableModelWrapper tableModel = new PropertyTableModelWrapper(model);
    // The wrapper is registered as this component's model before the JTable is built. Because of
    // this, createModel can return null and setPropertyTableModel can swap the wrapped model
    // later.
    setModel(tableModel);
    table_ = new JTable(tableModel);
    // in order to terminate editing when focus is lost
    table_.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    withRowHeader_ = withRowHeader;
  }

  /**
   * Constructor
   * 
   * @param parent
   *          the parent component of the property table
   * @param model
   *          the property table model interface
   * @param cm
   *          the column model
   * @param withRowHeader
   *          flag that indicate row header existing
   */
  public PropertyTable(Container parent, PropertyTableModelI model,
      TableColumnModel cm, boolean withRowHeader) {
    // The column model argument is passed to the JTable.
    super(parent, null, null, false);
    PropertyTableModelWrapper tableModel = new PropertyTableModelWrapper(model);
    setModel(tableModel);
    table_ = new JTable(tableModel, cm);
    withRowHeader_ = withRowHeader;
  }

  /**
   * Constructor
   * 
   * @param parent
   *          the parent component of the property table
   * @param model
   *          the property table model interface
   * @param cm
   *          the column model
   * @param lm
   *          the selection model
   * @param withRowHeader
   *          flag that indicate row header existing
   */
  public PropertyTable(Container parent, PropertyTableModelI model,
      TableColumnModel cm, ListSelectionModel lm, boolean withRowHeader) {
    super(parent, null, null,false);
    PropertyTableModelWrapper tableModel = new PropertyTableModelWrapper(model);
    setModel(tableModel);
    table_ = new JTable(tableModel, cm, lm);
    withRowHeader_ = withRowHeader;
  }

  /**
   * Method adding connection to catch remove row signal
   * 
   * @param listener
   *          the listener to append
   * @return the instance of the apended Connection object 
   */
  public Connection connectRemoveRowListerner(SignalListener listener) {
    // The cast relies on createDefaultController returning a PropertyTableCtrl. The listener's
    // signalPerformed is called when the REMOVE_ROW_SIGNAL is sent.
    PropertyTableCtrl controller = (PropertyTableCtrl) getController();
    return controller.addConnection(listener, "signalPerformed",
        REMOVE_ROW_SIGNAL, SignalEvent.class);
  }
  
  /**
   * Method adding connection to catch add row signal
   * 
   * @param listener
   *          the listener to append
   * @return the instance of the apended Connection object 
   */
  public Connection connectAddRowListerner(SignalListener listener) {
    PropertyTableCtrl controller = (PropertyTableCtrl) getController();
    return controller.addConnection(listener, "signalPerformed",
        ADD_ROW_SIGNAL, SignalEvent.class);
  }

  @Override
  protected ControllerI createDefaultController() {
    return new PropertyTableCtrl();
  }

  @Override
  protected Component createSource(Object parent) {
    // The panel is built around the table that the constructor created. The table must therefore
    // exist before the base class asks for the GUI.
    return new PropertyTablePanel(table_);
  }

  @Override
  protected void createSubComponent() {
    // there are no subcomponents
  }

  @Override
  protected ModelI createModel() {
    // the model already created as argument of the constructor
    return null;
  }

  @Override
  protected void updateView() {
    // retrieve gui
    PropertyTablePanel gui = (PropertyTablePanel) getGUI();
    // Showing and hiding alone would still leave the header view space in the scroll pane. The
    // header view is therefore also attached or detached.
    gui.getButtonRowHeader().setVisible(withRowHeader_);
    // check row header existing
    if (!withRowHeader_) {
      // remove row header
      gui.getScrollPane().setRowHeaderView(null);
    } else {
      // add row header
      gui.getScrollPane().setRowHeaderView(gui.getButtonRowHeader());
    }
  }
  
  /**
   * Method sets the model of the property table
   * 
   * @param model
   *          the model of the property table
   */
  public void setPropertyTableModel(PropertyTableModelI model) {
    // The model is swapped inside the existing wrapper, not replaced. This keeps the JTable and
    // the row header bound to the same wrapper object.
    PropertyTableModelWrapper tableModel = (PropertyTableModelWrapper)getModel();
    tableModel.changeModel(model);
  }
}
