/*
 * Checks the production board's command bar against the cluster tools on PATH, then runs a real
 * job with the command it builds. After reading the group and actor lists and the command for the
 * chosen group, the test adds a process, a model file and a profile. It opens a JobSequenceView
 * with that command and polls the job manager's listing until the job file shows as ended, then
 * checks the model script's output.
 */
package ru.telbeza.planner.component.production.gui.prod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.business.io.jobmanager.LReq;
import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.production.view.JobSequenceView;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;

/**
 * The production board's command bar asks the cluster's logger (the stand-in stubs/cluster, on
 * PATH, with LOGGER set) for its groups and actors; the command it builds for the chosen group
 * runs a profile's job through the planner server, the job runs on the cluster and the logger
 * lists it as ended.
 */
class ProductionBoardGUITest {

	/**
	 * Opened inside the test, not in a setup method, so it stays null when an assumption skips the
	 * test, and stop then does nothing.
	 */
	private static PlannerTestClient planner;

	@AfterAll
	static void stop() throws Exception {
		if (planner != null) {
			planner.stop();
		}
	}

	@AfterEach
	void clear() {
		// Set by the test to the board's scripts folder; cleared so later tests in the same JVM do
		// not see it.
		System.clearProperty("gaia.io.scriptsdir");
	}

	/**
	 * Depth-first search of the component tree for a child with that name; returns the first
	 * match, or null if there is none, and casts without checking the type.
	 */
	@SuppressWarnings("unchecked")
	private static JComboBox<String> combo(Container c, String name) {
		for (Component child : c.getComponents()) {
			if (name.equals(child.getName())) {
				return (JComboBox<String>) child;
			}
			if (child instanceof Container) {
				JComboBox<String> found = combo((Container) child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void theCommandOfTheChosenGroupRunsAJobOnTheCluster() {
		// Checked before the timeout block so that a missing tool skips the test instead of
		// failing it.
		assumeTrue(Arrays.stream(System.getenv("PATH").split(File.pathSeparator))
				.anyMatch(d -> new File(d, "rpipe").canExecute()), "the cluster stand-in (stubs/cluster) is not on PATH");
		assumeTrue(System.getenv("LOGGER") != null, "LOGGER not set");
		assertTimeoutPreemptively(Duration.ofSeconds(120), () -> {
			planner = PlannerTestClient.open(true);
			System.setProperty("gaia.io.scriptsdir", new File("stubs/jobmanager/scripts/gaia").getAbsolutePath());
			ProductionBoardGUI[] board = new ProductionBoardGUI[1];
			// A one-element array carries the board out of the lambda, which can only capture
			// effectively final locals.
			SwingUtilities.invokeAndWait(() -> board[0] = new ProductionBoardGUI());
			JComboBox<String> groups = combo(board[0], "groupSelector");
			JComboBox<String> actors = combo(board[0], "actorSelector");
			String host = InetAddress.getLocalHost().getHostName();
			assertEquals("local", groups.getItemAt(0));
			assertEquals(host, actors.getItemAt(0));
			// the group's one actor is chosen with it, and the command built
			SwingUtilities.invokeAndWait(() -> groups.setSelectedItem("local"));
			String command = (String) board[0].getCommandSelector().getSelectedItem();
			// The expected command names the selected group and the local host's name, as the
			// actor combo showed it.
			assertEquals("lsub %f exec local -level 2024 " + host, command);

			// a profile's job of the project, run with that command
			ProjectModel pm = planner.model;
			Node process = pm.addNode(pm.getProject(), "process", 10, 10);
			Node model = pm.addNodeFileWidth(process, "model1", new File(planner.projectDir, "model1").getPath(), "run1",
					10, 40, 90, 25);
			planner.databaseId(process);
			planner.databaseId(model);
			DataServiceI data = (DataServiceI) planner.ctx.getInput(ServiceManager.class).get("DATA");
			AsproTable table = new AsproTable();
			table.setName("tab1");
			data.insert(table);
			Profil profile = new Profil();
			// The profile is tied to the table by the id read back from the inserted table object.
			profile.setIdent_table(table.getIdent_table());
			profile.setName("P1");
			data.insert(profile);
			// the server builds the job file from the model, in the process's folder
			Files.write(new File(planner.projectDir, "model1").toPath(), "echo ran > ran.txt\n".getBytes());
			File job = new File(planner.projectDir, "model1_P1_1.job");
			SwingUtilities.invokeAndWait(() -> {
				HashMap<String, ArrayList<Profil>> prForModels = new HashMap<String, ArrayList<Profil>>();
				prForModels.put("" + model.getId(), new ArrayList<Profil>(Collections.singletonList(profile)));
				JobSequenceView view = new JobSequenceView(planner.ctx,
						new ProcessManager(planner.ctx, process, null, Collections.singletonList(model)), "normalJob",
						true, command);
				view.set_prForModels(prForModels);
				view.setVisible(true);
			});

			// The canonical path is compared as a whole semicolon-delimited field of each listing
			// line, together with a T field.
			String path = job.getCanonicalPath();
			String line = null;
			// The loop has no limit of its own; only the 120-second preemptive timeout stops it if
			// the job never appears.
			while (line == null) {
				Thread.sleep(200);
				line = new LReq().listJobs().stream().filter(l -> l.contains(";" + path + ";") && l.contains(";T;"))
						.findFirst().orElse(null);
			}
			assertNotNull(line);
			// The model script writes ran.txt in its working folder; the test expects that file
			// next to the job file.
			assertEquals(Arrays.asList("ran"), Files.readAllLines(new File(job.getParentFile(), "ran.txt").toPath()));
		});
	}
}
