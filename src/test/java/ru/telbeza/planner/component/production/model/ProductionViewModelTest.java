/*
 * Opens a planner test client, adds a process node to its project and inserts two submitted jobs
 * of that process straight into the data service. The test builds a production view model over a
 * process manager of that node and marks only the first job as lost. It then reloads every job to
 * check the result: the first job has status lost_u, list name "no list" and an end time set,
 * while the second keeps its "Sub" status and its own list name.
 */
package ru.telbeza.planner.component.production.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.PlannerTestClient;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;

/**
 * Marking submitted jobs of the production view as lost: a job that the job manager does not
 * know as alive gets the lost status and no list, in the project's database.
 */
class ProductionViewModelTest {

	private static PlannerTestClient planner;
	private static DataServiceI data;
	private static Node process;

	@BeforeAll
	static void start() throws Exception {
		planner = PlannerTestClient.open(true);
		ProjectModel pm = planner.model;
		process = pm.addNode(pm.getProject(), "process", 10, 10);
		// The data service is the one the client registered under "DATA", so jobs inserted here
		// are the ones the model later reads.
		data = (DataServiceI) planner.ctx.getInput(ServiceManager.class).get("DATA");
		// The jobs carry the process's database id rather than the node, and the test expects
		// getJobApplicable to find both of them by it.
		int id = planner.databaseId(process);
		for (int i = 1; i <= 2; i++) {
			Job job = new Job();
			job.setIdent_process(id);
			job.setModele_name("model1");
			job.setJob_name("model1_" + i);
			job.setJob_number(i);
			job.setJob_runnumber(1);
			job.setStatus_exec("Sub");
			job.setList_name("model1_" + i + ".list");
			data.insert(job);
		}
	}

	@AfterAll
	static void stop() throws Exception {
		// planner stays null when open threw in start, so there is nothing to stop.
		if (planner != null) {
			planner.stop();
		}
	}

	@Test
	void jobsUnknownToTheJobManagerAreMarkedLost() {
		ProductionViewModel model = new ProductionViewModel(planner.ctx, new ProcessManager(planner.ctx, process));
		List<Job> jobs = new ArrayList<Job>(model.getJobApplicable());
		assertEquals(2, jobs.size());

		// Only the first job is passed, and the returned list must be empty.
		assertTrue(model.markAsLost(jobs.subList(0, 1)).isEmpty());

		List<String> statuses = new ArrayList<String>();
		for (Object o : data.load(Job.class)) {
			Job job = (Job) o;
			statuses.add(job.getJob_name() + " " + job.getStatus_exec() + " " + job.getList_name());
			// Matched by ident_job rather than by object, since the loaded jobs are compared
			// against the ones the model returned.
			if (job.getIdent_job() == jobs.get(0).getIdent_job()) {
				assertNotNull(job.getJob_end());
			}
		}
		List<String> expected = new ArrayList<String>(List.of(jobs.get(0).getJob_name() + " lost_u no list",
				jobs.get(1).getJob_name() + " Sub " + jobs.get(1).getJob_name() + ".list"));
		// Both lists are sorted so the check does not depend on the order in which load returns
		// the jobs.
		expected.sort(null);
		statuses.sort(null);
		assertEquals(expected, statuses);
	}
}
