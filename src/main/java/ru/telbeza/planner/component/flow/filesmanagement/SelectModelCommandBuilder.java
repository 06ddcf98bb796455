/*
 * Offers an F3 command that opens, in the flow chart, the folder of each selected node together
 * with that node. Building and applicability use the same checks: a FlowChartAccessorI in the
 * context, a project model, and a non-empty selection. Executing the command groups the current
 * selection by parent id. For each distinct parent it sends the folder path, the parent node and
 * the selected node to the files-management controller as a double-click signal. Label and tooltip
 * are translated once, when the builder is constructed, and the command cannot be undone.
 */
package ru.telbeza.planner.component.flow.filesmanagement;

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

    /**
     * Receives the signals built by the inner command, which reaches it through the outer builder
     * instance.
     */
    private FilesManagementCtrl filesMgtCtrl_;

    // ------------------------------------------------------------------------
    
    /**
     * Constructor
     */
    public SelectModelCommandBuilder(FilesManagementCtrl ctrl) {
        this.init();
        this.filesMgtCtrl_ = ctrl;
    }

    // ------------------------------------------------------------------------

    @Override
    public CommandI buildCommand(ContextI context) {
        
        // Null from buildCommand means there is nothing to run; each guard matches one in
        // isApplicableTo, so both must be changed together.
        FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
        if(accessor == null){
            return null;
        }
        ProjectModel model = accessor.getProjectModel();
        if(model == null){
            return null;
        }
        
        List<Node> selections = model.getSelections();
        if (selections == null || selections.size() < 1) {
            return null;
        }
        
        return new SelectModelCommand(model, selections);
    }

    @Override
    public KeyStroke getKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        
        FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
        if(accessor == null){
            return false;
        }
        ProjectModel model = accessor.getProjectModel();
        if(model == null){
            return false;
        }

        List<Node> selections = model.getSelections();
        if (selections == null || selections.size() < 1) {
            return false;
        }
        
        return true;
    }

    // ------------------------------------------------------------------------

    private void init(){
        // Translation happens at construction, so the stored texts follow the language active at
        // that moment.
        this.setLabel(Translator.translate("SELECT_IN_FLOW"));
        this.setDescription(Translator.translate("OPEN_THE_FLOW_CHART_ON_THE_FOLDER_CONTAINING_THIS_FILE"));
    }

    // ------------------------------------------------------------------------
    // Specific commands
    // ------------------------------------------------------------------------

    /**
     * Select models command
     */
    private class SelectModelCommand implements CommandI{

        private ProjectModel projectModel_;
        private List<Node> nodeModels_;

        public SelectModelCommand(ProjectModel projectModel, List<Node> nodeModels){
            this.projectModel_ = projectModel;
            this.nodeModels_ = nodeModels;
        }

        @Override
        public Status execute() {

            // The selection is read again here, at execution time, rather than taken from the list
            // captured when the command was built.
            List<Node> selections = this.projectModel_.getSelections();

            // parent ids already handled, so each folder is opened once
            List<Integer> parentIdList = new ArrayList<>();

            for(Node node: selections) {
                int parentId = node.getParentId();
                // Only the first selected node under each parent triggers a signal: with A then B
                // both in folder 5, one signal is sent and its "Node_sel" is A.
                if(!parentIdList.contains(parentId)) {
                    parentIdList.add(parentId);

                    Node parentNode = this.projectModel_.getParent(node);
                    BeanDBConfig dbConfig = new BeanDBConfig();
                    String location = this.projectModel_.getProjectData().getNodeManager().getFullpath(parentNode);
                    // One trailing separator is removed from the folder path, so "/proj/data/"
                    // becomes "/proj/data" where the separator is '/'.
                    if(location.charAt(location.length()-1) == File.separatorChar)
                        location = location.substring(0, location.length()-1);//Remove the trailing separator
                    dbConfig.setLocation(location);
                    dbConfig.setProperty("Node", parentNode);
                    // Adds the selected node itself under the "Node_sel" key, which is the only
                    // difference from the signal the F4 open-folder command sends.
                    dbConfig.setProperty("Node_sel", node);
                    filesMgtCtrl_.send(FilesManagementComponent.DOUBLE_CLICK_SIGNAL, dbConfig);
                }
            }
            return Status.fromSuccess();
        }

        @Override
        public Object[] getInput() {
            return new Object[] { this.projectModel_ };
        }

        @Override
        public Object getOutput() {
            return null;
        }

        @Override
        public boolean isUndoable() {
            // Not undoable; undo below returns null instead of a status.
            return false;
        }

        @Override
        public Status undo() {
            return null;
        }
    }
}
