package ru.telbeza.core.component.datacreator;

import java.awt.event.ActionEvent;
import java.util.Properties;

import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;

/**
 * Controller of the DataCreator panel dialog. As this dialog only shows a
 * DataCreator, we basically declare here very simple actions
 */
public class DataCreatorDialogCtrl extends GenericCtrl {

  /**
   * Can only apply if the metier Type is OK
   * 
   * @return the checkEnableOk method.
   */
  public boolean checkEnableApply() {
    // we can only apply if we can OK
    return checkEnableOk();
  }

  /**
   * The OK button is enabled if a data type , a domain and an attribute set are
   * selected
   */
  public boolean checkEnableOk() {
    // The view must be a DataCreatorDialog; the state is read from the DataCreator it holds.
    DataCreator dataCreator = ((DataCreatorDialog) getView()).getDataCreator();
    DataCreatorModel model = (DataCreatorModel) dataCreator.getModel();
    return model.getDataType() != null && model.getDomain() != null
        && model.getAttributeSetName() != null;
  }

  /**
   * The ok button on a dialog is considered to be applying first and then
   * closing<br>
   * we might thus also collect the DataCreator properties.
   * 
   * @param e
   *            the event causing the call
   */
  public void doOk(ActionEvent e) {
    // send the information held by the DataCreator
    DataCreator dataCreator = ((DataCreatorDialog) getView()).getDataCreator();
    // Each press creates a new GeoData and raises the untitled counter, so OK after Apply sends a
    // second, distinct data.
    Properties p = ((DataCreatorCtrl) dataCreator.getController()).createData();
    ((DataCreatorCtrl) ((DataCreatorDialog) getView()).getDataCreator()
        .getController()).send(DataCreator.DATA_CREATOR_SIGNAL, p);

    // close the dialog
    super.doOk(e);
  }

  /**
   * Collect the data creator info, build the data first
   * 
   * @param e
   *            the event causing the call
   */
  public void doApply(ActionEvent e) {
    DataCreator dataCreator = ((DataCreatorDialog) getView()).getDataCreator();
    Properties p = ((DataCreatorCtrl) dataCreator.getController()).createData();
    // As in doOk, the signal goes through the DataCreator's controller.
    ((DataCreatorCtrl) dataCreator.getController()).send(DataCreator.DATA_CREATOR_SIGNAL, p);
    super.doApply(e);
  }
}
