/*
 * Edits spreadsheet cells with an editor taken from the type codec registered for the column's
 * data class. Both the click check and the component request look up currentEditor_ again from the
 * target cell. getCellEditorValue therefore returns the value of whichever editor was chosen last.
 * When no codec matches, editing starts only on a double click and no editor component is
 * returned.
 */
package ru.telbeza.core.component.spreadsheet;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.typemanager.TypeCodecI;
import ru.telbeza.core.foundation.common.typemanager.TypeManager;
import ru.telbeza.toolkit.gui.formattextdocument.EditorI;

/**
* Editor for typemanager objects
* @see TypeCodecI
*/

public class SpreadSheetTableCellEditor extends AbstractCellEditor implements TableCellEditor
{

	private final static Logger LOGGER = Logger.getLogger ( SpreadSheetTableCellEditor.class );
	/**
	 * Replaced on every isCellEditable and getTableCellEditorComponent call; null when no codec
	 * matched the column class of the last cell looked at.
	 */
	private EditorI currentEditor_ = null;

	public SpreadSheetTableCellEditor()
	{
		super();
	}

	@Override
	public Object getCellEditorValue()
	{
		return currentEditor_.getValue();
	}

	@Override
	public boolean isCellEditable ( EventObject e )
	{
		if ( e instanceof MouseEvent )
		{
			MouseEvent me = ( MouseEvent ) e;

			// A click may land in another column than the last edited one. The editor is picked
			// from the clicked cell's column type so that its own click count is checked.
			JTable table = ( JTable ) me.getSource();
			int col = table.columnAtPoint ( me.getPoint() );
			int row = table.rowAtPoint ( me.getPoint() );
			GaiaCell value = ( GaiaCell ) table.getValueAt ( row, col );
			setCurrentEditor ( table, value, row, col );

			// With no editor the required count falls back to 2, so a double click starts editing.
			int clickCount = ( currentEditor_ != null ) ? currentEditor_.getClickCountEditing() : 2;

			if ( me.getClickCount() == clickCount )
			{

				return true;
			}
		}

		return false;

	}

	@Override
	public Component getTableCellEditorComponent ( JTable table, Object value, boolean isSelected, int row, int column )
	{
		GaiaCell val = ( GaiaCell ) value;
		setCurrentEditor ( table, val, row, column );
		if ( currentEditor_ != null )
		{
			// The editor gets the raw data value, not the GaiaCell wrapper, read through the
			// cell's renderable at the cell's own row and column.
			currentEditor_.setValue ( val.getRenderable().getDataValueAt ( val.getRow(), val.getColumn() ) );
			return currentEditor_.getEditorComponent();

		}
		else
		{
			return null;
		}
	}

	private void setCurrentEditor ( JTable table, GaiaCell value, int row, int col )
	{
		TypeCodecI codec;
		int indexCol;
		Class classe;
		// The view column is converted to a model index because data column classes are indexed by
		// model column; after columns are dragged, the view index could name another column's
		// type.
		indexCol = table.convertColumnIndexToModel ( col );
		classe = value.getRenderable().getDataColumnClass ( indexCol );
		codec = TypeManager.getInstance().getTypeCodec ( classe );

		if ( codec != null )
		{
			currentEditor_ = codec.getEditor();
		}
		else
		{
			currentEditor_ = null;
			LOGGER.error ( "Cannot find a codec for this class: " + classe.getName() );
		}
	}

}
