package ru.telbeza.core.business.io.jobmanager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.application.console.ExtCommand;
import ru.telbeza.core.foundation.application.console.LogConsole;
import ru.telbeza.core.foundation.common.io.EnvAwarePropertiesLoader;
import ru.telbeza.utils.Translator;

public class SystemCommandClient implements JobManagerClientI {

    public static String ALIVE_PLANNER_ST = "ALIVE_PLANNER_ST";

    public static String REMOTE_PLANNER_ST = "REMOTE_PLANNER_ST";

    /**
     * Class logger.
     */
    private static final Logger LOGGER = Logger.getLogger(SystemCommandClient.class);
    
    /**
     * The command executed in order to get the jobs, actor's temporary directory listing, etc.
     * It is formed at the object's construction by splitting the supplied command string on spaces.
     */
    private final String[] cmd_;
    
    /**
     * The name of the satellite (which satellite we will use)
     */
    private final String satellite_;
    
    /**
     * The local logger's name. It is obtained at the object's construction from the site info.
     */
    private final String localLogger_;
    
    /**
     * The remote logger's name. It is obtained at the object's construction from the site info.
     */
    private final String remoteLogger_;
    
    /**
     * Remote logger's host name. It is obtained at the object's construction from the site info.
     */
    private final String remoteHostname_;
    
    /** Whether executed commands are logged */
    private boolean logCommands_ = true;

    /**
     * A console to print messages to
     */
    private ConsoleI messagesConsole_ = new LogConsole();

    private final SiteInfo siteInfo;
    
    /**
     * Marker set for jobs being killed using the external command
     */
    private final Set<String> killPendingMarkers_ = new HashSet<String>();
    
    /** Default (internal) display order for job statuses */
    private static final Map <String, Integer> STATUS_ORDERING = new HashMap<String, Integer>();
    
    /**
     * True will cause jobmanager to also show orphan remote jobs that have ended or aborted
     */
    private static final boolean SHOW_ORPHANS = Boolean.parseBoolean(System.getProperty("gaia.io.jobmgr_client.show_orphans", "false"));
    
    static {
        // Array position is the merge rank: ABORT 0 through END 6. compareStatuses treats a higher
        // index as the status to discard when merging.
        String[] STATUSES = {"ABORT", "BLOCK", "HELP", "ALIVE", "WAIT", "XFER", "END"};
        for (int i = STATUSES.length-1; i>=0; i--)
            STATUS_ORDERING.put(STATUSES[i], i);
    }
    
    /**
     * Builds an instance from the helper command and the site info.
     * @param cmd the command\helper used to obtain jobs
     * @param siteInfo the loggers and satellite names
     */
    public SystemCommandClient(String cmd, SiteInfo siteInfo) {
        // Splitting on runs of spaces lets the command carry fixed leading arguments, but no
        // argument can contain a space.
        cmd_ = cmd.split(" +");
        this.siteInfo = siteInfo;
        localLogger_ = siteInfo.localLogger;
        remoteHostname_ = siteInfo.remoteHostname;
        remoteLogger_ = siteInfo.remoteLogger;
        satellite_ = siteInfo.siteName;
    }
    
    public SiteInfo getSiteInfo() {
        return siteInfo;
    }

    /**
     * This method creates an instance of the <code>SystemCommandClient</code> object. The helper script
     * is located under the <code>APPLIDISTRIB</code> system property, the configuration file JMFetcher.conf
     * under the <code>APPLISITE</code> system property. The satellite name and the loggers' names are
     * read from that configuration file (<code>GDK_SITE_NAME</code>, <code>GDK_LOGGER</code>,
     * <code>GDK_REMOTE_LOGGER</code>, <code>GDK_REMOTE_LOGGER_NAME</code>); the local logger falls back
     * to the <code>LOGGER</code> environment variable.
     * @return the newly created command
     * @throws IOException if there was a problem loading file JMFetcher.conf
     */
    public static SystemCommandClient buildStandardInstance() throws IOException {
        String cmdPath = System.getProperty("APPLIDISTRIB", "/")+File.separator+"scripts"+File.separator+"gaia"+File.separator+"jobmanager"+File.separator+"LoggersHelper.sh";
        String confPath = System.getProperty("APPLISITE", "/")+File.separator+"JMFetcher.conf";
        Properties conf = EnvAwarePropertiesLoader.loadFile(new File(confPath));
        String plannerLogger = conf.getProperty("GDK_LOGGER");
        if (plannerLogger == null)
            plannerLogger = System.getenv("LOGGER");
        String remoteLogger = conf.getProperty("GDK_REMOTE_LOGGER");
        if (remoteLogger != null)
            remoteLogger = remoteLogger.replaceAll(".*@", "");
        SiteInfo siteInfo = new SiteInfo(plannerLogger,
                conf.getProperty("GDK_REMOTE_LOGGER_NAME"),
                remoteLogger,
                conf.getProperty("GDK_SITE_NAME"));
        return new SystemCommandClient(cmdPath, siteInfo);
    }
    
    public ConsoleI getMessagesConsole() {
        return messagesConsole_;
    }
    
    public void setMessagesConsole(ConsoleI messagesConsole) {
        messagesConsole_ = messagesConsole;
    }
    
    public void setLogCommands(boolean logCommands) {
        logCommands_ = logCommands;
    }
    
    @Override
    public List<InfoObj> getJobs (Boolean log)
    {
    	return getJobsImpl(null, log);
    }
    
    @Override
    public Map<String,List<InfoObj>> getJobs (String project){
    	List<InfoObj> jobsList = getJobsImpl(project, false);
    	Map<String,List<InfoObj>>mapByName = new HashMap<String, List<InfoObj>>();
    	for (InfoObj obj : jobsList)
    	{
    		String jPath = (String)obj.getProperty(InfoObj.INDEX_FILE);
    		if (jPath != null)
    		{
    			int pos = jPath.lastIndexOf(File.separator);
    			if (pos >= 0)
    			{
    				String name = jPath.substring(pos+1).trim();
    				List<InfoObj> l = mapByName.get(name);
    				if (l == null)
    				{
    					l = new ArrayList<InfoObj>();
    					mapByName.put(name, l);
    				}
    				l.add(obj);
    			}
    		}
    	}
    	return mapByName;
    }

    private List<InfoObj> getJobsImpl (String requestedProject, Boolean log) {
        StringBuilder debug = new StringBuilder("Jobmgr client debug:");
        String[] cmd, rCmd;
        if (requestedProject == null) {
            cmd = new String[] {"get_l_jobs"};
            rCmd = new String[] {"get_r_jobs"};
        }
        else {
            cmd = new String[] {"get_l_jobs_proj", requestedProject};
            rCmd = new String[] {"get_r_jobs_proj", requestedProject};
        }
        List<String> lines = invokeHelper(cmd);
        debug.append("\n  raw output lines: ").append(lines == null ? -1 : lines.size());
        if (lines == null)
            return new ArrayList<InfoObj>(0);
        JobsCollection jobs = parseLocalLoggerJobs(lines);
        debug.append("\n  parsed jobs: ").append(jobs == null ? -1 : jobs.jobsList.size());
        if (remoteLogger_ != null) {
            List<String> rLines = invokeHelper(rCmd);
            // invokeHelper returns null when the command cannot be started, and this loop then
            // throws NullPointerException.
            for (String line : rLines) {
                List<String> tokens = fastSplit(line, ';');
                int tokenCount = tokens.size();
                if ((tokenCount < 12) // invalid job info
                        || tokens.get(10).toLowerCase().contains(".post") // post-processing job
                        || tokens.get(11).contains("rmt jn=")) // this just wraps a job that exists on the actual remote logger
                    continue;
                // The result is discarded; field 8 is only checked to be numeric, and a
                // non-numeric value throws NumberFormatException out of getJobs.
                Integer.parseInt(tokens.get(8));
                int hubJobID = Integer.parseInt(tokens.get(1));
                String jProject = tokens.get(5);
                String rStatus = decodeStatus(tokens.get(2));
                // The peer lookup uses the remote line's field 1 as the hub job number, matched
                // against the "rmt jn=" number taken from local messages.
                InfoObj job = jobs.getLocalJobPeer(jProject, hubJobID);
                if (job == null) {
                    // With no local peer, a remote job that has finished (END or ABORT) is listed
                    // only when the show_orphans system property is true.
                    if (SHOW_ORPHANS || (!"END".equals(rStatus) && !"ABORT".equals(rStatus))) {

                        // create an orphan entry
                        job = new InfoObj();
                        // Orphans get the negated hub job number, so they cannot clash with local
                        // job numbers, and removeJob skips them because it acts only on ids of
                        // zero or more.
                        job.setProperty(InfoObj.INDEX_JOBID,-hubJobID);
                        job.setProperty("User", tokens.get(3));
                        job.setProperty(InfoObj.INDEX_MESSAGE, "This job exists only on the remote logger");
                        job.setProperty(InfoObj.INDEX_PROJECT, jProject);
                        job.setProperty(InfoObj.INDEX_FILE, stripParameters(tokens.get(10)));
                        jobs.jobsList.add(job);
                    }
                    else continue;
                }
                else {
                    // verify that the jobs match
                    if (!job.getProperty(InfoObj.INDEX_USER).equals(tokens.get(3)) ||
                            !job.getProperty(InfoObj.INDEX_PROJECT).equals(tokens.get(5)) ||
                            !matchNames((String)job.getProperty(InfoObj.INDEX_FILE),tokens.get(10)))
                        continue;
                }
                String jobSpec = jProject+':'+hubJobID;
                if (killPendingMarkers_.contains(jobSpec))
                    job.setKillPending(true);
                if (tokenCount > 14) {
                    job.setProperty(InfoObj.INDEX_SCRATCH, tokens.get(13));
                    job.setProperty(InfoObj.INDEX_HOST, tokens.get(14));
                }
            }
        }
        for (InfoObj j : jobs.jobsList) {
            String spec = getJobSpec(j);
            boolean isKillPending = killPendingMarkers_.contains(spec);
            j.setKillPending(isKillPending);
            // isJobActive compares with ==, which is true only for the same String instance as the
            // literals "ALIVE" and "WAIT". decodeStatus returns those literals, but a merged job
            // can carry a status read back from the InfoObj.
            if (!isJobActive(j)) {
                // Once a job is neither ALIVE nor WAIT, its kill-pending marker is dropped so the
                // set does not keep specs of finished jobs.
                boolean removed = killPendingMarkers_.remove(spec);
                if (removed)
                    debug.append("\nRemoving marker for ").append(spec);
            }
        }
        if (log)
            LOGGER.debug(debug.toString());
        return jobs.jobsList;
    }

    private static boolean matchNames(String local, String remote) {
        local = extractJobName(local);
        remote = extractJobName(remote);
        // A null local name never matches, even when the remote one is also null.
        return local != null && local.equals(remote);
    }

    private static String extractJobName(String fullName) {
        if (fullName == null)
            return null;
        String name = fullName;
        int i;
        // Reduces a path with parameters to a bare job name, e.g. "/a/b/run.exec x=1" gives
        // "/run"; the leading '/' is kept because substring starts at the slash.
        if ((i=fullName.indexOf(' ')) >= 0)
            name = fullName.substring(0, i);
        if ((i=name.lastIndexOf('/'))>=0)
            name = name.substring(i);
        if ((i=name.indexOf('.'))>=0)
            name = name.substring(0, i);
        return name;
    }
    
    private JobsCollection parseLocalLoggerJobs(List<String> lines) {
        Calendar date = Calendar.getInstance();
        int count = lines.size();
        JobsCollection jobs = new JobsCollection();
        Pattern rmtJobNumberPattern = Pattern.compile(".*rmt jn=(\\d+).*");
        for (String line : lines) {
            List<String> tokens = fastSplit(line, ';');
            int tokenCount = tokens.size();
            if (tokenCount <= 11) {
                LOGGER.debug("Invalid job info : "+line);
                continue;
            }
            // Local job line fields split on ';': 0 object number, 1 job number, 2 status code, 3
            // user, 4 charge, 5 project, 6 queue, 7 level, 10 job file with parameters, 11
            // message, 13 scratch, 14 host, 15 priority, 16 start, 17 end. Lines with fewer
            // than 12 fields are skipped.
            int objID = Integer.parseInt(tokens.get(0));
            int jobID = Integer.parseInt(tokens.get(1));
            String status = decodeStatus(tokens.get(2));
            String project = tokens.get(5);
            String queue = tokens.get(6);
            String jobFile = stripParameters(tokens.get(10));
            String message = tokens.get(11);
            // One job often has several ".exec" "objects" all having the same job number
            // Sometimes there is a ".post" object as well. We merge them into one job
            InfoObj job = null;
            boolean postProcessingObj = tokens.get(10).toLowerCase().contains(".post");
            boolean firstObj = true;
            // END post-processing objects are skipped before any merge, so they neither add a job
            // nor change the status of the matching exec objects.
            if (postProcessingObj && status.equals("END")) {
                continue; // at the moment, we don't care about the jobs that end in post-processing
            }
            String spec = project+':'+jobID;
            InfoObj prevJob = jobs.getJobForSpec(spec);
            if (prevJob != null) {
                firstObj = false;
                job = prevJob;
                String prevStatus = (String)prevJob.getProperty(InfoObj.INDEX_STATUS);
                // A higher STATUS_ORDERING index wins, so an object that is END (6) merged into a
                // job that is ABORT (0) keeps ABORT, and ALIVE (3) keeps WAIT (4). When this
                // object ranks lower or equal, its status and message update the job already in
                // the list.
                if (compareStatuses(status, prevStatus) > 0) {
                    // keep status & message of the previously merged job
                    status = (String)prevJob.getProperty(InfoObj.INDEX_STATUS);
                    message = (String)prevJob.getProperty(InfoObj.INDEX_MESSAGE);
                    // set queue & file from this object EXCEPT if this is a post-processing job
                    if (postProcessingObj) {
                        queue = (String)prevJob.getProperty(InfoObj.INDEX_QUEUE);
                        jobFile = (String)prevJob.getProperty(InfoObj.INDEX_FILE);
                    }
                    job = prevJob;
                }
            }
            if (job == null) {
                job = new InfoObj();
            }
            job.setProperty("Obj#", objID);
            job.setProperty("Job#", jobID);
            job.setProperty("Status",status);
            job.setProperty("User", tokens.get(3));
            job.setProperty("Charge", tokens.get(4));
            job.setProperty("Project", project);
            job.setProperty("Queue", queue);
            job.setProperty("Level", tokens.get(7));
            // For locally-planned jobs, attempt to extract remote obj number
            Matcher rmtjnMatcher = rmtJobNumberPattern.matcher(message);
            // The message must hold "rmt jn=<digits>"; that number links this local job to the
            // remote line of the same project whose hub job number equals it.
            if (rmtjnMatcher.matches() && rmtjnMatcher.groupCount() == 1) {
                int rmtJn = Integer.parseInt(rmtjnMatcher.group(1));
                jobs.setLocalJobPeer(project, rmtJn, job);
            }
            
            // lastIndexOf returns -1 when there is no '/', so +1 makes the name the whole file.
            int lastSlash = jobFile.lastIndexOf("/")+1;
            job.setProperty("Name", jobFile.substring(lastSlash));
            job.setProperty("File", jobFile);
            job.setProperty("Message",message);
            if(tokenCount > 14){
            	job.setProperty("Scratch", tokens.get(13));
            	job.setProperty("Host",tokens.get(14));
            	if(tokenCount > 16){
	                job.setProperty("Priority",Integer.valueOf(tokens.get(15)));
	                setDate(tokens.get(16),"Start Time",job);
	                if(job.getProperty("Status").equals("ALIVE")) {
	                    job.setProperty("End Time","");
	                } else {
	                    setDate(getToken(tokens, 17),"End Time",job);
	                }
	                
	                job.setProperty(InfoObj.INDEX_STATUSTIME, "");            
	            }
                if(tokenCount > 16 && !job.getProperty("Status").equals("WAIT")){
                	// "End Time" and "Start Time" are set only when there are more than 16 fields.
                	if(job.getProperty("End Time").toString().isEmpty()){                                          
                        // An empty end time means the job is still running, so elapsed time is
                        // measured up to now. An unparsable start time becomes 0, which yields a
                        // very large day count.
                        job.setProperty("The working time",getWorkingTime(System.currentTimeMillis(), convertToMilliseconds(job.getProperty("Start Time").toString()))); 
                    }   
                    else {
                    	job.setProperty("The working time", getWorkingTime(convertToMilliseconds(job.getProperty("End Time").toString()), convertToMilliseconds(job.getProperty("Start Time").toString()))); 
                    }
                }
            }
            String jobSpec = project+':'+jobID;
            if (killPendingMarkers_.contains(jobSpec))
                job.setKillPending(true);
            // Only the first object for a project:jobID is added; later objects update that
            // same InfoObj in place.
            if (firstObj)
                jobs.addJob(job);
        }
        return jobs;
    }    
    
    private String stripParameters(String s) {
        return s.split(" ")[0].trim();
    }
    
    private long convertToMilliseconds(String strDate) {  
    // A new formatter is built on each call because SimpleDateFormat is not thread-safe. A parse
    // failure returns 0 rather than throwing.
    SimpleDateFormat form = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");  
    Date date;  
    try {  
        date = form.parse(strDate);  
    } catch (ParseException e) {  
        return 0;  
    }  
    return date.getTime();  
}  
    
    public String getWorkingTime(long currentTime, long startTime){
        long milliseconds = currentTime - startTime;
        // A negative span, as when the end precedes the start, is shown as "-".
        if(milliseconds<0)
            return "-";
        int days = (int)(milliseconds/86400000);
        // The remainder is under 86400000, so the int cast cannot overflow. For 90061000 ms the
        // result is "1d 1h1m1sec".
        milliseconds = (int)(milliseconds%86400000L);
        int hours = (int)(milliseconds/3600000);
        milliseconds = (int)(milliseconds%3600000);
        int minutes = (int)(milliseconds/60000);
        milliseconds = (int)(milliseconds%60000);
        int seconds = (int)(milliseconds/1000);        
        return String.format("%sd %sh%sm%ssec", days, hours, minutes, seconds);
    }
    
    public String getWorkingTime2(long currentTime, long startTime){
        long milliseconds = currentTime - startTime;
        // Unlike getWorkingTime, a negative span is not caught and gives negative fields. For
        // 3725000 ms the result is "01:02:05"; days are prefixed with the translated "DAYS" word.
        int days = (int)(milliseconds/86400000);
        milliseconds = (int)(milliseconds%86400000L);
        int hours = (int)(milliseconds/3600000);
        milliseconds = (int)(milliseconds%3600000);
        int minutes = (int)(milliseconds/60000);
        milliseconds = (int)(milliseconds%60000);
        int seconds = (int)(milliseconds/1000);
        String h = String.valueOf(hours);
        String m = String.valueOf(minutes);
        String s = String.valueOf(seconds);
        if(hours < 10)
            h = "0"+ h;
        if(minutes < 10)
            m = "0"+ m;
        if(seconds < 10)
            s = "0"+ s;
        if(days > 0)
            return days + Translator.translate("DAYS") + " " + h + ":" + m + ":" + s;
        return h + ":" + m + ":" + s;
    }
    
    /**
     * Long.MAX_VALUE is treated as not set, like null, so the other value is returned when one
     * side holds it.
     */
    private Long getMostRecent(Long time1, Long time2){
        if (time1 == null)
            return  time2;
        else if(time2 == null)
            return time1;
        else if(time1 == Long.MAX_VALUE)
            return time2;
        else if(time2 == Long.MAX_VALUE)
            return time1;
        else
            return (time1 < time2) ? time2 : time1;
    }   
    private String getToken(List<String> tokens, int index) {
        return (tokens.size() > index) ? tokens.get(index) : "";
    }

    private void setDate(String str, String property, InfoObj job) {
        // Input is YYYYMMDDHHMMSS, e.g. "20240105083000" becomes "05.01.2024 08:30:00", the
        // pattern that convertToMilliseconds parses. Shorter strings and the "19700101010000"
        // value give an empty string, which is read as not set.
        if ((str.length() >= 14) && (!str.equals("19700101010000")))
        {
            // format YYYYMMDDHHMMSS
            String year = str.substring(0,4);
            String month = str.substring(4,6);
            String date = str.substring(6,8);
            String hourOfDay = str.substring(8,10);
            String minute = str.substring(10,12);
            String second = str.substring(12,14);            
            job.setProperty(property, String.format("%s.%s.%s %s:%s:%s", date, month, year, hourOfDay, minute, second));
        }
        else
        {
            job.setProperty(property, "");
        }
    }
  

    @Override
    public void setPriority(InfoObj job, int priority) {
        Integer jobId = (Integer)job.getProperty("Job#");
        invokeHelper("renice_l_job", String.valueOf(jobId), String.valueOf(priority));
    }

    @Override
    public List<String> removeJob(InfoObj job) {
        Integer jobId = (Integer)job.getProperty("Job#");
        List<String> out = new ArrayList<>();
        // Negative ids mark orphan entries that exist only on the remote logger, and they are not
        // removed here.
        if (jobId >= 0)
        {
            // Remove the job from the local logger
            messagesConsole_.printLine("Removing local job "+jobId);
            List<String> outL = invokeHelper("remove_l_job", String.valueOf(jobId));
            out.addAll(outL);     
        }
        return out;
    }
    
    @Override
    public String getJobDetails(InfoObj job)
    {
        Integer jobId = (Integer)job.getProperty("Job#");        
        List<String> output = invokeHelper("get_job_info", String.valueOf(jobId));
        StringBuilder result = new StringBuilder();
        boolean emptyLine = false;
        // Runs of empty lines are collapsed into a single empty line.
        for (String line : output) {
            if (line.length() == 0) {
                if (emptyLine)
                    continue;
                emptyLine = true;
            }
            else emptyLine = false;
            result.append(line).append('\n');
        }
        return result.toString();
    }
    
    private static String decodeStatus(String code) {
        if (code.equals("X"))
            return "XFER";
        else if (code.equals("T"))
            return "END";
        else if (code.equals("+"))
            return "ALIVE";
        else if (code.equals("E"))
            return "ABORT";
        else if (code.equals("|"))
            return "BLOCK";
        else if (code.equals("W"))
            return "WAIT";
        else if (code.equals("H"))
            return "HELP";
        LOGGER.debug("Unknown job status code: '"+code+"'");
        // Unknown codes are passed through unchanged. compareStatuses ranks them below any known
        // status.
        return code;
    }
    
    private static int compareStatuses(String status1, String status2) {
        Integer order1 = STATUS_ORDERING.get(status1);
        Integer order2 = STATUS_ORDERING.get(status2);
        // A status missing from STATUS_ORDERING always compares lower, even against another
        // unknown one, so two unknowns each count as lower than the other.
        if (order1 == null)
            return -1;
        return (order2 == null) ? 1 : order1.compareTo(order2);
    }

    public void markAsKillPending(InfoObj job) {
        killPendingMarkers_.add(getJobSpec(job));
    }

    public void unmarkAsKillPending(InfoObj job) {
        killPendingMarkers_.remove(getJobSpec(job));
    }

    private static String getJobSpec(InfoObj job) {
        Object id = job.getProperty(InfoObj.INDEX_JOBID);
        return job.getProperty(InfoObj.INDEX_PROJECT)+":"+id;
    }
    
    private boolean isJobActive(InfoObj job) {
        Object status = job.getProperty(InfoObj.INDEX_STATUS);
        return ((status == "ALIVE") || (status == "WAIT"));
    }

    public ArrayList<String> getXpsPrjList() {
        ArrayList<String> result = new ArrayList<>();
        // With no cluster.alt_root property the path starts with the text "null".
        String altRootPath = System.getProperty("cluster.alt_root", null);
        String command = altRootPath + File.separator + "xps" + File.separator + "admin" + File.separator + "bin" + File.separator + "xpsadm";
        List<String> output = getStdOut(new String[] { command, "-list"}, true);
        for (int i = 0; i<output.size(); i++) {
            // '|' is treated like ';' and the first field is kept as the project name.
            String res = output.get(i).replace("|", ";").split(";")[0].trim();
            result.add(res);
        }
        Collections.sort(result, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.toLowerCase().compareTo(o2.toLowerCase());
            }
        });
        return result;
    }
    
    public ArrayList<String> getSdsPrjList() {
        ArrayList<String> result = new ArrayList<>();
        List<String> output = getStdOut(new String[] {"sds_projects_info"}, true);
        // Starts at 1 to skip the header line of the command output.
        for (int i = 1; i<output.size(); i++) {
            String res = output.get(i).split("\\s+")[0].trim();
            result.add(res);
        }
        Collections.sort(result, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.toLowerCase().compareTo(o2.toLowerCase());
            }
        });
        return result;
    }
    
    /**
     * Performs the command defined by <code>cmd</code> passing it arguments
     * taken from <code>args</code> and extracting the result to the returned array.
     * @param args an array containing the arguments to be passed to the command
     * @return command's output (may contain error messages) or null if command execution failed.
     */

    public List<String> invokeHelper(String ... args) {
        int offset = cmd_.length;
        // The helper always receives three fixed arguments after its own tokens: local logger,
        // remote logger (with ":host" appended when a hostname is set, "-" when there is no remote
        // logger), then satellite ("-" when absent), followed by args.
        String[] cmd = new String[offset+args.length+3];
        System.arraycopy(cmd_, 0, cmd, 0, offset);
        // A null local logger is passed as a null array element.
        cmd[offset] = localLogger_;
        if (remoteLogger_ == null)
            cmd[offset+1] = "-";
        else {
            cmd[offset+1] = remoteLogger_;
            if ((remoteHostname_ != null) && (remoteHostname_.length() > 0))
                cmd[offset + 1] = remoteLogger_ + ':' + remoteHostname_;
        }
        cmd[offset+2] = (satellite_ == null) ? "-" : satellite_;
        for (int i=0; i<args.length; i++)
            cmd[offset+3+i] = args[i];
        return getStdOut(cmd, logCommands_);
    }

    List<String> getStdOut(String[] command, boolean logCommand) {
        return getStdOut(command, logCommand, messagesConsole_);
    }

    static List<String> getStdOut(String[] command, boolean logCommand, ConsoleI messagesConsole)
    {
        String commandString = getCommandString(command);
        if (logCommand)
            LOGGER.debug("Executing '"+commandString+"'");
        try {
            ExtCommand.ProcessResult result = ExtCommand.execute(command);
            List<String> errors = result.output.getErrorOutput();
            if ((errors != null) && (errors.size() > 0))
            {
                StringBuilder errBuf = new StringBuilder("Error messages from command '"+commandString+"'\n");
                for (String error : errors)
                    errBuf.append(error);                
                String message = errBuf.toString();                
                messagesConsole.printErrorLine(message);
            }
            // Error output is only reported; the standard output is still returned, so callers
            // must check its content themselves.
            return result.output.getStandardOutput();
        }catch (IOException e) {
            messagesConsole.printErrorLine("Failed to execute command: '"+commandString+"'\nError: "+e.getMessage());
            return null;
        }
    }

    private static String getCommandString(String[] command)
    {
        StringBuilder b = new StringBuilder();
        for (String arg : command)
            b.append(arg).append(' ');
        // Removes the trailing space. An empty command array would throw here.
        b.deleteCharAt(b.length()-1);
        return b.toString();
    }
    
    /**
     * @param host the actor host
     * @param path the file path on the actor
     * @return the command output without the trailing status line
     * @throws IOException if nothing was returned or the status line does not report completion
     */
    @Override
    public List<String> getActorFile(String host, String path) throws IOException {
        List<String> output = invokeHelper( "get_file", host, path);
        int size = output.size();
        if (size == 0)
            throw new IOException("Not available");
        String status = output.get(size - 1);
        // The last line is a completion marker that must name a Local or Remote pipe; it is
        // removed before the file content is returned.
        if (!status.matches("RREQ: (Local|Remote) pipe complete"))
            throw new IOException(status);
        output.remove(size - 1);
        return output;
    }

    @Override
    public List<String> listActorDir(String host, String path) {
        return Arrays.asList(new String[] {"Bonjour", "Blah blah blah"});
    }
    
    @Override
    public List<String> getRemoteActorFile(String host, String path) throws IOException {
        List<String> output = invokeHelper( "get_r_file", host, path);
        int size = output.size();
        // An empty output throws IndexOutOfBoundsException here, unlike getActorFile.
        String status = output.get(size - 1);
        if (!status.equals("RREQ: Remote pipe complete"))
            throw new IOException(status);
        output.remove(size - 1);
        // After the first removal, the size-3 index falls two lines above the new end, where a
        // second marker can appear.
        if ((size > 3) && output.get(size - 3).equals("RREQ: Remote pipe complete"))
            output.remove(size - 3); // there may be two of them
        return output;
    }

    @Override
    public List<String> listRemoteActorDir(String host, String path) {
        return Arrays.asList(new String[] {"Bonjour", "Blah blah blah"});
    }
    
    @Override
    public List<String> execOnActor(String host, String command) {
        return invokeHelper("exec_on_actor", host, command);
    }
    @Override
    public List<String> execOnRemoteActor(String host, String command) {
        return invokeHelper("exec_on_r_actor", host, command);
    }
    @Override
    public List<String> execOnLogger(String command) {
        return invokeHelper("exec_on_logger", command);
    }
    @Override
    public List<String> execOnRemoteLogger(String command) {
        return invokeHelper("exec_on_r_logger", command);
    }

    /**
     * A low-level utility method used to parse job info lines. Unlike generic {@link String#split(String) String.split()},
     * uses a single separator character and always returns a list - an empty one if the supplied statement
     * had no (or zero-length) tokens. Does not use regular expressions.
     * @param text the string to be parsed
     * @param separator the single-character field delimiter
     * @return resulting list, which is never null but may be empty
     */
    private static List<String> fastSplit(String text, char separator) {
        List<String> result = new ArrayList<String>(16);
        int index1, index2;
        if ((text == null) || (text.length() <= 0))
            return result;
        // Empty fields between separators are kept, but a trailing separator adds no empty final
        // token, so "a;;b;" gives [a, "", b].
        for (index1=0, index2=text.indexOf(separator); index2>=0; index1=index2+1, index2=text.indexOf(separator, index1)) {
            String token = text.substring(index1, index2);
            result.add(token);
        }
        if (index1 < text.length())
            result.add(text.substring(index1));
        return result;
    }

    /**
     * Jobs are indexed by "project:jobNumber". hubPeeringMap uses the remote job number from "rmt
     * jn=" as its key, and localMap uses the local job spec.
     */
    private static class JobsCollection {
        List<InfoObj> jobsList = new ArrayList<InfoObj>();
        Map<String, InfoObj> hubPeeringMap = new HashMap<String, InfoObj>();
        Map<String, InfoObj> localMap = new HashMap<String, InfoObj>();

        InfoObj getLocalJobPeer(String project, Integer hubJobNum) {
            String key = project+':'+hubJobNum;
            return hubPeeringMap.get(key);
        }

        void setLocalJobPeer(String project, Integer hubJobNum, InfoObj localJob) {
            String key = project+':'+hubJobNum;
            hubPeeringMap.put(key, localJob);
        }

        InfoObj getJobForSpec(String spec) {
            return localMap.get(spec);
        }

        void addJob(InfoObj job) {
            jobsList.add(job);
            // The key comes from INDEX_JOBID, so it matches the "project:jobID" spec used during
            // parsing only if INDEX_JOBID names the same property as "Job#".
            localMap.put(getJobSpec(job), job);
        }
    }
    
}
