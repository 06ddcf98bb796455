package ru.telbeza.core.component.datacreator;

import java.awt.event.ItemEvent;
import java.util.Properties;

import javax.swing.JToggleButton;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.business.model.GeoDataFactory;
import ru.telbeza.core.foundation.controller.GUIController;

public class DataCreatorCtrl extends GUIController {

  /** number of data created. */
  private static int NB_CREATED_DATA = 0;

  public void initActions() {
    DataCreatorPanel gui = (DataCreatorPanel) getGUI();
    // button of drop down metier configuration
    addTargetAction(this, "doDisplayConfiguration", "checkEnableDispCompo",
        gui.getConfigToggle(), ItemEvent.class, false);
  }

  /**
   * Enable the drop down if the data type, domain and attribute set are
   * defined. Disable it otherwise.
   */
  public boolean checkEnableDispCompo() {
    DataCreatorModel model = (DataCreatorModel) getView().getModel();
    // The same three-field rule as DataCreatorDialogCtrl.checkEnableOk, so the detail toggle and
    // the OK button are enabled together.
    return model.getDataType() != null && model.getDomain() != null
        && model.getAttributeSetName() != null;
  }

  /**
   * This method permit to display or not the metier configuration.<br>
   * If the drop-down button is <code>true</code>, the metier configuration is
   * displayed.<br>
   * <code>false</code> the configuration is not displayed.
   */
  public void doDisplayConfiguration(ItemEvent e) {
    JToggleButton toggle = (JToggleButton) e.getSource();
    boolean selected = toggle.isSelected();

    if (selected)
      toggle.setIcon(DataCreatorPanel.OPEN_ICON);
    else
      toggle.setIcon(DataCreatorPanel.CLOSE_ICON);

    DataCreatorPanel gui = (DataCreatorPanel) getGUI();

    gui.setVisibleConfigPanel(selected);

    gui.revalidate();
    gui.repaint();
  }

  /**
   * Create and return a properties object containing the GeoData info as a
   * CREATED_DATA_PROPERTY.
   * 
   * @see DataCreator#CREATED_DATA_PROPERTY
   * @return properties with a GeoData info.
   */
  public Properties createData() {
    DataCreatorModel model = (DataCreatorModel) getView().getModel();

    // The counter goes up before the name is built, so the first data is "Untitled 1" and the
    // second is "Untitled 2".
    NB_CREATED_DATA++;

    // create a geo data from the info entered by the user
    String domain = model.getDomain();

    GeoData data = GeoDataFactory.createGeoDataFromType(null, null, "Untitled "
        + NB_CREATED_DATA, BusinessTypes
        .findIDbyLabel(model.getDataType()), domain, model.getNbKeys(), model
        .getAttributeDescConstraintList());

    // init a properties object
    Properties p = new Properties();
    p.put(DataCreator.CREATED_DATA_PROPERTY, data);
    return p;
  }

}
