/*
 * Tests job sequences submitted through the sequence window and its controller against a running
 * planner client and its server. One fixture is built once and shared: a process node holding
 * model1, whose file uses #1# and #2#, a table with register R1, profiles P1 to P3 each given the
 * value "v" plus its name, and a ProcessManager over model1. The tests run in their declared order
 * and share the project folder: submit.sh appends each run's arguments to submitted.log, which is
 * the record of what was run, and a SLEEP file slows every run so there is time to suspend. The
 * Job rows pile up across tests, so later tests compare against a count taken before submitting,
 * or read the row with the highest ident.
 */
package ru.telbeza.planner.component.production.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.telbeza.core.business.io.jobmanager.InfoObj;
import ru.telbeza.core.business.io.jobmanager.SystemCommandClient;
import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.production.gui.JobSequenceGUI;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.production.view.JobSequenceView;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.util.SubmitCommandUtils;

/**
 * A job sequence submitted from the production board: the jobs of the selected profiles are
 * recorded, their job files written from the model with the profile's register values, and their
 * command run on these files by the server; the sequence is suspended, resumed and stopped from the
 * sequence window.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobSequenceControllerTest {

	/**
	 * Opened once in start and shared by every test; stop closes it.
	 */
	private static PlannerTestClient planner;
	private static Node process;
	private static Node model;
	/**
	 * Filled in start in the order P1, P2, P3, so the tests pick profiles by index through
	 * subList.
	 */
	private static List<Profil> profiles = new ArrayList<Profil>();
	/**
	 * Built with model1 as its only model, yet the last test still passes another model's id
	 * through prForModels.
	 */
	private static ProcessManager mgr;

	@BeforeAll
	static void start() throws Exception {
		planner = PlannerTestClient.open(true);
		ProjectModel pm = planner.model;
		process = pm.addNode(pm.getProject(), "process", 10, 10);
		model = pm.addNodeFileWidth(process, "model1", new File(planner.projectDir, "model1").getPath(), "sh submit.sh", 10, 40,
				90, 25);
		planner.databaseId(process);
		planner.databaseId(model);
		// Writes the model text: #1# is replaced by each profile's R1 value, so P1 gives "echo
		// shot vP1", while #2# has no register row and stays as written, as the job file check
		// expects.
		Files.write(new File(planner.projectDir, "model1").toPath(), "echo shot #1#\necho line #2#\n".getBytes());
		// The data service is found under the key "DATA". The idents read back after each insert
		// are what link the register, profiles and values to the table.
		DataServiceI data = (DataServiceI) planner.ctx.getInput(ServiceManager.class).get("DATA");
		AsproTable table = new AsproTable();
		table.setName("tab1");
		data.insert(table);
		Register reg = new Register();
		reg.setIdent_table(table.getIdent_table());
		reg.setName("R1");
		data.insert(reg);
		for (String name : new String[] { "P1", "P2", "P3" }) {
			Profil p = new Profil();
			p.setIdent_table(table.getIdent_table());
			p.setName(name);
			data.insert(p);
			profiles.add(p);
			GValue v = new GValue();
			v.setIdent_table(table.getIdent_table());
			v.setIdent_profile(p.getIdent_profile());
			v.setIdent_register(reg.getIdent_register());
			// For example "vP2" for P2; this is the value the job file check looks for.
			v.setValue("v" + name);
			data.insert(v);
		}
		mgr = new ProcessManager(planner.ctx, process, null, Collections.singletonList(model));
		// Writes submit.sh before any test submits, so every sequence finds its command.
		command();
	}

	/**
	 * The command the jobs are run with, in the project folder: it records the job's name in
	 * submitted.log, after sleeping the seconds written in the file SLEEP when there is one.
	 */
	private static void command() throws Exception {
		// With no SLEEP file, the test fails and && skips the sleep, so the echo still runs. Each
		// run appends one line holding its arguments, which the first test expects to be the job
		// file's path.
		Files.write(new File(planner.projectDir, "submit.sh").toPath(),
				"[ -f SLEEP ] && sleep $(cat SLEEP)\necho \"$@\" >> submitted.log\n".getBytes());
	}

	@AfterAll
	static void stop() throws Exception {
		// Null when open failed in start, so there is nothing to close.
		if (planner != null) {
			planner.stop();
		}
	}

	/** The board opens the sequence window on the event thread. */
	private JobSequenceView submit(List<Profil> selected, String cmd) throws Exception {
		// A one-element array carries the view out of the lambda, which can capture only
		// effectively final locals. invokeAndWait ensures the view is set before it is read.
		JobSequenceView[] view = new JobSequenceView[1];
		onEdt(() -> view[0] = open(selected, cmd));
		return view[0];
	}

	private JobSequenceView open(List<Profil> selected, String cmd) {
		// Only model1's id, as a string, is a key. The list is copied so the view never holds the
		// shared profiles list or one of its subList views.
		HashMap<String, ArrayList<Profil>> prForModels = new HashMap<String, ArrayList<Profil>>();
		prForModels.put("" + model.getId(), new ArrayList<Profil>(selected));
		// The tests expect the submission to be under way as soon as this returns and the view is
		// shown.
		JobSequenceView view = new JobSequenceView(planner.ctx, mgr, "normalJob", true, cmd);
		view.set_prForModels(prForModels);
		view.setVisible(true);
		return view;
	}

	private List<String> submitted() throws Exception {
		File log = new File(planner.projectDir, "submitted.log");
		// A missing log counts as no runs and gives an empty list rather than an exception.
		return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 100 ms for up to 20 s and then returns silently. Callers assert afterwards,
		// so a timeout shows up as a failing assertion.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}

	/** The buttons call the controller on the event thread. */
	private static void onEdt(Runnable r) throws Exception {
		// invokeAndWait throws an Error when called from the event thread itself, so this is only
		// used from the test thread.
		SwingUtilities.invokeAndWait(r);
	}

	private static String info(JobSequenceView view) {
		String[] text = new String[1];
		// The checked exceptions of invokeAndWait are swallowed by uncheck; on failure the text
		// stays null.
		uncheck(() -> {
			onEdt(() -> text[0] = ((JobSequenceGUI) view.getSource())._info.getText());
			return true;
		});
		return text[0];
	}

	private List<Job> jobs() {
		List<Job> jobs = new ArrayList<Job>();
		// Loads every Job row, including those left by earlier tests in this class.
		for (Object o : ((DataServiceI) planner.ctx.getInput(ServiceManager.class).get("DATA")).load(Job.class)) {
			jobs.add((Job) o);
		}
		return jobs;
	}

	@Test
	@Order(1)
	void submitThenSuspendResumeAndStop() {
		assertTimeoutPreemptively(Duration.ofSeconds(90), () -> {
			// One second per run leaves time to suspend after the first line appears and before
			// the third run.
			Files.write(new File(planner.projectDir, "SLEEP").toPath(), "1".getBytes());
			JobSequenceView view = submit(profiles, "sh submit.sh");
			JobSequenceController first = (JobSequenceController) view.getController();
			assertTrue(first.isSubmited());
			waitFor(() -> uncheck(() -> submitted().size() >= 1));
			onEdt(() -> first.suspend(null));
			// While suspended, 2.5 s lets any run already started finish. Fewer than three lines
			// then shows the sequence halted before its end.
			Thread.sleep(2500);
			int whileSuspended = submitted().size();
			assertTrue(whileSuspended < 3, "suspended after " + submitted());
			// A further 1.5 s with no new line shows that no run starts while suspended.
			Thread.sleep(1500);
			assertEquals(whileSuspended, submitted().size(), "nothing runs while suspended");
			onEdt(() -> first.resume(null));
			waitFor(() -> uncheck(() -> submitted().size() == 3));
			// Status is read from the data service, which may lag behind the log, so this waits
			// separately.
			waitFor(() -> jobs().stream().allMatch(j -> "Sub".equals(j.getStatus_exec())));
			assertEquals(3, jobs().size());
			List<String> expected = new ArrayList<String>();
			for (Job job : jobs()) {
				assertEquals("Sub", job.getStatus_exec(), job.getJob_name());
				assertEquals(planner.ctx.getUser(), job.getGeodesk_user());
				// the job file where the client looks for it, with the profile's register values
				String path = mgr.getJobPath(job.getJob_name());
				// For example, P1's job file is named model1_P1_1.job.
				assertEquals("model1_" + job.getProfile_name() + "_1.job", new File(path).getName());
				assertEquals(Arrays.asList("echo shot v" + job.getProfile_name(), "echo line #2#"),
						Files.readAllLines(new File(path).toPath()));
				expected.add(new File(path).getPath());
			}
			// The runs must have happened in the same order as jobs() lists the rows.
			assertEquals(expected, submitted(), info(view));

			// The view is copied into an effectively final local for the lambda, because view is
			// reassigned below.
			JobSequenceView firstView = view;
			waitFor(() -> info(firstView).contains("End of submission"));
			assertTrue(info(view).contains("End of submission"), info(view));

			// a second sequence, stopped while suspended
			new File(planner.projectDir, "submitted.log").delete();
			view = submit(profiles, "sh submit.sh");
			JobSequenceController second = (JobSequenceController) view.getController();
			waitFor(() -> uncheck(() -> submitted().size() >= 1));
			onEdt(() -> second.suspend(null));
			Thread.sleep(2500);
			onEdt(() -> second.stop(new Message("stop", null)));
			JobSequenceView stopped = view;
			waitFor(() -> info(stopped).contains("Submission stopped"));
			// Leaves time for a run still in progress to write its line before counting.
			Thread.sleep(1500);
			assertTrue(submitted().size() < 3, "" + submitted());
			// The first sequence left 3 rows and the second adds one per run that reached the log.
			// For example, one logged run means 4 rows, so stopped jobs leave no row.
			assertEquals(3 + submitted().size(), jobs().size());
		});
	}

	/** The normal run, with no command given, submits the model's own command. */
	@Test
	@Order(2)
	void runSubmitsTheModelsCommand() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			// Without SLEEP the single run is quick. A null command still reaches submit.sh,
			// because that is model1's own command.
			new File(planner.projectDir, "SLEEP").delete();
			new File(planner.projectDir, "submitted.log").delete();
			submit(profiles.subList(0, 1), null);
			waitFor(() -> uncheck(() -> submitted().size() == 1));
			assertEquals(1, submitted().size());
		});
	}

	/**
	 * A job run on the cluster (the stand-in's gdksub) takes its number and end state from the job
	 * manager (the stand-in's LoggersHelper.sh), which the server asks every job_status_timer.
	 */
	@Test
	@Order(3)
	void submittedJobTakesItsStateFromTheJobManager() {
		// Skipped unless LOGGER is set.
		assumeTrue(System.getenv("LOGGER") != null, "LOGGER not set");
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			System.setProperty("APPLIDISTRIB", new File("stubs/jobmanager").getAbsolutePath());
			System.setProperty("APPLISITE", new File("stubs/jobmanager").getAbsolutePath());
			int before = jobs().size();
			submit(profiles.subList(1, 2), new File("stubs/cluster/gdksub").getAbsolutePath());
			// Waits for a new row and for the newest row to reach Ok_Exec.
			waitFor(() -> jobs().size() > before && "Ok_Exec".equals(last().getStatus_exec()));
			Job job = last();
			assertEquals("Ok_Exec", job.getStatus_exec());
			String path = new File(mgr.getJobPath(job.getJob_name())).getCanonicalPath();
			// the job as the job manager view lists it
			InfoObj listed = SystemCommandClient.buildStandardInstance().getJobs(false).stream()
					.filter(o -> path.equals(o.getProperty(InfoObj.INDEX_FILE))).findFirst().get();
			assertEquals(listed.getJobID(), job.getJob_number());
			assertEquals("END", listed.getProperty(InfoObj.INDEX_STATUS));
		});
	}

	/** A job whose submission program cannot be started is recorded as failed, not as submitted. */
	@Test
	@Order(4)
	void jobIsNotSubmittedWhenTheLauncherIsMissing() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			// Saved so the finally block can restore it for the tests that follow.
			String scripts = System.getProperty(SubmitCommandUtils.SUBMIT_SCRIPT_PATH_PROP);
			System.setProperty(SubmitCommandUtils.SUBMIT_SCRIPT_PATH_PROP, new File(planner.projectDir, "none").getPath());
			try {
				int before = jobs().size();
				submit(profiles.subList(2, 3), "sh submit.sh");
				// Waits until the new row's status moves off "-".
				waitFor(() -> jobs().size() > before && !"-".equals(last().getStatus_exec()));
				assertEquals("Err_Exec", last().getStatus_exec());
			} finally {
				System.setProperty(SubmitCommandUtils.SUBMIT_SCRIPT_PATH_PROP, scripts);
			}
		});
	}

	/**
	 * Run on a plain model and on a model with a to2_next link to another: the service runs the
	 * plain jobs and the TO2 jobs as two sequences, and the window shows the messages of both.
	 */
	@Test
	@Order(5)
	void aRunOfAPlainModelAndATO2ModelShowsTheJobsOfBoth() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			ProjectModel pm = planner.model;
			Node head = pm.addNodeFileWidth(process, "model2", new File(planner.projectDir, "model2").getPath(), "sh submit.sh",
					110, 40, 90, 25);
			Node next = pm.addNodeFileWidth(process, "model3", new File(planner.projectDir, "model3").getPath(), "sh submit.sh",
					210, 40, 90, 25);
			planner.databaseId(head);
			planner.databaseId(next);
			// Only model2 gets a file; model3 has none written.
			Files.write(new File(planner.projectDir, "model2").toPath(), "echo two #1#\n".getBytes());
			Link link = new Link();
			link.setType(Link.TO2_LINK_KEY);
			link.setFromId(head.getId());
			link.setToId(next.getId());
			link.setParentId(process.getId());
			((DataServiceI) planner.ctx.getInput(ServiceManager.class).get("DATA")).insert(link);
			// Waits until the client has the process's links before submitting.
			assertTrue(PlannerTestClient.await(() -> pm.getLinks(process) != null));
			HashMap<String, ArrayList<Profil>> prForModels = new HashMap<String, ArrayList<Profil>>();
			// model1 and model2 are keys; model3 is not, and is reached only through the link from
			// model2.
			prForModels.put("" + model.getId(), new ArrayList<Profil>(profiles.subList(0, 1)));
			prForModels.put("" + head.getId(), new ArrayList<Profil>(profiles.subList(0, 1)));
			JobSequenceView[] view = new JobSequenceView[1];
			onEdt(() -> {
				view[0] = new JobSequenceView(planner.ctx, mgr, "normalJob", true, "sh submit.sh");
				view[0].set_prForModels(prForModels);
				view[0].setVisible(true);
			});
			// Job names begin with the model and profile, so one line from each of the two
			// sequences shows here.
			waitFor(() -> info(view[0]).contains("model1_P1_") && info(view[0]).contains("model2_P1_"));
			assertTrue(info(view[0]).contains("model1_P1_"), info(view[0]));
			assertTrue(info(view[0]).contains("model2_P1_"), info(view[0]));
		});
	}

	private Job last() {
		// The row with the highest ident_job; get throws if there are no rows at all.
		return jobs().stream().max(Comparator.comparingInt(Job::getIdent_job)).get();
	}

	/**
	 * Like BooleanSupplier, but allowed to throw checked exceptions.
	 */
	private interface Check {
		boolean get() throws Exception;
	}

	/**
	 * Any exception counts as false, so waitFor keeps polling, for example while submitted.log is
	 * being written.
	 */
	private static boolean uncheck(Check c) {
		try {
			return c.get();
		} catch (Exception e) {
			return false;
		}
	}
}
