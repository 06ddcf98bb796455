/*
 * Opens the flow chart's current node selection by choosing a concrete command builder from the
 * type of the selected nodes, then handing both the applicability test and the command build to
 * it. Each public call first wraps the caller's context in a cached GDContext, and getDelegate
 * reads its inputs from that cached context. A "file" node may first make the user pick a file and
 * pass a uniqueness check, after which its path is written back to the node. The builder is then
 * the first one registered for the file's extension, and a URI selection and a directory data
 * source are registered in the cached context for it to use. The "parameter", "process" and
 * "table" types each map to their own builder.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.io.protocols.file.FileDBConfig;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.business.io.protocols.file.FileURIConfig;
import ru.telbeza.core.business.io.protocols.file.FileURIEncoder;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.util.FindAccessory;
import ru.telbeza.planner.util.GeoFileFilter;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;
import ru.telbeza.toolkit.gui.palette.management.PVRFileChooser;
import ru.telbeza.utils.Translator;

/**
 * This class represents a builder for default open command.
 */
public class DefaultOpenCommandBuilder extends CommandBuilder {

	/** Logger stuff */
	private static final Logger LOGGER = Logger.getLogger(DefaultOpenCommandBuilder.class);

	/** A cached context */
	private GDContext context_;

	/**
	 * Constructor.
	 */
	public DefaultOpenCommandBuilder() {
		init();
	}

	/**
	 * Returns true if this facility is currently available, false otherwise.
	 * @param context the context
	 * @return true if this facility is currently available, false otherwise.
	 */
	@Override
	public boolean isApplicableTo(ContextI context) {
		// getDelegate runs in test-only mode here, so no file chooser or error dialog is shown.
		initContext(context);
		Status st = new Status();
		CommandBuilder delegate = getDelegate(context_, true, st);
		// A delegate answers for itself; without one, getDelegate has set the status only for a
		// file node with no path yet, where it marks success so "Open" stays offered.
		if (delegate != null) {
			return delegate.isApplicableTo(context_);
		}
		return st.isOK();
	}

	/**
	 * Inits the context.
	 * @param context the context
	 */
	private void initContext(ContextI context) {
		// The wrapper is built only on the first call; later calls reuse it and its project,
		// whatever context they pass.
		if (context_ == null) {
			context_ = new GDContext();
			context_.setParentContext(context);
			if (context instanceof GDContext) {
				context_.setProject(((GDContext) context).getProject());
			} else {
				// A context that is not itself a GDContext must carry one as an input to supply
				// the project.
				context_.setProject(context.getInput(GDContext.class).getProject());
			}
			context_.initProjectData();
		}
	}

	/**
	 * Returns the delegate builder for the selected nodes.
	 * If "isApplicable" is true, don't show dialog.
	 * 
	 * @param context the context
	 * @param isApplicable the "test only" flag
	 * @param st the status
	 * @return delegate builder.
	 */
	@SuppressWarnings({"unchecked", "unused"})
	private CommandBuilder getDelegate(ContextI context, final boolean isApplicable, Status st) {
		// Inputs are read from the cached context_, not from the context argument.
		final FlowChartAccessorI accessor = context_.getInput(FlowChartAccessorI.class);
		if (accessor == null) {
			return null;
		}

		final ProjectModel model = accessor.getProjectModel();
		if (model == null) {
			return null;
		}

		List<ru.telbeza.planner.data.Node> selections = model.getSelections();
		if (selections == null || selections.size() < 1) {
			return null;
		}

		// Check that all the selected items are the same type
		String nodeType = selections.get(0).getType();
		// A mixed selection, for example one file node and one parameter node, yields no delegate.
		for (ru.telbeza.planner.data.Node node : selections) {
			String nodeType2 = node.getType();
			if (!nodeType.equals(nodeType2)) {
				return null;
			}
		}

		// The first node stands for the whole selection when choosing a builder and is the one a
		// chooser renames.
		final ru.telbeza.planner.data.Node selection = selections.get(0);

		if (nodeType.equals("file")) {
			// This is a file to open. It can be source (input) file,
			// destination (output) file.
			// The file can be found using its value of "path" property

			// Retrieve association table (source input ext -> builder)
			CommandAssociationConfig commandAssConfig = context_.getInput(CommandAssociationConfig.class);
			if (commandAssConfig == null) {
				return null;
			}
			
			ProjectData projectData = model.getProjectData();
			String filePath = projectData.getPropertyValue(selection, "path");
			// A file node with no path yet: in test mode it counts as openable, otherwise the user
			// must pick a file.
			if (filePath == null || filePath.length() <= 0) {
				if (isApplicable) {
					// Assume yes
					st.setSuccess(true);
					return null;
				}
				// Show dialog to find the source
				final ProjectData pdata = (ProjectData) context_.getInput(DataModelManager.class).getDataModel("PROJECT");
				String path2 = context_.getPathManager().getProjectPath(pdata.getProject());
				// The chooser starts in the folder computed by getDefaultPath for this node,
				// inside the project's path.
				PVRFileChooser chooser = new PVRFileChooser(getDefaultPath(pdata, selection),	path2, pdata.getProject().getName());
				chooser.addChoosableFileFilter(new GeoFileFilter(
						Translator.translate("ASPRO_MOD_FILE"),".mod"));
				chooser.setAccessory(new FindAccessory(chooser));
				int result = chooser.showDialog(accessor.getFlowComponent().getGUI(), Translator.translate("SELECT").toLowerCase());
				// Cancelling or closing the chooser leaves the node unchanged and gives no
				// delegate.
				if (result != JFileChooser.APPROVE_OPTION) return null;
				filePath = chooser.getSelectedFile().getPath();

				final ProjectData data = (ProjectData) context_.getInput(DataModelManager.class).getDataModel("PROJECT");
				Node parent = data.getParent(selection);
				
				if (filePath != null) {					
					int status = 0;									
					String newname="";
					//test le nom
					newname = GeoUtils.getNameFromPath(filePath);
					
					// With directory matching, uniqueness is checked against the path the file
					// would have under the project tree (default path + name + "." + suffix), and
					// results -1 and -5 are rejected; otherwise the chosen path itself is checked,
					// and -6 is rejected as well.
					if (context_.isDirectoryMatching()){										
						String suffix = GeoUtils.getSuffixFromPath(filePath.toString());
						String newPath = getDefaultPath(projectData, selection).toString()+newname+"."+suffix;					  
						status = projectData.checkChildUnicity(parent, "file", newPath, newname);
						if (status == -1 || status == -5){					
							JOptionPane.showMessageDialog(
									accessor.getFlowComponent().getFlowChartComponent().getGraphicComponent(), 
									Translator.translate("MODEL_PATH_ALREADY_REFERENCED")+" ", 
									" "+Translator.translate("ERROR"), 
									JOptionPane.ERROR_MESSAGE);						
							return null;
						}				
					}//fin test sur le repertoire matching
					else {
						//on teste le nom du fichier dans le projet
						status = projectData.checkChildUnicity(parent, "file", filePath, newname);
						if (status == -1 || status == -5 || status == -6) {					
							JOptionPane.showMessageDialog(
									accessor.getFlowComponent().getFlowChartComponent().getGraphicComponent(), 
									Translator.translate("MODEL_FILE_NAME_ALREADY_REFERENCED_IN_THE_PROJECT"), 
									" "+Translator.translate("ERROR"), 
									JOptionPane.ERROR_MESSAGE);						
							return null;
						}
					}
					
					// Records the chosen file in the context's start paths as the model location.
					context_.getInitStartPaths().setModelDir(chooser.getSelectedFile());

					List<Property> properties = new ArrayList<Property>();
					// Rename the model
					selection.setName(newname);
					Property p1 = data.getProperty(selection,
							"path");
					p1.setValue(filePath);
					properties.add(p1);

					model.updateNode(selection, properties);
				}
			}
			// The file path is found. Determine file extension
			int pos = filePath.lastIndexOf('.');
			if (pos < 0) {
				// Not possible to get file extension
				return null;
			}
			String extension = filePath.substring(pos + 1);

			// Determine CommandBuilder
			IOFormat format = new IOFormat(extension, "", null, null);
			// Looks up the builders registered for the file protocol and this extension.
			List<CommandBuilder> commands = commandAssConfig.getCommandListAssociation(FileProtocol.instance(), format);
			// Prepare the selection of the model/file in order to enable search
			final List<Node> selections_  = selections;			
			// The URIs are rebuilt from each node's current "path" property on every call, so they
			// follow later path changes. The single selection is the first node.
			SelectionI<URI> uriSelection = new SelectionI<URI>() {
				public List<URI> getMultipleSelection() {
					List<URI> uriList = new ArrayList<URI>(selections_.size());
					for (Node n: selections_) {
						String filePath = model.getProjectData().getPropertyValue(n, "path");
						FileURIConfig config = new FileURIConfig();
						config.setFilePath(filePath);
						config.setFormat(format);
						uriList.add(FileURIEncoder.instance().encode(config));
					}
					return uriList;
				}

				public int getSelectionCount() {
					return selections_.size();
				}

				public URI getSingleSelection() {
					String filePath = model.getProjectData().getPropertyValue(selection, "path");
					FileURIConfig config = new FileURIConfig();
					config.setFilePath(filePath);
					config.setFormat(format);
					return FileURIEncoder.instance().encode(config);
				}
			};
			context_.registerInput(SelectionI.class, uriSelection);
			// Prepare the data source
			FileDBConfig fileDB = new FileDBConfig();
			// The data source is rooted at the directory that holds the file.
			fileDB.setLocation(new File(filePath).getParent());
			DBDataSource dbSource;
			try {
				dbSource = new DBDataSource(fileDB);
			} catch (IOException e) {
				LOGGER.error("Cannot create datasource", e);
				return null;
			}
			// Both inputs stay registered in the cached context even when no builder is found
			// below.
			context_.registerInput(DataSourceI.class, dbSource);			
			// Return the first builder
			if (commands != null && commands.size() > 0) {
				return commands.get(0);
			}
		} 
		else if (nodeType.equals("parameter")) {
			return new ParameterCommandBuilder();
		} 
		else if (nodeType.equals("process")) {
			// A process node gets an ad hoc builder that is always applicable. Its command tells
			// the connected components about the node with a "NODE_SELECTED" message, then lets
			// the flow component handle the node. It is not undoable.
			return new CommandBuilder() {
				public CommandI buildCommand(ContextI context) {
					return new CommandI() {
						public Status execute() {
							accessor.getFlowComponent().notifyToConnectedComponents(new Message("NODE_SELECTED", selection));
							accessor.getFlowComponent().handleNode(selection);
							return Status.fromSuccess();
						}

						public Object[] getInput() {
							return null;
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
					};
				}

				@Override
				public KeyStroke getKeyStroke() {
					return null;
				}

				@Override
				public boolean isApplicableTo(ContextI context) {
					return true;
				}
			};
		} else if (nodeType.equals("table")) {
			return new AsproCommandBuilder();
		}
		
		return null;
	}	
	
	/**
	 * Builds the folder where a model file is expected for this node, ending in a separator. It
	 * returns "" when the path cannot be found or the folder cannot be created.
	 */
	private String  getDefaultPath(ProjectData projectData, Node node){
		StringBuffer pathFile = new StringBuffer();
		Node parentNode  = projectData.getParent(node);
		
		if (context_.isDirectoryMatching()){
			String projectPath = context_.getPathManager().getProjectPath(node);
			File f = new File (projectPath);
			pathFile = new StringBuffer("");
			//S'il s'agit du projet le plus haut dans la hierarchie, on part du repertoire parent
			if(f.getName().equals(context_.getProject())){
				pathFile.append(f.getParent()+File.separatorChar);				
			}
			else{
				pathFile.append(projectPath);
				if(pathFile.toString().charAt(pathFile.length()-1)!=File.separatorChar){
					pathFile.append(File.separatorChar);
				}
			}			
			//on rajoute les sous-r‚pertoires du projet		
			pathFile.append(projectData.getFullpath(parentNode));			
		}
		else {
			try {
				// Without directory matching, the base is the node's Aspro path plus "MODELS", for
				// example "/p/x" becomes "/p/x/MODELS/".
				pathFile = new StringBuffer(context_.getPathManager().getAsproPath(node));
			} 
			catch (GVTProjectException ex) {
				LOGGER.error("Cannot get the model path.", ex);
				return "";
			}				
			//... on rajoute le caractere de s‚paration
			if(pathFile.toString().charAt(pathFile.length()-1)!=File.separatorChar){
				pathFile.append(File.separatorChar);				
			}
			pathFile.append("MODELS"+File.separatorChar);
			File f = new File(pathFile.toString());
			// mkdir creates only the last level, so it fails if the Aspro path itself is missing.
			if(!f.exists()){
				boolean b = f.mkdir();
				 if(!b){
					 LOGGER.error("Cannot create the model directory: "+pathFile);
					 return "";
				 }
			}			
		}
		return pathFile.toString();

	}
	
	/**
	 * Builds the command.
	 */
	public CommandI buildCommand(ContextI context) {
		initContext(context);
		// Not a test run, so the file chooser and error dialogs may appear before a command is
		// returned.
		CommandBuilder delegate = getDelegate(context_, false, new Status());
		return (delegate != null) ? delegate.buildCommand(context_) : null;
	}

	/**
	 * Inits the facility.
	 */
	private void init() {
		setLabel(Translator.translate("OPEN"));
		setDescription(Translator.translate("OPENS_SELECTED_ELEMENT_WITH_DEFAULT_COMMAND_FOR_THIS_KIND_ELEMENT"));
	}

	/**
	 * Gets the keystroke
	 * @return the keystroke
	 */
	public KeyStroke getKeyStroke() {
		// Ctrl+O.
		return KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK);
	}
}
