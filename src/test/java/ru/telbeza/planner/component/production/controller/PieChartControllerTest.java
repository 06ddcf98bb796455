/*
 * Checks that the production view's pie chart counts a process's jobs by execution status. The
 * class-wide setup opens one planner client, adds a process node, gives it a database id and
 * inserts three jobs under that id. The test then builds a production view model over the process
 * and activates a PieChartController on the Swing thread. It finds the chart frame titled Exec and
 * compares its dataset with the expected counts before passivating the controller.
 */
package ru.telbeza.planner.component.production.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Frame;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.production.model.ProductionViewModel;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;

/**
 * The pie chart of the production view of a process: the jobs of the process counted by their
 * execution status.
 */
class PieChartControllerTest {

	private static PlannerTestClient planner;
	private static Node process;

	@BeforeAll
	static void start() throws Exception {
		planner = PlannerTestClient.open(true);
		ProjectModel pm = planner.model;
		process = pm.addNode(pm.getProject(), "process", 10, 10);
		DataServiceI data = (DataServiceI) planner.ctx.getInput(ServiceManager.class).get("DATA");
		int id = planner.databaseId(process);
		// Two Ok_Exec and one Err_Exec, so the pie should show Ok_Exec 2 and Err_Exec 1; each job
		// gets its own name and a job number from 1 to 3.
		String[] status = { "Ok_Exec", "Ok_Exec", "Err_Exec" };
		for (int i = 0; i < status.length; i++) {
			Job job = new Job();
			job.setIdent_process(id);
			job.setModele_name("model1");
			job.setJob_name("model1_" + i);
			job.setJob_number(i + 1);
			job.setJob_runnumber(1);
			job.setStatus_exec(status[i]);
			data.insert(job);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		if (planner != null) {
			planner.stop();
		}
	}

	@Test
	void countsTheJobsOfTheProcessByExecutionStatus() {
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			ProductionViewModel model = new ProductionViewModel(planner.ctx, new ProcessManager(planner.ctx, process));
			PieChartController ctrl = new PieChartController(planner.ctx, model, 0, "Exec", null,
					new Mask("PIE_PARENT", new JFrame()));
			SwingUtilities.invokeAndWait(ctrl::activate);
			PieDataset pie = null;
			// The chart is found by frame title and content pane; if no frame matches, pie stays
			// null and the loop below fails the test with a NullPointerException.
			for (Frame f : Frame.getFrames()) {
				if ("Exec".equals(f.getTitle()) && ((JFrame) f).getContentPane() instanceof ChartPanel) {
					pie = ((PiePlot) ((ChartPanel) ((JFrame) f).getContentPane()).getChart().getPlot()).getDataset();
				}
			}
			// Both maps are TreeMaps, so the comparison does not depend on the order in which the
			// dataset returns its keys.
			Map<String, Number> counts = new TreeMap<String, Number>();
			for (Object key : pie.getKeys()) {
				counts.put((String) key, pie.getValue((Comparable) key));
			}
			Map<String, Number> expected = new TreeMap<String, Number>();
			expected.put("Ok_Exec", 2);
			expected.put("Err_Exec", 1);
			assertEquals(expected, counts);
			SwingUtilities.invokeAndWait(ctrl::passivate);
		});
	}
}
