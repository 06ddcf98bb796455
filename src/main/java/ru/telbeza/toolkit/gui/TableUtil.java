package ru.telbeza.toolkit.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderers and editors for tables.
 */
public final class TableUtil {

    private TableUtil() {
    }

    /**
     * Renders the value as a centred label.
     */
    public static class CenterLabelRenderer extends DefaultTableCellRenderer {

        public CenterLabelRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
        }
    }

    /**
     * Renders the value as a check box, ticked for {@link Boolean#TRUE}.
     */
    public static class CheckboxRenderer extends JCheckBox implements TableCellRenderer {

        public CheckboxRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // A null value or any non-Boolean value shows an empty box.
            setSelected(Boolean.TRUE.equals(value));
            // One component draws every cell, so the colours are set again on each call. Otherwise
            // a selected row's colours would carry over to the next cell drawn.
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            return this;
        }
    }

    /**
     * Renders the value as a combo box showing it, so that the cells look like the combo box
     * that edits them.
     */
    public static class ComboBoxRenderer extends JComboBox implements TableCellRenderer {

        private final DefaultComboBoxModel model_;

        /**
         * @param editorCombo the combo box that edits the cells; the renderer is editable like it
         * @param items the choices
         * @param table the table
         */
        @SuppressWarnings("unchecked")
        public ComboBoxRenderer(JComboBox editorCombo, String[] items, JTable table) {
            model_ = new DefaultComboBoxModel(items);
            setModel(model_);
            setEditable(editorCombo.isEditable());
            setFont(table.getFont());
        }

        @SuppressWarnings("unchecked")
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // A value typed by the user is not among the choices: it is added so that it shows.
            if (value != null && model_.getIndexOf(value) < 0) {
                model_.addElement(value);
            }
            // A null value clears the shown selection.
            setSelectedItem(value);
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            return this;
        }
    }

    /**
     * Renders the cells of a column as buttons showing one label.
     */
    public static class ButtonRenderer extends JButton implements TableCellRenderer {

        public ButtonRenderer(String label) {
            super(label);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // The value is ignored: every cell shows the label given to the constructor.
            return this;
        }
    }

    /**
     * Edits a cell as a button: a click on it stops the editing and sends the listener an action
     * event whose command is the row of the cell.
     */
    public static class ButtonCellEditor extends DefaultCellEditor {

        private final JButton button_ = new JButton();

        private final ActionListener listener_;

        private Object value_;

        private int row_;

        /**
         * @param checkBox the check box asked by {@link DefaultCellEditor}, unused
         * @param listener told of the clicks
         */
        public ButtonCellEditor(JCheckBox checkBox, ActionListener listener) {
            super(checkBox);
            listener_ = listener;
            // A single click is enough to start editing, so one click reaches the button.
            setClickCountToStart(1);
            button_.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Editing stops before the listener runs, so the table is out of edit mode by
                    // then. A listener that changes the model or the rows does not work on an open
                    // editor.
                    fireEditingStopped();
                    if (listener_ != null) {
                        // The command is the view row of the last edited cell as decimal text,
                        // such as "3". Read it with Integer.parseInt, and convert it if the table
                        // is sorted.
                        listener_.actionPerformed(new ActionEvent(button_, ActionEvent.ACTION_PERFORMED,
                                String.valueOf(row_)));
                    }
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            value_ = value;
            row_ = row;
            button_.setText((value == null) ? "" : value.toString());
            return button_;
        }

        @Override
        public Object getCellEditorValue() {
            // Gives back the value it was given, so a click leaves the cell's value unchanged.
            return value_;
        }
    }
}
