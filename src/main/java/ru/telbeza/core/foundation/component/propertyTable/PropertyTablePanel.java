/*
 * Puts a given JTable in a padded scroll pane whose row header is a JList of row buttons backed by
 * ButtonRowHeaderListModel. The list takes the table header's background and the table's row
 * height, so each list cell lines up beside its table row. The table's model must implement
 * PropertyTableModelI, or the cast in initComponents throws ClassCastException.
 */
package ru.telbeza.core.foundation.component.propertyTable;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class PropertyTablePanel
                         extends JPanel {

    private JTable table_;
    
    private JList rowHeader_;
    private JScrollPane scrollPane_;
    
    public PropertyTablePanel(JTable table) {
        initComponents(table);
    }
    
    public JTable getTable() {
        return table_;
    }
    
    public JList getButtonRowHeader() {
        return rowHeader_;
    }
    
    protected JScrollPane getScrollPane() {
        return scrollPane_;
    }

    private void initComponents(JTable table) {
        
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        /**
         * The value table
         */
        table_ = table;
        table_.setRowHeight(25);
        table_.setIntercellSpacing(new Dimension(0, 0));
        // The header is used only to give the row header a matching background.
        JTableHeader header = table_.getTableHeader();
        
        /**
         * Row header with the row buttons
         */
        ButtonRowHeaderListModel model = new ButtonRowHeaderListModel(
                                                                      (PropertyTableModelI)
                                                                      table.getModel()
                                                                     );
        rowHeader_ = new JList(model);
        rowHeader_.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rowHeader_.setBackground(header.getBackground());
        rowHeader_.setFixedCellHeight(table_.getRowHeight());
        scrollPane_ = new JScrollPane(table_);
        // As the row header view, the list scrolls vertically together with the table.
        scrollPane_.setRowHeaderView(rowHeader_);
        add(scrollPane_, BorderLayout.CENTER);
    }
}
