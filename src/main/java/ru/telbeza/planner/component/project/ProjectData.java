/*
 * Serves as the project's data model: it looks up, creates and persists the nodes, properties and
 * links of the project tree through a NodeManager, and links table nodes to file nodes through
 * association rows read and written via the "DATA" DataServiceI. A node is joined to its database
 * rows by the numeric text of its "id_oracle" property. A file is tied to an AssociationSet by a
 * ModelAssociation whose task ident is the file's id. An AssociationSet points at a table, and
 * TableAssociation rows give its member tables, with order 0 kept apart from the positions 1..n.
 * Three maps cache derived lists; two refresh only when a caller passes load=true, and the
 * parent-table map is never cleared.
 */
package ru.telbeza.planner.component.project;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.core.foundation.io.dao.Filter;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GenDataModel;
import ru.telbeza.planner.component.common.GeoConstants;
import ru.telbeza.planner.component.common.UnitConstants;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AssociationSet;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.ModelAssociation;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.TableAssociation;
import ru.telbeza.planner.data.Task;
import ru.telbeza.planner.data.utils.NodeManager;
import ru.telbeza.planner.util.GeoUtils;

/**
 * Node, property and link calls are passed to the NodeManager. The association methods each fetch
 * the "DATA" service from the context's ServiceManager on every call, so they need that service to
 * be registered in the context.
 */
public class ProjectData extends GenDataModel implements GeoConstants, UnitConstants {
	
	private static Logger  LOGGER = Logger.getLogger(ProjectData.class);

	/**
	 * Every node, property and link lookup and write goes through this manager; it is built once
	 * in the constructor and never replaced.
	 */
	private NodeManager _nodeMgr;
	/**
	 * Caches the ordered parent tables of a table node, filled by getParentTables. Lookups use
	 * Node equality, and a table whose lookup failed is never stored.
	 */
	private Map<Node, List<Node>> parentTablesMap_;
	/**
	 * Caches, per file node, the database table idents linked to that file. It is refreshed only
	 * when getIdentTableAssociationsForFile is called with load=true.
	 */
	private Map<Node, ArrayList<Integer>> identsTabsInFile_;
	/**
	 * Caches the profile tables of each process, keyed by the process node's id rather than by the
	 * node itself.
	 */
	private Map<Integer, List<Node>> profileTablesMap_;


	public ProjectData(GDContext ctx) {
		super(ctx);
		// The manager reads nodes through a ClientNodeAccessor bound to the same context the model
		// was built with.
		_nodeMgr = new NodeManager(new ClientNodeAccessor(ctx));
		parentTablesMap_ =  new HashMap<Node, List<Node>>();
		profileTablesMap_ =  new HashMap<Integer, List<Node>>();
		identsTabsInFile_ =  new HashMap<Node, ArrayList<Integer>>();
		subscribe(Node.class.getName(), null, null, false); // subscription for Node class
		subscribe(Property.class.getName(), null, null, false); // subscription for Property class
		subscribe(Link.class.getName(), null, null, false); // subscription for Link class
	}

	public Node getNode(int id) {
		return _nodeMgr.getNode(id);
	}
	
	public NodeManager getNodeManager() {
		return _nodeMgr;
	}
	
	public Node getParent(Object data) {
		return _nodeMgr.getParent(data);
	}

	/**
	 * Returns null when the node has no property list. Otherwise it searches the list for the
	 * entry whose "name" field equals propertyName.
	 */
	public Property getProperty(Node node, String propertyName) {
		List<Property> properties = getProperties(node);
		return properties!=null ? (Property) DataUtilities.getData(properties, "name", propertyName) : null;
	}
	
	public String getPropertyValue(Node node, String propertyName) {
		return _nodeMgr.getPropertyValue(node, propertyName);
	}

	public List<Property> getProperties(Node node) {
		return _nodeMgr.getProperties(node);
	}

	/**
	 * Changes the value of an existing property and persists it at once. A property is never
	 * created here, and a null node or a node without a property list is left unchanged without
	 * any message.
	 */
	public void setPropertyValue(Node node, String propertyName, String value) {

		Property prop;
		List<Property> properties;

		if (node != null) {
			properties = getProperties(node);

			if (properties != null) {
				prop = (Property)DataUtilities.getData(properties, "name", propertyName);

				// A property that is missing is reported on standard output, not through LOGGER,
				// and nothing is written.
				if (prop == null) {
					System.out.println("Cannot update property "+propertyName+" for "+node.getName());
					return;
				}

				prop.setValue(value);
				_nodeMgr.update(prop);
			}
		}
	}	

	public boolean load(Node data) {
		return _nodeMgr.load(data);
	}
	
	public List<Node> getTables(Node node) {
		return _nodeMgr.getTables(node);
	}

	/**
	 * This method retrieves all tables from the node's kids having the specified name
	 * 
	 * @param node the parent node
	 * @param tableName the table name to look for
	 * @return the list of tables with the specified name
	 */
	public List<Node> getTables(Node node, String tableName) {

		// Filters twice: first the direct kids whose "type" is "table", then those whose "name"
		// matches. Every table of that name is returned, so duplicates come back together.
		List kids = getKidNodes(node);
		List tables = DataUtilities.getDataList(kids, "type", "table");

		return DataUtilities.getDataList(tables, "name", tableName);
	}


	public List<Node> getTableProfiles() { 
		return _nodeMgr.getTableProfiles();
	}

	/**
	 * Retrieves the profile table associated to the specified process
	 * 
	 * @param processNode the process node
	 * @return the table profile
	 */
	public Node getTableProfileInProcess(Node processNode) {
		return _nodeMgr.getTableProfileInProcess(processNode);
	}

	/**
	 * Returns an empty list for a null process. Otherwise the cached list for the process id is
	 * used, unless it is missing or the caller forces a reload.
	 */
	public List<Node> getTablesProfileInProcess(Node processNode, boolean load) {
		
		if (processNode == null) {
			return new ArrayList<Node>(0);
		}
		
		List<Node> asproProfiles = profileTablesMap_.get(processNode.getId());
		
		// load=true always queries the manager again, even when a cached list exists.
		if (asproProfiles == null || load) {
			asproProfiles = _nodeMgr.getTablesProfileInProcess(processNode);
		}
		
		// Whatever was fetched, including a null list, is stored under the process id, so later
		// calls with load=false return it unchanged.
		profileTablesMap_.put(processNode.getId(), asproProfiles);
		
		return asproProfiles;
	}
	
	public List<Node> getAllTables() {
		return _nodeMgr.getAllTables();
	}

	public List<Node> getTableTapes() {
		return _nodeMgr.getTableTapes();
	}

	public List getParameters(Node node) {
		return _nodeMgr.getParameters(node);
	}

	public List getParameters(int idTable) {
		return _nodeMgr.getParameters(idTable);
	}

	public List<Node> getFilesInProcess(Node node) {
		return _nodeMgr.getFilesInProcess(node);
	}

	public List<Node> getAllProcessInProcess(Node node) {
		return _nodeMgr.getAllProcessInProcess(node);
	}

	public List getKidNodes(Node node) {
		return _nodeMgr.getKids(node);
	}

	/**
	 * Keeps only the direct kids whose name equals kidName exactly, case-sensitively. The result
	 * is a new list, empty when nothing matches.
	 */
	public List<Node> getKidNodes(Node node, String kidName) {

		List<Node> nodes = getKidNodes(node);
		Node node2;
		List<Node> result = new ArrayList<Node>();

		for (Object n : nodes) {

			node2 = (Node) n;

			if (node2.getName().equals(kidName)) {
				result.add(node2);
			}
		}

		return result;
	}

	/**
	 * Builds a bare node with id 1 and lets the manager fill it, so the project root is the node
	 * with id 1. Returns null when the load fails.
	 */
	public Node getProject() {
		Node project = new Node();
		project.setId(1);
		project.setId(1);
		boolean status = _nodeMgr.load(project);
		return status ? project : null;
	}

	/**
	 * Checks a proposed child name and returns 0 when it is accepted, or a negative code. -4 means
	 * the name is blank or holds a space; -1 means a sibling of the same type has that name; -3
	 * means any table in the project has that name; -7 means the node already has a parameter. For
	 * files and processes, subtype carries a path: -5 means the same path already exists and -6
	 * means the name derived from it already exists.
	 */
	public int checkChildUnicity(Node node, String type, String subtype, String name) {

		int status = 0;
		Node kid;

		// The blank and space test comes first. For example, "my table" returns -4 before any
		// sibling lookup is made.
		if ((name.trim().length() > 0) && (name.indexOf(" ") < 0)) {

			// Sibling names are compared exactly against only the children of the same type, so a
			// file and a table under one node may share a name.
			for (Node kidNode : _nodeMgr.getChildrenByType(node, type)) {

				kid = kidNode;
				
				if (kid.getName().equals(name)) {
					return -1;
				}
			}

		} else {
			return -4;
		}

		// Table names must be unique across the whole project, not just under the parent. The
		// sibling test above has already passed at this point.
		if (type.equals("table")) {

			List<Node> kids = _nodeMgr.getAllTables();

			for (Node kid1 : kids) {
				
				kid = kid1;
				
				if (kid.getName().equals(name)) {
					return -3;
				}
			}
		} else if (type.equals("parameter")) {
			// A node may hold at most one parameter child, whatever its name.
			List<Node> kids = _nodeMgr.getChildrenByType(node, "parameter");

			if (kids.size() > 0) {
				return -7;
			}
		} else if (type.equals("file")) {
			
			// The path test runs only when a non-blank path is given in subtype, and it scans
			// every "file" node under the project root.
			if ((subtype != null) && (subtype.trim().length() > 0)) {
				
				boolean found = false;
				boolean found2 = false;
				String path;
				String pname;
				String newname = "";
				String newpath = subtype;
				newname = GeoUtils.getNameFromPath(subtype);

				// The scan stops at the first file whose "path" equals the new path or whose
				// derived name equals the new derived name. If a name-only match comes earlier in
				// the list, the result is -6 even when a later file has the exact path.
				for (Node fileKid : _nodeMgr.getAllKidsByType(getProject(), "file")) {

					path = _nodeMgr.getPropertyValue(fileKid, "path");
					pname = "";

					if (path != null) {
						pname = GeoUtils.getNameFromPath(path);
					}

					// A file with no "path" property gets an empty derived name, so it can only
					// match when the new path also yields an empty name.
					if ((path != null) && (path.equals(newpath))) {
						found = true;
						break;
					} else if ((pname.equals(newname))) {
						found2 = true;
						break;
					}
				}

				if (found) {
					return -5;
				} else if (found2) {
					return -6;
				}
			}
		} else if (type.equals("process") && (subtype != null) && (subtype.trim().length() > 0)) {


			boolean found = false;
			boolean found2 = false;
			String path;
			String pname;
			Iterator<Node> iter;
			// Same scan as for files, but over "process" nodes and their "sub-project path"
			// property, with the same -5 and -6 codes.
			List<Node> kids = _nodeMgr.getAllKidsByType(getProject(), type);
			Node kidNode;
			iter = kids.iterator();
			String newpath = subtype;
			String newname = GeoUtils.getNameFromPath(subtype);

			while (iter.hasNext()) {

				kidNode = iter.next();
				path = _nodeMgr.getPropertyValue(kidNode, "sub-project path");
				pname = "";

				if (path != null) {
					pname = GeoUtils.getNameFromPath(path);
				}

				if ((path != null) && (path.equals(newpath))) {
					found = true;
					break;
				} else if ((pname.equals(newname))) {
					found2 = true;
					break;
				}
			}

			if (found) {
				return -5;
			} else if (found2) {
				return -6;
			}
		}

		return status;
	}

	/**
	 * Builds an unsaved Link of type "information" from one node to another under parent. The
	 * caller must insert it for it to persist.
	 */
	public Link createLink(Node parent, Node from, Node to) {

		Link link;

		link = new Link();
		link.setFromId(from.getId());
		link.setToId(to.getId());
		link.setType("information");
		link.setParentId(parent.getId());

		return link;
	}

	public List<Link> getLinks(Node node) {
		return _nodeMgr.getLinks(node);
	}

	/**
	 * Collects every descendant of node recursively. Each level's direct kids come first, followed
	 * by their descendants. For example, a root with kids A and B, where A has a1, gives [A, B,
	 * a1].
	 */
	public List getAllNodes(Node node) {

		Node n;
		List<Node> list, list2 = new ArrayList<Node>();

		list = getKidNodes(node);

		for (Iterator<Node> iter = list.iterator(); iter.hasNext();) {
			n = iter.next();
			list2.addAll(getAllNodes(n));
		}

		// The descendants are appended to the list returned by getKidNodes and that same list is
		// returned.
		list.addAll(list2);

		return list;
	}

	/**
	 * Walks up through getParent until it returns null, putting each name and a separator in
	 * front. For example, f under p1 under proj gives "proj/p1/f/" on a Unix separator, with a
	 * trailing separator.
	 */
	public String getFullpath(Node node) {
		StringBuffer sb = new StringBuffer();
		while (node != null) {
			sb.insert(0, File.separatorChar);
			sb.insert(0, node.getName());
			node = getParent(node);
		}
		return new String(sb);
	}

	/**
	 * Deletes the items one at a time in list order and stops at the first failure. Items already
	 * deleted stay deleted, and an empty list returns true.
	 */
	@Override
	public boolean delete(List data) {

		boolean status = true;

		for (Iterator iter = data.iterator(); iter.hasNext();) {

			status = _nodeMgr.delete(iter.next());

			if (!status) {
				break;
			}
		}
		return status;
	}

	/**
	 * Updates the items one at a time and stops at the first failure, returning false. Earlier
	 * updates are kept, and an empty list returns true.
	 */
	@Override
	public boolean update(List data) {

		boolean status = true;

		for (Iterator iter = data.iterator(); iter.hasNext();) {

			status = _nodeMgr.update(iter.next());

			if (!status) {
				break;
			}
		}

		return status;
	}

	/**
	 * Inserts the items one at a time and stops at the first failure, returning false. Earlier
	 * inserts are kept, and an empty list returns true.
	 */
	@Override
	public boolean insert(List data) {

		boolean status = true;

		for (Iterator iter = data.iterator(); iter.hasNext();) {

			status = _nodeMgr.insert(iter.next());

			if (!status) {
				break;
			}
		}

		return status;
	}

	/**
	 * No locking is done: every call reports success and the data is left untouched.
	 */
	@Override
	public boolean lock(List data, String lock) {
		return true;
	}

	@Override
	public boolean unlock(List data) {
		return true;
	}

	/**
	 * Builds an unsaved node. The id is set only when it is positive; with 0 or a negative value
	 * the node keeps whatever id Node starts with.
	 */
	public Node createNode(Node parent, String name, String type, int id) {

		Node node;

		node = new Node();
		node.setName(name);
		
		if (id > 0) {
			node.setId(id);
		}
		
		node.setType(type);
		node.setParentId(parent.getId());

		return node;
	}

	/**
	 * Builds the default property list for a new node. Six layout and config properties are shared
	 * by every type, and "file", "process", "box", "table" and "parameter" each add their own. Any
	 * other type gets only the shared six. The values are stored as strings, so width 120 becomes
	 * "120".
	 */
	public List<Property> createNodeProperties(Node node, int x, int y, int width, int height, String color, String idDatabase) {

		String type;
		List<Property> properties;
		String editor;

		properties = new ArrayList<Property>();

		properties.add(new Property("width", ""+width, "int", ".internal"));
		properties.add(new Property("height", ""+height, "int", ".internal"));
		properties.add(new Property("color", color, "color", ".config"));
		properties.add(new Property("comments", "", "string", ".config"));
		properties.add(new Property("x", ""+x, "int", ".internal"));
		properties.add(new Property("y", ""+y, "int", ".internal"));

		type = node.getType();

		// Files take their default editor from the "editors" config parameter. When it is missing
		// or empty, "stead" is used.
		if (type.equals("file")) {
			
			getContext().getConfig().getParameter("editors");
			editor = getContext().getConfig().getParameter("editors");
			
			if ((editor == null) || (editor.length() == 0)) {
				editor = "stead";
			}
				
			properties.add(new Property("id_oracle", idDatabase, "string", ".internal"));
			properties.add(new Property("template", "", "string", ".internal"));
			properties.add(new Property("path", "", "file", ".config"));
			properties.add(new Property("editor", editor, "string", ".config"));
			properties.add(new Property("command", "", "string", ".config"));
			properties.add(new Property("deferred", "no", "boolean", ".config"));
			properties.add(new Property("Tapes table", "none", "string", ".config"));
			properties.add(new Property("validation", "", "string", ".config"));
			properties.add(new Property("tags", "", "string", ".config"));

		} else if (type.equals("process")) {
			properties.add(new Property("id_oracle", idDatabase, "string", ".internal"));
			properties.add(new Property("command", "#", "string", ".internal"));
			properties.add(new Property("sub-project path", "", "file", ".config"));

		} else if (type.equals("box")) {
			properties.add(new Property("attached file", "", "file", ".config"));

		} else if (type.equals("table") || type.equals("parameter")) {
			// the properties that the table editors read and that a shared table copies
			properties.add(new Property("id_oracle", idDatabase, "string", ".internal"));
			properties.add(new Property("subtype", "", "string", ".config"));
			properties.add(new Property("import date", "", "string", ".config"));
			properties.add(new Property("import path", "", "string", "string"));

		}

		// Each property's parent id is set from node.getId() at this point, so the node's final id
		// must already be set when this is called.
		for (Property p : properties) {
			p.setParentId(node.getId());
		}

		return properties;
	}

	public Node getAsproNode(String nameTable) {
		return _nodeMgr.getAsproNode(nameTable);
	}

	public Node getAsproNode(String nameTable, Node parent) {
		return _nodeMgr.getAsproNode(nameTable, parent);
	}

	public int getIdentDatabaseForAspro(String nameTable) {
		return _nodeMgr.getIdentDatabaseForAspro(nameTable);
	}

	public Node getNodeFromIdDatabase(int identDatabase, String type) {
		return _nodeMgr.getNodeFromIdDatabase(identDatabase, type);
	}

	public List<Node> getNodesFromIdDatabase(String identDatabase, String type) {
		return _nodeMgr.getNodesFromIdDatabase(identDatabase, type);
	}

	/**
	 * Finds the association set built for this table. All AssociationSet rows are loaded, and the
	 * first whose ident_table, as text, equals the table's id_oracle value gives the result. For
	 * example, id_oracle "42" and a set with ident_table 42 and set id 7 give 7. A null node, no
	 * match, a missing id_oracle or any exception gives -1.
	 */
	public int getIdentAssociationForTable(Node tableNode) {
		
		ArrayList<AssociationSet> associationSet = null;
		String identDatabaseValue;
		int idDatabaseRef;
		int identAssociationSet = -1;

		if (tableNode != null) {
			try {
				AssociationSet assSet;
				Property identDatabase = getProperty(tableNode, "id_oracle");
				if (identDatabase != null) {
					identDatabaseValue = identDatabase.getValue();
					DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
					
					// Loads every AssociationSet row on each call and filters them in memory; no
					// filter is sent to the service.
					for(Iterator iterator = ((ArrayList)dataservice.load(AssociationSet.class)).iterator(); iterator.hasNext();)
					{
						assSet = (AssociationSet)iterator.next();
						idDatabaseRef = assSet.getIdent_table();
						if(identDatabaseValue.equals(idDatabaseRef + ""))
						{
							identAssociationSet = assSet.getIdent_associationSet();
							break;
						}
					}
				} else {
					LOGGER.warn("Cannot get the id_oracle property for the table node: " + tableNode.getName() + ":" + tableNode.getId());
					return -1;
				}
			} catch (Exception e) {
				LOGGER.error("getIdentAssociationForTable " + tableNode.getName(), e);
				return -1;
			}
		}
		return identAssociationSet;
	}

	/**
	 * Same match as the overload above, but over a list the caller has already loaded. This avoids
	 * a service call when many tables are checked against one list. A missing id_oracle or a null
	 * list raises an exception, which is logged and returns -1.
	 */
	public int getIdentAssociationForTable(Node tableNode, ArrayList<AssociationSet> associationSet) {
		
		AssociationSet assSet;
		String identDatabaseValue;
		int idDatabaseRef;
		int identAssociationSet = -1;

		if (tableNode != null) {
			try {
				Property identDatabase = getProperty(tableNode, "id_oracle");
				identDatabaseValue = identDatabase.getValue();
				for (Iterator iterator = associationSet.iterator(); iterator.hasNext();) {
					assSet = (AssociationSet) iterator.next();
					idDatabaseRef = assSet.getIdent_table();
					if (identDatabaseValue.equals(idDatabaseRef + "")) {
						identAssociationSet = assSet.getIdent_associationSet();
						break;
					}
				}
			} catch (Exception e) {
				LOGGER.error("getIdentAssociationForTable" + tableNode.getName(), e);
				return -1;
			}
		}
		return identAssociationSet;
	}

	/**
	 * Scans every AssociationSet for the given set id and returns that set's name. It returns null
	 * when nothing matches or the load fails.
	 */
	public String getTableNameFromAssociationIdent(int associationIdent) {
		
		AssociationSet assSet;
		int idAss;

		try {
			DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
			Iterator iterator = dataservice.load(AssociationSet.class).iterator();
			// The do-while exits with null as soon as the iterator runs out, so the name is read
			// only from a matching set.
			do {
				if (!iterator.hasNext()) {
					return null;
				}
				assSet = (AssociationSet) iterator.next();
				idAss = assSet.getIdent_associationSet();
			} while (idAss != associationIdent);
			return assSet.getName();
		} catch (Exception e) {
			LOGGER.error("Cannot get the combined table name from the association id", e);
		}
		return null;
	}
	
	/**
	 * Returns the ids of every association set in which this table appears at a position other
	 * than 0. Those rows are the ones getParentTables places in the ordered parent slots. The
	 * result is empty when nothing matches and null when the lookup throws.
	 */
	public List<Integer> getAllIdentAssociationForTableIn(Node tableNode) {
		
		ArrayList<TableAssociation> tableAssociations = null;
		Filter<TableAssociation> tabAssFilter;
		String identDatabaseValue;
		TableAssociation tabAss;
		List<Integer> associationSetList = new ArrayList<Integer>();

		if (tableNode != null) {
			try {
				Property identDatabase = getProperty(tableNode, "id_oracle");
				identDatabaseValue = identDatabase.getValue();
				DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
				tabAssFilter = new Filter<TableAssociation>();
				tabAssFilter.where("ident_table", identDatabaseValue);
				tableAssociations = (ArrayList<TableAssociation>) dataservice.load(TableAssociation.class, tabAssFilter);
				if (tableAssociations != null) {
					for (Iterator iterator = tableAssociations.iterator(); iterator.hasNext();) {
						tabAss = (TableAssociation) iterator.next();
						int order = tabAss.getOrder_table();
						// Rows with order 0 are skipped, so only the sets where this table is one
						// of the numbered parts are counted.
						if (order != 0) {
							associationSetList.add(Integer.valueOf(tabAss
									.getIdent_associationSet()));
						}
					}
				}
			} catch (Exception e) {
				LOGGER.error("Cannot get all the combined table from a table", e);
				return null;
			}
		}
		return associationSetList;
	}

	/**
	 * Gathers the ModelAssociation rows reachable from a table. It uses the ids of sets whose
	 * ident_table is this table, plus the ids of sets where the table sits at ORDER_TABLE 0. A
	 * single filtered load then fetches the model associations for all those ids. The result is
	 * null when neither source gives an id, the id_oracle property is missing, or a call throws.
	 */
	public List<ModelAssociation> getModelAssociationsForAspro(Node tableNode) {

		ArrayList<ModelAssociation> modelAssociations = null;
		ArrayList<AssociationSet> assSet;
		ArrayList<TableAssociation> tableAssociations;
		DataServiceI dataservice;
		Filter f;
		String identDatabaseValue;
		List<String> ids;

		if (tableNode != null) {
			try {
				dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
				ProjectData pdata = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
				Property identDatabase = getProperty(tableNode, "id_oracle");

				if (identDatabase != null) {

					identDatabaseValue = identDatabase.getValue();
					AsproTable tableAspro = new AsproTable();
					tableAspro.setIdent_table(new Integer(identDatabaseValue));
					tableAspro.setName(tableNode.getName());

					assSet = null;
					// First source: sets created for this table, matched by IDENT_TABLE against
					// the table's id_oracle value.
					f = new Filter<AssociationSet>(AssociationSet.class);
					f.where("IDENT_TABLE", identDatabaseValue);
					assSet = (ArrayList<AssociationSet>) dataservice.load(AssociationSet.class, f);
					ids = new ArrayList<String>();

					if (assSet == null || assSet.size() == 0) {
					} else {

						for (AssociationSet ass : assSet) {
							ids.add(ass.getIdent_associationSet() + "");
						}
					}

					tableAssociations = null;
					// Second source: TableAssociation kids of an AsproTable keyed by the same id,
					// restricted to ORDER_TABLE "0". Their set ids are appended to the same ids
					// list.
					tableAssociations = (ArrayList<TableAssociation>) dataservice.loadKids(tableAspro, TableAssociation.class, "ORDER_TABLE", "0");

					if (tableAssociations != null && tableAssociations.size() != 0) {

						f = new Filter<ModelAssociation>(ModelAssociation.class);

						for (TableAssociation tab : tableAssociations) {
							ids.add(tab.getIdent_associationSet() + "");
						}

						f.where("Ident_associationSet", ids);
						modelAssociations = (ArrayList<ModelAssociation>) dataservice
								.load(ModelAssociation.class, f);
						return modelAssociations;
					} else {
						// When the second source is empty, the model associations are loaded only
						// if the first source gave ids; otherwise null is returned.
						if (ids.size() > 0) {

							f = new Filter<ModelAssociation>(ModelAssociation.class);
							f.where("Ident_associationSet", ids);
							modelAssociations = (ArrayList<ModelAssociation>) dataservice
									.load(ModelAssociation.class, f);
						}
						return modelAssociations;
					}
				} else {
					LOGGER.error("No property'id_oracle' for node '"
							+ tableNode.getName() + "' (id=" + tableNode.getId() + ")");
					return null;
				}
			} catch (Exception e) {
				LOGGER.error("getModelAssociationsForAspro " + tableNode.getName(), e);
				return null;
			}
		}
		return modelAssociations;
	}

	/**
	 * Returns the TableAssociation rows of one set, sorted by ORDER_TABLE. The sort is asked of
	 * the service and the set filter is applied here in memory, so every row is loaded. The result
	 * is empty when none match and null on failure.
	 */
	public ArrayList<TableAssociation> getTableAssociationsForAssociationSet(int identAssociationSet) {
		
		TableAssociation tab;
		DataServiceI dataservice;
		Filter f;

		try {

			ArrayList<TableAssociation> tabAssForTable = new ArrayList<TableAssociation>();
			dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
			f = new Filter<TableAssociation>(TableAssociation.class);
			f.setOrder("ORDER_TABLE");
			ArrayList<TableAssociation> tabAssociation = (ArrayList<TableAssociation>) dataservice.load(TableAssociation.class, f);

			if (tabAssociation != null) {
				for (Iterator iterator = tabAssociation.iterator(); iterator.hasNext();) {
					tab = (TableAssociation) iterator.next();

					if (tab.getIdent_associationSet() == identAssociationSet) {
						tabAssForTable.add(tab);
					}
				}
			}
			return tabAssForTable;
		} catch (Exception e) {
			LOGGER.error("getTableAssociationsForAssociationSet ", e);
			return null;
		}
	}

	/**
	 * Links a file to the named table. When the table has no association set, one is created under
	 * the table's name, along with a TableAssociation tying the new set to the table's database
	 * id. A ModelAssociation then ties the set to the file's id_oracle value. Errors are logged
	 * with only the exception's text.
	 */
	public void addAssociation(String nameTable, Node file) {
		DataServiceI dataservice;
		Node table;
		AssociationSet assSet;
		TableAssociation tabAss;
		ModelAssociation modAss;
		Property propIdentDatabase;
		String ident_database;
		int identAssociationSet;

		if (file != null) {
			try {
				dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
				table = getAsproNode(nameTable);
				identAssociationSet = getIdentAssociationForTable(table);

				// -1 means getIdentAssociationForTable found no set for the table, so the set and
				// its table row are created before the model row.
				if (identAssociationSet == -1) {
					assSet = new AssociationSet();
					assSet.setName(nameTable);
					assSet = (AssociationSet) dataservice.insert(assSet);
					if (assSet != null) {
						identAssociationSet = assSet.getIdent_associationSet();
					}
					// When the table's database id cannot be found, the method returns without
					// writing the model association, after the new set has already been inserted.
					int ident_table = getIdentDatabaseForAspro(nameTable);
					if(ident_table == -1) return;
					tabAss = new TableAssociation();
					tabAss.setIdent_associationSet(identAssociationSet);
					tabAss.setIdent_table(ident_table);
					if (tabAss != null) {
						dataservice.insert(tabAss);
					}
				}
				// The file is linked only when a usable set id exists. The id_oracle value must
				// parse as an integer, or the exception is logged and nothing more is written.
				if (identAssociationSet != -1) {
					modAss = new ModelAssociation();
					modAss.setIdent_associationSet(identAssociationSet);
					propIdentDatabase = getProperty(file, "id_oracle");
					ident_database = propIdentDatabase.getValue();
					modAss.setIdent_task(new Integer(ident_database));
					if (modAss != null) {
						dataservice.insert(modAss);
					}
				} 
			} catch (Exception e) {
				LOGGER.error("addAssociation: " + file.getName() + " " + e);
			}
		} else {
			LOGGER.info("Cannot add an association with a file Node null.");
		}
	}

	/**
	 * Same steps as the overload above, but the table's database id and the file's task id come
	 * from the caller instead of from node properties. The file node is used only for the null
	 * check and the log message.
	 */
	public void addAssociation(int tableid, String nameTable, Node file, int taskid) {
		DataServiceI dataservice;
		Node table;
		AssociationSet assSet;
		TableAssociation tabAss;
		ModelAssociation modAss;
		int identAssociationSet;
		if (file != null) {
			try {
				dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
				table = getAsproNode(nameTable);
				identAssociationSet = getIdentAssociationForTable(table);
				if (identAssociationSet == -1) {
					assSet = new AssociationSet();
					assSet.setName(nameTable);
					assSet = (AssociationSet) dataservice.insert(assSet);
					if (assSet != null) {
						identAssociationSet = assSet.getIdent_associationSet();
					}
					tabAss = new TableAssociation();
					tabAss.setIdent_associationSet(identAssociationSet);
					tabAss.setIdent_table(tableid);
					if (tabAss != null) {
						dataservice.insert(tabAss);
					}
				}
				if (identAssociationSet != -1) {
					modAss = new ModelAssociation();
					modAss.setIdent_associationSet(identAssociationSet);
					modAss.setIdent_task(taskid);
					if (modAss != null) {
						dataservice.insert(modAss);
					}
				} 
			} catch (Exception e) {
				LOGGER.error("addAssociation: " + file.getName(), e);
			}
		} else {
			LOGGER.info("Cannot add an association with a file Node null.");
		}
	}

	/**
	 * Removes the link between a file and the named table; only nodes of type "file" are handled.
	 * When one of the file's order-0 table associations points at the table, both the
	 * ModelAssociation and the AssociationSet of that set are deleted. Otherwise only the
	 * ModelAssociation of a matching set among the file's association sets is deleted.
	 */
	public void deleteAssociation(String nameTable, Node file) {
		boolean isNotCombine;
		int identTableAss;
		DataServiceI dataservice;
		List<TableAssociation> tableAssociations;
		List<TableAssociation> tableAssociationToDelete;
		List<AssociationSet> assSets;
		TableAssociation tabAss;
		
		int identAssociationSet = -1;
		
		if (file == null) {
			LOGGER.info("Cannot delete an association with a file Node null.");
		} else {
			if (!file.getType().equals("file")) {
				LOGGER.info("Problem in the selection " + file.getName() + " is not file type");
			} else {
				try {
					dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
					// These are the order-0 TableAssociation rows reached through the file's model
					// associations; see getTableAssociationsForFile.
					tableAssociations = getTableAssociationsForFile(file);
					int ident_table = getIdentDatabaseForAspro(nameTable);
					isNotCombine = false;
					tableAssociationToDelete = new ArrayList<TableAssociation>();
					if (tableAssociations != null) {
						for (Iterator iterator = tableAssociations.iterator(); iterator.hasNext();) {
							tabAss = (TableAssociation) iterator.next();
							identTableAss = tabAss.getIdent_table();
							// When several rows match, the last one wins, because
							// identAssociationSet is overwritten on each match.
							if (ident_table == identTableAss) {
								tableAssociationToDelete.add(tabAss);
								identAssociationSet = tabAss.getIdent_associationSet();
								isNotCombine = true;
							}
						}

					}
					// Both deletes use newly built objects that carry only the key fields: set id
					// and name for the set, and set id and the file's id_oracle for the model row.
					if (isNotCombine) {
						AssociationSet assSet = new AssociationSet();
						assSet.setIdent_associationSet(identAssociationSet);
						assSet.setName(nameTable);

						ModelAssociation modAss = new ModelAssociation();
						modAss.setIdent_associationSet(identAssociationSet);
						Property ident_database_file = getProperty(file, "id_oracle");
						String val = ident_database_file.getValue();
						modAss.setIdent_task(Integer.parseInt(val));
						if (modAss != null) {
							LOGGER.info("Delete model associations for the file " + file.getName());
							dataservice.delete(modAss);
						}
						if (assSet != null) {
							LOGGER.info("Delete association set for the file " + file.getName());
							dataservice.delete(assSet);
						}
					} else {
						// In this branch only the model association is deleted and the association
						// set is kept. If several sets match, the last one decides which model row
						// is removed.
						ModelAssociation modAss = null;
						assSets = getAssociationSetsForFile(file);
						if (assSets != null && assSets.size() != 0) {
							for (Iterator iterator2 = assSets.iterator(); iterator2.hasNext();) {
								AssociationSet assSet = (AssociationSet) iterator2.next();
								int ident_database = assSet.getIdent_table();
								if (ident_table == ident_database) {
									identAssociationSet = assSet.getIdent_associationSet();
									Property ident_database_file = getProperty(file, "id_oracle");
									String val = ident_database_file.getValue();
									modAss = new ModelAssociation();
									modAss.setIdent_task(Integer.parseInt(val));
									modAss.setIdent_associationSet(identAssociationSet);
								}
							}
							if (modAss != null) {
								dataservice.delete(modAss);
							}
						}
					}
				} catch (Exception e) {
					LOGGER.error("DeleteAssociation: " + file.getName(), e);
				}
			}
		}
	}

	/**
	 * Loads the ModelAssociation rows whose parent is the file's task. The task is identified by
	 * the file's id_oracle value and name. The result is null when the property is missing or the
	 * lookup throws.
	 */
	public List<ModelAssociation> getModelAssociationsForFile(Node file) {
		
		List<ModelAssociation> modelsAssociations = null;
		DataServiceI dataservice;
		Task task;
		String identDatabaseValue;

		if (file != null) {
			try {
				dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
				task = new Task();
				Property identDatabase = getProperty(file, "id_oracle");
				if (identDatabase != null) {
					identDatabaseValue = identDatabase.getValue();
					task.setIdent_task(new Integer(identDatabaseValue));
					task.setName(file.getName());
					modelsAssociations = (List<ModelAssociation>) dataservice
							.loadKids(task, ModelAssociation.class);

					return modelsAssociations;
				} else {
					LOGGER.warn("Cannot get the id_oracle property for the file node:"
							+ file.getName() + ":" + file.getId());
					identDatabase = getProperty(file, "id_oracle");
					return null;
				}
			} catch (Exception e) {
				LOGGER.error("getTableAssociationsForFile " + file.getName(), e);
				return null;
			}
		}
		return modelsAssociations;
	}

	/**
	 * Maps a file to its order-0 TableAssociation rows by collecting the set ids of its model
	 * associations. It returns null, not an empty list, when the file has no model associations.
	 */
	public List<TableAssociation> getTableAssociationsForFile(Node file) {

		List<TableAssociation> tableAssociations = null;
		List<ModelAssociation> modelAssociations;

		if (file != null) {
			try {

				modelAssociations = getModelAssociationsForFile(file);

				if (modelAssociations == null || modelAssociations.size() == 0) {
					
				} else {

					ArrayList<String> ids = new ArrayList<String>();
					for (ModelAssociation ma : modelAssociations) {
						ids.add(ma.getIdent_associationSet() + "");
					}
					// The ids are passed as strings because the filter in
					// getTableAssociationsForIdentAssociationSet matches them as text.
					tableAssociations = getTableAssociationsForIdentAssociationSet(ids);
				}

			} catch (Exception e) {
				LOGGER.error("getTableAssociationsForFile " + file.getName(), e);
				return null;
			}
		}
		return tableAssociations;
	}

	/**
	 * Loads the AssociationSet rows whose parent is the task built from the file's id_oracle value
	 * and name. The result is null when the property is missing or the load throws.
	 */
	public List<AssociationSet> getAssociationSetsForFile(Node file) {
		
		List<AssociationSet> associationSet = null;
		DataServiceI dataservice;
		Task task;
		String identDatabaseValue;
		
		if (file != null) {
			try {
				dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
				task = new Task();
				Property identDatabase = getProperty(file, "id_oracle");
				if (identDatabase != null) {
					identDatabaseValue = identDatabase.getValue();
					task.setIdent_task(new Integer(identDatabaseValue));
					task.setName(file.getName());
					associationSet = (List<AssociationSet>) dataservice.loadKids(task, AssociationSet.class);
					return associationSet;
				} else {
					LOGGER.warn("Cannot get the id_oracle property for the file node: " + file.getName() + ":"
							+ file.getId());
					return null;
				}
			} catch (Exception e) {
				LOGGER.error("getTableAssociationsForTask " + file.getName(), e);
				return null;
			}
		}
		return associationSet;
	}

	/**
	 * Returns the database ids of every table linked to the file, cached per file node. Ids from
	 * order-0 table associations come first, then the nonzero ident_table of each of the file's
	 * association sets. The same id can appear twice. A failure returns null and leaves the cache
	 * unchanged.
	 */
	public ArrayList<Integer> getIdentTableAssociationsForFile(Node file, boolean load) {

		// A null file is allowed: it skips the lookups and caches an empty list under the null
		// key.
		ArrayList<Integer> identsTables = identsTabsInFile_.get(file);

		if (identsTables == null || load) {

			identsTables = new ArrayList<Integer>();

			if (file != null) {
				try {

					List<TableAssociation> tableAssociations = getTableAssociationsForFile(file);
					List<AssociationSet> associationsSets;
					int identTable;
					TableAssociation tabAss;

					if (tableAssociations != null) {
						for (Iterator iterator = tableAssociations.iterator(); iterator.hasNext();) {
							tabAss = (TableAssociation) iterator.next();
							// Only rows at order 0 give a table id here; rows at other positions
							// are ignored.
							if (tabAss.getOrder_table() == 0) {
								identTable = tabAss.getIdent_table();
								identsTables.add(new Integer(identTable));
							}
						}
					}
					associationsSets = getAssociationSetsForFile(file);
					AssociationSet assSet;
					if (associationsSets != null) {
						for (Iterator iterator1 = associationsSets.iterator(); iterator1.hasNext();) {
							assSet = (AssociationSet) iterator1.next();
							identTable = assSet.getIdent_table();
							// A set whose ident_table is 0 adds nothing.
							if (identTable != 0) {
								identsTables.add(new Integer(identTable));
							}
						}
					}
				} catch (Exception e) {
					LOGGER.error("getIdentTableAssociationsForFile : " + file.getName(), e);
					return null;
				}
			}

			identsTabsInFile_.put(file, identsTables);
		}

		return identsTables;
	}
	
	/**
	 * Returns the names of the profile tables in the file's parent process whose id_oracle value
	 * is among the file's linked table ids, in sorted order. Cached lists are used in both
	 * lookups. A profile table without id_oracle, or with a non-numeric value, throws, since
	 * nothing here catches.
	 */
	public List<String> getAssociatedTableNameForFile(Node file) {

		List<String> tableName = new ArrayList<String>();
		Property prIdentDatabase;
		String ident_database;
		List<Node> elementTables;
		List<Integer> identsTab = getIdentTableAssociationsForFile(file, false);
		Node parentNode = getParent(file);
		elementTables = getTablesProfileInProcess(parentNode, false);
		// The list sorted here is the one held in profileTablesMap_, so the cached entry is
		// reordered too. Node must be Comparable for the sort to succeed.
		Collections.sort(elementTables);
		for (Iterator<Node> elementTable = elementTables.iterator(); elementTable.hasNext();) {
			Node tab = elementTable.next();
			prIdentDatabase = getProperty(tab, "id_oracle");
			ident_database = prIdentDatabase.getValue();
			// Converting the value to Integer lets contains match the Integer ids in the cached
			// list. For example, "42" matches an entry of 42.
			if (identsTab.contains(new Integer(ident_database))) {
				tableName.add(tab.getName());
			}
		}
		return tableName;
	}
	
	/**
	 * Same selection as getAssociatedTableNameForFile, but returns the table nodes instead of
	 * their names, in the same sorted order.
	 */
	public List<Node> getAssociatedTableNodesForFile(Node file) {

		List<Node> tableNodes = new ArrayList<Node>();
		Property prIdentDatabase;
		String ident_database;
		List<Node> elementTables;
		List<Integer> identsTab = getIdentTableAssociationsForFile(file, false);
		Node parentNode = getParent(file);
		elementTables = getTablesProfileInProcess(parentNode, false);
		Collections.sort(elementTables);
		for (Iterator<Node> elementTable = elementTables.iterator(); elementTable.hasNext();) {
			Node tab = elementTable.next();
			prIdentDatabase = getProperty(tab, "id_oracle");
			ident_database = prIdentDatabase.getValue();
			if (identsTab.contains(new Integer(ident_database))) {
				tableNodes.add(tab);				
			}
		}
		return tableNodes;
	}

	/**
	 * Loads the TableAssociation rows whose set id is in ids and whose order_table is "0", in one
	 * filtered call. Any failure is logged and returns null.
	 */
	public List<TableAssociation> getTableAssociationsForIdentAssociationSet(List<String> ids) {
		try {
			DataServiceI dataservice;
			ArrayList<TableAssociation> tableAssociations = null;
			Filter f;

			try {
				dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
				f = new Filter<TableAssociation>(TableAssociation.class);
				f.where("ident_associationSet", ids);
				f.where("order_table", "0");
				tableAssociations = (ArrayList<TableAssociation>) dataservice.load(TableAssociation.class, f);

				return tableAssociations;

			} catch (Exception e) {
				LOGGER.error("getTableAssociationsForTask: ", e);
				return null;
			}
		} catch (Exception e) {
			LOGGER.error("getTableAssociationsForIdentAssociationSet: ", e);
			return null;
		}
	}

	/**
	 * Turns each model association into the "file" node whose database id equals its task ident.
	 * The list keeps one entry per association in the same order, and it is empty for a null or
	 * empty input.
	 */
	public List<Node> getModelsFromModelsAssociations(List<ModelAssociation> modelAssociations) {
		
		List<Node> models = new ArrayList<Node>();
		Node model;
		if (modelAssociations == null || modelAssociations.size() == 0) {
		} else {
			for (ModelAssociation mod : modelAssociations) {
				int ident_task = mod.getIdent_task();
				model = getNodeFromIdDatabase(ident_task, "file");
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * Returns the ordered parent tables of a table, taken from its association set and cached on
	 * success. Each TableAssociation's order gives its slot. For example, rows with orders 1 and 2
	 * for tables T1 and T2 give [T1, T2]. No set, no rows or any exception returns null, and that
	 * result is not cached.
	 */
	public List<Node> getParentTables(Node table) {

		int identAssociationSet;
		List<Node> parentTableList = parentTablesMap_.get(table);

		// A cached list is returned as is, without a new lookup; a null table skips the lookup and
		// returns the null map entry.
		if (table != null && parentTableList == null) {
			try {

				identAssociationSet = getIdentAssociationForTable(table);

				if (identAssociationSet == -1) {
					return null;
				}

				List<TableAssociation> tabAssociations = getTableAssociationsForAssociationSet(identAssociationSet);

				if (tabAssociations == null || tabAssociations.size() == 0) {
					return null;
				}

				Node[] parentTable = new Node[tabAssociations.size()];

				for (TableAssociation tabAss : tabAssociations) {

					int order = tabAss.getOrder_table();
					int ident_database = tabAss.getIdent_table();
					Node tabParent = getNodeFromIdDatabase(ident_database, "table");
					// The orders must run from 1 to the row count. Order 0 or an order larger than
					// the count throws, which is caught and returns null.
					parentTable[order - 1] = tabParent;
				}

				// Arrays.asList gives a fixed-size list over the array, so callers cannot add to
				// or remove from the cached value.
				parentTableList = Arrays.asList(parentTable);

				parentTablesMap_.put(table, parentTableList);
				
				return parentTableList;

			} catch (Exception e) {
				LOGGER.error("getParentTables: " + table.getName(), e);
				return null;
			}
		}

		return parentTableList;
	}

	/**
	 * Returns the profile tables that have an association set of their own. Each table is checked
	 * with a separate full load of AssociationSet. The result is null when there are no profile
	 * tables or a call throws.
	 */
	public List<Node> getAllTableCombines() {

		int identAssociationSet;

		try {

			List<Node> profileTables = getTableProfiles();

			if (profileTables == null) {
				return null;
			}

			List<Node> combineTables = new ArrayList<Node>();

			for (Node profileTable : profileTables) {
				
				identAssociationSet = getIdentAssociationForTable(profileTable);
				
				if (identAssociationSet != -1) {
					combineTables.add(profileTable);
				}
			}
			
			return combineTables;

		} catch (Exception e) {
			LOGGER.error("getAllTableCombines: ", e);

			return null;
		}
	}

	/**
	 * Reads only what getParentTables has already stored. It returns null for a table never looked
	 * up, or one whose lookup failed.
	 */
	public List<Node> getParentTablesInCache(Node table) {
		return parentTablesMap_.get(table);
	}

	/**
	 * Returns the names of the association sets in which this table is a numbered part, in the
	 * order their ids were found. The result is empty when there are none or the lookup failed.
	 */
	public List<String> getCombTableForTable(Node table) {
		
		List<Integer> identAss = getAllIdentAssociationForTableIn(table);
		int i;
		String tableName;
		List<String> combTableList;

		if (identAss == null || identAss.isEmpty()) {
			combTableList = new ArrayList<String>(0);
		} else {
			i = 0;
			String combTable[] = new String[identAss.size()];

			for (Iterator iterator = identAss.iterator(); iterator.hasNext();) {
				// One name lookup runs per set id, and each loads all AssociationSet rows. An id
				// with no matching set leaves a null entry in the array.
				tableName = getTableNameFromAssociationIdent(((Integer) iterator.next()).intValue());
				combTable[i] = tableName;
				i++;
			}

			// The returned list is fixed-size because it is backed by the array.
			combTableList = Arrays.asList(combTable);
		}
		
		return combTableList;
	}

	/**
	 * Returns a path string for each file linked to the table. The path is built by climbing
	 * parents until the node with id 1. For example, model m under p1 under the project root proj
	 * gives "proj/p1/m" with the platform separator. Every model's parent chain must reach id 1,
	 * or getParent eventually fails.
	 */
	public List<String> getAssociatedModels(Node table) {

		List<ModelAssociation> modelAssociations;
		List<Node> models;
		List<String> modelPathList;
		Node parent;
		int realSize;

		modelAssociations = getModelAssociationsForAspro(table);
		models = getModelsFromModelsAssociations(modelAssociations);
		realSize = models.size();
		modelPathList = new ArrayList<String>(realSize);
		StringBuffer str;

		for (Node node : models) {
			str = new StringBuffer();
			parent = getParent(node);
			
			// The loop stops at the project root, so the root name is added afterwards without a
			// leading separator.
			while (parent.getId() != 1) {
				str.insert(0, File.separatorChar + parent.getName());
				parent = getParent(parent);
			}

			str.insert(0, parent.getName());
			modelPathList.add(str.toString() + File.separatorChar + node.getName());
		}

		return modelPathList;
	}
	
	/**
	 * Returns the files linked to the table that sit directly in the same parent as the table. The
	 * list is empty when the table has no model associations.
	 */
	public List<Node> getAssociatedModelsForParentFolder(Node table) {

		List<ModelAssociation> modelAssociations;
		List<Node> models;
		Node parentNode;
		
		modelAssociations = getModelAssociationsForAspro(table);

		if (modelAssociations == null || modelAssociations.size() == 0) {
			return new ArrayList<Node>(0);
		} else {
			
			models = getModelsFromModelsAssociations(modelAssociations);
			parentNode = getParent(table);

			for (Iterator<Node> it = models.iterator(); it.hasNext();) {
				
				Node pNode = getParent(it.next());
				
				// Parents are compared by reference, so a model is kept only when getParent
				// returns the very same Node instance as for the table.
				if (!(pNode == parentNode)) {
					it.remove();
				}
			}
		}

		return models;
	}
}
