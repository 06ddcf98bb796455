package ru.telbeza.planner.component.production.view;

import java.sql.Timestamp;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.production.model.ProductionViewModel;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;

/**
 * Table model of the production view: one row per job.
 * <p>
 * In the "all jobs" view the rows are the applicable jobs of the process manager. In the "last
 * jobs" view the rows are the grid models x profiles, flattened row-major by model (row r gives
 * model r / nbProfiles and profile r % nbProfiles), each showing the first job found for the
 * pair, or a "no job" row.
 * <p>
 * The columns are named by the constants of this class, except column 0 which holds the profile
 * and is named after the first register of the table.
 */
public class ProductionViewTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ProductionViewTableModel.class);

	public static final String JOB = "Job";
	public static final String RUN = "Run";
	public static final String JOB_NB = "Job #";
	public static final String EXEC = "Exec";
	public static final String POST = "Post";
	public static final String LIST = "List";
	public static final String JOB_STATUS = "Status list";
	/** Title of the status list column in the exports: the same column as JOB_STATUS. */
	public static final String STATUS_LIST = JOB_STATUS;
	public static final String USER = "User";
	public static final String START_JOB = "Start job";
	public static final String END_JOB = "End job";
	public static final String EXECUTION_TIME = "Execution time";
	public static final String START_LST = "Start list";
	public static final String END_LST = "End list";
	public static final String ASPRODESK = "Asprodesk";
	public static final String UTAPESDESK = "Utapesdesk";
	public static final String COMMENTS = "Comments";

	/** Names of the columns after column 0, in the column order. */
	private static final String[] COLUMNS = { JOB, RUN, JOB_NB, EXEC, POST, LIST, JOB_STATUS, USER,
			START_JOB, END_JOB, EXECUTION_TIME, START_LST, END_LST, ASPRODESK, UTAPESDESK, COMMENTS };

	private final ProductionViewModel _model;
	private String _firstNameRegister;

	public ProductionViewTableModel(ProductionViewModel model) {
		_model = model;
		// Column 0 is first named after the first register of the process manager;
		// setFirstNameRegister can rename it later.
		_firstNameRegister = model.getProcessManager().getFirstRegisterName();
	}

	/**
	 * Sets the name of column 0 (description of the first register of the table).
	 */
	public void setFirstNameRegister(String name) {
		_firstNameRegister = name;
	}

	@Override
	public int getColumnCount() {
		// One more than COLUMNS, because column 0 (the profile) is not in the array.
		return COLUMNS.length + 1;
	}

	@Override
	public String getColumnName(int column) {
		// COLUMNS is shifted by one: column 1 is JOB and column 16 is COMMENTS.
		return (column == 0) ? _firstNameRegister : COLUMNS[column - 1];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return Object.class;
	}

	@Override
	public int getRowCount() {
		ProcessManager mgr = _model.getProcessManager();
		if (ProcessManager.VIEW_LAST.equals(mgr.getView())) {
			List<Node> models = mgr.getModels();
			List<Profil> profiles = getProfiles();
			// A missing list gives an empty table. The product matches the indexing of getJobAt: 3
			// models and 4 profiles give 12 rows.
			return (models == null || profiles == null) ? 0 : models.size() * profiles.size();
		}
		List<Job> jobs = mgr.getJobApplicable();
		return (jobs == null) ? 0 : jobs.size();
	}

	/**
	 * Returns the job shown at the given model row.
	 */
	public Job getJobAt(int row) {
		ProcessManager mgr = _model.getProcessManager();
		if (!ProcessManager.VIEW_LAST.equals(mgr.getView())) {
			return mgr.getJobApplicable().get(row);
		}
		List<Profil> profiles = getProfiles();
		// Row-major by model: with 4 profiles, row 9 is model 2, profile 1. Rows come from
		// getRowCount, which is 0 when the profile list is empty or null.
		Node model = mgr.getModels().get(row / profiles.size());
		Profil profile = profiles.get(row % profiles.size());
		// Only the first job found for the pair is shown.
		List<Job> jobs = mgr.getDataForProfileAndModel(profile, model.getName(), true);
		if (jobs != null && !jobs.isEmpty()) {
			return jobs.get(0);
		}
		Job job = new Job();
		job.setIdent_profile(profile.getIdent_profile());
		job.setProfile_name(profile.getName());
		job.setModele_name(model.getName());
		job.setJob_name("no job");
		job.setList_name("no list");
		job.setStatus_exec("-");
		job.setStatus_post("-");
		job.setStatus_list("-");
		job.setStatus_aspro("-");
		job.setStatus_maspro("-");
		return job;
	}

	@Override
	public Object getValueAt(int row, int column) {
		try {
			// Any failure, such as a row past the end after the lists changed, is logged and the
			// cell shows null.
			return getValue(getJobAt(row), getColumnName(column), column);
		} catch (Exception e) {
			LOGGER.error("Cannot get the value at row " + row + " and column " + column, e);
			return null;
		}
	}

	private Object getValue(Job job, String name, int column) {
		// Column 0 is tested before the names, because its name is a register name and could equal
		// one of the constants.
		if (column == 0) return job.getProfile_name();
		if (JOB.equals(name)) return job.getJob_name();
		if (RUN.equals(name)) return String.valueOf(job.getJob_runnumber());
		if (JOB_NB.equals(name)) return String.valueOf(job.getJob_number());
		if (EXEC.equals(name)) return job.getStatus_exec();
		if (POST.equals(name)) return job.getStatus_post();
		if (LIST.equals(name)) return job.getList_name();
		if (JOB_STATUS.equals(name)) return job.getStatus_list();
		if (USER.equals(name)) return job.getGeodesk_user();
		if (START_JOB.equals(name)) return job.getJob_start();
		if (END_JOB.equals(name)) return job.getJob_end();
		if (EXECUTION_TIME.equals(name)) return getExecutionTime(job.getJob_start(), job.getJob_end());
		if (START_LST.equals(name)) return job.getStart_lst();
		if (END_LST.equals(name)) return job.getEnd_lst();
		if (ASPRODESK.equals(name)) return job.getStatus_aspro();
		if (UTAPESDESK.equals(name)) return job.getStatus_maspro();
		if (COMMENTS.equals(name)) return job.getComments();
		return null;
	}

	/**
	 * Duration between start and end as "h:mm:ss"; empty when one of them is missing or the end is
	 * before the start (job still running).
	 */
	static String getExecutionTime(Timestamp start, Timestamp end) {
		// End equal to start gives "0:00:00".
		if (start == null || end == null || end.before(start)) return "";
		// Whole seconds, and hours do not wrap at 24: 90061 s gives "25:01:01".
		long seconds = (end.getTime() - start.getTime()) / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/** The statuses are changed through the popup menus of the view, not in the cells. */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	private List<Profil> getProfiles() {
		ProcessManager mgr = _model.getProcessManager();
		// getRowCount treats null as no rows.
		if (mgr.getAsproData() == null || mgr.getTable() == null) return null;
		return mgr.getAsproData().getProfiles(mgr.getTable(), false);
	}
}
