package ru.telbeza.core.foundation.component.propertyTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Class paints the cells of the button row header with planar push buttons 
 * 
 */
public class ButtonRowHeaderCellRenderer extends JPanel implements
    ListCellRenderer {
  
  /** the row number that should be rendered as pushed */
  private int pushedAddRow_;
  /** the row number that should be rendered as pushed */
  private int pushedRemoveRow_;
  /** the add button */
  private JButton addButton_;
  /** the remove button*/
  private JButton removeButton_;
  /** the controlled table */
  private JTable table_;

  /**
   * Constructor
   * 
   * @param table
   *          the controlled table
   */
  public ButtonRowHeaderCellRenderer(JTable table) {
    // -1 means no row is shown pressed, because list indexes start at 0.
    pushedAddRow_ = -1;
    pushedRemoveRow_ = -1;
    table_ = table;
    JTableHeader header = table.getTableHeader();
    setOpaque(true);
    setLayout(new GridLayout(1,2));
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    setForeground(header.getForeground());
    setBackground(header.getBackground());
    setFont(header.getFont());
    
    // The button height is taken once from the table row height. If the row height changes later,
    // the buttons keep the old height.
    int height = table_.getRowHeight();
    addButton_ = new JButton();
    addButton_.setHorizontalAlignment(SwingConstants.CENTER);
    addButton_.setMargin(new Insets(1, 1, 1, 1));
    addButton_.setOpaque(true);
    addButton_.setText("+");
    addButton_.setPreferredSize(new Dimension(25, height));
    addButton_.setMaximumSize(new Dimension(25, height));
    add(addButton_);
    removeButton_ = new JButton();
    removeButton_.setHorizontalAlignment(SwingConstants.CENTER);
    removeButton_.setMargin(new Insets(1, 1, 1, 1));
    removeButton_.setText("-");
    removeButton_.setPreferredSize(new Dimension(25, height));
    removeButton_.setMaximumSize(new Dimension(25, height));
    add(removeButton_);
    setPreferredSize(new Dimension(50, height));
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
    // This cast assumes the table's model is the PropertyTableModelWrapper installed by
    // PropertyTable. Any other model throws ClassCastException.
    PropertyTableModelWrapper tableModel = (PropertyTableModelWrapper) table_
        .getModel();
    // One renderer instance paints every row, so the pressed, armed and enabled state must be
    // reset for each index. Otherwise one row's state would leak into the next row.
    boolean isPressed = index == pushedAddRow_;
    addButton_.getModel().setPressed(isPressed);
    addButton_.getModel().setArmed(isPressed);
    addButton_.setEnabled(tableModel.canAddRow());
    
    isPressed = index == pushedRemoveRow_;
    removeButton_.getModel().setPressed(isPressed);
    removeButton_.getModel().setArmed(isPressed);
    removeButton_.setEnabled(tableModel.canRemoveRow(index));
    // The same panel is returned for every cell. It works as a stamp, so callers must not keep it
    // as a per-row component.
    return this;
  }

  /**
   * Method sets the row that must be repainted as pressed and the button that is
   * pressed
   * 
   * @param row
   *          the row that must be repainted as pressed
   * @param button
   *          the button that is pressed
   */
  public void setPressedRow(int row, int button) {
    // The row is stored only for the add or remove button code. Any other code is ignored. Passing
    // -1 clears the pressed look for that button.
    if (button == PropertyTableModelWrapper.ADD_BUTTON) {
      pushedAddRow_ = row;
    } else if (button == PropertyTableModelWrapper.REMOVE_BUTTON) {
      pushedRemoveRow_ = row;
    }
  }
}
