package ru.telbeza.planner.component.flow.command;

import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.FileUtils;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.business.io.protocols.file.FileURIConfig;
import ru.telbeza.core.component.databoard.command.DndDataProviderI;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.util.ClientPathManager;
import ru.telbeza.planner.util.FindAccessory;
import ru.telbeza.planner.util.GeoFileFilter;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.toolkit.gui.palette.management.PVRFileChooser;
import ru.telbeza.utils.Translator;

/**
 * Creates a new file node differently depending on the creation type.
 *
 */

public class NewFileCommandBuilder extends NewNodeCommandBuilder
{

  //Logger
  private static Logger LOGGER = Logger.getLogger(NewFileCommandBuilder.class);
  
  /**
   * Creation type for this builder, what is the way to get the file path, by selection or by creation.
   */
  private CreationType creationType_ ;

  
  /**
   * Creates the {@link NewFileCommand} for the creation type.
   * <br>
   * Default constructor.<br>
   * Sets the creation type for the file builder.
   * @param creationType The way to get the file path, by selection or creation.
   */
  public NewFileCommandBuilder(CreationType  creationType )
  {
    // The super constructor is given the node type "file", the same type string used for the name
    // and unicity checks below.
    super ("file");
    creationType_ = creationType;
  }


  /**
   * Creates the {@link NewFileCommand}.
   * <br>
   * Method from the {@link CommandBuilder} class.
   * <br>
   * Calls the method to prepare the commands to create a file node and its data model.
   * @param context The context of this command builder.
   * @return The created command or null if no parent can be defined.
   * @see ru.telbeza.core.foundation.command.CommandBuilder#buildCommand(ru.telbeza.core.foundation.command.ContextI)
   */

  @Override 
  public CommandI buildCommand(ContextI ctx)
  {
    // A context that is not a GDContext is unwrapped through getInput, so callers may pass any
    // ContextI that carries a GDContext.
    GDContext context;
    if (! (ctx instanceof GDContext))
      context = ctx.getInput(GDContext.class);
    else
      context = (GDContext) ctx;


    // Get the node and data model command (and prepare them).
    NewNodeCommand cmd  = (NewNodeCommand)super.buildCommand(context); 

    // No node command means no node has to be created.
    return (cmd != null)?new NewFileCommand(cmd.getProjectModel(), cmd.getFlowComponent(),  
                                            cmd.getProjectData(),  context):null;
  }


  /**
   * Prepares the command to create a file node and its data model.
   * @param pModel The ProjectModel of the model of the project.
   * @param flowCmp The flow component containing the created node.
   * @param pData The ProjectData of the data model of the project.
   * @param ctx Context of the aimed command builder.
   * @return The command to create the new file node.
   */

  public CommandI buildCommand(ProjectModel pModel, FlowComponent flowCmp, ProjectData pData, ContextI ctx) 
  {
    GDContext context;
    if (! (ctx instanceof GDContext))
      context = ctx.getInput(GDContext.class);
    else
      context = (GDContext) ctx;

    // Unlike the one-argument buildCommand, this overload never returns null; the caller supplies
    // the project model, flow component and data directly.
    return new NewFileCommand(pModel, flowCmp,  pData, context);
  }



  /** 
   * Overridden method from the {@link CommandBuilder} class.<br>
   * Checks if the command builder is applicable to the command.
   * @param ctx the context of the command to check.
   * @return true if the command is applicable.
   */
  @Override public boolean isApplicableTo(ContextI ctx)
  {
    GDContext context ;

    if (! (ctx instanceof GDContext))
      context = ctx.getInput(GDContext.class);
    else
      context = (GDContext) ctx;

    // The instanceof test below cannot fail for a non-null context, since context is declared as
    // GDContext; it only guards against null.
    if (super.isApplicableTo(context))
      if (context instanceof GDContext)
      {
        // Assumes the context carries a FlowChartAccessorI and that its controller is a
        // FlowChartController; otherwise this throws rather than returning false.
        FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class );

        FlowComponent flowComponent = accessor.getFlowComponent();
        FlowChartController ctrl = (FlowChartController) flowComponent.getController();
        Node containerNode = ctrl.getContainerNode();

        // File nodes can be created inside any container except the project node itself.
        return !containerNode.getType().equals("project");
      }

    return false;
  }


  /**
   * Creation type for the file node.
   * Types: by selection, by creation, by Drag and drop
   * 
   */
  public enum CreationType {
    /**
     * Selection and Creation are the two types offered by NewFileMenuBuilder; Drop is handled by
     * the drag-and-drop branch of execute.
     */
    Selection,    //Creation by selection
    Creation,     //Creation by creation
    Drop          //Drag and drop            
  };


  /**
   * Class to manage creation of the new file nodes with their models.<br>
   */
  protected class NewFileCommand extends NewNodeCommand
  {
	/** The current GDContext */
    private GDContext context_;
    /** Manages the specifics paths on the client side. */
    private ClientPathManager pathMngt_;



    /**
     * Prepares the command to created the file node.
     * @param projectModel The ProjectModel of the model of the project.
     * @param flowComponent The flow component containing the created node.
     * @param projectData The ProjectData of the data model of the project.
     * @param context of the aimed command builder.
     */
    public NewFileCommand(ProjectModel projectModel, FlowComponent flowComponent,
        ProjectData projectData,  GDContext context)
    {
      super(projectModel, flowComponent, projectData);
      context_ = context;
      // The path manager is bound to this command's context and supplies the default model
      // directory for a parent node.
      pathMngt_ = new ClientPathManager(context_);
    }


    /**
     * Customs the execution of the command: creates and adds the node for a new file.
     * @return The status of the execution.
     * @see ru.telbeza.core.foundation.command.Command#execute()
     */
    @Override  public Status execute()
    {

      // Get the container for this command.
      Container c = ((JComponent)this.getFlowComponent().getGUI()).getTopLevelAncestor();

      // Get the command manager to be able to get access to the default
      // file system command.

      FlowChartController flowChartCtrl =  (FlowChartController)this.getFlowComponent().getController();
      // p is forwarded to the create methods, but node placement there uses the zoomed point from
      // the controller instead.
      Point p = flowChartCtrl.getPoint();

      Node parentNode = flowChartCtrl.getContainerNode() ;

      LsubParamMgr cmdmgr = context_.getInput(LsubParamMgr.class);

      // command stays null when there is no LsubParamMgr or no default lsub; the node is still
      // created with a null command.
      String command = null;
      if(cmdmgr == null)
        LOGGER.warn("Cannot get the Command Manager to define the default command.");
      else
        if (cmdmgr.getDefaultLsub() != null)
          command = cmdmgr.getDefaultLsub().getParam();

      // Computed once for the selection dialog; the creation and selection helpers recompute it
      // for the same parent node.
      String defaultPath = pathMngt_.getDefaultModelPath(parentNode).toString();

      // The create helpers' returned Status is not propagated: execute reports success for
      // Selection and Creation even when a helper failed or was cancelled.
      if (creationType_.equals(CreationType.Selection))
      {
        ProjectData pdata = (ProjectData)context_.getInput(DataModelManager.class).getDataModel("PROJECT");

        String path2 = context_.getPathManager().getProjectPath(pdata.getProject());
          
        // file choosing management and creating node   
        PVRFileChooser chooser = new PVRFileChooser(
                      defaultPath, path2, 
                      pdata.getProject().getName() );
        
        // multiple selection allowed
        chooser.setMultiSelectionEnabled(true);
        
        // mod files
        chooser.addChoosableFileFilter(new GeoFileFilter(Translator.translate("ASPRO_MOD_FILE"), ".mod"));
        chooser.setAccessory(new FindAccessory(chooser));

        // text for creating button, if selected
        int result = chooser.showDialog(c, Translator.translate("SELECT").toLowerCase());
        if (result == JFileChooser.APPROVE_OPTION)
        {
          // if selected, creates the file node
          File[] files = chooser.getSelectedFiles();
          createNodesForSelection(context_, p, parentNode, command, c, files);
        }
        // Runs whether the dialog was approved or cancelled, so the remembered model directory
        // follows the chooser's last selected file either way.
        context_.getInitStartPaths().setModelDir(chooser.getSelectedFile());
      }
      else if (creationType_.equals(CreationType.Creation))
      {
        createNodesForCreation(context_, p, parentNode, command, c);
      }
      else //DragAndDrop
      {
        //Get the uri list of the external objects dropped.
    	  
    	DndDataProviderI<String[]> provider = context_.getInput(DndDataProviderI.class); 
        // The provider's data is used as an array of URI strings; only the first one is checked
        // for the file scheme below.
        String[] urisString = null;
        if (provider != null)
        {
          urisString = provider.getDndData();
        }
        else
        {
          LOGGER.error("No DndDataProvider in the context.");
          JOptionPane.showMessageDialog(c, Translator.translate("IMPOSSIBLE_TO_DROP_THE_DATA"), 
                                        Translator.translate("ERROR_CREATION_FILE"), 
                                        JOptionPane.ERROR_MESSAGE);
          return Status.fromError(Translator.translate("IMPOSSIBLE_TO_DROP_THE_DATA"));
        }

        //Check the uris dropped : the scheme should be "File"
        try 
        {
          // Any failure here, including an empty array, a null entry, a malformed URI or a URI
          // without a scheme, falls into the catch and aborts the whole drop.
          URI uriSource = new URI(urisString[0].trim());
          // Only the first URI is checked; later URIs in a mixed drop are decoded as file URIs
          // without this check.
          if (!uriSource.getScheme().equalsIgnoreCase("File"))
          {
            LOGGER.error("Cannot drop the uri, the uri is not a File uri: "+urisString[0]);

            JOptionPane.showMessageDialog(c,
                Translator.translate("CANNOT_DROP_THE_URI_THE_URI_IS_NOT_A_FILE")+
                ": " +urisString[0],
                Translator.translate("ERROR_CREATION_FILE"), 
                JOptionPane.ERROR_MESSAGE);
            return  Status.fromError("Cannot drop the uri, the uri is not a File: "+urisString[0]);
          }
        } 
        catch (Exception ex) 
        {
          LOGGER.error("Impossible to drop the data ", ex);
          return Status.fromError(Translator.translate("IMPOSSIBLE_TO_DROP_THE_DATA")+
              " ");
        }                     
        createNodesForDragAndDrop(context_, p, parentNode, command, c, urisString);                            
      }

      return Status.fromSuccess();
    }

	/**
	 * Creates a new file and its node from the name entered by the user.
	 */
    private Status createNodesForCreation(GDContext context_, Point p,
        Node parentNode, String command, Container c) 
    {
      ProjectData projectData = getProjectData();
      String defaultPath = pathMngt_.getDefaultModelPath(parentNode).toString();
      String path = null;
      String newName;
      // The loop repeats the prompt after every validation failure and ends only on cancel,
      // success or a node creation error.
      while(true)
      {
        // Without directory matching the user chooses both name and folder; with it the folder is
        // fixed to the parent's default model directory.
        if(!context_.isDirectoryMatching())
        {
        	StaticConfig config = new StaticConfig();
        	config.setProperty("Name", "", PropertyTypes.STRING);
        	config.setProperty("FOLDER", defaultPath, PropertyTypes.PATH_TO_DIRECTORY);
        	ConfigI answer = ConfigDialogs.askCustomConfig(c, Translator.translate("ENTER_NEW_NAME_WITH_EXTENSION_DESC"), config, true, 
        			new String[]{Translator.translate("CREATE_FILE"), Translator.translate("CANCEL")}); 


        	// Cancelling the dialog is a normal outcome and reports success with nothing created.
        	if(answer == null)
        		return Status.fromSuccess();
        	newName = (String)answer.getProperty("Name");
        	path = ((String)answer.getProperty("FOLDER")).trim();
        }
        else
        {
        	newName = ConfigDialogs.askString(c, Translator.translate("ENTER_NEW_NAME_WITH_EXTENSION"), "Name", "");
        	path = defaultPath;
        }

        if(newName!= null && newName.trim().length()>0)
        {
            int pos = newName.lastIndexOf(".");
            // A name with no dot, or only a leading dot, gets ".job" appended: "plan" becomes
            // "plan.job", ".cfg" becomes ".cfg.job".
            if(pos<=0)
              newName+=".job";
            
            // Checking the file name the begining
            Status check = Node.checkName("file", newName);
            if(check.hasFailed())
            {
              JOptionPane.showMessageDialog(c, 
                      ComponentBuilder.buildMessageBox(
                        String.format(Translator.translate("INVALID_NAME_NEW_FILE"),newName),
                        check.getShortMsg()+"\n"+Translator.translate("INVALID_NAME_DESC")), 
                      Translator.translate("INVALID_NAME"), JOptionPane.WARNING_MESSAGE);
              continue;
            }
            
            // A separator is appended only for a user-chosen folder, so the default path is
            // expected to end with a separator already for the name to be appended directly.
            if(path!=null && path.length()>0 && !path.equals(defaultPath))
            {
              if(path.charAt(path.length()-1) != File.separatorChar)
                path += File.separatorChar;
              LOGGER.debug("Choosen name: "+newName + " Choosen path: "+path);
            }
            
            // When path is null this throws NullPointerException; on the matching branch path is
            // always the non-null default path.
            StringBuffer defaultPathDir = new StringBuffer(path);

            File f = new File(defaultPathDir.toString());
            if(!f.exists())
            {
              LOGGER.error("The directory doesn't exist: "+defaultPathDir);
              JOptionPane.showMessageDialog(c, 
                  Translator.translate("THE_SPECIFIED_DIRECTORY_DOESNT_EXIST")+
                  ": "+defaultPathDir, 
                  Translator.translate("ERROR_CREATION_FILE"), 
                  JOptionPane.ERROR_MESSAGE);
              continue;
            }
            else if(!f.canWrite())
            {
              LOGGER.error("Cannot write in the directory: "+defaultPathDir);
              JOptionPane.showMessageDialog(c, 
                  Translator.translate("U_HAVE_NO_PERMISSION_TO_WRITE_IN_THE_DIRECTORY")+
                  ": "+defaultPathDir, 
                  Translator.translate("ERROR_CREATION_FILE"), 
                  JOptionPane.ERROR_MESSAGE);
              continue;
            }

            // append mutates defaultPathDir, so pathFile and defaultPathDir are the same buffer
            // from here on.
            StringBuffer pathFile = defaultPathDir.append(newName);

            f = new File(pathFile.toString());

            try
            {
              if(f.exists())
              {
                LOGGER.error("File already exists: "+pathFile);
                JOptionPane.showMessageDialog(c, 
                    Translator.translate("FILE_ALREADY_EXISTS")+
                    ": "+pathFile, 
                    Translator.translate("ERROR"), 
                    JOptionPane.ERROR_MESSAGE);
                continue;
              }

              int status = projectData.checkChildUnicity(
                              parentNode, "file", f.getPath(), newName);
              // -1, -5 and -6 from checkChildUnicity are the codes treated as "already
              // referenced"; any other value lets creation proceed.
              if(status == -1 || status ==-5 || status ==-6)
              {
                JOptionPane.showMessageDialog(c, 
                    Translator.translate("MODEL_FILE")+newName+" "+
                    Translator.translate("ALREADY_REFERENCED_IN_THE_PROJECT"), 
                    Translator.translate("ERROR"), 
                    JOptionPane.ERROR_MESSAGE);
                continue;
              }

              // The file is created on disk before the node; if node creation then fails, the
              // empty file remains.
              f.createNewFile();  
            }
            catch(IOException ex)
            {
              LOGGER.error("Cannot create the model file: "+pathFile, ex);
              continue;
            }
            LOGGER.debug("Created file: "+pathFile.toString());


            // The node name is cut at the first dot, so "a.b.job" gives node "a", although the
            // file keeps its full name.
            int index = newName.indexOf(".");
            if(index !=-1)
              newName = newName.substring(0, index);

            try
            {    
              // Get the position of the mouse.
              FlowChartController ctrl = (FlowChartController)this.getFlowComponent().getController();
              // The result is discarded; only the zoomed point is used to place the node.
              ctrl.getPoint();
              Point pZoom = ctrl.getPointZoomed();

              // Finally, create the node
              createNodeFile(parentNode, newName, pathFile.toString(), command, pZoom.x, pZoom.y);
            }
            catch(Exception ex)
            {
              LOGGER.error("Cannot create node "+newName+" in the data base",ex);


              return Status.fromError(Translator.translate("CANNOT_CREATE_NODE")+" "+newName);
            }
            return Status.fromSuccess();
        }
        else
        {
          JOptionPane.showMessageDialog(c, 
              Translator.translate("U_HAVE_TO_ENTER_AT_LEAST_THE_FILE_NAME"), 
              Translator.translate("FILE_NAME_MISSING"), 
              JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    
	/**
	 * Creates file nodes from the dropped uris.
	 */
    private Status createNodesForDragAndDrop(GDContext context_, Point p,
        Node parentNode, String command, Container c, String[] urisString) 
    {
      int x,y;
      // Get the position of the mouse.
      FlowChartController ctrl = (FlowChartController)this.getFlowComponent().getController();
      Point pZoom = ctrl.getPointZoomed();
      

      ProjectData projectData = getProjectData();

      // Dropped nodes are stacked vertically from the zoomed drop point, 60 units apart, one per
      // created node.
      x= pZoom.x;
      y= pZoom.y;

      for (String uriString: urisString)
      {
        URI uriSource = null;
        try
        {
          uriSource = new URI(uriString.trim());
        }
        catch(URISyntaxException ex)
        {
          LOGGER.error("createNodesForDragAndDrop", ex);
          continue;
        }

        // The decoded config is cast to FileURIConfig, so every URI reaching here is handled as a
        // file URI.
        FileURIConfig uriConfig = (FileURIConfig)FileProtocol.instance().getUriEncoder().decode(uriSource);

        String newName = uriConfig.getFileName();
        String pathFile = uriConfig.getFilePath();
        File f = new File(pathFile);
        if (f.isDirectory())
        {
          LOGGER.error("Cannot drop a Folder: "+pathFile);
        }
        else
        {
          int status = 0;
          String nodeName;
          String newPath = "";
          // nodeName drops only the last extension for the unicity check, while the created node
          // name below is cut at the first dot; both agree only for names with at most one dot.
          int pos = newName.lastIndexOf('.');
          nodeName = newName;
          if(pos>0)
            nodeName = newName.substring(0, pos);
    
          // With directory matching the node refers to the file's name inside the default model
          // directory; the dropped file itself is not copied there.
          if(context_.isDirectoryMatching())
            newPath = pathMngt_.getDefaultModelPath(parentNode).toString() + newName;
          else
            newPath = pathFile;
          
          status = projectData.checkChildUnicity(
              parentNode, "file", newPath, nodeName);

          if(status == -1 || status ==-5 || status==-6) 
          {
            JOptionPane.showMessageDialog(c, 
                Translator.translate("MODEL_FILE_NAME")+" "+
                newName+" "+Translator.translate("ALREADY_REFERENCED_IN_THE_PROJECT"), 
                " "+Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
          }
          else
          {
            int index = newName.indexOf(".");
            if(index !=-1)
              newName = newName.substring(0, index);

            try
            {
              // Creates a node.
              createNodeFile(parentNode, newName, newPath, command, x , y);
              y=y+60;
            }
            catch(Exception ex)
            {
              LOGGER.error("Cannot create node "+newName+" in the data base",ex);

              // A node creation failure stops the loop; nodes already created for earlier URIs are
              // kept.
              return Status.fromError(Translator.translate("CANNOT_CREATE_NODE")+" "+newName);
            }
          }
        }
      }
      return Status.fromSuccess();
    }




    /**
     * Creates file nodes from the files chosen in the selection dialog.
     */
    private Status createNodesForSelection(GDContext context_, Point p,
        Node parentNode, String command, Container c, File[] files)
    {
      int x,y;
      // Get the position of the mouse.
      FlowChartController ctrl = (FlowChartController)this.getFlowComponent().getController();
      ctrl.getPoint();
      Point pZoom = ctrl.getPointZoomed();

      x= pZoom.x;
      y= pZoom.y; 
      
      // A selected file counts as inside the project when its absolute path contains the project
      // path as a substring.
      String projectPath = context_.getPathManager().getProjectPath(parentNode);

      String defaultPath = pathMngt_.getDefaultModelPath(parentNode).toString();
      // create the new nodes
      for(File file : files)
      {
        String sourcePath = file.getAbsolutePath();
        String propertyPath = sourcePath;
        LOGGER.info("Create file: "+sourcePath);

        String newName = GeoUtils.getNameFromPath(sourcePath.toString());
        String suffix = GeoUtils.getSuffixFromPath(sourcePath.toString());
        int status = 0;
        
        
        String targetPath = sourcePath.toString();
        ProjectData projectData = getProjectData();
        //If automatic configuration, the target path is in the model directory
        if(context_.isDirectoryMatching())
          targetPath = pathMngt_.getDefaultModelPath(parentNode).toString() + newName + "." + suffix;
        else if(!targetPath.contains(projectPath))
        {
          //If file not inside project directory, ask to import it
          StaticConfig config = new StaticConfig();
          config.setProperty("Path", defaultPath, PropertyTypes.PATH_TO_DIRECTORY);
          ConfigI answer = ConfigDialogs.askCustomConfig(c, Translator.translate("SELECTED_FILE_NOT_INSIDE_PROJECT"), config, true, 
              new String[]{Translator.translate("IMPORT"), Translator.translate("CANCEL")}); 
          // Cancelling the import dialog stops processing of the remaining files; files handled
          // before are kept.
          if(answer==null)
            return Status.fromWorking();
       	  targetPath = ((String)answer.getProperty("Path")).trim() + File.separatorChar + newName + "." + suffix;
		}
        
        status = projectData.checkChildUnicity(
              parentNode, "file", targetPath, newName);
        //if the file exists twice, give another name
        if(status == -1 || status ==-5 || status==-6) 
        {
          String newName2 = "";
          // The loop proposes newName + "cpy" + i and asks the user to confirm or edit it; it
          // repeats until the unicity check passes. The target path always uses the proposal, not
          // the user's edited name.
          for(int i=0;;i++)
          {
            newName2=newName+"cpy"+i;
            targetPath = pathMngt_.getDefaultModelPath(parentNode).toString() + newName2 + "." + suffix;
            // If the user cancels, newName2 becomes null and is passed as a null name to the
            // unicity check.
            newName2 = JOptionPane.showInputDialog(c, 
                  " "+Translator.translate("BLANKS_IN")+" '"+
                  newName+"'" +" "+
                  Translator.translate("HAVE_BEEN_REPLACED_WITH_TYPE_OK")+
                  " ", newName2);
            status = projectData.checkChildUnicity(
                parentNode, "file", targetPath, newName2);
            if(status != -1 && status !=-5 && status !=-6) 
            {
              newName = newName2;
              break;
            }
          }
        }
        
        // Checking the file name the begining
        Status check = Node.checkName("file", newName);
        if(check.hasFailed())
        {
          JOptionPane.showMessageDialog(c, 
                  ComponentBuilder.buildMessageBox(
                    String.format(Translator.translate("INVALID_NAME_NEW_FILE"),newName),
                    check.getShortMsg()+"\n"+Translator.translate("INVALID_NAME_DESC")), 
                  Translator.translate("INVALID_NAME"), JOptionPane.WARNING_MESSAGE);
          return Status.fromError(Translator.translate("CANNOT_CREATE_THE_MODEL_FILE")+": "+newName);
        }
       
       
        // A copy is made only when directory matching is off and the target differs from the
        // source; with directory matching the node points at the target path without copying.
        if(!(context_.isDirectoryMatching() || targetPath.equals(sourcePath)))
        {
          File f = new File(sourcePath.toString());
          try
          {
            // The streams opened here are passed to FileUtils.copy and not closed in this method.
            FileUtils.copy(new FileInputStream(f), new FileOutputStream(new File(targetPath)));
            //set the propertyPath to targetPath
            propertyPath = targetPath;
          }
          catch(FileNotFoundException ex)
          {
            JOptionPane.showMessageDialog(c, 
                Translator.translate("CANNOT_IMPORT_FILE") +" "+
                newName+" "+Translator.translate("IN_THE_PROJECT"), 
                " "+Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
            LOGGER.error("Cannot import the file : "+
                sourcePath+" to the new destination: "+targetPath,ex );
            continue; // Avoid to create the node in the case of failure.
          }
          catch(IOException ex)
          {
            JOptionPane.showMessageDialog(c, 
                Translator.translate("CANNOT_IMPORT_FILE") +" "+
                newName+" "+Translator.translate("IN_THE_PROJECT"), 
                " "+Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
            LOGGER.error("Cannot import the file : "+
                sourcePath+" to the new destination: "+targetPath,ex );
            continue; // Avoid to create the node in the case of failure.
          }
        }

        try
        {
          createNodeFile(parentNode, newName, propertyPath, command, x, y);
        }
        catch(Exception ex)
        {
          LOGGER.error("Cannot create node "+newName+" in the data base",ex);
        }
        // y advances even when node creation failed, leaving a gap at that position.
        y=y+60;
      }
      return Status.fromSuccess();
    }
  }

}
