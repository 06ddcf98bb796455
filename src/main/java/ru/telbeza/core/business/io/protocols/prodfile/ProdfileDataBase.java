/*
 * Lists the files of a project directory as ProdfileDataDescription entries. Files ending in
 * ".job" are enriched with status fields from a job-manager client. init must run first: it sets
 * the project, the canonical directory, the logger value from the environment and the job-manager
 * client that every listing queries. getCompleteContents fetches all jobs of the project once,
 * builds a description for each non-hidden file, then filters the list through the request and
 * sorts it. getResourceInfo builds one description the same way. For each .job file, getJob picks,
 * among the jobs filed under its name whose file path contains the file's canonical path, the one
 * with the latest parseable start time.
 */
package ru.telbeza.core.business.io.protocols.prodfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.GeoDataBase;
import ru.telbeza.core.business.io.jobmanager.InfoObj;
import ru.telbeza.core.business.io.jobmanager.JobManagerClientI;
import ru.telbeza.core.business.io.jobmanager.SystemCommandClient;
import ru.telbeza.core.business.io.protocols.file.FileDataBase;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

/**
 * Prodfile server GeoDataBase implementation.
 * 
 */
public final class ProdfileDataBase extends GeoDataBase {

	private static final Logger LOGGER = Logger.getLogger(ProdfileDataBase.class);
	
	/**
	 * Read from the LOGGER environment variable at init and passed into every URI built for a
	 * file; it is null when the variable is unset.
	 */
	private String logger_;
	private String projectName_;
	private String directory_;
	/**
	 * Null until init builds the client; getCompleteContents and buildDataDescription call it
	 * without checking.
	 */
	private JobManagerClientI jobmgrClient_;
	
	/**
	 * Filter property descriptions for Prodfile files.
	 */
	private static final String[] FILTER_KEYS;
    /**
     * Initialize the filter keys from predefined property description
     * collection.
     */
    static {
        // The filter keys are the keys of the Prodfile description properties, computed once per
        // class load.
        List<String> descKeys = StaticProperty.getKeysList(ProdfileDataDescription.PROPERTIES);
        List<String> filterKeys = new ArrayList<String>(descKeys.size() + 1);

        filterKeys.addAll(descKeys);

        FILTER_KEYS = filterKeys.toArray(new String[filterKeys.size()]);
    }	
	
	/**
	 * Build an instance.
	 */
	public ProdfileDataBase() {
	}

	@Override
	public URIEncoderI getEncoder() {
		return ProdfileURIEncoder.instance();
	}

	@Override
	public IOProtocol getProtocol() {
		return ProdfileProtocol.instance();
	}

	@Override
	public Status init(DBConfig dbConfig) {
		StringBuilder debug = new StringBuilder("Initializing ProdfileDB:  ");
        ProdfileDBConfig prodfileConfig = (ProdfileDBConfig) dbConfig;
        
        // The project, location and environment value are updated before the client is built. If
        // building the client fails, these fields keep their new values while jobmgrClient_ keeps
        // its previous one.
        logger_ = System.getenv("LOGGER");
        projectName_ = prodfileConfig.getProject();
        String path = prodfileConfig.getLocation();
        File f = new File(path);
        // Resolves relative parts of the location. If that fails, the raw path is kept and the
        // failure is logged.
        try {
            directory_ = f.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("Cannot get the canonical path of : " + path +
                    ".\nThe location of the Prodile database is set to this path.", e);
            directory_ = path;
        }
        
		try {
			jobmgrClient_ = SystemCommandClient.buildStandardInstance();
		} catch (FileNotFoundException e) {
			LOGGER.error("Cannot find the script LoggersHelper.sh building by the standard instance", e);
			return Status.fromException(e);
		} catch (IOException e) {
			LOGGER.error("Cannot create the jobMgr client", e);
			return Status.fromException(e);
		}

		debug.append("logger=").append(logger_)
        	.append("  projectName_=").append(projectName_)
        	.append("  directory_=").append(directory_);
        LOGGER.debug(debug.toString());
		return Status.fromSuccess();
	}

	@Override
	public List<URI> getContents(DBRequest request, Status status) {
		// This database offers no plain URI listing: it always reports failure with an empty list,
		// and full listings go through getCompleteContents.
		status.setSuccess( false );
		return new ArrayList<URI>();
	}

	@Override
	public List<DataDescription> getCompleteContents(DBRequest request, Status status) {
		// While the status is still initializing, the listing returns empty without querying the
		// job manager or the disk.
		if ( status.isInitializing() ){
			return new ArrayList<DataDescription>();
		}
		
		status.setProgress( 0.05f );
		status.setShortMsg( Translator.translate( "QUERYING_JOBMGR" ) );

		Long t0 = System.currentTimeMillis();
		// One job query serves the whole listing. The map is keyed by file name, as getJob looks
		// it up, and may be null here only in the debug count below.
		Map<String, List<InfoObj>> jobs = jobmgrClient_.getJobs(projectName_);
		Long t1 = System.currentTimeMillis();

		File dir = new File(directory_);
		File[] files = dir.listFiles();
		// listFiles returns null when the directory is missing or unreadable
		if (files == null) {
			files = new File[0];
		}
		List<DataDescription> completeList = new ArrayList<DataDescription>(files.length);
		int n = files.length;
		Long t10 = System.currentTimeMillis();
		
		StringBuilder debug = new StringBuilder("ProdfileDB contents: ");
		debug
			.append("\n  directory = ").append(directory_)
			.append("\n  project = ").append(projectName_)
			.append("\n  files: ").append(n)
			.append("\n  jobs in jobmgr: ").append(jobs == null? null : jobs.size());
		LOGGER.info( debug.toString() );
		
		long timeForOne = 0;
		
		// Get the common canonical path from the first file.
		String commonCanonPath = null;
		// All listed files share one parent, so its canonical path is computed once from the first
		// regular file. For example, with [subdir, a.job], the loop skips subdir and uses a.job.
		// If no entry is a regular file, the loop stops at the last entry and that entry's parent
		// is used.
		if ( n > 0 ){
			int i = 0;
			File f = files[i];
			try {
				while ( !f.isFile() && ++i < n){
					f = files[i];
				}
				
                commonCanonPath = f.getParentFile().getCanonicalPath();
			} catch ( IOException e ) {
				LOGGER.error("Failed to get canonical path for " + f, e);
			}
		}
		
		// Create data descriptions from files.
		for ( int i = 0; i < n; ++i ) {
		    File f = files[i];
			// ignore the hidden files
			if (!f.getName().startsWith(".")) {
				status.setShortMsg( Translator.translate( "STATING" ) + " " + files[ i ].getName() );
				ProdfileDataDescription desc = new ProdfileDataDescription();
				fillDataDescription(jobs, f, desc, commonCanonPath);
				completeList.add(desc);
				
				// Progress replaces the 0.05 starting value and counts hidden entries in n. With n
				// = 4, it reads 0.75 after the third entry and 1 after the last one, if that entry
				// is visible.
				status.setProgress((float)(i + 1) / n);
			}

		}
		Long t2 = System.currentTimeMillis();
		
		// Filter.
		completeList = request.filterConfigs( completeList );
		// The request filter runs before sorting, so only the kept descriptions are sorted.
		Long t3 = System.currentTimeMillis();

		// Sort out the list.
		FileDataBase.sortFiles(completeList);
		
		Long t4 = System.currentTimeMillis();
		
		LOGGER.info("Selection time for the JobMonitor:"
				+ "\nExecution of command = " +  (t1 - t0) + " ms"
				+ "\nFile count to update = " + n + " files"
				+ "\nListing files = " +  (t10 - t1) + " ms"
				+ "\nFilling data = " +  (t2 - t10) + " ms"
				+ "\nTime to fill first data = " + timeForOne	 + " ms"
				+ "\nApplying filter = " +  (t3 - t2) + " ms"
				+ "\nSorting out the list = " +  (t4 - t3) + " ms");
		status.setSuccess( true );

		return completeList;
	}

	/**
	 * Fill a data description with data from a job or file.
	 * 
	 * @param jobs The jobs from the jobmgr client.
	 * @param f The file to create the data description for.
	 * @param desc The data description.
	 * @param commonCanonPath The common canonical path.
	 */
	private void fillDataDescription(Map<String, List<InfoObj>> jobs,
			File f, ProdfileDataDescription desc, String commonCanonPath){
		
		// The generic file properties are filled first; the URI and Directory set next replace or
		// add to them.
		FileDataBase.fillDataDescriptionFromFile(f, desc);
		
		desc.setURI(ProdfileURIEncoder.buildURI(logger_, projectName_, f.getAbsolutePath()));

        desc.setProperty("Directory", directory_);

        // Only ".job" files are matched to jobs. The match key is the shared canonical directory
        // joined with the file name, and it is compared against each job's file path.
        if (f.getName().endsWith(".job")) {
        	String canonPath = commonCanonPath + File.separator + f.getName();
            InfoObj job = getJob(jobs,canonPath);
            // With no matching job, the description keeps only its file properties.
            if (null != job) {
            desc.setProperty("Status", job.getProperty(InfoObj.INDEX_STATUS));
            desc.setProperty("Job#", job.getProperty(InfoObj.INDEX_JOBID));
            desc.setProperty("Message", job.getProperty(InfoObj.INDEX_MESSAGE));
            desc.setProperty("Queue", job.getProperty(InfoObj.INDEX_QUEUE));
            desc.setProperty("Project", job.getProperty(InfoObj.INDEX_PROJECT));
            desc.setProperty("JUser", job.getProperty(InfoObj.INDEX_USER));
            desc.setProperty("Charge", job.getProperty(InfoObj.INDEX_CHARGE));
            desc.setProperty("Level", job.getProperty(InfoObj.INDEX_LEVEL));
            desc.setProperty("Priority", job.getProperty(InfoObj.INDEX_PRIORITY));
            desc.setProperty("Host", job.getProperty(InfoObj.INDEX_HOST));
            desc.setProperty("Scratch", job.getProperty(InfoObj.INDEX_SCRATCH));
            desc.setProperty("Start Time", job.getProperty(InfoObj.INDEX_STARTTIME));
            desc.setProperty("End Time", job.getProperty(InfoObj.INDEX_ENDTIME));
            }
        }
	}

	/**
	 * Build a data description from a file.
	 * 
	 * @param projectName
	 *            The project name.
	 * @param f
	 *            The file to build the data description for.
	 * @return The data description.
	 */
	private DataDescription buildDataDescription(String projectName, File f) {
		// Serves a single-resource lookup, so it makes a job query of its own for the given
		// project instead of reusing a listing's map.
		Map<String, List<InfoObj>> jobs = jobmgrClient_.getJobs(projectName);
		ProdfileDataDescription desc = new ProdfileDataDescription();

		String commonCanonPath = null;
		
		// The canonical parent is taken only for a regular file; otherwise commonCanonPath stays
		// null when the description is filled.
		if ( f.isFile() ){
			try {
				commonCanonPath = f.getParentFile().getCanonicalPath();
			} catch ( IOException e ) {
				LOGGER.error("Failed to get canonical path for " + f, e);
			}
		}
		
		fillDataDescription(jobs, f, desc, commonCanonPath);
		return desc;
	}
	
	/**
	 * Get the most recently started job matching the file.
	 * @param jobs The jobs linked to the project name.
	 * @param path The file path.
	 * @return The matching job, or {@code null} if there is none.
	 */
	private InfoObj getJob(Map<String, List<InfoObj>> jobs, String path) {
	    InfoObj result = null;
	    String resultStartTime = "";
	    
        File f = new File(path);
        // Jobs are first narrowed by file name, then by a substring test of the job's file path
        // against the full path.
        List<InfoObj> infoObjList = jobs.get(f.getName());
        if (infoObjList == null) {
            return result;
        }
        for (InfoObj job: infoObjList) {
            String jpath = (String) job.getProperty(InfoObj.INDEX_FILE);
            if (jpath.contains(path)) {
                // The first match is always taken. A later match replaces it only if its start
                // time is non-null and either the current start time is null or the new one is
                // strictly later. For two matches that differ only in time of day, 10:00:00 then
                // 12:30:00, the second wins. A tie or an unparseable time keeps the earlier pick.
                if (result == null) {
                    result = job;
                    resultStartTime = (String) job.getProperty(InfoObj.INDEX_STARTTIME);
                } else {
                    String startTime = (String) job.getProperty(InfoObj.INDEX_STARTTIME);
                    if (startTime != null
                            && (resultStartTime == null || compareDates(startTime, resultStartTime))) {
                        result = job;
                        resultStartTime = startTime;
                    }
                }
            }
        }
		return result;
	}

    /**
     * Compare two dates.
     * @param startTime Start time date
     * @param resultStartTime Start time date to compare with.
     * @return {@code true} if startTime > resultStartTime, {@code false} otherwise.
     */
    private boolean compareDates(String startTime, String resultStartTime) {
        // An unparseable start time on either side gives false, so that candidate never replaces
        // the current job.
        try {
            return convertStringToDate(startTime).getTime()
                    > convertStringToDate(resultStartTime).getTime();
        } catch (ParseException e) {
            return false;
        }
    }
	
	/**
     * Convert the a date from String to date format.
     * @param strDate A date witch string format
     * @return The date object
     * @throws ParseException
     */
    private Date convertStringToDate(String strDate) throws ParseException{
    	// Start times must follow the pattern day.month.year hour:minute:second; a new formatter
    	// is built on every call.
    	SimpleDateFormat format= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return format.parse(strDate);
    }
	
	/**
	 * Delete the given {@code desc} from the database.
	 * 
	 * @param dd
	 *            The data description to delete.
	 * @return The status of the operation.
	 */
	public Status deleteDataset(ProdfileDataDescription dd) {
		// File.delete returns false instead of throwing on failure, and that false becomes an
		// error status carrying the translated message and the file.
		File f = new File(dd.getURI());
        boolean ok = f.delete();
        return ok ? Status.fromSuccess() : Status.fromError(Translator.translate("FAILED_TO_DELETE") + " " + f);
	}
    
    @Override
    public URIConfig createURIConfig() {
        // The URI config carries only the current project; the path is left for the caller to set.
        ProdfileURIConfig uriConfig = new ProdfileURIConfig();
        
        uriConfig.setProject( projectName_ );
        
        return uriConfig;
    }
    
    @Override
    public String getLocation() {
        return directory_;
    }

    @Override
    public void updateDataBaseFromDBConfig(DBConfig dbConfig) {
        // Re-reads the project, location and environment value and rebuilds the job-manager
        // client; the status returned by init is not passed on.
        init(dbConfig);
    }

	@Override
	public ResourceInfo getResourceInfo(URIConfig uriConfig) {
		ProdfileURIConfig prodfileUriConfig = (ProdfileURIConfig) uriConfig;
        
		// The project comes from the URI config, not from projectName_, so the job query runs for
		// that project.
		String path = ( String ) prodfileUriConfig.getProperty( "Path" );
		String proj = ( String ) prodfileUriConfig.getProperty( "Project" );
		
		return buildDataDescription(proj, new File(path));
	}

	@Override
	public String[] getFilterKeys() {
		// Callers receive the shared static array itself.
		return FILTER_KEYS;
	}

	@Override
	public URIConfig createLocalURIConfig(URIConfig configSource, ResourceInfo infoSource) {
		// The base config is cast to ProdfileURIConfig, so the base implementation must build one
		// for this database.
		ProdfileURIConfig uriConfig = (ProdfileURIConfig)super.createLocalURIConfig(configSource, infoSource);
		return uriConfig; 
	}

	@Override
    public String buildCommandArguments(URI[] inputURIs, int count, boolean isInCWD) {
        // Uses the same argument building as the plain file database.
        return FileDataBase.staticBuildCommandArguments(inputURIs, count, isInCWD);
    }
}
