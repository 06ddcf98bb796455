/*
 * Sends planner job requests to the server as named SOAP operations through the inherited
 * sendMessage. Each request is built from a map of upper-case parameters and, for the run and
 * build calls, a list of Job objects. The stop, suspend and resume calls ignore the reply. The
 * submit and build calls read JOB_SEQUENCE_ID from the decoded reply and keep its service messages
 * for getMessages. A null client from sendMessage makes every value-returning call return null.
 */
package ru.telbeza.planner.services;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.communication.client.ClientService;
import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.communication.message.ServiceMessage;
import ru.telbeza.core.communication.soap.client.SoapClient;
import ru.telbeza.planner.data.Job;

public class JobService extends ClientService implements JobServiceI {
    /**
     * Service messages from the most recent submit or build call that got a reply; null before any
     * such call and left unchanged by plannersub, stop, suspend, resume or a failed send.
     */
    private List<ServiceMessage> _messages;

    public JobService(SessionServiceI session) {
        super(session);
    }

    public List<ServiceMessage> getMessages() {
        return _messages;
    }

    /**
     * Sends a GDKSUB operation and returns the reply's MESSAGE parameter as text rather than a
     * sequence id; it does not touch the stored service messages.
     */
    public String plannersub(String project, String job, String user, String command) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("PROJECTNAME", project);
        parameters.put("JOB", job);
        parameters.put("USER", user);
        parameters.put("COMMAND", command);
        SoapClient client = sendMessage("GDKSUB", parameters, null);
        if (client == null)
            return null;
        return (String) client.getDecoder().getParameters().get("MESSAGE");
    }

    /**
     * Stop, suspend and resume differ only in the operation name; each sends the project and
     * sequence id and discards the reply, so a failed send goes unnoticed by the caller.
     */
    public void stop(String jobSequenceId, String project) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("PROJECTNAME", project);
        parameters.put("JOB_SEQUENCE_ID", jobSequenceId);
        sendMessage("STOP_JOB_SEQUENCE", parameters, null);
    }

    public void suspend(String jobSequenceId, String project) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("PROJECTNAME", project);
        parameters.put("JOB_SEQUENCE_ID", jobSequenceId);
        sendMessage("SUSPEND_JOB_SEQUENCE", parameters, null);
    }

    public void resume(String jobSequenceId, String project) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("PROJECTNAME", project);
        parameters.put("JOB_SEQUENCE_ID", jobSequenceId);
        sendMessage("RESUME_JOB_SEQUENCE", parameters, null);
    }

    /**
     * Returns the server's sequence id for the submitted jobs, e.g. a reply holding
     * JOB_SEQUENCE_ID "42" gives "42".
     */
    public String submitJob(String projectName, List<Job> jobList, boolean run, String cmd) {
        Map<String, Object> param = new HashMap<>();
        param.put("PROJECTNAME", projectName);
        // Boolean flags travel as the strings "true" or "false", not as Boolean values.
        param.put("RUN", run ? "true" : "false");
        param.put("COMMAND", cmd);
        SoapClient client = sendMessage("RUNJOB", param, jobList);
        // A failed send (server not reached) gives no client and no sequence.
        if (client == null)
            return null;
        _messages = client.getDecoder().getServiceMessages();
        return (String) client.getDecoder().getParameters().get("JOB_SEQUENCE_ID");
    }

    /**
     * Same reply handling as submitJob, but sends only the project name with the jobs, with no run
     * flag or command.
     */
    public String buildJobs(List<Job> jobs, String projectName) {
        Map<String, Object> param = new HashMap<>();
        param.put("PROJECTNAME", projectName);
        SoapClient client = new SoapClient(this);
        client = sendMessage("BUILDJOB", param, jobs);
        if (client == null)
            return null;
        _messages = client.getDecoder().getServiceMessages();
        return (String) client.getDecoder().getParameters().get("JOB_SEQUENCE_ID");
    }

    /**
     * Like submitJob under the RUNTO2 operation, with an extra RERUN flag encoded the same way as
     * RUN.
     */
    public String submitJobTO2(String projectName, List<Job> jobList, boolean run, String cmd, boolean reRun) {

        Map<String, Object> param = new HashMap<>();
        param.put("PROJECTNAME", projectName);
        param.put("RUN", run ? "true" : "false");
        param.put("COMMAND", cmd);
        param.put("RERUN", reRun ? "true" : "false");
        SoapClient client = sendMessage("RUNTO2", param, jobList);
        if (client == null)
            return null;
        _messages = client.getDecoder().getServiceMessages();
        return (String) client.getDecoder().getParameters().get("JOB_SEQUENCE_ID");
    }

    /**
     * Same parameters and reply handling as submitJob, sent as the RUNLASTJOB operation.
     */
    public String submitLastJob(String projectName, List<Job> jobList, boolean run, String cmd) {
        Map<String, Object> param = new HashMap<>();
        param.put("PROJECTNAME", projectName);
        param.put("RUN", run ? "true" : "false");
        param.put("COMMAND", cmd);
        SoapClient client = sendMessage("RUNLASTJOB", param, jobList);
        if (client == null)
            return null;
        _messages = client.getDecoder().getServiceMessages();
        return (String) client.getDecoder().getParameters().get("JOB_SEQUENCE_ID");
    }
}
