/*
 * Keeps an in-memory cache, for one process, of the latest job status per model and profile, and
 * turns per-model job statistics into eight summary counters for display. The constructor calls
 * initMap, which loads the process's job statuses through the DATA service and fills modelsHash_;
 * reinitMap, the insert, update and delete hooks and the rename and add methods then keep that
 * cache in step with later changes. The two getProcessValues overloads do not use modelsHash_:
 * they combine profile counts from the ASPRO data model with statistics from the PROCESS data
 * model, and both return the same counters in the same order.
 */
package ru.telbeza.planner.component.production.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.JobStatus;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;

public class ProcessData {

	/**
	 * Plain counters that this class stores through its setters and does not compute itself.
	 */
	private int running_ = 0, submitted_ = 0, error_ = 0, done_ = 0;
	/**
	 * Model name, then profile id, then the JobDesc for that pair, so there is at most one cached
	 * job per model and profile.
	 */
	private Map<String, Map<Integer, JobDesc>> modelsHash_ = null;
	private Map<Long, Stats> dateStatsMap_ = null;
	CopyOnWriteArrayList<Job> _jobs = null ;
	/**
	 * Cleared by reinitMap together with the model cache.
	 */
	ConcurrentHashMap<String, JobData.JobStat> _jobstats = new ConcurrentHashMap<String, JobData.JobStat>();
	private GProcess _process = null;
	private GDContext context_ = null;
	
	/**
	 * Static, so it is shared by every instance; each constructor empties it when it is set.
	 */
	public static List<JobStatus> sharedJobStatus_ = null;

	public GProcess getProcess() {
		return _process;
	}

	/**
	 * Mapping models->profiles->jobs issus d'une requete DATA
	 * sur les jobstatus.
	 */

	protected void initMap(GProcess process) {
		Map<Integer, JobDesc> jobsHash = null;
		Map<String, JobStatus> hashNonApp = new HashMap<String, JobStatus>();
		DataServiceI dataservice = (DataServiceI) context_.getInput(ServiceManager.class).get("DATA");
		// Rows come newest first (ident_job DESC), so the first applicable row met for a model and
		// profile is the most recent one.
		List<JobStatus> jobStatus = dataservice.loadKids(process,JobStatus.class,"ident_job DESC" );
		String key = null;
		Map<String, Integer> hashIdProf = new HashMap<String,Integer>();
		for (int i=0; i<jobStatus.size(); i++) {
			JobStatus job = jobStatus.get(i);
			// Rows that belong to another process are ignored.
			if (job.getIdent_process() == process.getIdent_process()) {				
				String modelName = job.getModele_name();
				// profils négatifs ou profil 0 nommé ignorés
				if (!(job.getIdent_profile() >= 0 && (job.getIdent_profile() != 0 || job.getProfile_name().equals(""))))
					continue;
				// hashIdProf is filled only for applicable rows, so once one was taken, every
				// older row for that pair, -5 markers included, is skipped.
				if (hashIdProf.containsKey(modelName+"&"+job.getIdent_profile()))
					continue;
				// The model entry is created even when the row is only a -5 marker, so the second
				// pass always finds a map for the model.
				jobsHash = modelsHash_.get(modelName);
				if (jobsHash == null) {
					jobsHash = new HashMap<Integer, JobDesc>();
					modelsHash_.put(modelName, jobsHash);
				}
				// job_number -5 marks a profile as non-applicable. Such rows are set aside and
				// applied after all applicable rows are placed. Only profiles above 0 are kept,
				// and a later marker for the same key overwrites an earlier one, leaving the
				// oldest one read.
				if (job.getJob_number() == -5) {
					if (job.getIdent_profile() > 0) {
						key = "";
						key = key + modelName + "&" + job.getIdent_profile();
						hashNonApp.put(key, job);
					}
				} else {
					JobDesc jobDesc = jobsHash.get(job.getIdent_profile());
					if (jobDesc == null) {
						jobDesc = new JobDesc();
						jobDesc._job = job; // le job applicable dernier en base
						// SINON non applicable
						jobDesc._applicable = true;
						jobsHash.put(job.getIdent_profile(), jobDesc);
					}
					hashIdProf.put(modelName+"&"+job.getIdent_profile(), job.getIdent_profile());					
				}
			}
		}
		// Both work lists are emptied; jobStatus.clear() empties the list that loadKids returned.
		hashIdProf.clear();
		jobStatus.clear();
		// If an applicable job already exists for the profile, it stays as the shown job but is
		// flagged non-applicable; otherwise the marker row itself becomes the entry.
		Iterator<Map.Entry<String, JobStatus>> entrySetIt = hashNonApp.entrySet().iterator();
		while (entrySetIt.hasNext()) {
			JobStatus jobNonApp = entrySetIt.next().getValue();			
			String modelName = jobNonApp.getModele_name();
			jobsHash = modelsHash_.get(modelName);
			if(jobsHash == null)
				jobsHash = new HashMap<>();
			JobDesc jobDesc = jobsHash.get(jobNonApp.getIdent_profile());
			if (jobDesc != null) {
				jobDesc._applicable = false;				
			} else {
				jobDesc = new JobDesc();
				jobDesc._job = jobNonApp; // le job non applicable en base jobnumber=-5;
				jobDesc._applicable = false;
				jobsHash.put(jobDesc._job.getIdent_profile(), jobDesc);				
			}
		}
		hashNonApp.clear();
	}


	/**
	 * Both maps must exist before initMap runs, since it writes into modelsHash_.
	 */
	ProcessData(GProcess process, GDContext context) {
		modelsHash_ = new HashMap<String, Map<Integer, JobDesc>>();
		dateStatsMap_ = new HashMap<Long, Stats>();
		_process = process;
		this.context_ = context;
		initMap(process);
		if(sharedJobStatus_!=null)
			sharedJobStatus_.clear();
	}

	/**
	 * The cache is cleared first because initMap never replaces an existing JobDesc, so stale jobs
	 * would otherwise survive the reload.
	 */
	public void reinitMap(GProcess process) {
		modelsHash_.clear();
		_jobstats.clear();
		initMap(process);
	}

	/**
	 * Returns null when the process node has no files. Otherwise it returns eight ints: ok,
	 * ok-analysed, not ok, submitted, checked, error (from _nbError), total and alive.
	 */
	public Vector<Integer>  getProcessValues( Node process) {		
		
		ProjectData pdata=(ProjectData) this.context_.getInput( DataModelManager.class).getDataModel("PROJECT");
		JobData jdata = (JobData)context_.getInput(DataModelManager.class).getDataModel("PROCESS");
		List<Node> tables = pdata.getTablesProfileInProcess(process,false);	
		List<Node> files = pdata.getFilesInProcess(process);				
		
		if (files != null && ! files.isEmpty()) {		
			int okVal = 0, okAnalVal = 0, nokVal = 0, subVal = 0, checkedVal = 0, unCheckedVal = 0;
			int nbNonAppl = 0;
			int totalVal = 0;
			int nbProfiles = 0;
			int alive = 0;
			
			// A "process" node with no table has no profile, so all eight counters are zero.
			if (process.getType().equals("process") && tables == null) {
				// si pas de table associée => pas de profil => resultat nul
				Vector<Integer> vec = new Vector<Integer>();	
				vec.add(okVal);
				vec.add(okAnalVal);
				vec.add(nokVal);
				vec.add(subVal);
				vec.add(checkedVal);
				vec.add(unCheckedVal);
				vec.add(totalVal);
				vec.add(alive);
				return vec;
			}
				
			// For "process" nodes, nbProfiles sums the profile counts of every table, using the
			// table's numeric id_oracle property; a non-numeric value throws
			// NumberFormatException.
			if (process.getType().equals("process")) {
				
				Iterator<Node> itTables =  tables.iterator();		
				while(itTables.hasNext()) {
					Node table = itTables.next() ;
					AsproTable t = new AsproTable();
					AsproData adata=(AsproData) this.context_.getInput(DataModelManager.class).getDataModel("ASPRO");	 
					t.setIdent_table(Integer.parseInt(pdata.getProperty(table, "id_oracle").getValue()));	
					List<Profil> profiles = adata.getProfiles( t,false);
					nbProfiles += profiles.size();				
				}	
				
			}
			
			GProcess gprocess = new GProcess();
			String idDatabase = pdata.getProperty( process, "id_oracle").getValue();			
			Iterator<Node> itFiles = files.iterator();
			int nbModels = 0;
			
			while(itFiles.hasNext())	{
				Node fileNod = itFiles.next() ;
				String nameMod = fileNod.getName();
				String unixModelPath = pdata.getProperty( fileNod, "path").getValue();
				// pas de source => on ne lit pas les stats...
				if (unixModelPath == null || unixModelPath.equals(""))
					continue;				
				nbModels ++;
				// The same gprocess object is reused for every file, with its id parsed from the
				// process node's id_oracle property.
				gprocess.setIdent_process(Integer.parseInt(idDatabase));
				gprocess.setName(process.getName());
				JobData.JobStat stats = jdata.getJobStats(gprocess, nameMod) ;	
				if(stats != null) {					
					okVal += stats._nbProfOK;
					okAnalVal += stats._nbOkAnalVal;
					nokVal += stats._nbProfNOK;
					subVal += stats._nbSub;
					checkedVal += stats._nbCheckedVal;
					unCheckedVal += stats._nbError;
					nbNonAppl += stats._nbNonApplicableProf;					
					alive += stats._nbALive;
				}
			}
			
			// The total is set only for "process" nodes; others keep 0. Example: 2 models, 3
			// profiles and 1 non-applicable give 2*3-1 = 5. With no model read, nbNonAppl stays 0,
			// so the total is the profile count.
			if (process.getType().equals("process")) {
				if (nbModels != 0)
					totalVal = nbModels * nbProfiles - nbNonAppl;
				else
					totalVal = nbProfiles - nbNonAppl;				
			}
			Vector<Integer> vec = new Vector<Integer>();
			vec.add(okVal);
			vec.add(okAnalVal);
			vec.add(nokVal);
			vec.add(subVal);
			vec.add(checkedVal);
			vec.add(unCheckedVal);
			vec.add(totalVal);
			vec.add(alive);
			return vec;
		}
		
		return null;
	}
	
	/**
	 * Same eight counters, but each model is matched with its own linked tables (allAssociations)
	 * or with no table (uniqueFiles), and the process id is passed in. tables is used only for the
	 * null check.
	 */
	public Vector<Integer>  getProcessValues( Node process, HashMap<Node, List<Integer>> allAssociations, List<Node> uniqueFiles, int idDatabase) {		
		
		ProjectData pdata=(ProjectData) this.context_.getInput( DataModelManager.class).getDataModel("PROJECT");		
		JobData jdata = (JobData)context_.getInput(DataModelManager.class).getDataModel("PROCESS");
		List<Node> tables = pdata.getTablesProfileInProcess(process,false);			
		List<Node> files = pdata.getFilesInProcess(process);				
		if (files != null && ! files.isEmpty()) {			
			int okVal = 0, okAnalVal = 0, nokVal = 0, subVal = 0, checkedVal = 0, nbError = 0, nbNonAppl = 0;
			int totalVal = 0;
			int nbProfiles = 0;
			int nbAlive = 0;
			
			if (process.getType().equals("process") && tables == null) {
				// si pas de table associée => pas de profil => resultat nul
				Vector<Integer> vec = new Vector<Integer>();	
				vec.add(okVal);
				vec.add(okAnalVal);
				vec.add(nokVal);
				vec.add(subVal);
				vec.add(checkedVal);
				vec.add(nbError);
				vec.add(totalVal);
				vec.add(nbAlive);
				return vec;
			}			
						
			GProcess gprocess = new GProcess();				
			gprocess.setIdent_process(idDatabase);
			gprocess.setName(process.getName());
			
			
			if (allAssociations.size() > 0) {					
					
					// Each model and table pair counts that table's profiles on its own;
					// nbProfiles is reassigned per pair, not summed.
					Iterator<Node> itFiles =  allAssociations.keySet().iterator();		
					while(itFiles.hasNext())	{
						Node fileNod = itFiles.next() ;
						String nameMod = fileNod.getName();
						List<Integer> identTables = allAssociations.get(fileNod) ;
						if (identTables != null) {
							for( Integer idTable : identTables) {		
								// Recherche des résultats (statistiques) par modèle lié à une table sur les liaisons modèles / table						
								AsproTable t = new AsproTable();
								AsproData adata=(AsproData) this.context_.getInput(DataModelManager.class).getDataModel("ASPRO");	 
								t.setIdent_table(idTable);	
								List<Profil> profiles = adata.getProfiles( t, false);
								nbProfiles = profiles.size();
								
								JobData.JobStat stats = jdata.getJobStats(gprocess, nameMod, ""+idTable) ;	
								// Without stats, every profile of the table counts toward the
								// total. Example: table A has 4 profiles and stats with 1
								// non-applicable, table B has 2 profiles and no stats, so the
								// total is 3 + 2 = 5.
								if(stats == null){
									totalVal += nbProfiles ;
									continue;
								}									
								totalVal += (nbProfiles - stats._nbNonApplicableProf );
								okVal += stats._nbProfOK;
								okAnalVal += stats._nbOkAnalVal;
								nokVal += stats._nbProfNOK;
								subVal += stats._nbSub;
								checkedVal += stats._nbCheckedVal;
								nbError += stats._nbError;
								// nbNonAppl is overwritten, not summed, so it keeps the value
								// from the last stats read. nbNonAppl is never returned.
								nbNonAppl = stats._nbNonApplicableProf;
								nbAlive += stats._nbALive;
							}
					   }
				   }		
			}
			
			// Models with no table link are read under the table key "-1", and each adds exactly 1
			// to the total, whether or not stats exist.
			if (uniqueFiles != null && uniqueFiles.size() > 0) {
				
				Iterator<Node> itFiles =  uniqueFiles.iterator();		
				while(itFiles.hasNext())	{
					Node fileNod = itFiles.next() ;
					String nameMod = fileNod.getName();
					JobData.JobStat stats = jdata.getJobStats(gprocess, nameMod, "-1") ;	
					if(stats == null){
						totalVal ++;
						continue;
					}									
					totalVal ++;
					okVal += stats._nbProfOK;
					okAnalVal += stats._nbOkAnalVal;
					nokVal += stats._nbProfNOK;
					subVal += stats._nbSub;
					checkedVal += stats._nbCheckedVal;
					nbError += stats._nbError;
					nbNonAppl = stats._nbNonApplicableProf;
					nbAlive += stats._nbALive;					
				}
			}
			
			Vector<Integer> vec = new Vector<Integer>();
			vec.add(okVal);
			vec.add(okAnalVal);
			vec.add(nokVal);
			vec.add(subVal);
			vec.add(checkedVal);
			vec.add(nbError);
			vec.add(totalVal);
			vec.add(nbAlive);
			return vec;
		}		
		return null;
	}


	/**
	 * Changement du nom d'un modele
	 * @param oldFileName
	 * @param newFileName
	 */
	public void updateFileName(String oldFileName, String newFileName) {
		// Removing through the keySet iterator drops the entry from modelsHash_, so the value is
		// read before the removal. The loop stops at the first match. If the old name is absent
		// nothing changes; if the new name already exists, its jobs are replaced.
		Set<String> models = modelsHash_.keySet();
		Iterator<String> itModels = models.iterator();
		Map<Integer, JobDesc> jobsHash = null;
		while(itModels.hasNext()) {          
        	String nameMod = itModels.next();
        	jobsHash = null;
        	if (nameMod.equals(oldFileName)){
        		// get and remove
        		jobsHash = modelsHash_.get(nameMod);
        		itModels.remove() ;
        		break;
        	}        		
        }
		if (jobsHash != null)
			modelsHash_.put(newFileName, jobsHash);
		
	}
	
	/**
	 * Ajout d'un modele
	 * @param fileName
	 */
	public void addFileName(String fileName) {
		// Replaces any existing entry for that name, dropping its cached jobs.
		Map<Integer, JobDesc> jobsHash = new HashMap<Integer, JobDesc>();
		modelsHash_.put(fileName, jobsHash);		
	}

	/**
	 * Returns the live map, so changes made by callers are seen here.
	 */
	public Map<Long, Stats> getDateStatsMap() {
		return dateStatsMap_;
	}


	public Map<String, Map<Integer, JobDesc>> getModelsHash() {
		return modelsHash_;
	}


	public int getRunning() {
		return running_;
	}

	public int getSubmitted() {		
		return submitted_;
	}

	public int getError() {
		return error_;
	}

	public int getDone() {
		return done_;
	}



	public void setRunning(int running) {
		this.running_ =  running;
	}

	public void setSubmitted(int submitted) {
		this.submitted_ = submitted;
	}

	public void setError(int error) {
		this.error_ = error;
	}

	public void setDone(int done) {
		this.done_ = done;		
	}




	/**
	 * 1) cas d'un ou plusieurs jobs inseres, les jobstatus sont
	 * ajoutés au cache mémoire
	 * 
	 * 2) cas d'un ou plusieurs jobs modifiés, les jobstatus de même
	 * runnumber sont remplacés dans le cache mémoire
	 * 
	 *  3) cas d'un ou plusieurs jobs supprimes , le cache mémoire sera reinitialisé
	 */
	
	public void  reinitStatisticCacheAfterInsert( List<Job> jobs) {
				
		Iterator<Job> it = jobs.iterator();	
		while (it.hasNext()) {
			Job job = it.next();
			String modelName = job.getModele_name();			
			Map<Integer, JobDesc> jobsHash = modelsHash_.get(modelName);			
			// A non-applicable insert is recognised by job_number -5, run number -1 and a profile
			// above 0. An existing entry keeps its job and is only flagged. Unlike initMap, no
			// profile filtering happens for the other jobs.
			if ( job.getJob_number() == -5 && job.getJob_runnumber()== -1 && job.getIdent_profile() > 0 ) { 
				// j insere un non applicable
				if (jobsHash != null) {
					// j'insere un non applicable malgré un job existant en dessous
					JobDesc jobDesc =  jobsHash.get(job.getIdent_profile());
					if (jobDesc != null) {
						jobDesc._applicable = false;
					} else {
						// il n'existe pas de job en dessous, j'insere le job lui meme
						jobDesc = new JobDesc();
						// The cache holds a JobStatus built from the Job, not the Job itself.
						jobDesc._job =  new JobStatus(job);
						jobDesc._applicable = false;
						jobsHash.put(job.getIdent_profile(), jobDesc);
					}
				} else {
					// il n'existe pas de job en dessous, j'insere le job lui meme
					jobsHash = new HashMap<>();
					JobDesc jobDesc = new JobDesc();
					jobDesc._job =  new JobStatus(job);
					jobDesc._applicable = false;
					jobsHash.put(job.getIdent_profile(), jobDesc);
					modelsHash_.put(modelName, jobsHash);
				}				
			} else {
				if (jobsHash != null) {
					// j'insere un applicable
					JobDesc jobDesc =  jobsHash.get(job.getIdent_profile());
					// Replacing the job keeps the existing _applicable flag, so a profile already
					// marked non-applicable stays non-applicable.
					if (jobDesc != null) {
						// il existe un job en dessous, il est remplacé
						jobDesc._job =  new JobStatus(job);
						jobsHash.put(job.getIdent_profile(), jobDesc);
					} else {						
						// il n'existe pas de job en dessous, j'insere le job lui meme
						jobDesc = new JobDesc();
						jobDesc._job =  new JobStatus(job);
						jobDesc._applicable = true;
						jobsHash.put(job.getIdent_profile(), jobDesc);
					}
				} else {
					// il n'existe pas de job en dessous, j'insere le job lui meme
					jobsHash = new HashMap<>();
					JobDesc jobDesc = new JobDesc();
					jobDesc._job =  new JobStatus(job);
					jobDesc._applicable = true;
					jobsHash.put(job.getIdent_profile(), jobDesc);
					modelsHash_.put(modelName, jobsHash);
				}				
			}		
		}	
	}

	

	/**
	 * A job whose model is not cached cannot be updated in place, so it triggers one full reload
	 * after the loop. That reload also discards the in-place replacements made by this loop.
	 */
	public void reinitStaticCacheAfterUpdate( List<Job> jobs) {
		
		boolean init = false;
		Iterator<Job> it = jobs.iterator();
		
		// Liste des jobs mis à jour		
		while (it.hasNext()) { // Pour chaque job mis à jour
			Job job = it.next();
			String modelName = job.getModele_name();
			Map<Integer, JobDesc> jobsHash = modelsHash_.get(modelName);
			if(jobsHash != null) {
				JobDesc jobDesc =  jobsHash.get(job.getIdent_profile());
				// The cached job is replaced only when its run number matches; an update for
				// another run leaves the cache unchanged.
				if (jobDesc != null && jobDesc._job.getJob_runnumber() == job.getJob_runnumber()) // SI M'A PAS DEJA MODIFIE
				{
					jobDesc._job =  new JobStatus(job);
					jobsHash.put(job.getIdent_profile(), jobDesc);
				}				
			} else
				init = true;			
		}
		if (init)
			reinitMap(_process);
	}

	/**
	 * Deleted jobs are not passed in, so the whole cache is rebuilt from the database.
	 */
	public void reinitStatisticCacheAfterDelete() {		
		reinitMap(_process);
	}

	/**
	 * The same four counters, held per entry of dateStatsMap_ under a Long key.
	 */
	public static class Stats {
		private int running_ = 0, submitted_ = 0, error_ = 0, done_ = 0;

		public int getRunning() {
			return running_;
		}

		public void setRunning(int running_) {
			this.running_ = running_;
		}

		public int getSubmitted() {
			return submitted_;
		}

		public void setSubmitted(int submitted_) {
			this.submitted_ = submitted_;
		}

		public int getError() {
			return error_;
		}

		public void setError(int error_) {
			this.error_ = error_;
		}

		public int getDone() {
			return done_;
		}

		public void setDone(int done_) {
			this.done_ = done_;
		}		
	}

	/**
	 * The cached job for one model and profile. _applicable becomes false once a -5 marker
	 * applies, while _job may still hold the latest applicable run.
	 */
	public static class JobDesc {
		JobStatus _job;
		boolean _applicable;

	}

	
}
