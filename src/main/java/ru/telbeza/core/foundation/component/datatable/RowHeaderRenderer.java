/*
 * Renders row-header list cells for a DataTable as 1-based row numbers, so index 0 shows "1".
 * Selection comes from the table's selection model, not the list's own, so a selected table row
 * shows a bold font and a raised bevel border. preferredHeaderWidth sizes the header for a
 * five-character label in the header font.
 */
package ru.telbeza.core.foundation.component.datatable;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;

public class RowHeaderRenderer<E> extends JLabel implements RowHeaderRendererI {
	
	private JTable table_;
	private Border selectedBorder_;
    private Border normalBorder_;
    
    private Font selectedFont_;
    private Font normalFont_;
	
	RowHeaderRenderer(DataTable<E> table) {
	    this.table_ = table.getJTable();
	    // Normal cells borrow the look-and-feel header cell border and, below, the header's font
	    // and colors, so row numbers match the column headers.
	    normalBorder_ = UIManager.getBorder("TableHeader.cellBorder"); 
	    selectedBorder_ = BorderFactory.createRaisedBevelBorder();
	
	    JTableHeader header = table_.getTableHeader(); 
	    normalFont_ = header.getFont(); 
	    // OR-ing BOLD keeps any italic style of the header font.
	    selectedFont_ = normalFont_.deriveFont(normalFont_.getStyle()|Font.BOLD);
	    setForeground(header.getForeground()); 
	    setBackground(header.getBackground()); 
	    setOpaque(false); 
	    this.setHorizontalAlignment(JLabel.CENTER); 
	}

	public Component getListCellRendererComponent(JList list, 
	                                              Object value, 
	                                              int index, 
	                                              boolean isSelected, 
	                                              boolean cellHasFocus) { 
	    // The list's isSelected flag is ignored; index is used directly as the table row index.
	    if (table_.getSelectionModel().isSelectedIndex(index)) { 
	        setFont(selectedFont_); 
	        setBorder(selectedBorder_); 
	    } else { 
	        setFont(normalFont_); 
	        setBorder(normalBorder_); 
	    }
	    String label = String.valueOf(index+1); 
	    setText(label);
	    return this; 
	}

	public int preferredHeaderWidth() { 
	    // The width fits a five-character label such as 12345, measured with the header's border
	    // and font.
	    JLabel longestRowLabel = new JLabel("12345"); 
	    JTableHeader header = table_.getTableHeader(); 
	    longestRowLabel.setBorder(header.getBorder()); 
	    longestRowLabel.setHorizontalAlignment(JLabel.CENTER); 
	    longestRowLabel.setFont(header.getFont()); 
	    return longestRowLabel.getPreferredSize().width; 
	} 

}
