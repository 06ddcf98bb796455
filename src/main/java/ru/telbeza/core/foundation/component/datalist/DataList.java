/*
 * Shows a list of ElementI items in a DataListPanel, with a DataListModel as model and a
 * DataListCtrl as controller, both made through the factory hooks. Selection, size and element
 * access pass through to the panel's JList and to the model. The sort state lives in the
 * controller. getContextGBean saves it under the "Sort" sub-bean, and loadContextGBean restores it
 * by sorting again. Listeners added through connectRefreshSignal hear the controller's Refresh
 * signal.
 */
package ru.telbeza.core.foundation.component.datalist;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.swing.JList;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

public class DataList extends GUIComponent {

  public static final String REFRESH_SIGNAL = "Refresh";

  private static final String SORT_DATA_KEY = "Sort";
  private static final String SORT_ASCENDING_KEY = "Sort ascending";
  private static final String SORT_PROPERTY_KEY = "Sort property";

  /**
   * Field initializers run after the superclass constructor, so the panel must already exist by
   * then. The renderer is installed on the list in the constructor body.
   */
  private DataListRenderer renderer_ = new DataListRenderer(((DataListPanel) getGUI()).getList());
  private MenuBuilder menuBuilder_;

  public DataList(Container parent, boolean initialize) {
    super(parent, initialize);

    ((DataListPanel) getGUI()).getList().setCellRenderer(renderer_);
    menuBuilder_ = new MenuBuilder();
    // The menu builder starts with an empty list of entry builders. Subclasses reach it through
    // getMenuBuilder.
    menuBuilder_.setEntryBuilders(new ArrayList(0));
  }

  /**
   * Binds the listener's signalPerformed method to REFRESH_SIGNAL events of type SignalEvent. The
   * controller sends this signal when the user picks the default sort.
   */
  public void connectRefreshSignal(SignalListener listener) {
    ((DataListCtrl)getController()).addConnection(listener, "signalPerformed", REFRESH_SIGNAL, SignalEvent.class);
  }

  protected ControllerI createDefaultController() {
    return new DataListCtrl();
  }

  /**
   * The parent argument is not used; the panel is parented to getParentGUI(). This relies on the
   * model already existing, since its Swing model is passed to the panel.
   */
  protected Component createSource(Object parent) {
    final Object parentGui = this.getParentGUI();
    return new DataListPanel((Container) parentGui, this.getDataListModel().getSwingModel());
  }

  protected void createSubComponent() {
  }

  protected ModelI createModel() {
    return new DataListModel();
  }

  public DataListModel getDataListModel() {
    return (DataListModel) this.getModel();
  }

  private DataListPanel getDataListPanel() {
    return (DataListPanel) getGUI();
  }

  protected void updateView() {
    this.getDataListPanel().repaint();
  }

  public Object getSelectedValue() {
    return this.getDataListPanel().getList().getSelectedValue();
  }

  public Object[] getSelectedValues() {
    return this.getDataListPanel().getList().getSelectedValues();
  }

  /**
   * Each value is turned into its index with indexOf, which compares with equals, and a value not
   * in the list yields -1. For example, with elements [a, b, c], values {c, a} give indices {2,
   * 0}.
   */
  public void setSelectedValues(Object[] values) {
    final List<ElementI> listElement = this.getDataListModel().getListElements();
    JList list = this.getDataListPanel().getList();
    int selectionCount = values.length;
    int[] selectedIndices = new int[selectionCount];
    int i = 0;
    for (Object item : values) {
      selectedIndices[i] = listElement.indexOf(item);
      i++;
    }
    list.setSelectedIndices(selectedIndices);
  }

  /**
   * Repaints on every notification, whatever the source or argument.
   */
  public void update(Observable o, Object arg) {
    this.updateView();
  }

  public int getSize() {
    return getDataListModel().getSize();
  }

  public Object getElementAt(int index) {
    return getDataListModel().getElementAt(index);
  }

  public void addElement(ElementI item) {
    getDataListModel().addElement(item);
  }

  /**
   * @param index - index in view
   */
  public void addElementAt(int index, ElementI item) {
    getDataListModel().addElementAt(index, item);
  }

  public void removeAll() {
    getDataListModel().removeAll();
  }

  protected DataListRenderer getRenderer() {
    return renderer_;
  }


  protected MenuBuilder getMenuBuilder() {
    return menuBuilder_;
  }

  /**
   * When the data is not sorted, the "Sort" sub-bean is stored empty, so loadContextGBean later
   * finds no order key and skips sorting.
   */
  public GBeanI getContextGBean() {
    GBeanI gbean = new GBean();

    GBeanI sortGbean = new GBean();
    DataListCtrl ctrl = (DataListCtrl) getController();
    if (ctrl.isSortedData()) {
      final DataListCtrl.ElementComparator comparator = ctrl.getComparator();
      sortGbean.setBoolean(SORT_ASCENDING_KEY, comparator.getComparisonOrder());
      sortGbean.setString(SORT_PROPERTY_KEY, comparator.getComparatorKey());
    }
    gbean.setGBean(SORT_DATA_KEY, sortGbean);

    return gbean;
  }

  public void loadContextGBean(GBeanI gbean) {
    GBeanI sortGBean = gbean.getGBean(SORT_DATA_KEY);
    // Restoring needs the ascending key. The property key is read next to it and passed on even if
    // absent.
    if (sortGBean != null && sortGBean.containsKey(SORT_ASCENDING_KEY)) {
      DataListCtrl ctrl = (DataListCtrl) getController();
      ctrl.sortData(sortGBean.getBoolean(SORT_ASCENDING_KEY), sortGBean.getString(SORT_PROPERTY_KEY));
    }
  }

}
