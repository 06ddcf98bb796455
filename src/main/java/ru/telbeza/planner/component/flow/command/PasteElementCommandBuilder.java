/*
 * Builds the paste command for a flow chart. The builder checks that the context supplies a flow
 * chart accessor with a project model holding a copy selection, then creates an inner command
 * bound to that model, flow component, window and context. When run, the command picks a
 * destination node and may ask for a target directory for files. It then asks the user to confirm,
 * validates every copied node, resolves a unique name for each and hands the paste to the project
 * model on a separate thread. The paste options object belongs to the builder, and each run of its
 * commands fills it in before pasting.
 */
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
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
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
 * Builds a command of pasting an element.
 */
public class PasteElementCommandBuilder extends CommandBuilder {

	/*Used pasteOption input parameter to custom paste mode*/
	private ElementPasteOptions pasteOption_;
	/**
	 * Constructor.
	 */
	public PasteElementCommandBuilder(NodePasteOption pasteOption) {
		// init runs first so the translated label, icon and description are set; menu builders may
		// then replace the label and description with the option's own text.
		init();
		// Wraps the option in a fresh ElementPasteOptions; its node type and paste properties are
		// set only later, when a command executes.
		pasteOption_ = new ElementPasteOptions();
		pasteOption_.setNodePasteOption(pasteOption);
	}
    
	/**
	 * Returns null, meaning no command, when the context gives no flow chart accessor or the
	 * accessor has no project model. The GDContext is the context itself when it is one, otherwise
	 * an input looked up from it; the window may be null here and is resolved at execution.
	 */
	public CommandI buildCommand(ContextI context) {
		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		GDContext ctx;
		if (!(context instanceof GDContext)) {
			ctx = context.getInput(GDContext.class);
		}
		else {
			ctx=(GDContext)context;
		}
		if (accessor == null) {
			return null;
		}
		ProjectModel model = accessor.getProjectModel();
		if (model == null) {
			return null;
		}
		Window window = context.getInput(Window.class);
		FlowComponent flowComponent_ = accessor.getFlowComponent();
		return new PasteElementCommand(model, flowComponent_, window, ctx);
	}

	/**
	 * Enabled only when an accessor and a project model are present and the model reports a copy
	 * selection; the final expression yields that flag unchanged.
	 */
	public boolean isApplicableTo(ContextI context) {
		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		if (accessor == null) {
			return false;
		}
		ProjectModel model = accessor.getProjectModel();
		if (model == null) {
			return false;
		}
		boolean b= model.isCopySelected();
		return (b?true:b);
	}
	
	/**
	 * Only the default paste option gets Ctrl+V; every other option returns null and so has no
	 * shortcut.
	 */
	public KeyStroke getKeyStroke() {
		return pasteOption_.getNodePasteOption().isDefaultOption()?
	       KeyStroke.getKeyStroke (KeyEvent.VK_V,InputEvent.CTRL_DOWN_MASK ):null;
	}
	
	private void init() {
		setLabel(Translator.translate("PASTE"));
		setImage(ImageIconService.getGaiaIcon("paste.png").getImage());
		setDescription(Translator.translate("PASTE_THE_SELECTION"));
	}
	
	/**
	 * Holds references taken at build time and writes into the enclosing builder's pasteOption_,
	 * so commands from the same builder share one options object.
	 */
	private class PasteElementCommand implements CommandI {
		private ProjectModel projectModel_;
		private FlowComponent flowComponent_;
		private Window window_;
		private GDContext context_;
	
		public PasteElementCommand(ProjectModel model, FlowComponent flowComponent, Window window, GDContext ctx) {
			projectModel_ = model;
			flowComponent_ = flowComponent;
			window_ = window;
			context_ = ctx;
		}
	
		public Status execute() {
			// Without a window from the context, the flow chart panel's top-level ancestor becomes
			// the parent of the dialogs; the cast requires the component's GUI to be a
			// FlowChartPanel.
			if (window_ == null && flowComponent_!= null) {
				FlowChartPanel gui = (FlowChartPanel) flowComponent_.getGUI();
				window_ = (Window) gui.getTopLevelAncestor();
			}
			// The project's selected node is the paste target; if none is selected, the node of
			// the flow component's graphic data accessor is used, and with neither the command
			// fails.
			Node node = projectModel_.getSelectedNode();
			if (node == null && flowComponent_ != null) {
				node = flowComponent_.getGraphicDataAccessor().getNode();
			}
			if (node == null) {
				return Status.fromError(Translator.translate("CANNOT_GET_NODE_TO_PASTE"));
			}
			//used to choose the right properties of read and write table nodes
			String nodeType="file";
			// By default, paste in the directory of the node which will receive the file
			String targetPath = new ClientPathManager(context_).getDefaultModelPath(node).toString();
			// Except if the selected object is a file (the file will be copied in the directory where the original file is)
			if (projectModel_.getCopyNodes().size()>=1) {
				// Only the first copied node decides the type, so a mixed selection is handled as
				// that node's type. For a file, the target is the part of its path before the last
				// separator, e.g. /data/in/a.csv gives /data/in where the separator is '/'; a path
				// with no separator keeps the default.
				nodeType=projectModel_.getCopyNodes().get(0).getType();
				if (nodeType.equals("file") && 
					projectModel_.getProperty(projectModel_.getCopyNodes().get(0), "path") != null){
					String targetFile = projectModel_.getProperty(projectModel_.getCopyNodes().get(0), "path").getValue();
					int index = targetFile.lastIndexOf(File.separatorChar);
					if (index >= 0) {
						targetPath = targetFile.substring(0, index);
					}
				}
			}
			//keep the node type in the object which will be transmitted
			pasteOption_.setNodeType(nodeType);
			// Reset on every run so that a path chosen in an earlier paste is not carried into
			// this one.
			pasteOption_.setPasteProperties(new ArrayList<Property>());
			
			// When directory matching is off, pasting a file asks for a target directory prefilled
			// with targetPath; cancelling returns a working status and nothing is pasted.
			if (!context_.isDirectoryMatching() && nodeType.equals("file")) {
				StaticConfig config = new StaticConfig();
				config.setProperty("Path", targetPath, PropertyTypes.PATH_TO_DIRECTORY);
				ConfigI answer = ConfigDialogs.askCustomConfig(window_, Translator.translate("THE_FILE_WILL_PASTE_IN_THE_FOLLOWING_DIRECTORY"), config, true, new String[]{Translator.translate("PASTE"), Translator.translate("CANCEL")} );
				if (answer == null) {
					return Status.fromWorking();
				}
				// The chosen path is trimmed and given a trailing separator, then passed on as an
				// internal 'path' property of the pasted node.
				targetPath = ((String)answer.getProperty("Path")).trim()+File.separatorChar;
				List<Property> nodeProperties = new ArrayList<Property>();
				nodeProperties.add(new Property("path", targetPath, "string", ".internal"));
				pasteOption_.setPasteProperties(nodeProperties);
			}
			
			
			StringBuffer message = new StringBuffer(Translator.translate("PASTE_SELECTION_QUESTION")+"\n");
			List<Node> copyNodes = projectModel_.getCopyNodes();
			int ans;

			// The confirmation lists at most eleven copied names: the counter is checked after
			// appending, so the break fires once the eleventh name is added. Answering No ends the
			// command with a success status and no paste.
			if (copyNodes != null) {
				int i=0; 
				for (Node copyNode : copyNodes) {
					i++;
                  message.append(copyNode.getName()+'\n');
						if (i>10) {
							break;
						}
				}
				ans=JOptionPane.showConfirmDialog(window_, message.toString(), Translator.translate("PASTE_CONFIRMATION"), JOptionPane.YES_NO_OPTION);
             if(ans==JOptionPane.NO_OPTION){
                 return Status.fromSuccess();              
             }
			}
      
			// A table, parameter, file or box target is replaced by its parent, so the copies are
			// pasted beside it rather than under it.
			if (node.getType().equals("table") || node.getType().equals("parameter") || node.getType().equals("file") || node.getType().equals("box"))
			{
				node = projectModel_.getProjectData().getParent(node);
			}
			final Node nodeFinal = node;
			
			List<String>  newNamesList = new ArrayList<String>();
			
			// Validation may show dialogs and fills newNamesList with one resolved name per copied
			// node, in copy order. A user cancel comes back as INTERRUPTED_OPERATION and is turned
			// into success without an error dialog; any other failure is shown and returned.
			Status st = checkPasteAvailable(node, pasteOption_, newNamesList);
			if (st.hasFailed()) {
				Status.ErrorType errorType = st.getErrorType();
				if (errorType.equals(Status.INTERRUPTED_OPERATION)) {
					return Status.fromSuccess(); // return no problems
				}
				JOptionPane.showMessageDialog(window_, st.getShortMsg(),
						Translator.translate("PASTE_ERROR"), JOptionPane.ERROR_MESSAGE);
				return st;
			}
         
			// Manage the process progress bar thread
			final ProgressTracker tracker = new ProgressTracker(Translator.translate("PASTING")+"...");
			final FlowComponent flowComponent = flowComponent_;
			final List<String>  newNamesListFinal = newNamesList;
			Runnable backgroundTask = new Runnable() {

				public void run() {
					performPasteSelection(flowComponent , nodeFinal, newNamesListFinal, tracker);
				}
			};
			// The paste runs on a named background thread, so execute returns success before the
			// paste has finished.
			new Thread(backgroundTask, "FlowChartPaste").start();
			return Status.fromSuccess();
		}

      /**
       * The paste position is the controller's zoomed point when a flow component exists,
       * otherwise null. The model receives the destination, the resolved names in copy order and
       * the shared paste options.
       */
      public void performPasteSelection(FlowComponent flowComponent , Node destinationNode, List<String>  newNamesList , ProgressTracker tracker){
         Point point=null;
         if(flowComponent!=null){
				point=((FlowChartController)flowComponent_.getController()).getPointZoomed();
         }
			projectModel_.pasteAllElements(destinationNode, "FlowChart", newNamesList, pasteOption_, point);
         tracker.cancel();
      }
		
      /**
       * Returns an EMPTY_SELECTION error when nothing is copied. Otherwise each copied node is
       * checked in turn, and the first failure or user cancel stops the loop; names collected
       * before that stay in newNamesList.
       */
      private Status checkPasteAvailable(Node destinationNode, ElementPasteOptions pasteOption, List<String>  newNamesList) {
			ProjectData projectData = projectModel_.getProjectData();
			List<Node> selectedNodes = projectModel_.getCopyNodes();
			int crid;
			String projectName = projectModel_.getProject().getName();
			String orginalProjectName = projectModel_.getOriginalProjectForCopy();
			if (selectedNodes != null && selectedNodes.size() > 0) {
		   		// Table sharing is refused when the copy came from a project other than the one
		   		// now open.
		   		if(orginalProjectName!=null && !orginalProjectName.equals(projectName) &&
		   			pasteOption.getNodePasteOption().equals(FileNodePasteOption.PasteSharingTable)){
		   			return Status.fromError(Translator.translate("CANNOT_SHARE_TABLES_WITH_COPY_PASTE_BETWEEN_PROJECT"));
		   		}
                // found is reset for each copied node before its type check.
                boolean found = false;
                String[] classes = projectModel_.getSupportedChildren(destinationNode.getType());
                int nbclass = classes.length;
				for (Node nodeToPaste : selectedNodes) {
					found = false;
					String nodeToPasteType = nodeToPaste.getType();
					int out=0;
					//check if node to paste can be a direct or inherit child of a copied node
					if( orginalProjectName==null || orginalProjectName.equals(projectName)){
			            out=0;
			            Node n= destinationNode;
			            while (out==0){
			            		
			            		crid=n.getId();
			            	    if( crid==nodeToPaste.getId()){
			            	    	out=-1;
			            	    	break;
			            	    }
			            	    else if(crid==1){
			            	    	out=1;
			            	    	break;
			            	    }
			            	    else{
			            	    	n=projectData.getParent(n);
			            	    }
			            	}
			            if (out==-1) {
			            	return Status.fromError(Translator.translate("CANNOT_COPY_ELEMENT_IN_HIMSELF_OR_DESCENDANT"));
			            }
					}
					// Case-insensitive match of the copied type against the child types the
					// destination's type supports.
					for (int i = 0; i < nbclass; i++) {
						if (classes[i].equalsIgnoreCase(nodeToPasteType)) {
							found = true;
							break;
						}
					}
					
					if (!found)
					{
						// A project pasted into a project is the one exception; after the user
						// confirms, its type is treated as folder for the name check.
						if(destinationNode.getType().equals("project") && nodeToPasteType.equals("project")){
							if(JOptionPane.showConfirmDialog(window_, Translator.translate("WHOLE_SELECTED_PROJECT_WILL_BE_COPIED_IN_CURRENT_PROJECT"),
						        Translator.translate("CONFIRMATION_REQUEST"),
						        JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION){
								return Status.fromErrorType(Translator.translate("CANCEL_OPERATION"), Status.INTERRUPTED_OPERATION); 
								}
							nodeToPasteType="folder";
						}else
							return Status.fromError(Translator.translate("ELEMENT_TYPE_CANNOT_BE_INSERTED_AT_THIS_LEVEL"));
					}
					
					//Ask the user if he wants to copy existing tables tape or not
					if((pasteOption.getNodePasteOption() instanceof FileNodePasteOption 
						&& !pasteOption.getNodePasteOption().equals(FileNodePasteOption.PasteWithoutTable)
						|| pasteOption.getNodePasteOption() instanceof  TableNodePasteOption)
						&& (orginalProjectName==null || orginalProjectName.equals(projectName))){
						// Counts the copied node's direct table children, keeping 'tapes' subtype
						// tables apart from all others. Tapes tables always trigger a warning;
						// other tables trigger one only for PasteDuplicateTableContent. Declining
						// either returns INTERRUPTED_OPERATION.
						int tablesnumber=0;
						int tapesnumber=0;
						String subtype;
						for (Node nds : (List<Node>) projectData.getKidNodes(nodeToPaste)){
							if(nds.getType().equals("table")){
								subtype = projectData.getPropertyValue(nds, "subtype");
								if(subtype.equals("tapes"))
										tapesnumber++;
								else
									tablesnumber++;							
							}
						}
						if(tapesnumber>0){
							if(JOptionPane.showConfirmDialog(window_, Translator.translate("THE_EXISTING_TAPES_TABLES_WILL_NOT_BE_COPIED"),
						        Translator.translate("CONFIRMATION_REQUEST"),
						        JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION){
								return Status.fromErrorType(Translator.translate("CANCEL_OPERATION"), Status.INTERRUPTED_OPERATION); 
								}
						}
						if(tablesnumber>0 && pasteOption.getNodePasteOption().equals(FileNodePasteOption.PasteDuplicateTableContent)){
							if(JOptionPane.showConfirmDialog(window_, Translator.translate("THE_EXISTING_WILL_BE_RENAMED"),
						        Translator.translate("CONFIRMATION_REQUEST"),
						        JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) 
								return Status.fromErrorType(Translator.translate("CANCEL_OPERATION"), Status.INTERRUPTED_OPERATION); 
						}

					}
					
					String newName="";
					if (nodeToPasteType == null) {
						nodeToPasteType = nodeToPaste.getType();
					}
					
					// A null name means the user cancelled a rename prompt or the parameter table
					// limit was hit; either fails the whole paste.
					newName=getNewNameForNodeToPaste(projectData, orginalProjectName, projectName, destinationNode , nodeToPasteType, nodeToPaste);
					if (newName == null){
						return Status.fromError(Translator.translate("CANNOT_GET_THE_NEW_NAME_FOR_THE_SELECTED_TO_PASTE"));
					 }
					else{
						newNamesList.add(newName);
					}
					
					//inform user if sub-project is copied as folder
					if(nodeToPaste.getType().equals("process") || nodeToPaste.getType().equals("box")){
						// A process or box with a non-empty sub-project path asks for
						// confirmation, since it is pasted as a plain folder.
						String sub_proj = projectData.getPropertyValue(nodeToPaste, "sub-project path");
						if(sub_proj!=null && !sub_proj.equals("")){
							if(JOptionPane.showConfirmDialog(window_, Translator.translate("SUB_PROJECT_WILL_BE_COPIED_AS_ORDINARY_FOLDER"),
						        Translator.translate("CONFIRMATION_REQUEST"),
						        JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION){
								return Status.fromErrorType(Translator.translate("CANCEL_OPERATION"), Status.INTERRUPTED_OPERATION); 
							}
						}
					}		
				}
				
				return Status.fromSuccess();
				
			}
			else{
				return Status.fromErrorType(Translator.translate("NO_SELECTION"), Status.EMPTY_SELECTION);
			}		
		}
		/**
		 * Starts from the copied node's name and loops on checkChildUnicity until it returns a
		 * non-negative code, each negative code choosing a repair. A table is checked with its
		 * subtype and a file with its path, whose parent directory and suffix are kept for
		 * building new paths.
		 */
		private String getNewNameForNodeToPaste(ProjectData projectData, String fromProject , String projectName, Node destinationNode , String nodeToPasteType, Node nodeToPaste){
			String newName=nodeToPaste.getName();
			String nodeToPasteSubType = "";
			File f1;
			String dir_orig = "";
			String suff_orig = "";
			String suffix = "_cpy";
			
			//get table or file id
			if (nodeToPasteType.equals("table")) {
				nodeToPasteSubType = projectData.getPropertyValue(nodeToPaste, "subtype");
			}else if (nodeToPasteType.equals("file")) {
				nodeToPasteSubType = projectData.getPropertyValue(nodeToPaste, "path");
				if(nodeToPasteSubType!=null){
					f1 = new File(nodeToPasteSubType);			
					dir_orig=f1.getParent();
					suff_orig=GeoUtils.getSuffixFromPath(nodeToPasteSubType);
				}
			}
			//Check if copy exist
			int checkstat = projectData.checkChildUnicity(destinationNode, nodeToPasteType, nodeToPasteSubType, nodeToPaste.getName());
			// i grows on every pass, so generated names run name_cpy0, name_cpy1 and so on; e.g.
			// 'sales' clashing under code -6 twice becomes 'sales_cpy1'.
			int i=0;
			while (checkstat<0) {
				if(checkstat==-1) {
					//Ask the user for a new name unless the object is coming from another project.
					if(fromProject==null || (fromProject.equals(projectName) && nodeToPasteSubType!=null)) {
						newName=JOptionPane.showInputDialog(window_,Translator.translate("ELEMENT")+
									" "+newName+" "+Translator.translate("ALREADY_EXIST_FOR_THIS_LEVEL_ENTER_NEW_NAME")+" ",newName+suffix);
						if(newName==null) 
							return null;
						// The prompted name is rechecked with a path built from the original
						// directory, a '/' separator, the new name and the original suffix.
						String newPath=dir_orig+"/"+newName+suff_orig;
						checkstat = projectData.checkChildUnicity(destinationNode, nodeToPasteType, newPath, newName);
					}
					else{
						newName=nodeToPaste.getName()+suffix+i;
						checkstat = projectData.checkChildUnicity(destinationNode, nodeToPasteType, nodeToPasteSubType, newName);
					}
				}
				else if(checkstat==-3){
						newName=JOptionPane.showInputDialog(window_,Translator.translate("TAPES_TABLE")+" "+
									newName+" "+Translator.translate("ALREADY_EXIST_ENTER_NEW_NAME")+" ",newName+suffix);
					if(newName==null) 
						return null;
					checkstat = projectData.checkChildUnicity(destinationNode, nodeToPasteType, nodeToPasteSubType, newName);
				}
				else if(checkstat==-4){
					String newNameWithoutBlanks = newName.replace(" ", "_");
					newName=JOptionPane.showInputDialog(window_," "+Translator.translate("BLANKS_IN")+" '"+
								newName+"' "+Translator.translate("HAVE_BEEN_REPLACED_WITH_TYPE_OK")+" ",newNameWithoutBlanks);
					if(newName==null) 
						return null;

					checkstat = projectData.checkChildUnicity(destinationNode, nodeToPasteType, nodeToPasteSubType, newName);
					
				}
				else if(checkstat==-5){
					newName=nodeToPaste.getName()+suffix+i;
					nodeToPasteSubType=dir_orig+File.separatorChar+newName+suff_orig;
					checkstat = projectData.checkChildUnicity(destinationNode, nodeToPasteType, nodeToPasteSubType , newName);
					
				}
				else if(checkstat==-6){
					newName=nodeToPaste.getName()+suffix+i;
					checkstat = projectData.checkChildUnicity(destinationNode, nodeToPasteType, nodeToPasteSubType, newName);
					
				}


				else if(checkstat==-7){
					//Only one parameter table is allowed per element
					JOptionPane.showMessageDialog(window_,Translator.translate("U_CAN_PUT_ONLY_ONE_PARAMETER_TABLE_PER_ELEMENT"),
							Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
					return null;
					
				}
				i++;			
			}
			return newName;		
		}
		/**
		 * Exposes only the project model as input; the command has no output and cannot be undone.
		 */
		public Object[] getInput() {
			return new Object[] { projectModel_ };
		}

		public Object getOutput() {
			return null;
		}

		public boolean isUndoable() {
			return false;
		}
		
		public Status undo() {
			return null;
		}

	}
}
