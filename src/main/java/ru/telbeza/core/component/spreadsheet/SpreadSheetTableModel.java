/*
 * Wraps a DynamicTableModelI as a table model whose cells are GaiaCell objects holding row, column
 * and this model, so the renderer and editor read raw values and merged styles back through
 * getDataValueAt and getCellStyle. An optional displayableData_ buffer maps view rows to data
 * rows, and once it exists every read, write and editability check goes through it. Changes are
 * not sent to TableModelListeners; the fire methods resync the row header count and then send
 * named signals through Model.notify. setColumnModel must be called before columns are inserted or
 * deleted, or column properties are rebuilt.
 */
package ru.telbeza.core.component.spreadsheet;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.foundation.model.Model;

/**
 * = GENERIC TABLE MODEL FOR SPREAD SHEET
 * Table model to data in spread sheet with style
 */

public class SpreadSheetTableModel extends Model implements TableModelListener, RenderableI, TableModel
{
	public static final String SHOW_HORIZONTAL_LINES_PROPERTY = "Show horizontal lines";
	public static final String SHOW_VERTICAL_LINES_PROPERTY = "Show vertical lines";
	private final static Logger LOGGER = Logger.getLogger ( SpreadSheetTableModel.class );
	/**
	 * Backing data; an empty buffer-based model is used when the constructor receives null.
	 */
	private DynamicTableModelI dataModel_;
	private RowHeaderListModel rowHeaderModel_;
	private TableColumnModel columnModel_;
	private ListSelectionModel selectionModel_;
	/**
	 * View-to-data row map. While null, view rows equal data rows and the row count comes straight
	 * from dataModel_.
	 */
	private Buffer displayableData_ = null;
	private TableStyle tableProperties_ = null;
	private HashMap<Integer, Style> columnProperties_ = null;
	private HashMap<Integer, Style> rowProperties_ = null;
	/**
	 * Keyed as "row-column", e.g. row 3 column 5 gives "3-5"; setCellStyle, removeCellStyle and
	 * getCellStyle build the same key.
	 */
	private HashMap<String, Style> cellProperties_ = null;
	private CellTextFormatterI cellTextFormatter_ = null;
	/**
	 * Insertion order is kept, so lookups by model index and the visible-column list follow the
	 * order in which columns were registered.
	 */
	private LinkedHashMap<TableColumn, TableColumnProperties> tableColumnPropertiesSet_ = new LinkedHashMap<TableColumn, TableColumnProperties>();
	/**
	 * One-column model over the row header list; refreshModel fires it so views bound to it update
	 * after the row count changes.
	 */
	private MyAbstractTableModel abstractModel_;
	private Color oddRowBGColor_ = Color.WHITE;
	private Color evenRowBGColor_ = Color.WHITE;

	public CellTextFormatterI getCellTextFormatter()
	{
		return cellTextFormatter_;
	}

	public void setCellTextFormatter ( CellTextFormatterI cellTextFormatter )
	{
		this.cellTextFormatter_ = cellTextFormatter;
	}

	public SpreadSheetTableModel ( DynamicTableModelI dataModel, RowHeaderListModel listModel )
	{
		super();

		if ( dataModel == null )
		{
			dataModel_ = new BufferSetTableModel ( new BufferArray() );
		}
		else
		{
			dataModel_ = dataModel;
		}

		// This model registers as a listener, but tableChanged does nothing, so changes made
		// directly on dataModel_ are not forwarded.
		dataModel_.addTableModelListener ( this );
		rowHeaderModel_ = listModel;
		// listModel must be non-null, and its count is set to the data row count before first
		// display.
		rowHeaderModel_.setRowCount ( dataModel_.getRowCount() );
		abstractModel_ = new MyAbstractTableModel ( rowHeaderModel_ );
		selectionModel_ = new DefaultListSelectionModel();
		tableProperties_ = new TableStyle();
		columnProperties_ = new HashMap<Integer, Style>();
		rowProperties_ = new HashMap<Integer, Style>();
		cellProperties_ = new HashMap<String, Style>();
	}

	@Override
	public int getRowCount()
	{
		return displayableData_ == null ? dataModel_.getRowCount() : ( int ) displayableData_.getSize();

	}

	@Override
	public int getColumnCount()
	{
		return dataModel_.getColumnCount();
	}


	@Override
	public String getColumnName ( int columnIndex )
	{
		if ( columnIndex < 0 || columnIndex >= getColumnCount() )
		{
			return "";
		}
		else
		{
			// A blank name falls back to the 1-based position, e.g. index 2 with an empty name
			// shows "3".
			String columnName = dataModel_.getColumnName ( columnIndex ).trim();

			if ( columnName == null || columnName.length() <= 0 )
			{
				columnName = Integer.toString ( columnIndex + 1 );
			}

			return columnName;
		}
	}

	public int getColumnIndex ( String columnName )
	{
		int colCount = dataModel_.getColumnCount();

		for ( int i = 0; i < colCount; i++ )
		{
			// Compares the raw, untrimmed data model name, unlike getColumnName; returns -1 when
			// no column matches.
			if ( dataModel_.getColumnName ( i ).equals ( columnName ) )
			{
				return i;
			}
		}

		return -1;
	}

	@Override
	public Class<?> getColumnClass ( int columnIndex )
	{
		// Every column reports GaiaCell so the table picks the renderer and editor registered for
		// that class; the real data type comes from getDataColumnClass.
		return GaiaCell.class;
	}

	@Override
	public Class<?> getDataColumnClass ( int column )
	{
		return dataModel_.getColumnClass ( column );
	}

	@Override
	public boolean isCellEditable ( int rowIndex, int columnIndex )
	{
		int row;

		if ( displayableData_ == null )
		{
			row = rowIndex;
		}
		else
		{
			// View row is mapped to the underlying data row before the data model is asked.
			row = displayableData_.getInt ( rowIndex );
		}

		return dataModel_.isCellEditable ( row, columnIndex );
	}

	@Override
	public Object getValueAt ( int rowIndex, int columnIndex )
	{
		// A new wrapper is made on each call; the actual value is read later through
		// getDataValueAt.
		return new GaiaCell ( rowIndex, columnIndex, this );
	}

	@Override
	public void setValueAt ( Object aValue, int rowIndex, int columnIndex )
	{
		int row;

		if ( displayableData_ == null )
		{
			row = rowIndex;
		}
		else
		{
			row = displayableData_.getInt ( rowIndex );
		}

		dataModel_.setValueAt ( aValue, row, columnIndex );
		// Each single write resyncs the row headers and sends MODIFIED_DATA_SIGNAL;
		// setValueAtWithoutFire lets callers batch writes and fire once afterwards.
		this.fireTableDataChanged();
	}

	public void setValueAtWithoutFire ( Object aValue, int rowIndex, int columnIndex )
	{
		int row;

		if ( displayableData_ == null )
		{
			row = rowIndex;
		}
		else
		{
			row = displayableData_.getInt ( rowIndex );
		}

		dataModel_.setValueAt ( aValue, row, columnIndex );
	}

	@Override
	public Object getDataValueAt ( int row, int column )
	{
		if ( dataModel_ != null )
		{
			int rowIndex;

			if ( displayableData_ == null )
			{
				rowIndex = row;
			}
			else
			{
				rowIndex = displayableData_.getInt ( row );
			}

			return dataModel_.getValueAt ( rowIndex, column );
		}
		else
		{
			return null;
		}

	}

	public void fireTableDataChanged()
	{
		this.refreshModel();
		this.notify ( "MODIFIED_DATA_SIGNAL" );
	}

	public void fireTableModelChanged()
	{
		this.refreshModel();
		this.notify ( "MODEL_CHANGED_SIGNAL" );
	}

	public void fireTableInsertColumns ( TableColumnProperties[] insertedCol )
	{
		this.refreshModel();
		this.notify ( "INSERT_COLUMN_SIGNAL", insertedCol );
	}

	public void fireTableDeletetColumns ( TableColumnProperties[] deletedCol )
	{
		this.refreshModel();
		this.notify ( "REMOVE_COLUMN_SIGNAL", deletedCol );
	}

	/**
	 * Row count follows the same rule as getRowCount, so the row header always matches the rows
	 * the table shows.
	 */
	private void refreshModel()
	{
		int nbRow;

		if ( displayableData_ == null )
		{
			nbRow = dataModel_.getRowCount();
		}
		else
		{
			nbRow = ( int ) displayableData_.getSize();
		}

		rowHeaderModel_.setRowCount ( nbRow );
		abstractModel_.fireTableDataChanged();
	}

	@Override
	public Style getCellStyle ( int row, int column )
	{
		// Starts from an empty style and copies each layer onto it in turn: table, column, row,
		// cell, then the dynamic formatter, which is applied last. Row and column are used as
		// given, without mapping through displayableData_, so row and cell styles stay with the
		// view position.
		Style style = new Style();
		Style dynStyle;
		Style cellStyle;
		Style rowStyle;
		Style columnStyle;

		if ( tableProperties_ != null )
		{
			Style.copyStyle ( style, tableProperties_ );
		}

		if ( columnProperties_ != null )
		{
			columnStyle = columnProperties_.get ( column );

			if ( columnStyle != null )
			{
				Style.copyStyle ( style, columnStyle );
			}
		}

		if ( rowProperties_ != null )
		{
			rowStyle = rowProperties_.get ( row );

			if ( rowStyle != null )
			{
				Style.copyStyle ( style, rowStyle );
			}
		}

		if ( cellProperties_ != null )
		{
			cellStyle = cellProperties_.get ( "" + row + "-" + column );

			if ( cellStyle != null )
			{
				Style.copyStyle ( style, cellStyle );
			}
		}

		if ( cellTextFormatter_ != null )
		{
			dynStyle = cellTextFormatter_.getCellStyle ( row, column );

			if ( dynStyle != null )
			{
				Style.copyStyle ( style, dynStyle );
			}
		}

		return style;
	}

	@Override
	public void tableChanged ( TableModelEvent event )
	{
	}

	public void insertRowsAt ( int index, int nbRows )
	{
		dataModel_.insertRowsAt ( index, nbRows );

		// Always rebuilds the row map as an identity mapping over the new row count, even when
		// none existed before, which discards any earlier row order.
		this.initDisplayableData();
		this.fireTableDataChanged();
	}

	public int insertColumnsAt ( int index, int nbColumns, Class<?> types, String xpsTypes )
	{
		int[] values;
		int indexModel = 0;
		TableColumnProperties colP;
		TableColumnProperties[] insertedCol;
		TableColumn column;

		if ( dataModel_ instanceof BufferSetTableModel )
		{
			// Only a BufferSetTableModel receives xpsTypes. The returned value is the model index
			// of the first new column.
			indexModel = ( ( BufferSetTableModel ) dataModel_ ).insertColumnsAt ( index, nbColumns, types, xpsTypes );
		}
		else
		{
			indexModel = dataModel_.insertColumnsAt ( index, nbColumns, types );
		}

		values = new int[] { index, nbColumns };
		insertedCol = new TableColumnProperties[nbColumns];

		for ( int i = 0; i < values[1]; i++ )
		{
			int modelIndex = indexModel + i;

			column = new TableColumn ( modelIndex );
			column.setHeaderValue ( dataModel_.getColumnName ( modelIndex ) );
			columnModel_.addColumn ( column );
			// Each new column is appended and then moved to view position index + i. For example,
			// index 2, two columns and indexModel 7 place model columns 7 and 8 at view positions
			// 2 and 3.
			columnModel_.moveColumn ( columnModel_.getColumnCount() - 1, values[0] + i );
			colP = new TableColumnProperties ( column, dataModel_.getColumnClass ( modelIndex ) );
			insertedCol[i] = colP;
		}

		// Rebuilds the whole properties map from the column model, so the stored entries are new
		// objects, not the ones sent in insertedCol.
		this.initTableColumnProperties();
		this.fireTableInsertColumns ( insertedCol );

		return indexModel;
	}

	public int insertColumnsAt ( int index, int nbColumns, Class<?> types )
	{
		int indexModel = dataModel_.insertColumnsAt ( index, nbColumns, types );
		int[] values;
		TableColumnProperties colP;
		TableColumnProperties[] insertedCol;
		TableColumn column;

		values = new int[] { index, nbColumns };

		insertedCol = new TableColumnProperties[nbColumns];

		for ( int i = 0; i < values[1]; i++ )
		{
			int modelIndex = indexModel + i;

			column = new TableColumn ( modelIndex );
			column.setHeaderValue ( dataModel_.getColumnName ( modelIndex ) );
			columnModel_.addColumn ( column );
			columnModel_.moveColumn ( columnModel_.getColumnCount() - 1, values[0] + i );
			colP = new TableColumnProperties ( column, dataModel_.getColumnClass ( modelIndex ) );
			// This overload adds each new column's properties directly and leaves the rest of the
			// map and the row map untouched.
			tableColumnPropertiesSet_.put ( column, colP );
			insertedCol[i] = colP;
		}

		this.fireTableInsertColumns ( insertedCol );

		return indexModel;
	}

	public void deleteRowsAt ( int[] index )
	{
		dataModel_.deleteRowsAt ( index );

		// The row map is rebuilt as identity only if one already existed.
		this.initDisplayableDataIfNecessary();
		this.fireTableDataChanged();
	}

	public void deleteColumnsAt ( int[] index ) throws DataAccessException
	{
		// Data columns are removed first; the view columns are then matched by their old model
		// indices, which are still set on the TableColumns.
		dataModel_.deleteColumnsAt ( index );

		// Matches are packed at the front in map order, so deletedCol follows map order, not the
		// order of index; unmatched slots stay null and are skipped.
		TableColumn[] selectedColumn = getSelectedTableColumn ( index );

		TableColumnProperties[] deletedCol = new TableColumnProperties[index.length];

		for ( int i = 0; i < selectedColumn.length; i++ )
		{
			TableColumn column = selectedColumn[i];

			if ( column == null )
			{
				continue;
			}

			columnModel_.removeColumn ( column );
			deletedCol[i] = tableColumnPropertiesSet_.get ( column );
			tableColumnPropertiesSet_.remove ( column );

		}

		Enumeration<TableColumn> enumCol = columnModel_.getColumns();

		while ( enumCol.hasMoreElements() )
		{
			int nbDel = 0;
			TableColumn column = enumCol.nextElement();
			int modelIndex = column.getModelIndex();

			for ( int i = 0; i < index.length; i++ )
			{
				// Each remaining column's model index drops by the number of deleted indices below
				// it, e.g. deleting {1, 3} turns model index 4 into 2. The header is then read
				// again from the data model at the new index.
				if ( index[i] < modelIndex )
				{
					nbDel++;
				}
			}

			int newIndex = modelIndex - nbDel;
			column.setModelIndex ( newIndex );
			column.setHeaderValue ( getColumnName ( newIndex ) );
		}

		fireTableDeletetColumns ( deletedCol );
	}

	private TableColumn[] getSelectedTableColumn ( int[] selectedIndex )
	{
		TableColumn[] selectedCol = new TableColumn[selectedIndex.length];
		Iterator<TableColumn> it = tableColumnPropertiesSet_.keySet().iterator();
		int j = 0;

		while ( it.hasNext() )
		{
			TableColumn tableColumn = it.next();

			for ( int i = 0; i < selectedIndex.length; i++ )
			{
				if ( tableColumn.getModelIndex() == selectedIndex[i] )
				{
					selectedCol[j] = tableColumn;
					j++;
					break;
				}
			}
		}

		return selectedCol;
	}

	public Set<TableColumn> getTableColumnPropertiesSet()
	{
		return tableColumnPropertiesSet_.keySet();
	}

	public TableColumnProperties getTableColumnProperties ( Object key )
	{
		return tableColumnPropertiesSet_.get ( key );
	}

	public TableColumnProperties getTableColumnPropertiesAt ( int columnIndex )
	{
		// Linear search by model index; returns null when no registered column has that index.
		for ( TableColumn tableColumn : tableColumnPropertiesSet_.keySet() )
		{
			if ( tableColumn.getModelIndex() == columnIndex )
			{
				return this.getTableColumnProperties ( tableColumn );
			}
		}

		return null;
	}

	public List<TableColumnProperties> getVisibleTableColumnProperties()
	{
		List<TableColumnProperties> visibleCol = new ArrayList<TableColumnProperties>();
		TableColumnProperties colProp;

		for ( Iterator<TableColumn> it = tableColumnPropertiesSet_.keySet().iterator() ; it.hasNext() ; )
		{
			colProp = tableColumnPropertiesSet_.get ( it.next() );

			if ( colProp.isVisible() )
			{
				visibleCol.add ( colProp );
			}
		}

		return visibleCol;
	}

	protected void initTableColumnProperties()
	{
		int nbCol = getColumnCount();
		TableColumn col;
		TableColumnProperties colProp;
		tableColumnPropertiesSet_.clear();

		for ( int i = 0; i < nbCol; i++ )
		{
			// Pairs the i-th column of the column model with data column class i, so the column
			// model must hold at least getColumnCount columns.
			col = columnModel_.getColumn ( i );
			colProp = new TableColumnProperties ( col, dataModel_.getColumnClass ( i ) );
			tableColumnPropertiesSet_.put ( col, colProp );
		}

		this.initDisplayableDataIfNecessary();
	}

	public LinkedHashMap<TableColumn, TableColumnProperties> getTableColumnProperties()
	{
		return tableColumnPropertiesSet_;
	}

	/**
	 * Builds the identity map 0..n-1 over the current data rows, e.g. 3 rows give [0, 1, 2], and
	 * resyncs the row header count.
	 */
	public void initDisplayableData()
	{
		int nbRow = dataModel_.getRowCount();

		displayableData_ = null;
		displayableData_ = new Buffer ( new int[nbRow] );

		for ( int i = 0; i < nbRow; i++ )
		{
			displayableData_.setInt ( i, i );
		}

		rowHeaderModel_.setRowCount ( nbRow );
	}

	// on l'utilisera après chaque modification de tableau (colonnes / lignes)
	public void initDisplayableDataIfNecessary()
	{
		if ( displayableData_ != null )
		{
			initDisplayableData();
		}
	}

	public Buffer getDisplayableData()
	{
		// Creating the map here switches the model into mapped mode for every later row access.
		if ( displayableData_ == null )
		{
			this.initDisplayableData();
		}

		return displayableData_;
	}

	public DynamicTableModelI getDataModel()
	{
		return dataModel_;
	}


	public boolean isReadOnlyColumn ( int indexCol )
	{
		return dataModel_.isReadOnlyColumn ( indexCol );
	}

	public void changeColumnName ( int columnIndex, String newColumnName )
	{
		// The old name is read before the rename, using the display form (trimmed, numeric
		// fallback) that the matching below compares against.
		String oldName = this.getColumnName ( columnIndex );
		TableColumnProperties colP;

		dataModel_.changeColumnName ( columnIndex, newColumnName );

		Iterator<TableColumn> it = tableColumnPropertiesSet_.keySet().iterator();

		while ( it.hasNext() )
		{
			// !> on pourrait comparer sur le model index
			colP = tableColumnPropertiesSet_.get ( it.next() );

			// Only the first entry whose name matches is updated, and the data-changed signal is
			// sent only when a match is found.
			if ( colP.getColumnName().equals ( oldName ) )
			{
				colP.getTableColumn().setHeaderValue ( newColumnName );
				this.fireTableDataChanged();

				return;
			}
		}
	}

	public boolean isOneColumnReadOnly()
	{
		return dataModel_.isOneColumnReadOnly();
	}

	/**
	 * Compares against display names (trimmed, numeric fallback), unlike getColumnIndex, which
	 * compares raw data model names; returns -1 when absent.
	 */
	protected int getModelIndexColumn ( String columnName )
	{
		int nbCol = this.getColumnCount();

		for ( int i = 0; i < nbCol; i++ )
		{
			if ( columnName.equals ( this.getColumnName ( i ) ) )
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Listeners are ignored; observers get updates through the Model signals sent by the fire
	 * methods.
	 */
	@Override
	public void addTableModelListener ( TableModelListener l )
	{}

	@Override
	public void removeTableModelListener ( TableModelListener l )
	{}

	protected void setColumnModel ( TableColumnModel cm )
	{
		columnModel_ = cm;
	}

	protected RowHeaderListModel getRowHeaderModel()
	{
		return rowHeaderModel_;
	}

	protected TableColumnModel getColumnModel()
	{
		return columnModel_;
	}

	protected ListSelectionModel getSelectionModel()
	{
		return selectionModel_;
	}

	@Override
	public void setOddRowBGColor ( Color color )
	{
		oddRowBGColor_ = color;
		// Colour changes send MODEL_CHANGED_SIGNAL at once, whereas the style setters below send
		// no signal and need an explicit refresh.
		this.fireTableModelChanged();
	}

	@Override
	public Color getOddRowBGColor()
	{
		return oddRowBGColor_;
	}

	@Override
	public void setEvenRowBGColor ( Color color )
	{
		evenRowBGColor_ = color;
		this.fireTableModelChanged();
	}

	@Override
	public Color getEvenRowBGColor()
	{
		return evenRowBGColor_;
	}

	@Override
	public void setCellStyle ( Style style, int row, int column )
	{
		String key = Integer.toString ( row ) + "-" + Integer.toString ( column );
		cellProperties_.put ( key, style );
	}

	public void removeCellStyle ( int row, int column )
	{
		String key = Integer.toString ( row ) + "-" + Integer.toString ( column );
		cellProperties_.remove ( key );
	}

	public void clearCellStyles()
	{
		cellProperties_.clear();
	}

	@Override
	public void setRowStyle ( Style style, int row )
	{
		rowProperties_.put ( row, style );
	}

	public void removeRowStyle ( int row )
	{
		rowProperties_.remove ( row );
	}

	public void clearRowStyles()
	{
		rowProperties_.clear();
	}

	@Override
	public void setColumnStyle ( Style style, int column )
	{
		columnProperties_.put ( column, style );
		LOGGER.debug ( "Style pour column : " + Integer.toString ( column ) + " with name : " + this.getColumnName ( column ) );
	}

	public void removeColumnStyle ( int column )
	{
		columnProperties_.remove ( column );
	}

	public void clearColumnStyles()
	{
		columnProperties_.clear();
	}

	@Override
	public void setTableStyle ( TableStyle style )
	{

		if ( tableProperties_ == null )
		{
			tableProperties_ = new TableStyle();
		}

		// Copies into the existing instance instead of replacing it, so the object returned by
		// getTableStyle stays the same.
		Style.copyStyle ( tableProperties_, style );
	}

	public TableStyle getTableStyle()
	{
		return tableProperties_;
	}

	public Style getColumnStyle ( int columnIndex )
	{
		return columnProperties_.get ( columnIndex );
	}

	public int convertRowIndexToModel ( int row )
	{
		// With no row map the view row is already the data row.
		return displayableData_ != null ? displayableData_.getInt ( row ) : row;
	}

	public int convertRowModelIndexToView ( int row )
	{
		if ( displayableData_ != null )
		{
			// Linear scan over the map; when nothing matches, or there is no map, the input row is
			// returned unchanged.
			for ( int i = 0; i < displayableData_.getSize(); i++ )
			{
				if ( displayableData_.getInt ( i ) == row )
				{
					return i;
				}
			}
		}

		return row;

	}

	/**
	 * Row count comes from the row header list size, with a single column whose values are the
	 * header elements.
	 */
	private static class MyAbstractTableModel extends AbstractTableModel
	{
		private RowHeaderListModel rHeaderModel_;
		private static final long serialVersionUID = 860643103700564470L;

		public MyAbstractTableModel ( RowHeaderListModel rowHeaderModel )
		{
			rHeaderModel_ = rowHeaderModel;
		}

		@Override
		public int getRowCount()
		{
			return rHeaderModel_.getSize();
		}

		@Override
		public int getColumnCount()
		{
			return 1;
		}

		@Override
		public Object getValueAt ( int rowIndex, int columnIndex )
		{
			return rHeaderModel_.getElementAt ( rowIndex );
		}
	}
}
