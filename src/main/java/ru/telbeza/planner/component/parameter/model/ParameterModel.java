package ru.telbeza.planner.component.parameter.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GedeonModel;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;

/**
 * ParameterModel class.
 */
public class ParameterModel extends GedeonModel implements SubscriberI {

	/** Class Logger */
	private static final Logger LOGGER = Logger.getLogger(ParameterModel.class);
	/**
	 * The node table associated to the model
	 */
	private Node _node;
	/**
	 * The commons data of the model
	 */
	private CommonData _data;
	/**
	 * The oracle table associated to _Node. Used to get the commons from the database
	 */
	private AsproTable _table;
	/**
	 * The loaded commons
	 */
	private List<Common> _commons;
	/**
	 * The commons locking: MAP(common id, user login)
	 */
	private Map<String, String> _commonslocked;

    /**
     * Map used to get the table in which a common is defined.
     * The values are<table database id, parameter node name>
     */
    private Map<String, String> _origins;

	/**
	 * The class constructor
	 * @param ctx context which contains all the objects
	 * @param node the parameter node of the model
	 */
	public ParameterModel(GDContext ctx, Node node) {
		super(ctx);
		_node = node;
		// The shared model registered as "PARAMETER" must be a CommonData, otherwise the cast
		// fails.
		_data = (CommonData) getContext().getInput(DataModelManager.class).getDataModel("PARAMETER");
		// Data is loaded before init because init subscribes only when a table was set by
		// loadData.
		loadData();	// load the node data
		init();
	}

	@Override
	public void init() {	
		if (getTable() != null) {
			subscribe(AsproTable.class.getName(), null, null, false, null, null);
			subscribe(Common.class.getName(), null, null, true, null, null);
		}
	}

	@Override
	public void close() {
		unsubscribe(AsproTable.class.getName(), null, null, false, null, null);
		unsubscribe(Common.class.getName(), null, null, true, null, null);
	}

	/**
	 * Getter of the parameter table associated to the model
	 * @return The table
	 */
	public AsproTable getTable() {
		return _table;
	}

	/**
	 * Getter of the parameter table node associated to the model
	 * @return The node
	 */
	public Node getNode() {
		return _node;
	}


	/**
	 * Getter of the list of commons
	 * @return The list of commons in the case of this parameter
	 */
	public List<Common> getCommons() {
		return _commons;
	}

	/**
	 * Load commons data from server
	 * 
	 */
	public void loadData() {
		if (getNode() != null) {
			// The same table object is reused across reloads; its id is kept when the node has no
			// "id_oracle".
			if (_table == null) {
				_table = new AsproTable();
			}
            String idDatabase = _projectData.getPropertyValue(getNode(), "id_oracle");
            if ((idDatabase != null) && (idDatabase.length() > 0)) {
            	// A non-numeric "id_oracle" value makes parseInt throw.
            	_table.setIdent_table(Integer.parseInt(idDatabase));
            }
            _table.setName(getNode().getName());

            // Locks are loaded before the lock map is read, but match names only against commons
            // cached from an earlier load.
            _data.loadParameterData(_table);
            _commons = _data.getCommons(_table);
            _commonslocked = _data.getLockedParameters(_table);

            _origins = new HashMap<String, String>();
            updateOrigins(_origins, _projectData, getNode());
		}
	}

    /**
     * Updates the given _origins object
     * @param origins Object to update
     * @param projectData The object used to get data from the database
     * @param paramNode The node for which table the origins are to be added
     */
    public static void updateOrigins(Map<String, String> origins, ProjectData projectData, Node paramNode) {
	    List<Node> heritedParameters = getUpLevelsParametersId(projectData, paramNode);
	    if (heritedParameters == null) {
	    	heritedParameters = new ArrayList<Node>();
	    }
	    // The node itself goes first, so its own table id wins the origin name only if no
	    // inherited table reuses that id afterwards.
	    heritedParameters.add(0, paramNode);
	    for (int i=0 ; i<heritedParameters.size() ; i++) {
	        Node el = heritedParameters.get(i);
	        String idDatabase = projectData.getPropertyValue(el, "id_oracle");
	        if ((idDatabase != null) && (!idDatabase.equals(""))) {
	            origins.put(idDatabase, el.getName());
	        }
	    }	    
    }
    
    /**
     * Computes all the PARAMETERs root of the commons of the selected parameter
     * @param projectData The object used to get data from the database
     * @param node PARAMETER table for which one wants to get the sources nodes
     * @return The table of the sources PARAMETERs
     */
    public static List<Node> getUpLevelsParametersId(ProjectData projectData, Node node) {
    	Node parent = projectData.getParent(node);
    	List<Node> heritedParameters = new ArrayList<Node>();   	
        while (parent != null) {
        	// The direct parent is skipped: parameters are gathered starting from the grandparent
        	// upward.
        	parent = projectData.getParent(parent);
        	if (parent != null) {
        		List<Node> p = projectData.getParameters(parent);
        		heritedParameters.addAll(p);
        	}
        }
    	return heritedParameters;
    }

	public void createParameterTable(String name, String type, int nbCommons) {
		// A new table is created with the import path set to "none".
		updateTable(name, type, "none");
	
		// insert commons
		List<Common> commons = new ArrayList<Common>();
		for (int i=0 ; i < nbCommons ; i++) {			
			Common common = new Common();
			common.setCategory("");
			// Commons are named C1 to CnbCommons.
			common.setName("C" + (i+1));
			common.setDescription("FREE");
			common.setValue("");
			commons.add(common);
			// The table id is read after updateTable, which gives a node without a database id its
			// table.
			common.setIdent_table(_table.getIdent_table());
		}
		if (!commons.isEmpty()) {
			DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
			dataService.insert(commons);
		}
	}

	/**
	 * Updates the node information and server informations
	 * @param name new Node name
	 * @param type new Node subtype
	 * @param filePath new import path
	 */
	private void updateTable(String name, String type, String filePath) { 
		getNode().setName(name);
		DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
		dataService.update(getNode());
		Property p;

		// update date
		String importdate = "";
		Date date = new Date();
		SimpleDateFormat formater_ = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		importdate = formater_.format(date);

		// update the parameter type
		p = _projectData.getProperty(getNode(), "subtype");
		if (p != null) {
			p.setValue(type);
			dataService.update(p);
		}
		// update the import file path
		p = _projectData.getProperty(getNode(), "import path");
		if (p != null) {
			p.setValue(filePath);
			dataService.update(p);
		}
		// update the import date
		p = _projectData.getProperty(getNode(), "import date");
		if (p != null) {
			p.setValue(importdate);
			dataService.update(p);
		}
		// a node without a database id gets its table, which id_oracle names from now on and whose
		// commons the model follows
		p = _projectData.getProperty(getNode(), "id_oracle");
		if ((p != null) && ((p.getValue() == null) || p.getValue().equals(""))) {
			AsproTable table = new AsproTable();
			table.setName(name);
			_table.setIdent_table(((AsproTable) dataService.insert(table)).getIdent_table());
			p.setValue("" + _table.getIdent_table());
			dataService.update(p);
			_data.loadParameterData(_table);
		}
	}

	/**
	 * Get the COMMON being named name
	 * @param name The name of the wanted COMMON
	 * @return The common, or null if none has this name
	 */
	public Common getCommon(String name) {
		Common common = null;
		for (Common c : _commons) {
			if (c.getName().equals(name)) {
				common = c;
				break;
			}
		}
		return common;
	}

	/**
	 * Adds the new commons (from Ci to Cj) to the current parameter
     * @param start The index of the 1st common to add
     * @param end The index of the last common to add
	 */
	public void addCommons(int start, int end) {
		List<Common> commons = new ArrayList<Common>();
		// Both bounds are inclusive, e.g. start 3 and end 5 create C3, C4 and C5; start above end
		// creates nothing.
		for(int i=start ; i <= end ; i++) {
			String name = "C" + i;
			Common common = new Common();
			common.setDescription("FREE");
			common.setName(name);
			common.setIdent_table(getTable().getIdent_table());
			common.setCategory("");
			common.setValue("");
			commons.add(common);
		}
		if (!commons.isEmpty()) {
			DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
			dataService.insert(commons);
		}
	}

	public void addCommon(String name) {
        String curDatabaseid = _projectData.getPropertyValue(getNode(), "id_oracle");
        // Without a database id the table is created with one common, C1, and the given name is
        // not used.
        if ((curDatabaseid != null) && (!curDatabaseid.equals(""))) {
    		Common common = new Common();
    		common.setDescription("FREE");
    		common.setName(name);
    		common.setIdent_table(getTable().getIdent_table());
    		common.setCategory("");
    		common.setValue("");
			DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
			dataService.insert(common);
        } else {
        	// create the parameter file
        	if (getNode() == null) {
        		return;
        	}
        	String paramname = getNode().getName();
        	createParameterTable(paramname, "", 1);
        }
	}

	/**
	 * Setter of the model node
	 * @param node The new node
	 */
	public void setNode(Node node) {
		// reset clears _node, so loadData stays a no-op when the new node is null.
		reset();
		this._node = node;
		if (node != null) {
			_table = null;
		}
		loadData();
	}

	/**
	 * Update the model with the new given values.
	 * @param commons The new list of commons
	 * @param name The new name of the node
	 * @param path The new import path of the parameter
	 */
	public void updateModelFromCommonValues(List<Common> commons, String name, String path) {
		// Returns before updateTable, so an empty list leaves the node name and path unchanged.
		if (commons.size() == 0) {
			LOGGER.info("No common in the common list when trying tho update the parameters: " + name + " " + path);
			return;
		}
		
		DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");		

		// update the parameter table and node informations
		updateTable(name, "", path);

		// update the commons
		if (!commons.isEmpty()) {
			for (Common common : commons) {
				common.setIdent_table(_table.getIdent_table());
			}
			dataService.insert(commons);
		}
	}

	/**
	 * Delete the given list of commons
	 * @param list The list of commons to delete
	 */
	public void deleteCommons(ArrayList list) {
		if ((list == null) || (list.isEmpty())) {
			return;
		}
        DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
		try {
			dataService.delete(list);
		} catch (Exception e) {
			LOGGER.error("Cannot delete the commons", e);	
		}
	}

	/**
	 * Get the tables and commons name corresponding to the given COMMON
	 * @param common The given COMMON
	 * @return The string containing this information
	 */
	public String getCommonOrigin(Common common) {
		Object origin = _origins.get("" + common.getIdent_table());
		return ((origin == null) ? "" : (String)origin);
	}

	/**
	 * Locks/unlocks the commons within the list, depending on their locking state.
	 * @param commons The list of locked/unlocked commons that have to be locked/unlocked
	 */
	public void lockUnlockCommons(List<Common> commons) {
		if ((commons != null) && (!commons.isEmpty())) {
			List<Object> lock = new ArrayList<Object>();
			List<Object> unlock = new ArrayList<Object>();
			for (Common c : commons) {
				String user = getCommonLock(c);
				// A common with no lock gets locked; one locked by the current user gets unlocked;
				// one locked by another user is left alone.
				if ((user == null) || (user.length() == 0)) {
					lock.add(c);
				} else if (user.equals(getContext().getUser())) {
					unlock.add(c);
				}
			}
			DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
			// Both calls are made even when one of the lists is empty.
			dataService.lock("" + getTable().getIdent_table(), lock);
			dataService.unlock("" + getTable().getIdent_table(), unlock);
		}
	}

	/**
	 * Locks the given list of commons
	 * @param commons The list of commons that must be locked
	 */
	public void lockCommons(List<Common> commons) {
		if ((commons != null) && (!commons.isEmpty())) {
			List<Object> lock = new ArrayList<Object>();
			for (Common c : commons) {
				String user = getCommonLock(c);
				if ((user == null) || (user.length() == 0)) {
					lock.add(c);
				} 
			}
			if (!lock.isEmpty()) {
				DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
				dataService.lock("" + getTable().getIdent_table(), lock);
			}
		}
	}

	/**
	 * Get the user name who locks the given common
	 * @param common The common for which one want to get the locking user
	 * @return The name of user who locks common
	 */
	public String getCommonLock(Common common) {
		// Reads the cached lock map, which is refreshed only on lock, unlock and data
		// notifications.
		String lock = _commonslocked.get("" + common.getIdent_common());
		return ((lock == null) ? "" : lock);
	}
	
	/**
	 * Sets the modified value in the database.
	 * @param index The index of the modified common
	 * @param column The modified column
	 * @param value The new value
	 */
	public void setData(int index, int column, Object value) {
		// Column 0 and columns above 4 change nothing but still send an update.
		Common common = _commons.get(index);
		
		if (column == 1) {
			common.setName((String)value);
		} else if (column == 2) {
			common.setDescription((String)value);
		} else if (column == 3) {
			common.setValue((String)value);
		} else if (column == 4) {
			common.setCategory((String)value);
		}

		DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
		try {
			dataService.update(common);
		} catch (Exception e) {
			LOGGER.error("Cannot set the common", e);
		}					
	}
	
	/**
	 * Resets the model.
	 */
	public void reset() {
		_node = null;
		// _commons is the list returned by CommonData, so clearing it clears that returned copy
		// only.
		if (_commons != null) {
			_commons.clear();
		}
		if (_commonslocked != null) {
			_commonslocked.clear();
		}
	}

	//////////////////////////////////////////////////////////////
	// NOTIFICATION FROM DATA MODELS                           //
	//////////////////////////////////////////////////////////////
	@Override
	public boolean onInsert(Message message) {
		return onDataModification(message);
	}

	@Override
	public boolean onUpdate(Message message) {
		return onDataModification(message);
	}

	@Override
	public boolean onDelete(Message message) {
		return onDataModification(message);
	}

	@Override
	public boolean onLock(Message message) {
		_commonslocked = _data.getLockedParameters(getTable());
		return true;
	}

	@Override
	public boolean onUnlock(Message message) {
		_commonslocked = _data.getLockedParameters(getTable());
		return true;
	}
	
	@SuppressWarnings("unchecked")
	protected boolean onDataModification(Message message) {
		List data = (List) message.getUserData();
		// The message is assumed to carry a non-empty list; its first element decides how it is
		// handled.
		Object o = data.get(0);
		
		if (o instanceof Common) {
			loadData();
		} else if (o instanceof Node) {
			// The node has been modified or deleted
			Node nodeNew = (Node) o;
			if ((_node != null) 
					&& (_node.getId() == nodeNew.getId())) {
				if (message.getType().equals("DELETE_DATA")) {
					setNode(null);		
				} else {
					setNode(nodeNew);
				}
			}			
		} else {
			if (message.getType().equals("DELETE_DATA") 
					&& (o instanceof AsproTable)) {				
				setNode(null);				
			}
		}
		return true;
	}
}
