/*
 * Renders each register-table header cell as a two-line list. Model column 0 shows translated
 * owner and reservation labels; any other column shows the description and name of register col−1,
 * taken from the view. The renderer also stores the column and table being painted so that the
 * list's cell renderer can read them back, as TableHeaderSortButtonRenderer does.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

import ru.telbeza.planner.component.aspro.views.AsproTableView;
import ru.telbeza.planner.data.Register;
import ru.telbeza.utils.Translator;

public class TableHeaderRenderer extends JList implements TableCellRenderer {

	private final static Logger LOGGER = Logger.getLogger(TableHeaderRenderer.class);

	private TableHeaderSortButtonRenderer sorter = null;
	private int column = -1;
	private JTable _table = null;
	private AsproTableView _view;

	/**
	 * Reused and cleared on every call; if the register lookup fails, the error is logged and the
	 * cell shows an empty list.
	 */
	Vector headers = new Vector();

	public TableHeaderRenderer(AsproTableView view) {
		_view = view;

	}
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {

		column = col;
		_table = table;

		int col2 = table.convertColumnIndexToModel(col);

		headers.clear();

		if (col2 == 0) {
			headers.add(Translator.translate("ASPRO_HEADER_OWNER"));
			headers.add(Translator.translate("ASPRO_HEADER_RESERVATION"));
		} else {
			try {
				Register r = _view.getRegister(col2 - 1);
				headers.add(r.getDescription());
				headers.add(r.getName());
			} catch (Exception ex) {
				LOGGER.error("Cannot get the register", ex);
			}

		}

		setListData(headers);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));

		return this;
	}

	public TableHeaderSortButtonRenderer getSortButton() {
		return sorter;
	}

	public int getColumn() {
		return column;
	}

	public JTable getTable() {
		return _table;
	}

}
