/*
 * Renders a table column header as a list whose lines come from the header text split at its first
 * "#". ProductionBoardHeaderListener casts the header's default renderer to this class and maps
 * clicks to list rows with locationToIndex, ignoring rows 0 and 2.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/******************************************************************************
 * Renderer of production board table column header
 *****************************************************************************/
public class ProductionBoardHeaderRenderer extends JList implements TableCellRenderer
{
    /** columnIndex of the model  */
    private int columnModel = -1;
    /** columnIndex of the table */
    private int columnTable = -1;
    
	public ProductionBoardHeaderRenderer()
	{
		super();
	}

	/** Renderer of the column header*/
    public Component getTableCellRendererComponent(JTable table, Object value,
         boolean isSelected, boolean hasFocus,
         int row, int col)
    {
    	// Records the model column of the header rendered last; each call overwrites it.
    	columnModel = table.convertColumnIndexToModel(col);
    	String doubleheader = value.toString();
    	int index = doubleheader.indexOf("#");
    	Vector<String> headers = new Vector<String>();
        // "Name#Unit" yields Name, Unit, Unit; text without "#" yields an empty list, so nothing
        // is drawn.
        if(index != -1){
        	headers.add(doubleheader.substring(0,index));
        	headers.add(doubleheader.substring(index+1));
        	headers.add(doubleheader.substring(index+1));
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        
        setListData(headers);
    return this;
    }

    public int getColumnModel ()
    {
    	return columnModel;
    }
    public int getColumnTable()
	{
		return columnTable;
	}
	public void setColumnTable (int col)
	{
		this.columnTable = col;
	}
}
