/*
 * A Swing property panel for one planner node (or a group of nodes) in the flow view, built on a
 * ConfigEditor backed by a NodePropertyConfig. setNode loads the node into the config and redraws
 * the panel. Each user edit reaches the EditionListener created in createView, which branches on
 * the property name. Depending on the property, it checks the new value with checkName or with
 * dialogs, then writes Property or Node objects through the "DATA" service, or puts the old value
 * back in the editor. createView creates both _nodeProperty and _config, so it has to run before
 * setNode, updateView or createSource are used.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.FileUtils;
import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.component.databoard.command.lsub.LsubParam;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.configeditor.EditionListener;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.gcomponent.GContextI;
import ru.telbeza.core.foundation.gcomponent.GuiComponent;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.view.ViewI;
import ru.telbeza.planner.appli.Config;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.utils.NodeManager;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.toolkit.gui.tagseteditor.TagSet;
import ru.telbeza.utils.Translator;

/**
 * Registered as an Observer of the context's LsubParamMgr, so parameter changes arrive through
 * update.
 */
public class NodePropertyEditor extends GuiComponent {
	private static final Logger LOGGER = Logger
			.getLogger(NodePropertyEditor.class);

	/**
	 * Set true when the incoming node has the same type as the node the config held before. It
	 * stays false on the first setNode call, because there is no earlier node to compare with.
	 */
	private boolean sameNodeType_ = false;
	/**
	 * The editor widget built in createView. Its GUI is the component returned by createSource,
	 * and it is the parent window of every dialog this class opens.
	 */
	private ConfigEditor _nodeProperty;

	/**
	 * The model behind the editor, created in createView from the GDContext. It holds the current
	 * node and is handed to the editor again on every updateView.
	 */
	private NodePropertyConfig _config;

	/**
	 * True only while setNode refreshes the view, so that edition events fired by that refresh are
	 * not taken as user edits and saved.
	 */
	boolean initInProgress_ = false;

	/**
	 * The context has to be copied from the parent before the LsubParamMgr lookup. When the
	 * context has no such manager, update is never driven by parameter changes.
	 */
	public NodePropertyEditor(String name, GComponent parent) {
		super(name, parent);
		this.setContext(parent.getContext());
		GContextI context = getContext();

		LsubParamMgr lsubParamMgr = context.getInput(LsubParamMgr.class);
		if (lsubParamMgr != null) {
			lsubParamMgr.addObserver(this);
		}
	}

	/**
	 * No controller is used; edits are handled by the EditionListener built in createView.
	 */
	protected ControllerI createDefaultController() {
		return null;
	}

	/**
	 * Returns the editor's GUI, so this relies on createView having already built _nodeProperty.
	 */
	protected Component createSource(Object parent) {
		return _nodeProperty.getGUI();
	}

	/**
	 * A config with no node means this is the first call. The config is then bound to the editor
	 * once, and later calls only record whether the node type changed, for example "file" after
	 * "process" gives false.
	 */
	public void setNode(Node node) {
		boolean init = false;
		if (this._config.getNode() == null) {
			init = true;
		}
		// selection possible au sein d'un seul type de node uniquement
		if (!init) {
			// The old node must be read before _config.setNode replaces it, or the comparison
			// would always be made against the new node.
			if (this._config.getNode().getType().equals(node.getType())) {
				this.sameNodeType_ = true;
			} else {
				this.sameNodeType_ = false;
			}
		}
		this._config.setNode(node);
		if (init) {
			this._nodeProperty.setConfig(this._config);
		}
		// The flag wraps updateView so the listener ignores the editor events caused by loading
		// the new values.
		this.initInProgress_ = true;
		updateView();
		this.initInProgress_ = false;
	}

	/**
	 * Same flow as setNode(Node), but the whole list of selected nodes is also passed to the
	 * config along with the node used for the type check.
	 */
	public void setNode(Node node, List nodes) {
		boolean init = false;
		if (this._config.getNode() == null) {
			init = true;
		}
		// selection possible au sein d'un seul type de node uniquement
		if (!init) {
			if (this._config.getNode().getType().equals(node.getType())) {
				this.sameNodeType_ = true;
			} else {
				this.sameNodeType_ = false;
			}
		}
		this._config.setNode(node, nodes);
		if (init) {
			this._nodeProperty.setConfig(this._config);
		}
		this.initInProgress_ = true;
		updateView();
		this.initInProgress_ = false;
	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument is cast without a check, so every notification from the observed manager
		// must carry a SignalEvent.
		SignalEvent signal = (SignalEvent) arg;
		// For MODIFY_PROPERTY_SIGNAL, the table of label to parameter is rebuilt from the current
		// LsubParam list. With duplicate labels, the last parameter wins.
		if (signal.getName().equals("MODIFY_PROPERTY_SIGNAL")) {
			GContextI context = getContext();
			GDContext ctx = context.getInput(GDContext.class);
			LsubParamMgr lsubParamMgr = context.getInput(LsubParamMgr.class);
			Config config = (Config) ctx.getConfig();
			Hashtable<String, String> commands = new Hashtable<String, String>();
			if (lsubParamMgr != null) {
				List<LsubParam> params = lsubParamMgr.getParametersList();
				commands.clear();
				for (LsubParam lsub : params) {
					commands.put(lsub.getLabel(), lsub.getParam());
				}
			}			
			// The table is registered under "submit" even when no manager exists, in which case it
			// is empty. The config's command-name map is reset only after the keys are registered.
			config.registerKeys("submit", commands);
			_config.resetMapCommandName();
		}
        // The view is redrawn for every signal, not only for MODIFY_PROPERTY_SIGNAL.
        updateView();
	}

	public void setFlowView(boolean b) {
		this._nodeProperty.setHorizontalView(b);
	}

	public void allowEdition(boolean b) {
		this._nodeProperty.allowEdition(b);
	}
	
    /**
     * The config is handed to the editor again so it shows current values. validate runs before
     * repaint so that layout changes from a new set of properties are applied before drawing.
     */
    public void updateView() {
        _nodeProperty.setConfig(this._config);
        this._nodeProperty.setVisible(true);
        this._nodeProperty.getGUI().validate();
        this._nodeProperty.getGUI().repaint();
    }
	
	@Override
	protected ViewI createView(final ViewI parent) {
		// The editor starts with no config; setNode or updateView attach _config later.
		_nodeProperty = new ConfigEditor(null);
		_nodeProperty.setDirectEditionMode(true);
		_nodeProperty.setCompactMode(true);
		_nodeProperty.setOneRowMode(true);
		GContextI context = getContext();
		final GDContext ctx;
		// The context is either a GDContext itself or provides one as an input; both cases are
		// accepted.
		if (context instanceof GDContext == false) {
			ctx = context.getInput(GDContext.class);
		} else {
			ctx = (GDContext) context;
		}
		_config = new NodePropertyConfig(ctx);		
		// Final copies let the anonymous listener reach the config and context.
		final NodePropertyConfig config = _config;
		_nodeProperty.connectEditionListener(new EditionListener() {
			@Override
			public void propertyEdited(EditionInfo info) {
				// Events raised while setNode refreshes the view are dropped here.
				if (!initInProgress_) {
					String propertyName = info.getPropertyName();
					ProjectData data = (ProjectData) ctx.getInput(
							DataModelManager.class).getDataModel(
							"PROJECT");
					DataServiceI service = (DataServiceI) ctx.getInput(
							ServiceManager.class).get("DATA");
					Node node = config.getNode();				
					String oldName = node.getName();
					// The value is read under the name shown in the editor. The name is then
					// translated to the stored property name, which is used for the data lookups
					// below. p may be null, which the command and tags branches handle.
					Object value = config.getProperty(propertyName);					
					propertyName = config.getOriginalNameByTranslate(propertyName);

					Property p = data.getProperty(node, propertyName);

					// Only edits carrying flag 1, or any edit of "comments", are saved. All other
					// edits leave the data untouched.
					if (info.hasFlags(1) || propertyName.equals("comments")) {
						
						if (propertyName.equals("name")) {
							// A node without a positive parent id is refused, which the log
							// message ties to the project node.
							if (node.getParentId() <= 0) {
								LOGGER.error("Cannot change the name of the project node");
								return;
							}
							
							// A file node that already has a non-empty path asks for confirmation
							// first. Answering No puts the old name back in the editor.
							if (node.getType().equals("file")) {
								List<Property> nodeproperties = data.getProperties(node);
								if (nodeproperties != null) {
									Property prPath = (Property) DataUtilities.getData(nodeproperties, "name", "path");
									String path = prPath.getValue();
									if (path != null && path.trim().length() > 0) {
										int ans = JOptionPane.showConfirmDialog(_nodeProperty.getGUI(), Translator.translate("FILE_ASSOCIATED_TO_THE_FILE_BOX"), Translator.translate("ERROR"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
										if (ans == JOptionPane.NO_OPTION) {
											config.setProperty(propertyName, oldName);
											_nodeProperty.refreshFromConfig();
											return;
										}
									}
								}
							} else if (node.getType().equals("process")) {
								List<Property> nodeproperties = data.getProperties(node);
								if (nodeproperties != null) {
									Property subProjectPath= (Property) DataUtilities.getData(nodeproperties, "name", "sub-project path");
									String subpath=subProjectPath.getValue();
									if (subpath != null && subpath.trim().length() > 0) {
										
										JOptionPane.showMessageDialog(_nodeProperty.getGUI()," "+ Translator.translate("U_MUST_REMOVE_SUB_PROJECT_PATH_BEFORE_RENAMING_SUB_PROJECT"),
												Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
												config.setProperty(propertyName, oldName);
												_nodeProperty.refreshFromConfig();
												return;
									}
								}
							}

							boolean ok = checkName(ctx, _nodeProperty.getGUI(),
									node, (String) value);
							
							// File nodes keep asking for another name until checkName accepts one.
							// Cancel (null) leaves the node unchanged. Other node types are saved
							// on success, or have the old name restored on failure.
							if (node.getType().equals("file")) {
								while (ok == false) {
									value = JOptionPane
											.showInputDialog(_nodeProperty
													.getGUI(), Translator
													.translate("ENTER_NEW_NAME"),
													value);

									if (value == null) {
										// cancellation
										break;
									}

									ok = checkName(ctx, _nodeProperty.getGUI(),
											node, (String) value);
								}

								if (value != null) {
									node.setName((String) value);
									service.update(node);
								}
							} else if (ok == true) {
								node.setName((String) value);
								service.update(node);
							} else {
								config.setProperty(propertyName, oldName);
								_nodeProperty.refreshFromConfig();
							}
						} else if (propertyName.equals("color")) {
							// Stored as "red,green,blue" without alpha. For example, pure red
							// becomes "255,0,0".
							Color c = (Color) value;
							String s = c.getRed() + "," + c.getGreen() + ","
									+ c.getBlue();
							p.setValue(s);
							service.update(p);
						} else if (propertyName.equals("command")) {
							// An empty or null command is ignored. A missing property is inserted
							// as a "string" in ".config" and attached to the node by id.
							String command = (String) value;
							if (command != null && command.length() > 0) {
								if (p == null) {
									p = new Property("command", command,
											"string", ".config");
									p.setParentId(node.getId());
									service.insert(p);
								} else {
									p.setValue(command);
									service.update(p);
								}
							}
						} else if (propertyName.equals("attached file")) {	
							// verification que nous somme dans rep du projet
							int idParent = node.getParentId();
							Node parentNode = data.getNodeManager().getNode(
									idParent);
							String projectPath = ctx.getPathManager()
									.getProjectPath(parentNode);
							File newFile = new File((String) value);
							String newFileName = newFile.getName();
							String newFileCanPath = null;
							// little file test
							try {
								// The canonical path removes "." and ".." parts, so the prefix
								// test below compares real locations. If it fails, the edit stops
								// after a message.
								newFileCanPath = newFile.getCanonicalPath();
							} catch (IOException canonicalException) {
								JOptionPane.showMessageDialog(_nodeProperty.getGUI(),Translator.translate("CANNOT_FIND_FILE")+" "+newFileName);
								LOGGER.error("Cannot find file "+newFileName,canonicalException);	
								canonicalException.printStackTrace();
								return;								
							}							
							String targetPath = null;
							// This is a prefix test on the canonical path. A
							// file outside the project is copied into the directory the user
							// picks, and Cancel or Close aborts the edit.
							if (!newFileCanPath.startsWith(projectPath + File.separatorChar)) {	
								StaticConfig staticConfig = new StaticConfig();
								staticConfig.setProperty("Path", projectPath	+ File.separatorChar, PropertyTypes.PATH_TO_DIRECTORY);								
								ConfigI answer = ConfigDialogs.askCustomConfig(
										_nodeProperty.getGUI().getParent(),
										Translator.translate("SELECTED_FILE_NOT_INSIDE_PROJECT"),
										staticConfig,true,new String[] {
												Translator.translate("IMPORT"), Translator.translate("CANCEL")});
								if (answer == null) {
									return;// le bouton cancel ou close a été cliqué
								} else {
									// The directory from the dialog is joined directly to the file
									// name, so it needs a trailing separator. The default offered,
									// "/p/proj/", gives "/p/proj/a.txt" for "a.txt".
									targetPath = (((String) answer.getProperty("Path")).trim())+ newFileName;// on concat le nom du fichier sélectionné
									 try {
									    FileUtils.copy(new FileInputStream(newFile), new FileOutputStream(new File(targetPath)));								 
								     } catch (FileNotFoundException fileNotFoundException) {							    	
								    	 JOptionPane.showMessageDialog(_nodeProperty.getGUI(),Translator.translate("CANNOT_FIND_FILE") + " "+ newFile +" "+ Translator.translate("IN_THE_PROJECT"), " "+ Translator.translate("ERROR"),	JOptionPane.ERROR_MESSAGE);
										 LOGGER.error(Translator.translate("CANNOT_IMPORT_FILE") + " : " + newFile+ " to the new destination: "+ targetPath,fileNotFoundException);
										 return;
								     } catch(IOException importException) {
								    	 JOptionPane.showMessageDialog(_nodeProperty.getGUI(),Translator.translate("CANNOT_IMPORT_FILE") + " "+ newFile +" "+ Translator.translate("IN_THE_PROJECT"), " "+ Translator.translate("ERROR"),	JOptionPane.ERROR_MESSAGE);
									     LOGGER.error("Cannot import the file : " + newFile	+ " to the new destination: "+ targetPath,importException);
									     return;
								     }
								}
							} else {//si nous sommes dans le rep du projet
								// The file is already in the project, so it is referenced where it
								// is and not copied.
								targetPath = newFileCanPath;
							}
							// The project path and one separator are removed. With projectPath
							// "/p/proj" and target "/p/proj/docs/a.txt", the stored value is
							// "docs/a.txt".
							int length = projectPath.length();
							String relativeTargetPath = targetPath.substring(length + 1);
							p.setValue(relativeTargetPath);
							service.update(p);
							// The editor is updated with the relative value, so the field shows
							// what was stored and not the absolute path that was picked.
							ConfigI cfg=_nodeProperty.getConfig();
							cfg.setProperty(propertyName, p.getValue());
							_nodeProperty.refreshFromConfig();
						} else if (propertyName.equals("comments") ) {
							// A comment longer than 250 characters is not saved. The editor keeps
							// the typed text and the edit stops before any resize.
							String comment = (String) value;
							if (comment.length() > 250) { 
								JOptionPane.showMessageDialog(_nodeProperty.getGUI(), Translator.translate("NOT_POSSIBLE_ADD_COMMENT_OF_MORE_250_CHARACTERS"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
								config.setProperty(propertyName, value);
								_nodeProperty.refreshFromConfig();
								return;								
							} else {
								p.setValue(comment);
								service.update(p);								
							}	
							// Balloon, file and process nodes are resized so that their name and
							// each comment line fit.
							if ((node.getType().equals("balloon")) || (node.getType().equals("file")) || (node.getType().equals("process"))) {
								// resize the node to fit its name and comment lines
								String textContent = node.getName();
								String com = (String) value;
								if (com != null && !com.isEmpty()) {
									textContent += "\n"+ com;
								}
								String[] comments = null;
								if (textContent != null) {
									comments = textContent.split("\n");
								}						
								// Size uses Helvetica 12 metrics. Each line adds 14 to a base of
								// 12, so a name plus one comment line gives height 40. Width
								// changes only when the widest line is over 120, and then 35 is
								// added: 150 becomes 185.
								Font font = new Font("Helvetica", Font.PLAIN, 12);
								FontMetrics metrics = _nodeProperty.getGUI().getFontMetrics(font);
								// split always returns at least one element, so the loop runs at
								// least once and maxWidth becomes a real width.
								int maxWidth = Integer.MIN_VALUE;
								final int hh = 12;
								final int mb = 14;
								int height = hh;
								final int mt = 28;
								for (int i = 0; i < comments.length; i++) {
									int adv = metrics.stringWidth(comments[i]);
									maxWidth = Math.max(maxWidth, adv);
									height += mb;
								}
								Property prWidth = data.getProperty(node, "width");
								Property prHeight= data.getProperty(node, "height");					
								if (maxWidth > 120) {
									maxWidth = maxWidth + mt + 5 + 2;
									prWidth.setValue(String.valueOf(maxWidth));
								}
								
								// Height is always written. The width property is saved too, even
								// when its value was left unchanged.
								prHeight.setValue(String.valueOf(height));
								service.update(prWidth);
								service.update(prHeight);							
							}	
						} else if (propertyName.equals("sub-project path")) {
								// In directory-matching mode the value is a Boolean. True stores
								// the node's full path without its first segment, for example
								// "proj/sub/folder" becomes "sub/folder". False stores an empty
								// path.
								if ((ctx.isDirectoryMatching() == true)) {
									 Boolean bool = (Boolean) value;
									 String path = "";
									 if (bool) {
										NodeManager nodeMgr = data.getNodeManager();
										path = nodeMgr.getFullpath(node);
										int pos = path.indexOf(File.separatorChar);
										// With no separator, pos falls to 0, and the substring
										// starts after the first character.
										if (pos < 0) {
											LOGGER.error("Problem to get the subproject path : "+ path);
											pos = 0;
										}
										path = path.substring(pos + 1);
									} 
									 	p.setValue(path);
										LOGGER.info("Path to set = " + path);
										service.update(p);
								} else {
									// Without directory matching the value is the path text. A
									// missing old path counts as "", so a rejected edit restores
									// an empty string.
									String oldPath = p.getValue();
									if (oldPath == null) {
										oldPath = "";
									}
									boolean ok = checkName(ctx, _nodeProperty.getGUI(), node, (String) value);
									if (ok == true) {
										p.setValue((String) value);
										// A non-empty accepted path also becomes the node's name.
										// The node is saved and reloaded in every case.
										if (value != null && !value.equals("")) {
											node.setName((String)value);
											service.update(p);
											LOGGER.info("Path to set (no directory matching mode) = " + (String) value);
										} else {
											service.update(p);											
										}
									} else {
										p.setValue(oldPath);
										service.update(p);
									}
									service.update(node);
									setNode(node);
								}		
						} else if (propertyName.equals("validation")) {
							// The validation value is written to both the editor config and the
							// stored property.
							ConfigI cfg=_nodeProperty.getConfig();
							if(!value.equals("")	){
							value=(String)value;	
							}							
							cfg.setProperty(propertyName, value);
							_nodeProperty.refreshFromConfig();
					    p.setValue((String)value);
						service.update(p);	
						} else if (propertyName.equals("tags")) {
							// The tag set is saved as CSV. A separate lookup of "tags" decides
							// between inserting a new property and updating the existing one.
							TagSet tagSet = null;
							if (value != null) {
								tagSet = (TagSet) value;								
							}
							String val = tagSet.asCSV();
							Property tagPr = data.getProperty(node, "tags");
							if (tagPr == null) {// creation
								p = new Property("tags", val, "string", ".config");
								p.setParentId(node.getId());
								service.insert(p);
							} else {
								p.setValue(val);
								service.update(p);
							}							
						} else if (propertyName.equals("path")) {	
							// The node name comes from the file name, cut at the first dot:
							// "myfile.v1.2.dgn" gives "myfile". A leading dot (index 0) keeps the
							// whole name.
							String oldPath = p.getValue();
							File path = new File((String) value);
							String name = path.getName();
							int index = name.indexOf(".");
							
							if (index > 0) {
								name = name.substring(0, index); // cut at the first dot, e.g. myfile.v1.2.dgn gives myfile
							}
							
							// A path that does not exist on disk is refused, and the stored value
							// is shown again.
							if (!path.exists()) {
								JOptionPane.showMessageDialog(_nodeProperty.getGUI(), Translator.translate("FILE_PATH_ENTERED_DOESNOT_EXIST"), Translator.translate("FILE_PATH_DOESNOT_EXIST"), JOptionPane.ERROR_MESSAGE);
								config.setProperty(propertyName, p.getValue());
								_nodeProperty.refreshFromConfig();
								return;
							}
							
							boolean updateNodeName = false;
							// If the name is unchanged and directory matching is on, overwriting
							// must be confirmed. A different name means the node is renamed once
							// checkName accepts it.
							if (name.equals(oldName)) {
								if (ctx.isDirectoryMatching() == true) {
									int ans = JOptionPane.showConfirmDialog(_nodeProperty.getGUI(), Translator.translate("DO_U_WANT_OVERWRITE_LOCAL_FILE_WITH_NEW_ONE")+": "+(String) value+"?", Translator.translate("WARNING"), JOptionPane.YES_NO_OPTION,	JOptionPane.WARNING_MESSAGE);
									if (ans == JOptionPane.NO_OPTION) {
										config.setProperty(propertyName, p.getValue());
										_nodeProperty.refreshFromConfig();
										return;
									}
								}
							}
							else {
								updateNodeName = true;
							}
							
							// checkName gets the derived name, not the path. On failure, the old
							// path and the node are saved again, and setNode reloads the view
							// either way.
							if (checkName(ctx, _nodeProperty.getGUI(), node, name) == true) {								
								ConfigI cfg=_nodeProperty.getConfig();
								p.setValue((String) value);
								service.update(p);
								if ((updateNodeName)) {
									cfg.setProperty("name",name);
									_nodeProperty.refreshFromConfig();	
									node.setName(name);
									service.update(node);
								}
							} else {
								p.setValue(oldPath);
								service.update(p);
								service.update(node);
							}
							setNode(node);
						} else if (propertyName.equals("comments")) {
							String comment = (String) value;
							if (comment.length() > 250) {
								JOptionPane.showMessageDialog(_nodeProperty.getGUI(),Translator.translate("NOT_POSSIBLE_ADD_COMMENT_OF_MORE_250_CHARACTERS"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
								config.setProperty(propertyName, value);
								_nodeProperty.refreshFromConfig();
								return;								
							} else {
								p.setValue(comment);
								service.update(p);									
							}								
						} else if (p != null) {
							p.setValue((String) value);
							service.update(p);
						}
					}
				}
			}		
		});

		return _nodeProperty;
	}	

	/**
	 * Returns true when value is acceptable as the node's new name or path. Each refusal shows its
	 * own dialog, and some checks ask for confirmation, where answering No counts as a refusal.
	 */
	private boolean checkName(GDContext ctx, Component parentGUI, Node node, String value) {
		ProjectData data = (ProjectData) ctx.getInput(DataModelManager.class).getDataModel(	"PROJECT");
		List<Node> nodes = null;
		String id_process = "";
		Iterator<Node> iter = null;
		Iterator<Node> nodeIt = null;
		// Balloons skip the sibling check. Other nodes are compared with children of the same type
		// under their parent, and tables under node 1. A match with a different id is refused.
		if (!node.getType().equals("balloon")) {
			int idParent = node.getParentId();
			Node nodeParent = data.getNodeManager().getNode(idParent);
			
			if (node.getType().equals("table")) {
				nodeParent = data.getNodeManager().getNode(1);
			}

			nodes = data.getNodeManager().getChildrenByType(nodeParent,	node.getType());
			for (Iterator<Node> it = nodes.iterator(); it.hasNext();) {
				Node node2 = it.next();
				if (node2.getName().equals(value)
						&& node2.getId() != node.getId()) {
					JOptionPane.showMessageDialog(parentGUI,
							Translator.translate("NAME_ALREADY_EXISTS_FOR_THIS_LEVEL")	+ " ",
							Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		// For "profiles" tables, tables across the whole project that share the node's current
		// name are counted. A second match stops the rename.
		if (node.getType().equals("table")) {
			String subtypeValue = data.getPropertyValue(node, "subtype");
			if(subtypeValue.equals("profiles")) {
				int cpt = 0;
				// Counts the tables of the project that have the same name.
				iter = data.getNodeManager().getAllKidsByType(data.getProject(), "table").iterator();
				while (iter != null && iter.hasNext()) {
					Node node2 = iter.next();
					if (node2.getName().equals(node.getName())) {
						cpt++;
					}
					if (cpt > 1) {
						JOptionPane.showMessageDialog(parentGUI,Translator.translate("U_CANNOT_RENAME_TABLE_USED_IN_OTHER_FOLDER"),	Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}			
			List<String> models = data.getAssociatedModels(node);
			// A table linked to models needs explicit confirmation. Closing the dialog also counts
			// as a refusal.
			if ((models.size() > 0)
					&& (JOptionPane.showConfirmDialog(parentGUI,
							Translator.translate("THE_TABLE") + ", "+ node.getName()+ ", "+ Translator.translate("IS_ASSOCIATED_TO_MODELS_STILL_RENAME"),
									Translator.translate("CONFIRMATION_REQUEST"),JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)) {
				return false;
			}
		} else if (node.getType().equals("process")) {
			// The new value is checked against every process's sub-project path. It is refused on
			// an exact match, or when GeoUtils.getNameFromPath gives the same name. Nodes lacking
			// properties are logged and skipped.
			if (value != null && !value.equals("")) {
				boolean found = false;
				boolean found2 = false;
				List<Node> nodeProcess =  data.getNodeManager().getAllKidsByType(data.getProject(), "process");		
				nodeIt = nodeProcess.iterator();
				String newPath = value;
				String newName = "";
				newName = GeoUtils.getNameFromPath(value);
				while (nodeIt.hasNext()) {
					Node nodeProc = nodeIt.next();
					List<Property> nodeProcProp = data.getProperties(nodeProc);
					if (nodeProcProp == null) {
						LOGGER.error("The node " + nodeProc.getName() + " with id=" + nodeProc.getId() + " has no properties");
						continue;						
					}	
					Property propSubProjPath = data.getProperty(nodeProc,"sub-project path");
					if (propSubProjPath == null) {
						LOGGER.error("The node " + nodeProc.getName() + " with id=" + nodeProc.getId() + " has no sub project path property");
						continue;						
					}
					String subProjectPathValue =propSubProjPath.getValue();
					String subProjectName = "";
					if (subProjectPathValue != null) {
						subProjectName = GeoUtils.getNameFromPath(subProjectPathValue);
					}
					if (subProjectPathValue != null && subProjectPathValue.equals(newPath)) {
						found = true;
						break;
					} else if (subProjectName.equals(newName)) {
							found2 = true;
							break;	
					}						
				}
				if (found) {
					JOptionPane.showMessageDialog(parentGUI, Translator.translate("SUB_PROJECT_PATH_ALREADY_USED"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (found2) {
					JOptionPane.showMessageDialog(parentGUI, Translator.translate("SUB_PROJECT_PATH_ALREADY_USED"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
					return false;
				}				
			}
			
			// When the process has an "id_oracle" id and jobs exist for it, the rename must be
			// confirmed.
			Property idDatabase = data.getProperty(node, "id_oracle");
			if ((idDatabase != null)) {
				id_process = idDatabase.getValue();
				if (isProcessWithExistingJobs(id_process)
						&& JOptionPane.showConfirmDialog(parentGUI,
								Translator.translate("THE_FOLDER")+ ", "+ node.getName() + ", "	+ Translator.translate("CONTAINS_JOBS_STILL_RENAME"),
								Translator.translate("CONFIRMATION_REQUEST"),JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return false;
				}
			}
		} else if (node.getType().equals("file")) {// get the parent node. Firstly
			// we must to find the id_oracle of the parent                  
			int idParent = node.getParentId();
			Node nodeParent = data.getNodeManager().getNode(idParent);
			Property 	idDatabaseProcess = null;
			idDatabaseProcess = data.getProperty(nodeParent, "id_oracle");
			// A parent without an "id_oracle" property skips the job check.
			id_process = (idDatabaseProcess != null) ? idDatabaseProcess.getValue() : "";
			boolean status = false;
			// The id is parsed with Integer.parseInt, so a non-numeric id throws
			// NumberFormatException. Jobs are looked up by the node's current name.
			if (!id_process.equals("")) {
				GProcess process = new GProcess();
				process.setIdent_process(Integer.parseInt(id_process));
				JobData jobData = (JobData) getContext().getInput(DataModelManager.class).getDataModel(
						"PROCESS");
				status = jobData.existJobsForProcessModel(process, node.getName());
				if (status
						&& JOptionPane.showConfirmDialog(parentGUI,
								Translator.translate("WARNING_SOME_JOBS_HAVE_ALREADY_LAUNCHED_FOR_MODEL")+ ": "+ node.getName()+"  "+Translator.translate("STILL_RENAME"),
								Translator.translate("CONFIRMATION_REQUEST"),	JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return false;
				}
			}
			// Test de doublons de paths
			if (!(ctx.isDirectoryMatching() == true) && value != null	&& !value.equals("")) {
				
				boolean found = false;
				boolean found2 = false;
				List<Node> nodeFiles = data.getNodeManager().getAllKidsByType(data.getProject(), "file");			
				nodeIt =nodeFiles.iterator();
				String newPath = value;
				String newName = "";
				newName = GeoUtils.getNameFromPath(value);
				while (nodeIt.hasNext()) {
					Node nodeFile = nodeIt.next();
					List<Property> nodeProps = data.getProperties(nodeFile);
					if (nodeProps == null) {
						LOGGER.error("The node " + nodeFile.getName()
								+ " with id=" + nodeFile.getId()
								+ " has no properties");
						continue;
					}
					Property pathProp = data.getProperty(nodeFile, "path");
					if (pathProp == null) {
						LOGGER.error("The node " + nodeFile.getName()
								+ " with id=" + nodeFile.getId()
								+ " has no path property");
						continue;
					}
					// le node en cours de traitement est compare au node selectionne par l'utilisateur
					String  pathValue = pathProp.getValue();
					String pname = "";
					if (pathValue != null) {
						pname = GeoUtils.getNameFromPath(pathValue);
					}
					if (pathValue != null && pathValue.equals(newPath)) {
						found = true;
						break;
					} else if (pname.equals(newName)) {
							found2 = true;
							break;	
					}	
				}
				if (found) {
					JOptionPane.showMessageDialog(parentGUI,	Translator.translate("MODEL_PATH_ALREADY_USED"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (found2) {
					JOptionPane.showMessageDialog(parentGUI,	Translator.translate("MODEL_PATH_ALREADY_USED"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
					return false;
				}	
			}
		}
		return true;
	}

	/**
	 * Returns true only when the id is non-empty and the PROCESS model lists at least one job for
	 * it. An empty id returns false without a query.
	 */
	private boolean isProcessWithExistingJobs(String id_process) {
		boolean status = false;
		if (!id_process.equals("")) {
			GProcess process = new GProcess();
			process.setIdent_process(Integer.parseInt(id_process));
			JobData jobData = (JobData) getContext().getInput(
					DataModelManager.class).getDataModel(
					"PROCESS");
			List<Job> jobs = jobData.getJobs(process);
			if (jobs != null && jobs.size() > 0) {
				status = true;
			}
		}
		return status;
	}

	/**
	 * Nothing to copy between component properties and the editor; the config carries all state.
	 */
	@Override
	protected void updatePropertiesFromComponent() {
	}

	/**
	 * Empty for the same reason: values reach the editor only through _config.
	 */
	@Override
	protected void updateComponentFromProperties() {
	}
}
