/*
 * Wraps a Swing TableColumn with a visibility flag, a column class and the column-model index the
 * column held before it was hidden. getColumnName, toString and getName all return the current
 * header value's text, and getValue returns the object itself.
 */
package ru.telbeza.core.component.spreadsheet;

import javax.swing.table.TableColumn;

import ru.telbeza.core.foundation.common.NamedValueI;

public class TableColumnProperties implements NamedValueI
{

    private TableColumn column_;
    private boolean visible_;
    private Class columnClass_;
    /**
     * Stays 0 until set; the visible-columns dialog writes it when hiding a column and reads it
     * when revealing one.
     */
    private int positionInColumnModel_;
    
    
    public TableColumnProperties(TableColumn column, Class columnClass) 
    {
        // Columns start visible unless the three-argument constructor says otherwise.
        this(column, true, columnClass);
    }
    
    
    public TableColumnProperties(TableColumn column, boolean visible, Class columnClass)
    {
        column_ = column;
        visible_ = visible;
        columnClass_ = columnClass;
    }

    
    
    public boolean isVisible() {
        return visible_;
    }

    
    public void setVisible(boolean visible) {
        visible_ = visible;
    }    
    
    
    public String getColumnName()
    {
        // Follows the column's current header value, so the name changes if the header does.
        return column_.getHeaderValue().toString();
    }
    
    
    public int getPositionInColumnModel() {
        return positionInColumnModel_;
    }


    public void setPositionInColumnModel(int positionInColumnModel) 
    {
        this.positionInColumnModel_ = positionInColumnModel;
    }


    @Override
    public String toString()
    {        
        return getColumnName();
    }
    
    
    public TableColumn getTableColumn()
    {
        return column_;
    }
    

    @Override
    public String getName() {
        return getColumnName();
    }
    

    @Override
    public Object getValue() {
        return this;
    }
    

    @Override
    public Class getValueClass() {
        return columnClass_;
    }
}
