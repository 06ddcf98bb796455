/*
 * Binds the production board's buttons and job table to handler methods and reacts to them by
 * opening job sequence windows, model files or an extra task window. start() registers the
 * handlers by method name through addTargetAction, so the names passed there must keep matching
 * build, run, runLast, clearFilter and onClick. The three job handlers share one flow: they take
 * the selected models, fall back to all models when nothing is selected and the root Production
 * has a panel, then pass a map of model ids to runJob. stop() drops the model, so handlers that
 * read _model must not run after it.
 */
package ru.telbeza.planner.component.task.contoller;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.component.databoard.command.lsub.LsubParam;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.gcomponent.GContextI;
import ru.telbeza.planner.appli.Config;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GedeonController;
import ru.telbeza.planner.component.production.controller.DefaultOpenCommand;
import ru.telbeza.planner.component.production.gui.prod.Production;
import ru.telbeza.planner.component.production.view.JobSequenceView;
import ru.telbeza.planner.component.task.gui.ProductionBoardTaskGUI;
import ru.telbeza.planner.component.task.gui.TaskGUI;
import ru.telbeza.planner.component.task.gui.TaskPanelGUI;
import ru.telbeza.planner.component.task.model.ProductionBoardTaskModel;
import ru.telbeza.planner.component.task.view.ProductionBoardTaskView;
import ru.telbeza.planner.component.task.view.TaskView;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.toolkit.gui.sortfiltertable.FilterAndSortModel;
import ru.telbeza.toolkit.gui.sortfiltertable.FilterException;
import ru.telbeza.toolkit.gui.sortfiltertable.FilterTable;
import ru.telbeza.toolkit.gui.sortfiltertable.SortFilterTable;
import ru.telbeza.toolkit.gui.sortfiltertable.SortTable;
import ru.telbeza.utils.Translator;

public class ProductionBoardTaskController extends GedeonController implements SubscriberI {

    /**
     * Supplies the process manager that gives the process node, the model list and the model rows.
     */
    ProductionBoardTaskModel _model;

    public ProductionBoardTaskController(GDContext ctx, Mask mask, ProductionBoardTaskModel model) {
        super(ctx);
        setMask(mask);
        _model = model;
    }
    
    public boolean start() {
        // Registering the actions is all start() does, and it always reports success.
        addActions();
        return true;
    }


    public boolean stop() {
        // The model is released before the superclass stops; after this, handlers that use the
        // process manager must no longer be reached.
        _model = null;
        return super.stop();
    }
    
    public void receive(Message message) {
    }

    public void addActions() {

        String maskName = getMaskName();
        final Production pr = (Production)getMask().getRootComponent();

        // Each button exists twice, with and without the suffix 1, and both copies go to the same
        // handler.
        addTargetAction(maskName, "BUILD_BUTTON", ActionListener.class, "build");
        addTargetAction(maskName, "BUILD_RUN_BUTTON", ActionListener.class, "run");
        addTargetAction(maskName, "RUN_LAST_BUTTON", ActionListener.class, "runLast");
        addTargetAction(maskName, "BUILD_BUTTON1", ActionListener.class, "build");
        addTargetAction(maskName, "BUILD_RUN_BUTTON1", ActionListener.class, "run");
        addTargetAction(maskName, "RUN_LAST_BUTTON1", ActionListener.class, "runLast");
        addTargetAction(maskName, "CLEAR_FILTER", ActionListener.class, "clearFilter");
        // The job table sends mouse events, not actions, and onClick then selects among them by
        // event id.
        addTargetAction(maskName, "JOB_TABLE", MouseListener.class, "onClick");

        // A root that is not a TaskGUI is cast to TaskPanelGUI; either way the production task
        // GUI's command selector is filled.
        Component gui = (Component)((ProductionBoardTaskView)getView()).getMask().getRootComponent();
        if (gui instanceof TaskGUI) {
            TaskGUI taskGui = (TaskGUI)gui;
            ProductionBoardTaskGUI boardTaskGUI = taskGui.getProductionTaskGUI();
            JComboBox<String> box = boardTaskGUI.getCommandSelector();
            fillCommandCombo(box);
        } else {
            TaskPanelGUI panelGui = (TaskPanelGUI)((ProductionBoardTaskView)getView()).getMask().getRootComponent();
            if (panelGui != null) {
                ProductionBoardTaskGUI boardTaskGUI = panelGui.getProductionTaskGUI();
                JComboBox<String> box = boardTaskGUI.getCommandSelector();
                fillCommandCombo(box);
            }
        }

    }


    /**
     * Adds an empty first entry, which run and runLast read as no command, then one entry per
     * LsubParam from the context's parameter manager. Without that manager, only the empty entry
     * is added.
     */
    public void fillCommandCombo(JComboBox<String> selector) {
        
        try {
        
        	GContextI context = getContext(); 	
        	GDContext ctx = context.getInput(GDContext.class);
        		
            LsubParamMgr lsubParamMgr =	context.getInput(LsubParamMgr.class);
                 			
            Config config = (Config)ctx.getConfig();
            
            selector.addItem("");
            
            if (lsubParamMgr != null) {
            		
                List<LsubParam> params = lsubParamMgr.getParametersList();
                for (LsubParam lsub : params) {
                    selector.addItem(lsub.getParam());
                }
            }
        
        } catch (Exception e) {
        		// Any failure is only printed, and entries added before it stay in the combo.
        		e.printStackTrace();
        }
    }
    
    public void newWindow(Message message) {
        MaskManager.instance().setWaitCursor();
        
        JFrame frame = new JFrame();
        
        int _count = 2;
        Node taskNode = _model.getProcessMgr().getProcessNode();
        // The mask name is built from the process node id; for node 42 it is
        // "PRODUCTION_BOARD_42_0__count".
        String maskName = "PRODUCTION_BOARD_" + taskNode.getId() + "_0__count"; //$NON-NLS-1$
        MaskManager.instance().register(maskName,TaskGUI.class);
        Mask currentMask = getMask();
        // The controller's mask is switched to the new one while the TaskView is built, then
        // restored at the end so later handlers act on the original board.
        setMask(MaskManager.instance().get(maskName));
        
        _count++;
        List<Node> models=_model.getProcessMgr().getModels();
        
        TaskView taskView;
        // Without a model list the view is built from the process node alone.
        if ( models == null){
            taskView = new TaskView(getContext(), frame,taskNode, maskName);
        }else{
            taskView = new TaskView(getContext(), frame,taskNode, models, maskName);
        }
        taskView.setVisible(true);
        setMask(currentMask);
        MaskManager.instance().setDefaultCursor();
    }

    public void onClick(Message message) {
        
        MouseEvent e = (MouseEvent)message.getUserData();
        // Only a double click on model column 1 of a JTable opens a file; other clicks and
        // MOUSE_RELEASED events do nothing.
        if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            SortTable sortTab = (SortTable) getMask().getComponent("JOB_TABLE");
            FilterAndSortModel mod = sortTab.getFilterSortModel();
            Vector<Integer> filteredValues = mod.getFilteredValue_();
            Object source = e.getSource();
            if (source instanceof JTable && e.getClickCount() == 2) {
                Point p = e.getPoint();
                int row = sortTab.rowAtPoint(p);
                int col = sortTab.columnAtPoint(p);
                // The view column is converted to the model column so the check still holds after
                // the user reorders columns.
                int colModel = sortTab.convertColumnIndexToModel(col);
                if (colModel == 1){
                    // The view row is mapped to a model row through the filtered index list. If
                    // filtering leaves model rows 3 and 7 visible, a click on view row 1 uses
                    // model row 7.
                    int rindexFromModel = filteredValues.get(row).intValue();
                    Node model = _model.getProcessMgr().getModelNode(rindexFromModel);
                    
                    // The model's "path" property names the file to open; a null or empty path
                    // shows a message and stops.
                    String path = getProjectData().getPropertyValue(model,"path");
                    
					Component parentMask =(Component)((ProductionBoardTaskView)getView()).getMask().getRootComponent();
					
					// problem CANNOT_FIND_MODEL_FILE
					if (path == null || path.equals("")) {
			       	 JOptionPane.showMessageDialog(parentMask,Translator.translate("CANNOT_FIND_MODEL_FILE")+"\n"+path, Translator.translate("EDIT_FILE"), JOptionPane.INFORMATION_MESSAGE);
			       	 return;	
					}
					
					// The open command takes a list, so the single path is wrapped in a list of
					// one.
					List<String> pathModel = new ArrayList<String>(1);
		            pathModel.add(path);
                    
		            // open file
		            Status stat =  DefaultOpenCommand.defaultOpenCommand(getContext(), pathModel);
                    // if problems with opening the file
                    if (stat.getErrorType() != null){
    		            // A non-null error type on the returned Status means the open failed, and
    		            // its short message is shown.
    		            JOptionPane.showMessageDialog(parentMask,stat.getShortMsg());
    		            return;
                    }
                }
            }
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            
        } 
        
    }

    public void build(Message message) {
        // Builds the selected models without running them: runJob gets the run flag false and no
        // command.
        List<Node> models = ((ProductionBoardTaskView)getView()).getSelectedModels();
        if (models.size() == 0){
        	final Production pr = (Production)getMask().getRootComponent();
            if (pr.getPanel() != null) {
            	models = ((ProductionBoardTaskView)getView()).getAllNodesModels();
            }
        	
        }
        if (models.size() == 0){
            Component parentMask =(Component)((ProductionBoardTaskView)getView()).getMask().getRootComponent();
            JOptionPane.showMessageDialog(
            		parentMask,
                    Translator.translate("SELECT_MODELS_REQUEST"),
                    Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
        }else {
            // Each model is keyed by its id as a string with a null profile list, so ids 5 and 9
            // give {"5"=null, "9"=null}; equal ids collapse into one entry.
            HashMap<String, ArrayList<Profil>> prForModel = new HashMap<String, ArrayList<Profil>>();
            for (Node mod: models){
                int id =  mod.getId();
                prForModel.put(id+"", null);
            }
            runJob("normalJob", false, null, prForModel);
        }
    }
    
    /**
     * Same flow as build, but with the run flag set and the command chosen in CommandSelector.
     */
    public void run(Message message) {
        String cmd = null;
        JComboBox<String> box = (JComboBox<String>) getMask().getComponent("CommandSelector");
        String item = (String) box.getModel().getSelectedItem();
        // This compares references. The empty first entry comes from the same interned "" literal
        // in fillCommandCombo, so choosing it leaves cmd null.
        if (item != "") {
            cmd = item;
        }

        List<Node> models = ((ProductionBoardTaskView)getView()).getSelectedModels();

        if (models.size() == 0){
        	final Production pr = (Production)getMask().getRootComponent();
            if (pr.getPanel() != null) {
            	models = ((ProductionBoardTaskView)getView()).getAllNodesModels();
            }
        	
        }

        if (models.size() == 0){
            Component parentMask =(Component)((ProductionBoardTaskView)getView()).getMask().getRootComponent();
            JOptionPane.showMessageDialog(
            		parentMask,
                    Translator.translate("SELECT_MODELS_REQUEST"),
                    Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
        }else {
            HashMap<String, ArrayList<Profil>> prForModel = new HashMap<String, ArrayList<Profil>>();
            for (Node mod: models){
                int id =  mod.getId();
                prForModel.put(id+"", null);
            }
            runJob("normalJob", true, cmd, prForModel);
        }
    }
    /**
     * Each call opens a new JobSequenceView on the shared process manager, and the id map is
     * handed over before the view is shown.
     */
    private void runJob(String type, boolean run, String cmd, HashMap<String, ArrayList<Profil>> prForModels){

        JobSequenceView view = new JobSequenceView(getContext(), _model.getProcessMgr(),type,run,cmd);
        view.set_prForModels(prForModels);
        view.setVisible(true);
        
    }

    /**
     * Same as run except that the job type is "lastJob".
     */
    public void runLast(Message message) {
        String cmd = null;
        JComboBox<String> box = (JComboBox<String>) getMask().getComponent("CommandSelector");
        String item = (String) box.getModel().getSelectedItem();

        // As in run, the empty first entry keeps cmd null.
        if (item != "") {
            cmd = item;
        }
        
        List<Node> models = ((ProductionBoardTaskView)getView()).getSelectedModels();
        if (models.size() == 0){
        	final Production pr = (Production)getMask().getRootComponent();
            if (pr.getPanel() != null) {
            	models = ((ProductionBoardTaskView)getView()).getAllNodesModels();
            }
        	
        }
        if (models.size() == 0){
            Component parentMask =(Component)((ProductionBoardTaskView)getView()).getMask().getRootComponent();
            JOptionPane.showMessageDialog(
            		parentMask, 
                    Translator.translate("SELECT_MODELS_REQUEST"),
                    Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
        }else {
            HashMap<String, ArrayList<Profil>> prForModel = new HashMap<String, ArrayList<Profil>>();
            for (Node mod: models){
                int id =  mod.getId();
                prForModel.put(id+"", null);
            }
            runJob("lastJob", true, cmd, prForModel);
        }
    }

    public void clearFilter(Message message) {
    	// The filters of ALL_JOBS_TABLE are cleared for either root GUI type, and a
    	// FilterException shows an error dialog over the production task GUI. Any other root type
    	// is ignored.
    	if(getMask().getRootComponent() instanceof TaskGUI){
    		final TaskGUI production = (TaskGUI)getMask().getRootComponent();
            SortFilterTable allJobs = (SortFilterTable) getMask().getComponent("ALL_JOBS_TABLE");
            FilterTable filterTab = allJobs.getFilterTable();
            try {
                filterTab.clearFilters();
            } catch (FilterException ex) {
                JOptionPane.showMessageDialog(
                		production.getProductionTaskGUI(), 
                        Translator.translate("CANNOT_CLEAR_JOBS_TABLE"),
                        Translator.translate("FILTER_ERROR"), JOptionPane.ERROR_MESSAGE);
            }
    	}else if(getMask().getRootComponent() instanceof TaskPanelGUI){
    		final TaskPanelGUI production = (TaskPanelGUI)getMask().getRootComponent();
            SortFilterTable allJobs = (SortFilterTable) getMask().getComponent("ALL_JOBS_TABLE");
            FilterTable filterTab = allJobs.getFilterTable();
            try {
                filterTab.clearFilters();
            } catch (FilterException ex) {
                JOptionPane.showMessageDialog(
                		production.getProductionTaskGUI(), 
                          Translator.translate("CANNOT_CLEAR_JOBS_TABLE"),
                        Translator.translate("FILTER_ERROR"), JOptionPane.ERROR_MESSAGE);
            }
    		
    	}
    }
}
