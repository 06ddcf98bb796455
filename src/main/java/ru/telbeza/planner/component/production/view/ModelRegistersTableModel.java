package ru.telbeza.planner.component.production.view;

import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelListener;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.planner.component.production.model.ProductionBoardModel;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;

/**
 * Grid for a single model: rows are profiles from the production board, columns are that model's
 * registers.
 */
public class ModelRegistersTableModel implements DynamicTableModelI
{
	private ProductionBoardModel _model;
	/** Name of the model.*/
	private String _modelName = "";
	/** the view of this model */
	private ModelRegisterView _view;
	/** Registers by model name */
	private Map _modelsData;
	
	/**
	 * Constructs a table model.
	 * 
	 * @param model Value of model
	 * @param modelsData registers by model name
	 * @param modelName Value of modelName
	 * @param view Value of view
	 */
	public ModelRegistersTableModel(ProductionBoardModel model,Map modelsData,
								String modelName,ModelRegisterView view)
	{
		_model = model;
		_modelName = modelName;
		_modelsData = modelsData;
    	_view = view;
	}
	
	/**
	 * Get the column name.
	 * 
	 * @param cindex index of the column
	 * @return the name
	 */
	public String getColumnName(int cindex)
	{
		// Header is "name:description" of the register at this column index.
		Register register = (Register)((List)_modelsData.get(_modelName)).get(cindex);
		return register.getName()+":"+register.getDescription();
	}

	/**
	 * Returns the number of rows in this model.
	 * 
	 * @return the number of rows
	 */
	public int getRowCount() 
	{
		if (_model == null) 
			return 0;
        // A missing model or profile list gives an empty table instead of an exception.
        return (_model.getAsproProfiles() == null) ? 0 : _model.getAsproProfiles().size();
	}

	/**
	 * Returns the number of columns in this model.
	 * 
	 * @return the number of columns
	 */
	public int getColumnCount() 
	{
		// A model name with no entry in the map gives zero columns.
		return ((List)_modelsData.get(_modelName) == null) ? 0 :((List)_modelsData.get(_modelName)).size();
	}

	/**
	 * Access a cell in the model at the specified row and column.
	 * 
	 * @param rindex row index
	 * @param cindex column index
	 * @return The value of the cell
	 */
	public Object getValueAt(int rindex, int cindex) 
	{		
		// Column 0 shows the profile name rather than a stored value, even though a register
		// exists at index 0.
		if (cindex == 0)
		{
			Profil profile = _model.getAsproProfiles().get(rindex);
			return (profile==null)? "":profile.getName();
		}
		
		Register register = (Register)((List)_modelsData.get(_modelName)).get(cindex);
		
		Profil profile = _model.getAsproProfiles().get(rindex);
		
		// A profile with no stored value for this register shows an empty string.
		GValue value = _model.getAsproValue(profile, register);
		
		return (value == null)?"":value.getValue();
	}

	/**
	 * Test if the cell is editable or not.
	 * 
	 * @param rIndex row index
	 * @param cIndex column index
	 * @return true if the cell can be edited false otherwise
	 */
	public boolean isCellEditable(int rIndex, int cIndex)
	{
		// All cells report editable; column 0 is guarded by isOneColumnReadOnly and the profile
		// lock is checked in setData.
		return true;
	}

	/**
	 * Set the value of the cell.
	 * 
	 * @param o new value
	 * @param rindex row index
	 * @param cindex column index
	 */
	public void setValueAt(Object o, int rindex, int cindex)
	{
		// Writes go straight through the view, which handles locking and persistence; this model
		// keeps no state of its own.
		_view.setData(o, rindex, cindex);
	}
	
	/**
	 * Not used
	 */
	public void insertRowsAt(int index, int count) 
	{
		//  not used
	}

	/**
	 * Not used
	 */
	public int insertColumnsAt(int index, int count, Class type) 
	{
		return 0;
	}

	/**
	 * Not used
	 */
	public void deleteRowsAt(int[] rows) 
	{
		// not used
	}

	/**
	 * Not used
	 */
	public void deleteColumnsAt(int columns[]) throws DataAccessException 
	{
		// not used
	}

	/**
	 * Not used
	 */
	public boolean isReadOnlyColumn(int column) 
	{
		return false;
	}

	/**
	 * Not used
	 */
	public void changeColumnName(int column, String name) 
	{   	    
		// not used
	}

	/**
	 *  Determines if the first column cell is edited manually.
	 * 
	 *  @return true the first column cell is edited manually
	 */
	public boolean isOneColumnReadOnly()
	{
		// Returns true so the spreadsheet keeps the first column from being edited by hand.
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int columnIndex)
	{
		return String.class;
	}

	/**
	* Not used
	*/
	public void addTableModelListener(TableModelListener l)
	{
		// not used
	}

	/**
	* Not used
	*/
	public void removeTableModelListener(TableModelListener l)
	{
		// not used
	}  
}
