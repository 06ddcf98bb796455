/*
 * Handles job-submission actions in two modes. GDKSUB runs one command synchronously and returns
 * its output. The build and run actions instead create a Sequence, reply at once with its id and
 * work through the jobs on a new thread. While it runs, a Sequence is kept in _sequences under its
 * id so later *_JOB_SEQUENCE requests can stop, suspend or resume it, and it removes itself when
 * it ends. For each job, buildJobFile writes the job file, the job row is inserted, and runCommand
 * optionally submits the file. updateJobStates, driven by a server timer, later matches submitted
 * rows against the job manager's list to record their outcome.
 */
package ru.telbeza.planner.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.jobmanager.InfoObj;
import ru.telbeza.core.business.io.jobmanager.SystemCommandClient;
import ru.telbeza.core.communication.commonservice.messaging.MessagingService;
import ru.telbeza.core.communication.container.DefaultService;
import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapDecoder;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapEncoder;
import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.io.dao.Filter;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.database.DatabaseConnectionManager;
import ru.telbeza.planner.database.GDDatabaseDataAccessObject;
import ru.telbeza.planner.services.JobServiceI;
import ru.telbeza.planner.util.SubmitCommandUtils;
import ru.telbeza.toolkit.gct.gvtproject.GVTProject;
import ru.telbeza.planner.workflowmgr.WorkflowManager;

/**
 * Сервис JOBSERVICE (клиент - services/JobService). GDKSUB запускает команду от имени пользователя
 * через SubmitCommandUtils; RUNJOB, BUILDJOB, RUNTO2 и RUNLASTJOB пишут файл каждого задания
 * (buildJobFile), записывают задания в JOBS и, если RUN=true, запускают COMMAND с путём файла
 * задания в каталоге проекта. Ход последовательности
 * рассылается сообщениями JOB_MESSAGE (user, project, jobSequenceId, type, content).
 */
public class JobSequenceService extends DefaultService {

	private static final Logger LOG = Logger.getLogger(JobSequenceService.class);
	/**
	 * Lazily created singleton, shared by service registration and the job-state timer.
	 */
	private static JobSequenceService _instance;

	/**
	 * Source of sequence ids "1", "2" and so on; they are unique for the life of this instance.
	 */
	private final AtomicInteger _counter = new AtomicInteger();
	/**
	 * A concurrent map is used because request threads add and look up sequences while each
	 * sequence thread removes its own entry.
	 */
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
				// The captured output, trimmed, is the reply. With no output the reply is only the
				// exit code, e.g. "exit 1".
				encoder.setParameter("MESSAGE", out.length() > 0 ? out.toString().trim() : "exit " + exit);
			} else if (action.endsWith("_JOB_SEQUENCE")) {
				// An id that is not in the map, such as that of a sequence that has already
				// finished, is ignored without an error.
				Sequence s = _sequences.get((String) decoder.getParameter("JOB_SEQUENCE_ID"));
				if (s != null) {
					s.control(action);
				}
			} else {
				// BUILDJOB never runs the command, whatever RUN says. Other actions run it only
				// when RUN is exactly "true".
				boolean run = "true".equals(decoder.getParameter("RUN")) && !action.equals("BUILDJOB");
				Sequence s = new Sequence(project, PlannerDataService.getUser(decoder), decoder.getData(), run,
						(String) decoder.getParameter("COMMAND"));
				// The sequence is put in the map before its thread starts, so a control request
				// for this id can find it at once.
				_sequences.put(s._id, s);
				encoder.setParameter("JOB_SEQUENCE_ID", s._id);
				// The reply carrying the new id is encoded right after the thread starts. Progress
				// reaches the client only through JOB_MESSAGE messages.
				new Thread(s, "JobSequence-" + s._id).start();
			}
		} catch (Exception e) {
			LOG.error("Job service failed: " + action, e);
			// The error is added to the same reply, which is still encoded below.
			encoder.addError(new ServiceError(ServiceError.SERVER_ERROR, String.valueOf(e.getMessage())));
		}
		encoder.encode();
	}

	/** Каталог проекта из таблицы PROJECTS. */
	static File getProjectDir(String project) throws Exception {
		String value = PlannerServer.readPathJobMgrName(project);
		// The directory is the part after the first '&' of "jobmgr&path". The result is null when
		// the value is missing or has no '&', as with "" for an unknown project.
		return value == null || value.indexOf('&') < 0 ? null : new File(value.substring(value.indexOf('&') + 1));
	}

	/** Запускает "command job" от имени user в каталоге проекта; вывод собирается в out. */
	static int runCommand(String user, String project, String command, String job, final StringBuilder out) throws Exception {
		// Trimming first keeps split from producing an empty leading token. Example: " qsub -q
		// long " with job "/p/JOBS/m/a.job" gives [qsub, -q, long, /p/JOBS/m/a.job].
		List<String> cmd = new ArrayList<String>(Arrays.asList(command.trim().split("\\s+")));
		if (job != null && !job.isEmpty()) {
			cmd.add(job);
		}
		File dir = getProjectDir(project);
		// Standard, error and special lines all go into the same buffer in the order they arrive.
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
		// The command runs in the project directory only when that directory exists; otherwise
		// null is passed as the directory.
		return SubmitCommandUtils.commandWrapperAndExecution(console, user, cmd.toArray(new String[0]), null,
				dir != null && dir.isDirectory() ? dir : null);
	}

	/**
	 * Group 1 holds the register number, so "#12#" is looked up as register "R12".
	 */
	private static final Pattern REGISTER = Pattern.compile("#(\\d+)#");

	/**
	 * Пишет файл задания: файл модели (свойство path узла модели job.getModele_name() в процессе
	 * job.getIdent_process()), в котором каждый регистр #N# заменён значением регистра RN профиля
	 * задания, под именем модель_профиль_прогон.job (прогон - job_runnumber, без него - следующий
	 * номер прогона модели и профиля) там, где его ищет клиент (PathManager): в каталоге JOBS проекта
	 * в папке модели или, в проекте с каталогами по схеме, в каталоге процесса. Ставит job_name -
	 * путь файла от этого каталога.
	 * @return файл модели и файл задания
	 */
	static File[] buildJobFile(String project, Job job) throws Exception {
		File projectDir = getProjectDir(project);
		Connection conn = DatabaseConnectionManager.instance().getProjectConnection(project);
		if (projectDir == null || conn == null) {
			throw new SQLException("Cannot open project " + project);
		}
		try {
			// The process node is found through its id_oracle property, which is compared as text.
			String process = value(conn, "select n.id from node n, property p where p.parentid = n.id"
					+ " and n.type = 'process' and p.name = 'id_oracle' and p.value = ?", "" + job.getIdent_process());
			// The model is the child node of that process whose name is the model name, and its
			// path property names the model file.
			String modelPath = process == null ? null : value(conn, "select p.value from node n, property p"
					+ " where p.parentid = n.id and n.parentid = ? and n.name = ? and p.name = 'path'",
					Integer.valueOf(process), job.getModele_name());
			if (modelPath == null || modelPath.isEmpty()) {
				throw new IllegalStateException("No model file for " + job.getModele_name());
			}
			File model = new File(modelPath);
			// A relative model path is resolved against the project directory.
			model = model.isAbsolute() ? model : new File(projectDir, modelPath);
			// Run number 0 means the next run: the largest existing positive run plus one. With no
			// earlier run, max returns a single NULL row, so value returns null and the run
			// becomes 1.
			if (job.getJob_runnumber() == 0) {
				String last = value(conn, "select max(job_runnumber) from jobs where ident_process = ?"
						+ " and modele_name = ? and ident_profile = ? and job_runnumber > 0", job.getIdent_process(),
						job.getModele_name(), job.getIdent_profile());
				job.setJob_runnumber(last == null ? 1 : Integer.parseInt(last) + 1);
			}
			Map<String, String> values = new HashMap<String, String>();
			try (PreparedStatement st = conn.prepareStatement("select r.name, g.value from gvalues g, registers r"
					+ " where g.ident_register = r.ident_register and g.ident_profile = ?")) {
				st.setInt(1, job.getIdent_profile());
				try (ResultSet rs = st.executeQuery()) {
					while (rs.next()) {
						// Null register values become "", so a reference to such a register is
						// replaced by nothing rather than left in place.
						values.put(rs.getString(1), rs.getString(2) == null ? "" : rs.getString(2));
					}
				}
			}
			StringBuffer text = new StringBuffer();
			Matcher m = REGISTER.matcher(new String(Files.readAllBytes(model.toPath()), StandardCharsets.UTF_8));
			while (m.find()) {
				String v = values.get("R" + m.group(1));
				// quoteReplacement keeps '$' and '\' in values literal. A reference that has no
				// value in this profile is written back unchanged. Example: "A=#12# B=#13#" with
				// only R12="5" gives "A=5 B=#13#".
				m.appendReplacement(text, Matcher.quoteReplacement(v == null ? m.group() : v));
			}
			m.appendTail(text);

			String name = job.getModele_name() + "_" + job.getProfile_name() + "_" + job.getJob_runnumber() + ".job";
			File dir;
			// The dirMatching property of node 1 selects the layout: the process directory when it
			// is "yes", otherwise the JOBS directory.
			if ("yes".equals(value(conn, "select value from property where parentid = 1 and name = 'dirMatching'"))) {
				// каталог процесса: имена узлов от проекта до процесса
				String path = "";
				// Walks parent links from the process node up to node 1, prepending each node's
				// name. A process "proc" under "area" under node 1 gives "/area/proc". The walk
				// also stops when a parent is missing.
				for (String id = process; id != null && !"1".equals(id);
						id = value(conn, "select parentid from node where id = ?", Integer.valueOf(id))) {
					path = File.separator + value(conn, "select name from node where id = ?", Integer.valueOf(id)) + path;
				}
				dir = new File(projectDir.getPath() + path);
			} else {
				// The JOBS directory name comes from the project's resources, defaulting to
				// "JOBS". In this layout each job file goes into a subfolder named after its
				// model.
				String jobs = new GVTProject(projectDir.getPath(), "AltairMSPS", 3).getRessourceString("JOBS");
				dir = new File(projectDir, jobs == null ? "JOBS" : jobs);
				name = job.getModele_name() + File.separator + name;
			}
			File file = new File(dir, name);
			// The file must lie strictly inside dir once ".." is resolved. A model or profile name
			// that climbs out of dir makes the build fail.
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				throw new IllegalStateException("Invalid job file name " + name);
			}
			// Creates the model subfolder or the process directory on first use.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
			// job_name is the path relative to dir, e.g. "m/m_p_3.job" in the JOBS layout.
			// updateJobStates matches job-manager file paths by this suffix.
			job.setJob_name(name);
			// Index 0 is the model file, which goes to the workflow manager. Index 1 is the job
			// file, which is passed to the command.
			return new File[] { model, file };
		} finally {
			conn.close();
		}
	}

	/** Первое поле первой строки запроса с параметрами args, или null. */
	private static String value(Connection conn, String sql, Object... args) throws SQLException {
		// Arguments are bound in order to parameters 1, 2 and so on. Any further rows and columns
		// are ignored.
		try (PreparedStatement st = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				st.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Состояния поданных (Sub) заданий проектов из менеджера заданий, которого читает и вид
	 * менеджера заданий клиента (SystemCommandClient): задание, файл которого менеджер перечисляет,
	 * получает его номер задания и по окончании Ok_Exec (END) или Err_Exec (ABORT); не найденное
	 * задание, поданное раньше чем timeout мс назад, - lost_a. Таймер job_status_timer.
	 */
	void updateJobStates(long timeout) {
		List<InfoObj> managed;
		try {
			// One snapshot of the job manager serves all projects. Without a job manager, nothing
			// is updated this round.
			managed = SystemCommandClient.buildStandardInstance().getJobs(false);
		} catch (Exception e) {
			LOG.warn("No job manager: " + e.getMessage());
			return;
		}
		try {
			for (String project : PlannerServer.getStorage().getExistingProjects()) {
				File dir = getProjectDir(project);
				// Projects without an existing directory cannot be matched by file path and are
				// skipped.
				if (dir == null || !dir.isDirectory()) {
					continue;
				}
				String path = dir.getCanonicalPath();
				GDDatabaseDataAccessObject dao = PlannerDataService.getDAO(project);
				Filter<Job> submitted = new Filter<Job>(Job.class);
				// Only jobs still in a submitted state are checked.
				submitted.where("status_exec", Arrays.asList("Sub", "Sub_auto", "Sub_TO2"));
				List<Job> changed = new ArrayList<Job>();
				for (Job job : dao.load(Job.class, submitted)) {
					InfoObj found = null;
					for (InfoObj o : managed) {
						String file = (String) o.getProperty(InfoObj.INDEX_FILE);
						// An entry matches when its file lies inside this project's canonical
						// directory and ends with the job name. When several entries match, the
						// one with the highest job id wins.
						if (file != null && file.startsWith(path + File.separator)
								&& file.endsWith(File.separator + job.getJob_name())
								&& (found == null || o.getJobID() > found.getJobID())) {
							found = o;
						}
					}
					String status = found == null ? null : (String) found.getProperty(InfoObj.INDEX_STATUS);
					if (found != null) {
						// END gives Ok_Exec and ABORT gives Err_Exec. Any other manager status
						// keeps the current Sub state but still records the manager's job number.
						String exec = "END".equals(status) ? "Ok_Exec" : "ABORT".equals(status) ? "Err_Exec" : job.getStatus_exec();
						// Nothing is written when both the state and the job number already match.
						if (exec.equals(job.getStatus_exec()) && job.getJob_number() == found.getJobID()) {
							continue;
						}
						job.setJob_number(found.getJobID());
						job.setStatus_exec(exec);
					} else if (job.getJob_start() != null && System.currentTimeMillis() - job.getJob_start().getTime() > timeout) {
						job.setStatus_exec("lost_a");
					} else {
						continue;
					}
					// Finished states, meaning any not starting with "Sub", get an end time.
					if (!job.getStatus_exec().startsWith("Sub")) {
						job.setJob_end(new Timestamp(System.currentTimeMillis()));
					}
					dao.update(job);
					changed.add(job);
				}
				// Published once per project, even when no job changed.
				PlannerDataService.publish("UPDATE_DATA", project, "", changed);
			}
		} catch (Exception e) {
			// An exception stops this pass for the remaining projects until the next timer run.
			LOG.error("Cannot update the job states", e);
		}
	}

	private class Sequence implements Runnable {
		/**
		 * The id is taken from the service-wide counter when the Sequence is constructed.
		 */
		final String _id = Integer.toString(_counter.incrementAndGet());
		final String _project;
		final String _user;
		final List<Job> _jobs;
		final boolean _run;
		final String _command;
		/**
		 * Guarded by this Sequence's monitor. control changes it on request threads, and goOn
		 * reads it on the sequence thread.
		 */
		private boolean _suspended;
		private boolean _stopped;

		Sequence(String project, String user, List<Job> jobs, boolean run, String command) {
			_project = project;
			_user = user;
			_jobs = jobs;
			// A blank or missing command turns running off, so the jobs are only built.
			_run = run && command != null && !command.trim().isEmpty();
			_command = command;
		}

		synchronized void control(String action) {
			// Prefix tests: STOP_JOB_SEQUENCE stops, SUSPEND_JOB_SEQUENCE suspends, and any other
			// action, including RESUME_JOB_SEQUENCE, resumes.
			if (action.startsWith("STOP")) {
				_stopped = true;
			} else if (action.startsWith("SUSPEND")) {
				_suspended = true;
				send("message", "Submission suspended");
			} else {
				_suspended = false;
				send(JobServiceI.JOB_MESSAGE_CONTINUE, "Submission resumed");
			}
			// Wakes a sequence thread blocked in goOn so that it sees the new state.
			notifyAll();
		}

		private synchronized boolean goOn() throws InterruptedException {
			// A suspended sequence waits here. A stop takes effect only between jobs, never in the
			// middle of one.
			while (_suspended && !_stopped) {
				wait();
			}
			return !_stopped;
		}

		void send(String type, String content) {
			Map<String, Object> params = new HashMap<String, Object>();
			// A null user or project is sent as "", so every message carries all five fields.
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
				// goOn is evaluated before each job, including the first.
				for (int i = 0; i < _jobs.size() && goOn(); i++) {
					Job job = _jobs.get(i);
					if (job.getProfile_name() == null) {
						job.setProfile_name("");
					}
					if (job.getGeodesk_user() == null || job.getGeodesk_user().isEmpty()) {
						job.setGeodesk_user(_user);
					}
					// job_number starts as the job's 1-based position in the sequence.
					// updateJobStates later replaces it with the job manager's job id.
					job.setJob_number(i + 1);
					job.setStatus_exec("-");
					if (job.getIdent_job() < 0) {
						// копия задания, запущенного снова (Submit вида производства): новый прогон, своя строка
						job.setJob_runnumber(0);
						job.setJob_end(null);
					}
					File[] files = null;
					String error = null;
					try {
						files = buildJobFile(_project, job);
					} catch (Exception e) {
						LOG.error("Cannot build the job file of " + job.getModele_name() + "_" + job.getProfile_name(), e);
						error = String.valueOf(e.getMessage());
						// The row is still inserted with Err_Build so the failure is visible. The
						// fallback name keeps job_name non-empty.
						job.setStatus_exec("Err_Build");
						if (job.getJob_name() == null || job.getJob_name().isEmpty()) {
							job.setJob_name(job.getModele_name() + "_" + job.getProfile_name());
						}
					}
					try {
						// insert returns the stored job, and that object is used for all later
						// updates.
						job = (Job) dao.insert(job);
					} catch (Exception e) {
						LOG.error("Cannot build job " + job.getJob_name(), e);
						send(JobServiceI.JOB_MESSAGE_TYPE_BUILD_ERROR, "Job " + job.getJob_name() + ": " + e.getMessage());
						// Without a stored row the job is skipped, and the sequence goes on with
						// the next one.
						continue;
					}
					PlannerDataService.publish("INSERT_DATA", _project, _user, new ArrayList<Job>(Arrays.asList(job)));
					if (files == null) {
						send(JobServiceI.JOB_MESSAGE_TYPE_BUILD_ERROR, "Job " + job.getJob_name() + ": " + error);
						continue;
					}
					Node model = new Node(job.getModele_name());
					Profil profile = new Profil();
					profile.setIdent_profile(job.getIdent_profile());
					profile.setName(job.getProfile_name());
					// The workflow manager is told about the build, with the model file path,
					// before any submission.
					WorkflowManager.instance().onJobBuild(_user, _project, model, files[0].getPath(), profile, job.getJob_name());
					send(JobServiceI.JOB_MESSAGE_TYPE_MESSAGE, "Job " + job.getJob_name() + " built");
					if (_run) {
						StringBuilder out = new StringBuilder();
						// Submits as the job's own user, which defaults to the sequence user, with
						// the full job file path as the last argument.
						int exit = runCommand(job.getGeodesk_user(), _project, _command, files[1].getPath(), out);
						job.setJob_start(new Timestamp(System.currentTimeMillis()));
						// Exit 0 means submitted (Sub), which updateJobStates then follows up. Any
						// other exit code is recorded as Err_Exec at once.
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
				// An exception outside the per-job handlers, for example from runCommand or an
				// interrupt in goOn, ends the whole sequence.
				LOG.error("Job sequence " + _id + " failed", e);
				send(JobServiceI.JOB_MESSAGE_TYPE_ERROR, String.valueOf(e.getMessage()));
			} finally {
				// Always removes the entry and sends one end-of-submission message, telling a stop
				// apart from a normal end.
				_sequences.remove(_id);
				send(JobServiceI.JOB_MESSAGE_END_OF_SUBMISSION, _stopped ? "Submission stopped" : "End of submission");
			}
		}
	}
}
