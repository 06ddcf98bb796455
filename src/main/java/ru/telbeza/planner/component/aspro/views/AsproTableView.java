/*
 * Shows an ASPRO model as a sortable Swing table of profiles by registers, with a profile-name row
 * header and a six-row statistics footer, all hosted in a Mask made per instance. The constructor
 * registers that mask, createTable takes the three JTables from it and installs their models and
 * renderers, and initView loads registers and profiles before updateView starts reacting. Model
 * messages then reach updateView, which switches between the full table, a named view (_isView)
 * and a user-profile subset (_isMyprofileView), reloads _registers and _profiles, and fires
 * structure or data changes. Model column 0 is a lock column, so register k lives in model column
 * k+1.
 */
package ru.telbeza.planner.component.aspro.views;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.planner.appli.ConfigI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.controllers.AsproTableController;
import ru.telbeza.planner.component.aspro.gui.AsproTablePanel;
import ru.telbeza.planner.component.aspro.gui.TableFooterRenderer;
import ru.telbeza.planner.component.aspro.gui.TableHeaderListener;
import ru.telbeza.planner.component.aspro.gui.TableHeaderRenderer;
import ru.telbeza.planner.component.aspro.gui.TableHeaderSortButtonRenderer;
import ru.telbeza.planner.component.aspro.gui.TableRenderer;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.model.RegisterStatistics;
import ru.telbeza.planner.component.common.ExcelAdapter;
import ru.telbeza.planner.component.common.SortTableView;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.ViewRegister;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.util.ConfigColor;
import ru.telbeza.utils.Translator;

public class AsproTableView extends SortTableView {

	/**
	 * Is the view initialized
	 */
	private boolean _initialized = false;

	/**
	 * Kept unique per instance by _maskCount; every lookup of the panel, its tables and its root
	 * window goes through MaskManager with this key.
	 */
	private String _maskName; // The main mask name

	private FooterModel _footerModel;

	/**
	 * TableModel att
	 */
	protected AsproModel _model;

	private JTable _footer;

	private JTable _rowHeader;

	private RowHeaderModel _rowHeaderModel;

	/**
	 * View att
	 */
	private List<Profil> _profiles;

	/**
	 * Registers currently shown: the selected view's registers in view mode, otherwise all ASPRO
	 * registers; list index k maps to model column k+1.
	 */
	protected List<Register> _registers;

	/**
	 * True while a named view restricts the columns; it selects which list getRegisters loads and
	 * whether model column 1 shows the profile name.
	 */
	private boolean _isView;

	/**
	 * Once set by MY_PROFILES, getProfiles stops reloading the full profile list, so the subset
	 * survives later updates until RESET_FULLTABLE clears it.
	 */
	private boolean _isMyprofileView;

	/**
	 * Kept so the production first-register colour message can recolour the table body.
	 */
	private TableRenderer _tabRenderer;

	private ProjectModel _pmodel;

	/**
	 * Static and bumped for each instance, so two tables on the same node table id 7 get distinct
	 * names such as ASPRO_TABLE_PANEL_7_1 and ASPRO_TABLE_PANEL_7_2.
	 */
	private static int _maskCount = 1;

	/**
	 * Creates a new view linked with the specified model
	 */
	public AsproTableView(GDContext ctx, Container parent, ProjectModel pmodel, AsproModel model) {
		super(ctx);
		_model = model;
		setModel(_model);
		_isView = false;
		_isMyprofileView = false;
		_pmodel = pmodel;

		// The counter suffix keeps the name unique even when the same node table is opened twice;
		// it is incremented only after registration.
		_maskName = "ASPRO_TABLE_PANEL_" + model.getNodeTable().getId() + "_" + _maskCount;

		MaskManager.instance().register(_maskName, "MAINFRAME", AsproTablePanel.class);
		_maskCount += 1;

		// Building the mask here lets later lookups of its components, such as FLOWCHART_PANEL and
		// the three tables, succeed.
		MaskManager.instance().get(_maskName); // creates the Mask

	}

	/**
	 * Passes the mask name so the controller addresses the same panel, and links this view back
	 * into the controller.
	 */
	protected ControllerI createDefaultController() {
		AsproTableController ctrl = new AsproTableController((GDContext) getContext(), (AsproModel) getModel(), _maskName);
		ctrl.setView(this);
		return ctrl;
	}

	/**
	 * The FLOWCHART_PANEL component of this instance's mask serves as the view's source component;
	 * parent is not used.
	 */
	protected Component createSource(Object parent) {
		return (Component) ((MaskManager.instance().get(_maskName)).getComponent("FLOWCHART_PANEL"));
	}

	@Override
	protected void createSubComponent() {

	}

	/**
	 * Returns the model already set in the constructor instead of building a new one.
	 */
	@Override
	protected ModelI createModel() {
		return getModel();
	}

	/**
	 * Supplies cell text by model row i and model column j; any column that is neither the lock
	 * column nor the name column gives the value of register j-1, or an empty string when the
	 * model holds no value.
	 */
	public Object getData(int i, int j) {

		// Out-of-range indices yield an empty cell; for column 0, j-1 is -1 so only the row bound
		// applies. Example: with 3 registers, j=4 gives 3 >= 3 and returns empty.
		if (j - 1 >= _registers.size() || i >= _profiles.size()) {
			return "";
		}

		if (j == 0) {
			Profil profile = _profiles.get(i);
			String lock = _model.getProfileLock(profile);

			return (lock);
		} else if (j == 1 && !_isView) {
			Profil profile = _profiles.get(i);
			return (profile.getName());

		} else {
			Register register = _registers.get(j - 1);
			Profil profile = _profiles.get(i);

			GValue value = _model.getTableValue(profile, register);

			String val = "";
			if (value != null) {
				val = value.getValue();
			}

			return (val);

		}

	}

	/**
	 * Row count used by the sort model; 0 before profiles are loaded.
	 */
	public int getNbData() {
		return (_profiles == null ? 0 : _profiles.size());
	}

	/**
	 * Writes an edited cell back to the model; column 0 (lock) is ignored and column j updates
	 * register j-1 for profile i.
	 */
	public void setData(int i, int j, Object o) {
		Profil profile = _profiles.get(i);
		if (j != 0) {
			Register register = _registers.get(j - 1);
			// Only register R1 is validated: a value equal to the profile's current name counts as
			// no change, and a value rejected by checkFirstRegistry is shown in a dialog and not
			// stored.
			if (register.getName().equals("R1")) {
				String val = (String) o;
				if (val.equals(profile.getName())) {
					return;
				}
				String message = checkFirstRegistry((String) o, profile);
				if (!message.equals("Ok")) {
					JOptionPane.showMessageDialog((Component) MaskManager.instance().get(_maskName).getRootComponent(), message, "Information", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
			_model.updateValue(register, profile, (String) o);
		}
	}

	/**
	 * Lists the shown registers in on-screen column order, which can differ from _registers after
	 * columns are dragged; each view column's model index k>0 maps to register k-1, and the lock
	 * column is skipped.
	 */
	public List<Register> getUserRegisters() {
		List<Register> userRegisters = new ArrayList<Register>();
		TableColumnModel cm = _table.getColumnModel();
		for (int i = 0; i < _table.getColumnCount(); i++) {
			TableColumn col = cm.getColumn(i);
			int index = col.getModelIndex();
			if (index != 0) { // ignore first column
				userRegisters.add(_registers.get(index - 1));
			}
		}
		return userRegisters;
	}

	/**
	 * Lists all rows in displayed order by translating each view row through the sort model's row
	 * index, so after a sort row 0 may map to any profile.
	 */
	public List<Profil> getUserProfiles() {
		List<Profil> userProfiles = new ArrayList<Profil>();
		for (int i = 0; i < _table.getRowCount(); i++) {
			int index = _sortTableModel.getIndexRVAt(i);
			userProfiles.add(_profiles.get(index));
		}
		return userProfiles;
	}

	/**
	 * Returns "Ok" or a translated reason; the first failing check wins, in this order: the model
	 * has an association (ident not -1), the profile already has jobs, the trimmed value is empty,
	 * it contains a space, or another profile already uses it. Trimming only affects these checks;
	 * setData stores the untrimmed text.
	 */
	public String checkFirstRegistry(String value, Profil profile) {
		int identAss = _model.getIdentAssociation();
		if (identAss != -1) {
			return Translator.translate("CHECK_REGISTER_COMBINE_TABLE");
		}

		List<Job> jobs = _model.getProfileJobs(profile);
		boolean hasJobsForProfile = jobs != null && !jobs.isEmpty();

		if (hasJobsForProfile) {
			return Translator.translate("CHECK_REGISTER_PROCESS_WITH_JOBS");
		}

		value = value.trim();

		if (value.equals("")) {

			return Translator.translate("CHECK_REGISTER_EMPTY_FIELD");
		}

		if (value.indexOf(" ") >= 0) {
			return Translator.translate("CHECK_REGISTER_BLANK_CHARS") + ": " + value;
		}

		return _model.containsProfil(value) ? Translator.translate("CHECK_REGISTER_ALREADY_EXISTS") + ": " + value : "Ok"; // do not display "Ok"!!!
	}

	/**
	 * One lock column plus one per register; with no registers the table has no columns at all
	 * rather than a lone lock column.
	 */
	public int getColumnCount() {
		return (_registers == null || _registers.size() == 0 ? 0 : _registers.size() + 1);
	}

	public void showView() {

		Mask tablePanel = MaskManager.instance().get(_maskName);
		tablePanel.show();
	}

	/**
	 * The mask is removed from the manager even if it no longer exists, so this instance's mask
	 * name is unregistered afterwards.
	 */
	public void hideView() {

		Mask tablePanel = MaskManager.instance().get(_maskName);
		if (tablePanel != null) {
			tablePanel.hide();
		}
		MaskManager.instance().removeMask(_maskName);
	}

	/**
	 * Reloads _registers for the current mode; callers fire structure changes themselves when the
	 * column set changes.
	 */
	private void getRegisters() {
		if (_isView) {
			_registers = _model.getSelectedView();
		} else {
			_registers = _model.getAsproRegisters();
		}
	}

	/**
	 * Leaves a MY_PROFILES subset in place; only full-table mode refreshes profiles from the
	 * model.
	 */
	private void getProfiles() {
		if (!_isMyprofileView) {
			_profiles = _model.getAsproProfiles();
		}
	}

	/**
	 * Builds the title from the node's full project path plus the view reference in view mode, and
	 * sets it on a JFrame root, or otherwise on a non-null root as an internal frame.
	 */
	private void updateTitle() {

		Mask mask = MaskManager.instance().get(_maskName);
		Component c = (Component) mask.getRootComponent();
		if (c instanceof JFrame) {

			String title = Translator.translate("ASPRO_TABLE") + " : " + _pmodel.getFullPath(_model.getNode());
			if (_isView) {
				title += " (" + _model.getViewRef() + ")";
			}
			((JFrame) c).setTitle(title);
		} else {
			String title = Translator.translate("ASPRO_TABLE") + " : " + _pmodel.getFullPath(_model.getNode());
			if (_isView) {
				title += " (" + _model.getViewRef() + ")";
			}
			if (c != null) {
				((JInternalFrame) c).setTitle(title);
			}
		}
	}

	/**
	 * Dispatches on the model's last message; most branches reload _registers or _profiles first
	 * and then fire a structure change (column set changed) or a data change (values only), so the
	 * table models never read stale lists.
	 */
	public void updateView() {

		if (_initialized) { // view is inserted after controller (no notification by default)

			Message message = getModelMessage();
			// Switches to the current user's profiles; row indices are rebuilt before the base
			// update so the sorted row mapping covers the new list.
			if (message != null && message.equals("MY_PROFILES")) {
				_isMyprofileView = true;
				_profiles = _model.getUserProfiles();
				_sortTableModel.updateRVIndices();
				super.updateView();
				_table.updateUI();

			} else if (message == null || message.equals("INSERT_DATA") || message.equals("DELETE_DATA")) {

				// A null node hides the view instead of refreshing it.
				if (_model.getNode() == null) {
					setVisible(false);
					return;
				}

				// The first payload element tells what changed; with no message o is null and only
				// the footer and row header get a data refresh below.
				List data = message == null ? null : (List) message.getUserData();
				Object o = data == null ? null : data.get(0);

				if (o instanceof AsproView) {
					AsproView v = (AsproView) o;

					// View mode holds only if the inserted or deleted view is the one the model
					// references.
					_isView = _model.getViewRef().equals(v.getName());
					// If another view is inserted no update !
					if (!_isView && message.equals("INSERT_DATA")) {
						return;
					}

					// Deleting the view currently shown falls back to the full register list.
					if (_isView && message.equals("DELETE_DATA")) {
						_isView = false;
					}
					getRegisters();
					stopEditing();
					resetSort();
					// Editing is stopped and sorting reset before the structure change because the
					// columns are rebuilt.
					_sortTableModel.fireTableStructureChanged();

					_footerModel.fireTableStructureChanged();
				} else if (o instanceof ViewRegister && _isView) {
					getRegisters();
					stopEditing();
					resetSort();
					_sortTableModel.fireTableStructureChanged();
					_footerModel.fireTableStructureChanged();
				} else if (o instanceof ViewRegister) { // && !_isView
					// A view register change outside view mode only refreshes the list; the shown
					// columns are not rebuilt here.
					getRegisters();
				}

				if (o instanceof Register) {
					getRegisters();
					// Sort table model will updated header af fire structure changed
					_sortTableModel.fireTableStructureChanged();

					_footerModel.fireTableStructureChanged();
					// update row header takes into account registers modifications
					_rowHeaderModel.fireTableDataChanged();
				} else if (o instanceof Profil) {
					_sortTableModel.fireTableDataChanged();
					_rowHeaderModel.fireTableDataChanged();
				} else {
					_footerModel.fireTableDataChanged();
					_rowHeaderModel.fireTableDataChanged();
				}
				// either register added or removed, order of columns may have changed (non persistent)
				getProfiles(); // required for profile deletion
				_sortTableModel.updateRVIndices(); // sort / filter following order of registers
				super.updateView();

				// update JTableHeader after data
				_table.getTableHeader().repaint();

			} else if (message != null && message.equals("UPDATE_DATA")) {

				// Cell update is not considered
				List data = (List) message.getUserData();
				Object o = data.get(0);
				// recalc the table
				if (o instanceof AsproView) {

					// Any updated view is taken as the one to show, whereas inserts are filtered
					// by view name.
					_isView = true;
					// in view mode add and delete not active
					stopEditing();

					getRegisters();// special view

					// if view is changed the title has to be changed
					updateTitle();

					resetSort();
				} else if (o instanceof Register) { // only the root node can change register name
					getRegisters();// special recalc showed registers or all registers
				} else if (o instanceof Profil) { // only the root node can change profile name
					_footerModel.fireTableDataChanged();
					_rowHeaderModel.fireTableDataChanged();

				}

				getProfiles(); // for profile name

				super.updateView();
				// update JTableHeader after data
				_table.getTableHeader().repaint();
			} else if (message != null && message.equals("UPDATE_ASPRO_TABLE_FIRST_REG_COLOR")) {
				// The payload is the new colour; both body and footer renderers take it so the
				// first register column matches in both, and the final repaint shows it.
				Color newFirstRegColor = (Color) message.getUserData();
				TableRenderer rendererTab = (TableRenderer) _table.getDefaultRenderer(String.class);
				TableFooterRenderer rendererFooter = (TableFooterRenderer) _footer.getDefaultRenderer(String.class);

				rendererTab.setFirstRegColor(newFirstRegColor);
				rendererFooter.setFirstRegColor(newFirstRegColor);
			} else if (message != null && message.equals("UPDATE_REGISTER_STATISCTICS")) {
				// Statistics only change footer values, so a data change on the footer model is
				// enough.
				_footerModel.fireTableDataChanged();
			} else if (message != null && (message.equals("MODIFY_TABLE_VIEW") || message.equals("EXPORT_VIEW_TABLE"))) {

				// Modify and export both force view mode and rebuild the columns even when the
				// payload is not a Register.
				_isView = true;
				// in view mode add and delete not active
				stopEditing();
				resetSort();

				List data = (List) message.getUserData();
				Object o = data.get(0);
				if (o instanceof Register) { // only the root node can change register name
					getRegisters();// special recalc showed registers or all registers
				}

				_sortTableModel.fireTableStructureChanged();
				_footerModel.fireTableStructureChanged();
				super.updateView();
			} else if (message != null && message.equals("RESET_FULLTABLE")) {

				// Returns to the full table: both mode flags are cleared, all registers and
				// profiles reloaded, and all three models rebuilt.
				_isView = false;
				_isMyprofileView = false;
				getRegisters();// special recalc showed registers or all registers
				_profiles = _model.getAsproProfiles();
				stopEditing();
				resetSort();
				_sortTableModel.updateRVIndices();
				super.updateView();
				_sortTableModel.fireTableStructureChanged();
				_footerModel.fireTableStructureChanged();
				_rowHeaderModel.fireTableStructureChanged();
			} else if (message != null && message.equals("UPDATE_PRODUCTION_FIRST_REG_COLOR")) {
				Color newFirstRegColor = (Color) message.getUserData();
				// Only the body renderer is recoloured here, unlike the ASPRO colour message,
				// which also updates the footer.
				_tabRenderer.setFirstRegColor(newFirstRegColor);
			} else if (message.equals("UNLOCK_DATA")) {
				// Unlocking ends any edit in progress; LOCK_DATA is accepted but changes nothing.
				this.stopEditing();
			} else if (message.equals("LOCK_DATA")) {
			}
			
			// Each message handled while initialized ends by retitling and repainting footer and
			// body, including the colour branches that fire no model events.
			updateTitle();

			_footer.repaint();
			_table.repaint();

		}// end isinitialized

	}

	/**
	 * Makes the row header and its parent as wide as view column 1 of the main table, and gives
	 * ROWHEADER2 of the same mask the same size; the table needs at least two columns here, since
	 * getColumn(1) throws otherwise.
	 */
	public void resizeRowHeader() {
		Dimension d = _rowHeader.getPreferredSize();
		d.width = _table.getColumnModel().getColumn(1).getPreferredWidth();

		_rowHeader.setPreferredSize(d);
		_rowHeader.getParent().setPreferredSize(d);
		_rowHeader.validate();
		_rowHeader.repaint();

		// the duplicated table
		Mask tablePanel = MaskManager.instance().get(_maskName);
		JTable rowHeader2 = (JTable) tablePanel.getComponent("ROWHEADER2");
		rowHeader2.setPreferredSize(d);
		rowHeader2.getParent().setPreferredSize(d);
		rowHeader2.validate();
		rowHeader2.repaint();

	}

	/**
	 * The row header is repainted too because its names follow the sort model's row order.
	 */
	public void sortByColumn(int column, boolean isAscent) {
		super.sortByColumn(column, isAscent);

		// When the table is sorted the row order changes !
		_rowHeader.repaint();
		_table.repaint();
	}

	/**
	 * index holds model row numbers as Integers; ColumnComparator reads each row's text in the
	 * given column through getData.
	 */
	protected void sort(Vector index, int column, boolean isAscent) {
		Collections.sort(index, new ColumnComparator(column, isAscent, this));

	}

	/**
	 * Maps each selected view column to its register; the array has one slot per selected column,
	 * and a selected lock column leaves its slot null.
	 */
	public Register[] getSelectedRegisters() {

		int[] selectColumns = _table.getSelectedColumns();
		Register[] registers = new Register[selectColumns.length];
		for (int col = 0; col < selectColumns.length; col++) {
			int interim = _table.convertColumnIndexToModel(selectColumns[col]);
			if (interim != 0) { // Check that selection does not contain Profile

				registers[col] = _registers.get(interim - 1);
			}
		}
		return registers;
	}

	public Register getSelectedRegister() {

		int selectColumn = _table.getSelectedColumn();
		int interim = _table.convertColumnIndexToModel(selectColumn);

		// Like the other getters, the model index is shifted down by one; no selection (-1) or
		// the lock column gives null.
		return (interim < 1 ? null : _registers.get(interim - 1));
	}

	/**
	 * Returns the model column index, or -1 with no selection; index 0 is the lock column.
	 */
	public int getSelectedColumn() {
		int selectedColumn = _table.getSelectedColumn();
		return (selectedColumn == -1 ? selectedColumn : _table.convertColumnIndexToModel(selectedColumn));
	}

	/**
	 * Translates each selected view row to its profile through the sort row index, so the result
	 * follows displayed order.
	 */
	public ArrayList<Profil> getSelectedProfiles() {
		ArrayList<Profil> selection = new ArrayList<Profil>();
		int nbRow = _table.getRowCount();
		for (int i = 0; i < nbRow; i += 1) {
			if (_table.isRowSelected(i)) {
				int rindex = _sortTableModel.getIndexRVAt(i);
				Profil p = _profiles.get(rindex);

				selection.add(p);
			}
		}
		return selection;
	}

	/**
	 * column is a model column index, so register column-1 is renamed; the list is reloaded first
	 * so the index matches the current mode, and cancelling (null) or an empty answer leaves the
	 * description unchanged.
	 */
	public void updateRegisterTitle(int column) {
		// we have to get registers as in the view
		if (_isView) {
			_registers = _model.getSelectedView();
		} else {
			_registers = _model.getAsproRegisters();
		}

		Register register = _registers.get(column - 1);
		String oldTitle = register.getDescription();

		String newTitle = (String) JOptionPane.showInputDialog(_table.getTableHeader(), Translator.translate("ASPRO_NEW_NAME_MSG"), Translator.translate("ASPRO_NEW_NAME_TITLE"), JOptionPane.QUESTION_MESSAGE, null, null, oldTitle);

		if (newTitle != null && !newTitle.equals("")) {
			register.setDescription(newTitle);
			_model.updateRegister(register);
		}
	}

	public void clearSelection() {
		_table.clearSelection();
	}

	/**
	 * Takes the view's registers when the model has a non-empty view reference, loads profiles,
	 * then lets the base class build the view; _initialized is set last so updateView ignores
	 * messages until the tables exist.
	 */
	public void initView() {

		if (_model.getViewRef() != null && _model.getViewRef().length() > 0) {
			_registers = _model.getSelectedView();
		} else {
			_registers = _model.getAsproRegisters();
		}
		getProfiles();
		super.initView();
		_initialized = true;
	}

	/**
	 * Looks up the row header, body and footer tables in the mask by component name and attaches
	 * their models; the first register colour comes from the configuration parameter
	 * table-FirstReg, or white without a configuration.
	 */
	@Override
	protected void createTable() {

		_sortTableModel = new TableTableModel(this);

		updateTitle();

		Mask tablePanel = MaskManager.instance().get(_maskName);

		_rowHeader = (JTable) tablePanel.getComponent("ROWHEADER");
		_rowHeaderModel = new RowHeaderModel();
		_rowHeader.setModel(_rowHeaderModel);

		_table = (JTable) tablePanel.getComponent("ASPRO_TABLE");
		_table.setModel(_sortTableModel);

		_footerModel = new FooterModel();
		_footer = (JTable) tablePanel.getComponent("FOOTER");
		_footer.setModel(_footerModel);

		ConfigI conf = this.getConfig();
		Color fisrtRegColor = Color.WHITE;

		if (conf != null) {
			String strFisrtRegColor = this.getConfig().getParameter("table-FirstReg");
			fisrtRegColor = ConfigColor.getColorFromString(strFisrtRegColor);
		}

		_tabRenderer = new TableRenderer(this, _sortTableModel);
		TableFooterRenderer tabFooterRenderer = new TableFooterRenderer();

		_tabRenderer.setFirstRegColor(fisrtRegColor);
		tabFooterRenderer.setFirstRegColor(fisrtRegColor);

		_table.setDefaultRenderer(String.class, _tabRenderer);
		_footer.setDefaultRenderer(String.class, tabFooterRenderer);

		new ExcelAdapter(_table, _model, this, (AsproTableController) getController()); // Copy-paste in MVC

		/* initialisation of table header */
		JTableHeader header = _table.getTableHeader();
		TableHeaderRenderer renderer = new TableHeaderRenderer(this);

		// header button for ascent or descent sorting

		TableHeaderSortButtonRenderer sorter = new TableHeaderSortButtonRenderer(_table, renderer);

		renderer.setCellRenderer(sorter);
		header.setDefaultRenderer(renderer);

		TableHeaderListener list = new TableHeaderListener(_model, header, sorter, this);
		header.addMouseListener(list);
		header.addMouseMotionListener(list);

		// Columns are rebuilt from the model on each structure change, which updateView relies on
		// whenever the register list changes.
		_table.setAutoCreateColumnsFromModel(true);

		_table.setRowHeight(24);

		// Firing after all renderers and listeners are installed builds the initial columns of
		// body and footer.
		_sortTableModel.fireTableStructureChanged();
		_footerModel.fireTableStructureChanged();

	}

	/**
	 * Single read-only column of profile names, read through the sort row index so each header row
	 * names the profile shown in the same body row.
	 */
	public class RowHeaderModel extends AbstractTableModel {

		public int getRowCount() {
			return _profiles.size();
		}

		public int getColumnCount() {
			return 1;
		}

		@Override
		public boolean isCellEditable(int i, int j) {
			return false;
		}

		public Object getValueAt(int row, int column) {
			Profil profile = _profiles.get(_sortTableModel.getIndexRVAt(row));
			return profile.getName();
		}

	}

	/**
	 * Six read-only rows per register column holding, in order, the _min, _max, _average, _sum,
	 * _def and _undef fields of the model's RegisterStatistics; column 0 stays blank.
	 */
	public class FooterModel extends AbstractTableModel {

		public int getRowCount() {
			return 6;
		}

		public int getColumnCount() {
			// Same count as the body so footer columns line up with register columns.
			return (_registers == null || _registers.size() == 0 ? 0 : _registers.size() + 1);
		}

		@Override
		public boolean isCellEditable(int i, int j) {
			return false;
		}

		public Object getValueAt(int i, int j) {
			String value = "";
			if (j == 0) {
				if (i == 0) {
					value = "";

				}
			} else {
				AsproModel model = _model;
				if (_registers == null || _registers.size() == 0) {
					return ("");
				}
				Register register = _registers.get(j - 1);
				RegisterStatistics stat = model.getRegisterStatistics(register);
				// A register without statistics shows empty cells in all six rows.
				if (stat == null) {
					return ("");
				}
				if (i == 0) {
					value = stat._min;
				}
				if (i == 1) {
					value = stat._max;
				}
				if (i == 2) {
					value = stat._average;
				}
				if (i == 3) {
					value = stat._sum;
				}
				if (i == 4) {
					value = stat._def;
				}
				if (i == 5) {
					value = stat._undef;
				}
			}

			return (value);

		}

	}

	/**
	 * index is a position in _registers, that is the model column minus one.
	 */
	public Register getRegister(int index) {
		return _registers.get(index);
	}

	public Profil getProfile(int index) {
		return _profiles.get(index);
	}

	/**
	 * Linear search by profile ident over the current list; returns null when no profile matches,
	 * including profiles outside a MY_PROFILES subset.
	 */
	public Profil getProfileByIdent(int idPrRef) {
		int i = 0;
		for (Profil pr : _profiles) {
			int idPr = pr.getIdent_profile();
			if (idPr == idPrRef) {
				return pr;
			}
			i++;
		}
		return null;
	}

	/**
	 * Returns the index of the register with the given ident, or -1 if it is not found
	 */
	public int getIndexCv(int idRegRef) {
		// Scans the currently loaded list, so the index depends on whether view or full mode is
		// active.
		int i = 0;
		for (Register reg : _registers) {
			int id = reg.getIdent_register();
			if (idRegRef == id) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public JTable getFooterTable() {
		return _footer;
	}

	public Mask getMask() {
		return (MaskManager.instance().get(_maskName));
	}

	public AsproModel getAsproModel() {
		return _model;
	}

	public void setAsproModel(AsproModel _model) {
		this._model = _model;
	}

	public ProjectModel get_pmodel() {
		return _pmodel;
	}

	public void set_pmodel(ProjectModel _pmodel) {
		this._pmodel = _pmodel;
	}

}
