/*
 * Shows a job manager window over a JobManagerModel and passivates the controller when the user
 * closes that window. start builds and initialises the view before reading its mask name, which
 * serves as both target and action name for the window listener routed to onClose. stop only hides
 * the view.
 */
package ru.telbeza.planner.component.production.controller;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.production.model.JobManagerModel;
import ru.telbeza.planner.component.production.view.JobManagerView;
import ru.telbeza.planner.generic.GDController;
import ru.telbeza.planner.generic.Mask;

public class JobManagerController extends GDController
{
	private JobManagerView	_view;
	private JobManagerModel	_model;
	private Mask			_parentMask;
	private String			_componentName;

	public JobManagerController(final GDContext GDCONTEXT,
			JobManagerModel model, Mask parentMask, String name)
	{
		super(GDCONTEXT);
		_model = model;
		_parentMask = parentMask;
		_componentName = name;
	}	

	@Override
	public boolean start() {
		_view = new JobManagerView(_model, _parentMask, _componentName);
		_view.init();
		
		String maskName = _view.getMask().getName();
		addTargetAction(maskName, maskName, WindowListener.class, "onClose");
		
		_view.showView();
		
		return true;
	}
	
	@Override
	public boolean stop() {
		_view.hideView();
		
		return true;
	}
	
	/**
	 * Only a WINDOW_CLOSING event passivates the controller; other window events carried in the
	 * message are ignored.
	 */
	public void onClose(Message message) {
		WindowEvent e = ((WindowEvent)message.getUserData());
		if (e.getID() == WindowEvent.WINDOW_CLOSING){
			passivate();
		}		
	}

}
