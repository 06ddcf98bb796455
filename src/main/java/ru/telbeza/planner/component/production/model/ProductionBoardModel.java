/*
 * Keeps a table model for a production view of one process in step with the data service, and
 * sends edits back to it. A ProcessManager holds the process, its jobs, its model nodes and the
 * table; this model reads them and changes the shared models list in place. Incoming insert,
 * update and delete messages go first to the superclass handler, then to the onData* methods, and
 * only then set the manager's insert, update or delete flag. Write methods fetch the "DATA"
 * service from the context on each call and send it a list of items. Profile status edits become
 * inserts or deletes of marker jobs.
 */
package ru.telbeza.planner.component.production.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.GenericTableModel;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;
import ru.telbeza.utils.Translator;

/**
 * Model for the Production View.
 */

public class ProductionBoardModel extends GenericTableModel {

	// view filter type
	private String typeView;

	// list of types
	public static final String TYPE_DEFAULT = "type_default";
	/**
	 * Filter values for typeView; loadProfileData resets the view to TYPE_DEFAULT.
	 */
	public static final String TYPE_RUNNUMBER = "Run Number";
	public static final String TYPE_JOBNUMBER = "Job Number";
	public static final String TYPE_ENDDATE = "End Date";
	public static final String TYPE_STARTDATE = "Start Date";
	public static final String TYPE_EXEC = "Status Exec";

	/**
	 * Shared with the rest of the view: its models list is edited directly by onInsert, onDelete
	 * and the onData* methods.
	 */
	private ProcessManager _processMgr;

	/**
	 * Constructor of this model.
	 * @param ctx
	 * @param processMgr
	 */

	public ProductionBoardModel(GDContext ctx, ProcessManager processMgr) {
		// The process manager must be assigned before init runs, because init reads the process
		// node, the process and the table through it.
		super(ctx);

		_processMgr = processMgr;

		// Runs before the message subscriptions below, so the table and job data are loaded before
		// any of these messages can arrive.
		init();

		//Update Cell Colors
		Messaging.instance().subscribe(this, "UPDATE_PRODUCTION_FIRST_REG_COLOR");

		// Update JobBar Panel
		Messaging.instance().subscribe(this, "UPDATE_JOB_BAR");
		// Status changes are subscribed here; receive itself does not single them out, so they are
		// left to the superclass handling.
		Messaging.instance().subscribe(this, "CHANGE_STATUS_MODEL");

		// update Table column color after change Assign Color of column in Planner Dialog
		Messaging.instance().subscribe(this, "UPDATE_PRODUCTION_NON_APPLICABLE_COLOR");
		Messaging.instance().subscribe(this, "UPDATECONFIG");

	}

	/**
	 * Loads the profile data first, then registers data subscriptions keyed by the process node
	 * id, the ids of its kid nodes, the process ident and, when a table exists, the table ident.
	 */
	@Override
	public void init() {

		// Load profile data for process
		loadProfileData();

		// Listen to models
		Node process = _processMgr.getProcessNode();
		// Node changes are subscribed twice, with the process node id in different argument
		// positions of subscribe.
		subscribe(Property.class.getName(), null,"" + process.getId(), false, null, null);
		subscribe(Node.class.getName(), "" + process.getId(), null, false, null, null);
		subscribe(Node.class.getName(), null,"" + process.getId(), false, null, null);
		subscribe(Link.class.getName(), null,"" + process.getId(), false, null, null);

		// Look for properties on the input assets of the given process
		ProjectData projectData = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
		// Each kid node of getNode() gets its own property subscription; nodes inserted later are
		// added in receive.
		List<Node> list = projectData.getKidNodes(getNode());
		for(int i = 0; i< list.size(); i++) {
			Node n = list.get(i);
			subscribe(Property.class.getName(), null,"" + n.getId(), false, null, null);
		}

		// Jobs are keyed by the process ident, not by the node id used above.
		subscribe(Job.class.getName(), null,"" + _processMgr.getProcess().getIdent_process(), false, null, null);
		AsproTable table = getTable();
		if(table != null)
		{
			// Profil is the only subscription here that passes true as the fourth argument.
			subscribe(Profil.class.getName(), null, "" + table.getIdent_table(), true, null, null);
			subscribe(Register.class.getName(), null,"" + table.getIdent_table(), false, null, null);
			subscribe(GValue.class.getName(), null,"" + table.getIdent_table(), false, null, null);		
		}
	}


	//	UNSUBSCRIBE
	@Override
	public void close(){

		// Listen to models
		unsubscribe(Node.class.getName(), null,"" + getNode().getId(), false, null, null);
		// Node and link subscriptions are removed using getNode()'s id.
		unsubscribe(Node.class.getName(), "" + getNode().getId(), null, false, null, null);
		unsubscribe(Link.class.getName(), null,"" + getNode().getId(), false, null, null);

		// Look for properties on the input assets of the given process
		ProjectData projectData = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
		List<Node> list = projectData.getKidNodes(getNode());
		for(int i = 0; i< list.size(); i++) {
			Node n = list.get(i);
			unsubscribe(Property.class.getName(), null,"" + n.getId(), false, null, null);
		}

		// Only jobs and, with a table, profiles are unsubscribed here; the Register and GValue
		// subscriptions made in init are not removed.
		unsubscribe(Job.class.getName(), null,"" + _processMgr.getProcess().getIdent_process(), false, null, null);
		if(getTable() != null)
		{
			unsubscribe(Profil.class.getName(), null, "" + getTable().getIdent_table(), true, null, null);
		}
	}

	public ProcessManager getProcessManager(){
		return _processMgr;
	}

	/**
	 * Treatment of the incoming messages.
	 * @param message
	 */

	@Override
	public void receive(Message message) {
		// The superclass handles the message first; the branches below only add notification or
		// subscriptions.
		super.receive(message);
		// UPDATE CELL COLORS	
		if (message.equals("UPDATE_PRODUCTION_FIRST_REG_COLOR")
				|| message.equals("UPDATE_PRODUCTION_VIEW")
				|| message.equals("UPDATE_PRODUCTION_NON_APPLICABLE_COLOR")
				|| message.equals("UPDATECONFIG")) {
			// Each of the four matching message names is forwarded to observers unchanged, as the
			// notification argument.
			setChanged();
			notifyObservers(message);
		}
		else if (message.getType().equals("INSERT_DATA")&& message.getParameters().get("datatype").equals(Node.class.getName())) {
			// When nodes are inserted, their properties are subscribed as well, the same as init
			// does for existing kid nodes.
			List<Node> list = (List<Node>) message.getUserData();
			for(Node n:list){
				subscribe(Property.class.getName(), null,"" + n.getId(), false, null, null);
			}
		}
		else if (message.getType().equals("INSERT_DATA")&& message.getParameters().get("datatype").equals(Profil.class.getName())) {
		}
	}

	/**
	 * Gets the data for the cell at the given profile and model.
	 * @param profile profile at the given cell
	 * @param modelNameRef name of the model at the given cell
	 * @return the list of corresponding process data 
	 */

	public List<Job> getDataForProfileAndModel(Profil profile, String modelNameRef) {
		// Passes true as the third argument of the manager's lookup.
		return _processMgr.getDataForProfileAndModel(profile, modelNameRef, true);
	}


	/**
	 * Gets the data for the given profile.
	 * @param profile
	 * @return
	 */

	public List<Job> getDataForProfile(Profil profile) {
		// Keeps jobs whose profile ident equals the profile's. A null job list from the manager
		// gives an empty list, not null.
		List<Job> data = new ArrayList<Job>();
		List<Job> jobList = _processMgr.getJobs();
		for (int compt = 0; jobList != null && compt < jobList.size(); compt++) {
			Job job = jobList.get(compt);
			if (profile.getIdent_profile() == job.getIdent_profile()) {
				data.add(job);
			}
		}
		return data;
	}

	/**
	 * Gets the path of the model of the given index.
	 * @param index index of the model
	 * @return the path of the model of the given index, or null if the file does not exist
	 */
	public  String getModelPath(int index) {
		List<Node> models = _processMgr.getModels();
		// Throws IndexOutOfBoundsException if index is outside the models list.
		String path = _projectData.getPropertyValue(models.get(index), "path");
		File modelfile = null;
		if(path != null)
			modelfile = new File(path);
		// Null both when no "path" property is set and when the file is not on disk.
		return (modelfile != null && modelfile.exists()) ? path : null;
	}

	/**
	 * Checks if it has at least one submit job on it (to enable/disable popup menus)
	 * @return its status
	 */

	public boolean hasSubmitJob(Profil profile) {
		// Returns as soon as any job of the profile, across all models, has a submitted status.
		boolean found = false;
		List<Node> models = _processMgr.getModels();

		for (int i = 0; i < models.size(); i++) {
			List<Job> jobs = getDataForProfileAndModel(profile, _processMgr.getModelName(i));
		
			for (int j = 0; jobs != null && j < jobs.size(); j++) {
				Job job = jobs.get(j);
				String value = job.getStatus_exec();
				if(value != null)
				{
					// Error-submission markers are replaced first so that they do not satisfy the
					// "Sub" test. Example: "Err_Sub" becomes "#" and fails the test, while "Sub"
					// alone passes.
					value = replace(value, "Err_Sub", "#");
					value = replace(value, Translator.translate("Err_Sub"), "#");
					// Matches either any status containing "Sub" or one listed in
					// JobData.submittedStatusList.
					if (value.contains("Sub")|| JobData.submittedStatusList.contains(value)) {
						found = true;
						break;
					}
				}
			}

			// The break above leaves only the inner loop; this check ends the scan over models.
			if (found)
				return found;
		}
		return found;
	}

	/**
	 * Replaces every non-overlapping occurrence, scanning from the left. Example: source "aXbXc",
	 * pattern "X", replacement "#" appends "a#", then "b#", then the tail "c", giving "a#b#c".
	 */
	private String replace(String source, String pattern, String replacement) {
		int s = 0;
		int e = 0;
		StringBuffer result = new StringBuffer();

		while ((e = source.indexOf(pattern, s)) >= 0) {
			result.append(source.substring(s, e));
			result.append(replacement);
			s = e + pattern.length();
		}
		result.append(source.substring(s));
		return result.toString();
	}

	/**
	 * Gets the job statistics for the given model.
	 * @return
	 */
	public JobData.JobStat getProfileJobStatistics(String modelName) {
		return _processMgr.getJobStats(modelName); 
	}

	/**
	 * Gets the list of the models of the process (with "output" properties)
	 * @return models list of the models of the process (with "output" properties)
	 */

	public List<Node> getModels() {
		return _processMgr.getModels();
	}


	@Override
	public boolean onInsert(Message message) {
		super.onInsert(message);

		// A newly inserted node of type "file" is added to the models only when the manager's type
		// is "pb_process".
		List<Node> models = _processMgr.getModels();

		if (models != null) {
			List data = (List) message.getUserData();
			// Only the first item of the message is inspected, so the message must carry at least
			// one item.
			Object first = data.get(0);
			if (first instanceof Node && "file".equals(((Node) first).getType()))
			{
				if (_processMgr.getType().equals("pb_process")) {
					Node node = (Node) first;
					models.add(node);
				}
			}
		}

		boolean check = onDataInsert(message);
		// must be at the end
		_processMgr.setInsert(true);

		return check;
	}

	@Override
	public boolean onUpdate(Message message) {
		super.onUpdate(message);

		boolean check = onDataModification(message);
		// must be at the end
		_processMgr.setUpdate(true);
		return check;
	}


	@Override
	public boolean onDelete(Message message) {
		super.onDelete(message);
		boolean check;

		List<Node> models = _processMgr.getModels();
		if (models != null) {
			List data = (List) message.getUserData();
			// The first node decides the removal; the scan stops at the first model with the same
			// id.
			Object first = data.get(0);
			if (first instanceof Node) {
				Node nodeRef = (Node) first;
				int idRef = nodeRef.getId();
				for (Iterator<Node> iter = models.iterator(); iter.hasNext();) {
					Node node 	= iter.next();
					int	id 		= node.getId();

					if (id == idRef){
						iter.remove();
						break;
					}
				}
			}
			else if (first instanceof Profil) {
			}
		}
		check = onDataDelete(message);
		// must be at the end
		_processMgr.setDelete(true);

		return check;
	}


	/**
	 * The type of the first item picks the branch. Jobs go to the manager as a whole list, while
	 * for nodes only the first one is used.
	 */
	protected boolean onDataModification(Message message) {
		List data = (List) message.getUserData();
		Object first = data.get(0);
		if (first instanceof Job) {
			Job job = (Job) first;
			_processMgr.updateJobApplicables(data);
		}

		else if (first instanceof Node) {
			Node node = (Node) first;
			int id 		= node.getId();
			Node tableNode = getNodeTable();
			// A node with the table node's id replaces the table node. Any other node replaces the
			// model with the same id at the same index, so model order is kept. An unknown id
			// changes nothing.
			if(tableNode !=null && tableNode.getId() == id)
			{
				setNodeTable(node);
			}
			else
			{

				List<Node> models = _processMgr.getModels();				
				if (models != null) {
					for (Iterator iter = models.iterator(); iter.hasNext();) {
						Node n = (Node) iter.next();
						if (n.getId() == id) {
							int index = models.indexOf(n);
							models.set(index, node);
							break;
						}
					}
				}
			}
		}
		return true;
	}

	protected boolean onDataInsert(Message message) {
		List data = (List) message.getUserData();
		Object first = data.get(0);
		// Insert, unlike modification, also reloads profiles when the first item is a Profil.
		if (first instanceof Job) {
			Job job = (Job) first;
			_processMgr.insertJobApplicables(data);
		} else if (first instanceof Node) {
			Node node = (Node) first;
			int id 		= node.getId();
			Node tableNode = getNodeTable();
			if(tableNode !=null && tableNode.getId() == id)
			{
				setNodeTable(node);
			}
			else
			{

				List<Node> models = _processMgr.getModels();				
				if (models != null) {
					for (Iterator iter = models.iterator(); iter.hasNext();) {
						Node n = (Node) iter.next();
						if (n.getId() == id) {
							int index = models.indexOf(n);
							models.set(index, node);
							break;
						}
					}
				}
			}


		} 
		else if (first instanceof Profil ) {
			System.out.println(" get aspro profiles");
			getAsproProfiles();
		}

		return true;		
	}


	protected boolean onDataDelete(Message message) {
		List data = (List) message.getUserData();
		Object first = data.get(0);
		if (first instanceof Job) {
			Job job = (Job) first;
			_processMgr.deleteJobApplicables(data);
		} else if (first instanceof Node) {
			// On delete, a matching table node or model entry is replaced by the message's node
			// rather than removed.
			Node node = (Node) first;
			int id 		= node.getId();
			Node tableNode = getNodeTable();
			if(tableNode !=null && tableNode.getId() == id)
			{
				setNodeTable(node);
			}
			else
			{

				List<Node> models = _processMgr.getModels();				
				if (models != null) {
					for (Iterator iter = models.iterator(); iter.hasNext();) {
						Node n = (Node) iter.next();
						if (n.getId() == id) {
							int index = models.indexOf(n);
							models.set(index, node);
							break;
						}
					}
				}
			}

		} else if (first instanceof Profil) {
		}
		// All three onData* methods return true on every path through them.
		return true;
	}	


	/**
	 * The table is rebuilt only when the manager has a table node. The current _table, node and
	 * _asproData are handed back to the manager either way, even when they are null.
	 */
	protected void updateProfile() {
		Node nodeTable = _processMgr.getTableNode();

		if (nodeTable != null) {
			createTable(nodeTable);
		}

		_processMgr.setTable(_table);
		_processMgr.setTableNode(nodeTable);
		_processMgr.setAsproData(_asproData);

	}

	/**
	 * Loads data for JobBar for the selected profile. Setting Table and Table Models.
	 */
	public void loadProfileData() {
		// The table must be in the manager before the applicable jobs are fetched for its node.
		updateProfile();
		setTypeView(TYPE_DEFAULT);
		_processMgr.getJobsApplicables(_processMgr.getTableNode());
	}


	@Override
	public void loadTableData()
	{
		// Loads the table's data through the aspro data object; _table and _asproData come from
		// updateProfile.
		_asproData.loadTableData(_table);
	}

	public String getTypeView() {
		return typeView;
	}

	public void setTypeView(String typeView) {
		this.typeView = typeView;
	}

	/**
	 * Sets all profiles to applicable or non-applicable for all given models. 
	 * 
	 * @return the operation status
	 */
	public boolean setProfileStatusAll(
			Node table,
			List<Profil> profiles, 
			List<Node> models, boolean nonApplicable) { 

		// Never changes, so the method always returns true.
		boolean status = true;
		DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
		List<Job> applicables = new ArrayList<Job>();
		List<Job> nonApplicables = new ArrayList<Job>();

		// Setting non-applicable makes one marker job for each model and profile pair not yet
		// non-applicable. Example: 2 models and 3 profiles with one pair already marked give 5
		// jobs to insert.
		if (nonApplicable){
			for (Node model : models) {
				for (Profil profile : profiles) {
					if (!_processMgr.isProfileNonApplicable(profile, model)) {
						Job job = new Job();
						job.setIdent_process(_processMgr.getProcess().getIdent_process());
						job.setIdent_profile(profile.getIdent_profile());
						job.setModele_name(model.getName());	
						job.setJob_number(-5); // Non-Applicable
						job.setJob_runnumber(-1);	
						nonApplicables.add(job);

					}
				}	
			}
		}else {
			// Applicables are reloaded for just these models before the existing markers are
			// collected, then reloaded for the whole table.
			_processMgr.getJobsApplicables(table, models);
			for (Node model : models) {
				for (Profil profile : profiles) {
					List<Job> jobs = _processMgr.getNonApplicable(profile, model.getName());
					if (jobs !=null)applicables.addAll(jobs);
				}	
			}
			_processMgr.getJobsApplicables(table);
		}



		// At most one data service call is made, and none when there is nothing to send.
		if (nonApplicable && !nonApplicables.isEmpty())
			dataService.insert(nonApplicables);
		else if (!nonApplicable && !applicables.isEmpty())
			dataService.delete(applicables);

		return status;
	}
	/**
	 * Toggles the status of profiles between applicable and non-applicable for the given models. 
	 * 
	 * @return the operation status
	 */
	public boolean setProfileStatus(List<Profil> profiles, List<Node> models) {

		boolean status = true;
		DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
		List<Job> applicables = new ArrayList<Job>();
		List<Job> nonApplicables = new ArrayList<Job>();
		// Each model and profile pair is flipped. Example: with profile A applicable and B
		// non-applicable on model M, a marker job for A is inserted and B's existing markers are
		// deleted.
		for (Node model : models) {
			for (Profil profile : profiles) {
				if (!_processMgr.isProfileNonApplicable(profile, model)) {
					Job job = new Job();
					job.setIdent_process(_processMgr.getProcess().getIdent_process());
					job.setIdent_profile(profile.getIdent_profile());
					job.setModele_name(model.getName());	
					job.setJob_number(-5); // Non-Applicable
					job.setJob_runnumber(-1);					
					applicables.add(job);
				} else {
					// corresponds to Non-Applicable status
					List<Job> jobs = _processMgr.getNonApplicable(profile, model.getName());
					if (jobs !=null)nonApplicables.addAll(jobs);
				}
			}
		}


		// Inserts happen before deletes; both lists can be sent in one call.
		if (!applicables.isEmpty())
			dataService.insert(applicables);
		if (!nonApplicables.isEmpty())
			dataService.delete(nonApplicables);
		return status;
	}

	/**
	 * Gets the index of the given model in the list of models.
	 * @param file
	 * @return the index of the given model, or -1 if not found
	 */
	public int getIndexOfModel(Node file) {

		// Models are matched by id, not by object identity; k counts the position reached.
		int idIndex = file.getId();
		int id 		= 0;
		int k		= 0;
		int fileIndex = -1;
		List<Node> models = _processMgr.getModels();
		for (Iterator<Node> iter = models.iterator(); iter.hasNext();) {
			Node model = iter.next();
			id 	= model.getId();

			if (id == idIndex){
				fileIndex = k;
				break;
			}

			k++;
		}
		return fileIndex;
	}

	/**
	 * Updates the given value in the data service.
	 * @param val
	 */
	public void updateTable(GValue val)
	{
		// The single value is wrapped in a list, since the data service takes lists.
		DataServiceI dataService = (DataServiceI)  getContext().getInput(ServiceManager.class).get("DATA");
		List values = new ArrayList();
		values.add(val);
		dataService.update(values);
	}

	/**
	 * Sends the profile as an update through the same service, wrapped in a one-item list.
	 */
	public void updateProfil(Profil pr)
	{
		DataServiceI dataService = (DataServiceI)  getContext().getInput(ServiceManager.class).get("DATA");
		List values = new ArrayList();
		values.add(pr);
		dataService.update(values);
	}

	public void insertTable(GValue val)
	{
		DataServiceI dataService = (DataServiceI)  getContext().getInput(ServiceManager.class).get("DATA");
		List values = new ArrayList();
		values.add(val);
		dataService.insert(values);
	}

	/**
	 * Inserts the given value in the data service.
	 * @param val
	 */
	public void update(GValue val) {

		// Sends the value as an insert, the same call as insertTable.
		DataServiceI dataService = (DataServiceI)  getContext().getInput(ServiceManager.class).get("DATA");
		List values = new ArrayList();
		values.add(val);
		dataService.insert(values);
	}

	public void deleteTable(GValue val)
	{
		// Deletes the single value through the data service.
		DataServiceI dataService = (DataServiceI)  getContext().getInput(ServiceManager.class).get("DATA");
		List values = new ArrayList();
		values.add(val);
		dataService.delete(values);
	}

	public void lockValues(ArrayList lockProfiles)
	{
		DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
		// The table ident, as a string, is the lock key, so a table must be loaded or getTable()
		// returns null here.
		dataservice.lock("" +getTable().getIdent_table(), lockProfiles);
	}

	public void unlockValues(ArrayList lockProfiles)
	{
		DataServiceI dataservice = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
		// Uses the same key as lockValues, so unlocks pair with locks on the same table.
		dataservice.unlock("" +getTable().getIdent_table(), lockProfiles);
	}

	/**
	 * Returns a translated error message, or the literal "Ok" when the value passes every check.
	 */
	public String checkFirstRegistry(String value,Profil profile) {

		// A profile that already has jobs is refused before the value is looked at.
		List<Job> jobs = getDataForProfile(profile);
		boolean hasJobsForProfile = (jobs != null && !jobs.isEmpty());

		if (hasJobsForProfile ){
			return Translator.translate("CHECK_REGISTER_PROCESS_WITH_JOBS")  ; 
		} 

		// Checks run after trimming, in this order: empty, then inner spaces, then an existing
		// profile. Example: " ab c " becomes "ab c" and fails the space check, which names "ab c".
		value = value.trim();
		if (value.equals("")){
			return Translator.translate("CHECK_REGISTER_EMPTY_FIELD")	 ; 		
		}
		if (value.indexOf(" ") >= 0 ){
			return Translator.translate("CHECK_REGISTER_BLANK_CHARS") + ": "+ value ; 
		}
		if (containsProfil(value)){
			return Translator.translate("CHECK_REGISTER_ALREADY_EXISTS") + ": "+ value ; 
		}

		return "Ok";

	}
}
