package ru.telbeza.core.component.spreadsheet;

import javax.swing.Icon;

/**
 * Formats a cell value of type T for display as text, an icon and a tooltip, given its row and
 * column.
 */
public interface TableValueFormatterI <T>
{ 
    /**
     * Gets formated cell value. Resulting string must be suited to use in setValueAt method
     *
     * @param value 
     *      Value which must be formatted        
     * @param row 
     *      Table row
     * @param column 
     *      Table column
     * 
     * @return Displayed value
     */
    public String getDisplayableText(T value, int row, int column);
    
    /**
     * Gets formated cell image which must be displayed. 
     * 
     * @param value 
     *      Value which must be displayed.
     *
     * @param row 
     *      Table row
     * @param column 
     *      Table column
     * 
     * @return Image icon of value.
     */
    public Icon getDisplayableImage(T value, int row, int column);
    
    /**
     * Gets tooltip text which must be displayed. 
     * 
     * @param value 
     *      Value.
     *
     * @param row 
     *      Table row
     * @param column 
     *      Table column
     * 
     * @return Text of tooltip.
     */
    public String getTooltipText(T value, int row, int column);
        
}
