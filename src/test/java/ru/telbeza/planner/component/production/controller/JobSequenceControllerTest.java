package ru.telbeza.planner.component.production.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.production.gui.JobSequenceGUI;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.production.view.JobSequenceView;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;

/**
 * A job sequence submitted from the production board: the jobs of the selected profiles are
 * recorded and their command run by the server; the sequence is suspended, resumed and stopped
 * from the sequence window.
 */
class JobSequenceControllerTest {

	private static PlannerTestClient planner;
	private static Node process;
	private static Node model;
	private static List<Profil> profiles = new ArrayList<Profil>();

	@BeforeAll
	static void start() throws Exception {
		planner = PlannerTestClient.open(true);
		ProjectModel pm = planner.model;
		process = pm.addNode(pm.getProject(), "process", 10, 10);
		model = pm.addNodeFileWidth(process, "model1", new File(planner.projectDir, "model1").getPath(), "run1", 10, 40,
				90, 25);
		planner.databaseId(process);
		planner.databaseId(model);
		DataServiceI data = (DataServiceI) planner.ctx.getInput(ServiceManager.class).get("DATA");
		AsproTable table = new AsproTable();
		table.setName("tab1");
		data.insert(table);
		for (String name : new String[] { "P1", "P2", "P3" }) {
			Profil p = new Profil();
			p.setIdent_table(table.getIdent_table());
			p.setName(name);
			data.insert(p);
			profiles.add(p);
		}
		command();
	}

	/**
	 * The command the jobs are run with, in the project folder: it records the job's name in
	 * submitted.log, after sleeping the seconds written in the file SLEEP when there is one.
	 */
	private static void command() throws Exception {
		Files.write(new File(planner.projectDir, "submit.sh").toPath(),
				"[ -f SLEEP ] && sleep $(cat SLEEP)\necho \"$@\" >> submitted.log\n".getBytes());
	}

	@AfterAll
	static void stop() throws Exception {
		if (planner != null) {
			planner.stop();
		}
	}

	/** The board opens the sequence window on the event thread. */
	private JobSequenceView submit(List<Profil> selected) throws Exception {
		JobSequenceView[] view = new JobSequenceView[1];
		onEdt(() -> view[0] = open(selected));
		return view[0];
	}

	private JobSequenceView open(List<Profil> selected) {
		ProcessManager mgr = new ProcessManager(planner.ctx, process, null, Collections.singletonList(model));
		HashMap<String, ArrayList<Profil>> prForModels = new HashMap<String, ArrayList<Profil>>();
		prForModels.put("" + model.getId(), new ArrayList<Profil>(selected));
		JobSequenceView view = new JobSequenceView(planner.ctx, mgr, "normalJob", true, "sh submit.sh");
		view.set_prForModels(prForModels);
		view.setVisible(true);
		return view;
	}

	private List<String> submitted() throws Exception {
		File log = new File(planner.projectDir, "submitted.log");
		return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}

	/** The buttons call the controller on the event thread. */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static String info(JobSequenceView view) {
		String[] text = new String[1];
		uncheck(() -> {
			onEdt(() -> text[0] = ((JobSequenceGUI) view.getSource())._info.getText());
			return true;
		});
		return text[0];
	}

	private List<Job> jobs() {
		List<Job> jobs = new ArrayList<Job>();
		for (Object o : ((DataServiceI) planner.ctx.getInput(ServiceManager.class).get("DATA")).load(Job.class)) {
			jobs.add((Job) o);
		}
		return jobs;
	}

	@Test
	void submitThenSuspendResumeAndStop() {
		assertTimeoutPreemptively(Duration.ofSeconds(90), () -> {
			Files.write(new File(planner.projectDir, "SLEEP").toPath(), "1".getBytes());
			JobSequenceView view = submit(profiles);
			JobSequenceController first = (JobSequenceController) view.getController();
			assertTrue(first.isSubmited());
			waitFor(() -> uncheck(() -> submitted().size() >= 1));
			onEdt(() -> first.suspend(null));
			Thread.sleep(2500);
			int whileSuspended = submitted().size();
			assertTrue(whileSuspended < 3, "suspended after " + submitted());
			Thread.sleep(1500);
			assertEquals(whileSuspended, submitted().size(), "nothing runs while suspended");
			onEdt(() -> first.resume(null));
			waitFor(() -> uncheck(() -> submitted().size() == 3));
			assertEquals(Arrays.asList("model1_P1", "model1_P2", "model1_P3"), submitted(), info(view));
			waitFor(() -> jobs().stream().allMatch(j -> "Sub".equals(j.getStatus_exec())));
			assertEquals(3, jobs().size());
			for (Job job : jobs()) {
				assertEquals("Sub", job.getStatus_exec(), job.getJob_name());
				assertEquals(planner.ctx.getUser(), job.getGeodesk_user());
			}

			JobSequenceView firstView = view;
			waitFor(() -> info(firstView).contains("End of submission"));
			assertTrue(info(view).contains("End of submission"), info(view));

			// a second sequence, stopped while suspended
			new File(planner.projectDir, "submitted.log").delete();
			view = submit(profiles);
			JobSequenceController second = (JobSequenceController) view.getController();
			waitFor(() -> uncheck(() -> submitted().size() >= 1));
			onEdt(() -> second.suspend(null));
			Thread.sleep(2500);
			onEdt(() -> second.stop(new Message("stop", null)));
			JobSequenceView stopped = view;
			waitFor(() -> info(stopped).contains("Submission stopped"));
			Thread.sleep(1500);
			assertTrue(submitted().size() < 3, "" + submitted());
			assertEquals(3 + submitted().size(), jobs().size());
		});
	}

	private interface Check {
		boolean get() throws Exception;
	}

	private static boolean uncheck(Check c) {
		try {
			return c.get();
		} catch (Exception e) {
			return false;
		}
	}
}
