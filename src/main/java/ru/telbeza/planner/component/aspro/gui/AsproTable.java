/*
 * Mirrors each column move of this table onto the optional footer table, after the normal move, so
 * both tables keep the same column order.
 */
package ru.telbeza.planner.component.aspro.gui;

import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;

public class AsproTable extends JTable {
	private JTable tableFooter = null;
	
	public AsproTable(JTable tableFooter) {
		this.tableFooter = tableFooter;
	}

	@Override
	public void columnMoved(TableColumnModelEvent e) {
		super.columnMoved(e);
		if(tableFooter!=null) {
			tableFooter.moveColumn(e.getFromIndex(), e.getToIndex());
		}
	}		
}
