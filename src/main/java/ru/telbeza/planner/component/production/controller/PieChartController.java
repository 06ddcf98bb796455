/*
 * Opens a pie chart window for a production view model and passivates the controller when the user
 * closes it. The chart selector, title and model name given to the constructor are passed
 * unchanged to the PieChartView. start builds and shows the view and routes its window events to
 * onClose through an action named after the view's mask. stop only hides the view.
 */
package ru.telbeza.planner.component.production.controller;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.production.model.ProductionViewModel;
import ru.telbeza.planner.component.production.view.PieChartView;
import ru.telbeza.planner.generic.GDController;
import ru.telbeza.planner.generic.Mask;

public class PieChartController extends GDController{

	private ProductionViewModel	_model;
	/**
	 * Passed as-is to the view, where its meaning is decided.
	 */
	private int					_which;
	private String				_title;
	private String				_modelName;
	private Mask				_parentMask;
	private PieChartView		_view;
	
	public PieChartController(
			final GDContext GDCONTEXT,
			ProductionViewModel model, 
			int	which,
			String title,
			String modelName,
			Mask parentMask
			)
	{
	super(GDCONTEXT);
	_model = model;
	_which = which;
	_title = title;
	_modelName = modelName;
	_parentMask = parentMask;
	}
	
	@Override
	public boolean start()
	{		
		_view = new PieChartView(_model, _which, _title, _modelName, _parentMask);
		_view.init();
		
		String maskName = _view.getMask().getName();
		addTargetAction(maskName, maskName, WindowListener.class, "onClose");
		
		_view.showView();
		
		return true;
	}
	
	@Override
	public boolean stop()
	{
		_view.hideView();
		
		return true;
	}
	
	/**
	 * Only WINDOW_CLOSING passivates the controller; other window events are ignored.
	 */
	public void onClose(Message message) {
		WindowEvent e = ((WindowEvent)message.getUserData());
		if (e.getID() == WindowEvent.WINDOW_CLOSING){
			passivate();
		}		
	}
}
