package ru.telbeza.core.foundation.component.propertyTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import ru.telbeza.core.foundation.common.property.FlagsHelper;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.editors.swing.MonoselectionEditor;

/**
 * Editor of cell and renderer at the same time It uses JPanel and
 * corresponding PropertyEditor as component where the cell must be rendered
 * 
 * 
 */
public class PropertyTableCellEditorRenderer extends AbstractCellEditor
    implements TableCellEditor, TableCellRenderer, PropertyEditorObserverI {
  
  /** property editor for cell */
  private PropertyEditorI propertyEditor_;
  /** table where the editor is used */
  private JTable table_;
  /** table gridColor */
  private Border cellBorder_ = BorderFactory.createMatteBorder
      (0, 0, 1, 1, UIManager.getColor("Table.gridColor"));
  /** ignorer property observer */
  private static final PropertyEditorObserverI IGNORER = new Ignorer();

  /**
   * The table is kept because notifyUpdate needs it later to write values back.
   */
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value,
      boolean isSelected, int row, int column) {
    table_ = table;
    // This is the edit path, so this object subscribes to the editor's updates and keeps the
    // editor.
    Component c = getComponentEditor(table, value, row, column, true);
    ((JComponent) c).setBorder(cellBorder_);
    return c;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    // get component editor without property observer subscribtion 
    Component c = getComponentEditor(table, value, row, column, false);
    ((JComponent) c).setBorder(cellBorder_);
    return c;
  }

  /**
   * Get component editor and gets view component ready to set/get editor
   * component
   * 
   * @param table
   *          the table that requires component editor
   * @param value
   *          the value
   * @param row
   *          the row of the editable cell
   * @param column
   *          the column of the editable cell
   * @param isEditor
   *          the flag that indicate editor mode or render mode
   * @return the retrieved view component ready to set/get editor component
   */
  private Component getComponentEditor(JTable table, Object value, int row,
      int column, boolean isEditor) {
    // getting type of the editable cell
    PropertyTableModelI tableModel = (PropertyTableModelI) table.getModel();
    PropertyType propertyType = tableModel.getPropertyType(row, column);
    // getting editor of the corresponding property type (pass this observer
    // for edit mode and pass ignorer for view mode)
    PropertyEditorI editor = propertyType.buildEditor(
        isEditor ? this : IGNORER, table);
    // Only the edit path stores the editor. Rendering other cells during an edit must not change
    // which editor getCellEditorValue reads.
    if (isEditor) {
      // store editor
      propertyEditor_ = editor;
    }
    // When a property type has no editor, a blank panel is shown for that cell.
    if (editor == null) {
      return new JPanel();
    }
    // Column 0 is assumed to use a MonoselectionEditor. Any other editor in that column throws
    // ClassCastException. Each call adds the value to that editor's combo box before reset.
    if (column == 0) {
      // this is combobox specify feature
      ((MonoselectionEditor) editor).getCombo_().addItem(value);
    }
    // store editor position at the table model
    editor.setUserObject(new Point(column, row));
    // reset editor with corresponding property type and value
    editor.reset(propertyType, value);
    // get view component of the property editor
    Component c = editor.getEditorComponent();
    // get the joker panel to draw padding of the about 2px
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(c);
    panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    return panel;
  }

  @Override
  public Object getCellEditorValue() {
    // This needs an edit to have started first. Before that, propertyEditor_ is null.
    return propertyEditor_.getValue();
  }

  /**
   * {@inheritDoc}<br>
   * 
   * Method is called when editor modifies its value<br>
   * Checks the validation flag only and saves new valid value in the model
   * of the parent component
   */
  @Override
  public void notifyUpdate(PropertyEditorI editor, int flags) {
    // Values are written back only on explicit validation, and only when the current editor
    // reports a valid value. Updates for intermediate values are skipped.
    if (FlagsHelper.isExplicitValidation(flags) && propertyEditor_.isValid()) {
      Point cell = (Point) editor.getUserObject();
      table_.getModel().setValueAt(propertyEditor_.getValue(), cell.y, cell.x);
      table_.repaint();
    }
  }

  /**
   * Method gets the reference to property editor
   * 
   * @return the reference to the property editor
   */
  public PropertyEditorI getPropertyEditor() {
    return propertyEditor_;
  }

  /**
   * Internal class ignoring events. It is being created in order to structure
   * the processing of the events of the property cell of the table
   * 
   * 
   */
  private static class Ignorer implements PropertyEditorObserverI {

    @Override
    public void notifyUpdate(PropertyEditorI editor, int flags) {
      // ignore, event is not processed
    }
  }
}
