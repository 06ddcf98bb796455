/*
 * Controller for the model-parameters component that edits a JobModelParamModel. The Add and
 * Delete buttons call add and delete, and activate and passivate open and close the model's
 * message subscriptions. Adding under "Input" opens a modal dialog with a tree of project files
 * and their Output nodes, where TreeController inserts the picked output as a new input. Any other
 * selection adds an output directly.
 */
package ru.telbeza.planner.component.tree;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.List;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.view.ViewI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;

public class ModelParameterController extends Controller{

private GDContext _ctx;

public ModelParameterController(GDContext ctx, ViewI view){
	super(view);
	_ctx = ctx;
}

@Override
public void initActions(){
	ModelParametersGUI gui = 
	(ModelParametersGUI) ((GUIComponent)getView()).getGUI();
	addTargetAction(this,"add",gui._addButton,ActionEvent.class);
	addTargetAction(this,"delete",gui._deleteButton,ActionEvent.class);
}

/**
 * Subscriptions start with activation and end with passivation, so the model receives change
 * messages only while this controller is active.
 */
public boolean activate(){
	((JobModelParamModel)getView().getModel()).open();
	return super.activate();
}

public boolean passivate(){
	((JobModelParamModel)getView().getModel()).close();
	return super.passivate();
}

public void add(ActionEvent e){
	ModelParametersComponent view =
	(ModelParametersComponent) getView(); 
	JobModelParamModel model =
	(JobModelParamModel) getView().getModel();
	String type = "";
	Object selection = view.getSelection();

	if(selection!=null){
		if(selection instanceof Node) {
			Node pn = (Node)view.getSelection();
			// The nameless root accepts nothing. Only the "Input" and "Output" entries set the
			// type, so any other selected node leaves it empty and falls through to addOutput.
			if(pn.getName().equals("")) return;
			else if(pn.getName().equals("Input")||pn.getName().equals("Output")) type = pn.getName();
		}
		else type = ((Node)selection).getType();
		
		if(type.equals("Input")){
			// let the user pick an existing output to link as a new input
			SimpleDialog d = 
			new SimpleDialog((Container)((GUIComponent)getView()).getGUI(),true,true);
			InputSelector selector = new InputSelector();				
			final BeanTree tree = new BeanTree(selector,new InputModel(),"name",new BeanNameBuilder(_ctx));
			d.connectOkSignalTo(new SignalListener(){
			// Pressing Ok hides the picker tree.
			public void signalPerformed(SignalEvent ev){ tree.setVisible(false); }});
			d.setVisibleActions("Ok","Cancel");
			((GenericDialog)d.getGUI()).setCenterComponent(selector);
			((GenericDialog)d.getGUI()).pack();
			
			// The picker gets its own controller, bound to the selector's Add button and this
			// model. add does not close the dialog, so several inputs can be added before closing
			// it.
			TreeController ctrl = new TreeController(tree,selector,model);
			ctrl.activate();
			tree.setVisible(true);
			d.setVisible(true);
		}
		else model.addOutput(selection);
	}
}

public void delete(ActionEvent e){
	ModelParametersComponent view =
	(ModelParametersComponent) getView(); 
	JobModelParamModel model =
	(JobModelParamModel) getView().getModel();
	model.delete(view.getSelection());
}

public static class TreeController extends BeanTreeController{
	InputSelector _selector;
	Node _selection;
	JobModelParamModel _model;
	
	public TreeController(ViewI view, InputSelector selector, JobModelParamModel model){
		super(view);
		addTargetAction(this,"add",selector._addButton,ActionEvent.class);
		_model = model;
	}
	/**
	 * Does nothing until handleSelection has recorded an Output node. After inserting, the tree is
	 * updated to show the change.
	 */
	public void add(ActionEvent e){
		if(_selection!=null){
			_model.addInput(_selection);
			BeanTree tree = (BeanTree) getView();
			tree.update();
		}
	}
	public void handleSelection(){
		BeanTree tree = (BeanTree) getView();
		Object selection = tree.getSelection();
		// Only nodes typed "Output" become the pending selection; any other selection clears it.
		_selection = ( ( selection!=null && 
						 ((Node)selection).getType().equals("Output")
					   )
						? (Node) selection
						: null );
	}
}

/**
 * A non-static inner class, so getKids can read the enclosing controller's context.
 */
public class InputModel extends BeanTreeModel{
    public InputModel(){}
	
	public Node getRoot() {
		Node root = new Node();
		root.setName("");
		root.setType("root");
		return root;
	}

	@SuppressWarnings("unchecked")
    public List getKids(Object bean) {
		ProjectData data = (ProjectData)
		_ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
        Node n = (Node) bean;
		// The root lists every "file" node in the project, and a file lists its direct Output
		// children. Any other node returns null, so Output nodes are leaves.
		if(n.getType().equals("root")){
			List nodes = data.getAllNodes(data.getProject());
			return DataUtilities.getDataList(nodes,"type","file");
		}
		else if(n.getType().equals("file")){
			List nodes = data.getKidNodes(n);
			return DataUtilities.getDataList(nodes,"type","Output");
		}			
		return null;
	}
} 
}
