package ru.telbeza.planner.component.flow.command;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowChartPanel;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.utils.ElementPasteOptions;
import ru.telbeza.planner.data.utils.FileNodePasteOption;
import ru.telbeza.planner.data.utils.NodePasteOption;
import ru.telbeza.planner.data.utils.TableNodePasteOption;
import ru.telbeza.planner.util.ClientPathManager;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.utils.Translator;

/**
 * Builds the paste command for the flow chart. The paste option given at construction decides the
 * paste behaviour and whether Ctrl+V is bound.
 */
public class DuplicateElementCommandBuilder extends CommandBuilder
{
    // ////////////////////////////////////////////////
    // Fields

    /** The paste options */
    private ElementPasteOptions pasteOption_;

    // ////////////////////////////////////////////////
    // Constructors

    /**
     * Constructor of the builder command
     */
    public DuplicateElementCommandBuilder( NodePasteOption pasteOption )
    {
        init();
        pasteOption_ = new ElementPasteOptions();
        pasteOption_.setNodePasteOption( pasteOption );
    }

    // ////////////////////////////////////////////////
    // Methods

    @Override
    public CommandI buildCommand( ContextI context )
    {
        // Retrieve context inputs

        FlowChartAccessorI accessor
            = context.getInput( FlowChartAccessorI.class );
        GDContext ctx = null;
        
        // A GDContext may be the context itself or be provided as one of its inputs.
        if(!(context instanceof GDContext))ctx = context.getInput(GDContext.class);
        else ctx = (GDContext) context;

        if( accessor == null )
        {
            return( null );
        }

        ProjectModel model = accessor.getProjectModel();
        if( model == null )
        {
                return( null );
        }
        
        Window window = context.getInput( Window.class );

        FlowComponent flowComponent_ = accessor.getFlowComponent();
        return( new DoubleElementCommand( model,flowComponent_, window,ctx ) );
    }

    @Override
    public KeyStroke getKeyStroke()
    {
        // Only the default paste option gets the Ctrl+V shortcut, so at most one such builder
        // claims the key.
        return( ( pasteOption_.getNodePasteOption().isDefaultOption() ) ? KeyStroke
            .getKeyStroke( KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK ) : null );
    }

    @Override
    public boolean isApplicableTo( ContextI context )
    {
        // Retrieve the FlowChart accessor and the project model

        FlowChartAccessorI accessor
            = context.getInput( FlowChartAccessorI.class );

        if( accessor == null )
            return( false );

        ProjectModel model = accessor.getProjectModel();
        if( model == null )
            return( false );

        List<Node> sel = model.getSelections();
        if( sel == null )
        {
            return( false );
        }

        if( sel.size() == 0 )
        {
            return( false );
        }

        // All other checks are done when the command is executed
        return( true );
    }

    /**
     * Initialized the commande with its name, its icon and its ... description
     */
    private void init()
    {
        setLabel( Translator.translate( "PASTE" ) );
        setImage(
            ImageIconService.getGaiaIcon( "paste.png" ).getImage() );

        setDescription( Translator.translate( "PASTE_THE_SELECTION" ) );
    }

    // ////////////////////////////////////////////////
    // Classes

    /**
     * The command called when the user ask the paste one of it's selected
     * element.<br>
     * The command will paste a selection of the ProjectModel into another
     * sheet.
     */

    private class DoubleElementCommand implements CommandI
    {
        // ////////////////////////////////////////////////
        // Fields

        private ProjectModel projectModel_;

        /**
         * The FlowComponent to obtain sub graphicDataAccessor from FlowComponent
         */
        private FlowComponent flowComponent_;

        /** The window which invoked this command (parent of the dialogs) */
        private Window window_;
        
        /** The context*/
        private GDContext context_;

        // ////////////////////////////////////////////////
        // Constructors

        /**
         * Constructor of the {@link DoubleElementCommand}
         * 
         * @param model
         *            The modal of the Flow
         * @param flowComponent
         *            The FlowComponent to obtain the graphicDatAccessor
         * @param window
         *            The {@link Window} which will receive the eventual
         *            progress alert dialog
         * @param ctx 
         *            The context where info must be taken to paste
         */
 
        public DoubleElementCommand( ProjectModel model,
            FlowComponent flowComponent, Window window, GDContext ctx )
        {
            this.projectModel_ = model;
            flowComponent_ = flowComponent;
            window_ = window;
            this.context_ = ctx;
        }

        // ////////////////////////////////////////////////
        // Methods

        @Override
        public Status execute()
        {
            if(window_ == null && flowComponent_ != null)
            {
                // With no window supplied, the flow panel's top-level ancestor is used as the
                // parent of the dialogs.
                FlowChartPanel gui = ((FlowChartPanel)this.flowComponent_.getGUI());
                window_ = (Window) gui.getTopLevelAncestor();
            }
       

            final Node nodeFinal;
            final List<String> newNamesList = new ArrayList<String>();

            Node node = projectModel_.getSelectedNode();
            
            if ( node == null && this.flowComponent_ != null){
                node = this.flowComponent_.getGraphicDataAccessor().getNode();
            }
            
            // Do not paste if we missed a node
            if( node == null )
                return( Status.fromError( Translator
                    .translate( "CANNOT_GET_NODE_TO_PASTE" ) ) );

            String nodeType = "file";
            // The default target directory is the model path for the node. A selected file
            // overrides it with its own directory.
            String targetPath = new ClientPathManager(this.context_).getDefaultModelPath(node).toString();

            if( projectModel_.getSelections().size() >= 1 )
            {
                nodeType = projectModel_.getSelections().get( 0 )
                    .getType();
                
                // A selected file is pasted next to the original file
                if( nodeType.equals( "file" ) && projectModel_
                    .getProperty( projectModel_.getSelections().get( 0 ),
                        "path" ) != null )
                {
                    String targetFile = projectModel_.getProperty(
                        projectModel_.getSelections().get( 0 ), "path" )
                        .getValue();
                    int index = targetFile.lastIndexOf( File.separatorChar );
                    if( index >= 0 )
                    {
                        targetPath = targetFile.substring( 0, index );
                    }
                }
            }
            
            // add the properties on the node to copy
            pasteOption_.setNodeType( nodeType );
            // The target path property is only forced on file pastes when directory matching is
            // off.
            if(! this.context_.isDirectoryMatching() && nodeType.equals( "file" ))
            {
                List<Property> nodeProperties = new ArrayList<Property>();
                nodeProperties
                    .add( new Property( "path", targetPath, "string", ".internal" ) );
                pasteOption_.setPasteProperties( nodeProperties );
            }
            else
            {
                pasteOption_.setPasteProperties( new ArrayList<Property>() );
            }


            // List of the selected elements
            StringBuffer message = new StringBuffer( Translator
                .translate( "PASTE_SELECTION_QUESTION" )
                + "\n" );

            List<Node> copyNodes = projectModel_.getSelections();

            if( copyNodes != null )
            {
                for( Node copyNode : copyNodes )
                {

                    message.append( copyNode.getName() + '\n' );
                }
            }

            // A duplicate goes beside its original: the selected node is replaced by its parent,
            // so the pasted elements become siblings of the selection (whatever its type).
            node = projectModel_.getProjectData().getParent( node );

            nodeFinal = node;

            /*
             * Check the compatibility for all the selected nodes. If (there is
             * one non compatible node) We inform the user and choose if he
             * wants to continue
             */
            Status st = checkPasteAvailable( node, pasteOption_, newNamesList );

            if( st.hasFailed() )
            {
                Status.ErrorType type = st.getErrorType();
                // A user cancel is reported as success, so no error dialog is shown.
                if( type.equals( Status.INTERRUPTED_OPERATION ) )
                {
                    return( Status.fromSuccess() );
                }
                JOptionPane.showMessageDialog( window_, st.getShortMsg(),
                    Translator.translate( "PASTE_ERROR" ),
                    JOptionPane.ERROR_MESSAGE );
                return( st );
            }
            // If paste is available, we paste the selection by opening a
            // progress dialog
            final ProgressTracker tracker
                = new ProgressTracker( Translator.translate( "PASTING" )
                    + "..." );

            // and the Runnable that do the paste action
            Runnable backgroundTask = new Runnable()
            {
                @Override
                public void run()
                {
                    // The paste runs off the event thread. The tracker is cancelled once
                    // doubleSelection returns. If it throws, the tracker stays open.
                    performPasteSelection( flowComponent_,
                        nodeFinal, newNamesList,
                        tracker );
                }
            };
            // We create a Thread to paste the selection
            Thread pasteOperation = new Thread( backgroundTask, "FlowChartPaste" );

            // We start the thread
            pasteOperation.start();

            // We return Status successful
            return( Status.fromSuccess() );

        }

        /**
         * Launch the pasting of the selection
         */
        public void performPasteSelection(

            FlowComponent flowComponent,
            Node destinationNode,
            List<String> newNamesList,
            ProgressTracker tracker
        )
        {

            // Set the selected position
            Point point = null;
            if( flowComponent != null )
            {
                point = ( ( FlowChartController )
                    flowComponent_.getController() ).getPointZoomed();
            }

            projectModel_.doubleSelection(

                destinationNode,
                "FlowChart",
                newNamesList,
                pasteOption_,
                point );
            tracker.cancel();

        }// end of performPasteSelection

        /**
         * Check the paste compatibility for all the nodes that are copied.<br>
         * If one node is not compatible, return a failed status else a
         * successful one.
         * 
         * @param destinationNode
         *            Node The node where the copied nodes will be pasted.
         * @param pasteOption
         *            {@link ElementPasteOptions} The options of the paste
         * @param newNamesList
         *            {@link List}&lt;{@link String} &gt;
         *            (<b>return</b>parameter) the list that will get all new
         *            names of the pasted selection
         * @return Status
         */
        private Status checkPasteAvailable(

            Node destinationNode,
            ElementPasteOptions pasteOption,
            List<String> newNamesList
        )
        {
            ProjectData projectData = projectModel_.getProjectData();
            List<Node> selectedNodes = projectModel_.getSelections();
            String projectName
                = projectModel_.getProject().getName();
            
            // Both names come from the same project, so the cross-project branches below cannot be
            // taken here.
            String orginalProjectName
                = projectModel_.getProject().getName();

            // we check if there are nodes to paste
            if( selectedNodes == null || selectedNodes.size() <= 0 )
            {
                return( Status.fromErrorType( Translator.translate( "NO_SELECTION" ),
                    Status.EMPTY_SELECTION ) );
            }

            
            // --------

            // we check if we paste "cross projects"
            if( ! orginalProjectName.equals( projectName )
                 && ( pasteOption.getNodePasteOption().equals( FileNodePasteOption.PasteSharingTable ) ) )
            {
                return( Status.fromError( Translator
                    .translate( "CANNOT_SHARE_TABLES_WITH_COPY_PASTE_BETWEEN_PROJECT" ) ) );
            }

            // we check that we can paste these node at this place in the tree
            // we get the authorized children node
            String[] classes
                = projectModel_.getSupportedChildren( destinationNode.getType() );

            int nbclass = classes.length;

            for( Node nodeToPaste : selectedNodes )
            {
                boolean found = false;

                // we get the type of the node we have to paste
                String nodeToPasteType = nodeToPaste.getType();

                // -------
                // we check if we paste in the same project
                // if yes check that we don't paste a node in himself or one of
                // its children
                if( orginalProjectName == null
                    || orginalProjectName.equals( projectName ) )
                {

                    // we check now that we are not trying to paste a node in
                    // himself or one of its children !!!!
                    int crid = destinationNode.getId();
                    int out = 0;
                    Node n = destinationNode;

                    // Walks up from the destination to the node with id 1, which is taken as the
                    // root, to refuse pasting a node into itself or a descendant. The walk assumes
                    // every chain reaches id 1.
                    while( out == 0 )
                    {
                        crid = n.getId();
                        if( crid == nodeToPaste.getId() )
                        {
                            out = -1;
                            break;
                        }
                        else if( crid == 1 )
                        {
                            // root has been reached: out
                            out = 1;
                            break;
                        }
                        n = projectData.getParent( n );
                    }
                    if( out == -1 )
                    {
                        return( Status.fromError( Translator.translate(
                                "CANNOT_COPY_ELEMENT_IN_HIMSELF_OR_DESCENDANT" ) ) );
                    }
                }

                // For each node authorized to the destination
                for( int i = 0 ; i < nbclass ; i++ )
                {
                    // is the node of the same type as that of
                    // authorized type on the new location
                    if( classes[i].equalsIgnoreCase( nodeToPasteType ) )
                    {
                        found = true;
                        break;
                    }
                }

                if( ! found )
                {
                    if( destinationNode.getType().equals( "project" )
                        && nodeToPasteType.equals( "project" ) )
                    {
                        if( JOptionPane.showConfirmDialog(
                            window_,
                            Translator.translate( "WHOLE_SELECTED_PROJECT_WILL_BE_COPIED_IN_CURRENT_PROJECT" ),
                            Translator.translate( "CONFIRMATION_REQUEST" ),
                            JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
                        {
                            return( Status.fromErrorType(
                                Translator.translate( "CANCEL_OPERATION" ),
                                Status.INTERRUPTED_OPERATION ) );
                        }
                        else
                        {
                            // After the user confirms, a project pasted into a project is treated
                            // as a folder, which also changes the renaming rules below.
                            nodeToPasteType = "folder";
                        }
                    }
                    else
                    {
                        return( Status.fromError(
                            Translator.translate(
                                "ELEMENT_TYPE_CANNOT_BE_INSERTED_AT_THIS_LEVEL" ) ) );
                    }
                }

                // We can paste such a node.
                // -------

                /*
                 * If there is an File node (read file or catalogue) that copy
                 * tables to paste maybe there is (1) a tape table that won't
                 * transfers so we inform the user (2) a non tape table so we
                 * inform the user it'll be renamed
                 */
                if( ( ( pasteOption.getNodePasteOption() instanceof FileNodePasteOption
                    && ! pasteOption.getNodePasteOption()
                        .equals( FileNodePasteOption.PasteWithoutTable ) )
                    || pasteOption.getNodePasteOption() instanceof TableNodePasteOption )
                    && ( orginalProjectName == null
                        || orginalProjectName.equals( projectName ) ) )
                {
                    // count number of table & tape in the node to paste
                    int tablesnumber = 0;
                    int tapesnumber = 0;

                    for( Node nds : (List<Node>)projectData.getKidNodes( nodeToPaste ) )
                    {
                        if( nds.getType().equals( "table" ) )
                        {
                            String subtype = projectData.getPropertyValue(
                                nds, "subtype" );
                            // A table without a subtype property makes equals throw here.
                            if( subtype.equals( "tapes" ) )
                            { // tape table
                                tapesnumber++;
                            }
                            else
                            { // others
                                tablesnumber++;
                            }
                        }
                    }

                    if( tapesnumber > 0 )
                    {
                        if( JOptionPane.showConfirmDialog(
                            window_,
                            Translator.translate(
                                "THE_EXISTING_TAPES_TABLES_WILL_NOT_BE_COPIED" ),
                            Translator.translate( "CONFIRMATION_REQUEST" ),
                            JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
                        {
                            return( Status.fromErrorType(
                                Translator.translate( "CANCEL_OPERATION" ),
                                Status.INTERRUPTED_OPERATION ) );
                        }
                    }
                    if( tablesnumber > 0
                        && pasteOption.getNodePasteOption().equals(
                            FileNodePasteOption.PasteDuplicateTableContent ) )
                    {
                        if( JOptionPane.showConfirmDialog(
                            window_,
                            Translator.translate( "THE_EXISTING_WILL_BE_RENAMED" ),
                            Translator.translate( "CONFIRMATION_REQUEST" ),
                            JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
                        {
                            return( Status.fromErrorType(
                                Translator.translate( "CANCEL_OPERATION" ),
                                Status.INTERRUPTED_OPERATION ) );
                        }
                    }
                }

                // ------
                // Check if name available on destination

                String newName = "";
                if( nodeToPasteType == null )
                    nodeToPasteType = nodeToPaste.getType();
                newName
                    = getNewNameForNodeToPaste(
                        projectData, orginalProjectName, projectName,
                        destinationNode, nodeToPasteType, nodeToPaste );

                // there is a problem, we don't paste the selection
                if( newName == null )
                {
                    return( Status.fromError( Translator.translate(
                        "CANNOT_GET_THE_NEW_NAME_FOR_THE_SELECTED_TO_PASTE" ) ) );
                }
                else
                // the name is available or the user choose to associate another
                // name to the node that will be pasted
                newNamesList.add( newName );

                // -------
                // finally we check if it is a process

                /*
                 * If the node is a process or a box with a sub-project, the
                 * user must confirm it is copied as an ordinary folder
                 */
                if( nodeToPaste.getType().equals( "process" )
                    || nodeToPaste.getType().equals( "box" ) )
                {
                    String sub_proj = projectData.getPropertyValue(
                        nodeToPaste, "sub-project path" );
                    if( sub_proj != null
                        && ! sub_proj.equals( "" )
                        && JOptionPane.showConfirmDialog(
                            window_,
                            Translator.translate( "SUB_PROJECT_WILL_BE_COPIED_AS_ORDINARY_FOLDER" ),
                            Translator.translate( "CONFIRMATION_REQUEST" ),
                            JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
                    {
                        return( Status.fromErrorType(
                            Translator.translate( "CANCEL_OPERATION" ),
                            Status.INTERRUPTED_OPERATION ) );
                    }

                }
            } // end for

            return( Status.fromSuccess() );
        }

        /**
         * Gets a new name availble for a node to be duplicated or pasted :
         * e.g. a table on a processchain
         */
        private String getNewNameForNodeToPaste(
            ProjectData projectData, String fromProject,
            String projectName, Node destinationNode, String nodeToPasteType,
            Node nodeToPaste )
        {
            // Looks for a free name for the copy. It loops while checkChildUnicity returns a
            // negative code, and each code has its own renaming rule. Returns null when the user
            // cancels or the paste is refused.
            String newName = nodeToPaste.getName();
            String nodeToPasteSubType = "";
            String dir_orig = "";
            String suff_orig = "";
              String suffix= "_cpy";
            
            if( nodeToPasteType.equals( "table" ) )
                nodeToPasteSubType = projectData.getPropertyValue(
                    nodeToPaste, "subtype" );
            else if( nodeToPasteType.equals( "file" ) )
            {
                nodeToPasteSubType = projectData.getPropertyValue(
                nodeToPaste, "path" );
                if(nodeToPasteSubType != null )
                {
                     File f1= new File( nodeToPasteSubType );
                     dir_orig = f1.getParent();
                     suff_orig = GeoUtils.getSuffixFromPath( nodeToPasteSubType );
                }
                                   
            }
            int checkstat = projectData.checkChildUnicity( destinationNode,
                nodeToPasteType, nodeToPasteSubType,
                nodeToPaste.getName() );
            
            // The counter grows on every retry, whatever the code, so the suffixes go _cpy0,
            // _cpy1, and so on.
            int i=0;

            // Checks if name available
            while( checkstat < 0 )
            {
                if( checkstat == -1 )
                {

                    // we use "_cpy" followed by a counter as suffix
                    if(fromProject != null && ( ! fromProject.equals( projectName )|| nodeToPasteSubType==null ) ) {
                        newName = nodeToPaste.getName() + "_cpy" + i ;
                        checkstat = projectData
                            .checkChildUnicity( destinationNode, nodeToPasteType,
                                nodeToPasteSubType, newName );
                    }
                    //else we rename the path
                    else {
                        // This branch adds to the previous newName, so suffixes pile up: "a"
                        // becomes "a_cpy0", then "a_cpy0_cpy1". The candidate path is built in the
                        // original file's directory with the original suffix.
                        newName =  newName + suffix+i;
                        String newPath = dir_orig + "/"+ newName +suff_orig;
                        checkstat = projectData
                            .checkChildUnicity( destinationNode, nodeToPasteType,
                                newPath, newName );
                         }

                }
                //blank is in the name
                else if( checkstat == -4 )
                {
                    String Newname2 = newName.replace( " ", "_" ) ;
                    // The user edits the proposed name with blanks replaced by underscores.
                    // Cancelling gives null, which aborts the paste.
                    newName = JOptionPane.showInputDialog( window_,
                        " " + Translator.translate( "BLANKS_IN" )
                            + " '" + newName + "' "
                            + Translator.translate( "HAVE_BEEN_REPLACED_WITH_TYPE_OK" ) + " ",
                        Newname2 
                            );

                    if( newName == null )
                        return( null );

                    checkstat = projectData.checkChildUnicity( destinationNode,
                        nodeToPasteType, nodeToPasteSubType, newName );

                }
                else if( checkstat == -3 )
                {
                    // Like -1, the suffix here is appended cumulatively to the current name.
                    newName += suffix+i;

                    checkstat = projectData.checkChildUnicity( destinationNode,
                        nodeToPasteType, nodeToPasteSubType, newName );

                }
                else if( checkstat == -7 )
                {
                    // only one parameter table per element
                    JOptionPane.showMessageDialog( window_,Translator.translate("U_CAN_PUT_ONLY_ONE_PARAMETER_TABLE_PER_ELEMENT"), Translator.translate("INFORMATION"),JOptionPane.INFORMATION_MESSAGE);
                    return( null );
                }
                else if( checkstat == -5 )
                {
                    newName =  nodeToPaste.getName() + "_cpy"+i;
                    // For -5 the subtype becomes the new file path, and later checks keep using
                    // it.
                    nodeToPasteSubType = dir_orig + java.io.File.separatorChar + newName +suff_orig;
                    checkstat = projectData
                        .checkChildUnicity( destinationNode, nodeToPasteType,
                           nodeToPasteSubType, newName );

                }
                else if( checkstat == -6 )
                {
                    newName =  nodeToPaste.getName() + "_cpy"+i;

                    checkstat = projectData
                        .checkChildUnicity( destinationNode, nodeToPasteType,
                           nodeToPasteSubType, newName);

                }

                i++;
            } // end while

            return( newName );
        }

        @Override
        public Object[] getInput()
        {
            return( new Object[]
            {
                projectModel_
            } );
        }

        @Override
        public Object getOutput()
        {
            return( null );
        }

        @Override
        public Status undo()
        {
            return null;
        }

        @Override
        public boolean isUndoable()
        {
            return false;
        }

    } // end class
}
