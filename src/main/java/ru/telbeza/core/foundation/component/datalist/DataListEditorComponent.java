/*
 * Edits a data list's display configuration, kept in the GBeanI given to the constructor: elements
 * for a first and second line plus general colours. No model is created; that bean is the
 * component's state. updateView rebuilds one toggle button per configured element on each line,
 * puts them all in the panel's single button group, then asks the controller to refresh the
 * preview. getColorsConfig adds default colours the first time they are needed. Edited colours are
 * kept apart through setEditedColorsConfig.
 */
package ru.telbeza.core.foundation.component.datalist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;

public class DataListEditorComponent extends GUIComponent {

  public static final String FIRST_LINE_ELEMENTS = "First line elements";
  public static final String SECOND_LINE_ELEMENTS = "Second line elements";

  public static final String GENERAL_COLORS = "General colors";
  public static final String BACKGROUND_COLOR = "Background color";
  public static final String SELECTION_BACKGROUND_COLOR = "Selection background color";
  /**
   * Assigned only after the superclass constructor returns, so it is null during that constructor.
   */
  private GBeanI dataListConfiguration_;
  private ConfigI editedColorsConfig_;

  private List<String> propertyList_;

  public DataListEditorComponent(Container parent, boolean initialize, GBeanI config) {
    super(parent, initialize);
    dataListConfiguration_ = config;
  }

  protected ControllerI createDefaultController() {
    return new DataListEditorCtrl();
  }

  protected Component createSource(Object parent) {
    return new DataListEditorPanel();
  }

  protected void createSubComponent() {
  }

  /**
   * No model. The configuration bean is what gets edited.
   */
  protected ModelI createModel() {
    return null;
  }

  protected List<String> getPropertyList() {
    return propertyList_;
  }

  public void setPropertyList(List<String> propertyList) {
    propertyList_ = propertyList;
  }

  protected void updateView() {
    DataListEditorPanel gui = (DataListEditorPanel)getGUI();
    final JPanel firstLinePanel = gui.getFirstLinePanel();
    final JPanel secondLinePanel = gui.getSecondLinePanel();

    // Clear both line panels and empty the button group
    final ButtonGroup group = gui.getButtonGroup();
    firstLinePanel.removeAll();
    secondLinePanel.removeAll();
    // ButtonGroup has no clear method, so the first button is removed until none remain. Otherwise
    // buttons from an earlier rebuild would still take part in its exclusive selection.
    while (group.getButtonCount() > 0) {
      group.remove(group.getElements().nextElement());
    }

    // k = 0 fills the first line panel and k = 1 the second, from their matching configuration
    // lists.
    for (int k = 0; k < 2; k++) {
      List<GBeanI> line;
      JPanel panel;
      if (k == 0) {
        line = dataListConfiguration_.getList(FIRST_LINE_ELEMENTS);
        panel = firstLinePanel;
      } else {
        line = dataListConfiguration_.getList(SECOND_LINE_ELEMENTS);
        panel = secondLinePanel;
      }

      // Both line lists must exist in the configuration. A missing list makes line null and this
      // loop fails.
      for (int i = 0; i < line.size(); i++) {
        final GBeanI element = line.get(i);
        // Uses propertyList_, so setPropertyList should be called before the view is built.
        final UserElements.UserElement userElement = UserElements.createUserElement(element, propertyList_);

        final UserObjectToggleButton<UserElements.UserElement> toggleButton = new UserObjectToggleButton<UserElements.UserElement>(userElement);
        toggleButton.setText(userElement.getName());
        if (userElement.getIcon() != null) {
          toggleButton.setIcon(userElement.getIcon());
        }

        ((DataListEditorPanel)getGUI()).getButtonGroup().add(toggleButton);
        panel.add(toggleButton);
      }
    }
    ((DataListEditorCtrl) this.getController()).updatePreview();
  }


  /**
   * When no colours are stored, it writes white as the background and (225, 225, 235) as the
   * selection background into the configuration, so later calls find the same bean. Each call
   * wraps that bean in a new Config.
   */
  ConfigI getColorsConfig() {
    GBeanI colors = (GBeanI) dataListConfiguration_.getProperty(GENERAL_COLORS);
    if (colors == null) {
      colors = new GBean();
      colors.setProperty(BACKGROUND_COLOR, Color.WHITE);
      colors.setProperty(SELECTION_BACKGROUND_COLOR, new Color(225, 225, 235));
      dataListConfiguration_.setProperty(GENERAL_COLORS, colors);
    }
    return new Config(colors);
  }

  ConfigI getEditedColorsConfig() {
    return editedColorsConfig_;
  }

  void setEditedColorsConfig(ConfigI editedColorsConfig) {
    editedColorsConfig_ = editedColorsConfig;
  }


  /**
   * User objects allow you to associate some information with a button
   */
  public class UserObjectToggleButton<T extends ConfigI> extends JToggleButton {
    /**
     * The element this button stands for, so a selected button in the group can be traced back to
     * its configuration.
     */
    private T userObject_;

    public UserObjectToggleButton(T object) {
      this.userObject_ = object;

      // Made opaque so the white background is actually painted.
      this.setOpaque(true);
      this.setBackground(Color.WHITE);
    }

    public void setUserObject(T userObject) {
      this.userObject_ = userObject;
    }

    public T getUserObject() {
      return userObject_;
    }

  }

}
