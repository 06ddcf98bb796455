/*
 * Shows the aspro table's name and type in two labels of the profile-adding mask, then resets that
 * mask's prefix, suffix, start, end, increment, group and digit fields and its digit radio button
 * to fixed defaults. Each component is looked up by name in the mask and cast to its Swing type.
 */
package ru.telbeza.planner.component.aspro.views;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.generic.GDView;

/**
 * This class builds and manages the aspro table profiles adding.
 */

public class AddProfileView extends GDView {

  /**
   * Creates a view.
   * @param model a not null model.
   * @param maskName a not null mask name.
   */
  public AddProfileView(AsproModel model, String maskName) {
    super(model, maskName);
  }

  /**
   * Initializes a view.
   */
  @Override
  protected void initView() {

    AsproTable table = ((AsproModel)getModel()).getTable();
    String tableName = table.getName();
    String tableType = ((AsproModel)getModel()).getTableType();

    // A name missing from the mask leaves null, which fails with a NullPointerException at
    // setText, and a component of another type fails the cast.
    JLabel labelName = (JLabel)getMask().getComponent("LABEL_NAME");
    JLabel labelType = (JLabel)getMask().getComponent("LABEL_TYPE");

    labelName.setText(tableName);
    labelType.setText(tableType);

    JTextField prefix = (JTextField)getMask().getComponent("TEXT_PREFIX");
    JTextField suffix = (JTextField)getMask().getComponent("TEXT_SUFFIX");
    JTextField start = (JTextField)getMask().getComponent("TEXT_START");
    JTextField end = (JTextField)getMask().getComponent("TEXT_END");
    JTextField incr = (JTextField)getMask().getComponent("TEXT_INCR");
    JTextField group = (JTextField)getMask().getComponent("TEXT_GROUP");
    JTextField digit = (JTextField)getMask().getComponent("TEXT_DIGIT");
    JRadioButton button = (JRadioButton)getMask().getComponent("RDIGIT_BUTTON");
    // Prefix and suffix become empty, every numeric field becomes 1 and the radio button is
    // deselected, whatever they held before.
    prefix.setText("");
    suffix.setText("");
    start.setText("1");
    end.setText("1");
    incr.setText("1");
    group.setText("1");
    digit.setText("1");
    button.setSelected(false);
  }

}
