/*
 * Controls one production board mask: it links the mask's buttons, menu items and tables to
 * handler methods here, and listens for popup-menu topics made unique by appending this instance's
 * toString. Selections come from the ProductionBoardView and the two tables. Models, jobs and
 * profiles come from the ProductionBoardModel and its process manager. Handlers then edit model
 * files, check registers, mirror selections into the production view, switch applicability, or
 * open a JobSequenceView to build or run jobs. _selectedColumn is shared state: the last header
 * click sets it, and the header popup handlers read it. start must run before any popup message
 * arrives; stop clears _model, so no handler may run after it.
 */
package ru.telbeza.planner.component.production.controller;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.MenuEvent;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.component.databoard.command.lsub.LsubParam;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.foundation.gcomponent.GContextI;
import ru.telbeza.planner.appli.Config;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GedeonController;
import ru.telbeza.planner.component.common.PopupMenuController;
import ru.telbeza.planner.component.production.gui.prod.Production;
import ru.telbeza.planner.component.production.gui.prod.ProductionBoardGUI;
import ru.telbeza.planner.component.production.gui.prod.ProductionGUI;
import ru.telbeza.planner.component.production.gui.prod.ProductionPanelGUI;
import ru.telbeza.planner.component.production.model.ProductionBoardModel;
import ru.telbeza.planner.component.production.model.TapesModel;
import ru.telbeza.planner.component.production.view.JobSequenceView;
import ru.telbeza.planner.component.production.view.ProductionBoardTableModel;
import ru.telbeza.planner.component.production.view.ProductionBoardView;
import ru.telbeza.planner.component.production.view.ProductionView;
import ru.telbeza.planner.component.production.view.ProductionViewTableModel;
import ru.telbeza.planner.component.production.view.ProductionViewView;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.util.ConfigColor;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.toolkit.gui.sortfiltertable.FilterAndSortModel;
import ru.telbeza.toolkit.gui.sortfiltertable.SortFilterTable;
import ru.telbeza.toolkit.gui.sortfiltertable.SortTable;
import ru.telbeza.utils.Translator;

/**
 * Every popup item built here sends a topic ending in this.toString(), and start subscribes to
 * exactly those topics, so each popup's choice goes back to the controller instance that built it.
 */
public class ProductionBoardController extends GedeonController implements SubscriberI {

	/**
	 * Class Logger.
	 */
	private static final org.apache.log4j.Logger LOGGER = Logger
			.getLogger(ProductionBoardController.class);

	/**
	 * Set by the constructor and nulled by stop; almost every handler reads it.
	 */
	private ProductionBoardModel _model;
	/**
	 * Maps model name to its node; filled once by the constructor. If two models share a name, the
	 * later one replaces the earlier. checkRegisters and editModel(Message) look menu text up
	 * here.
	 */
	private Hashtable<String, Node> _infomodels;
	/**
	 * Snapshot taken by setSelection and passed to the tape and Libri controllers.
	 */
	private List<Profil> _selectedProfiles;
	/**
	 * Model-list indexes, already reduced by 2 from jobs-table model columns by setSelection.
	 */
	private int[] _selectedModels;
	/**
	 * Static, so every board shares the counter. It starts at 2, so the first window opened by
	 * newWindow gets the suffix "_2".
	 */
	private static int _count = 2;

	/**
	 * View column index of the last header click, set by onHeaderClick. It stays 0 until the first
	 * click, and the header popup handlers depend on it.
	 */
	private int _selectedColumn;

	/**
	 * Null until setPrView is called; quit, setLastJobs and the production-view selection methods
	 * use it without a null check.
	 */
	private ProductionView prView = null;

	public ProductionBoardController(GDContext ctx, Mask mask,
			ProductionBoardModel model) {
		super(ctx);
		setMask(mask);
		_model = model;
		_infomodels = new Hashtable<>();
		// Indexes every model of the process manager by name once, so later lookups by menu text
		// do not scan the list.
		List<Node> files = _model.getProcessManager().getModels();
		int n = files.size();
		for (int i = 0; i < n; i++) {
			Node elem = files.get(i);
			String modelname = elem.getName();
			_infomodels.put(modelname, elem);
		}
	}

	@Override
	public boolean start() {
		// Actions are wired before subscribing, so the components exist and are linked by the time
		// any popup can send a topic.
		addActions();

		Messaging.instance().subscribe(this,
				"PROD_POPUP_EDIT_MODEL" + this.toString());
		Messaging.instance().subscribe(this,
				"PROD_POPUP_CHECK_REGISTERS" + this.toString());
		Messaging.instance().subscribe(this,
				"PROD_POPUP_SELECT_USER_PROFILES" + this.toString());
		Messaging.instance()
				.subscribe(this, "PROD_POPUP_SELECT_USER_PROFILES_PV" + this.toString());
		Messaging.instance().subscribe(this,
				"JOBS_POPUP_NONAPPLICABLE" + this.toString());
		// The two "_ALL" topics exist only for a "pb_table" process, matching onMouseEvent, which
		// offers the profiles-table popup only for that type.
		if (_model.getProcessManager().getType().equals("pb_table")) {
			Messaging.instance().subscribe(this,
					"JOBS_POPUP_NONAPPLICABLE_ALL" + this.toString());
			Messaging.instance().subscribe(this,
					"JOBS_POPUP_APPLICABLE_ALL" + this.toString());
		}

		return true;
	}

	@Override
	public boolean stop() {
		// Unsubscribes the same topics under the same condition as start; the type check reads
		// _model, so nulling it has to come last.
		super.stop();
		Messaging.instance().unsubscribe(this,
				"PROD_POPUP_EDIT_MODEL" + this.toString());
		Messaging.instance().unsubscribe(this,
				"PROD_POPUP_CHECK_REGISTERS" + this.toString());
		Messaging.instance().unsubscribe(this,
				"PROD_POPUP_SELECT_USER_PROFILES" + this.toString());
		Messaging.instance().unsubscribe(this,
				"PROD_POPUP_SELECT_USER_PROFILES_PV" + this.toString());
		Messaging.instance().unsubscribe(this,
				"JOBS_POPUP_NONAPPLICABLE" + this.toString());
		if (_model.getProcessManager().getType().equals("pb_table")) {
			Messaging.instance().unsubscribe(this,
					"JOBS_POPUP_NONAPPLICABLE_ALL"
							+ this.toString());
			Messaging.instance().unsubscribe(this,
					"JOBS_POPUP_APPLICABLE_ALL" + this.toString());
		}
		_model = null;
		return true;
	}

	/**
	 * Each addTargetAction call links a named component of the mask and a listener type to the
	 * handler method of this class named by the last argument.
	 */
	public void addActions() {

		String maskName = getMaskName();

		addTargetAction(maskName, "BUILD_BUTTON", ActionListener.class,
				"build");
		addTargetAction(maskName, "BUILD_RUN_BUTTON", ActionListener.class,
				"run");
		addTargetAction(maskName, "RUN_LAST_BUTTON", ActionListener.class,
				"runLast");

		// production menu
		addTargetAction(maskName, "BUILD_BUTTON1", ActionListener.class,
				"build");
		addTargetAction(maskName, "BUILD_RUN_BUTTON1", ActionListener.class,
				"run");
		addTargetAction(maskName, "RUN_LAST_BUTTON1", ActionListener.class,
				"runLast");

		addTargetAction(maskName, "LASTJOBS_BUTTON", ActionListener.class,
				"setLastJobs");
		addTargetAction(maskName, "DEFAULT_BUTTON", ActionListener.class,
				"setDefaultView");

		/*
		 * ajout du controle
		 */
		addTargetAction(maskName, "RUN_NUMBER_BUTTON", ActionListener.class,
				"showStat");
		addTargetAction(maskName, "JOB_NUMBER_BUTTON", ActionListener.class,
				"showStat");
		addTargetAction(maskName, "STATUS_EXEC_BUTTON", ActionListener.class,
				"showStat");
		addTargetAction(maskName, "START_DATE_BUTTON", ActionListener.class,
				"showStat");
		addTargetAction(maskName, "END_DATE_BUTTON", ActionListener.class,
				"showStat");

		addTargetAction(maskName, "APPLICABLE_NONAPPLICABLE_BUTTON",
				ActionListener.class, "nonApplicable");

		addTargetAction(maskName, "PROFIL_COLOR_BUTTON", ActionListener.class, "profilColor");
		addTargetAction(maskName, "NON_APPLICABLE_COLOR_BUTTON", ActionListener.class, "nonApplicableColor");

		// Both tables share onMouseEvent, which tells them apart by the event source.
		addTargetAction(maskName, "PROFILS_TABLE", MouseListener.class,
				"onMouseEvent");
		addTargetAction(maskName, "JOBS_TABLE", MouseListener.class,
				"onMouseEvent");

		addTargetAction(maskName, "JOBS_TABLE_HEADER", MouseListener.class,
				"onHeaderClick");

		addTargetAction(maskName, "PROD_QUIT_BUTTON", ActionListener.class,
				"quit");

		// The root component's type picks the layout: a ProductionGUI gets only the command list,
		// and any other root is cast to ProductionPanelGUI, which also gets the profile filter
		// field.
		Component gui = (Component) ((ProductionBoardView) getView()).getMask()
				.getRootComponent();

		if (gui instanceof ProductionGUI) {
			ProductionGUI productionGUI = (ProductionGUI) gui;
			ProductionBoardGUI boardTaskGUI = productionGUI
					.getProductionBoardGUI();
			JComboBox<String> box = boardTaskGUI.getCommandSelector();
			fillCommandCombo(box);
		} else {
			ProductionPanelGUI panelGUI = (ProductionPanelGUI) ((ProductionBoardView) getView())
					.getMask().getRootComponent();

			if (panelGUI != null) {
				ProductionBoardGUI boardTaskGUI = panelGUI
						.getProductionBoardGUI();
				JComboBox<String> box = boardTaskGUI.getCommandSelector();
				fillCommandCombo(box);
				final JTextField profileSelector = boardTaskGUI
						.getProfileSelector();

				// Pressing Enter in the filter field turns its wildcard text into a regex and
				// selects every profiles-table row whose profile name matches.
				profileSelector.addKeyListener(new KeyListener() {

					@Override
					public void keyTyped(KeyEvent e) {
					}

					@Override
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() != KeyEvent.VK_ENTER) {
							return;
						}
						if (!e.paramString().contains("KEY_PRESSED")) {
							return;
						}
						String str = profileSelector.getText();
						Pattern p = null;
						// A '^' or '$' anchor is added unless that end is already '*'. The escape
						// class leaves out '^', '$', '*' and '?', so the anchors and wildcards
						// survive it. Example: "*x.y" becomes "*x.y$", then "*x\.y$", then
						// ".*x\.y$". "ab*" becomes "^ab.*".
						if ((str != null) && (str.length() > 0)) {
							if (str.charAt(0) != '*') {
								str = '^' + str;
							}
							if (str.charAt(str.length() - 1) != '*') {
								str = str + '$';
							}
							// Dots, brackets and the other regex characters must be escaped before
							// '*' is turned into ".*", or the dots just inserted would be escaped
							// too.
							str = str.replaceAll("([\\\\\\[\\](){}.+|])", "\\\\$1"); // "." ->
																// "\.", "(" -> "\("
							str = str.replaceAll("\\*", ".*"); // "*" -> ".*"
							// '?' becomes ".?", which matches zero or one character. "a?c" becomes
							// "^a.?c$" and matches both "ac" and "abc".
							str = str.replaceAll("\\?", ".?"); // "?" ->
																// ".?"
							p = Pattern.compile(str);
						}

						JTable profilsTable = (JTable) getMask()
								.getComponent("PROFILS_TABLE");
						// The old selection is cleared first, so Enter on an empty field just
						// deselects everything.
						profilsTable.getSelectionModel().clearSelection();
						// empty filter: nothing to select
						if (p == null) {
							return;
						}
						int size = profilsTable.getRowCount();
						for (int i = 0; i < size; i++) {
							// Column 1 holds the profile name. find() is used, so with both
							// anchors present the whole name must match, while a leading or
							// trailing '*' leaves that end open.
							String value = (String) profilsTable.getValueAt(i,
									1/* Profil */);
							Matcher matcher = p.matcher(value.toString());
							if (matcher.find()) {
								profilsTable.getSelectionModel()
										.addSelectionInterval(i, i);
							}
						}
					}

					@Override
					public void keyReleased(KeyEvent e) {
					}
				});
			}
		}

	}

	/**
	 * Adds an empty first entry, then one entry per parameter from the LsubParamMgr in the
	 * context. If that manager is absent, only the empty entry is added. Any exception is printed
	 * and swallowed, so the list can end up only partly filled.
	 */
	public void fillCommandCombo(JComboBox<String> selector) {
		try {
			GContextI gcontext = getContext();
			GDContext ctx = gcontext.getInput(GDContext.class);
			LsubParamMgr lsubParamMgr = gcontext.getInput(LsubParamMgr.class);

			Config config = (Config) ctx.getConfig();
			// run and runLast read this entry as "no command" and pass a null command on.
			selector.addItem("");
			if (lsubParamMgr != null) {
				List<LsubParam> params = lsubParamMgr.getParametersList();
				for (LsubParam lsub : params) {
					selector.addItem(lsub.getParam());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a second production window on a fresh mask. The new name is the current mask name cut
	 * at its last '_' plus the counter: with the name "PROD_1" and _count 3, it is "PROD_3". The
	 * mask name must contain '_', or substring gets -1 and throws.
	 */
	public void newWindow(Message message) {
		MaskManager.instance().setWaitCursor();
		List<Node> models = _model.getProcessManager().getModels();
		Node table = _model.getProcessManager().getTableNode();
		Node processNode = _model.getProcessManager().getProcessNode();
		String maskName = getMaskName();
		int index = maskName.lastIndexOf("_");
		maskName = maskName.substring(0, index);
		maskName += "_" + _count;
		// on créé et on enregistre le nouveau mask
		MaskManager.instance().register(maskName, ProductionGUI.class);
		// This controller is switched to the new mask while the new view is built.
		Mask currentMask = getMask();
		// The mask is switched while the new ProductionView is built and its board controller
		// initialised, so getMask() returns the new mask during that time. It is put back
		// afterwards so this controller keeps working on its own mask.
		this.setMask(MaskManager.instance().get(maskName));
		// The counter goes up after use, so the next window, from any board, gets the next number.
		_count++;
		final JFrame frame = new JFrame();
		ProductionView prView = new ProductionView(getContext(), frame, processNode, table,
				models, maskName);
		prView.setVisible(true);
		((ProductionBoardController) prView.getPrBoardView().getController()).init();
		this.setMask(currentMask);

		MaskManager.instance().setDefaultCursor();
	}

	/**
	 * Hides the production view, passivates this controller, then drops its mask from MaskManager
	 * under the current mask name.
	 */
	public void quit(Message message) {
		getPrView().setVisible(false);
		passivate();
		MaskManager.instance().removeMask(getMaskName());
	}

	/**
	 * Checks a model before editing its register values. Each failing check shows a dialog and
	 * stops: empty path, missing file, negative table ident, unreadable model, no registers in the
	 * model, or no register names in the table. A null table just does nothing.
	 */
	public void setRegValueOfModel(Node elementFile) {
		JPanel prodBoard = (JPanel) getMask().getComponent(
				"PRODUCTION_BOARD_PANEL");
		String path = getProjectData().getPropertyValue(elementFile,
				"path");

		if (path.equals("")) {
			JOptionPane.showMessageDialog(prodBoard,
					Translator.translate("UNDEFINED_MODEL_PLEASE"),
					Translator.translate("INFORMATION"),
					JOptionPane.ERROR_MESSAGE);
		} else {
			File modelfile = new File(path);
			if (!modelfile.exists()) {
				JOptionPane.showMessageDialog(prodBoard,
						Translator
								.translate("UNIX_FILE_NOT_EXIST"),
						Translator.translate("INFORMATION"),
						JOptionPane.ERROR_MESSAGE);
			} else {
				AsproTable table = _model.getTable();
				if (table != null) {
					if (table.getIdent_table() < 0) {
						JOptionPane
								.showMessageDialog(
										prodBoard,
										Translator
												.translate("TABLE_PROCESS_IS_EMPTY"),
										Translator
												.translate("INFORMATION"),
										JOptionPane.ERROR_MESSAGE);
					} else {
						// Register names found in the model file; null means the file could not be
						// read, and an empty vector means it has no registers.
						Vector<String> regInModel = GeoUtils.parseModelFile(
								modelfile, "R");

						if (regInModel == null) {
							JOptionPane.showMessageDialog(prodBoard,
									Translator
											.translate("CANNOT_READ_FILE")
											+ " " + modelfile.getName(),
									Translator
											.translate("ERROR"),
									JOptionPane.ERROR_MESSAGE);
						} else {
							if (regInModel.size() == 0) {
								JOptionPane
										.showMessageDialog(
												prodBoard,
												Translator
														.translate("THERE_ARE_NOT_REGISTERS_IN_THE_MODEL")
														+ " "
														+ modelfile.getName(),
												Translator
														.translate("INFORMATION"),
												JOptionPane.INFORMATION_MESSAGE);
							} else {
								// on veut la liste de tous les registres de la
								// table de production
								List<Register> regInTable = _model
										.getAsproRegisters();

								if (regInTable == null) {
									JOptionPane
											.showMessageDialog(
													prodBoard,
													Translator
															.translate("CANNOT_FIND_THE_NAMES_OF_REGISTERS_IN_TABLE"),
													Translator
															.translate("ERROR"),
													JOptionPane.ERROR_MESSAGE);
								} else {
									// the table's registers named in the model, after the first
									// one (shown as the profile name), and the names not found
									List<Object> regs = new ArrayList<Object>();
									List<Object> missing = new ArrayList<Object>();
									if (regInTable.size() > 0) {
										regs.add(regInTable.get(0));
									}
									for (String name : regInModel) {
										Register found = null;
										for (Register r : regInTable) {
											if (r.getName().equals(name)) {
												found = r;
											}
										}
										if (found == null) {
											missing.add(name);
										} else if (!regs.contains(found)) {
											regs.add(found);
										}
									}
									// The matched registers and the unknown names go to a new
									// ModelRegisterController, which is activated right away.
									new ModelRegisterController(getContext(), this, _model,
											elementFile, regs, missing).activate();
								}
							}

						}

					}
				}
			}
		}
	}

	/**
	 * Returns a vector of two lists. Index 0 holds the table registers named in the model, in
	 * model order. Index 1 holds the model names with no table register. Unlike
	 * setRegValueOfModel, it adds no leading register, does not de-duplicate, and takes the first
	 * match. Model [A, X, A] gives [[A, A], [X]].
	 */
	protected Vector<List<Object>> getMissingRegisters(
			List<Register> regInTable, Vector<String> regInModel) {

		Vector<List<Object>> allReg = new Vector<>();

		List<Object> registersInTable = new ArrayList<>();
		List<Object> missingRegistersInTable = new ArrayList<>();

		for (int i = 0; i < regInModel.size(); i++) {
			String nameReg = regInModel.get(i);
			boolean found = false;

			for (int j = 0; j < regInTable.size(); j++) {
				Register reg = regInTable.get(j);
				String name = reg.getName();

				if (name.equals(nameReg)) {
					registersInTable.add(reg);
					found = true;
					break;
				}
			}

			if (!found) {
				missingRegistersInTable.add(nameReg);
			}

		}

		allReg.add(registersInTable);
		allReg.add(missingRegistersInTable);

		return allReg;
	}

	@Override
	public void receive(Message message) {
		if ((_selectedColumn < 0)
				&& "PROD_".startsWith(message.toString())) {
			LOGGER.info("_selectedColumn is null");
		} else {
			// Each branch compares the message with a topic built the same way as in start and
			// onHeaderClick, this instance's suffix included.
			Mask mask = getMask();
			if (message.equals("PROD_POPUP_EDIT_MODEL" + this.toString())) {
				editModel();
			} else if (message
					.equals("PROD_POPUP_CHECK_REGISTERS" + this.toString())) {

				JTable table = (JTable) mask.getComponent("JOBS_TABLE");
				// Jobs-table model columns 0 and 1 come before the model columns, so model column
				// c stands for models.get(c - 2). Column 5 gives index 3, and the last header
				// click must be on a model column.
				int selectModel = table.convertColumnIndexToModel(_selectedColumn) - 2;

				List<Node> models = _model.getModels();
				Node elementFile = models.get(selectModel);
				if (elementFile != null) {
					setRegValueOfModel(elementFile);
				}
			} else if (message
					.equals("PROD_POPUP_SELECT_USER_PROFILES" + this.toString())) {
				setSelectionInProductionBoard();
			} else if (message
					.equals("PROD_POPUP_SELECT_USER_PROFILES_PV" + this.toString())) {
				// The "_PV" entry selects the user's profiles on the board, then mirrors the
				// selection into the production view.
				setSelectionInProductionBoard();
				setSelectionInProductionView();
			} else if (message
					.equals("JOBS_POPUP_NONAPPLICABLE" + this.toString())) {
				nonApplicable(message);
			} else if (message
					.equals("JOBS_POPUP_NONAPPLICABLE_ALL" + this.toString())) {
				setNonApplicableAll(message);
			} else if (message
					.equals("JOBS_POPUP_APPLICABLE_ALL" + this.toString())) {
				setApplicableAll(message);
			}
		}
	}

	// listener on table headers
	public void onHeaderClick(Message message) {

		// On recupere l'evenement
		MouseEvent e = (MouseEvent) message.getUserData();
		JTable table = (JTable) getMask().getComponent("JOBS_TABLE");
		table.setAutoscrolls(false);
		// gestion de la selection de toute la colonne table de production
		TableColumnModel tabcolumnModel = table
				.getTableHeader().getColumnModel();
		int colIndex = tabcolumnModel.getColumnIndexAtX(e.getX());
		_selectedColumn = colIndex;

		// et le menu :-)
		if (e.isPopupTrigger()) {
			PopupMenuController ctrl = new PopupMenuController(getContext(),
					getMaskName(), "JOBS_TABLE_HEADER", e.getX(), e.getY());
			ctrl.addMenu(Translator
					.translate("EDIT_FILE"), "PROD_POPUP_EDIT_MODEL"
					+ this.toString(), true, null);
			ctrl.addMenu(Translator.translate("EDIT_REGISTERS_VALUES"),
					"PROD_POPUP_CHECK_REGISTERS" + this.toString(), true,
					null);
			ctrl.addMenu(Translator.translate("SELECT_MY_PROFILES_IN_PB"),
					"PROD_POPUP_SELECT_USER_PROFILES" + this.toString(), true,
					null);
			ctrl.addMenu(Translator.translate("SELECT_MY_PROFILES_IN_PB_PV"),
					"PROD_POPUP_SELECT_USER_PROFILES_PV"
							+ this.toString(), true, null);

			ctrl.activate();
		}
		// A plain click selects every row of the column. Shift extends the selection to the last
		// row with the earlier anchor kept. Ctrl adds this column to the existing column
		// selection.
		if (e.getID() == MouseEvent.MOUSE_CLICKED) {
			if (e.isShiftDown()) {
				// on selectionne tout a partir de la precedente selection
				table.changeSelection(table.getRowCount() - 1, _selectedColumn,
						false, true); // verifier la derniere ligne
			} else {
				if (e.isControlDown()) {
					table.addColumnSelectionInterval(_selectedColumn,
							_selectedColumn);
				} else {
					table.changeSelection(0, _selectedColumn, false, false);
					table.changeSelection(table.getRowCount() - 1,
							_selectedColumn, false, true); // verifier la
															// derniere ligne
				}
			}
		}
	}

	// listener on Table mouse events
	public void onMouseEvent(Message message) {
		// On recupere l'evenement
		MouseEvent e = (MouseEvent) message.getUserData();
		// pour la gestion du double click
		if (e.getID() == MouseEvent.MOUSE_CLICKED) {
			JTable profilsTable = (JTable) getMask().getComponent(
					"PROFILS_TABLE");
			JTable jobsTable = (JTable) getMask().getComponent("JOBS_TABLE");
			Object ob = e.getSource();
			if (ob instanceof JTable) {
				if (e.getClickCount() == 2) { // double click
					Point p = e.getPoint();
					int viewRow = profilsTable.rowAtPoint(p);
					int viewCol = profilsTable.columnAtPoint(p);
					ProductionBoardTableModel modelTable = (ProductionBoardTableModel) profilsTable
							.getModel();
					// getIndexRVAt maps the clicked view row to the index used in the
					// getAsproProfiles list.
					int rowModel = modelTable.getIndexRVAt(viewRow);
					int colModel = profilsTable.convertColumnIndexToModel(viewCol);
					if (colModel == 1) { // colonne des noms de profil
						List<Profil> profiles = _model.getAsproProfiles();
						Profil profile = profiles.get(rowModel);
						// on crée un controller sur ce profile
						new ProfileRegisterController(getContext(),
								getMask(), profile, _model).activate();
					}
				} else if ((e.getClickCount() == 1)
						&& (e.getButton() == MouseEvent.BUTTON3)) { // right
																	// click
					// JobTable

					// Debut menu popup
					if (ob.equals(jobsTable)) {
						// The jobs-table popup appears only when rows are selected, and its single
						// entry toggles applicability for the selected models.
						if (jobsTable.getSelectedRows() != null
								&& jobsTable.getSelectedRows().length > 0) {
							PopupMenuController ctrl = new PopupMenuController(
									getContext(), jobsTable, e.getX(), e.getY());
							ctrl.addMenu(Translator.translate("NONAPPLICABLE_APPLICABLE_FOR_MODEL"),
									"JOBS_POPUP_NONAPPLICABLE"
											+ this.toString(), true, null);
							ctrl.activate();
						}
					} else if (ob.equals(profilsTable)
							&& _model.getProcessManager().getType()
									.equals("pb_table")
							&& profilsTable.getSelectedRows() != null
							&& profilsTable.getSelectedRows().length > 0) {
						PopupMenuController ctrl = new PopupMenuController(
								getContext(), profilsTable, e.getX(), e.getY());
						ctrl.addMenu(Translator
								.translate("SET_NONAPPLICABLE_FOR_ALL_MODELS"), "JOBS_POPUP_NONAPPLICABLE_ALL" + this.toString(),
								true, null);
						ctrl.addMenu(Translator
								.translate("SET_APPLICABLE_FOR_MODEL"),
								"JOBS_POPUP_APPLICABLE_ALL" + this.toString(),
								true, null);
						ctrl.activate();
					}
				}
			}
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			// gestion de la selection en fonction du profil
			Object ob = e.getSource();
			if (ob instanceof JTable) {
				Mask mask = getMask();
				JTable profilsTable = (JTable) mask.getComponent("PROFILS_TABLE");
				JTable jobsTable = (JTable) mask.getComponent("JOBS_TABLE");
				ProductionBoardTableModel tablemodel = ((ProductionBoardView) getView())
						.getTableModel();
				int[] indexRows = profilsTable.getSelectedRows();
				int[] indexColumns = profilsTable.getSelectedColumns();
				// selection des profiles
				if (indexRows.length == 0) {
					return;
				}

				List<String> namesProfiles = new ArrayList<>();
				for (int i = 0; i < indexRows.length; i++) {
					int indexProfile = indexRows[i];
					String nameProfile = (String) tablemodel.getValueAt(
							indexProfile, 1);
					namesProfiles.add(nameProfile);
				}
				// selection des modeles
				List<String> namesModel = new ArrayList<>();
				for (int i = 0; i < indexColumns.length; i++) {
					int indexModel = indexColumns[i];
					String nameModel = tablemodel
							.getColumnFirstName(indexModel);
					namesModel.add(nameModel);
				}

				if (ob.equals(jobsTable) || ob.equals(profilsTable)) {
					List<Profil> selectedProfiles = ((ProductionBoardView) getView())
							.getSelectedProfiles();
					// More than one selected profile leaves the production view alone; zero or one
					// goes on.
					if (selectedProfiles.size() > 1) {
						return;
					}
					int[] selectedModels = jobsTable.getSelectedColumns();
					// The production view is cleared once before the loop, so each column's call
					// adds to the selection instead of replacing it.
					clearSelectionInProductionView();
					List<Node> models = _model.getModels();
					for (int i = 0; i < selectedModels.length; i++) {
						int indexCol = selectedModels[i];
						int indexModel = jobsTable
								.convertColumnIndexToModel(indexCol);
						// The name passed on comes from the model file's path through GeoUtils,
						// not from the node name used by the no-argument variant.
						Node el = models.get(indexModel - 2);
						String modelUnixPath = getProjectData()
								.getPropertyValue(el, "path");
						String unixNameModel = GeoUtils
								.getModelNameFromPath(modelUnixPath);
						setSelectionInProductionView(unixNameModel,
								selectedProfiles);
						selectedModels[i] = jobsTable
								.convertColumnIndexToModel(selectedModels[i]) - 2;
					}
				}
			}
		}

	}

	/**
	 * Mirrors the selected profiles into the production view for the model in the last clicked
	 * header column; with no selected profile it changes nothing.
	 */
	public void setSelectionInProductionView() {
		List<Profil> profiles = ((ProductionBoardView) getView())
				.getSelectedProfiles();
		if (profiles.size() > 0) {
			JTable table = (JTable) getMask().getComponent("JOBS_TABLE");
			clearSelectionInProductionView();
			int selectModel = table.convertColumnIndexToModel(_selectedColumn) - 2;

			List<Node> models = _model.getModels();
			Node elementFile = models.get(selectModel);

			String modelName = elementFile.getName();
			setSelectionInProductionView(modelName, profiles);
		}
	}

	/**
	 * Clears the current production-view tab and the jobs table, then selects, in the last clicked
	 * column, the row of each of the user's profiles. getIndexOfTable maps a model row to its
	 * sorted view row. Toggle is true, so each call adds one cell instead of replacing the
	 * selection.
	 */
	public void setSelectionInProductionBoard() {
		// Reads the prView field directly, so setPrView must have been called.
		JTabbedPane allViews = prView.getPrViewView().getAllViews();
		int select = allViews.getSelectedIndex();

		SortFilterTable sortFilterTab = (SortFilterTable) allViews
				.getComponentAt(select);
		SortTable sortTab = sortFilterTab.getSortTable();
		sortTab.clearSelection();

		JTable tableProductionBoard = (JTable) getMask().getComponent(
				"JOBS_TABLE");
		tableProductionBoard.clearSelection();
		List<Profil> profiles = this._model.getUserProfiles();
		int indexRow = 0;
		for (Profil pr : profiles) {
			indexRow = this._model.getIndexOfProfile(pr);
			ProductionBoardView view = (ProductionBoardView) this.getView();
			int convertIndex = view.getSortTableModel().getIndexOfTable(
					indexRow);
			tableProductionBoard.changeSelection(convertIndex,
					_selectedColumn, true, false);
		}
	}

	public void clearSelectionInProductionView() {
		ProductionViewView view = this.getPrView().getPrViewView();
		SortTable selectedSortTable = view.getSelectedTable();
		selectedSortTable.clearSelection();
	}

	/**
	 * Selects, in the JOB column of the current production-view table, every row whose job has one
	 * of the given profile idents and the given model name. A job at list position 3 with filtered
	 * values [0, 3, 5] is selected at view row 1.
	 */
	public void setSelectionInProductionView(String nameModel,
			List<Profil> profiles) {
		ProductionViewView view = this.getPrView().getPrViewView();
		SortTable selectedSortTable = view.getSelectedTable();
		int compt = selectedSortTable
				.getFilterSortModel()
				.findColumn(
						ProductionViewTableModel.JOB);
		int indexColumn = selectedSortTable.convertColumnIndexToView(compt);
		List<Job> jobs = _model.getProcessManager().getJobApplicable();
		int indexModel = 0;
		FilterAndSortModel mod = selectedSortTable.getFilterSortModel();
		Vector<Integer> filteredValues = mod.getFilteredValue_();

		// Autoscroll is turned on so each changeSelection scrolls to the row, and the earlier
		// setting is restored at the end.
		boolean autoscroll = selectedSortTable.getAutoscrolls();

		selectedSortTable.setAutoscrolls(true);

		ProductionViewTableModel tableModel = view.getTableModel();
		// In "last_jobs" mode the job list is rebuilt from the table model's rows, one per
		// filtered row, so positions line up with table rows.
		if (_model.getProcessManager().getView()
				.equals("last_jobs")) {
			jobs = new ArrayList<>();
			for (int k = 0; k < filteredValues.size(); k++) {
				int val = filteredValues.get(k);
				jobs.add(tableModel.getJobAt(k));
			}
		}
		for (Profil profil : profiles) {
			indexModel = 0;
			for (Job j : jobs) {
				if ((j.getIdent_profile() == profil.getIdent_profile())
						&& nameModel.equals(j.getModele_name())) {
					int indexRow = -1;

					for (int k = 0; k < filteredValues.size(); k++) {
						int val = filteredValues.get(k);
						if (val == indexModel) {
							indexRow = k;
							break;
						}

					}
					// Toggle is true, so each matching job adds its row to the selection.
					selectedSortTable.changeSelection(indexRow, indexColumn,
							true, false);
				}
				indexModel++;
			}
		}
		selectedSortTable.setAutoscrolls(autoscroll);
	}

	/**
	 * Builds without running: type "normalJob", run false and no command. With no selected model
	 * it falls back to all models when the root Production has a panel. It shows a message if
	 * there is still no model or if the view returns no profile map.
	 */
	public void build(Message message) {
		List<Node> models = ((ProductionBoardView) getView())
				.getSelectedModels();
		if (models.size() == 0) {
			Production pr = (Production) getMask().getRootComponent();
			if (pr.getPanel() != null) {
				// si la prod prend toute la tache de controle qualite
				models = ((ProductionBoardView) getView()).getAllModels();
			}
		}
		if (models.size() == 0) {
			Component parentMask = (Component) ((ProductionBoardView) getView())
					.getMask().getRootComponent();
			JOptionPane
					.showMessageDialog(
							parentMask,
							Translator
									.translate("SELECT_PROFILES_FROM_THE_COLUMN_MODELS"),
							Translator.translate("INFORMATION"),
							JOptionPane.INFORMATION_MESSAGE);
		} else {
			HashMap<String, ArrayList<Profil>> selectPrForModel = ((ProductionBoardView) getView())
					.getProfilesToSubmitNew(models);
			if (selectPrForModel != null) {
				runJob("normalJob", false, null, selectPrForModel);
			} else if (selectPrForModel == null) {
				Component parentMask = (Component) ((ProductionBoardView) getView())
						.getMask().getRootComponent();
				JOptionPane
						.showMessageDialog(
								parentMask,
								Translator
										.translate("SELECT_PROFILES_FROM_THE_COLUMN_MODELS"),
								Translator.translate("INFORMATION"),
								JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
	}

	/**
	 * Same model fallback as build, then counts the profiles in all models of the map. Above 15 it
	 * asks for confirmation: 3 models with 6 profiles each is 18 and asks. With 0 it shows a
	 * message. Otherwise it runs "normalJob" with the chosen command.
	 */
	public void run(Message message) {
		JPanel prodBoard = (JPanel) getMask().getComponent(
				"PRODUCTION_BOARD_PANEL");
		String cmd = null;
		JComboBox<String> box = (JComboBox) getMask().getComponent(
				"CommandSelector");

		String item = (String) box.getModel().getSelectedItem();
		if (item != "") {
			cmd = item;
		}

		List<Node> models = ((ProductionBoardView) getView())
				.getSelectedModels();
		if (models.size() == 0) {
			Production pr = (Production) getMask().getRootComponent();
			if (pr.getPanel() != null) {
				// si la prod prend toute la tache de controle qualite
				models = ((ProductionBoardView) getView()).getAllModels();
			}
		}
		if (models.size() == 0) {
			Component parentMask = (Component) ((ProductionBoardView) getView())
					.getMask().getRootComponent();
			JOptionPane
					.showMessageDialog(
							parentMask,
							Translator
									.translate("SELECT_PROFILES_FROM_THE_COLUMN_MODELS"),
							Translator.translate("INFORMATION"),
							JOptionPane.INFORMATION_MESSAGE);
		} else {
			HashMap<String, ArrayList<Profil>> prForModel = ((ProductionBoardView) getView())
					.getProfilesToSubmitNew(models);
			Set<String> keys = prForModel.keySet();
			int num = 0;
			for (String key : keys) {
				ArrayList<Profil> profs = prForModel.get(key);
				num += profs.size();
			}
			final int numMax = 15;
			if (num > numMax) {
				int choice = JOptionPane.showConfirmDialog(prodBoard
						.getTopLevelAncestor(), Translator
						.translate("ARE_U_SURE_TO_RUN_THE")
						+ " "
						+ num
						+ " "
						+ Translator.translate("SELECTED_JOBS")
								.toLowerCase() + "? ", Translator
						.translate("CONFIRM_RUN"),
						JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null);
				// OK_OPTION and YES_OPTION are both 0, so Yes confirms and No or closing the
				// dialog cancels.
				if (choice != JOptionPane.OK_OPTION) {
					return;
				}
			} else if (num == 0) {
				Component parentMask = (Component) ((ProductionBoardView) getView())
						.getMask().getRootComponent();
				JOptionPane
						.showMessageDialog(
								parentMask,
								Translator
										.translate("SELECT_PROFILES_FROM_THE_COLUMN_MODELS"),
								Translator.translate("INFORMATION"),
								JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			runJob("normalJob", true, cmd, prForModel);
		}
	}

	/**
	 * Like run, but every non-empty set of jobs needs confirmation, whatever its size, and the
	 * sequence type is "lastJob".
	 */
	public void runLast(Message message) {
		JPanel prodBoard = (JPanel) getMask().getComponent(
				"PRODUCTION_BOARD_PANEL");

		String cmd = null;
		JComboBox<String> box = (JComboBox) getMask().getComponent(
				"CommandSelector");

		String item = (String) box.getModel().getSelectedItem();
		if (item != "") {
			cmd = item;
		}

		List<Node> models = ((ProductionBoardView) getView())
				.getSelectedModels();
		if (models.size() == 0) {
			Production pr = (Production) getMask().getRootComponent();
			if (pr.getPanel() != null) {
				// si la prod prend toute la tache de controle qualite
				models = ((ProductionBoardView) getView()).getAllModels();
			}
		}
		if (models.size() == 0) {
			Component parentMask = (Component) ((ProductionBoardView) getView())
					.getMask().getRootComponent();
			JOptionPane
					.showMessageDialog(
							parentMask,
							Translator
									.translate("SELECT_PROFILES_FROM_THE_COLUMN_MODELS"),
							Translator.translate("INFORMATION"),
							JOptionPane.INFORMATION_MESSAGE);
		} else {
			HashMap<String, ArrayList<Profil>> prForModel = ((ProductionBoardView) getView())
					.getProfilesToSubmitNew(models);

			Set<String> keys = prForModel.keySet();
			int num = 0;
			for (String key : keys) {
				ArrayList<Profil> profs = prForModel.get(key);
				num += profs.size();
			}
			if (num == 0) {
				Component parentMask = (Component) ((ProductionBoardView) getView())
						.getMask().getRootComponent();
				JOptionPane
						.showMessageDialog(
								parentMask,
								Translator
										.translate("SELECT_PROFILES_FROM_THE_COLUMN_MODELS"),
								Translator.translate("INFORMATION"),
								JOptionPane.INFORMATION_MESSAGE);
			} else {
				int choice = JOptionPane.showConfirmDialog(prodBoard
						.getTopLevelAncestor(), Translator
						.translate("ARE_U_SURE_TO_RE_RUN_THE")
						+ " "
						+ num
						+ " "
						+ Translator.translate("SELECTED_JOBS")
								.toLowerCase() + "? ", Translator
						.translate("CONFIRM_RE_RUN"),
						JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null);
				if (choice == JOptionPane.OK_OPTION) {
					runJob("lastJob", true, cmd, prForModel);
				}
			}

		}
	}

	/**
	 * Each launch gets its own JobSequenceView carrying the process manager, type, run flag,
	 * command and profile map.
	 */
	private void runJob(String type, boolean run, String cmd,
			HashMap<String, ArrayList<Profil>> prForModels) {

		JobSequenceView view = new JobSequenceView(getContext(), _model
				.getProcessManager(), type, run, cmd);

		view.set_prForModels(prForModels);
		view.setVisible(true);
	}

	/**
	 * Switches the process manager between "all_jobs" and "last_jobs"; any value other than
	 * "all_jobs" switches to "all_jobs". The button then shows the icon and tooltip of the other
	 * mode, the one the next click will switch to.
	 */
	public void setLastJobs(Message message) {
		String typeView = _model.getProcessManager().getView();
		String maskName = getMaskName();
		Mask mask = MaskManager.instance().get(maskName);
		JButton viewButton = (JButton) mask.getComponent("LASTJOBS_BUTTON");

		if (typeView.equals("all_jobs")) {
			_model.getProcessManager().setView("last_jobs");

			viewButton
					.setIcon(new ImageIcon(ClassLoader
							.getSystemResource("images/all_jobs.png")));
			viewButton.setToolTipText(Translator.translate("ALL_JOBS"));
		} else {
			_model.getProcessManager().setView("all_jobs");

			viewButton.setIcon(new ImageIcon(ClassLoader
					.getSystemResource("images/last_jobs.png")));

			viewButton.setToolTipText(Translator.translate("LAST_JOBS"));
		}
		JTable jobsTable = (JTable) getMask().getComponent("JOBS_TABLE");
		jobsTable.repaint();

		ProductionViewView view = this.getPrView().getPrViewView();
		ProductionViewTableModel model = view.getTableModel();
		// A structure change, not just a repaint, makes the production view rebuild from the new
		// job mode.
		model.fireTableStructureChanged();

	}

	/**
	 * Resets the model's type view to "type_default", then repaints the jobs table and its header
	 * so both show the reset.
	 */
	public void setDefaultView(Message message) {
		JTable jobsTable = (JTable) getMask().getComponent("JOBS_TABLE");
		_model.setTypeView("type_default");
		jobsTable.repaint();
		jobsTable.getTableHeader().repaint();
	}

	public void selectProfile(Message message) {
		System.out.println(message);
	}

	/**
	 * The menu item's visible text is used as the model's type view. Any component linked to this
	 * handler must be a JMenuItem, or the cast fails.
	 */
	public void showStat(Message message) {
		JMenuItem component = (JMenuItem) ((java.awt.event.ActionEvent) message
				.getUserData()).getSource();
		String itemName = component.getText();
		_model.setTypeView(itemName);
		JTable jobsTable = (JTable) getMask().getComponent("JOBS_TABLE");
		jobsTable.repaint();

	}

	/**
	 * For each selected model whose file exists, every selected profile is added once more. With
	 * profiles p1 and p2 and models A (exists), B (missing) and C (exists), this gives models [A,
	 * C] and profiles [p1, p2, p1, p2]. A missing file shows a message and is skipped. Any
	 * exception is logged, not shown.
	 */
	public void nonApplicable(Message message) {
		try {
			Component parentMask = (Component) ((ProductionBoardView) getView())
					.getMask().getRootComponent();

			List<Node> selectedModels = ((ProductionBoardView) getView())
					.getSelectedModels();
			if (selectedModels.size() == 0) {
				JOptionPane
						.showMessageDialog(
								parentMask,
								Translator
										.translate("SELECT_PROFILES_FROM_THE_COLUMN_MODELS"),
								Translator.translate("INFORMATION"),
								JOptionPane.INFORMATION_MESSAGE);

				return;
			} else {
				List<Profil> selectedProfiles = ((ProductionBoardView) getView())
						.getSelectedProfiles();

				int nbprofiles = selectedProfiles.size();
				int nbmodel = selectedModels.size();
				List<Node> models = new ArrayList<>();
				List<Profil> profiles = new ArrayList<>();
				for (int i = 0; i < nbmodel; i++) {
					Node fileElement = selectedModels.get(i);
					String modelPath = getProjectData().getPropertyValue(
							fileElement, "path");

					File fileModel = new File(modelPath);
					if (!fileModel.exists()) {
						JOptionPane
								.showMessageDialog(
										parentMask,
										Translator
												.translate("MODEL_FILE")
												+ " "
												+ fileElement.getName()
												+ " "
												+ Translator
														.translate(
																"DOES_NOT_EXIST")
														.toLowerCase() + " ",
										Translator
												.translate("INFORMATION"),
										JOptionPane.INFORMATION_MESSAGE);
					} else {
						models.add(fileElement);
						for (int j = 0; j < nbprofiles; j++) {
							Profil profile = selectedProfiles.get(j);
							profiles.add(profile);
						}
					}
				}

				boolean retour = _model.setProfileStatus(profiles, models);
				if (!retour) {
					JOptionPane
							.showMessageDialog(
									parentMask,
									Translator
											.translate("ERROR"),
									Translator
											.translate("ERROR"),
									JOptionPane.ERROR_MESSAGE);
					return;
				}
				JTable jobsTable = (JTable) getMask().getComponent("JOBS_TABLE");
				// The jobs selection is cleared only after setProfileStatus succeeds; a failure
				// leaves it in place.
				jobsTable.clearSelection();
			}
		} catch (Exception ex) {
			LOGGER.error("nonApplicable ", ex);
		}
	}

	/**
	 * Applies to all models linked to the table's parent folder, not to the selected columns. Flag
	 * true marks the selected profiles non-applicable, and success clears the profile selection.
	 */
	public void setNonApplicableAll(Message message) {
		Component parentMask = (Component) ((ProductionBoardView) getView())
				.getMask().getRootComponent();
		Node table = _model.getProcessManager().getTableNode();
		ProjectData _projectData = (ProjectData) _ctx.getInput(
				DataModelManager.class).getDataModel("PROJECT");
		List<Node> models = _projectData
				.getAssociatedModelsForParentFolder(table);

		List<Profil> selectedProfiles = ((ProductionBoardView) getView())
				.getSelectedProfiles();

		boolean retour = _model.setProfileStatusAll(table, selectedProfiles,
				models, true);
		if (!retour) {
			JOptionPane
					.showMessageDialog(parentMask, Translator
							.translate("ERROR"), Translator
							.translate("ERROR"),
							JOptionPane.ERROR_MESSAGE);
		} else {
			JTable profilTable = (JTable) getMask().getComponent(
					"PROFILS_TABLE");
			profilTable.clearSelection();
		}
	}

	/**
	 * Mirror of setNonApplicableAll with the flag false, over the same folder-wide model list.
	 */
	public void setApplicableAll(Message message) {
		Component parentMask = (Component) ((ProductionBoardView) getView())
				.getMask().getRootComponent();
		Node table = _model.getProcessManager().getTableNode();
		ProjectData _projectData = (ProjectData) _ctx.getInput(
				DataModelManager.class).getDataModel("PROJECT");
		List<Node> models = _projectData
				.getAssociatedModelsForParentFolder(table);

		List<Profil> selectedProfiles = ((ProductionBoardView) getView())
				.getSelectedProfiles();

		boolean retour = _model.setProfileStatusAll(table, selectedProfiles,
				models, false);
		if (!retour) {
			JOptionPane
					.showMessageDialog(parentMask, Translator
							.translate("ERROR"), Translator
							.translate("ERROR"),
							JOptionPane.ERROR_MESSAGE);
		} else {
			JTable profilTable = (JTable) getMask().getComponent(
					"PROFILS_TABLE");
			profilTable.clearSelection();
		}
	}

	/**
	 * The chooser opens on the renderer's current colour. Cancel returns null and changes nothing.
	 * A chosen colour is saved in the config and broadcast without an instance suffix, so every
	 * subscriber to that topic receives it.
	 */
	public void nonApplicableColor(Message message) {
		ProductionGUI production = (ProductionGUI) getMask()
				.getRootComponent();
		Color lastColor = ((ProductionBoardView) getView())
				.getProfilsTabRenderer().getColorNonApplicable();

		Color newColor = JColorChooser.showDialog(
				production.getProductionBoardGUI(),
				Translator.translate("CHANGE_NON_APPLICABLE_PROFIL_COLOR"),
				lastColor);
		if (newColor != null) {
			String colorString = ConfigColor
					.setStringFromColor(newColor);
			getContext().getConfig().setParameter(
					"productionBoard-NonApplicable", colorString);
			Messaging.instance().send(
					new Message(
							"UPDATE_PRODUCTION_NON_APPLICABLE_COLOR",
							newColor));
		}
	}

	/**
	 * Same flow as nonApplicableColor, for the profile colour stored under
	 * "productionBoard-Profiles".
	 */
	public void profilColor(Message message) {
		ProductionGUI production = (ProductionGUI) getMask()
				.getRootComponent();
		Color lastColor = ((ProductionBoardView) getView())
				.getProfilsTabRenderer().getFirstRegColor();

		Color newColor = JColorChooser.showDialog(
				production.getProductionBoardGUI(),
				Translator.translate("CHANGE_PROFILE_COLOR"),
				lastColor);
		if (newColor != null) {
			String colorString = ConfigColor
					.setStringFromColor(newColor);
			getContext().getConfig().setParameter(
					"productionBoard-Profiles", colorString);
			Messaging.instance().send(
					new Message(
							"UPDATE_PRODUCTION_FIRST_REG_COLOR",
							newColor));
		}

	}

	/**
	 * The menu text is a model name followed by " :" and the EDIT_REGISTERS_VALUES text; the name
	 * is found in the index built by the constructor, and an unknown name does nothing.
	 */
	public void checkRegisters(Message message) {
		JMenuItem component = (JMenuItem) ((java.awt.event.ActionEvent) message
				.getUserData()).getSource();
		String itemName = component.getText();
		// The suffix length is measured from the current translation: if the suffix " :Edit
		// registers" has 16 characters, "M1 :Edit registers" gives "M1". Text shorter than the
		// suffix makes substring throw.
		String modelName = itemName.substring(0, itemName.length()
				- (" :" + Translator.translate("EDIT_REGISTERS_VALUES")).length());

		Node elem = _infomodels.get(modelName);
		if (elem != null) {
			setRegValueOfModel(elem);
		}
	}

	/**
	 * setSelection runs first so the snapshot fields hold the current selection; the menu item's
	 * text is passed to the tape controller.
	 */
	public void allocateTapes(Message message) {
		JMenuItem component = (JMenuItem) ((java.awt.event.ActionEvent) message
				.getUserData()).getSource();
		String itemName = component.getText();
		setSelection();
		TapesModel model = new TapesModel(getContext(), _model
				.getProcessManager());
		TapesAllocationController ctrl = new TapesAllocationController(
				getContext(), getMask(), model, itemName, _selectedProfiles,
				_selectedModels);
		ctrl.activate();
	}

	/**
	 * Same snapshot and hand-off as allocateTapes, to a LibriGeneratorController.
	 */
	public void generateLibri(Message message) {
		JMenuItem component = (JMenuItem) ((java.awt.event.ActionEvent) message
				.getUserData()).getSource();
		String itemName = component.getText();
		setSelection();
		TapesModel model = new TapesModel(getContext(), _model
				.getProcessManager());
		LibriGeneratorController ctrl = new LibriGeneratorController(
				getContext(), getMask(), model, itemName, _selectedProfiles,
				_selectedModels);
		ctrl.activate();
	}

	public ProductionView getPrView() {
		return prView;
	}

	public void setPrView(ProductionView prView) {
		this.prView = prView;
	}

	/**
	 * The menu text is a model name followed by " :" and the EDIT_FILE text.
	 */
	public void editModel(Message message) {
		JMenuItem component = (JMenuItem) ((java.awt.event.ActionEvent) message
				.getUserData()).getSource();
		String itemName = component.getText();
		// Strips the translated " :" + EDIT_FILE suffix to get the model name, as checkRegisters
		// does.
		Node elem = this._infomodels.get(itemName.substring(0, itemName.length()
				- (" :" + Translator.translate("EDIT_FILE")).length()));
		String path = getProjectData().getPropertyValue(elem,
				"path");
		List<String> pathModel = new ArrayList<>(1);
		pathModel.add(path);
		// The model's path goes to DefaultOpenCommand as a one-element list.
		DefaultOpenCommand.defaultOpenCommand(getContext(), pathModel);
	}

	/**
	 * Opens the model of the last clicked header column, mapped with the same minus-2 rule as the
	 * register check.
	 */
	public void editModel() {
		JTable table = (JTable) getMask().getComponent("JOBS_TABLE");
		int selectModel = table.convertColumnIndexToModel(_selectedColumn) - 2;

		Node elementFile = _model.getModels().get(selectModel);

		if (elementFile != null) {
			ProjectData projectData = getProjectData();
			String path = projectData.getPropertyValue(elementFile,
					"path");
			List<String> pathModel = new ArrayList<>(1);
			pathModel.add(path);
			DefaultOpenCommand.defaultOpenCommand(getContext(), pathModel);
		}
	}

	/**
	 * Stores the selected profiles and the selected jobs columns as model-list indexes. View
	 * columns [3, 4] with no columns moved give [1, 2].
	 */
	public void setSelection() {
		List<Profil> selectedProfiles = ((ProductionBoardView) getView())
				.getSelectedProfiles();
		JTable jobsTable = (JTable) getMask().getComponent("JOBS_TABLE");
		int[] selectedModels = jobsTable.getSelectedColumns();
		for (int i = 0; i < selectedModels.length; i++) {
			selectedModels[i] = jobsTable
					.convertColumnIndexToModel(selectedModels[i]) - 2;
		}
		_selectedProfiles = selectedProfiles;
		_selectedModels = selectedModels;
	}

	/**
	 * The view repopulates the JMenu that raised the MenuEvent.
	 */
	public void rebuildSubmitMenu(Message message) {
		JMenu submitMenu = (JMenu) ((MenuEvent) message.getUserData())
				.getSource();
		((ProductionBoardView) getView()).buildSubmitMenu(submitMenu);
	}

}
