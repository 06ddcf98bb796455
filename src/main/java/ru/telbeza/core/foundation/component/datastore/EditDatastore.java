package ru.telbeza.core.foundation.component.datastore;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Properties;

import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalEvent;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalListener;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.utils.Translator;

/**
 * Dialog for editing an existing datastore; the storage type cannot be changed.
 */
public class EditDatastore extends NewDatastore {

  public EditDatastore(final Container parent,
                       final Project project,
                       final List<IOProtocol> availabledProtocols) {
    super(parent, project, availabledProtocols);
  }

  @Override
  protected void updateView() {
    DatastoreDialog gui = (DatastoreDialog) getGUI();
    NewDatastoreModel model = (NewDatastoreModel) getModel();

    gui.setTitle(Translator.translate("EDIT_DATASTORE"));
    IOProtocol protocol = model.getProtocol();
    // The view is filled in only once the model has a protocol; the combo is then disabled so the
    // storage type of an existing datastore cannot change.
    if (protocol != null) {
      gui.getDatastorePanel().getTypeOfStorageCombo().setSelectedItem(protocol);
      gui.getDatastorePanel().getTypeOfStorageCombo().setEnabled(false);
      dbConfEditor_.setConfig(model.getDataStore());
      // After packing, the height is limited to 380 pixels while the width is kept.
      gui.pack();
      Dimension d = gui.getSize();
      if (d.getHeight() > 380) {
      	gui.setSize((int) d.getWidth(), 380);
      }
    }
  }
  
  /**
   * @param l PropertiesSelectionSignalListener
   * @return Connection
   */
  @Override
  public Connection connectOkSignalTo(final PropertiesSelectionSignalListener l) {
    Controller ctrl = (Controller) getController();
    Connection result = null;
    if (ctrl != null) {
      // make a connection so that when a new value for this field is chosen, the
      // selector gets a signal
      result = ctrl.addConnection(l, "propertiesSelected",
                                  DATA_STORE_EDIT,
                                  PropertiesSelectionSignalEvent.class);
    }
    return result;
  }

	@Override
	protected ControllerI createDefaultController() {
		return new EditDatastore.EditDatastoreCtrl();
	}

  /**
   * Controller of the edit datastore dialog.
   */
  public class EditDatastoreCtrl extends NewDatastoreCtrl {

    public EditDatastoreCtrl() {
      super();
    }

    /**
     * @param e ActionEvent
     */
    @Override
    public void doOk(final ActionEvent e) {
      // The dialog closes only when the model was updated and the signal was sent.
      if (applyActionDataStore()) {
				passivate();
			}
    }

    /**
     * @param e ActionEvent
     */
    @Override
    public void doApply(final ActionEvent e) {
      applyActionDataStore();
    }

    /**
     * @return boolean
     */
    private boolean applyActionDataStore() {
      // The model is read before updateModel runs; the same instance is then sent in the signal.
      NewDatastoreModel model = (NewDatastoreModel) getView().getModel();
      // do the mapping
      if (!EditDatastore.this.updateModel()) {
        Toolkit.getDefaultToolkit().beep();
        return false;
      }
      // generate a signal
      Properties p = new Properties();
      p.put(DATA_STORE_EDIT, model);

      // Listeners attached through connectOkSignalTo receive this model under DATA_STORE_EDIT on
      // both OK and Apply.
      send(DATA_STORE_EDIT, p);

      return true;
    }
    
    /**
     * Check accessibility.
     */
    @Override
    public boolean checkStorageTypeAccessibility() {
      // Keeps the storage type locked in the edit dialog.
      return false;
    }
    
    /**
     * Update the editor to be used for the given protocol.
     *
     * @param model dialog model
     * @param protocol protocol
     */
    @Override 
    protected void updateEditor(NewDatastoreModel model, IOProtocol protocol) {
    }
    

  }


  public static final String DATA_STORE_EDIT = "DATA_STORE_EDIT";



}
