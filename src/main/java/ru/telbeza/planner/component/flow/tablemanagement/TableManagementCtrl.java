/*
 * Drives a panel that lists table nodes in a JXList and lets the user open, create, delete,
 * unshare, share and chart them. Buttons, mouse, keyboard and list selection are wired in
 * initActions, and each list selection is copied into the shared ProjectModel and sent as
 * CHANGE_SELECTION_SIGNAL. Table loading and deletion go through SimpleTaskMonitor, with
 * doBackgroundWork doing the work and doUIWork touching Swing afterwards. DELETE_DATA, INSERT_DATA
 * and UPDATE_DATA messages arrive in receive, which keeps the list model in step with the project.
 * initActions must run before the popup menu or the search can be used, since it creates
 * menuBuilder_ and highlighter_.
 */
package ru.telbeza.planner.component.flow.tablemanagement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.PatternPredicate;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.component.genericdialog.ValidatorI;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.component.swingutil.BackgroundTaskI;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.swingutil.SimpleTaskMonitor;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.aspro.controllers.AsproTableController;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.AsproTableView;
import ru.telbeza.planner.component.flow.command.CopyElementCommandBuilder;
import ru.telbeza.planner.component.flow.command.PasteMenuBuilder;
import ru.telbeza.planner.component.production.controller.ProductionBoardController;
import ru.telbeza.planner.component.production.gui.prod.ProductionGUI;
import ru.telbeza.planner.component.production.view.ProductionView;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.NodeComparator;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

/**
 * Implements SubscriberI so that the messaging service can deliver the three data messages
 * subscribed in initActions to receive.
 */
public class TableManagementCtrl extends GUIController implements SubscriberI {

	private static final Logger LOGGER = Logger.getLogger(TableManagementCtrl.class);
	
	/**
	 * Highlighter on the table list. It is created in initActions with a predicate that never
	 * matches, and doSearchNextOccurrence searches only when its predicate is a PatternPredicate.
	 */
	private ColorHighlighter highlighter_;
	
	/**
	 * Popup menu builder created by initMenuBuilder; it stays null until initActions has run.
	 */
	private MenuBuilder menuBuilder_;
	
	/**
	 * Builds the menu builder first, because doListMouseEvent relies on it. Buttons with a second
	 * method name are bound together with the check method of that name defined in this class.
	 */
	protected void initActions() {
		TableManagementPanel gui = (TableManagementPanel) getGUI();
		JXList list = gui.getList();
		
		initMenuBuilder();
		
		addTargetAction(this, "doListMouseEvent", list, MouseEvent.class);
		addTargetAction(this, "doClearSearch", gui.getClearSearchButton());
		addTargetAction(this, "doCreateTable", gui.getCreateTableButton());
		addTargetAction(this, "doDeleteTable", "checkSelection", gui.getDeleteTableButton(), true);
		addTargetAction(this, "doShareTable", "checkShareTable", gui.getShareTableButton(), true);
		addTargetAction(this, "doLaunchProdBoard", "checkSingleSelAndModel", gui.getProductionBoardButton(), true);
		addTargetAction(this, "doUnshareTable", "checkSelection", gui.getUnshareTableButton(), true);
		
		// Reacts only once a selection change has settled, so a drag selection updates the project
		// model a single time rather than at each step.
		list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					updateSelectionFromTableList();
					checkEnable();
				}
			}});
		
		// Enter, or Ctrl+O, opens every selected table, exactly as a double click does.
		list.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER || e.isControlDown() && e.getKeyCode() == KeyEvent.VK_O) {
					doOpenSelectedTables();
					checkEnable();
				}
			}});
		
		// Each of these names is handled by its own branch in receive.
		Messaging.instance().subscribe(this, "DELETE_DATA");
		Messaging.instance().subscribe(this, "UPDATE_DATA");
		Messaging.instance().subscribe(this, "INSERT_DATA");
		
		// Configure highlighter, in the case we want to "highlight" the content with e.g. a bold
		// text (HighlightPredicate -> true), not in the case we just want to search 
		// (HighlightPredicate -> false)
		highlighter_ = new ColorHighlighter(null, Color.RED);
		
		// Always false, so no cell is colored while the highlighter only serves searching.
		highlighter_.setHighlightPredicate(new HighlightPredicate() {

			public boolean isHighlighted(Component arg0, ComponentAdapter arg1) {
				return false;
			}});
		
		// Replaces any highlighters on the list, leaving this one as the only one.
		list.setHighlighters(new Highlighter[] {highlighter_});
	}
	
	/**
	 * Enable check for delete and unshare: true when at least one row is selected.
	 */
	public boolean checkSelection() {
		TableManagementPanel gui = (TableManagementPanel) getGUI();
		int[] sel = gui.getList().getSelectedIndices();
		
		return sel != null && sel.length > 0;
	}
	
	/**
	 * Enable check for sharing: true only when the view has a parent node whose type is not
	 * "project". With no parent node it returns false.
	 */
	public boolean checkShareTable() {
		TableManagementComponent view = (TableManagementComponent) getView();
		Node node = view.getParentNode();
		
		return (node != null)&& !node.getType().equals("project");
	}
	
	/**
	 * Enable check for the production board. It is true only for a single selected table whose
	 * parent folder has at least one associated model. Two selected rows, or a null or empty model
	 * list, give false.
	 */
	public boolean checkSingleSelAndModel() {
        TableManagementPanel gui = (TableManagementPanel) getGUI();
        Object[] sel = gui.getList().getSelectedValues();
        if (sel != null && sel.length == 1) {
            TableManagementModel model = (TableManagementModel) getView().getModel();
            Node table = (Node) sel[0];
            ProjectData pData = model.getProjectModel().getProjectData();
            boolean enable = true;
            List<Node> models = pData.getAssociatedModelsForParentFolder(table);
            if (models == null || models.size() == 0) enable = false;
            return enable;
        }
        return false;
    }
	
	/**
	 * Platforms raise the popup trigger on press or on release, so both are checked. A plain
	 * release with a click count of 2 opens the selected tables instead.
	 */
	public void doListMouseEvent(MouseEvent e) {
		// The popup trigger comes on press or on release, as the platform has it.
		if (e.getID() == MouseEvent.MOUSE_PRESSED || (e.getID() == MouseEvent.MOUSE_RELEASED && e.isPopupTrigger())) {
			if (e.isPopupTrigger()) {
				TableManagementPanel gui = (TableManagementPanel) getGUI();
				// locationToIndex gives -1 when the list is empty, and that case skips the
				// selection change.
				int row = gui.getList().locationToIndex(e.getPoint());
				if (row >= 0) {
					List<Object> l = Arrays.asList(gui.getList().getSelectedValues());
					Node table = (Node) ((GaiaListModel) gui.getList().getModel()).getElementAt(row);
					// A right click on a row that is already selected keeps a multi-row selection.
					// A right click elsewhere replaces the selection with that row and pushes the
					// change at once.
					if (!l.contains(table)) {
						gui.getList().setSelectedIndex(row);
						updateSelectionFromTableList();
					}
				}
				
				TableManagementComponent view = (TableManagementComponent) getView();				
				// The menu is rebuilt from the view context on each popup, so its entries reflect
				// the current selection.
				JPopupMenu popup = menuBuilder_.buildPopupMenu(view.getContext());
				
				popup.show(e.getComponent(), e.getX(), e.getY());
				
				checkEnable();
			}
		}
		else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			if (e.getClickCount() == 2) {
				doOpenSelectedTables();
				checkEnable();
			}
		}
	}
	
	/**
	 * Copies the list selection into the project model as Node objects, or clears that selection
	 * when nothing is selected. It then sends the raw selected-values array as the change signal.
	 */
	private void updateSelectionFromTableList() {
		TableManagementPanel gui = (TableManagementPanel) getGUI();
		Object[] sel = gui.getList().getSelectedValues();
		
		LOGGER.debug("Updating project model selection, using selection from tables list in the GUI (" + sel.length + " items)");
		
		TableManagementModel model = (TableManagementModel) getView().getModel();
		
		if (sel != null && sel.length > 0) {
			List<Node> selection = new ArrayList<Node>(sel.length);
			
			for (Object o : sel) {
				selection.add((Node) o);
			}
			
			model.getProjectModel().setSelection(selection);
		}
		else {
			model.getProjectModel().clearSelection();
		}
		
		send(TableManagementComponent.CHANGE_SELECTION_SIGNAL, sel);
	}
	
	/**
	 * Opens one table window for each selected row. A table whose window is already registered
	 * only has that frame brought to the front and restored. The others are loaded into
	 * AsproModels in a background task, and their views are created in doUIWork.
	 */
	private void doOpenSelectedTables() {
		TableManagementPanel gui = (TableManagementPanel) getGUI();
		Object[] selection = gui.getList().getSelectedValues();
		// multiple tables may be selected
		final List<Node> tablesToOpen = new ArrayList<Node>();
		
		TableManagementComponent view = (TableManagementComponent) getView();
		TableManagementModel model = (TableManagementModel) view.getModel();
		
		for (Object selectedItem : selection) {
			Node table = (Node) selectedItem;
			
			// The lookup key is the prefix plus the table id; a table with id 42 gives
			// ASPRO_TABLE_PANEL_42.
			Mask mask = MaskManager.instance().getLastMask("ASPRO_TABLE_PANEL_" + table.getId());
			
			if (mask == null) {
				tablesToOpen.add(table);
			}
			else {
				((JFrame) mask.getRootComponent()).toFront();
				((JFrame) mask.getRootComponent()).setExtendedState(Frame.NORMAL);
				
				LOGGER.debug("Aspro table already opened: " + table.getName());
			}
		}
		
		ContextI ctx = view.getContext();
		final GDContext context;
		
		// The view context is either a GDContext itself or one that yields a GDContext through
		// getInput.
		if (!(ctx instanceof GDContext)) {
			context = ctx.getInput(GDContext.class);
		}
		else {
			context = (GDContext) ctx;
		}
		
		// A Vector, whose methods are synchronized, because doBackgroundWork fills it and doUIWork
		// reads it.
		final List<AsproModel> asproModels = new Vector<AsproModel>();
		
		// load the tables in a background task
		final ProgressTracker tracker = new ProgressTracker(Translator.translate("LOADING_TABLE"));
		
		SimpleTaskMonitor stm = new SimpleTaskMonitor(gui, Translator.translate("OPEN_TABLE"), tracker);
		stm.startBackgroundTask(new BackgroundTaskI() {

			public String getName() {
				return Translator.translate("OPEN_TABLE");
			}

			// Cancellation is checked before each table, so a table that is already loading is
			// still finished.
			public void doBackgroundWork() {
				tracker.setProgress(Translator.translate("LOADING") + "...", 10);
				
				int n = tablesToOpen.size();
				
				for (int i=0; i<n; ++i) {
					if (tracker.isCanceled()) {
						return;
					}
					
					Node table = tablesToOpen.get(i);
					AsproModel asproModel = ModelFactory.createAsproModel(context, table);
					asproModel.setNode(table);
					asproModels.add(asproModel);
					// Progress runs from 10 to 90 across the tables. With n = 4 the steps are 30,
					// 50, 70 and 90, and DONE then sets 100. With n = 0 the loop never runs, so
					// nothing is divided by zero.
					tracker.setProgress(Translator.translate("LOADING") + " " + table.getName() + "...", 10 + 80 * (i + 1) / n);
				}
				
				tracker.setProgress(Translator.translate("DONE"), 100);
			}

			// Each loaded model gets its own AsproTableView, sharing this panel's project model.
			// Its controller is given the model's node.
			public void doUIWork() {
				for (AsproModel asproModel : asproModels) {
					AsproTableView tableComponent = new AsproTableView(context, null, model.getProjectModel(), asproModel);
					((AsproTableController) tableComponent.getController()).setNode(asproModel.getNode());
					tableComponent.setVisible(true);
				}
			}});
	}
	
	/**
	 * Searches from the row after the first selected index and wraps to the top when nothing
	 * matches. With row 3 selected, the search starts at 4, and if that finds nothing it restarts
	 * at 0. Without a selection nothing happens.
	 */
	public void doSearchNextOccurrence(ActionEvent e) {
		TableManagementPanel gui = (TableManagementPanel) getGUI();
		JXList list = gui.getList();
		
		int[] sel = list.getSelectedIndices();
		
		if (sel.length > 0) {
			// start search from the current selected index
			int index = sel[0];
			
			HighlightPredicate hp = highlighter_.getHighlightPredicate();
			
			// The pattern is taken from the current predicate and reinstalled as a
			// PatternPredicate on column 0, so matching cells are painted with the highlighter's
			// red color.
			if (hp instanceof PatternPredicate) {
				Pattern p = ((PatternPredicate) hp).getPattern();
				
				// "highlight" content matching given pattern
				highlighter_.setHighlightPredicate(new PatternPredicate(p, 0));
				
				// perform search
				int pos = list.getSearchable().search(p, index + 1);
				
				// if no match, start from the beginning
				if (pos == -1) {
					// The result of the wrapped search is not used; when it also fails, the list
					// is left as it is.
					list.getSearchable().search(p, 0);
				}
			}
		}
	}
	
	/**
	 * Empties the search field.
	 */
	public void doClearSearch(ActionEvent e) {
		TableManagementPanel gui = (TableManagementPanel) getGUI();
		gui.getSearchTextField().setText("");
	}
	
	/**
	 * Adds a new "table" node under the current parent, in both the project model and this list. A
	 * Swing Timer then polls every 100 ms on the event thread. Once the node has an id_oracle
	 * property, the timer stops and the table is selected and opened. After 30000 ms without one,
	 * the timer stops and an error is logged.
	 */
	public void doCreateTable(ActionEvent e) {
		TableManagementComponent view = (TableManagementComponent) getView();
		TableManagementModel model = (TableManagementModel) view.getModel();
		final TableManagementPanel gui = (TableManagementPanel) getGUI();
		
		// The new table is added to the project model under the current parent; it is selected
		// and opened once the server's message has brought its properties (id_oracle names its rows).
		final ProjectModel projectModel = model.getProjectModel();
		final Node createdTable = projectModel.addNode(model.getParentNode(), "table", 0, 0);
		model.addNode(createdTable);
		// Polling deadline: 30 seconds after the click.
		final long end = System.currentTimeMillis() + 30000;
		Timer timer = new Timer(100, null);
		timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				if (projectModel.getPropertyValue(createdTable, "id_oracle") != null) {
					((Timer) ev.getSource()).stop();
					gui.getList().setSelectedValue(createdTable, true);
					doOpenSelectedTables();
				} else if (System.currentTimeMillis() > end) {
					((Timer) ev.getSource()).stop();
					LOGGER.error("No id for the new table " + createdTable.getId());
				}
			}
		});
		timer.start();
	}
	
	/**
	 * Delete and unshare share one path that ends in ProjectModel.deleteNode for each selected
	 * node; only the dialog wording differs.
	 */
	public void doDeleteTable(ActionEvent e) {
		removeSelectedTables(Translator.translate("DELETE"), Translator.translate("DELETE_SELECTED_TABLES").toLowerCase());
	}
	
	public void doUnshareTable(ActionEvent e) {
		removeSelectedTables(Translator.translate("UNSHARE"), Translator.translate("UNSHARE_SELECTED_TABLES_FROM_FOLDER").toLowerCase());
	}

	/**
	 * Lists every selected table name, one per line, in a Yes/No confirmation dialog. Only YES
	 * goes on; No or closing the dialog changes nothing.
	 */
	private void removeSelectedTables(String shortAction, String longAction) {
		TableManagementPanel gui = (TableManagementPanel) getGUI();
		final JXList list = gui.getList();
		Object[] sel = list.getSelectedValues();
		final List<Node> selection = new ArrayList<Node>(sel.length);
		StringBuffer message = new StringBuffer(Translator.translate("PLEASE_CONFIRM") + ": ").append(longAction).append("?\n");
		
		for (Object node : sel) {
			selection.add((Node) node);
			message.append(((Node) node).getName() + '\n');
		}
		
		int ans = JOptionPane.showConfirmDialog(gui, message.toString(), shortAction, JOptionPane.YES_NO_OPTION);
		
		if (ans == JOptionPane.YES_OPTION) {
			deleteTable(shortAction, selection);
		}
	}
	
	/**
	 * Clears the selection first, then deletes the nodes one by one in a background task. doUIWork
	 * then reinstalls the model's list model, refreshes the enable checks and restores the default
	 * cursor.
	 */
	private void deleteTable(final String shortAction, final List<Node> selection) {
		final TableManagementPanel gui = (TableManagementPanel) getGUI();
		final JXList list = gui.getList();
		// This fires the selection listener from initActions, which clears the project model
		// selection and signals an empty selection before anything is deleted.
		list.clearSelection();
		TableManagementComponent view = (TableManagementComponent) getView();
		final TableManagementModel model = (TableManagementModel) view.getModel();
		final ProjectModel projectModel = model.getProjectModel();
		
		// delete the tables in a background task
		final ProgressTracker tracker = new ProgressTracker(Translator.translate("STARTING"));
		SimpleTaskMonitor taskMon = new SimpleTaskMonitor(gui, shortAction, tracker);
		taskMon.startBackgroundTask(new BackgroundTaskI() {

			public String getName() {
				return shortAction;
			}

			public void doBackgroundWork() {
				int n = selection.size();
				tracker.setProgress(Translator.translate("REMOVING") + " 1/" + n, 1);
				
				for (int i=0; i<n; ++i) {
					Node node = selection.get(i);
					projectModel.deleteNode(node);
					// Percent after each node is (i + 1) * 100 / n, so with n = 4 the values are
					// 25, 50, 75 and 100.
					tracker.setProgress(Translator.translate("REMOVED") + " " + (i + 1) + " / " + n, (i + 1) * 100 / n);
				}
			}

			public void doUIWork() {
				list.setModel(model.getListModel());
				list.revalidate();
				list.repaint();
				checkEnable();
				
				gui.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}});
	}
	
	/**
	 * Offers every project-level table whose name is not already in the selected folder, sorted,
	 * in a dialog. For each table picked, OK creates a "share" node in the folder and links it to
	 * that table through updateShareTable.
	 */
	public void doShareTable(ActionEvent e) {
		final TableManagementPanel gui = (TableManagementPanel) getGUI();
		gui.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		TableManagementComponent view = (TableManagementComponent) getView();
		TableManagementModel model = (TableManagementModel) view.getModel();
		final ProjectModel projectModel = model.getProjectModel();
		Node selectedFolder = view.getFolderAccessor().getSelectedFolder();
        
		// Bare node used only as the parent key for id 1. receive also treats id 1 as the parent
		// of project-level tables.
		Node parent = new Node();
	    parent.setId(1);
	    List<Node> tablesList = projectModel.getProjectData().getNodeManager().getChildrenByType(parent, "table");
		
		List<Node> nodeList = projectModel.getProjectData().getTables(selectedFolder);
		// Used as a set of the folder's table names; only whether a key is present is checked. If
		// the folder holds A and B and the project holds A, B and C, only C is offered. Matching
		// is by name, not by id.
		Map<String, String> nodeNameMap = new HashMap<String, String>();
		for(Node n : nodeList) {
			nodeNameMap.put(n.getName(), "");
		}
		
		// filter the tables already in the folder out of the list of tables that can be shared
		Iterator<Node> it = tablesList.iterator();
		while(it.hasNext()) {
			Node n = it.next();
			if (nodeNameMap.get(n.getName())!= null)
				it.remove();
		}
		
		// this dialog displays the tables from which the one(s) to share are selected
		final SimpleDialog dialog = new SimpleDialog(gui.getTopLevelAncestor(), true, true);
		dialog.setVisibleActions("Ok", "Cancel");
		dialog.setTitle(Translator.translate("TABLE_SELECTION"));
		
		// Sorted by Node's natural ordering.
		Collections.sort(tablesList);
		
		final ShareTableComponent shareTableComp = new ShareTableComponent(view, tablesList);
		shareTableComp.setVisible(true);

		dialog.setContent(shareTableComp.getGUI());
		
		((JDialog) dialog.getGUI()).pack();
		
		final JList jlist = shareTableComp.getTableList();
		
		// require at least one selected table
		ValidatorI validator = new ValidatorI() {

			public boolean validate() {
				Object[] selection = jlist.getSelectedValues();
				return selection != null && selection.length > 0;
			}
		};
		
		dialog.setValidator(validator);
		
		dialog.connectCancelSignalTo(new SignalListener() {

			public void signalPerformed(SignalEvent ev) {
				// do nothing
			}
		});
		
		dialog.connectOkSignalTo(new SignalListener() {

			public void signalPerformed(SignalEvent ev) {
				Object[] sel = jlist.getSelectedValues();
				
				for(int i = 0; i < sel.length; i++) {	
					Node tableToShare= (Node) sel[i];

					// Each chosen table gets its own share node under the folder selected at the
					// time the dialog opened.
					Node tableNode = projectModel.addNode(selectedFolder, "share", 0, 0);
					projectModel.updateShareTable(tableToShare, tableNode);
				}
			}
		});
			
		dialog.setVisible(true);
		
		gui.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Opens the production board for the single selected table. If a board window for the same
	 * parent and table is registered, it is shown and brought forward instead. Otherwise a mask
	 * name is registered and a ProductionView is built with the folder's associated models, sorted
	 * by NodeComparator. Any exception is logged.
	 */
	public void doLaunchProdBoard(ActionEvent e) {
		
		TableManagementPanel gui = (TableManagementPanel) getGUI();
		gui.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try {
			TableManagementComponent view = (TableManagementComponent) getView();
			TableManagementModel model = (TableManagementModel) view.getModel();
			ProjectData pdata = model.getProjectModel().getProjectData();
			final Node table = (Node) gui.getList().getSelectedValue();
			final Node parent = model.getProjectModel().getParent(table);
			ContextI context = view.getContext();

			// intermediate frame used as parent window of the production board
			final JFrame frame = new JFrame();

			String maskName;
			
			// The lookup key for parent 7 and table 42 is PRODUCTION_BOARD_7_42, while the name
			// registered below is PRODUCTION_BOARD_7_42_.
			Mask mask = MaskManager.instance().getLastMask("PRODUCTION_BOARD_" + parent.getId() + "_" + table.getId());
			
			if (mask != null) {
				((JFrame) mask.getRootComponent()).setVisible(true);
				((JFrame) mask.getRootComponent()).toFront();
				((JFrame) mask.getRootComponent()).setExtendedState(Frame.NORMAL);
				gui.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				// The cursor is reset before returning, because the return skips the reset at the
				// end of the method.
				return;
			}
	
			// mask name has a trailing underscore
			maskName = "PRODUCTION_BOARD_" + parent.getId() + "_" + table.getId() + "_";
	
			// register mask name for future management
			MaskManager.instance().register(maskName, ProductionGUI.class);
			
			// checkSingleSelAndModel keeps the button disabled unless this list holds at least one
			// model.
			List<Node> models = pdata.getAssociatedModelsForParentFolder(table);
			Collections.sort(models, NodeComparator.instance());
			
			ProductionView prView = new ProductionView((GDContext) context, frame, parent, table, models, maskName);
			prView.setVisible(true);
			((ProductionBoardController) prView.getPrBoardView().getController()).init();
		} catch (Exception ex) {
			LOGGER.error("activateProductionBoardForTable", ex);
		}
		
		gui.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Copy and paste entries are added only in the variant that shows the project's tables. The
	 * folder variant gets a builder with no entries.
	 */
	private void initMenuBuilder() {
		menuBuilder_ = new MenuBuilder();
		List<MenuEntryBuilderI> menuEntryList = new ArrayList<MenuEntryBuilderI>();

		TableManagementModel model = (TableManagementModel) getView().getModel();
		if (model.isDisplayProjectTable()) {
			menuEntryList.add(CommandMenuItemBuilder.make(new CopyElementCommandBuilder()));

			PasteMenuBuilder pasteMenu = new PasteMenuBuilder();
			pasteMenu.setLabel(Translator.translate("PASTE"));

			pasteMenu.setIcon(ImageIconService.getGaiaIcon("paste.png").getImage());
			menuEntryList.add(pasteMenu);
		}

		menuBuilder_.setEntryBuilders(menuEntryList);
	}

	/**
	 * Returns the builder created by initActions, which is null before that call.
	 */
	protected MenuBuilder getMenuBuilder() {
		return menuBuilder_;
	}


	/* Reception of "DELETE_DATA" event
		 The first user data node has been deleted: if it is a listed table, it is removed from the list. */
	/* Reception of "UPDATE_DATA" event
		 The first user data node has been updated: if it is a table, its entry is updated along with its association state. */
	/* Reception of "INSERT_DATA" event
		 If we are in the variant displaying the project tables, we add the node if it is a child of root.
		 If we are in the variant displaying only the tables related with the currently selected folder, we add the node if it is a child of this exact parent.
		 If the node does not match our previous conditions, we just refresh the table list. */
	public void receive(Message message) {
		// Branches by comparing the message with each subscribed name. Only the first element of
		// the user data list is used.
		if (message.equals("DELETE_DATA")) {
			List data = (List) message.getUserData();		
			Object o = data.get(0);
			
			if (o instanceof Node) {
				Node node = (Node) o;
				
				if (node.getType().equals("table") || node.getType().equals("share")) {
					TableManagementModel model = (TableManagementModel) getView().getModel();
					TableManagementPanel gui = (TableManagementPanel) getGUI();
					
					// Removes the node only if this list holds an entry with its id; for any other
					// node, only the reselection below runs.
					if (message.equals("DELETE_DATA") && model.getTablesMap().get(node.getId()) != null) {
						model.removeNode(node);
						gui.getList().revalidate();
						gui.getList().repaint();
					}
					
					// In the folder variant, when a different table is still selected, the first
					// selected table is re-sent as a one-element selection and scrolled into view.
					if (!model.isDisplayProjectTable()) {
						JXList list = gui.getList();
						Object[] sel = list.getSelectedValues();
						
						if (sel != null && sel.length != 0) {
							Node tab = (Node) sel[0];
							
							if (tab.getId() != node.getId()) {
								List<Node> selections = new ArrayList<Node>();
								selections.add(tab);
								
								send(TableManagementComponent.CHANGE_SELECTION_SIGNAL, selections);
								list.setSelectedValue(tab, true);
							}
						}
					}
				}
			}
		} else if (message.equals("INSERT_DATA")) {
			List data = (List) message.getUserData();		
			Object o = data.get(0);
			
			if (o instanceof Node) {
				Node node = (Node) o;
				
				if (node.getType().equals("table") || node.getType().equals("share")) {
					TableManagementModel model = (TableManagementModel) getView().getModel();
					TableManagementPanel gui = (TableManagementPanel) getGUI();
					
					// Project variant: takes only nodes whose parent id is 1. The id check on the
					// tables map stops a node from being listed twice, for instance one already
					// added by doCreateTable when the message carries the same id.
					if (model.isDisplayProjectTable() && node.getParentId() == 1) {
						if (!model.getTablesMap().containsKey(node.getId())) {
							model.addNode(node);
						}
					} else if (!model.isDisplayProjectTable() && node.getParentId() != 1 && node.getParentId() == model.getParentNode().getId()) {
						if (!model.getTablesMap().containsKey(node.getId())) {
							model.addNode(node);
						}
						
						JXList list = gui.getList();
						Object[] sel = list.getSelectedValues();
						
						if (sel != null && sel.length != 0) {
							Node tab = (Node) sel[0];
							List<Node> selections = new ArrayList<Node>();
							selections.add(tab);
							
							send(TableManagementComponent.CHANGE_SELECTION_SIGNAL, selections);
							list.setSelectedValue(tab, true);
						}

					} else {
						// A node for the other variant or another folder is not added; the list is
						// only repainted.
						gui.getList().revalidate();
						gui.getList().repaint();
					}
				}
			}
		} else if (message.equals("UPDATE_DATA")) {
			List data = (List) message.getUserData();		
			Object o = data.get(0);
			
			if (o instanceof Node) {
				// Only "table" nodes are handled here; updated "share" nodes are ignored.
				if(((Node) o).getType().equals("table")) {
					TableManagementModel model = (TableManagementModel) getView().getModel();
					// An association id of -1 means the table has no association, and it is passed
					// to updateNode as false. Any other id is passed as true.
					int id = model.getProjectModel().getProjectData().getIdentAssociationForTable((Node) o);
					Boolean b = true;

					if (id == -1)
						b = false;

					model.updateNode((Node) o, b);
					// Pushes the current list selection into the project model again and re-sends
					// it, so listeners pick up the updated node.
					updateSelectionFromTableList();
					
					TableManagementPanel gui = (TableManagementPanel) getGUI();
					JXList list = gui.getList();
					list.revalidate();
					list.repaint();
				}
			}
		}
	}
}
