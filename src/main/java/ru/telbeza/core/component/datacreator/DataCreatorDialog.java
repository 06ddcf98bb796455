package ru.telbeza.core.component.datacreator;

import java.awt.Component;
import java.awt.Container;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * This DataCreator Dialog allows the user to enter the Metier info of a brand
 * new data
 */
class DataCreatorDialog extends GenericDialogComponent {

  /**
   * The DataCreator displayed in this dialog
   */
  private DataCreator dataCreator_;

  /**
   * Connection listener to be notified of the updates (all updates) done in the
   * DataCreatorModel
   */
  private Connection connectionModification_;

  /**
   * DataCreatorDialog constructor.<br>
   * This Generic dialog consists in a DataCreator panel.
   */
  DataCreatorDialog(Container parent, boolean initialize, boolean modal,
      DataCreator dataCreator) {
    // initialize after we do our tweaking
    super(parent, false, modal);
    // Set before init() runs, because createSource reads dataCreator_ to build the center panel.
    dataCreator_ = dataCreator;

    // connect to the model modifications
    connectionModification_ = dataCreator_
        .connectModifyDataListener(new SignalListener() {
          // Each edit in the DataCreator re-checks whether OK and Apply may be enabled.
          public void signalPerformed(SignalEvent ev) {
            // check the buttons state
            ((DataCreatorDialogCtrl) getController()).checkEnable();
          }
        });

    // initialize now if requested
    if (initialize)
      init();
  }

  /**
   * Getter of this object DataCreator panel.
   * 
   * @return the dataCreator of this dialog.
   */
  DataCreator getDataCreator() {
    return dataCreator_;
  }

  /**
   * Instantiate default Controller for this view.
   */
  protected ControllerI createDefaultController() {
    return new DataCreatorDialogCtrl();
  }

  /**
   * The created component is a simple GenericDialog with a main panel being an
   * empty DataCreator.
   */
  protected Component createSource(Object parent) {
    // The parent GUI is passed instead of the argument, so the dialog is attached to the
    // component's own parent.
    Object parentGui = getParentGUI();

    GenericDialog gui = (GenericDialog) super.createSource(parentGui);

    // we will have our own help reference
    gui.getHelpButton().setVisible(false);

    // the main panel
    gui.setCenterComponent(dataCreator_.getGUI());

    return gui;
  }

  /**
   * Re-initializes the source and the connected Controller.
   */
  protected void updateView() {
    dataCreator_.updateView();
    ((GenericDialog) getGUI()).pack();
  }

  /**
   * clean up the object
   */
  public void dispose() {
    // disconnect from the DataCreator's model
    ((Controller) dataCreator_.getController())
        .removeConnection(connectionModification_);
    // The connection is removed first, so signals from the shared DataCreator no longer reach a
    // disposed dialog.
    super.dispose();
  }
}
