package ru.telbeza.planner.component.parameter.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GenDataModel;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.Node;

/**
 * The model of COMMON.
 */
public class CommonData extends GenDataModel {

	/**
	 * Class Logger
	 */
	private static final Logger LOGGER = Logger.getLogger(CommonData.class);
	/**
	 * The map associating the common id and the lock made by the user who keeps the commons locked
	 */
	private ConcurrentHashMap<String, String> _locks = null;
	/**
	 * The map associating the common id and the corresponding COMMON object
	 */
	protected ConcurrentHashMap<String, Common> _commons;
	/**
	 * All the parameter data registered
	 */
	private ConcurrentHashMap<String, ParameterData> _parameterData = new ConcurrentHashMap<String, ParameterData>();

	/**
	 * The class constructor
	 * @param ctx The context
	 */
	public CommonData(GDContext ctx) {
		super(ctx);
		_commons = new ConcurrentHashMap<String, Common>();
		_locks = new ConcurrentHashMap<String, String>();
		// commons list
		subscribe(Common.class.getName(), null, null, true);
	}
	
	/**
	 * Get the list of commons associated to the given parameter table.
	 * @param table A PARAMETER TABLE object
	 * @return A list of COMMONs
	 */
	@SuppressWarnings("unchecked")
	public List<Common> getCommons(AsproTable table) {
		ParameterData data = getParameterData(table);
		// The shared id list of the table is emptied and refilled from the server, so commons
		// deleted elsewhere drop out of it.
		data._commonsIds.clear();
		
		DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
		List<Common> commons = (List<Common>) dataservice.loadKids(table, Common.class);
		
		if (commons != null) {
			for (Common c : commons) {
				// Ids are kept as strings built from the numeric ident, the same key form used by
				// _commons and _locks everywhere in this class.
				data._commonsIds.add("" + c.getIdent_common());
				_commons.put("" + c.getIdent_common(), c);
			}
		}
		// The caller gets copies, so editing the returned commons does not alter the cached
		// objects.
		return cloneDataList(getCommons(data));
	}

	/**
	 * Get a list with all the commons that are locked for the given table.
	 * The values associated to the map are MAP(common id, user login)
	 * @param table The parameter table that contains the commons.
	 * @return The map
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getLockedParameters(AsproTable table) {
		ParameterData data = getParameterData(table);
		Map<String, String> map = new HashMap<String, String>();
		if (data._commonsIds != null) {
			// Iterating a copy-on-write list needs no lock; a concurrent add or remove during the
			// loop is not seen.
			for (String commonId : (CopyOnWriteArrayList<String>) data._commonsIds) {
				if (_locks.containsKey(commonId)) {
					map.put(commonId, _locks.get(commonId));
				}
			}
		}
		return map;
	}
	
	/**
	 * Get the list of the commons related to the parameter table data.
	 * @param data The parameter table data for which one want to get the commons
	 * @return The list of commons.
	 */
	@SuppressWarnings("unchecked")
	protected List<Common> getCommons(ParameterData data) {
		List<Common> list = new ArrayList<Common>();
		if (data._commonsIds != null) {			
			Iterator<Common> iter = data._commonsIds.iterator();
			while (iter.hasNext()){
				// An id whose common was removed from _commons yields a null entry in the list.
				list.add(_commons.get(iter.next()));
			}
		}
		return list;
	}
	
	/**
	 * Get the already registered parameter data of the given table, without creating it.
	 * @param table The table
	 * @return The parameter data, or null if none is registered
	 */
	private ParameterData getParameterData_(AsproTable table) {
		// Unlike getParameterData, this never creates or subscribes, so an unknown table gives
		// null.
		return _parameterData.get("" + table.getIdent_table());
	}
	
	/**
	 * Get the parameter data for the given table.
	 * @param table The table for which one want to get the commons. 
	 * @return The parameter data of the given table.
	 */
	protected ParameterData getParameterData(AsproTable table) {
		ParameterData data = _parameterData.get("" + table.getIdent_table());
		if (data == null) {
			data = new ParameterData();
			// parameter table data selection
			subscribe(AsproTable.class.getName(), "" + table.getIdent_table(), null, false);
			_parameterData.put("" + table.getIdent_table(), data);
		}
		return data;
	}

    /**
     * Gets the parameter tables of the given common.
     * @param common The common which is being loaded.
     * @return The parameter table nodes
     */
    private List<Node> getTableToUpdate(Common common) {
    	ProjectData projectData = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
    	return projectData.getParameters(common.getIdent_table());
    }

    /**
     * Add the new commons to the data model.
     * @param commons The list of commons to add.
     * @return true if succeeded.
     */
	@SuppressWarnings("unchecked")
	private boolean addCommon(List<Common> commons) {
		// Only the first common decides the target tables; the whole list is assumed to share its
		// table.
		Common common = commons.get(0);
		// adds the new common to the parameter table wher it belongs
		List<Node> tables = getTableToUpdate(common);
		if (tables == null || tables.isEmpty()) { 
			return false;
		}

		for (int i = 0; i < commons.size() ; i++) {
			common = commons.get(i);
			_commons.put("" + common.getIdent_common(), common);
			for (Node tableNode : tables) {
				// Each table node must carry a numeric "id_oracle" property; a missing or
				// non-numeric value makes parseInt throw.
				ProjectData projectData = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
				String idDatabase = projectData.getPropertyValue(tableNode, "id_oracle");
				
				AsproTable table = new AsproTable();
				table.setIdent_table(Integer.parseInt(idDatabase));
				ParameterData data = getParameterData_(table);
				
				// Returning here leaves the commons already put into _commons in place, so a
				// partial insert is possible.
				if ((data == null) || (data._commonsIds == null)) {
					return false;
				}
				
				//check that there isn't another common with the same name
				Common commonToRemove = null;
				for (Iterator<Common> iter2 = data._commonsIds.iterator();iter2.hasNext();) {
					Common c = _commons.get(iter2.next());
					// _commons.get can return null here for a stale id, which would throw on
					// getName.
					if (c.getName().equals(common.getName())) {
						commonToRemove = c;
						break;
					}
				}
				
				// Remove the potential common found
				if (commonToRemove != null) {
					data._commonsIds.remove("" + commonToRemove.getIdent_common());
				}
				// add the new one
				data._commonsIds.add("" + common.getIdent_common());
			}
		}
		
		return true;
	}
	
	/**
	 * Update the common objects according to the list of given commons.
	 * @param commons The list of commons to update
	 * @return true if succeeded.
	 */
	private boolean updateCommon(List<Common> commons) {
		for (Common common : commons) {
			// Stops at the first unknown id; commons earlier in the list are already updated.
			if (!_commons.containsKey("" + common.getIdent_common())) {
				return false;
			}
			// The stored value is a copy, so the caller's object can change afterwards without
			// touching the cache.
			_commons.put("" + common.getIdent_common(), (Common) DataUtilities.cloneData(common));
		}
		return true;
	}
	
	/**
	 * Delete the commons from the model.
	 * @param commons The list of commons to delete
	 * @return true if succeeded.
	 */
	private boolean deleteCommons(List<Common> commons) {
		for (Common common : commons) {
			String id = "" + common.getIdent_common();
			_commons.remove(id);
			_locks.remove(id);
			Iterator<String> iter = _parameterData.keySet().iterator();
			while(iter.hasNext()) {
				ParameterData data = _parameterData.get(iter.next());
				// The id is removed from every registered table, since one common can be listed
				// under several tables.
				if (data._commonsIds.contains(id)) {
					data._commonsIds.remove(id);
				}
			}
		}
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean insert(List data) {
		if (data == null || data.isEmpty()) {
			return false;
		}
		
		// The list type is decided by its first element only; non-common lists are accepted and
		// ignored.
		Object o = data.get(0);
		if (o instanceof Common) {
			return addCommon(data);
		}
		
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean update(List data) {
		if (data == null || data.isEmpty()) {
			return false;
		}
		
		Object o = data.get(0);
		if (o instanceof Common) {
			return updateCommon(data);
		}
		
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean delete(List data) {
		if (data == null || data.isEmpty()) {
			return false;
		}

		Object o = data.get(0);
		if (o instanceof Common) {
			return deleteCommons(data);
		}
		return true;
	}

	/**
	 * Load the parameter data of the given AsproTable
	 * @param table The AsproTable of which one want to load the data
	 */
	public void loadParameterData(AsproTable table) {
		ParameterData data = getParameterData(table);
		DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
		// Server locks are keyed by common name, so each name is mapped to the local common id
		// before storing.
		Map<String, String> locks = dataservice.getLocks("" + table.getIdent_table(), "parameter");
		if (locks != null) {
			for (String cname : locks.keySet()) {
				// Uses the current cached id list, so commons must be loaded for the table before
				// locks can be matched.
				Common common = getCommon(getCommons(data), cname);
				if (common != null) {
					_locks.put("" + common.getIdent_common(), locks.get(cname));
				}
			}
		}
	}

	private Common getCommon( List<Common> data, String commonName) {
		Common common = null;
		for (Common c : data) {
			try {
				if (c.getName().equals(commonName)) {
					common = c;
					break;
				}
			} catch (Exception e) {
				LOGGER.error("Cannot get the common", e);
			}
		}
		return common;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean lock(List data, String lock) {
		// A null or blank lock string means unlock instead of lock.
		boolean dolock = (lock != null && lock.trim().length() > 0);
		for (Common common : (List<Common>)data) {
			// Stops at the first unknown common; earlier commons in the list have already been
			// locked or unlocked.
			if (!_commons.containsKey("" + common.getIdent_common())) {
				return false;
			}
			if (dolock) {
				_locks.put("" + common.getIdent_common(), lock);
			} else {
				_locks.remove("" + common.getIdent_common());
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean unlock(List data) {
		for (Common common : (List<Common>)data) {
			if (!_commons.containsKey("" + common.getIdent_common())) {
				return false;
			}
			_locks.remove("" + common.getIdent_common());
		}
		return true;
	}
	
	/**
	 * The class used to manage all the commons ids related to each given parameter table.
	 */
	public static class ParameterData {
		/**
		 * Copy-on-write so readers can iterate while notifications add or remove ids.
		 */
		public CopyOnWriteArrayList _commonsIds = new CopyOnWriteArrayList(); 
	}
}
