/*
 * Wraps one planner table node and its AsproTable key, and answers profile, register and value
 * queries by passing that key to the shared "ASPRO" data model taken from the context at
 * construction. createTable must run first: it reads the node's "id_oracle" property through the
 * "DATA" service and fills _table and _nodeTable, which almost every other call reads. handleData
 * decides whether a data list concerns this table by checking the type and identity of its first
 * element. onInsert and onDelete react to change messages by rebuilding _table, dropping the node
 * or reloading the table data. Writes and profile locks go directly to the "DATA" service.
 */
package ru.telbeza.planner.component.aspro.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GedeonModel;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;

public class GenericTableModel extends GedeonModel {

	/**
	 * Node the model was built from; set by createTable or setNodeTable and cleared by onDelete.
	 */
	protected Node _nodeTable;
	/**
	 * Its ident is the key used for every _asproData lookup; it stays null until createTable or
	 * onInsert runs.
	 */
	protected AsproTable _table; // table Aspro
	protected AsproData _asproData;

	/**
	 * Values for the type argument of lockOrUnlockProfile; any other value sends an empty list to
	 * both lock and unlock.
	 */
	public final static int LOCK_PROFILE_TABLE = 0;
	public final static int UNLOCK_PROFILE_TABLE = 1;

	public final static int SAVE_AUTO_TABLE = 0;
	public final static int SAVE_MANUAL_TABLE = 1;

	public GenericTableModel(GDContext ctx) {
		super(ctx);
		// The cast requires the "ASPRO" model to be an AsproData instance.
		_asproData = (AsproData) ctx.getInput(DataModelManager.class).getDataModel("ASPRO");
	}

	public Node getNode() {
		return _nodeTable;
	}

	public void createTable(Node nodeTable) {

		String idDatabaseTable = null;

		DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA"); //$NON-NLS-1$

		List<Property> tempL = dataservice.loadKids(nodeTable, Property.class); // load the properties of the node

		// When several properties are named id_oracle, the last one read wins.
		for (Property p : tempL) {
			if (p.getName().equals("id_oracle")) {
				idDatabaseTable = p.getValue();
			}
		}

		_table = new AsproTable();

		// A missing or empty id_oracle leaves the ident at AsproTable's own default, and a
		// non-numeric value makes parseInt throw NumberFormatException.
		if (idDatabaseTable != null && !idDatabaseTable.equals("")) {// c'est une table
			_table.setIdent_table(Integer.parseInt(idDatabaseTable));
		}
		_table.setName(nodeTable.getName());

		_nodeTable = nodeTable;
	}

	protected boolean handleData(List data) {
		// Nothing is accepted until createTable or onInsert has set a table.
		if (data == null || data.isEmpty() || (_table == null)) {
			return false;
		}

		Object o = data.get(0);

		boolean status = true;

		// Only these six types can pass; any other first element is rejected at once.
		if (!((o instanceof AsproTable) || (o instanceof Profil) || (o instanceof Register) || (o instanceof GValue) || (o instanceof Node)
				|| (o instanceof Property))) {
			status = false;
		}

		else if ((o instanceof Node)) {
			Node node = (Node) o;
			// A Node is accepted only if it is a "table" node with the same id as the current
			// table node.
			if (((getNodeTable() == null) || !node.getType().equals("table") || (node.getId() != getNodeTable().getId()))) {
				status = false;
			}
		}

		else if ((o instanceof GValue)) {
			GValue value = (GValue) o;
			// A value is accepted when _asproData finds its register within this table.
			Register register = _asproData.getRegisterById(_table, value.getIdent_register());
			if (register == null) {
				status = false;
			}
		}

		else if ((o instanceof Profil)) {
			Profil profile = (Profil) o;
			// Profiles, views, registers and tables are accepted when their ident_table equals
			// this table's ident.
			if (profile.getIdent_table() != _table.getIdent_table()) {
				status = false;
			}
		}

		else if ((o instanceof AsproView)) {
			AsproView view = (AsproView) o;

			if (view.getIdent_table() != _table.getIdent_table()) {
				status = false;
			}
		}

		else if ((o instanceof Register)) {
			Register register = (Register) o;

			if ((register == null) || (_table == null) || (register.getIdent_table() != _table.getIdent_table())) {
				status = false;
			}
		}

		else if ((_table != null) && (o instanceof AsproTable)) {
			AsproTable table = (AsproTable) o;
			if (table.getIdent_table() != _table.getIdent_table()) {
				status = false;
			}
		}

		else {
			status = false;
		}
		return status;
	}

	/**
	 * Returns the first register whose name equals name, or null when none matches.
	 */
	public Register getRegisterByName(List<Register> registers, String name) {
		Register register = null;
		for (Register r : registers) {

			if (r.getName().equals(name)) {
				register = r;
				break;
			}
		}
		return register;
	}

	public GValue getValueByIdProfile(List<GValue> values, int id) {
		GValue value = null;

		// A null list gives null, just as a list with no match does.
		if (values != null) {
			Iterator<GValue> iter = values.iterator();
			while (iter.hasNext()) {
				GValue v = iter.next();

				if (v.getIdent_profile() == id) {
					value = v;
					break;
				}
			}
		}
		return value;
	}

	/**
	 * Position of the profile, matched by ident, in getAsproProfiles order, or -1 if absent; for
	 * profiles with idents 7, 3 and 9, a profile with ident 3 gives 1, which getProfile(1) maps
	 * back.
	 */
	public int getIndexOfProfile(Profil profil) {

		int ident_ref = profil.getIdent_profile();
		List<Profil> profiles = getAsproProfiles();

		Iterator<Profil> iter = profiles.iterator();

		int i = 0;

		while (iter.hasNext()) {
			Profil pr = iter.next();

			if (pr.getIdent_profile() == ident_ref) {

				return i;
			}
			i++;
		}
		return -1;
	}

	public Profil getProfileById(List<Profil> profiles, int id) {
		Profil profile = null;

		for (Profil v : profiles) {
			if (v.getIdent_profile() == id) {
				profile = v;
				break;
			}
		}
		return profile;
	}

	@Override
	public boolean onInsert(Message message) {
		// The user data must be a non-empty list, since get(0) throws on an empty one.
		List data = (List) message.getUserData();
		Object o = data.get(0);

		// The table is rebuilt as a new object carrying only the ident and name; other element
		// types are ignored, and the method returns true either way.
		if (o instanceof AsproTable) {
			_table = new AsproTable();
			AsproTable table = (AsproTable) o;
			_table.setIdent_table(table.getIdent_table());
			_table.setName(table.getName());
		}

		return true;
	}

	@Override
	public boolean onUpdate(Message message) {
		return true;
	}

	@Override
	public boolean onDelete(Message message) {
		List data = (List) message.getUserData();
		Object o = data.get(0);

		// Deleting a profile or register reloads the table data, while deleting a node or a table
		// only detaches the node.
		if (!(o instanceof Profil) && !(o instanceof Register)) {
			if (o instanceof Node) {
				Node n = (Node) o;

				// Any deleted node of type "table" or "parameter" clears the node, without
				// comparing its id with this one.
				if ((_nodeTable != null) && (n.getType().equals("table") || n.getType().equals("parameter")))
					_nodeTable = null;
			} else if (o instanceof AsproTable) {
				setNodeTable(null);
			}
		} else {
			loadTableData();
		}

		return true;
	}

	@Override
	public boolean onLock(Message message) {
		return true;
	}

	@Override
	public boolean onUnlock(Message message) {
		return true;
	}

	/**
	 * Runs insert, update, delete and then the profile update, skipping each list that is null or
	 * empty; the result is true only if every step that ran succeeded.
	 */
	public boolean updateTable(List insert, List update, List delete, List profiles) {
		boolean retour = true;

		DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA"); //$NON-NLS-1$

		if (insert != null && insert.size() > 0) {
			List l = dataservice.insert(insert);
			// The insert step counts as failed when the service returns null.
			if (l == null) {
				retour = false;
			}
		}
		if (update != null && update.size() > 0) {
			// The &= operator still calls the service when retour is already false, so later steps
			// run after an earlier failure.
			retour &= dataservice.update(update);
		}
		if (delete != null && delete.size() > 0) {
			retour &= dataservice.delete(delete);
		}

		if (profiles != null && profiles.size() > 0) {
			retour &= dataservice.update(profiles);
		}
		return retour;
	}

	protected void loadTableData() {
		_asproData.loadTableData(_table);
	}

	/**
	 * Get table's name.
	 * 
	 * @return table name
	 */
	public String getTableName() {

		return (_nodeTable == null) ? "" : _nodeTable.getName();

	}

	/**
	 * return the nearest parameter of a table, searching the ancestors of the table node from the closest one upwards.
	 * 
	 * @return Aspro Table which represents the table or null if not found
	 */
	public AsproTable getNearestParameter() {
		ProjectData data = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT"); //$NON-NLS-1$

		Node node = getNodeTable();
		// The search starts at the parent, so parameter nodes next to the table node itself are
		// not examined.
		for (Node curNode = data.getParent(node); curNode != null; curNode = data.getParent(curNode)) {
			// get the nodes of the module
			List kids = data.getKidNodes(curNode);

			// filter only parameter type
			List parameters = DataUtilities.getDataList(kids, "type", "parameter");
			if (!parameters.isEmpty()) {
				// we take the first parameter
				Node n = (Node) parameters.get(0);
				// get the id_oracle of the parameter
				Property p = data.getProperty(n, "id_oracle");
				// A parameter with no id_oracle value does not end the search; the loop moves on
				// to the next ancestor.
				if (p != null && p.getValue() != null && p.getValue().length() > 0) { // if we have a table
					AsproTable parameter = new AsproTable();
					parameter.setIdent_table(Integer.parseInt(p.getValue())); // the get value returns a string because the id_oracle is a property
					parameter.setName(n.getName());
					return parameter;
				}
			}
		}
		return null;
	}

	public List<Profil> getAsproProfiles() {
		return _asproData.getProfiles(_table, false);
	}

	public List<Register> getAsproRegisters() {
		return _asproData.getRegisters(_table);
	}

	public List<Register> getRegisters(final AsproTable table) {
		return _asproData.getRegisters(table);
	}

	public List<Profil> getProfiles(final AsproTable table) {
		return _asproData.getProfiles(table);
	}

	/**
	 * The index follows getAsproRegisters order and must be within its size.
	 */
	public Register getRegister(int i) {
		return getAsproRegisters().get(i);
	}

	public List<GValue> getRegisterValues(Register register) {
		return _asproData.getRegisterValues(register);
	}

	public List<GValue> getRegisterValuesOnTable(Register register) {
		return _asproData.getRegisterValuesOnTable(_table, register);
	}

	public List<GValue> getRegisterValues(Register register, String value) {
		return _asproData.getRegisterValues(register, value);
	}

	public Profil getProfile(int i) {
		return getAsproProfiles().get(i);
	}

	/**
	 * Same lookup as getProfileById(List, int), applied to this table's profiles.
	 */
	public Profil getProfileById(int idprofile) {

		List<Profil> profiles = getAsproProfiles();
		Iterator<Profil> iter = profiles.iterator();

		Profil profile = null;
		while (iter.hasNext()) {

			Profil p = iter.next();
			if (p.getIdent_profile() == idprofile) {
				profile = p;
				break;
			}
		}

		return profile;
	}

	public int getNbProfiles() {
		List<Profil> profiles = getAsproProfiles();
		// A null profile list counts as zero.
		return (profiles == null) ? 0 : profiles.size();
	}

	public int getNbRegisters() {
		List<Register> registers = getAsproRegisters();
		return (registers == null) ? 0 : registers.size();
	}

	/**
	 * Get the table node associated to gedeon model
	 * 
	 * @return Node
	 */
	public Node getNodeTable() {
		return _nodeTable;
	}

	public void setNodeTable(Node node) {
		_nodeTable = node;
	}

	public AsproTable getTable() {
		return _table;
	}

	public GValue getAsproValue(Profil profile, Register register) {

		return _asproData.getValue(_table, profile, register);
	}

	public String getProfileLock(Profil profile) {
		return _asproData.getProfileLock(_table, profile);
	}

	public RegisterStatistics getRegisterStatistics(Register register) {
		return _asproData.getRegisterStatistics(_table, register);
	}

	public boolean isMyProfiles() {
		String user = _asproData.getUserSelection(_table);
		// True when a non-empty user selection is stored for this table.
		return (user == null || user.length() == 0) ? false : true;
	}

	public void setMyProfiles(boolean myProfiles) {

		// Turning the option off passes null, which clears the selection.
		String user = (myProfiles) ? getContext().getUser() : null;

		_asproData.selectUserProfiles(_table, user);

		setChanged();
		// Observers receive a "MY_PROFILES" message with no data, which lets them refresh.
		notifyObservers(new Message("MY_PROFILES", null)); //$NON-NLS-1$

	}

	public GValue getTableValue(Profil profile, Register register) {
		return _asproData.getValue(_table, profile, register);
	}

	/**
	 * Always returns 0; one profile is locked only if it has no lock at all, while unlocking sends
	 * the profile with no check.
	 */
	public int lockOrUnlockProfile(Profil profile, int type) {

		int status = 0;

		ArrayList<Profil> lockProfiles = new ArrayList<Profil>();
		ArrayList<Profil> unlockProfiles = new ArrayList<Profil>();
		String lock = _asproData.getProfileLock(_table, profile);

		if (type == GenericTableModel.LOCK_PROFILE_TABLE) {
			// A lock held by anyone, including the current user, returns 0 before the service is
			// called.
			if (lock == null || lock.trim().length() <= 0) {
				lockProfiles.add(profile);
			} else {
				return 0;
			}
		}

		else if (type == GenericTableModel.UNLOCK_PROFILE_TABLE) {
			unlockProfiles.add(profile);
		}

		DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA"); //$NON-NLS-1$
		// Both service calls run on every path that gets here, one of them with an empty list, and
		// the table ident is passed as a decimal string.
		dataService.lock("" + getTable().getIdent_table(), lockProfiles); //$NON-NLS-1$
		dataService.unlock("" + getTable().getIdent_table(), unlockProfiles); //$NON-NLS-1$

		return status;
	}

	/**
	 * Always returns 0; with no table set, it returns before calling the service.
	 */
	public int lockOrUnlockProfile(ArrayList<Profil> selectedProfiles, int type) {

		if (getTable() == null) {
			return 0;
		}

		int status = 0;

		ArrayList<Profil> lockProfiles = new ArrayList<Profil>();
		ArrayList<Profil> unlockProfiles = new ArrayList<Profil>();

		if (type == GenericTableModel.LOCK_PROFILE_TABLE) {
			for (int i = 0; selectedProfiles != null && i < selectedProfiles.size(); i++) {
				Profil profile = selectedProfiles.get(i);
				String lock = _asproData.getProfileLock(this._table, profile);
				// skip profiles locked by another user
				if (lock != null && lock.trim().length() > 0 && !getContext().getUser().equals(lock.trim()))
					continue;

				lockProfiles.add(profile);
			}
		}

		else if (type == GenericTableModel.UNLOCK_PROFILE_TABLE) {
			// Unlocking passes every selected profile, whoever holds its lock.
			unlockProfiles.addAll(selectedProfiles);
		}

		DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA"); //$NON-NLS-1$
		dataService.lock("" + getTable().getIdent_table(), lockProfiles); //$NON-NLS-1$
		dataService.unlock("" + getTable().getIdent_table(), unlockProfiles); //$NON-NLS-1$

		return status;
	}

	public List<Profil> getUserProfiles() {
		return _asproData.getUserProfiles(this._table);
	}

	public boolean containsProfil(String profileName) {
		List<Profil> profiles = _asproData.getProfiles(_table, false);

		for (int j = 0; j < profiles.size(); j++) {
			Profil profile = profiles.get(j);
			String profileNameBis = profile.getName();

			// Names must match exactly, case included.
			if (profileName.equals(profileNameBis))
				return true;
		}
		return false;
	}

	public AsproData getAsproData() {
		return _asproData;
	}

	public int getIdentAssociation() {
		return _asproData.getIdentAssociationSet(this._table);
	}

}
