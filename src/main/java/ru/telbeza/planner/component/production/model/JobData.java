/*
 * Keeps a per-process cache of jobs and job statistics, and keeps it current as jobs change. Each
 * process has a ProcessData entry in _processData, keyed by the process id as a string. getJobs
 * lazily fills the entry's job list through load(). insert, update and delete patch that list,
 * reset the entry's statistic cache and then call computeStats synchronously. computeStats walks
 * the entry's model map, sorts each job status into process-wide totals, and fills per-model,
 * per-table JobStat counters under keys of the form model + "&" + table id.
 */
package ru.telbeza.planner.component.production.model;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.common.GenDataModel;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AssociationSet;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.JobStatus;
import ru.telbeza.planner.data.ModelAssociation;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.TableAssociation;
import ru.telbeza.planner.thread.SwingTask;
import ru.telbeza.planner.thread.Task;
import ru.telbeza.planner.thread.ThreadManager;
import ru.telbeza.utils.Translator;

public class JobData extends GenDataModel{

	/**
	 * Keyed by "" + process id, e.g. process 12 is stored under "12"; every lookup in this class
	 * builds the key the same way.
	 */
	private ConcurrentHashMap<String,ProcessData> _processData;
	  
	  /**
	   * Counters for one model and one table, stored in ProcessData._jobstats and filled by
	   * computeStats; a fresh JobStat starts with every counter at zero.
	   */
	  public static class JobStat{
	    public int _nbProfOK = 0;
	    public int _nbSub = 0;
	    public int _nbProfNOK = 0;
	    public int _nbUsedProf = 0;
	    public int _nbNonApplicableProf = 0;
	    public int _nbOkAnalVal = 0;
	    public int _nbCheckedVal = 0;
	    public int _nbError = 0;
	    public int _nbALive = 0;

	    JobStat(){
	      ;
	    }
	    JobStat(int nbProfOK,int nbProfWait,int nbProfNOK,int nbUsedProf, 
              int nbNonApplicableProf, int nbOkAnalVal, int nbSubVal, int nbTotalVal, 
                                                             int nbCheckedVal, int nbError){
	      this._nbProfOK = nbProfOK;
	      this._nbSub = nbProfWait;
	      this._nbProfNOK = nbProfNOK;
	      this._nbUsedProf = nbUsedProf;
	      this._nbNonApplicableProf = nbNonApplicableProf;
	      this._nbOkAnalVal = nbOkAnalVal;
	      this._nbCheckedVal = nbCheckedVal;
	      this._nbError = nbError;
	    }

	  }

	  /**
	   * Read by computeStats: a submitted job whose job number matches an entry's number counts as
	   * alive rather than as submitted. Nothing in this class adds to the list.
	   */
	  public ArrayList<AliveJobInfo> aliveJobs = new ArrayList<AliveJobInfo>();
	  public static class AliveJobInfo{
	    public String number;
	    public String executionTime;
	    public AliveJobInfo(String n, String e){
	      number = n;
	      executionTime = e;
	    }
	  }
	  
	  /**
	   * Only the exact value "disable" turns the flag on; when the property is absent or holds any
	   * other value it stays off, and computeStats then does not call reinitMap on an existing
	   * entry.
	   */
	  private static final boolean DISABLE_OPTIMIZE_STATISTCS = System.getProperty("planner.optimize.statistics",
      "enable").equals("disable");

  /**
   * While true, getStatForProcess returns null without computing anything; callers must call
   * setInitStat(false) first.
   */
  private boolean _initstat = true;
  
  public void setInitStat(boolean initstat){
    _initstat = initstat;
  }  
  
	  public JobData(GDContext ctx){
	    super(ctx);
	    _processData = new ConcurrentHashMap<String,ProcessData>();
	    
	    subscribe(TableAssociation.class.getName(), null, null, false);
	    subscribe(ModelAssociation.class.getName(),null, null, false);
	    subscribe(AssociationSet.class.getName(), null, null, false);
	    subscribe(ModelAssociation.class.getName(),null, null, false);
  }

	  public Map<String, ProcessData> getProcessData(){
	    return _processData;
	  }
  /**
   * Does nothing if the entry already has a job list. Otherwise it reuses the existing
   * ProcessData, or creates one, and reloads the jobs from the "DATA" service ordered by ident_job
   * descending, so newest jobs come first. A null result leaves an empty list, so the entry is
   * still marked as loaded.
   */
  public void load(GProcess process){
    if(process != null){
      ProcessData data = _processData.get(""+process.getIdent_process());
      if(data == null || data._jobs == null){
        if(data == null)
          data = new ProcessData(process, this.getContext());
        DataServiceI dataservice = (DataServiceI)
        this.getContext().getInput(ServiceManager.class).get("DATA");
        data._jobs = new CopyOnWriteArrayList<Job>();

        @SuppressWarnings("unchecked")
		List<Job> jobs = (List<Job>)dataservice.loadKids(process,Job.class,"ident_job DESC");

        if(jobs != null){
          data._jobs.addAll(jobs);
        }

        _processData.put(""+process.getIdent_process(), data);
      }
    }

  }

  /**
   * Recomputes statistics for every process that uses the profile's table: each table node's
   * parent holds the process id in its id_oracle property. Integer.parseInt throws if that
   * property is missing or not numeric.
   */
  public void reinitStat(Profil prof){
    String identTable = prof.getIdent_table()+"";

    ProjectData pdata =
    (ProjectData)this.getContext().getInput(DataModelManager.class).getDataModel("PROJECT");

    List<Node> processUsingTable = pdata.getNodesFromIdDatabase(identTable,"table");

    for(Node node : processUsingTable){
      int identParent = node.getParentId();
      if(identParent != 1){//1 = ident du node top root
        Node parent = pdata.getNode(identParent);
        String idProc = pdata.getPropertyValue(parent, "id_oracle");
        computeStats(Integer.parseInt(idProc));
      }
    }

  }
  
  /**
   * Drops only the job list and keeps the ProcessData with its statistics, so the next getJobs
   * call reloads the jobs from the data service.
   */
  public void unload(GProcess process){
    if(process != null){
      ProcessData data = _processData.get(""+process.getIdent_process());
      
      if(data != null && data._jobs !=  null){
        data._jobs.clear();
        data._jobs = null;
      }
    }
  }
  
  
  
  /**
   * Looks up _jobstats with the model name exactly as given; computeStats itself writes keys that
   * carry an "&" table suffix.
   */
  public JobStat getJobStats(GProcess process,String modelName){
    ProcessData data = _processData.get(""+process.getIdent_process());
    return  data == null?null:data._jobstats.get(modelName);
  }

  /**
   * Keys look like "M1&42"; the text before the first "&" is the model name, so "M1&42" matches
   * model "M1". Keys with no "&", or with "&" at position 0, are skipped.
   */
  public boolean existJobsForProcessModel(GProcess process,String modelName){
    boolean status = false;

    ProcessData data = _processData.get(""+process.getIdent_process());
    if(data == null)
       return status;

    Enumeration<String> enumValues = data._jobstats.keys();
    while(enumValues.hasMoreElements()){
      String name = enumValues.nextElement();
      if(name == null)
        continue;
      int index = name.indexOf("&");
      if(index <= 0)
        continue;

      String modname = name.substring(0,index);
      if(modname.equals(modelName)){
         status = true;
         break;
      }

    }

    return status;
  }
  
  /**
   * Builds the same key computeStats writes, e.g. model "M1" and table "42" give "M1&42"; a job
   * with no profile is stored under table -1.
   */
  public JobStat getJobStats(GProcess process,String modelName,String ident_database){
    ProcessData data = _processData.get(""+process.getIdent_process());
    
    return  data == null?
        null:data._jobstats.get(modelName+"&"+ident_database);
  }


  /**
   * Raw status codes. computeStats matches each status against these codes and also against the
   * translated labels in the lists below, so both forms are recognised.
   */
  public static final String okExec = "Ok_Exec";
  public static final String okScript = "Ok_Script";
  public static final String okBuild = "Ok_Build";
  public static final String okAnal = "Ok_anal";
  public static final String sub = "Sub";
  public static final String subTo2 = "Sub_TO2";
  public static final String subAuto = "Sub_auto";
  public static final String checked = "checked";
  public static final String okJob = "Ok_job";

  /**
   * Filled once in the static block with translated labels; the constructor sizes are only initial
   * capacities.
   */
  public static ArrayList<String> submittedStatusList = new ArrayList<String>(3);
  public static ArrayList<String> okStatusList = new ArrayList<String>(6);
  public static ArrayList<String> errStatusList = new ArrayList<String>(8);
  static{

    submittedStatusList.add(Translator.translate("Sub"));
    submittedStatusList.add(Translator.translate("Sub_auto"));
    submittedStatusList.add(Translator.translate("Sub_TO2"));

    okStatusList.add(Translator.translate("Ok_Script"));
    okStatusList.add(Translator.translate("Ok_Exec"));

    errStatusList.add(Translator.translate("Err"));
    errStatusList.add(Translator.translate("Err_Script"));
    errStatusList.add(Translator.translate("Err_Exec"));
    errStatusList.add(Translator.translate("Err_Sub"));
    errStatusList.add(Translator.translate("Err_Build"));
    errStatusList.add(Translator.translate("Err_Anal"));
    errStatusList.add(Translator.translate("Err_post"));
    errStatusList.add(Translator.translate("Err_job"));
  }

  /**
   * Rebuilds the statistics of one process. The process totals (running, done, submitted, error)
   * count every job. The per-table JobStat counters count only jobs that have a usable profile,
   * and they split into applicable and non-applicable jobs. Process totals are written at the end,
   * after every model has been walked.
   */
  @SuppressWarnings("unchecked")
public void computeStats(int idProcess){
    int running = 0;
    int done = 0;
    int submitted = 0;
    int error = 0;

	    GProcess process = new GProcess();
    process.setIdent_process(idProcess);
    
    ProjectData pdata =
      (ProjectData) this.getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
    AsproData adata =
      (AsproData) this.getContext().getInput(DataModelManager.class).getDataModel("ASPRO");

    //Recherche les tables dont on utilise les profils dans le process
    Node processNode = pdata.getNodeFromIdDatabase(idProcess, "process");
    List<Node> tables = pdata.getTablesProfileInProcess(processNode,false);
    if(tables != null && tables.size() != 0){
      for(Node table : tables){
        AsproTable t = new AsproTable();
        t.setIdent_table(Integer.parseInt(pdata.getProperty(table, "id_oracle").getValue()));
        adata.getProfiles(t,false);
      }
    }

    // The entry is created here if it is missing, so computeStats works even for a process whose
    // jobs were never loaded.
    ProcessData data = _processData.get(""+idProcess);

    if(data == null){
      data = new ProcessData(process,this.getContext());
      _processData.put(""+process.getIdent_process(), data);
    }
    else{
      if(DISABLE_OPTIMIZE_STATISTCS)
        data.reinitMap(process);
    }

	    Map<String,  JobStatus> nonApplicable = new HashMap<String,  JobStatus>();
    Map statsbyDateMap_ = data.getDateStatsMap();
    // The per-date map is emptied on every run; the loop below does not refill it.
    statsbyDateMap_.clear();


	    for(String modeleName : data.getModelsHash().keySet()){

      Iterator profileIter = ((Map) data.getModelsHash().get(modeleName)).entrySet().iterator();
			  
			  JobStat statsTable = null;
	      // Removes this model's old per-table counters so the profile walk below recounts them
	      // from zero rather than adding to the previous run.
	      for(Map.Entry<String, JobStat> e : data._jobstats.entrySet()) {
	        String key = e.getKey();
	        if (key.startsWith(modeleName + "&")) {
	          data._jobstats.remove(key);
	        }
	      }

      while(profileIter.hasNext()){
        Map.Entry entry2 = (Map.Entry) profileIter.next();
        ProcessData.JobDesc JobDesc = (ProcessData.JobDesc) entry2.getValue();

        JobStatus job = JobDesc._job;

        int identProfil = job.getIdent_profile();
        int identAspro = -1;
        // Profile id 0 means no profile, so the job is grouped under table -1, e.g. key "M1&-1".
        if(identProfil != 0){
          identAspro = adata.getTableIdFromProfile(identProfil);
          statsTable = data._jobstats.get(modeleName + "&" + identAspro);
        }else{
          statsTable = data._jobstats.get(modeleName + "&" + (-1));
        }



        if(statsTable == null)
          statsTable = new JobStat();
        // The put stores the counter whether it was found or new, so later jobs of the same model
        // and table add to the same JobStat.
        data._jobstats.put(modeleName + "&" + identAspro, statsTable);

        String status = job.getStatus_exec();
        ProcessData.Stats sta = new ProcessData.Stats();

        // Order matters: a status is tested as submitted first, then ok, then "wait", then error,
        // and only the first match counts. A status that matches none of them, such as Ok_anal, is
        // left out of the process totals.
        if(status.startsWith(sub) || submittedStatusList.contains(status)){
          running++;
          sta.setRunning(sta.getRunning()+1);
        }
        else if(status.equals(okExec) || status.equals(okScript)  || okStatusList.contains(status)){
          done++;
          sta.setDone(sta.getDone()+1);
        }
        else if(status.equals("wait") || status.equals(Translator.translate("STATUS_WAIT"))){
          submitted++;
          sta.setSubmitted(sta.getSubmitted()+1);
        }
        else if(status.startsWith("Err") || errStatusList.contains(status)){
          error++;
          sta.setError(sta.getError()+1);
        }


        String modelName = job.getModele_name();

        // Jobs with a negative profile id, or with id 0 but a non-empty profile name, are already
        // in the process totals but are kept out of every per-table counter.
        if(job.getIdent_profile() < 0 || (job.getIdent_profile() == 0 && !job.getProfile_name().equals(""))){
          continue;
        }
        if(JobDesc._applicable){
          boolean contains = false;
          String statusCheck = job.getStatus_list();

          // Ok jobs always add to _nbProfOK; the list status then also adds either a checked count
          // or an error count, and adds neither if it is null or anything else.
          if(status.equals(okExec) || status.equals(okScript) || okStatusList.contains(status)){

            if(statsTable != null)
              statsTable._nbProfOK++;

            if(statusCheck != null && (statusCheck.equals(checked) || statusCheck.equals(Translator.translate("STATUS_CHECKED"))))
            {
                if(statsTable != null)
                   statsTable._nbCheckedVal++;
            }
            else if(statusCheck != null && (statusCheck.startsWith("Err")  || errStatusList.contains(statusCheck) ||  statusCheck.equals(Translator.translate("STATUS_ERR_JOB"))))
            {
              if(statsTable != null)
                statsTable._nbError++;
            }
          }
          else if(status.equals(sub) || status.equals(subAuto) ||  status.equals(subTo2) || submittedStatusList.contains(status) ) {
            if(statsTable != null){
               // Linear search of aliveJobs by job number as a string; a match adds to _nbALive,
               // otherwise the job adds to _nbSub.
               String jobNumber = String.valueOf(JobDesc._job.getJob_number());
               for(int ind=0;ind<aliveJobs.size();ind++)
               {
            	   if(aliveJobs.get(ind).number.equals(jobNumber))
            	   {
            		     contains = true;
                       break;
            	   }
               }
               if(contains)
                     statsTable._nbALive++;
               else       
                     statsTable._nbSub++;
            }
          }
          else if(status.equals("Ok_anal") || status.equals(Translator.translate("STATUS_OK_ANAL"))){
            if(statsTable != null)
              statsTable._nbOkAnalVal++;
          }

          else if(status.equals("Ok_Build") || status.equals(Translator.translate("STATUS_OK_BUILD"))){
            // built jobs are neither counted as ok nor as not ok
          }
          else{
            // Any status not handled above, errors included, counts as not ok for the table.
            if(statsTable != null)
              statsTable._nbProfNOK++;
          }


          // Every applicable job with a usable profile adds one here, whatever its status,
          // Ok_Build included.
          if(statsTable != null)
            statsTable._nbUsedProf++;

        }
        else{
          // A non-applicable profile is counted once per model and profile id: the first job for
          // "M1&7" adds one, and later jobs with the same key are skipped.
          if (nonApplicable.get(modelName + "&" + job.getIdent_profile()) == null &&
              (job.getIdent_profile() <= 0 ||
               (job.getIdent_profile() > 0 &&
                nonApplicable.get(modelName + "&" + job.getIdent_profile()) == null))) {
            if (statsTable != null)
              statsTable._nbNonApplicableProf++;
            nonApplicable.put(modelName + "&" + job.getIdent_profile(), job);
          }
        }

      }
    }

    // These totals cover every model of the process; they replace the previous values rather than
    // adding to them.
    data.setRunning(running);
    data.setError(error);
    data.setSubmitted(submitted);
    data.setDone(done);
    
  }//end compute JobStat


  public ProcessData getProcessData(int processId) {
    return _processData.get(Integer.toString(processId));
  }

  /**
   * Both overloads go through the int version; the job only supplies its process id.
   */
  private void computeStats(Job job, boolean background){
    computeStats(job.getIdent_process(), background);
  }

  /**
   * With background set, the count runs as a SwingTask on the ThreadManager and an
   * UPDATE_JOB_STATISTICS message is sent when it finishes. The synchronous path sends no message,
   * and every call in this class passes false.
   */
  private void computeStats(final int processId, boolean background){
    if(background){
      Task task = new SwingTask(){
        public void execute(){
          computeStats(processId);
        }

        public void onFinish(){
          Messaging.instance().send(
              new Message("UPDATE_JOB_STATISTICS", null));
        }
      };
      ThreadManager.instance().execute(task);
    }
    else{
      computeStats(processId);
    }
  }

  /**
   * Returns null for a null process or if loading throws. The returned list is the cached list
   * itself, so changes made through insert, update and delete show up in it.
   */
  @SuppressWarnings("unchecked")
public List<Job> getJobs(GProcess process){
    try{
      if(process == null)
        return null;

      ProcessData data = _processData.get(""+process.getIdent_process());
      if(data == null || data._jobs == null){
        this.load(process);
        data = _processData.get(""+process.getIdent_process());
      }
      return data._jobs;
    }catch(Exception ex){
      return null;
    }
  }

  public List getJobs(int processId){
    GProcess process = new GProcess();
    process.setIdent_process(processId);
    return this.getJobs(process);
  }

  /**
   * The type of the first element decides the branch, and every element is treated as that type.
   * For jobs, the process is taken from the first job, and all of them are assumed to belong to
   * it.
   */
  @SuppressWarnings("unchecked")
public boolean insert(List jobs) {
    if(jobs == null || jobs.isEmpty())
      return false;

    Object ob = jobs.get(0);
    if(ob instanceof Job){
      Job job =  (Job)jobs.get(0);
      ProcessData processData =
        _processData.get(""+job.getIdent_process());
      if(processData != null){
        if(processData._jobs != null){
          for(int i=0;i<jobs.size();i++){

            job =  (Job)jobs.get(i);
            // Each job is put at the front, so the list stays newest-first. Inserting [A, B] into
            // [X] gives [B, A, X].
            if(processData._jobs.isEmpty())
              processData._jobs.add(job);
            else{
              processData._jobs.add(0, job);
            }

          }
        }
        // Runs even when the job list is not loaded, so the cached statistics are reset either
        // way.
        processData.reinitStatisticCacheAfterInsert(jobs);
      }
      this.computeStats(job, false);
    }else if(ob instanceof ModelAssociation){
      // A model association leads to a file node through ident_task; the file's parent is the
      // process, whose id_oracle property gives the process to recount.
      ModelAssociation ma = (ModelAssociation)ob;
      ProjectData pdata =
        (ProjectData) this.getContext().getInput(DataModelManager.class).getDataModel("PROJECT");

      Node file = pdata.getNodeFromIdDatabase(ma.getIdent_task(),"file");
      Node process = pdata.getParent(file);
      String idDatabase =  pdata.getPropertyValue(process, "id_oracle");

      this.computeStats(Integer.parseInt(idDatabase), false);
    }
    return true;
  }

  @SuppressWarnings("unchecked")
public boolean update(List jobs) {
   if(jobs == null || jobs.isEmpty())
      return false;

   Object ob = jobs.get(0);   
   if(ob instanceof Job){
      Job job =  (Job)jobs.get(0);
      ProcessData processData =
                _processData.get(""+job.getIdent_process());
      if(processData != null){
        if(processData._jobs != null){
          // Each incoming job replaces the cached job with the same ident_job at the same index;
          // incoming jobs missing from the cache are not added.
          for(Job job1 : (List<Job>)jobs){
            Iterator<Job> iter2 = processData._jobs.iterator();
            int count = 0;
            while(iter2.hasNext()){
              Job job2 = iter2.next();
              if(job2.getIdent_job() == job1.getIdent_job()){
                processData._jobs.set(count,job1);
                break;
              }
              count++;
            }
          }
        }
        processData.reinitStaticCacheAfterUpdate(jobs);
      }
      this.computeStats(job, false);
   }
   return true;
  }

  @SuppressWarnings("unchecked")
public boolean delete(List jobs) {
    if(jobs == null || jobs.isEmpty())
      return false;

    Object ob = jobs.get(0);
    if(ob instanceof Job){
      Job job =  (Job)jobs.get(0);
      ProcessData data = _processData.get(""+job.getIdent_process());
      if(data != null){

          // For each job to delete, only the first cached job with the same ident_job is removed.
          if(data._jobs != null){
            for(int i=0;i<jobs.size();i++){
              Iterator iter = data._jobs.iterator();
              while(iter.hasNext()){
                Job job2 = (Job)iter.next();
                if(job2.getIdent_job() == ((Job)jobs.get(i)).getIdent_job()){
                  data._jobs.remove(job2);
                  break;
                }
              }
            }

          }
          data.reinitStatisticCacheAfterDelete();
      }
      this.computeStats(job, false);
    }

    return true;
  }
  
  /**
   * Delegates to the process's ProcessData; returns null when the process has no entry yet, for
   * example before computeStats or getJobs has created one.
   */
  public Vector<Integer> getProcessValues(HashMap<Node,List<Integer>> identTables, 
  		List<Node> uniqueFiles, int idDatabaseProcess, Node process)
  {
  	ProcessData data = _processData.get(""+idDatabaseProcess);
  	
  	return (data != null)?data.getProcessValues(process, identTables, uniqueFiles, idDatabaseProcess):null;
  }
 
  /**
   * Always reports success and locks nothing; unlock below does the same.
   */
  public boolean lock(List data,String user) {return true;}

  public boolean unlock(List data) {return true;}



  /**
   * Collects the process's files and hands them to the "PROCESS" data model's getProcessValues.
   * Returns null while _initstat is set, when the process has no id_oracle value, or when it has
   * no files.
   */
  public Vector<Integer> getStatForProcess(Node process){
    if(this._initstat)
      return null;

    ProjectData pdata =
      (ProjectData) this.getContext().getInput(DataModelManager.class).getDataModel("PROJECT");

    String idDatabaseProcess = pdata.getPropertyValue(process,"id_oracle");
    if(idDatabaseProcess == null || idDatabaseProcess.isEmpty())
      return null;

    List<Node> files = pdata.getFilesInProcess(process);
    if(files == null || files.size() == 0)
      return null;

    JobData jdata =
      (JobData) this.getContext().getInput(DataModelManager.class).getDataModel("PROCESS");

    Vector<Integer> values = null;

    HashMap<Node, List<Integer>> allAssociations = new HashMap<Node, List<Integer>>();
    List<Node> uniqueFiles = new ArrayList<Node>();


    for(Node file : files){

      // Files with table associations are passed with their table ids. Files without them go to
      // uniqueFiles, unless their path property is the empty string.
      List<Integer> idents = pdata.getIdentTableAssociationsForFile(file,false);
      if(idents.size() != 0){
        allAssociations.put(file, idents);
      }else{
        String path = pdata.getPropertyValue(file, "path");
        if(path == null || !path.equals(""))
          uniqueFiles.add(file);
      }
    }

    values = jdata.getProcessValues(allAssociations, uniqueFiles,
        Integer.parseInt(idDatabaseProcess), process);
    return values;
  }
  
}
