package ru.telbeza.planner.component.production.view;

import java.util.List;

import javax.swing.JTable;

import org.apache.log4j.Logger;

import ru.telbeza.planner.component.common.SortTableTableModel;
import ru.telbeza.planner.component.common.SortTableView;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.production.model.ProductionBoardModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Node;

/**
 * This class is an adapter for printing GData included in GTable
 * It gives the organization of the table:<br>
 * - how many columns<br>
 * - the naming.
 */
public class ProductionBoardTableModel extends SortTableTableModel
{
	private static final Logger LOGGER = 
		Logger.getLogger(ProductionBoardTableModel.class);
	
    /** Model and view */
	private ProductionBoardModel _model;
	int ident_aspro;

	/**
	 * Constructs a asprofile board table model.
	 * 
	 * @param model Value of model
	 * @param view Value of view
	 */
	public ProductionBoardTableModel(ProductionBoardModel model,SortTableView view)
	{
    	super(view,null);
    	_model = model;
    	AsproTable asproTab = _model.getProcessManager().getTable();
    	ident_aspro = asproTab.getIdent_table();
    }

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int cindex) 
	{
		return String.class;
	}

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        List<Node> models = _model.getModels();
        // Two fixed columns, owner and first register, come before one column per model. With 3
        // models that is 5 columns.
        return ((models == null) ? 0 : models.size()) + 2;
    }

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int cindex)
	{
		if (cindex == 0)
			return "Owner#";

		if (cindex == 1)
			return _model.getTableName()+"#"+_model.getProcessManager().getFirstRegisterName();
		
		// Model columns begin at index 2, so the model index is cindex - 2.
		String name = _model.getProcessManager().getModelName(cindex -2);
		String path = _model.getModelPath(cindex -2);
		
		// A model with no path shows "Undefined model" in place of statistics.
		if ((path == null) || (path.isEmpty()))
			return name+"#Undefined model";
		
		return getHeaderValue(name);
	}
	
    /**
     * Update the table map header, including number of visited or not
     * by model
     * 
     * @param table
     */
    public void updateHeader(JTable table)
    {
        List<Node> elModels = _model.getModels();
        
        for (int compt = 0; compt < elModels.size(); compt++)
        {
        	String title = getColumnName(compt+2);
            // Takes the name ahead of the first "#"; a model name containing "#" would be cut
            // short here.
            String name = title.substring(0,title.indexOf("#"));
            String dis = getHeaderValue(name);
	        // Columns may have been moved by the user, so the model index is mapped to its view
	        // position; a negative result means the column is not shown and it is skipped.
	        int indexTable = table.convertColumnIndexToView(compt+2);
	        if (indexTable >= 0)
	        	table.getColumnModel().getColumn(indexTable).setHeaderValue(dis);
        }
    }
	
    /**
     * Update the header of the owner and profile columns.
     * 
     * @param table
     */
    public void updateProfileHeader(JTable table)
    {
        for (int i = 0; i < 2; i++)
        {
        	String title = getColumnName(i);
            int indexTable = table.convertColumnIndexToView(i);

            if (indexTable >= 0)
            	table.getColumnModel().getColumn(indexTable).setHeaderValue(title);
        }
    }
    /**
     * Set the header value string for the specify model.
     * 
     * @param modelName Value of modelName
     * @param table Value of table
     */
    public void setHeaderValue(String modelName,JTable table)
    {
        List<Node> elModels = _model.getModels();
        
        for (int compt = 0; compt < elModels.size(); compt++)
        {
        	String title = getColumnName(compt+2);
            String name = title.substring(0,title.indexOf("#"));
            
        	if (!name.equals(modelName))
        		continue;
        	
        	String dis = getHeaderValue(name);
	        
	        int indexTable = table.convertColumnIndexToView(compt+2);
	        if (indexTable >= 0)
	        	table.getColumnModel().getColumn(indexTable).setHeaderValue(dis);
	        
	        // Stops at the first column with a matching model name; only that header is updated.
	        break;
        }
    }
    
    /**
     * Returns the value of model (with stats)
     * 
     * @param name
     * @return the model name followed by its job statistics
     */
    private String getHeaderValue(String name)
    {
    	// Statistics are keyed by "model&tableId", so the same model in another table keeps
    	// separate counts.
    	JobData.JobStat stat = _model.getProfileJobStatistics(name+"&"+ident_aspro);
    	
    	int nap = (stat==null)?0:stat._nbNonApplicableProf;

    	// Total leaves out profiles that do not apply. 40 profiles with 5 not applicable gives a
    	// total of 35.
    	int nbTot = _model.getNbProfiles() - nap;
    	int nbOk = (stat==null)?0:stat._nbProfOK;
    	int nbNonOk = (stat==null)?0:stat._nbProfNOK;
    	int nbWait = (stat==null)?0:stat._nbSub;
    	int nbCheckedList = (stat==null)?0:stat._nbCheckedVal;
    	int nbErrList = (stat==null)?0:stat._nbError;
    	
        // Order is ok-notOk-waiting-total-checked-errors, for example "12-3-1-35-10-0"; a null
        // stat gives zeros apart from the total.
        String display = nbOk+"-"+nbNonOk+"-"+nbWait+"-"+nbTot+"-"+nbCheckedList+"-"+nbErrList;
        
        return name+"#"+display;
    }

	/**
     * Return the name of the column.
     * 
     * @param cindex Value of cindex
     * @return the column name
     */
    public String getColumnFirstName(int cindex)
    {
        if (cindex == 0)
            return "Owner";
        
        return (cindex == 1) ? _model.getTableName() : _model.getProcessManager().getModelName(cindex -2);
    }

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() 
	{
		return _model.getNbProfiles();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rindex, int cindex) 
	{
        if (cindex < 0 || rindex < 0)
            return null; // avoid pbs during table init

		try
		{
			return getValueAtRowIndexed(rindex, cindex);
		}
		catch (Exception e)
		{
			// Errors are logged and the cell shows null, so one bad cell does not break painting
			// of the table.
			LOGGER.error("Cannot get the value at row " + rindex 
					+ " and column " + cindex, e);
			return null;
		}
	}

	/**
	 * Returns the value stored in table by row and column index.
	 * 
	 * @param rindex row index
	 * @param cindex column index
	 * @return the value of the cell
	 */
	public Object getValueAtRowIndexed(int rindex, int cindex)
	{
    	// Maps the displayed row to the underlying row through the sort index.
    	int rowIndex = _indexRV[rindex];
    	return _view.getData(rowIndex, cindex);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rindex, int cindex)
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object o, int rindex, int cindex) 
	{
		setValueAtRowIndexed(o, rindex, cindex);
	}

    /**
     * On the view, set the value at the correct row regarding the
     * sorted flag.
     */
    public void setValueAtRowIndexed(Object o, int rindex, int cindex)
    {
    	// Writes go to the underlying row given by the sort index, so sorting does not redirect an
    	// edit to the wrong row.
    	_view.setData(_indexRV[rindex], cindex, o);
    }

}
