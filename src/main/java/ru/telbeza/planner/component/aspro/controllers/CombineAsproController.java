/*
 * Drives a dialog where the user moves tables from an "all tables" viewer into a "selected tables"
 * viewer, orders them, previews their profiles in a third viewer, and on OK builds a combined
 * table from them. The constructor binds the named buttons, the OK/Cancel buttons and window
 * events to the do* handlers. doCombine refreshes two fields: the ordered table list
 * (setTableAssociation) and the selected profiles grouped by parent id (getSelectionInTree).
 * createTableAssociation later reads those fields through getNameProfiles, so OK uses whatever the
 * last Combine press captured. After the model call, the menu bar of the mask named by
 * setParentMask is refreshed.
 */
package ru.telbeza.planner.component.aspro.controllers;

import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewer;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.gui.MenuBarGUI;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.CombineAsproView;
import ru.telbeza.planner.component.aspro.views.CombineTableModelElement;
import ru.telbeza.planner.component.common.GDComponent;
import ru.telbeza.planner.component.common.GedeonController;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

/**
 * class de controle du service combine aspro
 */
public class CombineAsproController extends GedeonController implements
		SubscriberI {
	private static final Logger LOGGER = Logger
			.getLogger(CombineAsproController.class);
	/**
	 * Model shared with the rest of the component; it receives the table order, the profile
	 * selection and the final creation request.
	 */
	private AsproModel _model;
	/**
	 * Name of the mask that holds the ASPRO menu bar; stays null until setParentMask is called,
	 * and updateMenuInTable returns -1 while it cannot be resolved.
	 */
	private String _parentMask;
	/**
	 * Cached content of the selected-tables viewer, refreshed by setTableAssociation and doCombine
	 * and read by getNameProfiles; it is null until one of them has run.
	 */
	private List<ElementModelI> dataSelectedTable = null;
	/** liste des profils selectionnes */
	private HashMap<Integer, List<Profil>> _selectedProfiles = null;

	/**
	 * Bindings are registered here, so the mask for maskName must already exist when the
	 * controller is built.
	 */
	public CombineAsproController(GDContext ctx, AsproModel model,
			String maskName) {
		super(ctx, maskName);
		// memoriser le modele
		_model = model;
		addTargetActions();
	}

	public boolean start() {
		return true;
	}

	/**
	 * Named buttons are looked up in this controller's own mask, while OK, Cancel and window
	 * events come straight from the root GenericDialog.
	 */
	public void addTargetActions() {
		GenericDialog dialog = (GenericDialog) getMask().getRootComponent();
		String maskName = getMaskName();

		addTargetAction(maskName, "RIGHT_BUTTON", ActionListener.class,
				"doRight");
		addTargetAction(maskName, "LEFT_BUTTON", ActionListener.class,
				"doLeft");
		addTargetAction(maskName, "DOWN_BUTTON", ActionListener.class,
				"doDown");
		addTargetAction(maskName, "UP_BUTTON", ActionListener.class, "doUp");
		addTargetAction(maskName, "COMBINE_BUTTON", ActionListener.class,
				"doCombine");

		addTargetAction(dialog.getOkButton(), ActionListener.class, "doOk");
		addTargetAction(dialog.getCancelButton(), ActionListener.class,
				"doCancel");
		addTargetAction(dialog, WindowListener.class, "doClose");

	}

	/**
	 * Moves the rows selected in the selected-tables viewer back to the all-tables viewer; both
	 * maps are keyed by element name, and both viewers are reset only when something was selected.
	 */
	public void doLeft(Message message) {
		try {
			CombineAsproView view = (CombineAsproView) getView();
			ElementViewer viewAllTable = view.getElementViewerAllTab();
			ElementViewerModel modelAllTable = (ElementViewerModel) viewAllTable
					.getModel();
			Map<String, ElementModelI> dataAllTable = modelAllTable
					.getContentMap();
			ElementViewer viewSelectedTable = view.getElementViewerSelTab();
			ElementViewerModel modelSelectedTable = (ElementViewerModel) viewSelectedTable
					.getModel();
			Map<String, ElementModelI> dataSelectedTable = modelSelectedTable
					.getContentMap();
			List<ElementModelI> selectionSelectedTable = viewSelectedTable
					.getSelection();
			if (selectionSelectedTable.size() > 0) {
				for (int i = 0; i < selectionSelectedTable.size(); i++) {
					CombineTableModelElement selection = (CombineTableModelElement) selectionSelectedTable
							.get(i);
					if (selection.getNode() != null) {
						// Rows without a node, or already present in the all-tables map, stay
						// where they are.
						if (!dataAllTable.containsValue(selection)) {
							dataAllTable.put(selection.getName(), selection);
							dataSelectedTable.remove(selection.getName());
						}
					}
				}
				viewSelectedTable.setContent(dataSelectedTable,
						"Selected Tables");
				viewAllTable.setContent(dataAllTable, "All Tables");
			}
		} catch (Exception e) {
			LOGGER.error("doLeft:", e);
		}
	}

	/**
	 * Mirror of doLeft: moves rows selected in the all-tables viewer into the selected-tables
	 * viewer, keyed by name.
	 */
	public void doRight(Message message) {
		try {
			CombineAsproView view = (CombineAsproView) getView();
			ElementViewer viewAllTable = view.getElementViewerAllTab();
			ElementViewerModel modelAllTable = (ElementViewerModel) viewAllTable
					.getModel();
			Map<String, ElementModelI> dataAllTable = modelAllTable
					.getContentMap();
			ElementViewer viewSelectedTable = view.getElementViewerSelTab();
			ElementViewerModel modelSelectedTable = (ElementViewerModel) viewSelectedTable
					.getModel();
			Map<String, ElementModelI> dataSelectedTable = modelSelectedTable
					.getContentMap();
			List<ElementModelI> selectionAllTable = viewAllTable
					.getSelection();
			if (selectionAllTable.size() > 0) {
				for (int i = 0; i < selectionAllTable.size(); i++) {
					CombineTableModelElement selection = (CombineTableModelElement) selectionAllTable
							.get(i);
					// A row already shown on the selected side is skipped entirely, so it is not
					// removed from the all-tables map either.
					if (!dataSelectedTable.containsValue(selection)) {
						Node table = selection.getNode();
						// A row whose node is null is not added to the selected map but is still
						// removed from the all-tables map on the next step.
						if (table != null) {
							dataSelectedTable.put(selection.getName(),
									selection);
						}
						dataAllTable.remove(selection.getName());
					}
				}
				viewSelectedTable.setContent(dataSelectedTable,
						"Selected Tables");
				viewAllTable.setContent(dataAllTable, "All Tables");
			}

		} catch (Exception e) {
			LOGGER.error("doRight: ", e);
		}
	}

	/**
	 * Moves each selected row one place up in the ordered content list, then pushes the reordered
	 * list back to the viewer.
	 */
	public void doUp(Message message) {
		try {
			CombineAsproView view = (CombineAsproView) getView();
			ElementViewer viewSelectedTable = view.getElementViewerSelTab();
			ElementViewerModel modelSelectedTable = (ElementViewerModel) viewSelectedTable
					.getModel();
			List<ElementModelI> dataSelectedTable = modelSelectedTable
					.getContent();
			List<ElementModelI> selectionSelectedTable = viewSelectedTable
					.getSelection();
			if (selectionSelectedTable.size() > 0) {
				for (int i = 0; i < selectionSelectedTable.size(); i++) {
					ElementModelI selection = selectionSelectedTable.get(i);
					for (int j = 0; j < dataSelectedTable.size(); j++) {
						ElementModelI modelI = dataSelectedTable.get(j);
						if (modelI.equals(selection)) {
							// A row already at index 0 stays put; the k loop runs exactly once, so
							// this is a single swap with the previous element.
							if (j >= 1) {
								int l = j - 1;
								// Example: list [X,A,B] with A then B selected: A swaps to give
								// [A,X,B], then B swaps to give [A,B,X]; the scan goes on past the
								// swapped slot, so a moved row is not met again.
								for (int k = j; k > l; k--) {
									ElementModelI previousElement = dataSelectedTable
											.get(k - 1);
									dataSelectedTable.set(k - 1,
											dataSelectedTable.get(k));
									dataSelectedTable.set(k, previousElement);
								}
							}
						}
					}
				}
				viewSelectedTable.setContent(dataSelectedTable,
						"Selected Tables");
			}
		} catch (Exception e) {
			LOGGER.error("doUp: ", e);
		}
	}

	/**
	 * Moves each selected row one place down; the selection is walked from its end so that
	 * neighbouring rows do not overtake one another.
	 */
	public void doDown(Message message) {
		try {
			CombineAsproView view = (CombineAsproView) getView();
			ElementViewer viewSelectedTable = view.getElementViewerSelTab();
			ElementViewerModel modelSelectedTable = (ElementViewerModel) viewSelectedTable
					.getModel();
			List<ElementModelI> dataSelectedTable = modelSelectedTable
					.getContent();
			List<ElementModelI> selectionSelectedTable = viewSelectedTable
					.getSelection();
			if (selectionSelectedTable.size() > 0) {
				// Example: list [A,B,X] with A and B selected: B goes first giving [A,X,B], then A
				// giving [X,A,B].
				for (int i = selectionSelectedTable.size() - 1; i >= 0; i--) {
					ElementModelI selection = selectionSelectedTable.get(i);
					for (int j = 0; j < dataSelectedTable.size(); j++) {
						ElementModelI modelI = dataSelectedTable.get(j);
						if (modelI.equals(selection)) {
							if (j < dataSelectedTable.size() - 1) {
								ElementModelI nextElement = dataSelectedTable
										.get(j + 1);
								dataSelectedTable.set(j + 1,
										dataSelectedTable.get(j));
								dataSelectedTable.set(j, nextElement);
								// Stops the scan after the swap; otherwise the same row would be
								// found again at j+1 and pushed to the end of the list.
								break;
							}
						}
					}
				}
				viewSelectedTable.setContent(dataSelectedTable,
						"Selected Tables");
			}
		} catch (Exception e) {
			LOGGER.error("doDown : ", e);
		}

	}

	/**
	 * Fills the combined-profile viewer from the first table whose profiles are relevant, after
	 * refreshing the table order and the profile selection that createTableAssociation will use
	 * later.
	 */
	public void doCombine(Message message) {
		try {
			// Must run before the content is read below, because it also sends the current table
			// order to the model.
			setTableAssociation();
			getSelectionInTree();
			CombineAsproView view = (CombineAsproView) getView();
			ElementViewer viewSelectedTable = view.getElementViewerSelTab();
			ElementViewerModel modelSelectedTable = (ElementViewerModel) viewSelectedTable
					.getModel();
			dataSelectedTable = modelSelectedTable.getContent();
			List<Profil> profiles = null;
			Map<String, ElementModelI> combineTab = new HashMap<String, ElementModelI>();
			if (_selectedProfiles == null) {
				if (dataSelectedTable.size() > 0) {
					// Runs only once, so with no profile selection the preview shows the full
					// profile list of the first selected table only.
					for (int i = 0; i < 1; i++) {
						CombineTableModelElement tableModel = (CombineTableModelElement) dataSelectedTable
								.get(i);
						for (Profil pr : _model
								.getProfilesFromTable(tableModel.getNode())) {
							CombineTableModelElement tabEl = new CombineTableModelElement(
									pr);
							combineTab.put(tabEl.getName(), tabEl);
						}
					}
					ElementViewer viewComb = view.getElementViewerCombTab();
					viewComb.setContent(combineTab, "Selected Tables");
				}
			} else {
				// With a profile selection, the preview uses the first table in display order
				// whose node id has an entry in the map.
				if (dataSelectedTable.size() > 0) {
					int n = 0;
					CombineTableModelElement tableModel = (CombineTableModelElement) dataSelectedTable
							.get(n);
					profiles = _selectedProfiles
							.get(tableModel.getNode().getId());
					// Skips tables that have no selected profiles; if no table matches, get runs
					// past the end and the resulting exception is logged by the catch below.
					while (profiles == null) {
						tableModel = (CombineTableModelElement) dataSelectedTable
								.get(++n);
						profiles = _selectedProfiles.get(tableModel.getNode()
								.getId());
					}

					for (Profil pr : profiles) {
						CombineTableModelElement tabEl = new CombineTableModelElement(
								pr);
						// Each preview row records the index of the table it came from in the
						// ordered list.
						tabEl.setOrder(n);
						combineTab.put(tabEl.getName(), tabEl);
					}

					ElementViewer viewComb = view.getElementViewerCombTab();
					viewComb.setContent(combineTab, "Selected Tables");
				}
			}

		} catch (Exception e) {
			LOGGER.error("doCombine : ", e);
		}

	}

	/**
	 * Rebuilds _selectedProfiles from the rows selected in the selected-tables viewer, grouping
	 * profile rows by their parent id; null means no profile rows were picked, so whole tables are
	 * used.
	 */
	public void getSelectionInTree() {

		try {
			_selectedProfiles = null;
			_model.setSelectedProfiles(_selectedProfiles);
			CombineAsproView view = (CombineAsproView) getView();
			ElementViewer viewSelectedTable = view.getElementViewerSelTab();
			List<ElementModelI> selection = viewSelectedTable.getSelection();
			int indexTable = 0;
			// The model gets the new map before it is filled; later puts go into that same map
			// instance.
			if (selection != null && selection.size() != 0) {
				_selectedProfiles = new HashMap<Integer, List<Profil>>();
				_model.setSelectedProfiles(_selectedProfiles);
				for (ElementModelI element : selection) {
					CombineTableModelElement el = (CombineTableModelElement) element;
					Profil selec = el.getProfil();
					// Also false when getProfil returns null; such rows are counted as table rows
					// instead of profiles.
					if (selec instanceof Profil) {
						int idParent = el.getId_parent();
						List<Profil> profiles = _selectedProfiles.get(idParent);
						if (profiles == null) {
							profiles = new ArrayList<Profil>();
						}
						profiles.add(selec);
						_selectedProfiles.put(idParent, profiles);
					} else {
						indexTable++;
					}
				}
			}
			// When every selected row is a table, or nothing is selected (0 equals 0), no profile
			// filter applies. A null selection makes size() throw, and the catch also resets to
			// null.
			if (indexTable == selection.size()) {
				_selectedProfiles = null;
				_model.setSelectedProfiles(_selectedProfiles);
			}
		} catch (Exception e) {
			_selectedProfiles = null;
			_model.setSelectedProfiles(_selectedProfiles);
			LOGGER.error("getSelection : ", e);
		}
	}

	public List<ElementModelI> getDataSelectedTable() {
		return dataSelectedTable;
	}

	public void setDataSelectedTable(List<ElementModelI> dataSelectedTable) {
		this.dataSelectedTable = dataSelectedTable;
	}

	/**
	 * The dialog is hidden only when creation returns 0; on -1 it stays open so the user can fix
	 * the name.
	 */
	public void doOk(Message message) {
		int status = createTableAssociation();
		if (status == 0) {
			((GDComponent) getView()).setVisible(false);
		}

	}

	public void doCancel(Message message) {
		((GDComponent) this.getView()).setVisible(false);
	}

	public void receive(Message message) {
	}

	/**
	 * Cree la table d'association a partir des tables selectionnees
	 * 
	 * @return 0 en cas de succes, -1 sinon
	 */
	public int createTableAssociation() {
		// Validates the name typed in TABLE_NAME, prompting until the project accepts it, then
		// asks the model to build the table with one "LineNumber" register and the combined
		// profile names.
		try {
			int status = 0;
			Mask mask = this.getMask();
			ProjectData projectData = this.getProjectData();
			JDialog frame = (JDialog) mask.getRootComponent();
			JTextField textTableName = (JTextField) mask
					.getComponent("TABLE_NAME");

			// A blank or whitespace-only name skips everything and falls through to the error
			// message, returning -1.
			if ((textTableName.getText() != null)
					&& !textTableName.getText().trim().isEmpty()) {
				// verifier que le nom ne contient pas des caracteres interdits
				// pour BD
				Node parentNode = projectData.getParent(_model.getNode());
				String tableName = textTableName.getText().trim();

				// Uniqueness is checked under the parent of the model's node; 0 means accepted,
				// and this loop only adjusts the name for -4, -3 and -1.
				int checkstat = projectData.checkChildUnicity(parentNode,
						"table", "profiles", tableName);
				while (checkstat != 0) {
					// For -4 the user is offered the name with spaces replaced by underscores;
					// cancelling the prompt returns -1, and the new name is rechecked at once, so
					// the next test can still catch a clash.
					if (checkstat == -4) {

						String tableName2 = tableName.replace(" ", "_");
						tableName = JOptionPane.showInputDialog(
								frame,
								Translator.translate("BLANKS_IN")
										+ " '"
										+ tableName
										+ "' "
										+ Translator
												.translate("HAVE_BEEN_REPLACED_WITH_TYPE_OK"),
								tableName2);
						if (tableName == null) {
							return -1;
						}
						textTableName.setText(tableName);
						checkstat = projectData.checkChildUnicity(parentNode,
								"table", "profiles", tableName);
					}
					// A clash with the model's current table name is accepted as-is; any other
					// clash proposes the name with "_copy" appended.
					if (checkstat == -3 || checkstat == -1) {
						if (tableName.equals(_model.getTableName())) {
							checkstat = 0;
						} else {
							tableName = JOptionPane
									.showInputDialog(
											frame,
											Translator
													.translate("ASPRO_TABLE")
													+ " '"
													+ tableName
													+ "' "
													+ Translator
															.translate("ALREADY_EXIST_ENTER_NEW_NAME"),
											tableName + "_copy");
							if (tableName == null) {
								return -1;
							}
							textTableName.setText(tableName);
							checkstat = projectData
									.checkChildUnicity(parentNode,
											"table", "profiles",
											tableName);
						}
					}
				}
				// One fixed register called "LineNumber"; nbRegisters must match the vector's
				// size.
				Vector<String> nameRegisters = new Vector<String>();
				nameRegisters.add("LineNumber");
				int nbRegisters = 1;
				// Depends on dataSelectedTable and _selectedProfiles from the last doCombine; if
				// OK is pressed without one, the cached list may be null.
				Vector<String> nameProfiles = getNameProfiles();
				_model.createTabAssociation(tableName, "profiles",
						nameRegisters, nameProfiles, nbRegisters,
						_selectedProfiles);
				// The menu refresh runs only after the model call, so a -1 here still leaves the
				// table created.
				int st = updateMenuInTable(nameProfiles, nameRegisters);
				if (st == -1) {
					JOptionPane
							.showInputDialog(frame,
									Translator
											.translate("ASPRO_CANNOT_UPDATE_TABLE_MENU_MSG"));
					return st;
				}
				return status;
			}
			// nom de table non renseigne
			JOptionPane.showMessageDialog(frame,
					Translator.translate("ENTER_NEW_NAME"),
					Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
			return -1;
		} catch (Exception e) {
			LOGGER.error("create Association: ", e);
			return -1;
		}
	}

	/**
	 * Finds the parent mask's menu bar and its GUI helper, updates menu sensitivity and rebuilds
	 * the association-table menu; returns -1 only when the parent mask is not registered.
	 */
	public int updateMenuInTable(Vector<String> nameProfiles,
			Vector<String> nameRegisters) {
		int status = 0;
		Mask mask = MaskManager.instance().get(this.getParentMask());
		if (mask == null) {
			return -1;
		}
		JMenuBar menuBar = (JMenuBar) mask.getComponent("ASPRO_MENU_BAR");
		MenuBarGUI menuBarGUI = (MenuBarGUI) mask
				.getComponent("ASPRO_MENU_BAR_GUI");
		// Flags are true when the list is empty, e.g. no combined profile names gives isEmptyP
		// true.
		boolean isEmptyP = nameProfiles.size() > 0 ? false : true;
		boolean isEmptyR = nameRegisters.size() > 0 ? false : true;
		menuBarGUI.setSensitive(isEmptyP, isEmptyR, getContext()
				.isProjectEditable());
		menuBarGUI.setMenuForAssocationTable();
		menuBar.validate();
		return status;
	}

	/**
	 * Caches the selected-tables content in the field and sends the model the list of table nodes
	 * in display order.
	 */
	public void setTableAssociation() {
		try {
			CombineAsproView view = (CombineAsproView) getView();
			ElementViewer viewSelectedTable = view.getElementViewerSelTab();
			ElementViewerModel modelSelectedTable = (ElementViewerModel) viewSelectedTable
					.getModel();
			dataSelectedTable = modelSelectedTable.getContent();
			List<Node> orderTable = new ArrayList<Node>();
			for (int i = 0; i < dataSelectedTable.size(); i++) {
				CombineTableModelElement tab = (CombineTableModelElement) dataSelectedTable
						.get(i);
				orderTable.add(tab.getNode());
			}
			// transmettre l'ordre des tables au modele
			_model.setOrderTables(orderTable);

		} catch (Exception e) {
			LOGGER.error("setTableAssociation: ", e);
		}

	}

	/**
	 * Builds every combination of profile names, one from each selected table in display order,
	 * joined with "_"; the first table varies slowest. Returns null if any step throws.
	 */
	public Vector<String> getNameProfiles() {
		Vector<String> profiles = new Vector<String>();// liste contenant tous
														// les noms des
														// profils combines
		try {
			List<Profil> profilesParent = null;// profils de la table dite
												// parent
			int size = 1;// taille de la liste finale profils
			// compter combien de profils existent dans les tables selectionnees
			if (_selectedProfiles == null) {
				// size is the product of the list sizes, e.g. 2 and 3 profiles give 6; a null list
				// is skipped, while an empty one makes size 0 and the result empty.
				for (int i = 0; i < dataSelectedTable.size(); i++) {
					CombineTableModelElement tab = (CombineTableModelElement) dataSelectedTable
							.get(i);
					profilesParent = _model.getProfilesFromTable(tab.getNode());
					if (profilesParent != null) {
						size = size * profilesParent.size();
					}
				}
			} else {
				for (int i = 0; i < dataSelectedTable.size(); i++) {
					CombineTableModelElement tab = (CombineTableModelElement) dataSelectedTable
							.get(i);
					profilesParent = _selectedProfiles.get(tab.getNode()
							.getId());
					if (profilesParent != null) {
						size = size * profilesParent.size();
					}
				}
			}
			// creer la liste des noms des profils combines
			if (_selectedProfiles == null) {
				// Each table writes its names into the result in blocks whose length k is the
				// product of the counts of the later tables, repeating its whole list until size
				// slots are covered.
				for (int i = 0; i < dataSelectedTable.size(); i++) {
					CombineTableModelElement tab = (CombineTableModelElement) dataSelectedTable
							.get(i);
					profilesParent = _model.getProfilesFromTable(tab.getNode());
					if (profilesParent != null) {
						for (int v = 0; v < size;) {
							for (int j = 0; j < profilesParent.size(); j++) {
								int k = 1;
								Profil pr = profilesParent.get(j);
								String name = pr.getName();
								for (int index = i + 1; index < dataSelectedTable
										.size(); index++) {
									tab = (CombineTableModelElement) dataSelectedTable
											.get(index);
									List<Profil> profilesChild = _model
											.getProfilesFromTable(tab.getNode());
									if (profilesChild != null) {
										k = k * profilesChild.size();
									}
								}
								// Example: tables [a,b] and [x,y,z]: for the first table k=3,
								// giving a,a,a,b,b,b; for the second k=1, appending x,y,z twice;
								// the result is a_x,a_y,a_z,b_x,b_y,b_z.
								for (int n = 0; n < k; n++) {
									try {
										// completer le nom deja present
										String nam = profiles.get(v + n);
										nam += "_" + name;
										profiles.set(v + n, nam);
									} catch (Exception e) {
										// Only the first table reaches this path: get fails on the
										// not-yet-existing slot, and add puts the name at that
										// slot.
										profiles.add((v + n), name);// premier
																	// nom a
																	// ce rang
									}
								}
								// Jumps to the next block; the outer v loop ends once all size
								// slots are covered.
								v += k;// avancer de k rangs
							}
						}
					}
				}
			} else {
				// Same construction as above, but each table's names come from its entry in the
				// selection map, and tables without an entry add nothing.
				for (int i = 0; i < dataSelectedTable.size(); i++) {
					CombineTableModelElement tab = (CombineTableModelElement) dataSelectedTable
							.get(i);
					profilesParent = _selectedProfiles.get(tab.getNode()
							.getId());
					if (profilesParent != null) {
						for (int v = 0; v < size;) {
							for (int j = 0; j < profilesParent.size(); j++) {
								int k = 1;
								Profil pr = profilesParent.get(j);
								String name = pr.getName();
								for (int index = i + 1; index < dataSelectedTable
										.size(); index++) {
									tab = (CombineTableModelElement) dataSelectedTable
											.get(index);
									List<Profil> profilesChild = _selectedProfiles.get(tab
											.getNode().getId());
									if (profilesChild != null) {
										k = k * profilesChild.size();
									}
								}
								for (int n = 0; n < k; n++) {
									try {
										// completer le nom deja present
										String nam = profiles.get(v + n);
										nam += "_" + name;
										profiles.set(v + n, nam);
									} catch (Exception e) {
										profiles.add((v + n), name);// premier
																	// nom a
																	// ce rang
									}
								}
								v += k;// avancer de k rangs
							}
						}
					}
				}
			}
			// Its length equals the size computed above, as long as every contributing list is
			// non-empty.
			return profiles;
		} catch (Exception e) {
			LOGGER.error("getNameProfiles : ", e);
			return null;
		}

	}

	public String getParentMask() {
		return _parentMask;
	}

	/**
	 * Must be set before OK is pressed, or updateMenuInTable cannot find the menu bar.
	 */
	public void setParentMask(String parentMask) {
		_parentMask = parentMask;
	}

	/**
	 * The message's user data carries the WindowEvent; only WINDOW_CLOSING passivates the
	 * controller, and other window events are ignored.
	 */
	public void doClose(Message message) {
		WindowEvent e = (WindowEvent) message.getUserData();
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			this.passivate();
		}
	}

}
