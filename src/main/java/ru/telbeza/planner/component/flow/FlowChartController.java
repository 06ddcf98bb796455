package ru.telbeza.planner.component.flow;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.foundation.component.graphics.FlowChartCp;
import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.graphics.LinkGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.component.menumanager.SeparatorBuilder;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GedeonController;
import ru.telbeza.planner.component.flow.command.ActualSizeCommandBuilder;
import ru.telbeza.planner.component.flow.command.AutoSizeCommandBuilder;
import ru.telbeza.planner.component.flow.command.CopyElementCommandBuilder;
import ru.telbeza.planner.component.flow.command.DefaultOpenCommandBuilder;
import ru.telbeza.planner.component.flow.command.DeleteElementCommandBuilder;
import ru.telbeza.planner.component.flow.command.DiffJobsCommandBuilder;
import ru.telbeza.planner.component.flow.command.DuplicateElementCommandBuilder;
import ru.telbeza.planner.component.flow.command.EndLinkCommandBuilder;
import ru.telbeza.planner.component.flow.command.EnlargeSpaceCommandBuilder;
import ru.telbeza.planner.component.flow.command.LinksMenuBuilder;
import ru.telbeza.planner.component.flow.command.MoveToFolderCommandBuilder;
import ru.telbeza.planner.component.flow.command.NewElementMenuBuilder;
import ru.telbeza.planner.component.flow.command.OpenAttachCommandBuilder;
import ru.telbeza.planner.component.flow.command.OpenTableMenuBuilder;
import ru.telbeza.planner.component.flow.command.OpenWithMenuItemBuilder;
import ru.telbeza.planner.component.flow.command.PasteElementMenuBuilder;
import ru.telbeza.planner.component.flow.command.ProductionBoardCommandBuilder;
import ru.telbeza.planner.component.flow.command.ProductionBoardMenuBuilder;
import ru.telbeza.planner.component.flow.command.RunAllProfilesCommandBuilder;
import ru.telbeza.planner.component.flow.command.SequenceMenuBuilder;
import ru.telbeza.planner.component.flow.command.StartLinkCommandBuilder;
import ru.telbeza.planner.component.flow.command.UseTableMenuBuilder;
import ru.telbeza.planner.component.production.gui.prod.ProductionProcGUI;
import ru.telbeza.planner.component.production.view.ProductionView;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.utils.FileNodePasteOption;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

/**
 * Handle flow chart events and update node information view.
 * Create this component once instance for each flow chart panel.
 *
 */
public class FlowChartController extends GedeonController implements SignalListener {
    // -------------------------------------------------------------------------------------------------- private
    // attributes
    /* Logger for this class */
	private static final Logger LOGGER = Logger.getLogger(FlowChartController.class);

    /**
     * The move-to-folder entry is on unless the system property is set to a value other than
     * "enabled". It is read once, when the class loads.
     */
    private static final boolean ENABLE_MOVE_TO_FOLDER = System.getProperty(
            "planner.flow.move_to_folder", "enabled").equals("enabled");

    /**
     * Flag indicating that a dragging occurs.
     */
    private boolean _dragged = false;

    /**
     * Link list of all node's links.
     */
    protected List<Link> _allLinks;

    protected List<Link> _selectedLinks;


    /**
     * Last selected node.
     */
    protected Node _selectedElement;

    /**
     * Container node of the flow chart.
     */
    protected Node containerNode_;

    /**
     * Click context position in flow chart.
     */
    private Point point_;

    /**
     * Click context position in flow chart zoomed.
     */
    private Point pointZ_;

    /**
     * Menu entries list for context menu.
     */
    private List<MenuEntryBuilderI> menuEntryList_;

    protected boolean _isEditable = true;

    private MenuBuilder menuBuilder_;

    /**
     * Counter used to build unique production board mask names.
     */
    private static int _count = 1;

    // --------------------------------------------------------------------------------------------------- public
    // methods

    /**
     * Create a new controller in the specified context.
     * @param ctx One instance of GDContext
     * @param maskName For this controller, the name of the mask
     */
    public FlowChartController(GDContext ctx, String maskName) {
        super(ctx, maskName);
        _selectedLinks = new ArrayList<Link>();
        // Editability is read once at construction. It later gates the production board command
        // and its availability check.
        _isEditable = ctx.isProjectEditable();
        initMenuBuilder();
    }

    /**
     * The menu is built once per controller. Entry order, including the separators, sets the order
     * of the context menu.
     */
    private void initMenuBuilder(){
    	menuBuilder_ = new MenuBuilder();
    	menuEntryList_ = new ArrayList<MenuEntryBuilderI>();
        DefaultOpenCommandBuilder defaultOpenCmdBuilder = 
                new DefaultOpenCommandBuilder();
    	menuEntryList_.add(CommandMenuItemBuilder.make(defaultOpenCmdBuilder));
        OpenWithMenuItemBuilder openWithCmdBuilder = 
                new OpenWithMenuItemBuilder();
    	openWithCmdBuilder.setLabel(Translator.translate("OPEN_WITH"));
    	menuEntryList_.add(openWithCmdBuilder);
    	OpenAttachCommandBuilder openAttach = 
    	        new OpenAttachCommandBuilder(this);
    	openAttach.setLabel(Translator.translate("OPEN_ATTACHED_FILE"));
    	menuEntryList_.add(CommandMenuItemBuilder.make(openAttach));
    	OpenTableMenuBuilder openTable = 
    	        new OpenTableMenuBuilder();
    	openTable.setLabel(Translator.translate("OPEN_LINKED_TABLE"));
    	menuEntryList_.add(openTable);
    	menuEntryList_.add(new SeparatorBuilder());
    	NewElementMenuBuilder newMenuBuilder = 
    	        new NewElementMenuBuilder();
    	newMenuBuilder.setLabel(Translator.translate("CREATE"));
    	menuEntryList_.add(newMenuBuilder);
    	menuEntryList_.add(new SeparatorBuilder());
    	StartLinkCommandBuilder startLink = new StartLinkCommandBuilder();
    	startLink.setLabel(Translator.translate("SET_START_LINK"));
		EndLinkCommandBuilder endLink = new EndLinkCommandBuilder();
		endLink.setLabel(Translator.translate("SET_END_LINK"));
		endLink.setDescription(Translator.translate("SET_END_LINK_DESC"));
    	menuEntryList_.add(CommandMenuItemBuilder.make(startLink));
        menuEntryList_.add(CommandMenuItemBuilder.make(endLink));
    	menuEntryList_.add(new SeparatorBuilder());
    	menuEntryList_.add(new SeparatorBuilder());
    	ProductionBoardCommandBuilder pBCmdBuilder = 
    	        new ProductionBoardCommandBuilder();
    	menuEntryList_.add(CommandMenuItemBuilder.make(pBCmdBuilder));
        DiffJobsCommandBuilder djCmdBuilder = 
                new DiffJobsCommandBuilder();
        menuEntryList_.add(CommandMenuItemBuilder.make(djCmdBuilder));
    	ProductionBoardMenuBuilder pBMenuBuilder =
                new ProductionBoardMenuBuilder();
        pBMenuBuilder.setLabel(Translator.translate("PRODUCTION_BOARD"));
        menuEntryList_.add(pBMenuBuilder);
        UseTableMenuBuilder useTableMenuBuilder = 
                new UseTableMenuBuilder();
        useTableMenuBuilder.setLabel(Translator.translate("USE_TABLE"));
        menuEntryList_.add(useTableMenuBuilder);
        menuEntryList_.add(new SeparatorBuilder());
        RunAllProfilesCommandBuilder runAll =
                new RunAllProfilesCommandBuilder();
        runAll.setLabel(Translator.translate("RUN_ALL_PR"));
        menuEntryList_.add(runAll);
    	menuEntryList_.add(new SeparatorBuilder());
    	EnlargeSpaceCommandBuilder enlarge =
                new EnlargeSpaceCommandBuilder();
        enlarge.setLabel(Translator.translate("ENLARGE_SPACE"));
        enlarge.setDescription(Translator.translate("GRAPH_ENLARGE"));
        menuEntryList_.add(CommandMenuItemBuilder.make(enlarge));
        menuEntryList_.add(new SeparatorBuilder());
    	AutoSizeCommandBuilder autoSizeMenuBuilder = 
    	        new AutoSizeCommandBuilder();
        autoSizeMenuBuilder.setLabel(Translator.translate("AUTOSIZE"));
        menuEntryList_.add(CommandMenuItemBuilder.make(autoSizeMenuBuilder));
        ActualSizeCommandBuilder actualSizeMenuBuilder = 
        new ActualSizeCommandBuilder();
        actualSizeMenuBuilder.setLabel(Translator.translate("ACTUALSIZE"));
        menuEntryList_.add(CommandMenuItemBuilder.make(actualSizeMenuBuilder));
        menuEntryList_.add(new SeparatorBuilder());
        LinksMenuBuilder linkMenuBuilder = new LinksMenuBuilder();
        linkMenuBuilder.setLabel(Translator.translate("SEQUENCE"));
        menuEntryList_.add(linkMenuBuilder);
        menuEntryList_.add(new SeparatorBuilder());
        SequenceMenuBuilder sequenceMenuBuilder =
                new SequenceMenuBuilder();
        sequenceMenuBuilder.setLabel(Translator.translate("IMPORT_EXPORT"));
        menuEntryList_.add(sequenceMenuBuilder);
        menuEntryList_.add(new SeparatorBuilder());
        if (ENABLE_MOVE_TO_FOLDER) {
            menuEntryList_.add(CommandMenuItemBuilder.make(
                    new MoveToFolderCommandBuilder()));
        }
        menuEntryList_.add(CommandMenuItemBuilder.make(
                new CopyElementCommandBuilder()));
        PasteElementMenuBuilder pasteMenuBuilder =
                new PasteElementMenuBuilder();
        pasteMenuBuilder.setLabel(Translator.translate("PASTE"));
        // The paste entry is inlined when it holds a single item instead of opening a submenu.
        pasteMenuBuilder.setInlineSingleItem(true);
        menuEntryList_.add(pasteMenuBuilder);
        DuplicateElementCommandBuilder duplicateBuilder = 
                new DuplicateElementCommandBuilder(
                        FileNodePasteOption.PasteSharingTable);
        duplicateBuilder.setLabel(Translator.translate("DUPLICATE"));
        duplicateBuilder.setDescription(Translator.translate("PASTE_BY_SHARING_TABLE_DESC"));
        menuEntryList_.add(CommandMenuItemBuilder.make(duplicateBuilder));
        menuEntryList_.add(CommandMenuItemBuilder.make(
                new DeleteElementCommandBuilder()));
        menuBuilder_.setEntryBuilders(menuEntryList_);
    }

    /**
     * @return the menuBuilder
     */
    protected MenuBuilder getMenuBuilder() {
        return menuBuilder_;
    }

    /**
     * @return the menuEntryList_
     */
    protected List<MenuEntryBuilderI> getMenuEntryList() {
        return menuEntryList_;
    }

    /**
     * Set the flow chart's container node.
     * 
     * @param node
     */
    public void setNode(Node node) {
        containerNode_ = node;
    }

    /**
     * Set the selected node of the flow chart.
     * 
     * @param selectedNode
     */
    public void setSelectNode(Node selectedNode) {
        _selectedElement = selectedNode;
    }

    /**
     * @return Flow chart's container node
     */
    public Node getContainerNode() {
        return containerNode_;
    }

    @Override
    public boolean start() {
        // Binds the production button to openProductionBoard, with checkOpenProductionBoardContext
        // deciding whether it is enabled.
        addTargetAction(this, "openProductionBoard", "checkOpenProductionBoardContext",
            ((FlowComponent) getView()).getProductionButton(), ActionEvent.class, false);
        return true;
    }

    @Override
    public boolean stop() {
        ((FlowComponent) getView()).getProductionButton().setEnabled(false);
        return true;
    }

    /**
     * @return Actual size for a specified node of the flow.
     */
    public Dimension getActualSizeForNode(Node element, String comments) {
        FlowChartCp view = ((FlowComponent) getView()).getFlowChartComponent();
        return view.getActualSizeForGraphic(element, comments);
    }

    /**
     * Open production board command event handler.
     * 
     * @param e
     */
    public void openProductionBoard(ActionEvent e) {
        if (_isEditable) {
            activateProductionBoard(containerNode_);
        }
    }

    /**
     * Determine if the open production board command is available in the current context.
     * @return true if the command is available false otherwise
     */
    public boolean checkOpenProductionBoardContext() {
        if (containerNode_ == null) {
            return false;
        }
        // The board is offered only for containers of type "process", and only when the project is
        // editable.
        return "process".equals(containerNode_.getType(   )) ? _isEditable : false;
    }
    
    /**
     * @return Click context position in flow chart.
     */
    public Point getPoint() {
        return point_;
    }

    public Point getPointZoomed() {
        return pointZ_;
    }

    /**
     * Set the current popup click position.
     * 
     * @param p
     */
    public void setPoint(Point p) {
        point_ = p;
    }

    /**
     * Handle popup event in the flow chart.
     * Called when user click the right button to get a context menu.
     * 
     * @param e
     *            Mouse event id the flow chart
     */
    protected void handlePopup(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();

        FlowChartCp view = ((FlowComponent) getView()).getFlowChartComponent();
        // Both positions are stored before the menu is built, because menu commands read them back
        // through getPoint and getPointZoomed.
        point_ = new Point(x, y);
        // Screen coordinates are divided by the zoom to get model coordinates; at zoom 2.0 a click
        // at (300, 150) gives (150, 75). The cast truncates toward zero.
        pointZ_ = new Point((int) (x / view.getZoom()), (int) (y / view.getZoom()));

        // Flow chart menu
        JPopupMenu popup = menuBuilder_.buildPopupMenu(getContext());
        popup.show(e.getComponent(), x, y);
    }

    /**
     * Get the next value of the mask name counter.
     * 
     * @return the counter value before increment
     */
    public static int getCount() {
        // Post-increment: the first call returns 1 and leaves the counter at 2. The counter is
        // static, so it is shared by every controller instance, and it is not synchronized.
        return _count++;
    }

    /**
     * Bring the production board of a process to front, or create it if none exists.
     * 
     * @param process
     *            production process node
     */
    protected void activateProductionBoard(Node process) {
        // The wait cursor set here is reset on both branches below; a new branch must also restore
        // the default cursor or the cursor stays busy.
        MaskManager.instance().setWaitCursor();
        // Looks up an existing board by the prefix "PRODUCTION_BOARD_<id>_0"; registered names add
        // "_<count>", e.g. process 42 gives "PRODUCTION_BOARD_42_0_7".
        Mask mask = MaskManager.instance().getLastMask("PRODUCTION_BOARD_" + process.getId() + "_" + 0);
        if (mask != null) {
            ((JFrame) mask.getRootComponent()).toFront();
            ((JFrame) mask.getRootComponent()).setExtendedState(JFrame.NORMAL);
            MaskManager.instance().setDefaultCursor();
        } else {
            JFrame frame = new JFrame();
            // The counter suffix makes each registered mask name unique even when the same process
            // gets a board more than once.
            String maskName = "PRODUCTION_BOARD_" + process.getId() + "_" + 0 + "_" + getCount();
            MaskManager.instance().register(maskName, ProductionProcGUI.class);
            ProductionView prView = new ProductionView(getContext(), frame, process, maskName);
            prView.setVisible(true);
            MaskManager.instance().setDefaultCursor();
        }
    }

    /**
     * Update a production board.
     * 
     * @param process
     *            production process node
     */
    protected void updateProductionBoard(Node process) {
        FlowComponent view = (FlowComponent) getView();
        view.updateProductionPanel(process);
    }

    /**
     * Signal event from other components.
     * 
     * @param ev Generated event from flow chart component
     */
    @Override
    public void signalPerformed(SignalEvent ev) {
        // Signals are ignored while the controller is not running.
        if (isRunning()) {
            ProjectModel model = (ProjectModel) getView().getModel();
            if (ev.getName().equals("GRAPHIC_MOVED_SIGNAL")) {
                // get modified node information and update the PropertyList
                for (Graphic graphic : (List<Graphic>) ev.getContent()) {
                    Object o = graphic.getUserData();
                    if (o instanceof Node) {
                        Node node = (Node) o;
                        _selectedElement = node;
                        // The model keeps integer bounds. The graphic's coordinates are truncated,
                        // not rounded.
                        updatePropertyValuesForNodeBounds(model, graphic, node);
                    }
                }
                // Moves and resizes only update the model. The flag makes the next
                // STOP_DRAG_SIGNAL send the new bounds to the data service once, and it is cleared
                // only when that signal carries a list.
                _dragged = true;
            } else if (ev.getName().equals("GRAPHIC_RESIZED_SIGNAL")) {
                // get modified node information and update the PropertyList
                Graphic graphic = (Graphic) ev.getContent();
                Object o = graphic.getUserData();
                if (!(o instanceof Node)) {
                    return;
                }
                Node node = (Node) o;
                _selectedElement = node;
                _dragged = true;
                updatePropertyValuesForNodeBounds(model, graphic, node);
            } else if (ev.getName().equals("STOP_DRAG_SIGNAL")) {
                // get last drag action and update the PropertyList
                FlowChartCp view = ((FlowComponent) getView()).getFlowChartComponent();
                if (view == null) {
                    return;
                }
                RectangleGraphic rect = view.getSelectionRectangle();
                double zoom = view.getZoom();
                //if we are in set arc mode, we produce a link (arc)
                if (view.getMode() == FlowChartCp.LINK_MODE) {
                    if (ev.getContent() instanceof LinkGraphic) {
                        LinkGraphic lg = (LinkGraphic) ev.getContent();
                        if (lg == null) {
                            return;
                        }
                        Graphic graphic1 = lg.getElement1();
						Graphic graphic2 = lg.getElement2();
                        // These casts assume both ends of a link graphic carry a Node as user
                        // data.
                        Node node1 = (Node) graphic1.getUserData();
                        Node node2 = (Node) graphic2.getUserData();

                        // The link is created under the parent of the first node, and duplicates
                        // are searched only among that parent's links.
                        Node parent = model.getParent(node1);
                        
                        // A node is never linked to itself.
                        if (node1.getId() == node2.getId()) {
                            return;
                        }
                        ProjectData pdata = 
                                (ProjectData) getContext()
                                    .getInput(DataModelManager.class)
                                        .getDataModel("PROJECT");
                        // The link list is cached in the field here, and getAllLinks returns the
                        // cache from the last link attempt.
                        _allLinks = pdata.getLinks(parent);
                        // Links are directed: an existing B to A link does not stop a new A to B
                        // link.
                        if (isExistingLink(_allLinks, node1, node2)) {
                            return;
                        }
                        
                        Link link = getProjectData().createLink(parent, node1, node2);
                        DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
                        dataService.insert(link);
                    }
                } else if (view.getMode() == FlowChartCp.ADD_BOX_MODE && rect != null) { // we are in "add item" mode
                    // The size threshold is tested on the unscaled rectangle, so the minimum box
                    // size in model units depends on the zoom.
                    int ww = (int) rect.getWidth();
                    int hh = (int) rect.getHeight();
                    if (ww > 20 && hh > 20) {
                        // Only rectangles wider and taller than 20 screen pixels create a box, so
                        // a plain click in add mode creates nothing. Bounds are converted to model
                        // units, e.g. width 200 at zoom 2.0 becomes 100.
                        model.addNode(containerNode_, "box", (int) (rect.getX() / zoom), (int) (rect.getY() / zoom),
                                (int) (rect.getWidth() / zoom), (int) (rect.getHeight() / zoom));
                    }
                } else if (_dragged) {
                    Object content = ev.getContent();
                    // A non-list content leaves the flag set, so a later stop-drag signal still
                    // sends the update.
                    if(content instanceof List){
                    	List list = (List) content;
                    	sendUpdate(model, list);
                    	_dragged = false;                    	
                    } else {
                    	LOGGER.info("Ignored signal with unexpected content (not a list): " + ev.getName() + " - " + content);
                    }                    
                }
            } else if (ev.getName().equals("POPUP_SIGNAL")) {
                MouseEvent e = (MouseEvent) ev.getContent();
                handlePopup(e);
            } else if (ev.getName().equals("CHANGE_SELECTION_SIGNAL")) {
                handleSelection();
            }
        }
    }

    /**
     * Update in project model new properties related to location of the
     * node and its associated graphic component.
     * @param model project model
     * @param graphic graphic component related to the node
     * @param node node modified after an action such as a move, a resize
     */
    private void updatePropertyValuesForNodeBounds(ProjectModel model, Graphic graphic, Node node) {
        // set updated property if found
        model.setPropertyValue(node, "x", String.valueOf((int) graphic.getX()));
        model.setPropertyValue(node, "y", String.valueOf((int) graphic.getY()));
        model.setPropertyValue(node, "width", String.valueOf((int) graphic.getWidth()));
        model.setPropertyValue(node, "height", String.valueOf((int) graphic.getHeight()));
    }

    /**
     * Send updated bounds properties to the data service.
     * 
     * @param model
     *            Data model
     * @param list
     *            Modified graphic list
     */
    private void sendUpdate(ProjectModel model, List<Graphic> list) {
        // With an empty or null list, only the last selected node is updated, through the model
        // and not the data service.
        if (list != null && !list.isEmpty()) {
            List<Property> properties = new ArrayList<Property>();
            for (Graphic g : list) {
                Object o = g.getUserData();
                if (o instanceof Node) {
                    Node node = (Node) o;
                    updatePropertyListOfNodeBounds(node, model, properties);
                }
            }
            DataServiceI dataService = (DataServiceI) getContext().getInput(ServiceManager.class).get("DATA");
            dataService.update(properties);
            properties.clear();
        } else if (_selectedElement != null) {
            List<Property> properties = new ArrayList<Property>();
            updatePropertyListOfNodeBounds(_selectedElement, model, properties);
            model.updateNode(_selectedElement, properties);
        }
    }

    /**
     * Store in list new values for properties corresponding to bounds of the node 
     * and its associated graphic component.
     * @param node node to send
     * @param model project model
     * @param properties list of new values to be stored
     */
    private void updatePropertyListOfNodeBounds(Node node, ProjectModel model, List<Property> properties) {
        // set updated property if found
        String[] boundPropNames = {"x", "y", "width", "height"};
        // Bound properties missing from the node are skipped, so the list may hold fewer than four
        // entries.
        for(String name : boundPropNames) {
            Property p = model.getProperty(node, name);    
            if (p != null) {
                properties.add(p);
            }
        }
    }

    private boolean needSelect = true;

    /**
     * Update selected nodes after a selection event has occured on the flow.
     */
    private void handleSelection() {
        FlowComponent view = (FlowComponent) getView();
        FlowChartCp flowChartCp = view.getFlowChartComponent();
        Graphic last = flowChartCp.getLastSelection();
        ProjectModel model = (ProjectModel) getView().getModel();
        if (last != null) {
            Object o = last.getUserData();
            if (o instanceof Node) {
                _selectedElement = (Node) last.getUserData();
            } else {
                _selectedElement = null;
            }
        } else {
            _selectedElement = null;
        }
        // update model selection from the current flowchart selection
        model.clearSelection(); 
        _selectedLinks.clear();
        
        List selectedGraph = flowChartCp.getSelections();
        // When the last selection is not a node, every selected graphic is scanned, and the first
        // selected node in the model becomes the element.
        if (_selectedElement == null) {
            // if last selection is not a node
            // build a list of element from the current view selected (vector).
            if (selectedGraph != null && selectedGraph.size() >= 1) {
                model.clearSelection();
                for (Graphic graphic : (List<Graphic>) selectedGraph) {
                    Object o = graphic.getUserData();
                    if (o != null) {
                        if (o instanceof Node) {
                            model.addSelection((Node) o);
                        } else if (o instanceof Link) {
                            _selectedLinks.add((Link) o);
                        }
                    }
                }
            }
            // The element is taken from the model only when the flow chart reports a selection.
            if (selectedGraph != null && selectedGraph.size() > 0) {
                _selectedElement = model.getSelectedNode();
            }
            Messaging.instance().send(new Message("UPDATE_ELEMENT_SELECTION", model.getSelectedNode()));
        } else if (selectedGraph != null && selectedGraph.size() > 1) {
            model.clearSelection();
            _selectedLinks.clear();
            for (Graphic graphic : (List<Graphic>) selectedGraph) {
                Object o = graphic.getUserData();
                if (o != null) {
                    if (o instanceof Node) {
                        model.addSelection((Node) o);
                    } else if (o instanceof Link) {
                        _selectedLinks.add((Link) o);
                    }
                }
            }
        } else {
            // if last selection is a single node, select it alone.
            model.clearSelection();
            model.addSelection(_selectedElement);
            Messaging.instance().send(new Message("UPDATE_ELEMENT_SELECTION", _selectedElement));
        }
        // The node table is deselected before the flow notifies connected components, so the table
        // does not keep a stale selection.
        view.getNodeTableManagement().deselectAll();
        // The flag is false only while connected components are notified. It marks that this
        // selection started in the flow chart.
        needSelect = false;
        flowChartCp.notifyToConnectedComponents(new Message("FLOW_SELECTION_CHANGED", _selectedElement));
        needSelect = true;
    }

    /**
     * Returns false when either node or the list is null or empty. Ends are matched by id, with
     * from as node1 and to as node2.
     */
    private boolean isExistingLink(List<Link> _allLinks, Node node1, Node node2) {
        if (node1 == null || node2 == null
                || _allLinks == null || _allLinks.isEmpty()) {
            return false;
        }
        int idnode1 = node1.getId();
        int idnode2 = node2.getId();
        for (Link link : _allLinks) {
            int idFrom = link.getFromId();
            int idTo = link.getToId();
            if (idTo == idnode2 && idFrom == idnode1) {
                return true;
            }
        }
        return false;
    }

    
    public List<Link> getSelectedLinks() {
        return _selectedLinks;
    }

    /**
     * @return the _allLinks
     */
    public List<Link> getAllLinks() {
        return _allLinks;
    }

    public Node getSelectedElement() {
        return _selectedElement;
    }
    
}
