/*
 * Row headers shown beside a DataTable as a JList, one entry per filtered row. The list shares the
 * table's selection model and row height so its entries stay aligned with the rows. It observes
 * both the table model and the table context and repaints on their change signals. dispose
 * detaches everything and drops the table reference, after which the header must not be used.
 */
package ru.telbeza.core.foundation.component.datatable;

import java.awt.Rectangle;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

public class TableRowHeader<E> extends JList implements Observer {
	private DataTable<E> dataTable_;
	
	public TableRowHeader(DataTable<E> dataTable, RowHeaderRendererI renderer) {
		super(new TableRowHeaderModel<E>(dataTable));
		dataTable_ = dataTable;
		dataTable_.getModel().addObserver(this);
		dataTable_.connectContextChanged(this);
		// Without a given renderer, a RowHeaderRenderer bound to this table is used.
		if(renderer==null) renderer = new RowHeaderRenderer<E>(dataTable_);
		setCellRenderer(renderer);
		JTable table = dataTable_.getJTable();
		// The row height is read once here; later changes to the table's row height are not
		// followed by this class.
		setFixedCellHeight(table.getRowHeight());
		setFixedCellWidth(renderer.preferredHeaderWidth());
		// With a shared selection model, selecting a header selects the table row and the other
		// way round.
		setSelectionModel(table.getSelectionModel());
		setBackground(table.getTableHeader().getBackground());
	}

	@Override
	public Rectangle getCellBounds(final int index0, final int index1) {
		final JTable table = dataTable_.getJTable();
		Rectangle rect0 = table.getCellRect(index0, 0, true);
		Rectangle rect1 = table.getCellRect(index1, 0, true);
		final int y, height;
		if(rect0.y < rect1.y) {
			y = rect0.y;
			height = rect1.y + rect1.height - y;
		}
		else {
			y = rect1.y;
			height = rect0.y + rect0.height - y;
		}
		return new Rectangle(0, y, getFixedCellWidth(), height);
	}

	@Override
	public void update(Observable o, Object arg) {
		// Non-string arguments and other signals are ignored.
		if (arg instanceof String && (((String) arg).equals(DataTableModel.SOURCE_LIST_CHANGED_SIGNAL) || ((String) arg).equals(DataTable.CONTEXT_CHANGED_SIGNAL))) {
			repaint();
		}
	}
	
	@SuppressWarnings("unchecked")
	void dispose() {
		dataTable_.getModel().deleteObserver(this);
		dataTable_.deleteObserver(this);
		// A fresh selection model stops selection sharing with the table.
		setSelectionModel(new DefaultListSelectionModel());
		final ListModel<E> model = getModel();
		if(model instanceof TableRowHeaderModel) {
			TableRowHeaderModel<E> tableRowHeaderModel = (TableRowHeaderModel<E>)model; 
			tableRowHeaderModel.dispose();
			setModel(new DefaultListModel<E>());
		}
		setCellRenderer((ListCellRenderer)null);
		dataTable_ = null;
	}
}
