package ru.telbeza.planner.server;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.commonservice.messaging.MessagingService;
import ru.telbeza.core.communication.container.DefaultService;
import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapDecoder;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapEncoder;
import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.database.GDDatabaseDataAccessObject;
import ru.telbeza.planner.services.JobServiceI;
import ru.telbeza.planner.util.SubmitCommandUtils;
import ru.telbeza.planner.workflowmgr.WorkflowManager;

/**
 * Сервис JOBSERVICE (клиент - services/JobService). GDKSUB запускает команду от имени пользователя
 * через SubmitCommandUtils; RUNJOB, BUILDJOB, RUNTO2 и RUNLASTJOB записывают задания в JOBS и, если
 * RUN=true, запускают COMMAND с именем задания в каталоге проекта. Ход последовательности
 * рассылается сообщениями JOB_MESSAGE (user, project, jobSequenceId, type, content).
 */
public class JobSequenceService extends DefaultService {

	private static final Logger LOG = Logger.getLogger(JobSequenceService.class);
	private static JobSequenceService _instance;

	private final AtomicInteger _counter = new AtomicInteger();
	private final Map<String, Sequence> _sequences = new ConcurrentHashMap<String, Sequence>();

	private JobSequenceService() {
	}

	public static synchronized JobSequenceService instance() {
		if (_instance == null) {
			_instance = new JobSequenceService();
		}
		return _instance;
	}

	@Override
	public void process(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		String action = (String) decoder.getSessionParameters().get("ACTION");
		String project = (String) decoder.getParameter("PROJECTNAME");
		encoder.createMessage("message", action);
		try {
			if (action.equals("GDKSUB")) {
				StringBuilder out = new StringBuilder();
				int exit = runCommand((String) decoder.getParameter("USER"), project, (String) decoder.getParameter("COMMAND"),
						(String) decoder.getParameter("JOB"), out);
				encoder.setParameter("MESSAGE", out.length() > 0 ? out.toString().trim() : "exit " + exit);
			} else if (action.endsWith("_JOB_SEQUENCE")) {
				Sequence s = _sequences.get((String) decoder.getParameter("JOB_SEQUENCE_ID"));
				if (s != null) {
					s.control(action);
				}
			} else {
				boolean run = "true".equals(decoder.getParameter("RUN")) && !action.equals("BUILDJOB");
				Sequence s = new Sequence(project, PlannerDataService.getUser(decoder), decoder.getData(), run,
						(String) decoder.getParameter("COMMAND"));
				_sequences.put(s._id, s);
				encoder.setParameter("JOB_SEQUENCE_ID", s._id);
				new Thread(s, "JobSequence-" + s._id).start();
			}
		} catch (Exception e) {
			LOG.error("Job service failed: " + action, e);
			encoder.addError(new ServiceError(ServiceError.SERVER_ERROR, String.valueOf(e.getMessage())));
		}
		encoder.encode();
	}

	/** Каталог проекта из таблицы PROJECTS. */
	static File getProjectDir(String project) throws Exception {
		String value = PlannerServer.readPathJobMgrName(project);
		return value == null || value.indexOf('&') < 0 ? null : new File(value.substring(value.indexOf('&') + 1));
	}

	/** Запускает "command job" от имени user в каталоге проекта; вывод собирается в out. */
	static int runCommand(String user, String project, String command, String job, final StringBuilder out) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(command.trim().split("\\s+")));
		if (job != null && !job.isEmpty()) {
			cmd.add(job);
		}
		File dir = getProjectDir(project);
		ConsoleI console = new ConsoleI() {
			public void printLine(String line) {
				out.append(line).append('\n');
			}

			public void printErrorLine(String line) {
				out.append(line).append('\n');
			}

			public void printSpecialLine(String line) {
				out.append(line).append('\n');
			}

			public void clear() {
			}
		};
		return SubmitCommandUtils.commandWrapperAndExecution(console, user, cmd.toArray(new String[0]), null,
				dir != null && dir.isDirectory() ? dir : null);
	}

	private class Sequence implements Runnable {
		final String _id = Integer.toString(_counter.incrementAndGet());
		final String _project;
		final String _user;
		final List<Job> _jobs;
		final boolean _run;
		final String _command;
		private boolean _suspended;
		private boolean _stopped;

		Sequence(String project, String user, List<Job> jobs, boolean run, String command) {
			_project = project;
			_user = user;
			_jobs = jobs;
			_run = run && command != null && !command.trim().isEmpty();
			_command = command;
		}

		synchronized void control(String action) {
			if (action.startsWith("STOP")) {
				_stopped = true;
			} else if (action.startsWith("SUSPEND")) {
				_suspended = true;
				send("message", "Submission suspended");
			} else {
				_suspended = false;
				send(JobServiceI.JOB_MESSAGE_CONTINUE, "Submission resumed");
			}
			notifyAll();
		}

		private synchronized boolean goOn() throws InterruptedException {
			while (_suspended && !_stopped) {
				wait();
			}
			return !_stopped;
		}

		void send(String type, String content) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user", _user == null ? "" : _user);
			params.put("project", _project == null ? "" : _project);
			params.put("jobSequenceId", _id);
			params.put("type", type);
			params.put("content", content);
			MessagingService.instance().publish(new Message("JOB_MESSAGE", params, null));
		}

		public void run() {
			GDDatabaseDataAccessObject dao = PlannerDataService.getDAO(_project);
			try {
				for (int i = 0; i < _jobs.size() && goOn(); i++) {
					Job job = _jobs.get(i);
					if (job.getJob_name() == null || job.getJob_name().isEmpty()) {
						String profile = job.getProfile_name();
						job.setJob_name(job.getModele_name() + (profile == null || profile.isEmpty() ? "" : "_" + profile));
					}
					if (job.getGeodesk_user() == null || job.getGeodesk_user().isEmpty()) {
						job.setGeodesk_user(_user);
					}
					job.setJob_number(i + 1);
					job.setStatus_exec("-");
					try {
						job = (Job) dao.insert(job);
					} catch (Exception e) {
						LOG.error("Cannot build job " + job.getJob_name(), e);
						send(JobServiceI.JOB_MESSAGE_TYPE_BUILD_ERROR, "Job " + job.getJob_name() + ": " + e.getMessage());
						continue;
					}
					WorkflowManager.instance().onJobBuild(_user, _project, null, null, null, job.getJob_name());
					PlannerDataService.publish("INSERT_DATA", _project, _user, new ArrayList<Job>(Arrays.asList(job)));
					send(JobServiceI.JOB_MESSAGE_TYPE_MESSAGE, "Job " + job.getJob_name() + " built");
					if (_run) {
						StringBuilder out = new StringBuilder();
						int exit = runCommand(job.getGeodesk_user(), _project, _command, job.getJob_name(), out);
						job.setJob_start(new Timestamp(System.currentTimeMillis()));
						job.setStatus_exec(exit == 0 ? "Sub" : "Err_Exec");
						dao.update(job);
						PlannerDataService.publish("UPDATE_DATA", _project, _user, new ArrayList<Job>(Arrays.asList(job)));
						if (exit == 0) {
							WorkflowManager.instance().onJobSubmission(_user, _project, null, job);
							send(JobServiceI.JOB_MESSAGE_TYPE_MESSAGE, "Job " + job.getJob_name() + " submitted " + out.toString().trim());
						} else {
							send(JobServiceI.JOB_MESSAGE_TYPE_ERROR, "Job " + job.getJob_name() + ": exit " + exit + " " + out.toString().trim());
						}
					}
				}
			} catch (Exception e) {
				LOG.error("Job sequence " + _id + " failed", e);
				send(JobServiceI.JOB_MESSAGE_TYPE_ERROR, String.valueOf(e.getMessage()));
			} finally {
				_sequences.remove(_id);
				send(JobServiceI.JOB_MESSAGE_END_OF_SUBMISSION, _stopped ? "Submission stopped" : "End of submission");
			}
		}
	}
}
