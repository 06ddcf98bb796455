/*
 * Edits a status cell with a combo box and hands the chosen string back to the table.
 * getTableCellEditorComponent records the cell's current value and picks the combo by table type.
 * A selection in the combo fires actionPerformed, which stores the selected item and ends editing,
 * so the table then reads it through getCellEditorValue.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import ru.telbeza.toolkit.gui.sortfiltertable.SortTable;
import ru.telbeza.utils.Translator;

/**
 * Class implementing an editor for the column of the ProductionViewTable JTable.
 * It also creates the JComboBox use for the filter lines.
 */
public class ProductionViewCellEditor extends AbstractCellEditor
           implements TableCellEditor, ActionListener {
  private JComboBox tableCombo = null;
  private JComboBox filterCombo = null;
  private String currentValue = null;

  public ProductionViewCellEditor() {

    initComboBoxFilter();
    filterCombo.setEditable(true);
    filterCombo.addActionListener(this);
  }

  public Object getCellEditorValue() {
      return currentValue;
  }

  public Component getTableCellEditorComponent(JTable table,
                                     Object value,
                                     boolean isSelected,
                                     int row,
                                     int column) {
    // The cell value must be a String or null, otherwise the cast throws ClassCastException.
    // SortTable instances get tableCombo; any other table, such as a filter row, gets the editable
    // status list.
    currentValue = (String)value;
    if (table instanceof SortTable) {
      return tableCombo;
    }
    else {
      return filterCombo;
    }

  }

  @SuppressWarnings("unchecked")
  public void actionPerformed(ActionEvent event) {

    // Because filterCombo is editable, the selected item can also be text the user typed rather
    // than one of the listed statuses.
    currentValue = (String)((JComboBox)event.getSource()).getSelectedItem();

    fireEditingStopped();
  }

  private void initComboBoxFilter() {
    // Four translated status labels, followed by an untranslated dash as the fifth entry.
    Vector<String> statusList = new Vector<String>();
    statusList.add(Translator.translate("STATUS_WAIT"));
    statusList.add(Translator.translate("STATUS_NOT_CHECKED"));
    statusList.add(Translator.translate("STATUS_CHECKED"));
    statusList.add(Translator.translate("STATUS_ERR_EXEC"));
    statusList.add("-");

    filterCombo = new JComboBox(statusList);
  }
}
