/*
 * Supplies the F4 command that opens the folders of the selected nodes. isApplicableTo and
 * buildCommand apply the same checks: the context must give a flow-chart accessor, the accessor a
 * project model, and the model at least one selected node. Otherwise no command is offered or
 * built. The built command sends FilesManagementComponent.DOUBLE_CLICK_SIGNAL through the
 * controller once per distinct parent folder, and it cannot be undone.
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
import ru.telbeza.planner.component.flow.filesmanagement.FilesManagementComponent;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanDBConfig;
import ru.telbeza.planner.data.Node;

public class OpenFolderCommandBuilder extends CommandBuilder{
	
	private FileSearchCtrl fileSearchCtrl_;
	/**
	 * init runs before the controller is stored; it only sets the label and description keys, so
	 * this order does not matter.
	 */
	public OpenFolderCommandBuilder(FileSearchCtrl ctrl) {
		this.init();
		this.fileSearchCtrl_ = ctrl;
	}
	
	/**
	 * Returns null instead of a command whenever isApplicableTo would return false.
	 */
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
		return new OpenFolderCommand(model);
	}

	@Override
	public KeyStroke getKeyStroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0);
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
	
	private void init(){
		this.setLabel("OPEN_FOLDER");
		this.setDescription("OPEN_FOLDER_TOOLTIP");
	}
	
	/**
	 * Keeps only the project model and reads the selection again when executed, so it acts on
	 * whatever is selected at that time.
	 */
	private class OpenFolderCommand implements CommandI{
		private ProjectModel projectModel_;
		
		public OpenFolderCommand(ProjectModel projectModel){
			this.projectModel_ = projectModel;
		}
		@Override
		public Status execute() {
			List<Node> selections = this.projectModel_.getSelections();
			// Tracks which parent ids have been handled, so three selected files in one folder
			// send one signal, not three.
			List<Integer> parentIdList = new ArrayList<Integer>();
			for (Node node : selections){
				int parentId = node.getParentId();
				if (!parentIdList.contains(parentId)){
					parentIdList.add(parentId);
					Node parentNode = this.projectModel_.getParent(node);
					BeanDBConfig dbConfig = new BeanDBConfig();
					String location = this.projectModel_.getProjectData().getNodeManager().getFullpath(parentNode);
					// Drops one trailing separator, so a full path of "/data/in/" is sent as
					// "/data/in".
					if (location.charAt(location.length() - 1) == File.separatorChar){
						location = location.substring(0,location.length() - 1);
					}
					dbConfig.setLocation(location);
					dbConfig.setProperty("Node", parentNode);
					// The receiver gets the parent folder both as a location string and as its
					// Node under the "Node" key.
					fileSearchCtrl_.send(FilesManagementComponent.DOUBLE_CLICK_SIGNAL, dbConfig);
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
