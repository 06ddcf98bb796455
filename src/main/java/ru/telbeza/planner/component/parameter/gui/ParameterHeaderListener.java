/*
 * Handles mouse events on a parameter table header. A left click commits any cell edit, updates
 * the sort button and asks the ParameterView to sort by the clicked column's model index. A right
 * click shows a popup of six width commands whose action commands return to actionPerformed. That
 * method fits columns to their cell text, optionally including the header text, or restores widths
 * recorded at the first action. resizeCol carries the right-clicked column between the two
 * methods.
 */
package ru.telbeza.planner.component.parameter.gui;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

import ru.telbeza.planner.component.parameter.view.ParameterView;
import ru.telbeza.utils.Translator;

public class ParameterHeaderListener implements MouseListener, MouseMotionListener, ActionListener {
	private static final Logger LOGGER = Logger.getLogger(ParameterHeaderListener.class);

	final static String resize = "Resize column";
	final static String resize_h = "Resize column including header";
	final static String resize_a = "Resize all columns";
	final static String resize_a_h = "Resize all columns including header";
	final static String unresize = "Unresize column";
	final static String unresize_a = "Unresize all columns";

	protected JTableHeader header = null;
	
	private ParameterHeaderSortButton sorter = null;
	private JPopupMenu popup;
	private int resizeCol;
	/**
	 * Cleared only in actionPerformed, so the popup is built again on each right click until a
	 * menu action has run; it also gates the one-time width capture.
	 */
	public boolean first = true;
	/**
	 * Widths by view position, taken at the first menu action before anything is resized.
	 */
	private int[] initialWidth;
	private ParameterView _view;
	

	public ParameterHeaderListener(JTableHeader header, ParameterHeaderSortButton sorter, ParameterView view) {
		this.header = header;
		this.sorter = sorter;
		_view = view;
		
		// Changes the shared ToolTipManager, so the 200 ms initial delay applies to every tooltip
		// in the application.
		ToolTipManager.sharedInstance().setInitialDelay(200);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			// Stops an active edit first so the edited value is committed before rows are
			// reordered.
			if (header.getTable().isEditing()) {
				header.getTable().getCellEditor().stopCellEditing();
			}
	
			int col = header.columnAtPoint(e.getPoint());
			// col is a view index for the sort button; the view sorts by the model index, which
			// differs once columns are moved.
			int sortCol = header.getTable().convertColumnIndexToModel(col);
			sorter.setPressedColumn(col);
			sorter.setSelectedColumn(col);
			header.repaint();
	
			// The state is read after setPressedColumn and setSelectedColumn; DOWN sorts
			// ascending, any other state descending.
			boolean isAscent = true;
			if (ParameterHeaderSortButton.DOWN == sorter.getState(col)) {
				isAscent = true;
			} else {
				isAscent = false;
			}
				
			_view.sortByColumn(sortCol, isAscent);
		}
		else if(e.getButton() == MouseEvent.BUTTON3){
			if(first){
				popup = new JPopupMenu();

				JMenuItem resizeItem = new JMenuItem(Translator.translate("RESIZE_COLUMN"));
				JMenuItem resizeHeaderItem = new JMenuItem(Translator.translate("RESIZE_COLUMN_AND_HEADER"));
				JMenuItem resizeAllItem = new JMenuItem(Translator.translate("RESIZE_ALL_COLUMNS"));
				JMenuItem resizeAllHeaderItem = new JMenuItem(Translator.translate("RESIZE_ALL_COLUMNS_AND_HEADER"));
				JMenuItem unresizeItem = new JMenuItem(Translator.translate("UNRESIZE_COLUMN"));
				JMenuItem unresizeAllItem = new JMenuItem(Translator.translate("UNRESIZE_ALL_COLUMNS"));

				resizeItem.setActionCommand(resize);
				resizeHeaderItem.setActionCommand(resize_h);
				resizeAllItem.setActionCommand(resize_a);
				resizeAllHeaderItem.setActionCommand(resize_a_h);
				unresizeItem.setActionCommand(unresize);
				unresizeAllItem.setActionCommand(unresize_a);

				resizeItem.addActionListener(this);
				resizeHeaderItem.addActionListener(this);
				resizeAllItem.addActionListener(this);
				resizeAllHeaderItem.addActionListener(this);
				unresizeItem.addActionListener(this);
				unresizeAllItem.addActionListener(this);

				popup.add(resizeItem);
				popup.add(resizeHeaderItem);
				popup.add(resizeAllItem);
				popup.add(resizeAllHeaderItem);
				popup.add(unresizeItem);
				popup.add(unresizeAllItem);
			}
			
			if (header.getTable().isEditing()) {
				header.getTable().getCellEditor().stopCellEditing();
			}

			int col = header.columnAtPoint(e.getPoint());
			// Kept as a model index so actionPerformed can match it against each column's
			// getModelIndex.
			resizeCol = header.getTable().convertColumnIndexToModel(col);

			popup.show(header, e.getX(), e.getY());
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		header.repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		TableColumn tc = header.getResizingColumn();
		if (tc != null) {
			// While a column edge is dragged, the column's identifier is set to its header value.
			tc.setIdentifier(tc.getHeaderValue());
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// These locals shadow the static command strings and the header field, which is why those
		// are reached through this.
		boolean resize = false;
		boolean all = false;
		boolean header = false;
		
		if(e.getActionCommand().equals(this.resize))
			resize = true;
		else if(e.getActionCommand().equals(this.resize_h)){
			resize = true;
			header = true;
		}
		else if(e.getActionCommand().equals(this.resize_a)){
			resize = true;
			all = true;
		}
		else if(e.getActionCommand().equals(this.resize_a_h)){
			resize = true;
			all = true;
			header = true;
		}
		else if(e.getActionCommand().equals(this.unresize))
			resize = false;
		else if(e.getActionCommand().equals(this.unresize_a)){
			all = true;
		}
		
		int modelIndex = -1;
		FontMetrics fm = this.header.getFontMetrics(this.header.getFont());

		// Captured once, before the first change is applied, so unresize returns to the layout
		// from that moment.
		if(first){
			first = false;
			initialWidth = new int[this.header.getTable().getColumnModel().getColumnCount()];
			for(int i = 0; i < this.header.getTable().getColumnModel().getColumnCount(); i++){
				initialWidth[i] = this.header.getTable().getColumnModel().getColumn(i).getWidth();
			}
		}
		
		int i = -1;
		Enumeration enumt = this.header.getTable().getColumnModel().getColumns();
		while(enumt.hasMoreElements()){
			i++;
			TableColumn tct = (TableColumn)enumt.nextElement();
			modelIndex = tct.getModelIndex();

			if(all || modelIndex == this.resizeCol){
				int width = 0;
				if(resize){
					int widthH = fm.stringWidth(_view.getColumnName(modelIndex));
					width = 0;
					// Takes the widest cell text; e.g. cells 40 and 75 px wide with a 90 px name
					// give 75 + 30 = 105, or 90 + 30 = 120 with the header. An empty table gives
					// 30, or name width + 30.
					for (int ii = 0; ii < this.header.getTable().getRowCount(); ii++) {
						String str = null;
						try {
							Object value = ((AbstractTableModel)this.header.getTable().getModel()).getValueAt(ii, modelIndex);
							str = (value == null ? "" : value.toString());
						}
						catch (Exception ex) {
							LOGGER.error("Cannot get the header value", ex);
							str = "";
						}
						
						width = Math.max(fm.stringWidth(str),width);
					}
					if(header)
						width = Math.max(widthH,width);
					
					tct.setPreferredWidth(width + 30);
				}
				else{
					width = initialWidth[i];
					tct.setPreferredWidth(width);
				}
			}
		}
		
	}
}
