/*
 * Shows a production board as a two-part frozen table: profiles form the rows, and each model file
 * gets its own column that lists the jobs run for that profile. The view builds the model, the
 * controller and the table from one named mask, and then finds its components again by name
 * through that mask. Model messages arrive in updateView, which picks what to redraw or rebuild
 * from the message name and from the type of the first element in the payload. getData turns each
 * profile and model pair into cell text in the format that the current view type asks for. The
 * menu builders register named items as target actions on the controller, and updateMenuBar drops
 * and re-adds those actions around a rebuild.
 */
package ru.telbeza.planner.component.production.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.MenuListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.component.databoard.command.lsub.LsubManagerCommandBuilder;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.component.menumanager.SeparatorBuilder;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.planner.appli.ConfigI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.views.ColumnComparator;
import ru.telbeza.planner.component.common.SortTableView;
import ru.telbeza.planner.component.production.controller.ProductionBoardController;
import ru.telbeza.planner.component.production.controller.SubmitCommandBuilder;
import ru.telbeza.planner.component.production.gui.prod.FrozenTable;
import ru.telbeza.planner.component.production.gui.prod.FrozenTableSelectionModel;
import ru.telbeza.planner.component.production.gui.prod.ProductionBoardGUI;
import ru.telbeza.planner.component.production.gui.prod.ProductionBoardHeaderListener;
import ru.telbeza.planner.component.production.gui.prod.ProductionBoardSortButtonRenderer;
import ru.telbeza.planner.component.production.gui.prod.ProductionBoardTableRenderer;
import ru.telbeza.planner.component.production.gui.prod.ProductionViewTableRenderer;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.production.model.ProductionBoardModel;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.util.ConfigColor;
import ru.telbeza.utils.Translator;

/**
 * Table view whose rows are profiles: column 0 holds the profile lock, column 1 the profile name,
 * and each column from 2 on maps to model cindex - 2.
 */
public class ProductionBoardView extends SortTableView {
	private static final Logger LOGGER = Logger
			.getLogger(ProductionBoardTableModel.class);

	private ProductionBoardModel _model;
	private Mask _mask;
	private ProductionViewTableRenderer _viewTabRenderer;
	private JTable _jobsTable;
	private ProductionBoardTableRenderer _profilsTabRenderer;
	private FrozenTable _frozenTable;
	private ProcessManager _processMgr;
	/**
	 * Maps each model file node to its column in the jobs table. createTable fills it at start and
	 * file inserts add to it. Deletes remove entries by node id, and renames update the stored
	 * node in place.
	 */
	private HashMap<Node, TableColumn> _hashMap = null;

	public ProductionBoardView(GDContext ctx, ProcessManager processMgr,
			String maskName) {
		super(ctx);
		_hashMap = new HashMap<Node, TableColumn>();
		_processMgr = processMgr;
		// The mask is registered under the given name before it is fetched, so that the get call
		// below returns the mask just set up for this board.
		MaskManager.instance().register(maskName, "MAINFRAME",
				ProductionBoardGUI.class);
		_mask = MaskManager.instance().get(maskName);
	}

	/**
	 * Turns the selected view rows into profiles. Each row is converted with getIndexRVAt to a
	 * model row, which indexes the same profile list that getData reads, so sorting the table does
	 * not change which profile is returned.
	 */
	public List<Profil> getSelectedProfiles() {
		ArrayList<Profil> selectedProfiles = new ArrayList<Profil>();
		int selectedProfilesIndices[] = _jobsTable.getSelectedRows();
		List<Profil> profiles = _model.getAsproProfiles();
		ProductionBoardTableModel modelTable = (ProductionBoardTableModel) _jobsTable
				.getModel();
		for (int i = 0, index = selectedProfilesIndices.length; i < index; i++) {
			int rindex = modelTable.getIndexRVAt(selectedProfilesIndices[i]);

			selectedProfiles.add(profiles.get(rindex));
		}
		return selectedProfiles;
	}

	/**
	 * Groups the selected profiles by model and keys each group with the model id as a string (id
	 * 7 becomes "7"). A profile joins a model's group only when the process manager does not mark
	 * it non-applicable for that model. Models with no applicable selected profile get no key.
	 */
	public HashMap<String, ArrayList<Profil>> getProfilesToSubmitNew(
			List<Node> models) {
		HashMap<String, ArrayList<Profil>> selectedProfiles = new HashMap<String, ArrayList<Profil>>();
		int selectedProfilesIndices[] = _jobsTable.getSelectedRows();
		List<Profil> profiles = _model.getAsproProfiles();
		ProductionBoardTableModel modelTable = (ProductionBoardTableModel) _jobsTable
				.getModel();
		for (Node elModel : models) {
			int idModel = elModel.getId();
			for (int i = 0, index = selectedProfilesIndices.length; i < index; i++) {
				int rindex = modelTable.getIndexRVAt(selectedProfilesIndices[i]);
				Profil pr = profiles.get(rindex);
				boolean nonApplicable = _processMgr.isProfileNonApplicable(pr,
						elModel);
				if (!nonApplicable) {
					ArrayList<Profil> prForModel = selectedProfiles.get(idModel
							+ "");
					if (prForModel == null) {
						prForModel = new ArrayList<Profil>();
						selectedProfiles.put(idModel + "", prForModel);
					}
					prForModel.add(pr);
				}
			}
		}
		return selectedProfiles;
	}

	/**
	 * Works like getProfilesToSubmitNew but first selects every row in the jobs table, so every
	 * profile is considered and the user's selection is replaced.
	 */
	public HashMap<String, ArrayList<Profil>> getProfilesToSubmitNew15(
			List<Node> models) {
		HashMap<String, ArrayList<Profil>> selectedProfiles = new HashMap<String, ArrayList<Profil>>();
		_jobsTable.selectAll();
		int selectedProfilesIndices[] = _jobsTable.getSelectedRows();
		List<Profil> profiles = _model.getAsproProfiles();
		ProductionBoardTableModel modelTable = (ProductionBoardTableModel) _jobsTable
				.getModel();
		for (Node elModel : models) {
			int idModel = elModel.getId();
			for (int i = 0, index = selectedProfilesIndices.length; i < index; i++) {
				int rindex = modelTable.getIndexRVAt(selectedProfilesIndices[i]);
				Profil pr = profiles.get(rindex);
				boolean nonApplicable = _processMgr.isProfileNonApplicable(pr,
						elModel);
				if (!nonApplicable) {
					ArrayList<Profil> prForModel = selectedProfiles.get(idModel
							+ "");
					// The limit is checked only when a new model key is about to be created, so
					// models already in the map keep getting profiles. The method returns as soon
					// as a sixteenth model would be added.
					if (prForModel == null) {
						// At most 15 models are taken: the models after them are left out.
						if (selectedProfiles.size() == 15)
							return selectedProfiles;
						prForModel = new ArrayList<Profil>();
						selectedProfiles.put(idModel + "", prForModel);
					}
					prForModel.add(pr);
				}
			}
		}
		return selectedProfiles;
	}

	/**
	 * Selected jobs-table columns are converted to model indices, and 2 is subtracted to skip the
	 * lock and name columns. For example, model column 4 maps to the model at position 2.
	 */
	public List<Node> getSelectedModels() {
		ArrayList<Node> selectedModels = new ArrayList<Node>();
		int selectedModelsIndices[] = _jobsTable.getSelectedColumns();
		List<Node> models = _model.getModels();
		for (int i = 0; i < selectedModelsIndices.length; i++) {
			int index = _jobsTable.convertColumnIndexToModel(selectedModelsIndices[i]) - 2;
			selectedModels.add(models.get(index));
		}

		return selectedModels;
	}

	public List<Node> getAllModels() {
		return _model.getModels();
	}

	public Mask getMask() {
		return _mask;
	}

	public ProductionBoardTableRenderer getProfilsTabRenderer() {
		return _profilsTabRenderer;
	}

	@Override
	public void showView() {
	}

	@Override
	public void hideView() {
	}

	public ProductionViewTableRenderer getViewTabRenderer() {
		return _viewTabRenderer;
	}

	/**
	 * Returns the table model that createTable built, cast to its production type.
	 */
	public ProductionBoardTableModel getTableModel() {
		return (ProductionBoardTableModel) _sortTableModel;
	}

	@Override
	protected void initView() {
		// The menu bar is built after the base setup, because buildMenuBar looks up the menu bar
		// and the controller through the mask.
		super.initView();
		buildMenuBar();
	}

	public JTable getJobsTable() {
		return _jobsTable;
	}

	@Override
	public void updateView() {
		// Does nothing when there is no pending message. Otherwise the message name picks one of
		// the branches below, and any name that is not listed triggers a full reload of the
		// tables.
		Message message = getModelMessage();

		if (message != null) {
			if (message != null
					&& message.equals("UPDATE_PRODUCTION_FIRST_REG_COLOR")) {
				// The profile and jobs tables share one renderer (see createTable), so a colour
				// set here affects whichever table is repainted.
				Color newFirstRegColor = (Color) message.getUserData();
				ProductionBoardTableRenderer renderer = getProfilsTabRenderer();
				renderer.setFirstRegColor(newFirstRegColor);
				JTable profilsTable = (JTable) _mask
						.getComponent("PROFILS_TABLE");
				profilsTable.repaint();
			} else if (message != null
					&& message.equals("UPDATE_PRODUCTION_NON_APPLICABLE_COLOR")) {
				Color newNonAppColor = (Color) message.getUserData();
				ProductionBoardTableRenderer renderer = getProfilsTabRenderer();
				renderer.setColorNonApplicable(newNonAppColor);
				JTable jobsTable = (JTable) _mask.getComponent("JOBS_TABLE");
				jobsTable.repaint();
			} else if (message != null
					&& (message.equals("INSERT_DATA")
							|| message.equals("UPDATE_DATA") || message
								.equals("DELETE_DATA"))) {

				JTable jobsTable = (JTable) _mask.getComponent("JOBS_TABLE");
				JTable profilsTable = (JTable) _mask
						.getComponent("PROFILS_TABLE");

				// The payload is a list whose first element decides the branch. The list is
				// expected to hold one type only, since the Job branch casts every element. An
				// empty or null list returns early and skips the repaints at the end.
				List dataList = (List) message.getUserData();
				if (dataList == null || dataList.isEmpty()) {
					return;
				}
				Object first = dataList.get(0);
				if (first instanceof Job) {
					// Each distinct model name touched by these jobs has its header refreshed
					// once, even when many jobs share the model.
					List<String> modelNames = new ArrayList<String>();
					String modelName = null;
					for (int i = 0; i < dataList.size(); i++) {
						Job j = (Job) dataList.get(i);
						modelName = j.getModele_name();
						if (!modelNames.contains(modelName)) {
							modelNames.add(modelName);
						}
					}
					for (String name : modelNames) {
						((ProductionBoardTableModel) _sortTableModel)
								.setHeaderValue(name, jobsTable);
					}
					if (message.equals("INSERT_DATA")) {
						boolean hasErrorBuild = false;
						modelNames = new ArrayList<String>();
						for (int i = 0; i < dataList.size(); i++) {
							Job j = (Job) dataList.get(i);
							// A job counts as a build error when its raw status or its translated
							// status matches the build-error status. For each affected model the
							// controller then resets register values through setRegValueOfModel,
							// and this happens only on inserts.
							if (j.getStatus_exec().equals("Err_Build")
									|| j.getStatus_exec()
											.equals(Translator
													.translate("STATUS_ERR_BUILD"))) {
								modelName = j.getModele_name();
								if (!modelNames.contains(modelName)) {
									modelNames.add(modelName);
								}
								hasErrorBuild = true;
							}
						}
						if (hasErrorBuild) {
							Node file;
							for (String name : modelNames) {
								file = _processMgr.getModelNode(name);
								if (file != null) {
									ProductionBoardController ctr = (ProductionBoardController) this
											.getController();
									ctr.setRegValueOfModel(file);
								}
							}
						}
					}
				} else if (first instanceof Profil) {
					((ProductionBoardTableModel) _sortTableModel)
							.updateHeader(jobsTable);
					// The structure is rebuilt before the base refresh, and the row index mapping
					// is recomputed last so that it matches the new row set.
					_sortTableModel.fireTableStructureChanged();
					super.updateView();
					((ProductionBoardTableModel) _sortTableModel)
							.updateRVIndices();

				} else if (first instanceof Node) {
					Node nodeMap;
					Node node = (Node) first;
					if (message.equals("INSERT_DATA")
							&& "file".equals(node.getType())) {
						// Columns for newly inserted model files are added only for the
						// "pb_process" process type. The header uses the form name#label, and the
						// delete branch and createTable both parse the part before '#'. The model
						// index is offset by 2 for the lock and name columns.
						if (_processMgr.getType().equals("pb_process")) {

							TableColumn col = new TableColumn(jobsTable
									.getColumnCount());
							col.setHeaderValue(node.getName()
									+ "#Undefined model");
							col.setModelIndex(jobsTable.getColumnCount() + 2);
							jobsTable.addColumn(col);
							_hashMap.put(node, col);
						}
					} else if (message.equals("DELETE_DATA")
							&& "file".equals(node.getType())) {
						// Removes the first jobs-table column whose header prefix before '#'
						// equals the deleted file's name. For example, "A#Undefined model" matches
						// a file named A. Headers with no '#' are skipped.
						Node deletedNode = (Node) first;
						String fileNameRef = deletedNode.getName();
						TableColumn tabColumn = null;
						TableColumnModel columnModel = jobsTable
								.getColumnModel();
						Enumeration<TableColumn> enumer = columnModel
								.getColumns();
						while (enumer.hasMoreElements()) {
							tabColumn = enumer.nextElement();
							String title = (String) tabColumn.getHeaderValue();
							if (title == null || title.indexOf("#") == -1) {
								continue;
							}
							String fileName = title.substring(0,
									title.indexOf("#"));
							if (fileName.equals(fileNameRef)) {
								columnModel.removeColumn(tabColumn);
								break;
							}
						}
						Set mapSet = (Set) _hashMap.keySet();
						Iterator<Node> iter = mapSet.iterator();
						while (iter.hasNext()) {
							nodeMap = iter.next();
							// Map entries are matched by node id rather than by object, because
							// the deleted node in the message may be a different instance from the
							// stored key.
							if (nodeMap.getId() == deletedNode.getId()) {
								iter.remove();
								break;
							}
						}
						((ProductionBoardTableModel) _sortTableModel)
								.updateHeader(jobsTable);
						_sortTableModel.fireTableStructureChanged();
					} else if (message.equals("UPDATE_DATA")
							&& "file".equals(node.getType())) {
						// A rename changes the stored node's name and then refreshes the headers.
						// Only a data change is fired here, because no column is added or removed.
						Node updatedNode = (Node) first;
						String newName = updatedNode.getName();
						for (Iterator iterator = _hashMap.keySet().iterator(); iterator
								.hasNext();) {
							nodeMap = (Node) iterator.next();
							if (nodeMap.getId() == updatedNode.getId()) {
								nodeMap.setName(newName);
								((ProductionBoardTableModel) _sortTableModel)
										.updateHeader(jobsTable);
								_sortTableModel.fireTableDataChanged();
								break;
							}

						}
					}
				} else if (first instanceof Register) {

					((ProductionBoardTableModel) _sortTableModel)
							.updateProfileHeader(profilsTable);
					_sortTableModel.fireTableStructureChanged();
					profilsTable.getTableHeader().repaint();
				}
				// Reached after every insert, update or delete payload that is not empty, whatever
				// its type, so both tables and the jobs header are redrawn.
				jobsTable.getTableHeader().repaint();
				jobsTable.repaint();
				profilsTable.repaint();
			} else if (message.equals("LOCK_DATA")
					|| message.equals("UNLOCK_DATA")) {
				// Lock changes only affect column 0 of the profile table, which getData fills from
				// getProfileLock, so that table alone is repainted.
				JTable profilsTable = (JTable) _mask
						.getComponent("PROFILS_TABLE");
				profilsTable.repaint();
			} else {
				if (_sortTableModel != null) {
					FrozenTable table = (FrozenTable) _mask
							.getComponent("FROZEN_TABLE");

					// Full reload: profile data is loaded again, and then the name column is fixed
					// to its computed width, with min, max and preferred set to the same value so
					// users cannot resize it. Column 2 is given a preferred width of 600.
					_model.loadProfileData();
					JTable profilsTable = (JTable) _mask
							.getComponent("PROFILS_TABLE");
					JTable jobsTable = (JTable) _mask
							.getComponent("JOBS_TABLE");

					int width = _frozenTable.getColumnWidthFromModel(
							profilsTable, 1, true);
					profilsTable.getColumnModel().getColumn(1)
							.setMaxWidth(width);
					profilsTable.getColumnModel().getColumn(1)
							.setMinWidth(width);
					profilsTable.getColumnModel().getColumn(1)
							.setPreferredWidth(width);
					profilsTable.getColumnModel().getColumn(2)
							.setPreferredWidth(600);

					// The jobs table goes back into the scroll pane and the profile table into the
					// frozen table's viewport before the base refresh runs.
					table.getScroll().setViewportView(jobsTable);

					profilsTable
							.setPreferredScrollableViewportSize(profilsTable
									.getPreferredSize());
					table.getViewport().setView(profilsTable);
					super.updateView();
					profilsTable.repaint();
					jobsTable.repaint();
				}
			}
		}
	}

	/**
	 * Adds six menus in order: File, Model, Submit, View, Tapes and Format, followed by glue and a
	 * 32 by 32 scaled icon at the right edge. The names set on the menus let updateMenuBar find
	 * them again through the mask.
	 */
	public void buildMenuBar() {
		JMenuBar menuBar = (JMenuBar) _mask
				.getComponent("PRODUCTION_BOARD_MENUBAR");

		// Fichier
		JMenu fileMenu = new JMenu(Translator.translate("FILE"));
		menuBar.add(fileMenu);
		fileMenu.setName("PROD_FILE_MENU");
		buildFileMenu(fileMenu);

		JMenu modelMenu = new JMenu(Translator.translate("MODEL"));
		menuBar.add(modelMenu);
		modelMenu.setName("MODEL_MENU");
		buildModelMenu(modelMenu);
		modelMenu.setRequestFocusEnabled(true);

		JMenu submitMenu = new JMenu(Translator.translate("SUBMIT"));
		menuBar.add(submitMenu);
		submitMenu.setName("SUBMIT_MENU");
		((ProductionBoardController) getController()).addTargetAction(
				_mask.getName(), "SUBMIT_MENU", MenuListener.class,
				"rebuildSubmitMenu");
		buildSubmitMenu(submitMenu);

		JMenu viewMenu = new JMenu(Translator.translate("VIEW"));
		menuBar.add(viewMenu);
		buildViewMenu(viewMenu);

		JMenu tapesMenu = new JMenu(Translator.translate("TAPES"));
		tapesMenu.setName("TAPES_MENU");
		menuBar.add(tapesMenu);
		buildTapesMenu(tapesMenu);

		JMenu formatMenu = new JMenu(Translator.translate("FORMAT"));
		menuBar.add(formatMenu);
		buildFormatMenu(formatMenu);

		menuBar.add(Box.createHorizontalGlue());
		menuBar.add(new JLabel(new ImageIcon(new ImageIcon(ClassLoader
				.getSystemResource("images/altair-m.png")).getImage()
				.getScaledInstance(32, 32, Image.SCALE_SMOOTH))));
	}

	/**
	 * Only "Model", "submit" and "tapes" rebuild a menu. Any other value just removes and re-adds
	 * the controller actions. Actions are removed first because the builders register new target
	 * actions, and addActions binds them only after the rebuild.
	 */
	public void updateMenuBar(String typeMenu) {
		ProductionBoardController controller = (ProductionBoardController) getController();
		controller.removeTargetActions();
		JMenuBar menuBar = (JMenuBar) _mask
				.getComponent("PRODUCTION_BOARD_MENUBAR");
		if (typeMenu.equals("Model")) {
			JMenu modelMenu = (JMenu) _mask.getComponent("MODEL_MENU");
			buildModelMenu(modelMenu);
			// The rebuilt menu is added back to the bar at a fixed index: 0 for Model, 1 for
			// Submit and 3 for Tapes.
			menuBar.add(modelMenu, 0);
		} else if (typeMenu.equals("submit")) {
			JMenu submitMenu = (JMenu) _mask.getComponent("SUBMIT_MENU");
			buildSubmitMenu(submitMenu);
			menuBar.add(submitMenu, 1);
		} else if (typeMenu.equals("tapes")) {
			JMenu tapesMenu = (JMenu) _mask.getComponent("TAPES_MENU");
			buildTapesMenu(tapesMenu);
			menuBar.add(tapesMenu, 3);
		}
		menuBar.validate();
		controller.addActions();
	}

	/**
	 * Clears the menu and rebuilds it, so calling it again does not create duplicates. A failure
	 * is logged and leaves the menu partly built.
	 */
	public void buildModelMenu(JMenu modelMenu) {
		JMenuItem item;
		try {
			modelMenu.removeAll();
			item = new JMenuItem(Translator
					.translate("APPLICABLE_NONAPPLICABLE_BUTTON"));
			item.setName("APPLICABLE_NONAPPLICABLE_BUTTON");
			modelMenu.add(item);
			String name;

			modelMenu.addSeparator();
			List<Node> files = _processMgr.getModels();
			for (int i = 0, n = files.size(); i < n; i++) {
				Node elem = files.get(i);
				String modelname = elem.getName();

				item = new JMenuItem(modelname + " :"
						+ Translator.translate("EDIT_FILE"));
				// Item names carry a 1-based position, for example modelname_edit_1 for the first
				// model. This keeps names unique per position when two models share a name.
				name = modelname + "_edit_" + (i + 1);
				item.setName(name);

				modelMenu.add(item);

				((ProductionBoardController) getController()).addTargetAction(
						_mask.getName(), name, ActionListener.class,
						"editModel");

				item = new JMenuItem(modelname + " :"
						+ Translator.translate("EDIT_REGISTERS_VALUES"));
				name = modelname + "_check_" + (i + 1);
				item.setName(name);

				modelMenu.add(item);
				modelMenu.addSeparator();
				((ProductionBoardController) getController()).addTargetAction(
						_mask.getName(), name, ActionListener.class,
						"checkRegisters");
			}

		} catch (Exception e) {
			LOGGER.error("buildModelMenu", e);
		}
	}

	/**
	 * One entry is made for each key in the "submit" configuration section. The key becomes the
	 * label and the value becomes the description, and keys with an empty value are skipped. A
	 * null key list gives no config entries, but the separator and the Lsub manager command are
	 * always added.
	 */
	public void buildSubmitMenu(JMenu submitMenu) {
		submitMenu.removeAll();
		MenuBuilder menuBuilder = new MenuBuilder();
		List<MenuEntryBuilderI> menuEntryList = new ArrayList<MenuEntryBuilderI>();
		List<String> configCommandsNames = ((GDContext) getContext())
				.getConfig().getKeys("submit");
		for (int i = 0; (configCommandsNames != null)
				&& (i < configCommandsNames.size()); i++) {
			String commandName = configCommandsNames.get(i);
			String commandValue = (String) ((GDContext) getContext()).getConfig().get(
					"submit", commandName);
			SubmitCommandBuilder sub = new SubmitCommandBuilder(this);
			sub.setLabel(commandName);
			if (!commandValue.equals("")) {
				sub.setDescription(commandValue);
				menuEntryList.add(CommandMenuItemBuilder.make(sub));
			}
		}
		menuEntryList.add(new SeparatorBuilder());
		LsubManagerCommandBuilder cmdB = new LsubManagerCommandBuilder();
		menuEntryList.add(CommandMenuItemBuilder.make(cmdB));
		menuBuilder.setEntryBuilders(menuEntryList);
		menuBuilder.buildMenu(getContext(), submitMenu);
	}

	/**
	 * The item name is the handle the controller uses to find this item in the mask.
	 */
	public void buildFileMenu(JMenu menu) {
		menu.removeAll();
		JMenuItem item = new JMenuItem(Translator.translate("CLOSE"));
		item.setName("PROD_QUIT_BUTTON");
		menu.add(item);
	}

	/**
	 * Each item is named so the controller can bind it. The labels match the view types that
	 * getData formats, such as run number or start date.
	 */
	public void buildViewMenu(JMenu viewMenu) {
		viewMenu.removeAll();
		JMenuItem item = new JMenuItem(Translator.translate("RUN_NUMBER"));
		item.setName("RUN_NUMBER_BUTTON");
		viewMenu.add(item);

		item =  new JMenuItem(Translator.translate("JOB_NUMBER"));
		item.setName("JOB_NUMBER_BUTTON");
		viewMenu.add(item);

		item =  new JMenuItem(Translator.translate("STATUS_EXEC"));
		item.setName("STATUS_EXEC_BUTTON");
		viewMenu.add(item);

		item =  new JMenuItem(Translator.translate("START_DATE"));
		item.setName("START_DATE_BUTTON");
		viewMenu.add(item);

		item =  new JMenuItem(Translator.translate("END_DATE"));
		item.setName("END_DATE_BUTTON");
		viewMenu.add(item);

	}

	/**
	 * Each colour item is named so the controller can bind it. The colours it sets come back as
	 * the colour update messages handled in updateView.
	 */
	public void buildFormatMenu(JMenu formatMenu) {
		formatMenu.removeAll();
		JMenuItem item = new JMenuItem(Translator.translate("PROFILE_COLOR"));
		item.setName("PROFIL_COLOR_BUTTON");
		formatMenu.add(item);

		item = new JMenuItem(Translator.translate("NON_APPLICABLE_COLOR"));
		item.setName("NON_APPLICABLE_COLOR_BUTTON");
		formatMenu.add(item);

	}

	/**
	 * Tape names come from the PROJECT data model and are sorted alphabetically. Each tape gets
	 * one item under ALLOCATE_TAPES, named ALLOCATE_<name> and bound to allocateTapes, and one
	 * under GENERATE_LIBRI, named GENERATE_<name> and bound to generateLibri.
	 */
	public void buildTapesMenu(JMenu tapesMenu) {
		tapesMenu.removeAll();
		List<Node> elementTapes = ((ProjectData) getContext().getInput(
				DataModelManager.class).getDataModel("PROJECT"))
				.getTableTapes();
		ArrayList<String> names = new ArrayList<String>();
		for (Node tape : elementTapes) {
			names.add(tape.getName());
		}
		Collections.sort(names);
		JMenu submenu1 = new JMenu(Translator.translate("ALLOCATE_TAPES"));
		JMenu submenu2 = new JMenu(Translator.translate("GENERATE_LIBRI"));
		tapesMenu.add(submenu1);
		tapesMenu.add(submenu2);
		String name;
		for (int i = 0; i < names.size(); i++) {
			JMenuItem item2 = new JMenuItem(names.get(i));
			name = "ALLOCATE_" + names.get(i);
			item2.setName(name);
			submenu1.add(item2);
			((ProductionBoardController) getController()).addTargetAction(
					_mask.getName(), name, ActionListener.class,
					"allocateTapes");

			item2 = new JMenuItem(names.get(i));
			name = "GENERATE_" + names.get(i);
			item2.setName(name);
			submenu2.add(item2);
			((ProductionBoardController) getController()).addTargetAction(
					_mask.getName(), name, ActionListener.class,
					"generateLibri");
		}

	}

	@Override
	protected ControllerI createDefaultController() {
		// The controller gets the same mask and model as the view, and setView gives it a
		// reference back to this view.
		ProductionBoardController ctrl = new ProductionBoardController(
				(GDContext) getContext(), _mask, (ProductionBoardModel) getModel());
		ctrl.setView(this);
		return ctrl;
	}

	@Override
	protected Component createSource(Object arg0) {
		return null;
	}

	@Override
	protected void createSubComponent() {
	}

	@Override
	protected ModelI createModel() {
		// The model is kept in _model because createTable, getData and the selection methods all
		// read it. It must exist before createTable runs.
		_model = new ProductionBoardModel((GDContext) getContext(),
				_processMgr);
		return _model;
	}

	@Override
	protected void createTable() {

		try {
			_sortTableModel = new ProductionBoardTableModel(_model, this);
			JPanel panel = (JPanel) _mask
					.getComponent("PRODUCTION_BOARD_PANEL");

			// The frozen table keeps 2 columns locked. The locked part becomes the profile table
			// (lock and name) and the scrolling part becomes the jobs table (one column per
			// model). The names set below are the keys that updateView uses through the mask.
			_frozenTable = new FrozenTable(_sortTableModel, 2,
					new FrozenTableSelectionModel());
			_frozenTable.setName("FROZEN_TABLE");
			panel.add(_frozenTable, BorderLayout.CENTER);
			_table = _frozenTable.getLockedTable();

			_table.setName("PROFILS_TABLE");
			_jobsTable = _frozenTable.getScrollTable();
			_jobsTable.setName("JOBS_TABLE");
			_jobsTable.getTableHeader().setName("JOBS_TABLE_HEADER");
			_profilsTabRenderer = new ProductionBoardTableRenderer(_model);
			ConfigI config = ((GDContext) getContext()).getConfig();
			// These defaults apply only when there is no configuration. When one exists, both
			// colours are read from the productionBoard-Profiles and productionBoard-NonApplicable
			// parameters.
			Color firstRegColor = Color.WHITE;
			Color nonApplicableColor = new Color(36, 67, 96);
			if (config != null) {
				String stringColor = config
						.getParameter("productionBoard-Profiles");
				firstRegColor = ConfigColor.getColorFromString(stringColor);
				stringColor = config
						.getParameter("productionBoard-NonApplicable");
				nonApplicableColor = ConfigColor.getColorFromString(stringColor);
			}
			_profilsTabRenderer.setFirstRegColor(firstRegColor);
			_profilsTabRenderer.setColorNonApplicable(nonApplicableColor);
			_table.setDefaultRenderer(String.class, _profilsTabRenderer);
			_jobsTable.setDefaultRenderer(String.class, _profilsTabRenderer);

			ProductionBoardSortButtonRenderer sortProfils = _frozenTable
					.getLockedTableSorter();

			// The jobs header gets a popup listener without a sorter, while the profile header
			// gets the locked table's sort renderer, so sorting is driven from the profile side.
			ProductionBoardHeaderListener popupJobs = new ProductionBoardHeaderListener(
					_jobsTable.getTableHeader(), null, new JPopupMenu(), this);
			ProductionBoardHeaderListener popupProfils = new ProductionBoardHeaderListener(
					_table.getTableHeader(), sortProfils, new JPopupMenu(),
					this);

			_jobsTable.getTableHeader().addMouseListener(popupJobs);
			_table.getTableHeader().addMouseListener(popupProfils);

			// Fills the column map from the initial headers by matching the text before '#' to
			// each model's name. The first model with that name wins, and headers with no '#' are
			// skipped.
			TableColumn tabColumn = null;
			TableColumnModel columnModel = _jobsTable.getColumnModel();
			Enumeration<TableColumn> enumer = columnModel
					.getColumns();
			while (enumer.hasMoreElements()) {
				tabColumn = enumer.nextElement();
				String title = (String) tabColumn.getHeaderValue();
				if (title == null || title.indexOf("#") == -1) {
					continue;
				}
				String fileNameRef = title.substring(0, title.indexOf("#"));
				List<Node> list = _model.getModels();
				for (Node node : list) {
					String fileName = node.getName();
					if (fileName.equals(fileNameRef)) {
						_hashMap.put(node, tabColumn);
						break;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error("error create table", e);
		}
	}

	public void updateTables() {
		_table.repaint();
		_jobsTable.repaint();
	}

	public void updateTablesBis() {
		_table.getTableHeader().repaint();
		_table.repaint();
		_jobsTable.repaint();
	}

	@Override
	protected void sort(Vector index, int column, boolean isAscent) {
		// Sorts the row index vector with a column comparator that reads cell values back through
		// this view.
		Collections.sort(index, new ColumnComparator(column, isAscent, this));
	}

	/**
	 * rindex is a model row into the profile list. Any exception is logged and gives an empty
	 * cell.
	 */
	@Override
	public Object getData(int rindex, int cindex) {
		try {
			if (cindex == 0) {
				List<Profil> profiles = _model.getAsproProfiles();
				Profil profile = profiles.get(rindex);
				return _model.getProfileLock(profile);
			} else if (cindex == 1) {
				List<Profil> profiles = _model.getAsproProfiles();
				Profil profile = profiles.get(rindex);
				return profile.getName();
			} else {

				List<Profil> profiles = _model.getAsproProfiles();
				Profil profile = profiles.get(rindex);
				String modelName = _model.getProcessManager().getModelName(
						cindex - 2);
				List<Job> dataJobsRef = _model.getDataForProfileAndModel(
						profile, modelName);
				if (dataJobsRef == null || dataJobsRef.size() == 0) {
					return "";
				}
				String value = "";
				String typeView = _model.getProcessManager().getView();
				List<Job> dataJobs = new ArrayList<Job>();
				// In the "last_jobs" view only the first job whose number is not -5 is kept. In
				// every other view all jobs are passed on.
				if (typeView.equals("last_jobs")) {
					for (int k = 0; k < dataJobsRef.size(); k++) {
						Job job = dataJobsRef.get(k);
						int jobNumber = job.getJob_number();
						if (jobNumber == -5) {
						} else {
							dataJobs.add(job);
							break;
						}
					}
				} else {
					dataJobs = dataJobsRef;
				}
				String typeViewInProd = _model.getTypeView();
				Job job = null;

				Vector<String> interim = new Vector<String>();
				int size = dataJobs.size();
				int job_nb;
				int index = 1;
				// The default view pushes a status and a job number for each job and formats them
				// in pairs. For example, two jobs give four entries and two groups. The other view
				// types push one value per job and format groups of one. An unknown view type
				// returns an empty string.
				if (typeViewInProd.equals("type_default")) {
					for (int k = 0; k < size; k++) {
						job = dataJobs.get(k);
						job_nb = job.getJob_number();
						if (job_nb == -5) {
							continue;
						} else {
							interim.addElement((job.getStatus_exec()));
							interim.addElement(Integer.toString(job
									.getJob_number()));
						}
					}
					index = 2;
					value = createHTMValue(interim, index);
				} else if (typeViewInProd.equals("Run Number")) {
					for (int k = 0; k < size; k++) {
						job = dataJobs.get(k);
						job_nb = job.getJob_number();
						if (job_nb == -5) {
							continue;
						} else {
							interim.addElement(Integer.toString(job
									.getJob_runnumber()));
						}
					}
					value = createValue(interim, index);
				} else if (typeViewInProd.equals("Job Number")) {
					for (int k = 0; k < size; k++) {
						job = dataJobs.get(k);
						job_nb = job.getJob_number();
						if (job_nb == -5) {
							continue;
						} else {
							interim.addElement(String
									.valueOf(job.getJob_number()));
						}
					}
					value = createValue(interim, index);
				} else if (typeViewInProd.equals("Status Exec")) {
					for (int k = 0; k < size; k++) {
						job = dataJobs.get(k);
						job_nb = job.getJob_number();
						if (job_nb == -5) {
							continue;
						} else {
							interim.addElement(job.getStatus_exec());
						}
					}
					value = createHTMValue(interim, index);
				} else if (typeViewInProd.equals("Start Date")) {
					for (int k = 0; k < size; k++) {
						job = dataJobs.get(k);
						job_nb = job.getJob_number();
						// Jobs without a start date are skipped as well as jobs numbered -5. The
						// End Date branch below does the same with the end date.
						if (job_nb == -5 || job.getJob_start() == null) {
							continue;
						} else {
							interim.addElement(job.getJob_start().toString());
						}
					}
					value = createValue(interim, index);
				} else if (typeViewInProd.equals("End Date")) {
					for (int k = 0; k < size; k++) {
						job = dataJobs.get(k);
						job_nb = job.getJob_number();
						if (job_nb == -5 || job.getJob_end() == null) {
							continue;
						} else {
							interim.addElement(job.getJob_end().toString());
						}
					}
					value = createValue(interim, index);
				}
				return value;
			}
		} catch (Exception e) {
			LOGGER.error("getData: " + e);
			return "";
		}
	}

	/**
	 * Joins the entries in groups of nb, each followed by "; ", and then drops the final
	 * character. For example, ["3","5"] with nb 1 builds "3; 5; " and returns "3; 5;". Entries
	 * past the last full group are ignored.
	 */
	public String createValue(Vector<String> info, int nb) {
		if (info.size() == 0) {
			return "";
		}
		String data = "";
		String d;
		int index = info.size() / nb;
		for (int k = 0; k < index; k++) {
			for (int j = 0; j < nb; j++) {
				d = info.elementAt(k * nb + j);
				data = data + d + "; ";
			}
		}
		return data.substring(0, data.length() - 1);
	}

	/**
	 * Builds an HTML cell. Within a group, each entry is translated and joined with "_", and an
	 * entry whose status has an Err_, Ok_ or Sub_ prefix, or appears in the matching JobData list,
	 * is preceded by a font tag with that group's colour. Each group ends with ";  </font>".
	 */
	private String createHTMValue(Vector<String> info, int nb) {
		if (info.size() == 0) {
			return "";
		}
		String data = "<html>";
		String d;
		int index = info.size() / nb;
		String font_color;
		for (int k = 0; k < index; k++) {
			for (int j = 0; j < nb; j++) {
				d = info.elementAt(k * nb + j);
				font_color = "";
				if (d.startsWith("Err_")
						|| JobData.errStatusList.contains(d)) {
					font_color = "<font color=#dc0404>";
				} else if (d.startsWith("Ok_")
						|| JobData.okStatusList.contains(d)) {
					font_color = "<font color=#165786>";
				} else if (d.startsWith("Sub_")
						|| JobData.submittedStatusList.contains(d)) {
					font_color = "<font color=#000000>";
				} else {
					font_color = "";
				}
				String translatedStatus = Translator.translate(d);
				data = data + font_color + translatedStatus + "_";
			}
			// Removes the trailing "_" left by the last entry of the group before the separator is
			// added.
			data = data.substring(0, data.length() - 1);
			data = data + ";  </font>";
		}
		return data + "</html>";
	}

	@Override
	public int getNbData() {
		// The row count equals the number of profiles, which matches the profile list that getData
		// and the selection methods index.
		return _model.getNbProfiles();
	}

	@Override
	public void setData(int i, int j, Object o) {
	}

	public ProcessManager getProcessMgr() {
		return _processMgr;
	}

	public void setProcessMgr(ProcessManager processMgr) {
		_processMgr = processMgr;
	}
}
