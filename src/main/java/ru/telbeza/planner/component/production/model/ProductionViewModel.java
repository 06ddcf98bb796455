package ru.telbeza.planner.component.production.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.taskpaneprogress.ActivityMonitor;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GedeonModel;
import ru.telbeza.planner.component.production.view.ProductionViewTableModel;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.planner.util.SubmitCommandUtils;
import ru.telbeza.utils.Translator;

public class ProductionViewModel extends GedeonModel {
	
	private static final Logger LOGGER = Logger
			.getLogger(ProductionViewModel.class);
	
	private ProcessManager _processMgr = null;
	
	public ProductionViewModel(GDContext ctx, ProcessManager processMgr) {
		super(ctx);
		_processMgr = processMgr;
		
		init();
	}
	
	@Override
	public void init()
	{
		Messaging.instance().subscribe(this, "UPDATE_PRODUCTION_FIRST_REG_COLOR");
		Messaging.instance().subscribe(this, "UPDATECONFIG");
		// The job subscription is keyed by the process ident, and the node subscription by the
		// process node id with the "file" field. close() must undo them with the same arguments.
		subscribe(Job.class.getName(),
				null,
				"" + _processMgr.getProcess().getIdent_process(),
				false,
				null,
				null);
		
		Node process = _processMgr.getProcessNode();
		
		subscribe(Node.class.getName(),
				null,
				"" + process.getId(),
				false,
				"file",
				null);
	}
	
	@Override
	public void close() 
	{
		// Mirrors init() exactly, so that every subscription is removed.
		Messaging.instance().unsubscribe(this, "UPDATE_PRODUCTION_FIRST_REG_COLOR");
		Messaging.instance().unsubscribe(this, "UPDATECONFIG");
		unsubscribe(Job.class.getName(),
				null,
				"" + _processMgr.getProcess().getIdent_process(),
				false,
				null,
				null);
		
		Node process = _processMgr.getProcessNode();
		
		unsubscribe(Node.class.getName(),
				null,
				"" + process.getId(),
				false,
				"file",
				null);

	}
	
	@Override
	public void receive(Message message) 
	{
		super.receive(message);
		// just notify observers
		if (message.equals("UPDATE_PRODUCTION_FIRST_REG_COLOR")|| message.equals("UPDATECONFIG")) {
			setChanged();
			notifyObservers(message);
		}

	}
	
	public ProcessManager getProcessManager() {
		return _processMgr;
	}
	
	/**
	 * 
	 * @return
	 */
	public List<Job> getJobApplicable()
	{
		return _processMgr.getJobApplicable(); 
	}
	
	/**
	 * 
	 * @param taskInfoFrame
	 * @param jobsToDelete
	 * @param jobPathDir
	 * @param listPathDir
	 * @param oldListPathDir
	 * @param scriptPathDir
	 * @return
	 */
	public boolean moveToTrash(ActivityMonitor<Job> taskInfoFrame,
	                           List<Job> jobsToDelete, 
	                           String[] jobPathDir, 
	                           String[] listPathDir, 
	                           String[] oldListPathDir, 
	                           String scriptPathDir) {

		try
		{
			MutableBoolean stop = taskInfoFrame.getStopBoolean();
	
			// Create TRASH subdirectory if it doesn't exist
			String nameTrash = "TRASH";
			//create the TRASH folder for jobs
			String pathTrash = oldListPathDir[0]+File.separatorChar+nameTrash;
			File fileTrash = new File(pathTrash);
			if(!fileTrash.exists())
			{
				boolean ok = fileTrash.mkdirs();
				if(ok)
				{
					// Change the mode
					SubmitCommandUtils.specifiedCommandExecution(SubmitCommandUtils.CommandType.CHMOD,
							new String[]{SubmitCommandUtils.DIRECTORY_CHMOD_VALUE,pathTrash},
							null, fileTrash.getParentFile());
				}else
				{
					LOGGER.error("Cannot create TRASH directory: "+fileTrash);
					return false;
				}
			}
			
	        // Move the jobs and their lists to the TRASH subdirectory
	        int length = jobsToDelete.size();
	        // The stop flag is read before each job, so a running move always finishes. Stopping
	        // early still returns true.
	        for(int i=0; (i<length)&&(!stop.booleanValue()); i++)
	        {
	        	Job job = jobsToDelete.get(i);
	    		String jobName = job.getJob_name();
	    		if(jobName.equals("no job"))
				{
					continue;
				}	    		
	    		
	    		File jobFile = null;
	   			// Each job directory is tried in turn. If none holds the job, jobFile keeps the
	   			// last candidate, which is why existence is checked again below.
	   			for(String path:jobPathDir)
	   			{
	   				// Build job path
					String jobPath = path+File.separatorChar+jobName;
					jobFile = new File(jobPath);
					if(jobFile.exists())
					{
						break;
					}
	   			}
	   			
	   			ActivityMonitor.StatusValue stat = ActivityMonitor.StatusValue.DoneStatus;
				if((jobFile != null)&&jobFile.exists())
				{
					// checkDuplicate decides whether the job file is shared. Only when it returns
					// false is the job file moved, but the list is still moved in either case.
					boolean hasDuplicate = getProcessManager().checkDuplicate(job);
					// the job file is only moved when no duplicate remains
					if(!hasDuplicate)
					{
						// Move job to TRASH dir
						String shortJobName = jobName;
						int indexSeparator = jobName.indexOf(File.separatorChar);
						// The cut is made only when a separator appears after position 0, and the
						// separator itself is kept. For example, "sub/job1" gives "/job1".
						if(indexSeparator>0)
						{
							// drop the leading part of the job name, up to its first separator
							shortJobName = jobName.substring(indexSeparator,jobName.length()); 
						}
						String jobPathNew = pathTrash+File.separatorChar+shortJobName;
						boolean status = jobFile.renameTo(new File(jobPathNew));
						if(!status)
						{
							stat = ActivityMonitor.StatusValue.ErrorStatus;
						}
					}
				}else
				{
					LOGGER.error("Cannot retrieve the path for the job#: "+job.getJob_number()+" - "+jobName);
				}
				
				// retrieve the list that corresponds to the current job
				String realListPath = searchListInDirectory(listPathDir,oldListPathDir,scriptPathDir,job);
				if(realListPath != null)
				{
					// Move list to TRASH dir
					File listFile = new File(realListPath);
					String listName = null;
					int sep = realListPath.lastIndexOf(File.separatorChar);
					if(sep != -1)
					{
						listName = realListPath.substring(sep+1);
					}else
					{
						listName = realListPath;
					}
					String listPathTrash = pathTrash+File.separator+listName;
					// ".list" and "_err" files are stored gzipped with a ".gz" suffix. Other files
					// are renamed into the trash as they are.
					if(listName.endsWith(".list")||listName.endsWith("_err"))
					{
						boolean status = compressFile(realListPath,listPathTrash+".gz");
						if(status)
						{
							// delete the original once compressed
							listFile.delete();
						}else
						{
							LOGGER.error("Cannot compress file "+realListPath);
							stat = ActivityMonitor.StatusValue.ErrorStatus;
						}
					}else
					{
						listFile.renameTo(new File(listPathTrash));
					}
				}else
				{
					// A job with no list found is reported as an error, even if its job file was
					// moved.
					stat = ActivityMonitor.StatusValue.ErrorStatus;
				}
				taskInfoFrame.updateProgress(i,length,stat);
	        } // ...for
		}catch(Exception e)
		{
			LOGGER.error("moveToTrash exception ",e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 
	 * @param listPathDir
	 * @param scriptPathDir
	 * @param oldListPathDir
	 * @param jobsToMove
	 */
	public void moveToOldlists(String[] listPathDir,  String scriptPathDir, String[] oldListPathDir,
			List<Job> jobsToMove)
	{
		moveToOldlists(listPathDir, scriptPathDir, oldListPathDir, jobsToMove,
		               new ProgressTracker(Translator.translate("MOVING_TO_OLDLISTS_UNTRACKED")));
	}
	
	/**
	 * 
	 * @param listPathDir
	 * @param scriptPathDir
	 * @param oldListPathDir
	 * @param jobsToMove
	 * @param tracker
	 */
	public void moveToOldlists(String[] listPathDir, String scriptPathDir, String[] oldListPathDir,
							   List<Job> jobsToMove, ProgressTracker tracker)
	{
		int total = jobsToMove.size();
		float startProgress = tracker.getProgress();
		
        // Move the lists 
        for(int i=0; i<total; i++)
        {
			Job job = jobsToMove.get(i);
        	String listName = job.getList_name();
			
			// Progress spreads the remaining span evenly over the jobs. For example, with a start
			// of 0.2, i=2 and total=4: 0.2+0.8*2/4=0.6, which is shown as 60.
			float p = startProgress + (1.0f-startProgress) * i / total;
        	if(tracker.isCanceled())
			{
        		// i is the number of jobs already handled when the cancel is seen.
        		tracker.setProgress(String.format(Translator.translate("CANCELED_JOBS_WERE_MOVED"), i),
        		                    (int)(100*p));
				return;
			}
        	
            tracker.setProgress(
        		String.format(Translator.translate("MOVING_JOB"), i+1, total), (int)(100*p));

             
        	// The translated "no list" and "wait" placeholders are not files, so those jobs are
        	// skipped.
        	if(!(listName.equals(Translator.translate("STATUS_NO_LIST")))&&
					!(listName.equals(Translator.translate("STATUS_WAIT"))))
			{
				String realListPath = null; 
				// search the list and script directories only
				realListPath = searchListInDirectory(listPathDir,null,scriptPathDir,job);
				if(realListPath != null)
				{
					// Move list to OLDLISTS dir
					String archiveFolder = job.getModele_name(); 
					// A job with an error exec or list status goes into <model>/ERROR. This is the
					// same subfolder that searchListInDirectory checks.
					if(job.getStatus_exec().startsWith("Err")||
						job.getStatus_list().startsWith("Err")||
						JobData.errStatusList.contains(job.getStatus_exec())||
						JobData.errStatusList.contains(job.getStatus_list()))
					{
						archiveFolder += File.separatorChar+"ERROR";
					}
					// 0: the first string of table contains the path where the originals lists stored 
					archiveFolder = oldListPathDir[0]+ File.separatorChar+ archiveFolder; //"/data/data/detail/oldlist/" + job.getModele_name()
					File fileArchiveFolder = new File(archiveFolder);
					if(!fileArchiveFolder.exists())
					{
						boolean ok = fileArchiveFolder.mkdirs();
						if(!ok)
						{
							// If the folder cannot be created, that job is skipped and the loop
							// goes on with the next one.
							continue;
						}
						// Change right for submission
						SubmitCommandUtils.specifiedCommandExecution(SubmitCommandUtils.CommandType.CHMOD,
								new String[]{SubmitCommandUtils.DIRECTORY_CHMOD_VALUE,archiveFolder},
								null, fileArchiveFolder.getParentFile());
					}
					
					int sep = realListPath.lastIndexOf(File.separatorChar);
					if(sep != -1)
					{
						listName = realListPath.substring(sep+1);
					}else
					{
						listName = realListPath;
					}
					
					File realListFile = new File(realListPath);
					
					String archiveListPath = archiveFolder+File.separatorChar+listName; //"/data/data/detail/oldlist/" + job.getModele_name()+"/"+listName
					
					if(realListPath.endsWith(".list")||realListPath.endsWith("_err"))
					{
						boolean status = compressFile(realListPath,archiveListPath+".gz");
						if(status)
						{
							realListFile.delete();
						}else
						{
							LOGGER.error("Cannot compress file "+realListPath);
						}
					}else
					{
						realListFile.renameTo(new File(archiveListPath));
					}
				}
			}   	
        } // ...for				
	}
	
	/**
	 * 
	 * @param jobsToDelete
	 * @return
	 */
	public boolean deleteJobs(ArrayList<Job> jobsToDelete) {
		boolean status = true;
		DataServiceI dataService = (DataServiceI)getContext().getInput(ServiceManager.class).get("DATA");
		try
		{
			// The result of the data service is returned as it is. Any exception from it becomes
			// false.
			status = dataService.delete(jobsToDelete);
		} catch(Exception e)
		{
			LOGGER.error("Cannot delete jobs", e);
			status = false;
		}
		return status;
	}
	
	/**
	 * 
	 * @param value
	 * @param rows
	 * @param field
	 */
	public void setJobData(Object value, int[] rows, String field) 
	{
		// i and currentName are declared outside the try so the catch can report which row failed.
		int i = 0;
		int n = rows.length;
		String currentName = "";
		
		try
		{
			List<Job> jobs = _processMgr.getJobApplicable();
			ArrayList<Job> jobsToUpdate = new ArrayList<Job>(); 
			
			for(; i<n; i++)
			{
				// rows are indexes into the current getJobApplicable list, so they must match the
				// order of the table the rows were taken from.
				Job job = jobs.get(rows[i]);
				
				currentName = job.getJob_name();
				jobsToUpdate.add(job);
				
				if(field.equals(ProductionViewTableModel.COMMENTS))
					job.setComments((String)value);
				else if(field.equals(ProductionViewTableModel.JOB_STATUS))
					job.setStatus_list((String)value);
				else if(field.equals(ProductionViewTableModel.ASPRODESK))
					job.setStatus_aspro((String)value);
				else if(field.equals(ProductionViewTableModel.UTAPESDESK))
					job.setStatus_maspro((String)value);
				else if(field.equals(ProductionViewTableModel.EXEC))
					job.setStatus_exec((String)value);
				else if(field.equals(ProductionViewTableModel.POST))
					job.setStatus_post((String)value);
			}
	        
			DataServiceI dataService = (DataServiceI)getContext().getInput(ServiceManager.class).get("DATA");
	        // All selected jobs are changed in memory first and then saved in one update. If any
	        // row fails, nothing is saved, but rows changed before the failure keep their new
	        // values in memory.
	        dataService.update(jobsToUpdate);
			
	        // When the job status is set to "checked", move the job lists to the oldlists directory
	        if(field.equals(ProductionViewTableModel.JOB_STATUS) && ((value.equals("checked"))))
	        {
				 Node process = getProcessManager().getProcessNode();
				 
				 String[] oldListPath = getContext().getPathManager().getOldListPaths(process);

				 // List dir paths
				 String[] listPath = getContext().getPathManager().getListPaths(process);
				 String scriptPath = getContext().getPathManager().getScriptPath(process);
	
				 moveToOldlists(listPath, scriptPath, oldListPath, jobsToUpdate);
	        }

		} catch(Exception e)
		{
			LOGGER.error("setJobData(): Failure while updating job #"+(i+1)+"/"+n+", name="+currentName+
					", "+field+"="+value,e);
		}
	}

	/**
	 * 
	 * @param value
	 * @param row
	 * @param field
	 */
	public void setJobData(Object value, int row, String field) {
		setJobData(value,new int[]{row},field);
	}
	
	/**
	 * 
	 * @param jobs
	 * @return
	 */
	public List<String> markAsLost(List<Job> jobs) {
		List<String> jobsAlive = new ArrayList<String>();
		
		ArrayList<Job> jobsToUpdate = new ArrayList<Job>(); 
		
    	for(Job job : jobs)
    		{
    		String jobNumber=String.valueOf(job.getJob_number());
    		
	        JobManagerModel info  = new JobManagerModel(getContext(),job,false);
	        boolean isAlive = info.getIsAlive();
	        if(isAlive) 
	        	{
	        	// keep this for info purpose
	        	jobsAlive.add(jobNumber);
	        	}
	        else
	        	{
	        	job.setStatus_exec("lost_u");
	            job.setStatus_post("no post");
	            job.setList_name("no list");
	            job.setStatus_list("-");
	            job.setStatus_aspro("-");
	            job.setStatus_maspro("-");
	            long job_end = System.currentTimeMillis();
	            job.setJob_end(new Timestamp(job_end));
	            jobsToUpdate.add(job);
				}
    		}
    	

    	DataServiceI dataService = (DataServiceI)getContext().getInput(ServiceManager.class).get("DATA");
    	try
    	{        
    		// A failed update is only logged; the caller still receives the alive list.
    		dataService.update(jobsToUpdate);
    	} catch(Exception e)
    	{
    		LOGGER.error("Cannot mark as lost the jobs.", e);
    	}
    	
    	return (jobsAlive);
	}	
	
	@Override
	protected boolean onInsert(Message message) 
	{
		// Refresh view iff we are not doing an insert
		if(!(_processMgr.isInsert()))
		{
			// Insertion for process / job_applicable
			if(_processMgr.getType().equals("pb_process"))
			{
				List datain = (List)message.getUserData();
				Object o = datain.get(0);
				
				if(o instanceof Job)
				{
					_processMgr.insertJobApplicables(datain);
				}// else unknown table 
			}
			// Marks the model as changed without notifying observers here.
			setChanged();
		}// ...if
		return(true);
	}

	@Override
	protected boolean onUpdate(Message message) 
	{
		// Update data into ProcessManager iff we are not doing an update
		if(!(_processMgr.isUpdate))
		{
			if(_processMgr.getType().equals("pb_process"))
			{
				List datain = (List)message.getUserData();
				Object o = datain.get(0);
				if(o instanceof Job)
				{
					_processMgr.updateJobApplicables(datain);
				}// else unknown table 
			}
		}// ...if		
		
		return(true);
	}

	@Override
	protected boolean onDelete(Message message) 
	{
		// Delete data into ProcessManager iff we are not doing a delete
		if(!(_processMgr.isDelete))
		{
			if(_processMgr.getType().equals("pb_process"))
			{
				List datain = (List)message.getUserData();
				Object o = datain.get(0);
				if(o instanceof Job)
				{
					_processMgr.deleteJobApplicables(datain);
				}// else unknown table 
			}
		}// ...if
		
		return(true);
	}

	@Override
	protected boolean onLock(Message message) 
	{
		return(true);
	}

	@Override
	protected boolean onUnlock(Message message) 
	{
		return(true);
	}
	
	public boolean checkCompress(String listPath) 
	{
		// a compressed file is recognised by the extension of its filename
		if(listPath.endsWith(".gz")||listPath.endsWith(".Z"))
		{
			return(true);
		}
		
		// raw file
		return(false); 
	}
	
	/**
	 * Compress a file
	 * @param source
	 * @param target
	 * @return
	 */
	public boolean compressFile(String source, String target)
	{
	    try
	    {
	        GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(target));	//Create the GZIP output stream
	        FileInputStream in = new FileInputStream(source);//Open the input file
	 
	        byte[] buf = new byte[1024]; //A buffer
	        int len;
	        while((len = in.read(buf)) > 0) //Transfer bytes from input file to the GZIP output stream
	        {
	            out.write(buf, 0, len);
	        }
	        // finish() writes the gzip trailer. Without it the archive is truncated and cannot be
	        // read back.
	        out.finish();
	        out.close();
	        in.close();
	        return(true);
	    } catch (IOException e)
	    {
	    	LOGGER.error("compressFile ",e);
	    }
	    
	    return(false);
	}
	
	/**
	 * Uncompress a gzip file
	 * @param source
	 * @param target
	 * @return
	 */
	public boolean uncompressFile(String source, String target) 
	{
		   try 
		   {
	           // Copies the decompressed bytes of source into target, which is created or
	           // overwritten.
	           FileOutputStream out = new FileOutputStream(target);
	           GZIPInputStream in = new GZIPInputStream(new FileInputStream(source));

	           byte[] buf = new byte[1024];
	           int len;
	            while ((len = in.read(buf)) > 0) 
	            {
	                out.write(buf, 0, len);
	            }
	            in.close();
	            out.close();
	            return true;
		   }catch(IOException e)
		   {
			   LOGGER.error("compressFile "+e.getMessage());
		   }
	       return false;	    
	}


	/**
	 * Runs the external tool on source and returns the path with the compression suffix cut off,
	 * for example "a.list.gz" becomes "a.list". Other names come back unchanged and nothing is
	 * run.
	 */
	public String uncompressFileByProcess(String source) 
	{
		boolean compressed = false;
		String cmd = "";
		int index = 0;
		
		
		if(source.endsWith(".Z"))
		{
			cmd = "gunzip " +source;
			compressed = true;
			// index is the length of the suffix to cut: 2 for ".Z", 3 for ".gz", 4 for ".bz2".
			index = 2;
		}else if(source.endsWith(".gz"))
		{
			cmd = "gunzip " +source;
			compressed = true;
			index = 3;
	    }else if(source.endsWith(".bz2"))
		{
			cmd = "bunzip2 " +source;
			index = 4;
			compressed = true;
		}
    	
		if(compressed)
		{
			// Executing the process
			GeoUtils.launchProcessus(cmd,null,true);
			// remove the ext from source file
			source=source.substring(0,source.length()-index);
		}
		
		return(source);
	}
	
	/**
	 * Search a list file in input directory
	 *      1. scan path of process for a file having the same name as list_name of Job
	 *      2. scan path of process old lists with a subdirectory being a model that contain the file 
	 * @param listPathDir
	 * @param oldListPathDir
	 * @param scriptPathDir
	 * @param job
	 * @return
	 */
	public String searchListInDirectory(String[] listPathDir, String[] oldListPathDir, String scriptPathDir, Job job) 
	{
		try
		{
			String listName = job.getList_name();
			String modelName = job.getModele_name();
			
			// 1. try to find the list in the listPathDir first
			String listFile = null;
			
			if(listName.endsWith(".out")) // output files are searched in the script directory
			{
				listFile = doFileFilterListing(scriptPathDir,listName,modelName);
				if (listFile == null)
					LOGGER.error("searchListInDirectory : did not find '" + listName + "' in '" + scriptPathDir + "'");
				return(listFile);
			}else
			{
				listFile = doFileFilterListing(listPathDir,listName,modelName);
				if(listFile != null) return listFile;
			}
			
			// 2. use the oldlists directories
			//    a. Check oldlists/model_name 
			if(oldListPathDir == null)
			{
				return(null);
			}
			
			String[] oldListArray = new String[oldListPathDir.length];
			
			for(int i=0;i<oldListPathDir.length;i++)
			{
				oldListArray[i] = oldListPathDir[i]+File.separator+modelName;
			}
			
			listFile = doFileFilterListing(oldListArray,listName,modelName);
			if(listFile != null) return listFile;
			
			//   b. Then try model_name/ERROR
			oldListArray = new String[oldListPathDir.length];
			
			for(int i=0;i<oldListPathDir.length;i++)
			{
				oldListArray[i] = oldListPathDir[i]+File.separator+modelName+File.separator+"ERROR";
			}
			
			listFile = doFileFilterListing(oldListArray,listName,modelName);
			if(listFile != null) return listFile;
			
			//   c. Then try ERROR
			oldListArray = new String[oldListPathDir.length];
			
			for(int i=0;i<oldListPathDir.length;i++)
			{
				oldListArray[i] = oldListPathDir[i]+File.separator+"ERROR";
			}

			listFile = doFileFilterListing(oldListArray,listName,modelName);
			if(listFile == null) return null;
			
			// return the full path filename
			return(listFile);
		}catch(Exception e)
		{
			LOGGER.error("searchListInDirectory :", e);
		}
		
		return(null);
	}
	
	
	/**
	 * Find, in the given directories, the file whose name starts with the filter
	 * @param dirs
	 * @param fileFilter
	 * @param modelName
	 * @return
	 */
	private String doFileFilterListing(String[]dirs, final String fileFilter, String modelName)
	{
		int pos;
		
		FilenameFilter filter = null;
		
		// Directories are tried in array order, and the first one with at least one match wins. A
		// directory with no match, or one that does not exist, passes the search on to the next
		// entry.
		for(String path:dirs)
		{
			// The model placeholder is replaced only when it is found after position 0. A path
			// that starts with the placeholder is used as it is.
			if((pos = path.lastIndexOf("***MOD_NAME_TEMP***")) > 0)
			{
				path = path.replace("***MOD_NAME_TEMP***",modelName);
			}
			
			File dir = new File(path);
			
	        if (dir.exists() && dir.isDirectory()) 
	        { 
	        	
	        	if(fileFilter!=null)
					filter = new FilenameFilter() { 
						// This is a prefix match, so a list name also matches its compressed or
						// suffixed copies, such as "x.list.gz" or "x.list_err".
						public boolean accept(File dir, String name) {
							return name.startsWith(fileFilter);
					    }
					};
					
					String[] children = dir.list(filter); 
					if (children != null && children.length == 1) 
					   {
						return  dir.getAbsolutePath() +File.separator+ children[0]; 
					   }
					//if there are several files remained, check the time list
					else if(children != null && children.length > 1)
                    {
					return  findRecentFile(dir,children);
                    }
	        } else
	        {
	        	LOGGER.error("The path doesn't exist to retrieve the lists: "+path);
	        }
		}
		return null;
	}
	
	  /**
	   * Returns the absolute path of the child with the greatest lastModified, keeping the first
	   * one on ties. For an empty array it returns null.
	   */
	  public String findRecentFile(File directoryPath, String[] children)
	  {
          File moreRecentFile = null;
          String newfile =null;
          try
        {
          for (int i = 0; i < children.length; i++) {
        	  File subfile = new File(directoryPath.getAbsolutePath() + File.separator + children[i]);

                  if ((moreRecentFile == null) || (subfile.lastModified() > moreRecentFile.lastModified()))
                  {
                	  moreRecentFile =  subfile;
                  }
                  newfile = moreRecentFile.getAbsolutePath();
          }
        } catch (Exception e)
        {
         LOGGER.error("find recent File ",e);
        }

        return newfile;
	  }
	
	  
	/**
	 * 
	 * @param dir
	 * @param ff
	 * @param modelName
	 * @return
	 */
	private String doFileFilterListing(String dir,String ff, String modelName)
	{
		String[] array = {dir};
		return doFileFilterListing(array,ff, modelName);
	}
}
