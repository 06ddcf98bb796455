/*
 * Offers an F4 command that opens the folders holding the currently selected flow-chart nodes. The
 * builder produces a command, and reports itself applicable, only when the context yields a
 * FlowChartAccessorI whose project model has at least one selection. The two checks mirror each
 * other, so the menu state and the built command agree. When run, the command walks the model's
 * selection and takes each distinct parent folder once. It sends that folder's path and node to
 * the files-management controller as a double-click signal, so opening reuses the double-click
 * handling. The command cannot be undone.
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

public class OpenFolderCommandBuilder extends CommandBuilder {
    
    /**
     * Controller that receives the double-click signals sent by the built command; the inner
     * command reaches it through the outer builder instance.
     */
    private FilesManagementCtrl filesMgtCtrl_;
    
    // ------------------------------------------------------------------------

    /**
     * Constructor
     */
    public OpenFolderCommandBuilder(FilesManagementCtrl ctrl) {
        this.init();
        this.filesMgtCtrl_ = ctrl;
    }

    // ------------------------------------------------------------------------

    @Override
    public CommandI buildCommand(ContextI context) {
        
        // Any missing link (no accessor, no model, a null or empty selection) yields null, meaning
        // no command is built; these guards must stay in step with isApplicableTo.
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
        
        // Only the model is passed, and the command rereads the selection when it executes, so it
        // acts on the selection at that moment rather than at build time.
        return new OpenFolderCommand(model);
    }

    @Override
    public KeyStroke getKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0);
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
        // Label and description are stored as the raw keys, without the Translator call that
        // SelectModelCommandBuilder makes.
        this.setLabel("OPEN_FOLDER");
        this.setDescription("OPEN_FOLDER_TOOLTIP");
    }

    // ------------------------------------------------------------------------
    // Specific commands
    // ------------------------------------------------------------------------
    
    /**
     * Open folder command
     */
    private class OpenFolderCommand implements CommandI{

        private ProjectModel projectModel_;

        public OpenFolderCommand(ProjectModel projectModel) {
            this.projectModel_ = projectModel;
        }
        
        @Override
        public Status execute() {

            List<Node> selections = this.projectModel_.getSelections();

            // parent ids already handled, so each folder is opened once
            List<Integer> parentIdList = new ArrayList<>();

            // Example: selected nodes A and B in folder 5 and C in folder 7 send two signals, for
            // folders 5 and 7; B is skipped because 5 is already in parentIdList.
            for(Node node: selections) {
                int parentId = node.getParentId();
                if(!parentIdList.contains(parentId)) {
                    parentIdList.add(parentId);
                    
                    Node parentNode = this.projectModel_.getParent(node);
                    BeanDBConfig dbConfig = new BeanDBConfig();
                    String location = this.projectModel_.getProjectData().getNodeManager().getFullpath(parentNode);
                    // One trailing separator is dropped from the parent folder's full path, so
                    // "/proj/data/" becomes "/proj/data" on a system whose separator is '/'.
                    if(location.charAt(location.length()-1) == File.separatorChar)
                        location = location.substring(0, location.length()-1);//Remove the trailing separator
                    dbConfig.setLocation(location);
                    dbConfig.setProperty("Node", parentNode);
                    // The parent folder is sent as though it had been double-clicked, carrying its
                    // location and its Node under the "Node" key.
                    filesMgtCtrl_.send(FilesManagementComponent.DOUBLE_CLICK_SIGNAL, dbConfig);
                }
            }
            // Success is returned however many signals were sent.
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
            // Marks the command as not undoable; undo below does nothing and returns null rather
            // than a status.
            return false;
        }

        @Override
        public Status undo() {
            return null;
        }
    }
}
