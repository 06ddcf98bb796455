/*
 * Provides the per-table production board command created for each submenu entry. The builder's
 * label is a table name, and buildCommand passes it with the file list to a
 * ProductionBoardTableCommand. Its execute resolves the table's database id and builds a mask name
 * from the parent, the files and that id. It then either raises an open window for that name, or
 * registers a ProductionGUI mask and opens a new ProductionView. A wait cursor shows while execute
 * runs and is reset on each return path after it is set.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.Cursor;
import java.util.ArrayList;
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
import ru.telbeza.planner.component.production.controller.ProductionBoardController;
import ru.telbeza.planner.component.production.gui.prod.ProductionGUI;
import ru.telbeza.planner.component.production.view.ProductionView;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;

public class ProductionBoardTableCommandBuilder extends CommandBuilder
{
    
    private static final Logger LOGGER = Logger.getLogger(ProductionBoardTableCommandBuilder.class);
    /**
     * File nodes shared by reference with the menu builder that created this builder.
     */
    List<Node> models_;
    
    /**
     * Package-private, so instances are made within this package, e.g. by
     * ProductionBoardMenuBuilder, which then sets the label to a table name.
     */
    ProductionBoardTableCommandBuilder(List<Node> models)
    {
        models_=models;        
    }
    
    @Override
    public CommandI buildCommand(ContextI context)
    {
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
        // getLabel() supplies the table name the command will open.
        return new ProductionBoardTableCommand(pdata, model, models_, getLabel(), context);
    }
    
    public KeyStroke getKeyStroke()
    {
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
        // Only a selected node is required here; table and file checks are left to
        // ProductionBoardMenuBuilder.isMenuVisible.
        return (model.getSelectedNode() != null);
    }
  
    
    /**
     * Non-undoable command that opens, or raises, the production board for one table and a fixed
     * list of nodes.
     */
    private static class ProductionBoardTableCommand implements CommandI
    {
        
        private ProjectData projectData_;
        private ProjectModel projectModel_;
        private String tableName_;
        private ContextI context_;
        private List<Node> models_;

      
        public ProductionBoardTableCommand(ProjectData projectData, ProjectModel projectModel, List<Node> models,
                String tableName, ContextI context)
        {
            projectData_ = projectData;
            projectModel_ = projectModel;
            tableName_ = tableName;
            context_ = context;
            
            // Copies the list unless planner.production_board.clone_models is set to something
            // other than "true", keeping the command independent of later changes to the shared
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
            // -1 means the name did not resolve to a table id; the command then fails before the
            // cursor is changed.
            int ident_table = projectData_.getIdentDatabaseForAspro(tableName_);

            if(ident_table == -1)
            {
                LOGGER.error("Bad table ident for the tableName: "+tableName_);
                return Status.fromError("Bad table ident for the tableName: "+tableName_);
            }
            
            MaskManager.instance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // With no nodes there is no parent to resolve, so the cursor is reset and a working
            // status is returned without opening anything.
            if(models_.size()<=0)
            {
                MaskManager.instance().setCursor(Cursor.getDefaultCursor());
                return Status.fromWorking();
            }
            Node firstNode = models_.get(0);
            // The parent comes from the first node, and the table node is looked up by name under
            // that parent.
            Node parentNode = projectData_.getParent(firstNode);
            Node table = projectData_.getAsproNode(tableName_,parentNode);
                   
            String name = "";
            for(Node mod : models_)
            {
                name += mod.getId()+"_";
            }
            // For parent 5, nodes 11 and 12 and table id 3, this gives PRODUCTION_BOARD_5_11_12_3;
            // each node id is followed by an underscore, so the table id comes right after the
            // last one.
            String maskName = "PRODUCTION_BOARD_" + parentNode.getId() +  "_" + name + ident_table;
         
            Mask mask = MaskManager.instance().getLastMask(maskName);
            
            // An existing mask under that name is raised and restored instead of opening a
            // duplicate board.
            if (mask != null) 
            {
                ((JFrame)mask.getRootComponent()).toFront();
                ((JFrame)mask.getRootComponent()).setExtendedState(JFrame.NORMAL);
                MaskManager.instance().setCursor(Cursor.getDefaultCursor());                
                return Status.fromSuccess();
            }
            
            JFrame frame = new JFrame();

            // The counter suffix makes the registered name unique; the lookup above used the name
            // without it.
            maskName += "_" + FlowChartController.getCount();
            MaskManager.instance().register(maskName,ProductionGUI.class);

            GDContext ctx = context_.getInput(GDContext.class);
            ProductionView prView = new ProductionView(ctx,frame,parentNode,table,models_,maskName);
            // The view is shown first, and only then is its board controller initialised.
            prView.setVisible(true);
            ((ProductionBoardController)prView.getPrBoardView().getController()).init();
            MaskManager.instance().setCursor(Cursor.getDefaultCursor());
            return Status.fromSuccess();
        }

        public Object[] getInput()
        {
            return new Object[] { projectData_, projectModel_,tableName_, context_ };            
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
            return null;
        }
        
    }    

}
