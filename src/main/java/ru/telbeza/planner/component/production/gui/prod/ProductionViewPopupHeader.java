/*
 * Supplies the header popup for a pair of linked sort and filter tables, offering to fit column
 * widths to their content or put them back. maybeShowPopup opens the menu and remembers the
 * clicked column. The chosen item's action command then reaches actionPerformed, which turns it
 * into flags. On the first action it saves every column width, then walks the filter table's
 * columns. Depending on the flags it either measures cell (and optionally header) text to set a
 * preferred width or restores the saved width.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableColumn;

import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.toolkit.gui.sortfiltertable.FilterTable;
import ru.telbeza.toolkit.gui.sortfiltertable.HeaderPopupListener;
import ru.telbeza.toolkit.gui.sortfiltertable.SortTable;
import ru.telbeza.utils.Translator;

public class ProductionViewPopupHeader implements HeaderPopupListener, ActionListener {

	/**
	 * These strings are only action commands that route each menu item to its branch in
	 * actionPerformed; the visible menu text comes from Translator keys instead.
	 */
	static final String resize = "Resize column",
			            resize_h = "Resize column including header",
			            resize_a = "Resize all columns",
			            resize_a_h = "Resize all columns including header",
			            unresize = "Unresize column",
			            unresize_a = "Unresize all columns";
	
	private JPopupMenu popup = null;
	
	private SortTable sortertable = null;
	private FilterTable filtertable = null;
	
	/**
	 * Overwritten with each visited column's model index during actionPerformed, so after an
	 * action it holds the last column's index, not the clicked one.
	 */
	int columnIndex = -1;
	
	/**
	 * Column picked when the popup opened, compared against model indexes; while it is -1 no
	 * column matches, so single-column actions change nothing.
	 */
	private int resizeCol = -1;
	
	/**
	 * While true, the next menu action first snapshots all column widths into initialWidth;
	 * setting it back to true from outside forces a fresh snapshot.
	 */
	public boolean first = true;

	/**
	 * Widths as they stood at the first menu action, before this class changed any; both unresize
	 * commands restore from it.
	 */
	private int [] initialWidth;

	public ProductionViewPopupHeader(SortTable sortertable, FilterTable filtertable) {
		
		this.sortertable = sortertable;
		this.filtertable = filtertable;
				
		initPopupMenu();
		
	}
	
	/**
	 * The action command, not the translated label, decides what actionPerformed does, so
	 * translations can change without affecting dispatch.
	 */
	public void initPopupMenu() {
		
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
	
	/**
	 * The menu opens at the mouse point relative to the given component, and the column number is
	 * stored for the action that follows.
	 */
	public void maybeShowPopup(Component component, MouseEvent event, int columnNumber) {
		popup.show(component, event.getX(), event.getY());
		columnIndex = columnNumber;
		this.resizeCol = columnNumber;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// isResize fits to content (false means restore), isAll targets every column, and isHeader
		// also fits the header text; an unmatched command leaves all three false and behaves like
		// the single-column restore.
		boolean isResize = false, isAll = false, isHeader = false;
		int width = 0;
		
		if(e.getActionCommand().equals(resize)) {
        	isResize = true;
        } else if (e.getActionCommand().equals(resize_h)) {
        	isResize = true;
        	isHeader = true;
        } else if (e.getActionCommand().equals(resize_a)){
        	isResize = true;
        	isAll = true;
        } else if(e.getActionCommand().equals(resize_a_h)){
        	isResize = true;
        	isAll = true;
        	isHeader = true;
        } else if (e.getActionCommand().equals(unresize)) {
        	// single column restore: all flags stay false
        }else if(e.getActionCommand().equals(unresize_a)){
        	isAll = true;
        }
    	
		// The header font's metrics measure both header and cell text, so cell widths are computed
		// in the header font.
		FontMetrics fm =  filtertable.getTableHeader().getFontMetrics(filtertable.getTableHeader().getFont());
		 
		
        // The snapshot is taken once, lazily, from the sorter table's column model in its current
        // order.
        if(first) {
        	first = false;
        	initialWidth = new int[sortertable.getColumnModel().getColumnCount()];
        	for(int ic=0; ic< sortertable.getColumnModel().getColumnCount(); ic++ ) {
		 			initialWidth[ic] = sortertable.getColumnModel().getColumn(ic).getWidth();
		 	}
			
		}
		
		// ic counts positions in the filter table's column enumeration and is the index used into
		// initialWidth when restoring.
		int ic=-1;
		for (Enumeration enumt = filtertable.getColumnModel().getColumns(); enumt.hasMoreElements();) {
			ic++;
			TableColumn tct = (TableColumn)enumt.nextElement();
			columnIndex = tct.getModelIndex();
			if ( isAll || columnIndex == resizeCol) {
				if (isResize) {
					
					int widthH = fm.stringWidth(filtertable.getModel().getColumnName(columnIndex)); 
					
					width = 0;
					// Cells are read from the sorter table's model; a null value throws on
					// toString and is measured as an empty string.
					for (int ii=0; ii<sortertable.getRowCount(); ii++) {
						String str = null;
						
						try{
							str = sortertable.getModel().getValueAt(ii, columnIndex).toString();
						} catch (Exception ex) {
							str = "";
						}
						
						// Model columns 1 and 6 are passed through GeoUtils.convertHTMLToString
						// before measuring.
						if(columnIndex == 1 || columnIndex == 6)
							str = GeoUtils.convertHTMLToString(str);
						
						width = Math.max(fm.stringWidth(str),width);
					}
					
					if(isHeader) {
						width = Math.max(widthH, width);
					}
					
					// Adds 30 px padding; for example, with a longest cell of 120 px and a header
					// of 150 px, the plain resize gives 150 and the header variant gives 180.
					tct.setPreferredWidth(width + 30);
				} else {
					width = initialWidth[ic];
					tct.setPreferredWidth(width);
				}
			}
		}
		
	}

}
