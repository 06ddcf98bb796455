package ru.telbeza.planner.component.task.view;

import javax.swing.table.AbstractTableModel;

import ru.telbeza.planner.component.task.model.ProductionBoardTaskModel;
import ru.telbeza.utils.Translator;

/**
 *  A model for the table of the production board task view
 *
 */
@SuppressWarnings("serial")
public class ProductionBoardTaskTableModel extends AbstractTableModel
{
	/**
	 * The task model
	 */
	private ProductionBoardTaskModel _model = null;

	/**
	 * The names of the columns
	 */
	private String[] columnNames = null;

	/**
	 * List of the available field names 
	 */
	 private String FIELD_OWNERS = Translator.translate("OWNERS"); //$NON-NLS-1$
	 /**
	  * Headers are translated once, when the table model is created.
	  */
	 private String FIELD_MODELS = Translator.translate("MODELS"); //$NON-NLS-1$
	 private String FIELD_JOBS = Translator.translate("JOBS"); //$NON-NLS-1$
	 
	/**
	 * Table model constructor
	 *
	 * @param model Task model
	 */
	ProductionBoardTaskTableModel(ProductionBoardTaskModel model)
	{
		_model = model;
		// Columns are fixed at construction. resetColumnNames can rebuild them, for example after
		// a language change.
		resetColumnNames();
	}

	/**
	 * Returns the number of modeles
	 *
	 * @return number of rows
	 */
	public int getRowCount()
	{
		// Row i maps to index i of the manager's models list, so the row count follows that list.
		return _model != null ? _model.getModels().size() : 0;
	}

	/**
	 * Returns the number of working columns
	 *
	 * @return number of columns
	 */
	public int getColumnCount()
	{
		return columnNames != null ? columnNames.length : 0;
	}

	/**
	 * Returns the name of the column
	 *
	 * @param columnIndex Column index
	 * @return String
	 */
	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	/**
	 * Returns the value at the given coordinate
	 *
	 * @param rowIndex Row index
	 * @param columnIndex Column index
	 * @return Value
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Any exception while computing a cell yields an empty string.
		try
		{
			// The owners column is always empty.
			if (columnIndex == 0)
			{
				return "";
			}
			else if (columnIndex == 1)
			{
				return _model.getProcessMgr().getModelName(rowIndex);
			}
			else if (columnIndex == 2)
			{
				// The jobs cell is the summary string from getJobs, for example "T_3; T; ".
				String modelName = _model.getProcessMgr().getModelName(rowIndex);
				return _model.getJobs(modelName);
			}
		}
		catch (Exception e)
		{
		}

		return "";
	}

	/**
	 * Resets the column names
	 *
	 */
	public void resetColumnNames()
	{
		// The order here must match the column indices in getValueAt and the widths set in the
		// view.
		columnNames = new String[3];
		columnNames[0] = FIELD_OWNERS;
		columnNames[1] =  FIELD_MODELS;
		columnNames[2] = FIELD_JOBS;
	}
	
}
