package ru.telbeza.planner.component.aspro.views;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTextField;

import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.model.GenericTableModel;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.GDView;

/**
 * This class builds and manages the aspro table view adding.
 */

public class AddViewView extends GDView {

  /** Index of all registers. */
  protected Hashtable<String, Integer> allColsIndex_ = null;

  /** Register descriptions by register name. */
  protected Hashtable<String, String> regName_ = null;

  /** Index of selected registers. */
  protected Hashtable<String, Integer> selectedColsIndex_ = null;

  /** List of all columns. */
  protected String[] allCols_ = null;

  /**
   * Creates a view.
   * @param model a not null model.
   * @param maskName a not null mask name.
   */
  public AddViewView(AsproModel model, String maskName) {
    super(model, maskName);
  }

  /**
   * Initializes a view.
   */
  @Override
  protected void initView() {

    List<AsproView> views = ((AsproModel)getModel()).getViews();
    initParameters(views);

  }

  /**
   * Initializes parameters.
   * @param views a not null list of views.
   */
  @SuppressWarnings("unchecked")
  protected void initParameters(List<AsproView> views) {

    allColsIndex_ = new Hashtable<String, Integer>();
    regName_ = new Hashtable<String, String>();
    selectedColsIndex_ = new Hashtable<String, Integer>();

    int nb = ((GenericTableModel)getModel()).getNbRegisters();
    allCols_ = new String[nb];
    for (int i = 0; i < nb; i++) {
      Register r = ((GenericTableModel)getModel()).getRegister(i);
      String registerName = r.getName();
      String registerDesc = r.getDescription();
      // The display label is "name : description", and allColsIndex_ is keyed by that label, so
      // lookups must use the label and not the bare register name.
      allCols_[i] = registerName + " : " + registerDesc;
      // Two registers with the same name and description share a label; the later index replaces
      // the earlier one.
      allColsIndex_.put(allCols_[i], new Integer(i));
      // A duplicate register name keeps only the last description.
      regName_.put(registerName, registerDesc);
    }

    JList allColsList = (JList)getMask().getComponent("ALL_COL_LIST");
    allColsList.setListData(allCols_);

    JTextField title = (JTextField)getMask().getComponent("TITLE_TEXT");
    // The default title is built from the view count plus one, for example "View-3" when two views
    // exist; it is not checked against existing titles.
    title.setText("View-" + String.valueOf(views.size() + 1));

    JList selectedColsList = (JList)getMask().getComponent("SELECTED_COL_LIST");
    // The selected list starts empty on each initialisation, in step with the new, empty
    // selectedColsIndex_.
    Vector selectedData = new Vector();
    selectedColsList.setListData(selectedData);
  }

  /**
   * Returns the list of all registers.
   * @return the list of all registers.
   */
  public String[] getAllCols() {
    return allCols_;
  }

  /**
   * Returns the index of all registers.
   * @return the index of all registers.
   */
  public Hashtable getAllColsIndex() {
    return this.allColsIndex_;
  }

  /**
   * Returns the index of selected registers.
   * @return the index of selected registers.
   */
  public Hashtable getSelectedColsIndex() {
    return this.selectedColsIndex_;
  }

}
