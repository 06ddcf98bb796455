package ru.telbeza.core.component.datacreator;

import java.awt.Component;
import java.awt.Container;
import java.util.Observable;

import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.configeditor.EditionListener;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.propertyTable.PropertyTable;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalEvent;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalListener;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * This component is able to create GeoData.
 */
public class DataCreator extends GUIComponent {

  // Name for the signal for create data
  public static final String DATA_CREATOR_SIGNAL = "DATA_CREATOR_SIGNAL";
  // Name for the property of the created data
  public static final String CREATED_DATA_PROPERTY = "CREATED_DATA_PROPERTY";

  // name for the modify data signal
  protected static final String MODIFY_ITEM_SIGNAL = "MODIFY_ITEM_SIGNAL";

  /**
   * Assigned in createSource and set to null by dispose; updateView uses it, so it must only run
   * after the GUI has been created.
   */
  private ConfigEditor dbConfEditor_;

  /**
   * Getter to the ConfigEditor showing the data type info.<br>
   * This accessor is useful when this object has to be updated.
   * 
   * @return the ConfigEditor showing the data type info.
   */
  public ConfigEditor getDbConfEditor() {
    return dbConfEditor_;
  }

  /** the table containing the different metier values. */
  private PropertyTable configtable_;

  /**
   * Constructor with the parent GUI.
   * 
   * @param parent
   *            of the DataCreator
   */
  public DataCreator(Container parent) {
    super(parent, true);
  }

  /**
   * Connect a SignalListener to the component.<br>
   * The Signal has no param.<br>
   * 
   * @param listener
   *            to connect.
   */
  public Connection connectModifyDataListener(SignalListener listener) {
    Controller ctrl = (Controller) getController();
    return ctrl.addConnection(listener, "signalPerformed", MODIFY_ITEM_SIGNAL,
        SignalEvent.class);
  }

  /**
   * Connect a PropertiesSelectionSignalListener to the component.<br>
   * The Signal has a property param. Probably a GeoData.<br>
   * 
   * @param listener
   *            to connect.
   */
  public Connection connectDataCreatorListener(
      PropertiesSelectionSignalListener listener) {
    Controller ctrl = (Controller) getController();
    return ctrl.addConnection(listener, "propertiesSelected",
        DATA_CREATOR_SIGNAL, PropertiesSelectionSignalEvent.class);
  }

  /**
   * Create the controller to use.
   * 
   * @return a new controller.
   */
  protected ControllerI createDefaultController() {
    return new DataCreatorCtrl();
  }

  /**
   * Creates default component (JPanel).
   * 
   * @param parent
   *            the parent GUI
   * @return the JPanel
   */
  protected Component createSource(Object parent) {
    DataCreatorPanel gui = new DataCreatorPanel();

    // the panel
    dbConfEditor_ = new ConfigEditor(gui);
    dbConfEditor_.setDirectEditionMode(true);
    // Direct edition mode sends every edit straight to this listener, which rebuilds the property
    // table and tells dialogs through MODIFY_ITEM_SIGNAL so they can re-check their buttons.
    dbConfEditor_.connectEditionListener(new EditionListener() {
      public void propertyEdited(EditionInfo info) {
        // update the DataCreator model
        DataCreatorModel model = (DataCreatorModel) getModel();
        DataCreatorPanel gui = (DataCreatorPanel) getGUI();

        // The table model depends on the edited data type, domain and attribute set, so it is
        // rebuilt on every edit.
        model.initPropertyTableModel();
        // show the metier configuration only if rows can be added
        boolean visible = false;
        if (model.getPropertyTableModel().canAddRow())
          visible = true;

        // Selecting the toggle fires the ItemEvent handled by
        // DataCreatorCtrl.doDisplayConfiguration, which opens or closes the panel.
        gui.getConfigToggle().setSelected(visible);

        // repaint the gui
        gui.repaint();

        // check the "ok" & "apply" buttons state
        getController().checkEnable();

        // signal for modified data type information
        ((DataCreatorCtrl) getController())
            .send(MODIFY_ITEM_SIGNAL, null);
      }
    });

    // getModel() has to return a DataCreatorModel at this point; the table is bound to that
    // model's current table model.
    DataCreatorModel model = (DataCreatorModel) getModel();
    configtable_ = new PropertyTable(gui, model.getPropertyTableModel(), true);

    configtable_.setVisible(true);

    gui.setConfigEditorComponent(dbConfEditor_.getGUI());
    gui.setConfigurationComponent(configtable_.getGUI());
    return gui;
  }

  protected void createSubComponent() {
  }

  /**
   * Creates the associated model.
   * 
   * @return the model.
   */
  protected ModelI createModel() {
    return new DataCreatorModel();
  }

  /**
   * This method's purpose is to update the component with a brand new
   * DataCreatorModel.
   */
  protected void updateView() {
    super.updateView();
    // A fresh model replaces the old one, so all earlier choices are lost; the editor and the
    // table are then pointed at the new model's parts.
    DataCreatorModel model = new DataCreatorModel();
    setModel(model);

    // set the config editor - Map presentation of the data type information
    dbConfEditor_.setConfig(model.getConfigModel());
    // set the attribute table - List presentation of the data type information
    configtable_.setPropertyTableModel(model.getPropertyTableModel());

    // close the metier configuration detail
    DataCreatorPanel gui = (DataCreatorPanel) getGUI();
    gui.getConfigToggle().setSelected(false);
    // The panel is also shown or hidden directly here, in case setting the toggle to an unchanged
    // state fires no item event.
    gui.setVisibleConfigPanel(gui.getConfigToggle().isSelected());

    // check the "ok" & "apply" buttons state
    getController().checkEnable();
  }

  /**
   * Observer fired to refresh display panel info.<br>
   */
  public void update(Observable o, Object arg) {
    // arg must be a SignalEvent or this cast throws; only REFRESH_TABLE_SIGNAL causes a repaint.
    SignalEvent signal = (SignalEvent) arg;
    if (signal.getName().equals("REFRESH_TABLE_SIGNAL"))
      configtable_.getGUI().repaint();
  }

  /**
   * Show a generic dialog to allow user enter some information about the brand
   * new GeoData.
   */
  public void showDialog(Component parent) {
    DataCreatorDialog dialog = new DataCreatorDialog((Container) parent, true,
        true, this);
    setVisible(true);
    ((GenericDialog) dialog.getGUI()).setLocationRelativeTo(getParentGUI());
    ((GenericDialog) dialog.getGUI()).pack();
    dialog.setVisible(true);
  }

  public void dispose() {
    // The editor field is set to null after disposal, so this component cannot be used again once
    // disposed.
    configtable_.dispose();
    dbConfEditor_.dispose();
    dbConfEditor_ = null;
    super.dispose();
  }
}
