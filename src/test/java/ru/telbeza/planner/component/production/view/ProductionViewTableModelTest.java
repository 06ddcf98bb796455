/*
 * Drives ProductionViewTableModel over a ProductionViewModel whose process manager is a local
 * subclass. That subclass serves the test's own lists of jobs, profiles and model nodes and its
 * view name, so each test only fills those fields before reading cells. Cells are looked up by
 * column name through value(), so apart from column 0 the tests do not depend on column positions.
 * The "last jobs" case checks that the table gives a row for every pair of model and profile, with
 * a placeholder job where none exists.
 */
package ru.telbeza.planner.component.production.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.production.model.ProductionViewModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;

/**
 * The columns of the production view table over a production view model, in the "all jobs" and
 * the "last jobs" views.
 */
class ProductionViewTableModelTest {

	/**
	 * Recreated in setUp for each test; Manager's AsproData reads it when Manager is constructed,
	 * which happens after ctx is assigned.
	 */
	private GDContext ctx;
	/**
	 * The overrides below return these lists themselves, so jobs and profiles a test adds after
	 * setUp are seen by the table.
	 */
	private final List<Job> jobs = new ArrayList<Job>();
	private final List<Profil> profiles = new ArrayList<Profil>();
	private final List<Node> models = new ArrayList<Node>();
	/**
	 * Read on each getView call, so a test can switch to VIEW_LAST after the table is built.
	 */
	private String view = ProcessManager.VIEW_ALL;
	private ProductionViewTableModel table;

	/** Process manager over the lists of the test. */
	private class Manager extends ProcessManager {
		/**
		 * Gives the test's profiles for any table and any load flag.
		 */
		private final AsproData asproData = new AsproData(ctx) {
			@Override
			public List<Profil> getProfiles(AsproTable t, boolean load) {
				return profiles;
			}
		};

		Manager() {
			// The model nodes come from the test's models list; the other two arguments are null.
			super(ctx, null, null, models);
		}

		@Override
		public GProcess getProcess() {
			// A fresh process with ident 3 on each call.
			GProcess p = new GProcess();
			p.setIdent_process(3);
			return p;
		}

		@Override
		public Node getProcessNode() {
			Node n = new Node("process");
			n.setId(30);
			return n;
		}

		@Override
		public String getFirstRegisterName() {
			return "Shot";
		}

		@Override
		public List<Job> getJobApplicable() {
			return jobs;
		}

		@Override
		public String getView() {
			return view;
		}

		@Override
		public AsproData getAsproData() {
			return asproData;
		}

		@Override
		public AsproTable getTable() {
			return new AsproTable();
		}

		@Override
		public List<Job> getDataForProfileAndModel(Profil profile, String modelName, boolean isLoad) {
			List<Job> found = new ArrayList<Job>();
			for (Job job : jobs) {
				if (job.getIdent_profile() == profile.getIdent_profile() && modelName.equals(job.getModele_name())) {
					found.add(job);
				}
			}
			return found;
		}
	}

	@BeforeEach
	void setUp() {
		// The context gets a new DataModelManager and ServiceManager before the view model is
		// built over it.
		ctx = new GDContext();
		ctx.registerInput(DataModelManager.class, new DataModelManager());
		ctx.registerInput(ServiceManager.class, new ServiceManager());
		table = new ProductionViewTableModel(new ProductionViewModel(ctx, new Manager()));
	}

	/**
	 * Sets every field a column shows; the profile name "P" + id matches the name profil gives the
	 * same id.
	 */
	private static Job job(int profile, String model, String name) {
		Job job = new Job();
		job.setIdent_profile(profile);
		job.setProfile_name("P" + profile);
		job.setModele_name(model);
		job.setJob_name(name);
		job.setJob_number(412);
		job.setJob_runnumber(2);
		job.setStatus_exec("Ok_Exec");
		job.setStatus_post("Ok_post");
		job.setList_name(name + ".list");
		job.setStatus_list("not checked");
		job.setGeodesk_user("anna");
		job.setJob_start(Timestamp.valueOf("2026-01-02 10:00:00"));
		job.setJob_end(Timestamp.valueOf("2026-01-02 11:01:01"));
		job.setStatus_aspro("Ok - rerun");
		job.setStatus_maspro("-");
		job.setComments("ok");
		return job;
	}

	private static Profil profil(int id) {
		Profil p = new Profil();
		p.setIdent_profile(id);
		p.setName("P" + id);
		return p;
	}

	/**
	 * Scans the column names in order and reads the first match, throwing an AssertionError when
	 * no column has that name.
	 */
	private Object value(int row, String column) {
		for (int c = 0; c < table.getColumnCount(); c++) {
			if (column.equals(table.getColumnName(c))) {
				return table.getValueAt(row, c);
			}
		}
		throw new AssertionError("no column " + column);
	}

	@Test
	void columnsShowTheFieldsOfTheJobOfTheRow() {
		jobs.add(job(1, "line7", "line7_P1.job"));

		// 17 columns, the first named "Shot" as Manager gives it.
		assertEquals(17, table.getColumnCount());
		assertEquals("Shot", table.getColumnName(0));
		table.setFirstNameRegister("Line");
		assertEquals("Line", table.getColumnName(0));
		assertEquals(1, table.getRowCount());

		// Column 0 shows the job's profile name.
		assertEquals("P1", table.getValueAt(0, 0));
		assertEquals("line7_P1.job", value(0, ProductionViewTableModel.JOB));
		// Run and job numbers are shown as strings, not as ints.
		assertEquals("2", value(0, ProductionViewTableModel.RUN));
		assertEquals("412", value(0, ProductionViewTableModel.JOB_NB));
		assertEquals("Ok_Exec", value(0, ProductionViewTableModel.EXEC));
		assertEquals("Ok_post", value(0, ProductionViewTableModel.POST));
		assertEquals("line7_P1.job.list", value(0, ProductionViewTableModel.LIST));
		assertEquals("not checked", value(0, ProductionViewTableModel.JOB_STATUS));
		assertEquals("anna", value(0, ProductionViewTableModel.USER));
		// The start time is shown as the Timestamp itself.
		assertEquals(Timestamp.valueOf("2026-01-02 10:00:00"), value(0, ProductionViewTableModel.START_JOB));
		// Start 10:00:00 and end 11:01:01 are 1 hour, 1 minute and 1 second apart, shown as
		// 1:01:01.
		assertEquals("1:01:01", value(0, ProductionViewTableModel.EXECUTION_TIME));
		assertEquals("Ok - rerun", value(0, ProductionViewTableModel.ASPRODESK));
		assertEquals("-", value(0, ProductionViewTableModel.UTAPESDESK));
		assertEquals("ok", value(0, ProductionViewTableModel.COMMENTS));
	}

	@Test
	void executionTimeIsEmptyForARunningJob() {
		Job running = job(1, "line7", "line7_P1.job");
		running.setJob_end(null);
		jobs.add(running);
		// With no end time the execution time is an empty string.
		assertEquals("", value(0, ProductionViewTableModel.EXECUTION_TIME));
	}

	@Test
	void lastJobsViewHasOneRowPerModelAndProfile() {
		Node a = new Node("a");
		Node b = new Node("b");
		// Two models and three profiles give 2 × 3 = 6 rows, with the profile varying fastest.
		models.addAll(Arrays.asList(a, b));
		profiles.addAll(Arrays.asList(profil(1), profil(2), profil(3)));
		Job bOfP2 = job(2, "b", "b_P2.job");
		// The only job is for model b and profile P2; every other pair has none.
		jobs.addAll(Collections.singletonList(bOfP2));
		view = ProcessManager.VIEW_LAST;

		assertEquals(6, table.getRowCount());
		// row 4 is model 4 / 3 = 1 (b) and profile 4 % 3 = 1 (P2)
		assertSame(bOfP2, table.getJobAt(4));
		assertEquals("b_P2.job", value(4, ProductionViewTableModel.JOB));
		// no job for model a and profile P3
		assertEquals("no job", value(2, ProductionViewTableModel.JOB));
		// Row 2 is model 2 / 3 = 0 (a) and profile 2 % 3 = 2 (P3); the placeholder row still shows
		// that profile in column 0 and carries the model name a.
		assertEquals("P3", table.getValueAt(2, 0));
		assertEquals("a", table.getJobAt(2).getModele_name());
	}
}
