/*
 * Wires a JobSequenceGUI window to a JobSequenceController through the GDComponent factory
 * methods. The source is a new JobSequenceGUI and no model of its own is created. The controller
 * receives the context, the window, the ProcessManager and the settings given to the constructor.
 * show and action bring the window up and clear the controller's error flag.
 */
package ru.telbeza.planner.component.production.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;

import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GDComponent;
import ru.telbeza.planner.component.production.controller.JobSequenceController;
import ru.telbeza.planner.component.production.gui.JobSequenceGUI;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Profil;

public class JobSequenceView extends GDComponent
{

	private ProcessManager _model;
	private String _type;
	private boolean _run;
	private String _cmd;
	/**
	 * These maps reach the controller only as the references held when createDefaultController
	 * runs. Setting them later leaves the controller with the earlier maps.
	 */
	private HashMap<String,ArrayList<Profil>> _prForModels;
	private HashMap<String,ArrayList<Job>> _jobsForModels;

	public JobSequenceView(GDContext ctx, ProcessManager model, String type, boolean run, String cmd){
		setContext(ctx);
		_model = model;
		_type = type;
		_run = run;
		_cmd = cmd;
	}

	public HashMap<String, ArrayList<Profil>> get_prForModels() {
		return _prForModels;
	}

	public void set_prForModels(HashMap<String, ArrayList<Profil>> _prForModels) {
		this._prForModels = _prForModels;
	}

	public HashMap<String, ArrayList<Job>> get_jobsForModels() {
		return _jobsForModels;
	}

	public void set_jobsForModels(HashMap<String, ArrayList<Job>> _jobsForModels) {
		this._jobsForModels = _jobsForModels;
	}

	@Override
	protected ControllerI createDefaultController(){
		Controller ctrl=new JobSequenceController((GDContext) getContext(),(Container)getSource(), _model,
				_type, _run, _cmd, _prForModels, _jobsForModels);
		ctrl.setView(this);
		return ctrl;
	}

	@Override
	protected ModelI createModel(){
		// The component has no model of its own; the ProcessManager is handed to the controller
		// instead.
		return null;
	}

	@Override
	protected Component createSource(Object parent){
		return new JobSequenceGUI();
	}

	@Override
	protected void createSubComponent(){
	}

	public void showView(){
		((JobSequenceGUI)getSource()).setVisible(true);
	}

	public void hideView(){
		super.hideView();
		JobSequenceController ctrl = (JobSequenceController)getController();
		if (! ctrl.hasError())
		{
		}
	}

	// Показывает GUI
	public void show(){
		((JobSequenceGUI)getSource()).setVisible(true);
		// After it becomes visible, the window is restored with Frame.NORMAL if it was iconified
		// and raised with toFront.
		JobSequenceGUI sourceGUI = (JobSequenceGUI)getSource();
		((JobSequenceGUI)getSource()).setExtendedState(Frame.NORMAL);
		((JobSequenceGUI)getSource()).toFront();
		JobSequenceController ctrl = (JobSequenceController)getController();
		// The controller's error flag is cleared each time the window is shown.
		ctrl.error(false);
	}

	/**
	 * The action name is ignored; every action just shows the window.
	 */
	public void action(String action){
		show();
	}
}
