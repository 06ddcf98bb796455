package ru.telbeza.planner.component.production.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static ru.telbeza.planner.PlannerTestClient.await;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerClientTestBase;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.aspro.controllers.ImportTableController;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.production.gui.prod.ProductionGUI;
import ru.telbeza.planner.component.production.view.ProductionView;
import ru.telbeza.planner.component.production.view.ProductionViewTableModel;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

/**
 * The production view of a folder's table, opened as the tables list opens it, with a job of its
 * model: the Job column's popup menu runs the job again (Submit) and drops it from the cluster
 * (Interrupt job).
 */
class ProductionViewControllerTest extends PlannerClientTestBase {

	private DataServiceI data;
	private Node process;
	private Node model;
	private Node table;
	private Profil profile;
	private String mask;

	@BeforeEach
	void project() throws Exception {
		// the board asks the job manager through rpipe (stubs/cluster on PATH, LOGGER set)
		assumeTrue(System.getenv("LOGGER") != null, "LOGGER not set");
		// The service is named "DATA".
		data = (DataServiceI) c.ctx.getInput(ServiceManager.class).get("DATA");
		File file = new File(c.projectDir, "model1");
		Files.write(file.toPath(), "echo #1#\n".getBytes());
		// The submit script logs its arguments, which are the job file paths.
		Files.write(new File(c.projectDir, "submit.sh").toPath(), "echo \"$@\" >> submitted.log\n".getBytes());
		process = c.model.addNode(c.model.getProject(), "process", 10, 10);
		model = c.model.addNodeFileWidth(process, "model1", file.getPath(), "sh submit.sh", 10, 40, 90, 25);
		table = c.model.addNode(process, "table", 0, 0);
		c.databaseId(model);
		c.databaseId(table);
		AsproModel aspro = ModelFactory.createAsproModel(c.ctx, table);
		aspro.setNode(table);
		profile = aspro.createTable("none", "lines", ImportTableController.PROFILES, new Vector<String>(List.of("line")),
				new Vector<String>(List.of("L1")), 1).get(0);
	}

	/** The view's window goes with its mask (the next test's project has the same node ids). */
	@AfterEach
	void closeView() throws Exception {
		// The mask is null when the assumption skipped the test or no popup was opened.
		if (mask != null) {
			SwingUtilities.invokeAndWait(() -> MaskManager.instance().removeMask(mask));
		}
	}

	/** A job of the model for profile L1, as a run of the board records it. */
	private Job job(int run, int number, String status) throws Exception {
		Job job = new Job();
		job.setIdent_process(c.databaseId(process));
		job.setIdent_profile(profile.getIdent_profile());
		job.setProfile_name("L1");
		job.setModele_name("model1");
		// The job name is model folder, then model, profile and run: model1/model1_L1_2.job for
		// run 2.
		job.setJob_name("model1/model1_L1_" + run + ".job");
		job.setJob_runnumber(run);
		job.setJob_number(number);
		job.setStatus_exec(status);
		// The object the insert returns is the one handed back.
		return (Job) data.insert(job);
	}

	private List<Job> jobs() {
		List<Job> jobs = new ArrayList<Job>();
		for (Object o : data.load(Job.class)) {
			jobs.add((Job) o);
		}
		return jobs;
	}

	/** Opens the view, selects its first job and picks the Job column's popup menu item. */
	private void popup(String item) throws Exception {
		popup(ProductionViewTableModel.JOB, item);
	}

	/** Opens the view, selects its first job and picks the popup menu item of that column. */
	private void popup(String column, String item) throws Exception {
		mask = "PRODUCTION_BOARD_" + process.getId() + "_" + table.getId() + "_";
		SwingUtilities.invokeAndWait(() -> {
			MaskManager.instance().register(mask, ProductionGUI.class);
			ProductionView view = new ProductionView(c.ctx, new JFrame(), process, table, List.of(model), mask);
			view.setVisible(true);
			((ProductionBoardController) view.getPrBoardView().getController()).init();
		});
		// (a job inserted just before may come twice, once loaded and once announced)
		assertTrue(await(() -> jobsTable() != null && jobsTable().getRowCount() > 0));
		JTable jobs = jobsTable();
		String text = Translator.translate(item);
		Predicate<Component> popupItem = x -> x instanceof AbstractButton && text.equals(((AbstractButton) x).getText())
				&& SwingUtilities.getAncestorOfClass(JPopupMenu.class, x) != null;
		// a right click on the job's name, again until the view's controller listens to the table
		long[] clicked = { 0 };
		// clicked starts at 0, so the first poll clicks at once; a new click is sent only 2 s
		// after the last one. onEdt always returns true, so the negated call adds a click without
		// ever ending the wait by itself.
		assertTrue(await(() -> inWindows(popupItem) != null || System.currentTimeMillis() - clicked[0] < 2000 || !onEdt(() -> {
			clicked[0] = System.currentTimeMillis();
			jobs.setRowSelectionInterval(0, 0);
			Rectangle cell = jobs.getCellRect(0, jobs.getColumnModel().getColumnIndex(column), false);
			// The event is a button-3 click flagged as a popup trigger, 2 px inside the cell.
			jobs.dispatchEvent(new MouseEvent(jobs, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
		})));
		// the job selected again: an update of the jobs (the server's job state timer) clears the selection
		AbstractButton menuItem = (AbstractButton) inWindows(popupItem);
		// The item may open a window and hold the event thread, so it is not waited for; the tests
		// poll afterwards.
		SwingUtilities.invokeLater(() -> {
			jobs.setRowSelectionInterval(0, 0);
			menuItem.doClick();
		});
	}

	private static boolean onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
			return true;
		} catch (Exception e) {
			// The exception is unchecked so that onEdt can sit inside a boolean expression.
			throw new IllegalStateException(e);
		}
	}

	private JTable jobsTable() {
		// isShowing skips a table of the same name in a window that is no longer shown.
		return (JTable) inWindows(x -> "JOBS_TABLE_0".equals(x.getName()) && x.isShowing());
	}

	/** Submit on a job runs it again as a new run: a row of its own, the next run number. */
	@Test
	void jobRunAgainIsANewRun() throws Exception {
		job(1, 0, "Ok_Exec");
		popup("SUBMIT");
		// The new run can be counted before its status is "Sub", so the wait lasts until every job
		// except run 1 has it.
		assertTrue(await(() -> jobs().size() == 2 && jobs().stream().allMatch(j -> "Sub".equals(j.getStatus_exec()) || j.getJob_runnumber() == 1)),
				"" + jobs().size());
		List<String> runs = new ArrayList<String>();
		for (Job j : jobs()) {
			runs.add(j.getJob_runnumber() + " " + j.getJob_name());
		}
		runs.sort(null);
		assertEquals(List.of("1 model1/model1_L1_1.job", "2 model1/model1_L1_2.job"), runs);
		assertTrue(await(() -> new File(c.projectDir, "submitted.log").exists()));
		// The job file of run 2 is written under JOBS/model1, and that path is what the script
		// receives.
		assertEquals(List.of(new File(c.projectDir, "JOBS/model1/model1_L1_2.job").getPath()),
				Files.readAllLines(new File(c.projectDir, "submitted.log").toPath()));
	}

	/** Update status from list reads a list that was moved to OLDLISTS, in its model's folder. */
	@Test
	void statusIsUpdatedFromAnOldList() throws Exception {
		job(1, 7, "Err_Exec");
		// LISTS exists but is empty, so the list can only be found in OLDLISTS.
		new File(c.projectDir, "LISTS").mkdirs();
		// The list is named after the job file, then its job number: model1_L1_1 and 7.
		File list = new File(c.projectDir, "OLDLISTS/model1/model1_L1_1.7.list");
		list.getParentFile().mkdirs();
		// The list has the completion line and the same job number, 7, as the job.
		Files.write(list.toPath(), "-- Execute -- Normal completion of EXECUTION\n|  JOB INFO  : Number 7 \n".getBytes());
		popup(ProductionViewTableModel.LIST, "UPDATE_STATUS_FROM_LIST");
		assertTrue(await(() -> "Ok_Exec".equals(jobs().get(0).getStatus_exec())), jobs().get(0).getStatus_exec());
	}

	/** Interrupt job drops the job's run on the cluster (lreq -drop through a login shell). */
	@Test
	void interruptedJobLeavesTheCluster() throws Exception {
		// lreq is reached through a login shell, so the test runs only when that shell finds it.
		assumeTrue(new ProcessBuilder("bash", "-l", "-c", "command -v lreq").start().waitFor() == 0,
				"lreq (stubs/cluster) is not on the PATH of a login shell (~/.profile or BASH_ENV)");
		File jobFile = new File(c.projectDir, "JOBS/model1/model1_L1_1.job");
		jobFile.getParentFile().mkdirs();
		Files.write(jobFile.toPath(), "sleep 120\n".getBytes());
		Process gdksub = new ProcessBuilder("gdksub", jobFile.getPath()).start();
		String out = new String(gdksub.getInputStream().readAllBytes());
		assertEquals(0, gdksub.waitFor(), out);
		// gdksub prints "Job <number> ...", and the number is taken from there.
		int number = Integer.parseInt(out.replaceAll("(?s)^Job (\\d+) .*", "$1"));
		File state = new File(System.getenv().getOrDefault("CLUSTER_HOME", System.getProperty("user.home") + "/.cluster"),
				"jobs/" + number + "/state");
		// The job's state file appears only once the cluster has taken the job.
		assertTrue(await(() -> state.exists()));
		job(1, number, "Sub");
		popup("INTERRUPT_JOB");
		// Dropping the job removes its folder on the cluster.
		assertTrue(await(() -> !state.getParentFile().exists()), "job " + number + " still on the cluster");
		// pgrep exits 0 only when a process still has the job file in its command line.
		assertFalse(new ProcessBuilder("pgrep", "-f", jobFile.getPath()).start().waitFor() == 0, "the job still runs");
	}
}
