/*
 * Offers the production board command for the flow chart selection. isCommandVisible works out
 * which nodes the command acts on and stores them in models_: either the selected nodes, or the
 * "file" nodes lying inside a single selected box. buildCommand then hands that list to a new
 * ProductionBoardCommand. The command shows only when every chosen node is a file and no file is
 * associated with a table of the parent's process profile. Executing it either raises an already
 * open board window for the same parent and files, or registers a new TaskGUI mask and opens a
 * TaskView on it. isCommandVisible must run before buildCommand, because models_ stays null until
 * then.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.task.gui.TaskGUI;
import ru.telbeza.planner.component.task.view.TaskView;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

public class ProductionBoardCommandBuilder extends CommandBuilder
{
    
    private static final Logger LOG = Logger.getLogger(ProductionBoardCommandBuilder.class);
    /**
     * Nodes the command will act on. isCommandVisible sets this list and buildCommand passes it
     * unchanged to each command it creates.
     */
    private List<Node> models_ = null;
    
    public ProductionBoardCommandBuilder()
    {
        init();
    }
    
    @Override
    public CommandI buildCommand(ContextI context)
    {
        // Each required input is checked in turn, and any missing one yields no command instead of
        // an exception.
        ProjectData pdata = (ProjectData) context.getInput(DataModelManager.class).getDataModel(
                "PROJECT");
        if (pdata == null)
            return null;
        FlowChartAccessorI accessor =
                context.getInput(FlowChartAccessorI.class);
        if (accessor == null)
            return null;
        ProjectModel model = accessor.getProjectModel();
        if (model == null)
            return null;
        FlowComponent flowComponent = accessor.getFlowComponent();
        if(flowComponent == null)
            return null;
        // models_ holds whatever the last isCommandVisible call left there, so the command acts on
        // the selection as it was when visibility was last evaluated.
        return new ProductionBoardCommand(pdata, model, models_, flowComponent, context);
    }
    
    public KeyStroke getKeyStroke()
    {
        // No keyboard shortcut is bound to this command.
        return null;
    }
    
    @Override
    public boolean isApplicableTo(ContextI context)
    {
        ProjectData pdata = (ProjectData) context.getInput(DataModelManager.class).getDataModel(
                "PROJECT");
        if (pdata == null)
            return false;
        FlowChartAccessorI accessor =
                context.getInput(FlowChartAccessorI.class);
        if (accessor == null)
            return false;
        ProjectModel model = accessor.getProjectModel();
        if (model == null)
            return false;
        FlowComponent flowComponent = accessor.getFlowComponent();
        if(flowComponent == null)
            return false;
        // Unlike isCommandVisible, this only requires a selected node and a non-null selection
        // list; it does not inspect node types or table associations.
        return (model.getSelectedNode() != null && model.getSelections() != null);
    }
    
    @Override
    public boolean isCommandVisible(ContextI context)
    {
        ProjectData pdata = (ProjectData) context.getInput(DataModelManager.class).getDataModel(
                "PROJECT");
        // Starts hidden and becomes visible once a project model is found; each later check can
        // only turn it back off.
        boolean visible = false;
        if (pdata != null)
        {
            FlowChartAccessorI accessor =
                context.getInput(FlowChartAccessorI.class);
            if (accessor != null)
            {
                ProjectModel model = accessor.getProjectModel();
                if (model != null)
                {
                    visible = true;
                    List<Node> allSelection = model.getSelections();
                    // A single selected box is replaced by the file nodes it encloses; any other
                    // selection is used as is, so models_ may then be the model's own selection
                    // list.
                    if (allSelection.size() == 1 && allSelection.get(0).getType().equals("box"))
                    {
                        // getModelsInTheBox returns null when a coordinate fails to parse; the
                        // command is then hidden.
                        models_ = getModelsInTheBox(model , allSelection.get(0));
                        if (models_ == null)
                        {
                            models_ = new ArrayList<Node>();
                            visible = false;
                        }
                    }
                    else
                    {
                        models_ = allSelection;
                    }
                    Node sel = null;
                    List<Node> elementTables = null;
                    // Process-profile tables come only from the parent of the first model node;
                    // with an empty selection no tables are looked up and the command stays
                    // visible.
                    if(models_.size() >= 1)
                    {
                        sel = models_.get(0); 
                        Node parentNode = pdata.getParent(sel);
                        elementTables = pdata.getTablesProfileInProcess(parentNode,false);  
                    }
                    if(elementTables != null)
                    {
                        // Sorting only fixes the order in which tables are compared below; the
                        // outcome does not depend on it, since any match hides the command.
                        Collections.sort(elementTables);
                    }
                    for (Node selectedNode: models_)
                    {
                        // Any non-file node hides the command. A file hides it when one of its
                        // associated table ids equals a process table's "id_oracle" value; e.g. a
                        // file associated with ids [3, 8] and a table whose id_oracle is "8".
                        if (selectedNode.getType().equals("file"))
                        {
                            List<Integer> identsTab = pdata.getIdentTableAssociationsForFile(selectedNode,false);
                            if (identsTab.size() != 0)
                            {
                                for (Node tab : elementTables)
                                {
                                    Property prIdentDatabase = pdata.getProperty(tab,"id_oracle");
                                    String ident_database = prIdentDatabase.getValue();
                                    // The text property is turned into an Integer so it compares
                                    // by equality with the association ids.
                                    if (identsTab.contains(Integer.valueOf(ident_database)))
                                    {
                                        visible = false;
                                        break;
                                    }
                                }
                            }
                        }
                        else
                        {
                            visible = false;
                        }                        
                    }
                }
                else
                {
                    visible = false;
                }
            }
                    
        }
        return visible;
    }
    
    /**
     * Sets the translated label and description under which the command appears.
     */
    private void init()
    {
        setLabel(Translator.translate("PRODUCTION_BOARD"));
        setDescription(Translator.translate("LAUNCH_THE_PRODUCTION_BOARD"));
    }
    
    // Collects the "file" nodes whose bounds lie inside the given box
    private List<Node> getModelsInTheBox(ProjectModel model , Node box) 
    {
        // Only children of the box's parent are candidates, and each must fit wholly inside the
        // box. With a box at (0,0) sized 100x100, a file at (10,10) sized 20x20 is kept, while one
        // at (90,90) sized 20x20 reaches 110 and is dropped.
        List<Node> models = new ArrayList<Node>();
        try 
        {
            Node parent = model.getParent(box);
            List<Node> allModels = model.getKidNodes(parent);
            
            // Coordinates are stored as text properties; a missing or non-numeric value lands in
            // the catch below and makes the method return null.
            int x = Integer.parseInt(model.getPropertyValue(box,"x"));
            int y = Integer.parseInt(model.getPropertyValue(box,"y"));
            int width = Integer.parseInt(model.getPropertyValue(box,"width"));
            int height = Integer.parseInt(model.getPropertyValue(box,"height"));
            Rectangle rectBox = new Rectangle(x, y, width, height);
            if (rectBox.getBounds() == null)
            {
                return null;
            }
            for (Node mod:allModels)
            {
                if (mod.getType().equals("file"))
                {
                    x = Integer.parseInt(model.getPropertyValue(mod,"x"));
                    y = Integer.parseInt(model.getPropertyValue(mod,"y"));
                    width = Integer.parseInt(model.getPropertyValue(mod,"width"));
                    height = Integer.parseInt(model.getPropertyValue(mod,"height"));
                    Rectangle rect = new Rectangle(x, y, width, height);
                    if (rectBox.getBounds().contains(rect.getBounds()))
                    {
                        models.add(mod);
                    }                                
                }
            }
            
            return models;
        }
        catch (Exception e) 
        {
            // Returning null instead of an empty list lets isCommandVisible tell a parse failure
            // apart from a box that encloses no files.
            LOG.error("Failed to get models in box '" + box.getName() + "' [id=" + box.getId() + "]", e);
            return null;
        }
    }
    
    /**
     * Non-undoable command that opens, or brings forward, the task board window for a fixed list
     * of nodes.
     */
    private static class ProductionBoardCommand implements CommandI
    {

        private ProjectData projectData_;
        private ProjectModel projectModel_;
        private FlowComponent flowComponent_;
        private ContextI context_;
        private List<Node> models_;

      
        public ProductionBoardCommand(ProjectData projectData, ProjectModel projectModel, List<Node> models,
                FlowComponent flowComponent , ContextI context)
        {
            projectData_ = projectData;
            projectModel_ = projectModel;
            flowComponent_=flowComponent;
            context_ = context;
            
            // With the system property planner.production_board.clone_models unset or "true", the
            // command keeps its own copy. Later changes to the passed list, which may be the
            // model's live selection, then do not alter what it opens; any other value shares the
            // list.
            if(System.getProperty("planner.production_board.clone_models","true").equals("true"))
            {
                models_ = new ArrayList(models); // создаем копию списка models
            }
            else
            {
                models_ = models; // исп. ссылку на переданный список models
            }
        }
        
        @Override
        public Status execute()
        {
            // The parent, and so the mask name prefix, comes from the model's currently selected
            // node, not from models_.
            Node selectedNode = projectModel_.getSelectedNode();
            Node parentNode = projectData_.getParent(selectedNode);
            // For parent 5 and file nodes 11 and 12, the name grows to PRODUCTION_BOARD_5_11_12;
            // non-file nodes add nothing.
            String maskName = "PRODUCTION_BOARD_" + parentNode.getId();
            for(Node node : models_)
            {
            if (node.getType().equals("file"))
                {
                    // Appends each "file" node's id, so two files give parentId_fileId_fileId.
                    maskName += "_" + node.getId();
                }
            }
            JFrame frame = new JFrame();
            
            // A mask already known under this name means a board for the same parent and files is
            // open. Its frame is raised and restored from minimized instead of opening a second
            // one.
            Mask mask = MaskManager.instance().getLastMask(maskName);
            
            if (mask != null) 
            {
                ((JFrame)mask.getRootComponent()).toFront();
                ((JFrame)mask.getRootComponent()).setExtendedState(JFrame.NORMAL);
                return Status.fromSuccess();
            }
          
            // The counter suffix makes each newly registered name distinct, e.g.
            // PRODUCTION_BOARD_5_11_12_4 when getCount gives 4, while the lookup above used the
            // name without it.
            maskName += "_" + FlowChartController.getCount();
            MaskManager.instance().register(maskName,TaskGUI.class);
            // The flow chart controller is pointed at the new mask before the TaskView is built on
            // the same name.
            FlowChartController ctrl = (FlowChartController) flowComponent_.getController();
            ctrl.setMask(MaskManager.instance().get(maskName));
          
            GDContext ctx = context_.getInput(GDContext.class);
            TaskView taskView = new TaskView(ctx,frame,parentNode,models_,maskName);
            taskView.setVisible(true);
            
            return Status.fromSuccess();
        }

        public Object[] getInput()
        {
            // The node list models_ is not among the reported inputs.
            return new Object[] { projectData_, projectModel_, flowComponent_, context_ };            
        }

        public Object getOutput()
        {
            return null;
        }

        public boolean isUndoable()
        {
            return false;
        }

        public Status undo()
        {
            // Returns no status, since the command reports itself as not undoable.
            return null;
        }
        
    }    

}
