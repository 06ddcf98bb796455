/*
 * Builds a delete command for the flow chart when nodes are selected or, if none are, links are
 * selected; isApplicableTo runs the same checks without side effects. The command asks the user to
 * confirm and then deletes on a separate thread, reporting progress through a tracker shown by a
 * task monitor. performDeletion removes each node's table associations and then the node itself.
 * After that it deletes the selected links together with the matching parameter links.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.swingutil.SimpleTaskMonitor;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartController;
import ru.telbeza.planner.component.flow.FlowChartPanel;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

public class DeleteElementCommandBuilder extends CommandBuilder {

    /**
     * Set by buildCommand; isApplicableTo uses its own local variable instead.
     */
    ProjectModel model;

    public DeleteElementCommandBuilder() {
        init();
    }

    @SuppressWarnings("unchecked")
    public CommandI buildCommand(ContextI context) {
        FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
        if (accessor == null) {
            return null;
        }
        model = accessor.getProjectModel();

        if (model == null) {
            return null;
        }

        FlowComponent flowComponent = accessor.getFlowComponent();

        if (flowComponent == null) {
            return null;
        }

        List<Node> selections = model.getSelections();
        // With no node selected, the command is still built if the flow chart controller has
        // selected links.
        if (selections == null || selections.size() < 1) {
            List<Link> selectedLinks = ((FlowChartController) flowComponent.getController()).getSelectedLinks();

            if (selectedLinks == null || selectedLinks.size() < 1) {
                return null;
            }
        }

        // The command keeps only the model and the component; the selection is read again when it
        // executes.
        return new DeleteElementCommand(model, flowComponent);
    }

    @Override
    public KeyStroke getKeyStroke() {
        // Shift+Delete.
        return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_DOWN_MASK);
    }

    @SuppressWarnings("unchecked")
    public boolean isApplicableTo(ContextI context) {
        FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
        if (accessor == null) {
            return false;
        }

        ProjectModel model = accessor.getProjectModel();

        if (model == null) {
            return false;
        }

        FlowComponent flowComponent = accessor.getFlowComponent();

        if (flowComponent == null) {
            return false;
        }

        List<Node> selections = model.getSelections();
        if (selections == null || selections.size() < 1) {
            List<Link> selectedLinks = ((FlowChartController) flowComponent.getController()).getSelectedLinks();

            if (selectedLinks == null || selectedLinks.size() < 1) {
                return false;
            }
        }

        return true;
    }

    private void init() {
        setLabel(Translator.translate("DELETE"));
        setImage(ImageIconService.getGaiaIcon("delete.png").getImage());
        setDescription(Translator.translate("DELETE_THE_SELECTION"));
    }

    private static class DeleteElementCommand implements CommandI {

        private ProjectModel projectModel_;

        private FlowComponent flowComponent_;

        public DeleteElementCommand(ProjectModel model, FlowComponent flowComponent) {
            projectModel_ = model;
            flowComponent_ = flowComponent;
        }

        //lance la suppression dans un thread a part ...
        @SuppressWarnings("unchecked")
        public Status execute() {
            final FlowChartPanel gui = (FlowChartPanel) flowComponent_.getGUI();

            List<Node> modelSelection = projectModel_.getSelections();

            // The selection is copied to an array, so the background loop works on the nodes
            // confirmed here even if the selection changes later.
            final Node[] selection = modelSelection.toArray(new Node[modelSelection.size()]);

            // Ask the user if he is sure to delete the selection
            StringBuffer message = new StringBuffer(Translator.translate("ARE_U_SURE_DELETE_SELECTION") + " ?\n");
            // The message lists node names only, so when only links are selected it lists no
            // items.
            for (Node node : selection) {
                message.append(node.getName() + '\n');
            }
            int ans = JOptionPane.showConfirmDialog(gui, message.toString(),
                    Translator.translate("DELETE_CONFIRMATION"), JOptionPane.YES_NO_OPTION);
            // "No" or closing the dialog deletes nothing and still reports success.
            if (ans != JOptionPane.YES_OPTION) {
                return Status.fromSuccess();
            }

            final ProgressTracker tracker = new ProgressTracker(Translator.translate("DELETING") + "...");
            SimpleTaskMonitor taskMonitor = new SimpleTaskMonitor(gui, Translator.translate("DELETING"), tracker);

            Runnable deletionTask = taskMonitor.wrapTask(new Runnable() {
                public void run() {
                    performDeletion(gui, selection, tracker);
                }
            });

            // execute returns success right after starting the thread, before any deletion is
            // done.
            Thread deletionThread = new Thread(deletionTask, "FlowChartDelete");
            deletionThread.start();

            return Status.fromSuccess();
            
        }
        
        //methode effectuant la suppression elle meme
        @SuppressWarnings("unchecked")
        private void performDeletion(FlowChartPanel gui, Node[] selection, ProgressTracker tracker) {

            int selectionSize = selection.length;
            
            if (selectionSize > 0) {
                // Cancelling stops the node loop, and the nodes left keep their place; the link
                // deletion below still runs.
                for (int i = 0; i < selectionSize
                        && !tracker.isCanceled(); ++i) {
                    Node node = selection[i];
                    // Remove the associations between the tables of the parent process and this node
                    Node pN = projectModel_.getProjectData().getParent(node);
                    List<Node> tables = projectModel_.getProjectData().getTablesProfileInProcess(pN, false);
                    for (int iT=0;iT<tables.size();iT++){
                        projectModel_.getProjectData().deleteAssociation(tables.get(iT).getName(), node);
                    }
                    // Update progress during deletion
                    tracker.setProgress(Translator.translate("DELETIING_ITEM")
                            + " #" + (i + 1) + "/" + selectionSize,
                            (95 * (i + 1)) / selectionSize);
                    projectModel_.deleteNode(node);
                }
            }
            
            //on recupere les liens selectionnes
            List<Link> selectedLinks = ((FlowChartController) flowComponent_.getController()).getSelectedLinks();

            //et on regarde s'il n'y aurait pas des liens associes a un parametre
            List<Link> addLinks = new ArrayList<Link>();            
            ProjectData pdata_ = projectModel_.getProjectData();			
            for (Link link :selectedLinks){				
            	Node from = pdata_.getNode(link.getFromId());
            	Node to = pdata_.getNode(link.getToId());
            	// cas de lien "rose" (associe a un parametre d'un graphe) 
            	//ils sont de forme {non param, non param} de parentID different
            	//(pour etre en mesure de retrouver le lien parent associe)			
            	if ((to != null) && (from!=null) && (from.getParentId() != to.getParentId())){            		
            		Node parent = pdata_.getNode(link.getParentId()); 
            		List<Link> links = pdata_.getNodeManager().getAllLinks();
            		for(int i=0; i<links.size(); i++){
            			Link lnk = links.get(i);					
            			//cela c'est du link parametre correspondant
            			if (lnk.getFromId()==link.getFromId() && lnk.getToId()==link.getToId() && lnk.getParentId()!=link.getParentId()){
            				addLinks.add(lnk);
            			}
            		}
            	}
            }

            // The controller's list is extended, passed to deleteLinks and then cleared, so the
            // selected links are emptied after deletion.
            selectedLinks.addAll(addLinks);            
            projectModel_.deleteLinks(selectedLinks);
            selectedLinks.clear();
        	tracker.setProgress("Done", 100);            
        }

        public Object[] getInput() {
            return new Object[] { projectModel_, flowComponent_ };
        }

        public Object getOutput() {
            return null;
        }

        public boolean isUndoable() {
            // Deletion is not undoable, and undo returns null.
            return false;
        }

        public Status undo() {
            return null;
        }
    }
}
