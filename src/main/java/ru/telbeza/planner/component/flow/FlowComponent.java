package ru.telbeza.planner.component.flow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.component.graphics.FlowChartCp;
import ru.telbeza.core.foundation.component.graphics.FlowChartCtrl;
import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicEditorI;
import ru.telbeza.core.foundation.component.graphics.GraphicUIAccessorI;
import ru.telbeza.core.foundation.component.graphics.graphics.BalloonGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.ContainerGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.GraphicDataAccessor;
import ru.telbeza.core.foundation.component.graphics.graphics.GraphicFactory;
import ru.telbeza.core.foundation.component.graphics.graphics.JobFileGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.ProcessGraphic;
import ru.telbeza.core.foundation.component.graphics.java2D.GraphicPanel;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.command.DefaultOpenCommandBuilder;
import ru.telbeza.planner.component.flow.tablemanagement.FolderAccessorI;
import ru.telbeza.planner.component.flow.tablemanagement.TableManagementComponent;
import ru.telbeza.planner.component.production.gui.prod.ProductionPanelGUI;
import ru.telbeza.planner.component.production.view.ProductionView;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.task.gui.TaskPanelGUI;
import ru.telbeza.planner.component.task.view.TaskView;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;
import ru.telbeza.utils.Translator;

/**
 * Main functional component for managing directory flow.
 */
public class FlowComponent extends GUIComponent implements NodeHandlerI,
		FolderAccessorI {
	/**
	 * Read once at class load; any value other than the exact string "true" turns scroll memory
	 * off for every instance.
	 */
	private static final boolean REPOSITION_SCROLL_ON_INIT = System
			.getProperty("planner.graphic.reposition_scroll", "true").equals(
					"true");

	/**
	 * Shared by all instances and keyed by the String form of a node's hashCode, so two nodes with
	 * equal hash codes share one remembered position.
	 */
	private static final Map<String, Point> SCROLL_POSITIONS = Collections
			.synchronizedMap(new HashMap<String, Point>());

	// graphic component for visualisation.
	private FlowChartCp _flowChartComponent;

	private TableManagementComponent nodeTableManagement_;
	
	private ProductionView productionView_;
	private TaskView taskView;

	// accessor to the drawed data.
	private GraphicDataAccessor _accessor;

	// name of the component.
	private String _maskName;
	
	private JButton _prodButton;
	
	// handler to manage drop on directory graphic component.
	private DropImporterI<String> dropImporter_;

	/**
	 * Constructor.
	 * 
	 * @param ctx
	 *            the context.
	 * @param parent
	 *            the parent's container.
	 * @param fpanel
	 *            the flow chart panel.
	 * @param pmodel
	 *            the project model.
	 * @param maskName
	 *            the name of the component.
	 * @param initialize
	 *            if true the component will be initialized.
	 * @param dropImporter
	 *            the handler to manage drop on directory graphic component.
	 */
	public FlowComponent(GDContext ctx, Container parent, FlowChartPanel fpanel,
			ProjectModel pmodel, String maskName, boolean initialize, DropImporterI<String> dropImporter) {
		// The parent constructor runs first and may initialize the component, so the drop importer
		// and mask name are not yet set if initialization calls back into createSubComponent or
		// createDefaultController.
		super(parent, initialize);
		dropImporter_ = dropImporter;
		setSource(fpanel);
		setContext(ctx);
		setParentGUI(parent);
		setModel(pmodel);

		// name of the component.
		_maskName = maskName;
	}
	
	public JButton getProductionButton(){
		return _prodButton;
	}

	/**
	 * Getter of the graphic component.
	 * 
	 * @return the graphic component.
	 */
	public FlowChartCp getFlowChartComponent() {
		return _flowChartComponent;
	}

	/**
	 * Getter the graphic panel.
	 * 
	 * @return the graphic panel.
	 */
	public GraphicPanel getGraphicPanel() {
		return _flowChartComponent.getGraphicPanel();
	}

	/**
	 * Adds command builder in the singleton's MenuBuilder
	 *
	 * @param commandBuilder
	 *            the command builder.
	 * @param position
	 *            the position where adds the command.
	 */
	public void addCommandBuilderInMenu(MenuEntryBuilderI commandBuilder,
			int position) {
		FlowChartController ctrl = (FlowChartController) getController();
		MenuBuilder menuBuilder = ctrl.getMenuBuilder();
		menuBuilder.addMenuEntryBuilderAt(commandBuilder, position);
	}

	/**
	 * Does nothing.
	 *
	 * @param v
	 *            the production view.
	 */
	public void addProductionPanel(ProductionView v) {
	}

	/**
	 * Adds command builder in the TableManagement Menu.
	 *
	 * @param menuEntry
	 *            the command builder.
	 * @param position
	 *            the position where adds the command.
	 */
	public void addCommandBuilderInTableManagementMenu(
			MenuEntryBuilderI menuEntry, int position) {

		nodeTableManagement_.addCommandBuilderAt(menuEntry, position);
	}

	/*
	 * Overrides.
	 */

	@Override
	protected ControllerI createDefaultController() {
		// The mask name is passed to the controller, so it must be set before the controller is
		// created.
		return new FlowChartController((GDContext) getContext(), _maskName);
	}

	@Override
	protected ModelI createModel() {
		// Returning null leaves the model to be the ProjectModel given to the constructor through
		// setModel.
		return null;
	}

	@Override
	protected Component createSource(Object parent) {
		return null;
	}

	/**
	 * Registers the editor.
	 */
	protected void registerEditors() {
		// One editor instance serves all four graphic types, so opening any of them routes through
		// handle(Node).
		final FlowComponent fcomp = this;
		GraphicEditorI editor = new GraphicEditorI() {
			@Override
			public boolean open(Graphic graphic) {
				// special case where running when graphicCreation.
				// cursor must be wait cursor.
				MaskManager.instance().setWaitCursor();
				// A graphic with no node attached reports failure and skips handle.
				Node node = (Node) graphic.getUserData();
				if (node == null) {
					// complete handling not done...
					return false;
				}

				// The wait cursor set above is reset only on this path; the null-node return
				// leaves it as the wait cursor.
				boolean status = fcomp.handle(node);

				MaskManager.instance().setDefaultCursor();

				return status;
			}
		};
		_flowChartComponent.registerEditor(ContainerGraphic.class, editor);
		_flowChartComponent.registerEditor(ProcessGraphic.class, editor);
		_flowChartComponent.registerEditor(JobFileGraphic.class, editor);
		_flowChartComponent.registerEditor(BalloonGraphic.class, editor);
	}

	@Override
	protected void createSubComponent() {
		final FlowChartPanel fpanel = (FlowChartPanel) getGUI();
		// The border of the flow chart panel will be rebuilt.
		fpanel.setBorder(BorderFactory.createEmptyBorder());

		final ProjectModel model = (ProjectModel) getModel();

		// creates the FlowChartComponent.
		_flowChartComponent = new FlowChartCp(fpanel.getGpanel(),
				dropImporter_);
		// set the model to the graphic panel.
		_flowChartComponent.setModel(model);
		
		// The button is only created and added to the toolbar here; callers reach it through
		// getProductionButton to attach behaviour.
		_prodButton = new JButton("",ImageIconService.getGaiaIcon("productionboard.png"));
		_prodButton.setToolTipText(Translator.translate("PRODUCTION_BOARD"));
		
		_flowChartComponent.getToolBar().getToolBar().add(_prodButton);
		

		// sets the graphic factory. In an active mode and not a read only
		// case (production board, ...)
		_flowChartComponent.setGraphicFactory(new GraphicFactory(model, true));

		// registers the editors.
		registerEditors();

		// creates and sets the data accessor.
		_accessor = new GraphicDataAccessor(model);
		_flowChartComponent.setDataAccessor(_accessor);

		// retrieves the UI accessor.
		GraphicUIAccessorI accessor = _flowChartComponent.getUIAccessor();

		// connects the listeners.
		FlowChartController ctrl = (FlowChartController) getController();
		accessor.connectChangeSelectionListener(ctrl);
		accessor.connectGraphicMovedListener(ctrl);
		accessor.connectGraphicResizededListener(ctrl);
		accessor.connectStartDragListener(ctrl);
		accessor.connectStopDragListener(ctrl);
		accessor.connectPopupListener(ctrl);

		// listener for the model selection change.
		SignalListener listener = new SignalListener() {
			@Override
			public void signalPerformed(SignalEvent ev) {

				// A selection made in the node table clears the graphic selection so the two views
				// do not show different selections.
				_flowChartComponent.deselectAll();
				_flowChartComponent.repaint();
				notifyToConnectedComponents(new Message("FLOW_SELECTION_CHANGED", model.getSelectedNode()));
			}
		};

		// creates the table management.
		nodeTableManagement_ = new TableManagementComponent(this, fpanel,
				model, this, false);
		nodeTableManagement_.connectSelectionChange(listener);
		nodeTableManagement_.setVisible(true);
		// The table GUI becomes the node tab of the flow chart panel.
		fpanel.addTabComponent(FlowChartPanel.NODE_TAB,
				nodeTableManagement_.getGUI());


		/*
		 * Builds and sets the KeyStroke and corresponding actions.
		 */
		GraphicPanel graphicPanel = getGraphicPanel();

		InputMap inputMap = graphicPanel.getInputMap();
		ActionMap actionMap = graphicPanel.getActionMap();

		// Counts across all menu entries so every binding gets a distinct action key, for example
		// "KeyAction0", "KeyAction1", ...
		int j = 0;

		List<MenuEntryBuilderI> menuEntryList = ctrl.getMenuEntryList();
		if (menuEntryList != null && menuEntryList.size() > 0) {
			for (MenuEntryBuilderI menuEntry : menuEntryList) {
				Map<KeyStroke, Action> keyActionMap = menuEntry
						.getKeyActionMap(getContext());

				if (keyActionMap != null) {
					for (Map.Entry<KeyStroke, Action> entry : keyActionMap
							.entrySet()) {
						String link = "KeyAction" + j;
						inputMap.put(entry.getKey(), link);
						actionMap.put(link, entry.getValue());
						j++;
					}
				}
			}
		}
		// The maps are installed for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so shortcuts work while a
		// child of the graphic panel has focus.
		graphicPanel.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
		graphicPanel.setActionMap(actionMap);

	}

	Node selectedProcessInView = null;
	String lastMaskName = "";
	ArrayList<String> lastMaskNames = new ArrayList<>();

	/**
	 * Update Production Panel.
	 * 
	 * @param process
	 *            Selected process.
	 */
	public void updateProductionPanel(final Node process) {

		try {
			// Anything that is not a file node clears the board and resets the remembered process.
			if (process == null
					|| !process.getType().toLowerCase().equals("file")) {
				emptyProductionBoard();
				return;
			}
			// Cancel if nothing new to display
			if (selectedProcessInView == null){
				selectedProcessInView = process;
			}
			else if(selectedProcessInView.getId()==process.getId()){
				return;
			}
			else{
				selectedProcessInView = process;
			}

			FlowChartController ctrl = (FlowChartController) getController();
			
			final FlowChartPanel fpanel = (FlowChartPanel) getGUI();
			
			// Cancel if production tab not selected in the south.
			final int indexSel = fpanel.getBottomPanel().getSelectedIndex();			
			// Work is done only when the first bottom tab is showing; the process is then
			// forgotten, so selecting it again later builds the board.
			if (indexSel != 0) {
				selectedProcessInView = null;
				return;
			}
			
			
			
			// Masks registered for the previous board are removed before new ones are registered.
			if (lastMaskName != "") {
				for (int jjj=0; jjj < lastMaskNames.size(); jjj++ ) {
					MaskManager.instance().removeMask(lastMaskNames.get(jjj));
				}
				lastMaskNames.clear();
			}

			// Recovery of PJ file the parent process.

			ProjectData pdata = (ProjectData) ctrl.getContext().getInput(DataModelManager.class).getDataModel("PROJECT");

			Node parentNode = pdata.getParent(process);

			// Each mask name is built from the parent process id, so all files of one process
			// share this prefix.
			String maskName = "PRODUCTION_BOARD_" + parentNode.getId();

			lastMaskName = maskName;

			MaskManager.instance().getLastMask(maskName);

			// 0. Nodes selected in board.
			List<Node> allSelection = new ArrayList<Node>();

			ProjectModel model = (ProjectModel) getModel();
			allSelection = model.getSelections();

			// 1. Calculation of the table or tables to display is displayed simultaneously with the file selected in the
			// board.

			List<Integer> identsTab = new ArrayList<Integer>();

			List<Node> models = allSelection;

			Hashtable<Integer, String> vals = new Hashtable<Integer, String>();

			int index = 0;
			String key = "";

			if (models != null) {
				for (Node node : models) {
					// The key collects every selection index, for example "123" for three selected
					// nodes, including nodes that are not files.
					key += ++index;
					if (node.getType().equals("file")){
						for (Integer id : pdata.getIdentTableAssociationsForFile(node, false)) {
							String key1 = vals.get(id);
							if (key1 != null)
								key1 += index;
							else
								key1 = index + "";
							// For each table id, vals collects the indexes of the selected files
							// that use it, in selection order.
							vals.put(id, key1);
						}
					}
				}
			}

			Enumeration<Integer> en = vals.keys();
			while (en.hasMoreElements()) {
				Integer id = en.nextElement();
				// Only table ids used by every selected node match the full key, so one non-file
				// node in the selection leaves identsTab empty.
				if (vals.get(id).equals(key))
					identsTab.add(id);
			}
			
			final List<Node> elementTables = pdata.getTablesProfileInProcess(parentNode, true);
			List<Node> tables = new ArrayList<>();
			
			

			

			for (Node tab : elementTables) {
				Property prIdentDatabase = pdata.getProperty(tab, "id_oracle");
				String ident_database = prIdentDatabase.getValue();

				// Integer.valueOf fails on a missing or non-numeric property; the outer catch then
				// stops the whole update.
				if (identsTab.contains(Integer.valueOf(ident_database)))
					tables.add(tab);

			}

			if (tables.size() > 0) {
			Collections.sort(tables, new Comparator<Node>() {

				@Override
				public int compare(Node o1, Node o2) {
					Integer p1 = pdata.getIdentDatabaseForAspro(o1.getName());
					Integer p2 = pdata.getIdentDatabaseForAspro(o2.getName());
					// Orders tables by ascending database ident; subtraction assumes the values
					// are far enough apart not to overflow.
					return (p1.intValue() - p2.intValue());
				}
			});

				
			emptyProductionBoard();

			JScrollPane pane = fpanel.getProductionPanel();
			
			JTabbedPane tab = new JTabbedPane();
			
			JPanel view = new JPanel();
			
			view.setLayout(new BorderLayout());
			
			view.add(tab, BorderLayout.CENTER);
			
			pane.setViewportView(view);
			pane.getVerticalScrollBar().setUnitIncrement(50);
			
 				// Each table name is added to the previous mask name, so the second tab's mask is
 				// prefix+table1+table2, giving a distinct name per tab.
 				for (int jj = 0; jj < tables.size(); jj++) {
				maskName += tables.get(jj).getName();
				lastMaskName = maskName;
				lastMaskNames.add(lastMaskName);
				ctrl.setMask(MaskManager.instance().get(maskName));
				MaskManager.instance().register(maskName, ProductionPanelGUI.class);
				
				JScrollPane p = new JScrollPane();
				tab.add(tables.get(jj).getName(), p);

				// Only the view for the last table stays in productionView_.
				productionView_ = new ProductionView(ctrl.getContext(), p, parentNode, tables.get(jj), allSelection,
						maskName);
				productionView_.setVisible(true);
				productionView_.setPanel(p);
 				}
			}
			else{
				// With no shared table the board shows a task view under the base mask name
				// instead of tabs.
				MaskManager.instance().register(maskName, TaskPanelGUI.class);
				lastMaskName = maskName;
				lastMaskNames.add(lastMaskName);
				ctrl.setMask(MaskManager.instance().get(maskName));
				emptyProductionBoard();
				taskView = new TaskView(ctrl.getContext().getInput(GDContext.class), fpanel.getProductionPanel(), parentNode,
						allSelection, maskName);
				taskView.setVisible(true);
				taskView.setPanel(fpanel.getProductionPanel());
			}
		} catch (Exception e) {
			// Any failure is only printed; the board may be left half-built.
			e.printStackTrace();
		}
	}

	/**
	 * Init Production Board.
	 */
	public void emptyProductionBoard() {
		//Init Production Board
		final FlowChartPanel fpanel = (FlowChartPanel) getGUI();
		// Resetting selectedProcessInView makes the next call rebuild the board even for the same
		// process.
		fpanel.getProductionPanel().setViewportView(new JPanel());
		selectedProcessInView = null;
	}

	/**
	 * Handles the node's opening to manage directories tables and graphic
	 * flows.
	 * 
	 * @param node
	 *            the opened node.
	 */
	public void handleNode(Node node) {
		// Only project and process nodes change the displayed flow; other types are ignored.
		if (node.getType().trim().equals("project")
				|| node.getType().trim().equals("process")) {

			// sets the accessor's node.
			_accessor.setNode(node);

			// do not repaint now.
			_flowChartComponent.setVisible(false);

			FlowChartController ctrl = (FlowChartController) getController();
			ctrl.setNode(node);
			ctrl.checkEnable();

			// The current scroll position is saved under the folder being left, and the one saved
			// for the new folder is restored, or the origin if none was saved.
			if (REPOSITION_SCROLL_ON_INIT
					&& nodeTableManagement_.getParentNode() != null) {
				Point p = _flowChartComponent.getGraphicPanel().getRenderer()
						.getScrollPosition();
				int hParentNode = nodeTableManagement_.getParentNode()
						.hashCode();
				String previous = String.valueOf(hParentNode);
				SCROLL_POSITIONS.put(previous, p);

				String next = String.valueOf(node.hashCode());
				p = SCROLL_POSITIONS.get(next);

				if (p == null) {
					p = new Point(0, 0);
				}
				_flowChartComponent.getGraphicPanel().getRenderer()
						.setScrollPosition(p);
			}

			// sets the table management.
			nodeTableManagement_.setParentNode(node);
			// The table's parent node is updated after the scroll position is saved, because it
			// identifies the folder being left.
			nodeTableManagement_.refreshView();

			// do not repaint.
			_flowChartComponent.isInitialized(false);
			// repaints data.
			_flowChartComponent.setVisible(true);
		}
	}

	public Node selectedNode = null;

	/**
	 * Sets the selected node in the GUI
	 * 
	 * @param _selectedNode
	 *            the selected node to set.
	 */
	public void setSelectedNode(Node _selectedNode) {
		selectedNode = _selectedNode;

		// A null selection is stored but nothing else is updated.
		if (selectedNode == null)
			return;

		FlowChartController ctrl = (FlowChartController) getController();

		// sets the selection on the production controller
		ctrl.setSelectNode(selectedNode);

		// sets the selection in the graphic component.
		FlowChartCtrl flowChartCtr = (FlowChartCtrl) _flowChartComponent
				.getController();
		int x = -1;
		int y = -1;

		if (selectedNode != null) {
			ProjectModel projectModel = (ProjectModel) getModel();
			String xx = projectModel.getPropertyValue(selectedNode, "x");
			String yy = projectModel.getPropertyValue(selectedNode, "y");

			// A node without stored coordinates is not selected in the graphic or in the model.
			if (xx == null || yy == null)
				return;

			x = Integer.parseInt(xx);
			y = Integer.parseInt(yy);
		}

		// The offsets of 10 and 15 place the hit point inside the graphic rather than on its
		// top-left corner.
		flowChartCtr.handleSelection(x + 10, y + 15, selectedNode.getName());
		flowChartCtr.scrollViewIfSelectionIsOutOfView();

		ProjectModel model = (ProjectModel) getModel();
		// The model ends with exactly this node selected.
		model.clearSelection();
		model.addSelection(selectedNode);
	}

	public void selectNode() {
		updateProductionPanel(selectedNode);
	}

	public double getZoomLevel() {
		return _flowChartComponent.getZoom();
	}

	public void setNewZoomLevel(double newZoom) {

	}

	/**
	 * Sets the new zoom level.
	 * 
	 * @param newZoom
	 *            the new zoom level.
	 */
	public void setZoomLevel(double newZoom) {
		_flowChartComponent.setNewZoomLevel(newZoom);
	}

	public void setViewRect(int x, int y) {
		try {
			// (0, 0) means "centre on the selected node"; without a selection or stored
			// coordinates the view stays where it is.
			if (x == 0 && y == 0) {
				ProjectModel model = (ProjectModel) getModel();
				Node sel = model.getSelectedNode();
				if (sel == null) {
					return;
				}
				String xo = model.getPropertyValue(sel, "x");
				String yo = model.getPropertyValue(sel, "y");
				if (xo == null || yo == null) {
					return;
				}
				int x1 = Integer.parseInt(xo);
				int y1 = Integer.parseInt(yo);

				FlowChartCtrl flowChartCtr = (FlowChartCtrl) _flowChartComponent
						.getController();
				flowChartCtr.setViewRect(x1, y1);

			} else {
				FlowChartCtrl flowChartCtr = (FlowChartCtrl) _flowChartComponent
						.getController();
				flowChartCtr.setViewRect(x, y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Point getViewRect() {
		FlowChartCtrl flowChartCtr = (FlowChartCtrl) _flowChartComponent
				.getController();
		return flowChartCtr.getViewRect();
	}

	/*
	 * NodeHandlerI.
	 */

	/**
	 * Implements node handling defined in the function creating the directory
	 * clicking to display the part in the database table or in the Board
	 * production.
	 * 
	 * @param node
	 * 
	 * @see NodeHandlerI#handle(Node)
	 */
	@Override
	public boolean handle(Node node) {
		ProjectModel projectModel = (ProjectModel) getModel();
		// A null node falls back to the project itself.
		if (node == null) {
			node = projectModel.getProject();
			projectModel.setSelectedNode(node);
		}
		// TODO : to factorize.
		if (node.getType().trim().equals("file")) {
			projectModel.setSelectedNode(node);
		} else if (node.getType().equals("process")
				|| node.getType().equals("project")) {

			projectModel.setSelectedNode(node);
                        // Only process and project nodes send NODE_SELECTED to connected
                        // components.
                        notifyToConnectedComponents(new Message("NODE_SELECTED", node));
		} else {
			projectModel.setSelectedNode(node);
		}

		if (node.getType().trim().equals("project")
				|| node.getType().trim().equals("process")
				|| node.getType().trim().equals("balloon")) {

			// Balloon nodes reach handleNode, which ignores them since it accepts only project and
			// process nodes.
			handleNode(node);
		} else {
			// Other node types, such as files, run the default open command if one can be built.
			DefaultOpenCommandBuilder defaultOpen = new DefaultOpenCommandBuilder();

			CommandI cmd = defaultOpen.buildCommand(getContext());
			if (cmd != null) {
				cmd.execute();
			}
		}
		return true;
	}

	public String getMaskName() {
		return _maskName;
	}

	public GraphicDataAccessor getGraphicDataAccessor() {
		return _accessor;
	}

	@Override
	public Node getSelectedFolder() {
		// Null until createSubComponent has built the table management.
		return nodeTableManagement_ != null ? nodeTableManagement_
				.getParentNode() : null;
	}

	TableManagementComponent getNodeTableManagement() {
		return nodeTableManagement_;
	}

}
