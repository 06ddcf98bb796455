/*
 * Handles mouse and menu actions on the register table's header and keeps a footer table's column
 * widths matched to it. A left click on the lower line of a header cell toggles that column's sort
 * direction in the sort-button renderer, then asks the view to sort by the matching model column.
 * A right click opens the title popup over the upper line or the resize popup over the lower line.
 * Menu actions come back through actionPerformed, which renames a register or fits or restores
 * widths in both tables.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.AsproTableView;
import ru.telbeza.planner.component.aspro.views.TableTableModel;
import ru.telbeza.planner.data.Register;
import ru.telbeza.utils.Translator;

public class TableHeaderListener implements MouseListener, MouseMotionListener, ActionListener {
	/**
	 * Action commands of the resize popup items. actionPerformed compares against these fixed
	 * strings, so they must differ from the translated label in changeTitle_.
	 */
	static final String resize = "Resize column";
	static final String resize_h = "Resize column including header";
	static final String resize_a = "Resize all columns";
	static final String resize_a_h = "Resize all columns including header";
	static final String unresize = "Unresize column";
	static final String unresize_a = "Unresize all columns";
	static final String changeTitle_ = Translator.translate("ASPRO_CHANGE_NAME_TITLE");

	protected JTableHeader header = null;
	private TableHeaderSortButtonRenderer sorter = null;
	AsproTableView view_ = null;

	AsproModel _model;

	private JTable footer;
	private JPopupMenu popup, popupTitle;
	/**
	 * View index of the column last left-clicked, or right-clicked on its upper line;
	 * changeTitleAction converts it to a model index.
	 */
	protected int col_ = 0;
	/**
	 * Model index of the column right-clicked on its lower line; single-column resize and unresize
	 * act on this column.
	 */
	private int resizeCol;
	/**
	 * Stays true until the first resize or unresize action captures the starting widths; while it
	 * is true, each right-click builds a new resize popup.
	 */
	public boolean first = true;
	/**
	 * Width of every table column by view position, captured before the first resize action so
	 * that unresize can restore it.
	 */
	private int[] initialWidth;

	public TableHeaderListener(AsproModel model, JTableHeader header,
							   TableHeaderSortButtonRenderer sorter, AsproTableView view) {
		this.header = header;
		this.sorter = sorter;
		_model = model;
		view_ = view;
		// This sets the shared ToolTipManager, so the 200 ms delay applies to tooltips everywhere,
		// not only on this header.
		ToolTipManager.sharedInstance().setInitialDelay(200);

		initPopupTitle();
	}

	protected void initPopupTitle() {
		popupTitle = new JPopupMenu();
		JMenuItem changeTitle = new JMenuItem(Translator.translate("ASPRO_CHANGE_NAME_TITLE"));
		changeTitle.addActionListener(this);
		popupTitle.add(changeTitle);
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			TableHeaderRenderer renderer = (TableHeaderRenderer) header.getDefaultRenderer();
			int index = renderer.locationToIndex(e.getPoint());
			if (index == 0)
				return;

			if (header.getTable().isEditing())
				header.getTable().getCellEditor().stopCellEditing();

			col_ = header.columnAtPoint(e.getPoint());
			int sortCol = header.getTable().convertColumnIndexToModel(col_);
			// Sort state is keyed by view column, while the view sorts by model column.
			sorter.setPressedColumn(col_);
			sorter.setSelectedColumn(col_);
			header.repaint();

			// setSelectedColumn has just toggled the state. A first click, or a click after UP,
			// gives DOWN and sorts ascending; a click after DOWN gives UP and sorts descending.
			boolean isAscent = true;
			if (TableHeaderSortButtonRenderer.DOWN == sorter.getState(col_))
				isAscent = true;
			else
				isAscent = false;
			view_.sortByColumn(sortCol, isAscent);

		} else if (e.getButton() == MouseEvent.BUTTON3) {
			if (first) {
				popup = new JPopupMenu();
				JMenuItem resizeItem = new JMenuItem(Translator.translate("RESIZE_COLUMN"));
				JMenuItem resizeHeaderItem = new JMenuItem(Translator.translate("RESIZE_COLUMN_AND_HEADER"));
				JMenuItem resizeAllItem = new JMenuItem(Translator.translate("RESIZE_ALL_COLUMNS"));
				JMenuItem resizeAllHeaderItem = new JMenuItem(Translator.translate("RESIZE_ALL_COLUMNS_AND_HEADER"));
				JMenuItem unresizeItem = new JMenuItem(Translator.translate("UNRESIZE_COLUMN"));
				JMenuItem unresizeAllItem = new JMenuItem(Translator.translate("UNRESIZE_ALL_COLUMNS"));

				resizeItem.addActionListener(this);
				resizeHeaderItem.addActionListener(this);
				resizeAllItem.addActionListener(this);
				resizeAllHeaderItem.addActionListener(this);
				unresizeItem.addActionListener(this);
				unresizeAllItem.addActionListener(this);

				resizeItem.setActionCommand(resize);
				resizeHeaderItem.setActionCommand(resize_h);
				resizeAllItem.setActionCommand(resize_a);
				resizeAllHeaderItem.setActionCommand(resize_a_h);
				unresizeItem.setActionCommand(unresize);
				unresizeAllItem.setActionCommand(unresize_a);

				popup.add(resizeItem);
				popup.add(resizeHeaderItem);
				popup.add(resizeAllItem);
				popup.add(resizeAllHeaderItem);
				popup.add(unresizeItem);
				popup.add(unresizeAllItem);
			}
			TableHeaderRenderer renderer = (TableHeaderRenderer) header.getDefaultRenderer();
			int index = renderer.locationToIndex(e.getPoint());

			// On the upper line the view column is kept for renaming; on the lower line the model
			// column is kept for the resize items.
			if (index == 0) {
				if (header.getTable().isEditing())
					header.getTable().getCellEditor().stopCellEditing();
				col_ = header.columnAtPoint(e.getPoint());
				popupTitle.show(header, e.getX(), e.getY());
			} else {
				if (header.getTable().isEditing()) {
					header.getTable().getCellEditor().stopCellEditing();
				}
				int col = header.columnAtPoint(e.getPoint());

				resizeCol = header.getTable().convertColumnIndexToModel(col);
				popup.show(header, e.getX(), e.getY());
			}

		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {

		// Only a release over the lower line, where the sort button is drawn, triggers a repaint.
		TableHeaderRenderer renderer = (TableHeaderRenderer) header.getDefaultRenderer();
		int index = renderer.locationToIndex(e.getPoint());
		if (index != 0)
			header.repaint();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		footer = view_.getFooterTable();
		TableColumn tc = header.getResizingColumn();

		if (tc != null) {
			// Setting the identifier to the header value lets getColumnIndex find the column's
			// current view position, which then indexes the footer's column model; both tables
			// must order their columns alike.
			tc.setIdentifier(tc.getHeaderValue());
			int i = header.getColumnModel()
					.getColumnIndex(tc.getHeaderValue());
			if (footer != null)
				footer.getColumnModel().getColumn(i)
						.setPreferredWidth(tc.getWidth());

		}

	}

	public void mouseMoved(MouseEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
		// The title item dispatches by its visible label; the resize items carry the resize
		// constants as their action commands, whatever the translated labels are.
		if (e.getActionCommand().equals(changeTitle_)) {
			changeTitleAction();
		} else {
			// isResize chooses fitting over restoring, isAll extends the action to every column,
			// and isHeader lets the description count toward the width. For example, unresize_a
			// leaves isResize false and sets isAll, so every column except model column 0 returns
			// to its starting width.
			boolean isResize = false;
			boolean isAll = false;
			boolean isHeader = false;

			if (e.getActionCommand().equals(resize)) {
				isResize = true;
			} else if (e.getActionCommand().equals(resize_h)) {
				isResize = true;
				isHeader = true;
			} else if (e.getActionCommand().equals(resize_a)) {
				isResize = true;
				isAll = true;
			} else if (e.getActionCommand().equals(resize_a_h)) {
				isResize = true;
				isAll = true;
				isHeader = true;
			} else if (e.getActionCommand().equals(unresize)) {

			} else if (e.getActionCommand().equals(unresize_a)) {
				isAll = true;
			}
			int columnIndex = -1;
			FontMetrics fm = header.getFontMetrics(header.getFont());

			// Starting widths are captured only once, so unresize always returns to the widths the
			// table had before any fitting.
			if (first) {
				first = false;
				initialWidth = new int[header.getTable().getColumnModel()
						.getColumnCount()];
				for (int ic = 0; ic < header.getTable().getColumnModel()
						.getColumnCount(); ic++)
					initialWidth[ic] = header.getTable().getColumnModel()
							.getColumn(ic).getWidth();
			}

			int ic = -1;
			TableColumn tct, tcf;
			footer = view_.getFooterTable();
			// Both column models are walked in step, so the footer needs at least as many columns
			// as the table; ic is the view position used to index initialWidth.
			Enumeration enumf = footer.getColumnModel().getColumns();
			Enumeration enumt = header.getTable().getColumnModel().getColumns();

			while (enumt.hasMoreElements()) {
				ic++;
				tct = (TableColumn) enumt.nextElement();
				tcf = (TableColumn) enumf.nextElement();

				columnIndex = tct.getModelIndex();

				// Model column 0 has no register and is never resized; register k is shown in
				// model column k+1.
				if ((isAll || (columnIndex == resizeCol))
						&& (columnIndex != 0)) {
					if (isResize) {
						Register register = _model
								.getRegister(columnIndex - 1);
						int widthH = fm.stringWidth(register.getDescription());
						int widthR = fm.stringWidth(register.getName());
						int width = 0;

						String str;
						// Every table cell and footer cell in this column is measured with the
						// header font; a value that can't be read or converted counts as an empty
						// string of width 0.
						for (int ii = 0; ii < header.getTable().getRowCount(); ii++) {
							str = null;
							try {
								str = ((TableTableModel) header.getTable()
										.getModel()).getValueAt(ii, columnIndex)
										.toString();
							} catch (Exception ex) {
								str = "";
							}

							width = Math.max(fm.stringWidth(str), width);
						}

						for (int ii = 0; ii < footer.getRowCount(); ii++) {
							str = null;
							try {
								str = ((TableTableModel) footer.getModel())
										.getValueAt(ii, columnIndex).toString();
							} catch (Exception ex) {
								str = "";
							}
							width = Math.max(fm.stringWidth(str), width);
						}

						// Example: a widest cell of 80 px, a name of 50 px and a description of
						// 120 px give 80, or 120 with the header included; adding 30 px of padding
						// makes 110 or 150.
						width = Math.max(widthR, width);
						if (isHeader)
							width = Math.max(widthH, width);

						tct.setPreferredWidth(width + 30);
						tcf.setPreferredWidth(width + 30);
						if ("R1".equals(register.getName())) {
							view_.resizeRowHeader();
						}

					} else {
						int width = initialWidth[ic];
						tct.setPreferredWidth(width);
						tcf.setPreferredWidth(width);
					}
				}
			}
		}
	}

	/**
	 * Asks the view to retitle the column stored in col_, passing its model index; model column 0
	 * is ignored.
	 */
	protected void changeTitleAction() {
		int sortCol = header.getTable().convertColumnIndexToModel(col_);
		if (sortCol == 0)
			return;

		view_.updateRegisterTitle(sortCol);
	}

}
