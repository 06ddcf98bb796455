/*
 * Supplies the F3 command that shows the selected nodes in the flow chart of their containing
 * folders. isApplicableTo and buildCommand need the same things: a flow-chart accessor in the
 * context, a project model from it, and at least one selected node. The built command sends
 * FileSearchComponent.DOUBLE_CLICK_SIGNAL through the controller once per distinct parent folder,
 * and it cannot be undone. Each message carries the folder path, the folder node and one selected
 * node from that folder.
 */
package ru.telbeza.planner.component.flow.filesearch;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanDBConfig;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

public class SelectModelCommandBuilder extends CommandBuilder {
	
	private FileSearchCtrl fileSearchCtrl_;

	public SelectModelCommandBuilder(FileSearchCtrl ctrl) {
		this.init();
		this.fileSearchCtrl_ = ctrl;
	}
	
	@Override
	public CommandI buildCommand(ContextI context) {
		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		if (accessor == null) {
			return null;
		}
		ProjectModel model = accessor.getProjectModel();
		if (model == null){
			return null;
		}
		List<Node> selections = model.getSelections();
		if( selections == null || selections.size() < 1 ){
			return null;
		}
		// Passes the selection found here to the command, but execute reads the model's selection
		// again when it runs.
		return new SelectModelCommand(model,selections);
	}

	@Override
	public KeyStroke getKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
	}

	@Override
	public boolean isApplicableTo(ContextI context) {
		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		if (accessor == null) {
			return false;
		}
		ProjectModel model = accessor.getProjectModel();
		if (model == null){
			return false;
		}
		List<Node> selections = model.getSelections();
		if( selections == null || selections.size() < 1 ){
			return false;
		}
		return true;
	}
	
	/**
	 * Label and description are translated once here, when the builder is created.
	 */
	private void init(){
		this.setLabel(Translator.translate("SELECT_IN_FLOW"));
		this.setDescription(Translator.translate("OPEN_THE_FLOW_CHART_ON_THE_FOLDER_CONTAINING_THIS_FILE"));
	}
	
	private class SelectModelCommand implements CommandI{
		private ProjectModel projectModel_;
		private List<Node> nodeModels_;
		
		public SelectModelCommand(ProjectModel projectModel, List<Node> nodeModels){
			this.projectModel_ = projectModel;
			this.nodeModels_ = nodeModels;
		}
		@Override
		public Status execute() {
			List<Node> selections = this.projectModel_.getSelections();
			// Parent ids already sent are remembered, so each folder gets one signal however many
			// of its nodes are selected.
			List<Integer> parentIdList = new ArrayList<Integer>();
			for (Node node : selections){
				int parentId = node.getParentId();
				if (!parentIdList.contains(parentId)){
					parentIdList.add(parentId);
					Node parentNode = this.projectModel_.getParent(node);
					BeanDBConfig dbConfig = new BeanDBConfig();
					String location = this.projectModel_.getProjectData().getNodeManager().getFullpath(parentNode);
					// Removes a single trailing separator, so "/data/in/" becomes "/data/in"
					// before it is set as the location.
					if (location.charAt(location.length() - 1) == File.separatorChar){
						location = location.substring(0,location.length() - 1);
					}
					dbConfig.setLocation(location);
					dbConfig.setProperty("Node", parentNode);
					// Only the first selected node of each folder is sent as "Node_sel". If files
					// a and b in one folder are selected in that order, b is skipped because its
					// parent id is already listed, so "Node_sel" is a.
					dbConfig.setProperty("Node_sel", node);
					fileSearchCtrl_.send(FileSearchComponent.DOUBLE_CLICK_SIGNAL, dbConfig);
				}
			}
			return Status.fromSuccess();
		}

		@Override
		public Object[] getInput() {
			return new Object[]{this.projectModel_};
		}

		@Override
		public Object getOutput() {
			return null;
		}

		@Override
		public boolean isUndoable() {
			return false;
		}

		@Override
		public Status undo() {
			return null;
		}		
	}

}
