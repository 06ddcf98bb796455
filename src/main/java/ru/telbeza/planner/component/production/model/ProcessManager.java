/*
 * Keeps an in-memory view of one process's jobs, grouped by model and profile, for one of three
 * board kinds held in type: a whole process, a task over given models, or a table of profiles.
 * Each constructor reads the PROCESS and PROJECT data models from the context. setNode then builds
 * the GProcess from the node's id_oracle property and the job search paths. The loaders fetch
 * every job of that process from JobData and sort them into the applicable collections, and for
 * tables into the non-applicable ones, with job number -5 marking the non-applicable side. The
 * insert, delete and update methods patch these collections from change lists without reloading,
 * and the query methods read them back by model, profile or index.
 */
package ru.telbeza.planner.component.production.model;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.utils.Translator;

public class ProcessManager {
    /**
     * Node given to setNode; the job paths, the GProcess and the frame name are all derived from
     * it.
     */
    private Node _processNode;
    private Node _tableNode;
    private JobData _jobData;
    /**
     * Built by setNode only when the node has a non-empty id_oracle property; otherwise it keeps
     * its previous value (null on a fresh instance) and is passed as is to JobData.
     */
    private GProcess _process;
    /**
     * Table whose profile list decides table membership and profile indexes; set only through
     * setTable, so table filtering needs that call first.
     */
    private AsproTable _table;
    /**
     * Set only through setAsproData; checkIfInTable reads profiles through it, so it must be set
     * before any table filtering or table change list is applied.
     */
    private AsproData _asproData;
    private GDContext _ctx;
    /**
     * Model nodes in board order; their positions are the indexes used by getModelName,
     * getModelNode(int) and getIndexForModel.
     */
    private List<Node> _models = null;
    /**
     * Last full job list returned by JobData for the process; every loader replaces it, and
     * getDataForModel and getDataForProfileAndModel filter it.
     */
    private List<Job> _jobList;
    /**
     * _jobNonApplicables is created only by the table constructor; the other constructors leave it
     * null, so the table loaders and non-applicable methods need a table board.
     */
    private List<Job> _jobApplicables, _jobNonApplicables;
    /**
     * Model name, then profile ident, to the jobs numbered -5; filled only for table boards.
     */
    private Map<String, Map<Integer, List<Job>>> _nonApplicableMap;
    /**
     * Same shape as _nonApplicableMap but for applicable jobs; created by the task and table
     * constructors and left null by the process constructor.
     */
    private Map<String, Map<Integer, List<Job>>> _modelJobMap;
    /**
     * Directories searched in order by getJobPath, taken from the path manager for the process
     * node.
     */
    private String[] _jobPath;
    private ProjectData _projectData;
    /**
     * These flags are only stored and returned through their setters and getters here.
     */
    boolean isInsert = false, isDelete = false, isUpdate = false;

    /**
     * One of the PB_* values set by a constructor; it stays null when the constructor got a null
     * node, and the change-list methods, checkDuplicate and getNameForFrame call equals on it.
     */
    private String type;
    public static final String PB_TASK = "pb_task";
    public static final String PB_PROCESS = "pb_process";
    public static final String PB_TABLE = "pb_table";
    /**
     * Defaults to VIEW_ALL and is only stored and returned in this class.
     */
    private String view = "all_jobs";
    public static final String VIEW_ALL = "all_jobs";
    public static final String VIEW_LAST = "last_jobs";

    /**
     * Process board: loads every applicable job of the process, then reads the models from the
     * project files under the node.
     */
    public ProcessManager(GDContext ctx, Node processNode) {
        _ctx = ctx;
        _jobData = (JobData) _ctx.getInput(DataModelManager.class).getDataModel("PROCESS");
        _projectData = (ProjectData) _ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
        _jobApplicables = new ArrayList<>();
        if (processNode != null) {
            // setNode must run before the loader because it builds _process, which getJobs
            // receives.
            setNode(processNode);
            getJobApplicablesForProcess();
            setType(PB_PROCESS);
        }
        // Runs even when processNode is null, in which case the project data is asked for the
        // files of a null node.
        _models = getFilesInProcess();//Liste des modèles pour la session
    }

    /**
     * Task board over the given models; _modelJobMap is created before getJobApplicablesForModel
     * fills it.
     */
    public ProcessManager(GDContext ctx, Node processNode, List<Node> models) {
        _ctx = ctx;
        _models = models;
        _jobData = (JobData) _ctx.getInput(DataModelManager.class).getDataModel("PROCESS");
        _projectData = (ProjectData) _ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
        _jobApplicables = new ArrayList<>();
        _modelJobMap = new HashMap<>();
        if (processNode != null) {
            setNode(processNode);
            setType(PB_TASK);
            getJobApplicablesForModel(models);
        }
    }

    /**
     * Table board: nothing is loaded here, so the caller sets the table and AsproData and then
     * calls a getJobsApplicables overload.
     */
    public ProcessManager(GDContext ctx, Node processNode, Node tab, List<Node> models) {
        _ctx = ctx;
        _tableNode = tab;
        _models = models;
        _jobData = (JobData) _ctx.getInput(DataModelManager.class).getDataModel("PROCESS");
        _projectData = (ProjectData) _ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
        _jobApplicables = new ArrayList<>();
        _jobNonApplicables = new ArrayList<>();
        _nonApplicableMap = new HashMap<>();
        _modelJobMap = new HashMap<>();
        if (processNode != null) {
            setNode(processNode);
            setType(PB_TABLE);
        }
    }

    /**
     * Releases the jobs JobData holds for the current process.
     */
    public void unload() {
        _jobData.unload(_process);
    }

    /**
     * Empties the job collections but keeps _jobList, the models, the process and the table; each
     * field is checked because each constructor creates a different set.
     */
    public void clear() {


        if (_jobApplicables != null)
            _jobApplicables.clear();
        if (_jobNonApplicables != null)
            _jobNonApplicables.clear();
        if (_nonApplicableMap != null)
            _nonApplicableMap.clear();
        if (_modelJobMap != null)
            _modelJobMap.clear();
    }

    public GProcess getProcess() {
        return _process;
    }

    /**
     * Returns "" when the index is past the end; with 3 models, index 3 gives "".
     */
    public String getModelName(int index) {
        if (_models.size() > index) {
            return _models.get(index).getName();
        }
        return "";

    }

    /**
     * Returns the first position whose name matches exactly, or -1 when there are no models or no
     * match.
     */
    public int getIndexForModel(String modelName) {
        if (_models == null)
            return -1;
        for (int i = 0; i < _models.size(); i++) {
            Node model = _models.get(i);
            if (modelName.equals(model.getName())) {
                return i;
            }
        }
        return -1;

    }

    /**
     * Position of the named profile in the table's profile list, read through AsproData fetched
     * from the context here; -1 when no table is set or the name is absent.
     */
    public int getIndexForProfile(String profilName) {
        AsproData asproData = (AsproData) _ctx.getInput(DataModelManager.class).getDataModel("ASPRO");
        List<Profil> profiles = null;
        if (_table == null)
            return -1;
        profiles = asproData.getProfiles(_table, false);

        if (profiles != null) {
            for (int i = 0; i < profiles.size(); i++) {
                Profil pr = profiles.get(i);
                if (pr.getName().equals(profilName)) {
                    return i;
                }
            }
        }
        return -1;

    }

    public Node getModelNode(int index) {

        return _models.get(index);
    }

    /**
     * Exact-name test against _models; the change-list methods use it to skip jobs of other
     * models.
     */
    boolean isInThisProduction(String modelName) {
        for (Node file : _models) {
            if (file.getName().equals(modelName))
                return true;
        }
        return false;

    }

    /**
     * Keeps, in input order, each profile for which isProfileNonApplicable is false for the given
     * model.
     */
    public List<Profil> getProfilesApplicable(List<Profil> selectedProfiles, Node modelFile) {
        List<Profil> selectedApplicableProfiles = new ArrayList<>();
        for (Iterator iterator = selectedProfiles.iterator(); iterator.hasNext(); ) {
            Profil pr = (Profil) iterator.next();
            boolean isApplicable = isProfileNonApplicable(pr, modelFile);
            if (!isApplicable)
                selectedApplicableProfiles.add(pr);
        }
        return selectedApplicableProfiles;
    }

    public boolean isProfileNonApplicable(Profil profil, Node model) {
        String modelName = model.getName();
        return isProfileNonApplicable(profil, modelName);
    }

    /**
     * An index past the end gives the name "", which only matches a model stored under that name
     * in the non-applicable map.
     */
    public boolean isProfileNonApplicable(Profil profil, int j) {
        String modelName = getModelName(j);
        return isProfileNonApplicable(profil, modelName);
    }

    /**
     * True only when at least one job numbered -5 is recorded for this model and profile; needs
     * the map that only a table board creates.
     */
    private boolean isProfileNonApplicable(Profil profil, String modelName) {
        List<Job> nonApplicable = getNonApplicable(profil, modelName);
        if (nonApplicable == null || nonApplicable.size() == 0)
            return false;
        return true;
    }

    /**
     * Returns the description of the first register named R1 in the table's registers, or
     * "Profiles" when there is no table, no register list or no R1.
     */
    public String getFirstRegisterName() {
        AsproData asproData = (AsproData) _ctx.getInput(DataModelManager.class).getDataModel("ASPRO");
        String R1Label = "Profiles";
        if (_table != null) {
            List<Register> registers = asproData.getRegisters(_table);

            if (registers != null) {
                for (Register register : registers) {
                    if ("R1".equals(register.getName())) {
                        R1Label = register.getDescription();
                        break;
                    }
                }


            }
        }
        return R1Label;
    }

    /**
     * Null both when the model has no entry and when the profile has none for that model.
     */
    public List<Job> getNonApplicable(Profil profil, String modelNameRef) {
        Map<Integer, List<Job>> nonApplicables = _nonApplicableMap.get(modelNameRef);

        return nonApplicables == null ? null : nonApplicables.get(profil.getIdent_profile());
    }

    /**
     * Builds a new Vector of the applicable jobs of one model, in the order of _jobApplicables.
     */
    public List<Job> getApplicableForModel(String modelNameRef) {
        Vector<Job> retour = new Vector<Job>();
        List<Job> jobNonApplicables = getJobApplicable();

        for (int compt = 0; jobNonApplicables != null && compt < jobNonApplicables.size(); compt++) {
            Job job = jobNonApplicables.get(compt);
            if (job.getModele_name().equals(modelNameRef)) {
                retour.addElement(job);
            }
        }
        return retour;
    }

    /**
     * Paths are computed first; parseInt throws NumberFormatException when id_oracle is not a
     * whole number.
     */
    public void setNode(Node node) {
        _processNode = node;
        createPath();
        String idDatabase = _projectData.getPropertyValue(node, "id_oracle");
        if (idDatabase != null && idDatabase.length() > 0) {
            _process = new GProcess();
            _process.setIdent_process(Integer.parseInt(idDatabase));
            _process.setName(node.getName());
        }
    }

    public Node getProcessNode() {
        return _processNode;
    }

    private void createPath() {
        _jobPath = _ctx.getPathManager().getJobPaths(_processNode);
    }

    /**
     * Reloads and rebuilds the applicable collections for the given models with no profile or
     * table filter, skipping jobs numbered -5. The outer loop runs over models, so _jobApplicables
     * is grouped by model in the argument's order, then by job-list order. A model listed twice
     * adds its jobs twice.
     */
    public void getJobsForModels(List<Node> models) {
        _jobList = _jobData.getJobs(_process);
        if (_jobApplicables != null) {
            _jobApplicables.clear();
            if (_modelJobMap != null)
                _modelJobMap.clear();
            if (_jobList != null) {
                for (Iterator itMod = models.iterator(); itMod.hasNext(); ) {
                    Node model = (Node) itMod.next();
                    String modelName = model.getName();
                    for (Iterator it = _jobList.iterator(); it.hasNext(); ) {
                        Job job = (Job) it.next();
                        if (job.getJob_number() != -5) {

                            if (modelName.equals(job.getModele_name())) {
                                _jobApplicables.add(job);
                                Map<Integer, List<Job>> profileJobMap = _modelJobMap.get(job.getModele_name());
                                if (profileJobMap == null) {
                                    profileJobMap = new HashMap<Integer, List<Job>>();
                                    _modelJobMap.put(job.getModele_name(), profileJobMap);
                                }
                                List<Job> jobs = profileJobMap.get(job.getIdent_profile());
                                if (jobs == null) {
                                    jobs = new ArrayList<Job>();
                                    profileJobMap.put(job.getIdent_profile(), jobs);
                                }
                                jobs.add(job);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Table loader over _models: keeps jobs whose model is on the board and whose profile is in
     * the table, and sorts them by number into the applicable or non-applicable collections. The
     * outer loop runs over jobs, so each list follows job-list order. _jobNonApplicables is
     * cleared without a check, so this needs a table board.
     */
    public void getJobsApplicables(Node element) {
        _jobList = _jobData.getJobs(_process);
        if (_jobApplicables != null) {
            _jobApplicables.clear();
            _jobNonApplicables.clear();
            if (_nonApplicableMap != null)
                _nonApplicableMap.clear();
            if (_modelJobMap != null)
                _modelJobMap.clear();

            if (_jobList != null) {
                // Any element type other than "table" leaves all collections empty after the
                // clears above.
                if (element.getType().equals("table")) {

                    for (Iterator it = _jobList.iterator(); it.hasNext(); ) {
                        Job job = (Job) it.next();

                        for (Iterator itMod = _models.iterator(); itMod.hasNext(); ) {
                            Node mod = (Node) itMod.next();
                            String modelName = mod.getName();
                            if (modelName.equals(job.getModele_name())) {
                                int identPr = job.getIdent_profile();
                                boolean isInTable = checkIfInTable(element, identPr);
                                if (isInTable) {
                                    // Jobs numbered -5 go only to the non-applicable list and map;
                                    // all others go to the applicable ones.
                                    if (job.getJob_number() == -5) {
                                        _jobNonApplicables.add(job);
                                        Map<Integer, List<Job>> jobs = _nonApplicableMap.get(job.getModele_name());
                                        if (jobs == null) {
                                            jobs = new HashMap<Integer, List<Job>>();
                                            _nonApplicableMap.put(job.getModele_name(), jobs);
                                        }
                                        // The per-profile list is created when missing and then
                                        // fetched again, so the add always goes to the list stored
                                        // in the map.
                                        List<Job> jobList = jobs.get(job.getIdent_profile());
                                        if (jobList == null) {
                                            jobs.put(job.getIdent_profile(), new ArrayList<Job>());
                                        }
                                        List<Job> list = jobs.get(job.getIdent_profile());
                                        list.add(job);
                                    } else {
                                        _jobApplicables.add(job);
                                        Map<Integer, List<Job>> profileJobMap = _modelJobMap.get(job.getModele_name());
                                        if (profileJobMap == null) {
                                            profileJobMap = new HashMap<Integer, List<Job>>();
                                            _modelJobMap.put(job.getModele_name(), profileJobMap);
                                        }
                                        List<Job> jobs = profileJobMap.get(job.getIdent_profile());
                                        if (jobs == null) {
                                            jobs = new ArrayList<Job>();
                                            profileJobMap.put(job.getIdent_profile(), jobs);
                                        }
                                        jobs.add(job);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as the single-argument overload, but matches against the given models; _models itself
     * is not changed.
     */
    public void getJobsApplicables(Node element, List<Node> models) {
        _jobList = _jobData.getJobs(_process);
        if (_jobApplicables != null) {
            _jobApplicables.clear();
            _jobNonApplicables.clear();
            if (_nonApplicableMap != null)
                _nonApplicableMap.clear();
            if (_modelJobMap != null)
                _modelJobMap.clear();

            if (_jobList != null) {
                // Any element type other than "table" leaves all collections empty after the
                // clears above.
                if (element.getType().equals("table")) {

                    for (Iterator it = _jobList.iterator(); it.hasNext(); ) {
                        Job job = (Job) it.next();
                        for (Iterator itMod = models.iterator(); itMod.hasNext(); ) {
                            Node mod = (Node) itMod.next();
                            String modelName = mod.getName();
                            if (modelName.equals(job.getModele_name())) {
                                int identPr = job.getIdent_profile();
                                boolean isInTable = checkIfInTable(element, identPr);

                                if (isInTable) {
                                    if (job.getJob_number() == -5) {
                                        _jobNonApplicables.add(job);
                                        Map<Integer, List<Job>> jobs = _nonApplicableMap.get(job.getModele_name());
                                        if (jobs == null) {
                                            jobs = new HashMap<Integer, List<Job>>();
                                            _nonApplicableMap.put(job.getModele_name(), jobs);
                                        }
                                        List<Job> jobList = jobs.get(job.getIdent_profile());
                                        if (jobList == null) {
                                            jobs.put(job.getIdent_profile(), new ArrayList<Job>());
                                        }
                                        List<Job> list = jobs.get(job.getIdent_profile());
                                        list.add(job);
                                    } else {
                                        _jobApplicables.add(job);
                                        Map<Integer, List<Job>> profileJobMap = _modelJobMap.get(job.getModele_name());
                                        if (profileJobMap == null) {
                                            profileJobMap = new HashMap<Integer, List<Job>>();
                                            _modelJobMap.put(job.getModele_name(), profileJobMap);
                                        }
                                        List<Job> jobs = profileJobMap.get(job.getIdent_profile());
                                        if (jobs == null) {
                                            jobs = new ArrayList<Job>();
                                            profileJobMap.put(job.getIdent_profile(), jobs);
                                        }
                                        jobs.add(job);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends to _jobApplicables without clearing it first; the constructor calls it on a fresh
     * list. Jobs numbered -5 and jobs with an invalid profile are left out.
     */
    public void getJobApplicablesForProcess() {

        _jobList = _jobData.getJobs(_process);
        if (_jobList == null) {
            return;
        }
        for (Iterator it = _jobList.iterator(); it.hasNext(); ) {
            Job job = (Job) it.next();
            int ident_profile = job.getIdent_profile();
            String profileName = job.getProfile_name();
            if (!isInvalidProfile(ident_profile, profileName))
                if (job.getJob_number() != -5) {
                    _jobApplicables.add(job);
                }
        }
    }

    /**
     * Clears _modelJobMap but appends to _jobApplicables. Only jobs with profile ident 0 and an
     * empty or null profile name pass the two checks: ident 0 with name "" is kept, ident 0 with
     * "P1" is invalid, and ident 7 fails the == 0 test.
     */
    public void getJobApplicablesForModel(List<Node> models) {

        _jobList = _jobData.getJobs(_process);//Jobs liés aux modèles de la table ou liés au process
        // courant
        if (_jobList == null) {
            return;
        }
        if (_modelJobMap != null)
            _modelJobMap.clear();

        for (Iterator itMod = models.iterator(); itMod.hasNext(); ) {
            Node model = (Node) itMod.next();
            String modelName = model.getName();
            for (Iterator it = _jobList.iterator(); it.hasNext(); ) {
                Job job = (Job) it.next();
                int ident_profile = job.getIdent_profile();
                String profileName = job.getProfile_name();
                if (!isInvalidProfile(ident_profile, profileName)) {
                    if (ident_profile == 0)
                        if (job.getJob_number() != -5) {
                            if (modelName.equals(job.getModele_name())) {
                                _jobApplicables.add(job);
                                Map<Integer, List<Job>> profileJobMap = _modelJobMap.get(job.getModele_name());
                                if (profileJobMap == null) {
                                    profileJobMap = new HashMap<>();
                                    _modelJobMap.put(job.getModele_name(), profileJobMap);
                                }
                                List<Job> jobs = profileJobMap.get(job.getIdent_profile());
                                if (jobs == null) {
                                    jobs = new ArrayList<>();
                                    profileJobMap.put(job.getIdent_profile(), jobs);
                                }
                                jobs.add(job);
                            }
                        }
                }
            }
        }
    }

    /**
     * A job is invalid when its profile ident is 0 but it still carries a non-empty profile name;
     * for example (0, "A") is invalid, while (0, null), (0, "") and (3, "A") are not.
     */
    public static boolean isInvalidProfile(int ident_profile, String profileName) {
        return ident_profile == 0 && profileName != null && profileName.length() > 0;
    }

    /**
     * Applies a list of new jobs by board type. Jobs of models not on the board are skipped. A
     * table board keeps only profiles of its table and sends -5 jobs to the non-applicable side. A
     * process board updates only the flat list, because it has no map. A task board updates both
     * and drops -5 jobs. Any other type ignores the job.
     */
    public void insertJobApplicables(List<Job> jobs) {
        for (int i = 0; i < jobs.size(); i++) {
            Job job = jobs.get(i);
            int jobNumber = job.getJob_number();
            String modelName = job.getModele_name();
            if (isInThisProduction(modelName)) {
                if (this.getType().equals(PB_TABLE)) {
                    int identPr = job.getIdent_profile();
                    boolean isInTable = checkIfInTable(this._tableNode, identPr);
                    if (isInTable) {
                        if (jobNumber == -5) {
                            insertNonApplicable(job);
                        } else {
                            insertJob(job, true);
                        }
                    }
                } else if (this.getType().equals(PB_PROCESS)) {
                    if (jobNumber != -5) {
                        insertJob(job, false);
                    }
                } else if (this.getType().equals(PB_TASK)) {
                    if (jobNumber != -5) {
                        insertJob(job, true);
                    }
                }

            }
        }

    }

    /**
     * Mirrors insertJobApplicables, removing jobs by ident from the same collections.
     */
    public void deleteJobApplicables(List<Job> jobs) {
        for (int i = 0; i < jobs.size(); i++) {
            Job job = jobs.get(i);
            int jobNumber = job.getJob_number();
            String modelName = job.getModele_name();
            if (isInThisProduction(modelName)) {
                if (this.getType().equals(PB_TABLE)) {
                    int identPr = job.getIdent_profile();
                    boolean isInTable = checkIfInTable(this._tableNode, identPr);
                    if (isInTable) {
                        if (jobNumber == -5) {
                            deleteNonApplicable(job);
                        } else {
                            deleteJob(job, true);
                        }
                    }
                } else if (this.getType().equals(PB_PROCESS)) {
                    if (jobNumber != -5) {
                        deleteJob(job, false);
                    }
                } else if (this.getType().equals(PB_TASK)) {
                    if (jobNumber != -5) {
                        deleteJob(job, true);
                    }
                }

            }
        }

    }

    /**
     * Mirrors insertJobApplicables, but jobs numbered -5 are never updated, so the non-applicable
     * collections stay as loaded or inserted.
     */
    public void updateJobApplicables(List<Job> jobs) {
        for (int i = 0; i < jobs.size(); i++) {
            Job job = jobs.get(i);
            int jobNumber = job.getJob_number();
            String modelName = job.getModele_name();
            if (isInThisProduction(modelName)) {
                if (this.getType().equals(PB_TABLE)) {
                    int identPr = job.getIdent_profile();
                    boolean isInTable = checkIfInTable(this._tableNode, identPr);
                    if (isInTable) {
                        if (jobNumber != -5) {
                            updateJob(job, true);
                        }
                    }
                } else if (this.getType().equals(PB_PROCESS)) {
                    if (jobNumber != -5) {
                        updateJob(job, false);
                    }
                } else if (this.getType().equals(PB_TASK)) {
                    if (jobNumber != -5) {
                        updateJob(job, true);
                    }
                }

            }
        }

    }

    /**
     * Returns the first model with that exact name, or null.
     */
    public Node getModelNode(String modelName) {
        List<Node> models = this.getModels();
        for (Iterator it = models.iterator(); it.hasNext(); ) {
            Node nodeModel = (Node) it.next();
            if (nodeModel.getName().equals(modelName))
                return nodeModel;
        }
        return null;
    }

    /**
     * Appends to the end of both the non-applicable list and the model/profile map, creating the
     * map entries as needed.
     */
    public void insertNonApplicable(Job job) {
        this._jobNonApplicables.add(job);
        Map<Integer, List<Job>> jobs = this._nonApplicableMap.get(job.getModele_name());
        if (jobs == null) {
            jobs = new HashMap<Integer, List<Job>>();
            this._nonApplicableMap.put(job.getModele_name(), jobs);
        }
        List<Job> jobList = jobs.get(job.getIdent_profile());
        if (jobList == null) {
            jobs.put(job.getIdent_profile(), new ArrayList<Job>());
        }
        List<Job> list = jobs.get(job.getIdent_profile());
        list.add(job);

    }

    /**
     * New jobs go to index 0 of both the flat list and the per-profile list, so they appear first.
     * With productionBoard false, _modelJobMap is not touched, which lets a process board, where
     * the map is null, use this method.
     */
    public void insertJob(Job job, boolean productionBoard) {
        if (this._jobApplicables == null)
            this._jobApplicables = new ArrayList<>();
        this._jobApplicables.add(0, job);
        if (productionBoard) {
            Map<Integer, List<Job>> modelJobMap = this._modelJobMap.get(job.getModele_name());
            if (modelJobMap == null) {
                modelJobMap = new HashMap<>();
                this._modelJobMap.put(job.getModele_name(), modelJobMap);
            }
            List<Job> jobsForProfile = modelJobMap.get(job.getIdent_profile());
            if (jobsForProfile == null) {
                jobsForProfile = new ArrayList<>();
                int ident_profile = job.getIdent_profile();
                modelJobMap.put(job.getIdent_profile(), jobsForProfile);
            }
            jobsForProfile.add(0, job);
        }

    }

    /**
     * Removes the first entry with the same ident_job from the list and from the model/profile
     * map, so a different Job instance with that ident is removed too.
     */
    public void deleteNonApplicable(Job job) {


        int identJob = job.getIdent_job();
        for (Job jobIn : _jobNonApplicables) {
            if (jobIn.getIdent_job() == (identJob)) {
                _jobNonApplicables.remove(jobIn);
                // Leaving the for-each right after remove avoids the
                // ConcurrentModificationException the iterator would throw on its next step.
                break;
            }
        }

        Map<Integer, List<Job>> jobsMap = _nonApplicableMap.get(job.getModele_name());
        if (jobsMap != null) {
            List<Job> jobs = jobsMap.get(job.getIdent_profile());
            for (Job jobIn : jobs) {
                if (jobIn.getIdent_job() == (identJob)) {
                    jobs.remove(jobIn);
                    break;
                }
            }
        }
    }

    /**
     * Removes by ident_job from the flat list and, for production boards, from the model/profile
     * map; a missing entry leaves both unchanged.
     */
    public void deleteJob(Job job, boolean productionBoard) {
        int identJob = job.getIdent_job();
        for (Job jobIn : _jobApplicables) {
            if (jobIn.getIdent_job() == (identJob)) {
                _jobApplicables.remove(jobIn);
                break;
            }
        }
        if (productionBoard) {
            Map<Integer, List<Job>> profileJobMap = _modelJobMap.get(job.getModele_name());
            if (profileJobMap != null) {
                List<Job> jobsForProfile = profileJobMap.get(job.getIdent_profile());

                if (jobsForProfile != null)
                for (Job jobIn : jobsForProfile) {
                    if (jobIn.getIdent_job() == (identJob)) {
                        jobsForProfile.remove(jobIn);
                        // Leaving the loop right after remove avoids a
                        // ConcurrentModificationException from the for-each iterator.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Replaces the first job with the same ident_job at its current index, so order is kept; an
     * unknown ident changes nothing and adds nothing. The map entry is found using the new job's
     * model and profile.
     */
    public void updateJob(Job job, boolean productionBoard) {
        int identJob = job.getIdent_job();
        for (int j = 0, k = _jobApplicables.size(); j < k; j++) {
            Job jobIn = _jobApplicables.get(j);
            if (jobIn.getIdent_job() == (identJob)) {
                this._jobApplicables.set(j, job);
                if (!productionBoard)
                    return;
                Map<Integer, List<Job>> profileJobMap = _modelJobMap.get(job.getModele_name());
                if (profileJobMap != null) {
                    List<Job> jobsForProfile = profileJobMap.get(job.getIdent_profile());
                    for (int i = 0, n = jobsForProfile.size(); i < n; i++) {
                        Job jo = jobsForProfile.get(i);
                        if (jo.getIdent_job() == (identJob)) {
                            jobsForProfile.set(i, job);
                            break;
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * True when any profile of the table set by setTable, read through the AsproData from
     * setAsproData, has this ident.
     */
    boolean checkIfInTable(Node table, int identPr) {
        List<Profil> profils = getAsproData().getProfiles(this._table, false);
        for (int i = 0; i < profils.size(); i++) {
            Profil pr = profils.get(i);
            if (pr.getIdent_profile() == identPr) {
                return true;
            }
        }
        return false;

    }

    /**
     * Counts jobs with the same name, and the job being checked normally counts itself, so a count
     * above 1 means another job has the name. Other boards search all applicable jobs; a table
     * board searches only the same model and profile. For the names A, B, A the count reaches 2 at
     * the third job and true is returned.
     */
    public boolean checkDuplicate(Job job) {
        String jobNameRef = job.getJob_name();
        int nbJobs = 0;
        if (!this.getType().equals(PB_TABLE)) {
            for (Job jobIn : this._jobApplicables) {
                if (jobIn.getJob_name().equals(jobNameRef))
                    nbJobs++;
                if (nbJobs > 1) {
                    return true;
                }
            }
            return false;
        }
        Map<Integer, List<Job>> profileJobMap = this._modelJobMap.get(job.getModele_name());
        if (profileJobMap != null) {
            List<Job> jobs = profileJobMap.get(job.getIdent_profile());
            for (Job jobIn : jobs) {
                if (jobIn.getJob_name().equals(jobNameRef))
                    nbJobs++;
                if (nbJobs > 1) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Asks the project data for the model files under the process node.
     */
    public List<Node> getFilesInProcess() {
        ProjectData pdata = (ProjectData) (_ctx.getInput(DataModelManager.class).getDataModel("PROJECT"));

        return pdata.getFilesInProcess(this._processNode);
    }


    public List<Node> getModels() {
        return _models;
    }

    /**
     * Tries each job directory in order with the name appended and returns the first path that
     * exists, or null. For the paths d1 and d2 with job j, where only d2/j exists, the result is
     * d2/j.
     */
    public String getJobPath(String jobName) {

        String jobPath = null;
        for (String path : _jobPath) {
            path += File.separatorChar + jobName;
            File f = new File(path);
            if (f.exists()) {
                jobPath = path;
                break;
            }
        }
        return jobPath;
    }

    /**
     * True when the model, or the model and profile, has no jobs or its first job is numbered -5.
     * False only when that first job's status is Ok_Exec or its translated label. Jobs come from
     * _jobList filtered in list order, and a null profile takes every profile of the model.
     */
    public boolean hasDependency(Profil profil, Node model) {
        boolean status = true;
        String modelName = model.getName();
        List<Job> jobs = null;
        if (profil != null) {
            jobs = getDataForProfileAndModel(profil, modelName, false);
        } else {
            jobs = getDataForModel(modelName);
        }

        if (jobs == null || jobs.size() == 0)
            return true;
        Job job = jobs.get(0);
        int jobNumber = job.getJob_number();
        if (jobNumber == -5)
            return status;
        String statusExec = job.getStatus_exec();
        if (statusExec.equals("Ok_Exec") || statusExec.equals(Translator.translate("STATUS_OK_EXEC"))) {
            status = false;
        }

        return status;
    }

    /**
     * With isLoad, reads the applicable map and may return null. Otherwise it filters the full
     * _jobList into a new list, which can include -5 jobs.
     */
    public List<Job> getDataForProfileAndModel(Profil profile, String modelNameRef, boolean isLoad) {
        if (isLoad) {
            Map<Integer, List<Job>> profileJobs = _modelJobMap.get(modelNameRef);
            return profileJobs != null ? profileJobs.get(profile.getIdent_profile()) : null;
        } else {
            List<Job> data = new ArrayList<>();
            List<Job> jobList = getJobs();
            for (int compt = 0; jobList != null && compt < jobList.size(); compt++) {
                Job job = jobList.get(compt);
                if (job.getModele_name().equals(modelNameRef)) {
                    if (profile.getIdent_profile() == job.getIdent_profile()) {
                        data.add(job);
                    }
                }
            }
            return data;
        }
    }

    /**
     * Filters the full job list, -5 jobs included, into a new list for one model.
     */
    public List<Job> getDataForModel(String modelNameRef) {
        List<Job> data = new ArrayList<>();
        List<Job> jobList = getJobs();
        for (int compt = 0; jobList != null && compt < jobList.size(); compt++) {
            Job job = jobList.get(compt);
            if (job.getModele_name().equals(modelNameRef)) {
                data.add(job);
            }
        }
        return data;
    }

    /**
     * Walks from the process up through its parents, putting each name in front with a separator
     * after it. A process P under folder F gives "P/" and then "F/P/". A process board drops the
     * trailing separator to give "F/P". Other boards append one model name or "first - last", and
     * a table board adds " : " and the table name.
     */
    public String getNameForFrame() {
        Node process = this.getProcessNode();
        Vector<Node> allNodes = new Vector<Node>();
        while (process != null) {
            allNodes.addElement(process);
            process = this._projectData.getParent(process);
        }
        String fullPath = "";
        for (int i = 0; i < allNodes.size(); i++) {

            Node el = allNodes.elementAt(i);
            fullPath = el.getName() + File.separatorChar + fullPath;
        }
        if (this.getType().equals(PB_PROCESS)) {
            return fullPath.substring(0, fullPath.length() - 1);
        } else {
            List<Node> models = this.getModels();
            if (models != null) {
                if (models.size() == 1) {
                    Node mod = models.get(0);
                    fullPath = fullPath + mod.getName();
                } else if (models.size() > 0) {
                    Node modFisrt = models.get(0);
                    Node modLast = models.get(models.size() - 1);
                    fullPath = fullPath + modFisrt.getName() + " - " + modLast.getName();
                }
            }
            if (this.getType().equals(PB_TABLE)) {
                return fullPath + " : " + this._tableNode.getName();
            } else {
                return fullPath;
            }
        }
    }


    /**
     * Delegates to JobData for the current process and the named model.
     */
    JobData.JobStat getJobStats(String modelName) {
        return _jobData.getJobStats(_process, modelName);

    }

    public List<Job> getJobApplicable() {
        return _jobApplicables;
    }

    public List<Job> getJobNonApplicable() {
        return this._jobNonApplicables;
    }

    public List<Job> getJobs() {
        return this._jobList;
    }

    public void setTable(AsproTable table) {
        this._table = table;
    }

    public void setTableNode(Node table) {
        this._tableNode = table;
    }

    public AsproTable getTable() {
        return this._table;
    }

    public Node getTableNode() {
        return this._tableNode;
    }

    public void setModels(List<Node> models) {
        this._models = models;
    }

    public AsproData getAsproData() {
        return this._asproData;
    }

    public void setAsproData(AsproData asproData) {
        this._asproData = asproData;
    }

    public boolean isInsert() {
        return isInsert;
    }

    public void setInsert(boolean isInsert) {
        this.isInsert = isInsert;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public JobData getJobData() {
        return _jobData;
    }

    public void setJobData(JobData jobData) {
        this._jobData = jobData;
    }

    public String getType() {
        return this.type;
    }

    public void setType(
            String type) {

        this.type = type;
    }

    public String getView() {
        return this.view;
    }

    public void setView(
            String view) {

        this.view = view;
    }

    public ProjectData get_projectData() {
        return this._projectData;
    }

    public void set_projectData(ProjectData _projectData) {
        this._projectData = _projectData;
    }

}
