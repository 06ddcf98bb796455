/*
 * Turns semicolon-separated job-logger lines into InfoObj rows for display. getJobs first runs
 * parseLocalLoggerJobs over the local lines. That pass merges objects sharing a project:job spec
 * into one row, and JobsCollection records which local row names a remote job number in its
 * message. When remoteLogger_ is set, remote lines are then matched to those rows or added as
 * remote-only rows. The static killPendingMarkers_ set is shared across calls: each row's
 * kill-pending flag is read from it, and markers of rows no longer ALIVE or WAIT are removed from
 * it.
 */
package ru.telbeza.core.business.io.jobmanager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ParseJobs
{
  /**
   * Filled once by the static block; compareStatuses reads it to decide which status survives when
   * two logger objects merge into one row.
   */
  private static Map<String, Integer> STATUS_ORDERING = new HashMap<String, Integer>();
  /**
   * Holds project:job specs shared across calls; getJobs drops a spec once the row with that spec
   * is neither ALIVE nor WAIT.
   */
  private static Set<String> killPendingMarkers_ = new HashSet<String>();
  /**
   * Read once at class load from a system property; when true, remote-only jobs that have ended or
   * aborted are still listed.
   */
  private static boolean SHOW_ORPHANS = Boolean.parseBoolean(System.getProperty("gaia.io.jobmgr_client.show_orphans", "false"));
  private static String remoteLogger_;

  private static final Logger LOGGER = Logger.getLogger(ParseJobs.class);

  static {
    // Array position is the merge rank: compareStatuses keeps the earlier status when the new one
    // has a higher index, so ABORT (0) stays over a later END (6).
    String[] STATUSES = {"ABORT", "BLOCK", "HELP", "ALIVE", "WAIT", "XFER", "END"};
    for (int i = 0; i < STATUSES.length; i++)
      STATUS_ORDERING.put(STATUSES[i], i);
  }

  /**
   * Returns an empty list when lines is null. The remote lines are read only when remoteLogger_ is
   * set; they annotate jobs already parsed from the local lines or add remote-only jobs.
   */
  public static List<InfoObj> getJobs( List<String> lines, List<String> rlines)
  {
      // DEBUG
      StringBuilder debug = new StringBuilder("Jobmgr client debug:");

      if ( lines == null)
        return new ArrayList<InfoObj>(0);

      JobsCollection jobs = parseLocalLoggerJobs(lines);
      debug.append("\n  parsed jobs: ").append(jobs == null ? -1 : jobs.jobsList.size());

      if ( remoteLogger_ != null)
      {
          Calendar calendar = Calendar.getInstance();

          // Remote lines use the same token positions as local ones: 1 job id, 2 status code, 3
          // user, 5 project, 10 file, 11 message, 13 scratch, 14 host.
          for( String line : rlines)
          {
              List<String> tokens = fastSplit(line, ';');
              int tokenCount = tokens.size();

              if ( tokenCount < 12)
                  continue;

              // skip post-processing objects and objects already peered with a local job
              if ( tokens.get(10).toLowerCase().contains(".post") ||
                   tokens.get(11).contains("rmt jn="))
                  continue;

              Integer rmtjn = Integer.parseInt(tokens.get(8));
              int hubJobID = Integer.parseInt(tokens.get(1));

              String jproject = tokens.get(5);
              String rStatus = decodeStatus(tokens.get(2));

              // Finds the local row whose message carried an rmt jn number equal to this remote
              // job id within the same project.
              InfoObj job = jobs.getLocalJobPeer(jproject, hubJobID);
              // A found peer is used only when the user, the project and the extracted job name
              // all agree with the remote line; otherwise the remote line is skipped.
              if ( job == null){
                  if ( SHOW_ORPHANS == false)
                  {
                    if ( "END".equals(rStatus) || "ABORT".equals(rStatus))
                        continue;
                  }
                  job = new InfoObj();
                  // The id is negated so a remote-only row stands apart from local job ids, e.g.
                  // remote job 42 is listed as -42.
                  job.setProperty(InfoObj.INDEX_JOBID, -hubJobID);
                  job.setProperty("User", tokens.get(3));
                  job.setProperty(InfoObj.INDEX_MESSAGE, "This job exists only on the remote logger");
                  job.setProperty(InfoObj.INDEX_PROJECT, jproject);
                  job.setProperty(InfoObj.INDEX_FILE, stripParameters(tokens.get(10)));
                  jobs.jobsList.add(job);
              }
              else if ( job.getProperty(InfoObj.INDEX_USER).equals(tokens.get(3)) == false ||
                        job.getProperty(InfoObj.INDEX_PROJECT).equals(tokens.get(5)) == false ||
                        matchNames((String)job.getProperty(InfoObj.INDEX_FILE), tokens.get(10)) == false)
                  continue;


              // This lookup uses the remote job number, while the loop below uses each row's own
              // spec.
              String jobSpec = jproject +':'+hubJobID;
              if ( killPendingMarkers_.contains(jobSpec))
              {
                job.setKillPending(true);
              }

              if ( tokenCount > 14) {
                  job.setProperty(InfoObj.INDEX_SCRATCH,    tokens.get(13));
                  job.setProperty(InfoObj.INDEX_HOST,       tokens.get(14));
              }
          }
      }

      // Runs over local and remote-only rows alike and overwrites any flag set above with the
      // result for the row's own spec.
      for( InfoObj j : jobs.jobsList)
      {
        String spec = getJobSpec(j);
        boolean isKillPending = killPendingMarkers_.contains(spec);
        j.setKillPending( isKillPending);

        // remove markers
        if ( !isJobActive( j))
        {
          boolean removed = killPendingMarkers_.remove( spec);
          if ( removed)
            debug.append( "\nRemoving marker for " +spec);
        }
      }

      LOGGER.info( debug.toString());

      return jobs.jobsList;
  }

  /**
   * Active means the status decodeStatus produced is ALIVE or WAIT; any other status lets getJobs
   * drop the row's marker.
   */
  private static boolean isJobActive( InfoObj job)
  {
    Object status = job.getProperty(InfoObj.INDEX_STATUS);
    return status == "ALIVE" || status == "WAIT";
  }
  /**
   * Keeps the text before the first space, then from the last slash (slash included), then up to
   * the first dot, e.g. /a/b/run.sh -x becomes /a/b/run.sh, then /run.sh, then /run.
   */
  private static String extractJobName( String fullName)
  {
    if ( fullName == null)
      return null;

    String name  = fullName;
    int index = fullName.indexOf(' ');
    if ( index >= 0)
      name = fullName.substring(0,index);
    index = name.lastIndexOf('/');
    if ( index >= 0)
      name = name.substring(index);
    index = name.indexOf('.');
    if ( index >= 0)
      name = name.substring(0,index);
    return name;
  }
  /**
   * Two names match only when both are non-null and reduce to the same extractJobName result, so
   * differing directories above the file or differing extensions still match.
   */
  private static boolean matchNames( String local, String remote)
  {
    local = extractJobName(local);
    remote = extractJobName(remote);
    return (local != null && remote != null) ? local.equals( remote) : false;
  }

/**
 * Only the first object seen for each project:job spec is added to the list. Later objects with
 * that spec update it. Lines with 11 or fewer tokens are logged and skipped.
 */
public static JobsCollection parseLocalLoggerJobs(List<String> lines)
{
    Calendar calendar = Calendar.getInstance();

    int count = lines.size();

    JobsCollection jobs = new JobsCollection();

    // Group 1 captures the digits after rmt jn= anywhere in the message; matches() needs the whole
    // message, which the leading and trailing .* allow.
    Pattern rmtJobNumberPattern = Pattern.compile(".*rmt jn=(\\d+).*");

    for(int i=0;i<count;i++)
    {
        String line = lines.get(i);
        List<String> tokens = fastSplit(line, ';');
        int tokenCount = tokens.size();
        if (tokenCount <= 11) {
            LOGGER.info("Invalid job info : " + line);
            continue;
        }
        int objID = Integer.parseInt(tokens.get(0));
        int jobID = Integer.parseInt(tokens.get(1));
        String status = decodeStatus(tokens.get(2));
        String project = tokens.get(5);
        String queue = tokens.get(6);
        // Parameters after the first space are dropped from the stored file, while the
        // post-processing check below still reads the raw token.
        String jobFile = stripParameters(tokens.get(10));
        String message = tokens.get(11);
        InfoObj job = null;
        // finished post-processing objects are not displayed
        boolean postProcessingObj = tokens.get(10).toLowerCase().contains(".post");
        boolean firstObj = true;
        // Finished post-processing objects are skipped before they can merge into an earlier row.
        if (postProcessingObj && status == "END") continue;

        // filter by job id for jobs having multiple objects open @ logger
        String spec = project + ':' + jobID;
        // A hit means an earlier line in this batch already produced the row for this spec, so
        // this line updates that row in place.
        InfoObj prevJob = jobs.getJobForSpec(spec);
        if (prevJob != null) {
            firstObj = false;
            job = prevJob;
            String prevStatus = (String)prevJob.getProperty(InfoObj.INDEX_STATUS);
            // When the new object's status ranks higher, the earlier status and message are kept
            // and the earlier job is updated in place. A post-processing object also keeps the
            // earlier queue and file. Otherwise the new object's status and message update the
            // earlier job.
            if (compareStatuses(status, prevStatus) > 0) {
                status = (String)prevJob.getProperty(InfoObj.INDEX_STATUS);
                message = (String)prevJob.getProperty(InfoObj.INDEX_MESSAGE);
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

        job.setProperty("Obj#",           objID);
        job.setProperty("Job#",           jobID);
        job.setProperty("Status",         status);
        job.setProperty("User",           tokens.get(3));
        job.setProperty("Charge",         tokens.get(4));
        job.setProperty("Project",        project);
        job.setProperty("Queue",          queue);
        job.setProperty("Level",          tokens.get(7));

        Matcher rmtjnMatcher = rmtJobNumberPattern.matcher(message);
        // On a match this row becomes the local peer for that project and remote number; a later
        // match with the same key replaces it.
        if ( rmtjnMatcher.matches() && rmtjnMatcher.groupCount() == 1)
        {
            int rmtjn = Integer.parseInt(rmtjnMatcher.group(1));
            // we have job synopsis on the local grid now,
            // save it for getting additional info from residing at remote site
            jobs.setLocalJobPeer(project, rmtjn, job);
        }
        // Name keeps the leading slash: /x/y/run.sh gives /run.sh, and a file with no slash is
        // used whole because lastSlash -1 is raised to 0.
        int lastSlash = jobFile.lastIndexOf("/");
        job.setProperty("Name", jobFile.substring(Math.max(lastSlash, 0), jobFile.length()));
        job.setProperty("File",           jobFile);
        job.setProperty("Message",        message);

        // Scratch and host need at least 15 tokens; priority and start time need at least 17; the
        // end time at index 17 falls back to empty when that token is absent.
        if (tokenCount > 14) {
            job.setProperty("Scratch",        tokens.get(13));
            job.setProperty("Host",           tokens.get(14));

            if(tokenCount > 16){
                job.setProperty("Priority",       Integer.valueOf(tokens.get(15))); //Приоритет
                setDate(tokens.get(16), "Start Time" , job);
                // A running job gets an empty end time, which the working-time step below reads as
                // still running.
                if (job.getProperty("Status").equals("ALIVE")) {
                    job.setProperty("End Time", "");//Время окончания
                } else {
                    setDate(getToken(tokens, 17) , "End Time", job);
                }

                job.setProperty(InfoObj.INDEX_STATUSTIME, "");

            }
        }


        // Working time is skipped for WAIT rows and for rows without an End Time; an empty end
        // time measures from the start up to now, otherwise from start to end, both parsed by
        // convertToMilliseconds.
        if(job.getProperty("Status").equals("WAIT")==false && job.getProperty("End Time") != null)
        {
            if(job.getProperty("End Time").toString().isEmpty()){
                job.setProperty("The working time", getWorkingTime(System.currentTimeMillis(), convertToMilliseconds(job.getProperty("Start Time").toString())));}
            else
                job.setProperty("The working time", getWorkingTime(convertToMilliseconds(job.getProperty("End Time").toString()), convertToMilliseconds(job.getProperty("Start Time").toString())));
        }

        String jobSpec = project + ':' + jobID;
        if (killPendingMarkers_.contains(jobSpec)) {
            job.setKillPending(true);
        }

        // Merged lines changed the existing row in place, so only the first line for a spec adds a
        // row.
        if (firstObj) {
            jobs.addJob(job);
        }
    }

    return jobs;
}

    private static long convertToMilliseconds(String strDate)
    {
        // The pattern matches the day.month.year hour:minute:second text that setDate writes; a
        // string that fails to parse yields 0.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date date = new Date();
        try {
            date = format.parse(strDate);
        } catch (ParseException e) {
            return 0;
        }
        return date.getTime();
    }
    /**
     * Whole days, hours and minutes are cut off in turn and seconds are dropped, e.g. 90,061,000
     * ms gives 1 day, remainder 3,661,000 gives 1 hour, remainder 61,000 gives 1 minute, so the
     * result is 1d 1h1m.
     */
    private static String getWorkingTime(long currentTime, long startTime)
    {
        long milliseconds = currentTime  - startTime;
        int days = (int) (milliseconds / (24 * 3600 * 1000));
        milliseconds %= (24 * 3600 * 1000);
        int hours = (int) (milliseconds / (3600 * 1000));
        milliseconds %= (3600 * 1000);
        int minutes = (int) (milliseconds / (60 * 1000));
        return String.format("%sd %sh%sm", days, hours, minutes);
    }

    private static String getToken(final List<String> tokens, int index)
    {
        return (tokens.size() > index) ? tokens.get(index) : "";
    }

    /**
     * A null argument yields the other one, and Long.MAX_VALUE is treated like a missing value;
     * otherwise the larger time is returned.
     */
    private static Long getMostRecent( Long time1, Long time2)
    {
        if ( time1 == null)
            return time2;
        if ( time2 == null)
            return time1;
        long t1 = time1;
        long t2 = time2;
        if ( t1 == Long.MAX_VALUE)
            return time2;
        if ( t2 == Long.MAX_VALUE)
            return time1;
        return ( t1 < t2) ? time2 : time1;
    }
    /**
     * A 14-character year-month-day-hour-minute-second string is reordered into the format
     * convertToMilliseconds parses; shorter input and the one fixed value it checks for both store
     * an empty string.
     */
    private static void setDate(final String str, final String property, InfoObj job){
        if(str.length() >= 14 && str.equals("19700101010000")==false) {
            final String year = str.substring(0, 4);
            final String month = str.substring(4, 6);
            final String date = str.substring(6, 8);
            final String hourOfDay = str.substring(8, 10);
            final String minute = str.substring(10, 12);
            final String second = str.substring(12, 14);
            job.setProperty(property, String.format("%s.%s.%s %s:%s:%s", date, month, year, hourOfDay, minute, second));
        } else {
            job.setProperty(property, "");
        }
    }

    /**
     * Returns a positive result when status1 ranks after status2 in STATUS_ORDERING, e.g. a new
     * END (6) against an earlier ABORT (0) keeps ABORT, while a new ALIVE (3) against WAIT (4)
     * replaces it. An unknown status1 gives -1 and an unknown status2 gives 1.
     */
    private static int compareStatuses( String status1, String status2)
    {
        Integer order1 = STATUS_ORDERING.get( status1);
        Integer order2 = STATUS_ORDERING.get( status2);
        if ( order1 == null)
            return -1;
        if ( order2 == null)
            return 1;
        return order1.compareTo( order2);
    }

    /**
     * Returns the text before the first space, trimmed, e.g. run.sh -n 4 gives run.sh.
     */
    private static String stripParameters( String s) {
        return s.split(" ")[0].trim();
    }

    /**
     * Maps one-character logger codes to status names. An unknown code is logged and returned
     * unchanged, so in a merge compareStatuses returns -1 for it and the earlier status is
     * replaced.
     */
    private static String decodeStatus(String code)
    {
        // example for statuses: XFER | END | ALIVE | BLOCK | ABORT
        if ( code.equals("X"))
            return "XFER";
        else if ( code.equals("T"))
            return "END";
        else if ( code.equals("+"))
            return "ALIVE";
        else if ( code.equals("E"))
            return "ABORT";
        else if ( code.equals("|"))
            return "BLOCK";
        else if ( code.equals("W"))
            return "WAIT";
        else if ( code.equals("H"))
            return "HELP";
        else {
            LOGGER.info("Unknown job status code: '" + code +  "'");
            return code;
        }
    }


    /**
     * Splits a string at every occurrence of the delimiter without using regular expressions.
     * An empty trailing token is not added.
     * @param s String
     * @param delim char
     * @return List<String>
     */
    private static List<String> fastSplit(String s, char delim) {
        // Adjacent delimiters yield empty tokens so field positions stay fixed, e.g. a;;b; gives
        // a, an empty token and b. Null or empty input gives an empty list.
        List<String> tokens = new ArrayList<String>(16);
        if (s != null && s.length() > 0) {
            int idx1 = 0;
            int idx2 = s.indexOf(delim);

            while (idx2 >= 0) {
                String token = s.substring(idx1, idx2);
                tokens.add(token);
                idx1 = idx2 + 1;
                idx2 = s.indexOf(delim, idx1);
            }
            if (idx1 < s.length()) {
                tokens.add(s.substring(idx1));
            }
        }
        return tokens;
    }


    /**
     * Holds the rows in output order plus two lookups over the same InfoObj instances: localMap by
     * project:job spec for merging local lines, and hubPeeringMap by project and remote job number
     * for matching remote lines. The private constructor limits creation to ParseJobs.
     */
    public static class JobsCollection
    {
        List<InfoObj> jobsList = new ArrayList<InfoObj>();
        Map<String, InfoObj> hubPeeringMap = new HashMap<String, InfoObj>();
        Map<String, InfoObj> localMap = new HashMap<String, InfoObj>();

        private JobsCollection() {}

        InfoObj getLocalJobPeer(String project, Integer hubJobNum)
        {
            String key = project+':'+ hubJobNum;
            return hubPeeringMap.get( key);
        }
        void setLocalJobPeer(String project, Integer hubJobNum, InfoObj localJob)
        {
            String key = project+':'+hubJobNum;
            hubPeeringMap.put(key, localJob);
        }

        InfoObj getJobForSpec(String spec)
        {
            return localMap.get( spec);
        }
        void addJob(InfoObj job)
        {
            jobsList.add( job);
            localMap.put( getJobSpec(job), job);
        }
    }

    /**
     * Joins the row's project and job id properties with a colon; a null project yields the text
     * null.
     */
    private static String getJobSpec( InfoObj job)
    {
        Object id = job.getProperty(InfoObj.INDEX_JOBID);
        return String.valueOf( job.getProperty(InfoObj.INDEX_PROJECT)) +
                ':' + id;
    }
}
