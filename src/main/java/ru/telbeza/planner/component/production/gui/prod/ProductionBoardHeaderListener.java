package ru.telbeza.planner.component.production.gui.prod;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

import ru.telbeza.planner.component.production.view.ProductionBoardView;

/******************************************************************************
 * State machine which manages the behavior of the header listeners in the Production Board profiles tables
 *****************************************************************************/
public class ProductionBoardHeaderListener implements MouseListener
{
	/**
	 * Errors from click handling are logged rather than thrown to the event thread.
	 */
	private static final Logger logger = Logger.getLogger(ProductionBoardHeaderListener.class);

	private JTableHeader header;
	private JPopupMenu popup;
	private ProductionBoardSortButtonRenderer sorter;
	/**
	 * Not read by this listener.
	 */
	int key = -1;
	/** true if a drag was done on the header */
	private boolean _drag =false;
	/** ProductionBoardView reference */
	private ProductionBoardView _view = null;

	public ProductionBoardHeaderListener(JTableHeader header, ProductionBoardSortButtonRenderer sorter, JPopupMenu popup, ProductionBoardView view)
	{
		this.sorter = sorter;
		this.header = header;
		this.popup = popup;
		_view = view;
	}

	public void mousePressed(MouseEvent e)
	{
		// Both branches return; press and release do nothing.
		if (sorter == null)return;
		return;
	}

	public void mouseReleased(MouseEvent e)
	{
		if (sorter == null)return;
		return;
	}

	public void mouseClicked(MouseEvent e)
	{
		try
		{
			// Without a sorter a header click selects the whole column instead of sorting.
			if (sorter == null){ selectColumn(e);return;}

			//left click
			if (e.getButton() != MouseEvent.BUTTON1)return;

			//get the index and column of the cell clicked
			ProductionBoardHeaderRenderer renderer = (ProductionBoardHeaderRenderer)header.getDefaultRenderer();
			int index = renderer.locationToIndex(e.getPoint());
			int col_ = header.columnAtPoint(e.getPoint());
			// Only the second header line (index 1) starts sorting; the first and third are
			// ignored.
			if (index == 0 ||index == 2)return;
			if (header.getTable().isEditing())
			{
				// An open cell edit is committed first so the value is not lost when rows move.
				header.getTable().getCellEditor().stopCellEditing();
			}


			//convert the index of the column to its original index
			int sortCol = header.getTable().convertColumnIndexToModel(col_);
			// Only model column 1 can be sorted; clicking any other column clears its sort.
			if (sortCol == 1)
			{
				sorter.setPressedColumn(sortCol);
				sorter.setSelectedColumn(sortCol);
				header.repaint();
				boolean isAscent = true;
				// state 1: ascending
				if ( 1 == sorter.getState(sortCol))
				{
					isAscent = true;
				}else
				{
					isAscent = false;
				}
				//we went from one state to another without drop in between
				if (!_drag)
				{
					// The sort is saved before it is applied and the tables are redrawn.
					_view.saveSort(sortCol, isAscent);
					_view.sortByColumn(sortCol,isAscent);
					_view.updateTables();
				}

			}else
			{
				// reset the sort if column 1 is sorted (state 1 or 2)
				boolean none = false;
				// Sort is reset only when column 1 is in state 1 or 2, that is currently sorted.
				if ( 1 == sorter.getState(1) ||
						2 == sorter.getState(1))none = true;
				// _drag is never reset here, so after one drag no click sorts or resets again.
				if (!_drag &&none)
				{
					sorter.updateState();
					_view.resetSort();
					//update of the indices
					_view.updateRVIndices();
					_view.updateTablesBis();
				}
			}
		}catch (Exception ex)
		{
			logger.error("ProductionBoardHeaderListner=",ex);
		}
	}
	/** select a column in the table*/
	private void selectColumn(MouseEvent e)
	{
		TableColumnModel tabcolumnModel=header.getColumnModel();
        JTable table = header.getTable();
        table.setAutoscrolls(false);
        int tableIndex = tabcolumnModel.getColumnIndexAtX(e.getX());
        if (e.isShiftDown())
        {
        	// Shift extends the selection to the last row of the clicked column.
        	table.changeSelection(table.getRowCount() - 1, tableIndex, false, true);
        }
        else if (e.isControlDown())
        {
			// Ctrl adds the column to the current selection.
			table.addColumnSelectionInterval(tableIndex,tableIndex);
        } else
        {
        	// Plain click selects the column from row 0 to the last row; an empty table gives row
        	// -1.
        	table.changeSelection(0, tableIndex, false, false);
        	table.changeSelection(table.getRowCount() - 1, tableIndex, false, true);
        }
		table.setAutoscrolls(true);
	}
	public void mouseEntered(MouseEvent e)
	{
		return;
	}

	public void mouseExited(MouseEvent e)
	{
		return;
	}
	public void mouseDragged(MouseEvent e)
	{
		// Drag events reach this method only if it is also registered as a motion listener.
		_drag = true;
	}
}
