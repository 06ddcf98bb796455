/*
 * Launches an external comparison program on the "path" values of selected file nodes in the flow
 * chart. isCommandVisible works out the node list and keeps it in the builder field. The list is
 * either the current selection or, when the only selected node is a box, the file nodes lying
 * wholly inside that box. buildCommand hands that stored list to the command, so visibility must
 * be evaluated before a command is built. The command puts together the program and its arguments,
 * appends one path per node, and runs the process with /tmp as its working directory.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

public class DiffJobsCommandBuilder extends CommandBuilder
{
    private static final Logger LOG
        = Logger.getLogger( DiffJobsCommandBuilder.class );

    // ////////////////////////////////////////////////
    // Fields

    private List<Node> models_ = null;

    // ////////////////////////////////////////////////
    // Constructors

    public DiffJobsCommandBuilder()
    {
        init();
    }

    // ////////////////////////////////////////////////
    // Methods

    @Override
    public CommandI buildCommand( ContextI context )

    {
        // Retrieve context inputs

        final ProjectData pdata
            = (ProjectData)
            context.getInput( DataModelManager.class )
            .getDataModel( "PROJECT" );
        // Each missing input makes the builder return null instead of a command; the checks run in
        // the same order as in isApplicableTo.
        if( pdata == null )
        {
            return null;
        }

        FlowChartAccessorI accessor
            = context.getInput( FlowChartAccessorI.class );
        if( accessor == null )
        {
            return null;
        }

        ProjectModel model
            = accessor.getProjectModel();
        if( model == null )
        {
            return null;
        }

        FlowComponent flowComponent
            = accessor.getFlowComponent();
        if( flowComponent == null )
        {
            return null;
        }

        // The node list is whatever isCommandVisible last stored; it is not recomputed here from
        // the context.
        return( new DiffJobsCommand( pdata, model,
            models_, flowComponent, context ));
    }

    @Override
    public KeyStroke getKeyStroke()

    {
        return( null );
    }

    @Override
    public boolean isApplicableTo( ContextI context )

    {
        ProjectData pdata = (ProjectData)context.getInput(
            DataModelManager.class ).getDataModel( "PROJECT" );
        if( pdata == null )
            return( false );

        FlowChartAccessorI accessor
            = context.getInput( FlowChartAccessorI.class );
        if( accessor == null )
            return( false );

        ProjectModel model
            = accessor.getProjectModel();
        if( model == null )
            return( false );

        FlowComponent flowComponent
            = accessor.getFlowComponent();
        if( flowComponent == null )
            return( false );

        // Only a selected node and a selection list are required here; whether the nodes are files
        // is decided by isCommandVisible.
        return( (model.getSelectedNode() != null)
            && (model.getSelections() != null) );
    }

    @Override
    public boolean isCommandVisible( ContextI context )
    {
        // Starts false and becomes true only when project data, accessor and project model are all
        // present; the checks below can turn it false again.
        boolean visible = false;

        ProjectData pdata = (ProjectData)context.getInput(
            DataModelManager.class ).getDataModel( "PROJECT" );
        if( pdata != null )
        {

            FlowChartAccessorI accessor
                = context.getInput( FlowChartAccessorI.class );
            if( accessor != null )
            {
                ProjectModel model
                    = accessor.getProjectModel();
                if( model != null )
            {
                visible = true;

                // A single selected box stands for the files it contains

                List<Node> allSelection = model.getSelections();
                // Example: exactly one node of type "box" is replaced by the file nodes inside it.
                // Two boxes, or a box plus a file, fall to the else branch and then fail the
                // file-only check below.
                if ((allSelection.size() == 1) && (allSelection.get( 0 ).getType().equals( "box" )))
                {
                    // getModelsInTheBox returns null if a coordinate cannot be parsed, and then
                    // the command is hidden with an empty list.
                    models_ = getModelsInTheBox( model, allSelection.get( 0 ) );
                    if( models_ == null )
                    {
                        models_ = new ArrayList<Node>();
                        visible = false;
                    }
                }
                else
                {
                    models_ = allSelection;
                }

                List<Node> elementTables = null;
                if( models_.size() >= 1 )
                {
                    Node sel = models_.get( 0 );
                    Node parentNode = pdata.getParent( sel );
                    elementTables = pdata.getTablesProfileInProcess( parentNode,false);
                }

                if( elementTables != null )
                {
                    Collections.sort( elementTables );
                }

                // Only file elements can be compared
                for (Node selectedNode : models_)
                {
                    // One non-file node hides the command. An empty list leaves visible true, for
                    // example a box with no file inside it.
                    if( selectedNode.getType().equals( "file" ) )
                    {
                        continue;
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

        return( visible );
    }


    private void init()
    {
        // Label and description come from the same translation key.
        setLabel( Translator.translate( "DIFF_JOB" ) );
        setDescription( Translator.translate( "DIFF_JOB" ) );
    }

    /**
     * Collects the children of the box's parent that have type "file" and whose x/y/width/height
     * rectangle lies entirely within the box's rectangle. Example: a box at (0,0) of size 100x100
     * contains a file at (10,10) of size 20x20. It does not contain one at (90,90) of size 20x20,
     * which reaches 110. A missing or non-numeric coordinate makes Integer.parseInt throw; the
     * exception is logged and null is returned.
     */
    private List<Node> getModelsInTheBox(ProjectModel model, Node box)
    {
        List<Node> models = new ArrayList();
        try
        {
            Node parent = model.getParent( box );
            List<Node> allModels = model.getKidNodes(parent);

            int x = Integer.parseInt( model.getPropertyValue(box, "x") );
            int y = Integer.parseInt( model.getPropertyValue(box, "y") );
            int width = Integer.parseInt( model.getPropertyValue(box, "width" ) );
            int height = Integer.parseInt( model.getPropertyValue(box, "height") );
            Rectangle rectBox = new Rectangle (x,y,width,height);

            // Rectangle is null - box is not exists
            if (rectBox.getBounds() == null)
            {
                return null;
            }

            // Only siblings of the box are tested, so files nested deeper in the tree are never
            // included.
            for (Node mod : allModels)
            {
                if( mod.getType().equals( "file" ) )
                {
                    // Rectangle for element
                    x = Integer.parseInt( model.getPropertyValue(mod, "x") );
                    y = Integer.parseInt( model.getPropertyValue(mod, "y") );
                    width = Integer.parseInt( model.getPropertyValue(mod, "width" ) );
                    height = Integer.parseInt( model.getPropertyValue(mod, "height") );
                    Rectangle rect = new Rectangle (x,y,width,height);

                    if (rectBox.getBounds().contains(rect.getBounds()))
                    {
                        models.add(mod);
                    }
                }
            }
            return models;
        } catch (Exception e)
        {
            // Failures are only logged here; the caller sees null and hides the command.
            LOG.error( "Failed to get models in box '" + box.getName() + "' [id=" + box.getId() + "]", e );
        }
        return null;
    }

    // ////////////////////////////////////////////////
    // Classes

    /**
     * Opens the paths of the selected files in the diff application.
     */

    private static class DiffJobsCommand implements CommandI

    {
        // ////////////////////////////////////////////////
        // Fields

        private ProjectData projectData_;
        private ProjectModel projectModel_;
        private FlowComponent flowComponent_;
        private ContextI context_;
        private List<Node> models_;
     

        

        // ////////////////////////////////////////////////
        // Constructors

        public DiffJobsCommand(

            final ProjectData projectData,
            ProjectModel projectModel,
            List<Node> models,
            FlowComponent flowComponent,
            ContextI context )

        {

            projectData_ = projectData;
            projectModel_ = projectModel;
            flowComponent_ = flowComponent;
            context_ = context;

         

            // The property defaults to "true", so unless it is set to something else the command
            // keeps its own copy. Later changes to the builder's list, which may be the model's
            // live selection list, then do not reach an already built command.
            if (System.getProperty(

                "planner.production_board.clone_models",
                "true" ).equals( "true" ) )

            {
                models_ = new ArrayList<Node>( models );
            }
            else
            {
                models_ = models;
            }

        }

        // ////////////////////////////////////////////////
        // Methods

        @Override
        public Status execute()

        {

            try
            {
                java.util.List<String> com = new java.util.ArrayList();
                String comparator = "meld";
                // The system property named "Diff application" replaces the default "meld". A
                // value containing spaces is split on single spaces, so "meld --newtab" becomes
                // the program "meld" followed by the argument "--newtab".
                if (System.getProperty("Diff application") != null)              
                    comparator = System.getProperty("Diff application");
                    
                if (comparator.contains(" ")){
                    String[] c = comparator.split(" ");
                    for (int i =0 ; i < c.length; i++)
                    {
                        com.add(c[i]);
                    } 
                }else com.add(comparator);
                projectData_.getParent( models_.get(0) );
                // Each node adds its "path" property as one argument, in list order; two files
                // with paths a.txt and b.txt give the command line meld a.txt b.txt.
                for (int i=0;i<models_.size();i++) {
                    Node node = models_.get(i);
                    String jobPath = projectData_.getPropertyValue( node, "path" );
                    com.add(jobPath);
                }
                String[] arr = new String[com.size()];
                arr = com.toArray(arr);
                ProcessExec pe = new ProcessExec();
                // The process runs with /tmp as its working directory, so relative paths in the
                // arguments are resolved from there.
                pe.executeCommand( arr, new File("/tmp/") );
            }catch (Exception ex)
            {
                // Any exception while building or starting the process is printed to standard
                // error, and execute still reports success.
                ex.printStackTrace();
            }

            return( Status.fromSuccess( ) );
        }

        @Override
        public Object[] getInput()

        {
            // The node list is not among the reported inputs, only the objects given to the
            // constructor besides it.
            return( new Object[]
            {
                projectData_,
                projectModel_,
                flowComponent_,
                context_
            }
            );
        }

        @Override
        public Object getOutput()

        {
            return( null );
        }

    

       

        @Override
        public boolean isUndoable()

        {
            // The command reports itself as not undoable, and undo returns null rather than a
            // Status.
            return( false );
        }

       

        @Override
        public Status undo()

        {
            return( null );
        }

    }
}
