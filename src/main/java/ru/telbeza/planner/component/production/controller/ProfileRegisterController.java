/*
 * Opens a ProfileRegisterView for one profile of a production board model, with the given parent
 * mask. start creates, initialises and shows a new view on each call. stop hides the view and does
 * nothing if start never ran.
 */
package ru.telbeza.planner.component.production.controller;

import org.apache.log4j.Logger;

import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.production.model.ProductionBoardModel;
import ru.telbeza.planner.component.production.view.ProfileRegisterView;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.generic.GDController;
import ru.telbeza.planner.generic.Mask;

public class ProfileRegisterController extends GDController {

	private static final Logger logger = Logger.getLogger(ProfileRegisterController.class);
    
	private Mask						_parentMask;
	
	private ProductionBoardModel		_model;
	private ProfileRegisterView			_view;
	private Profil						_profile = null;
	
	public ProfileRegisterController(
			final GDContext GDCONTEXT,
			Mask parentMask,			
			Profil profile,			
			ProductionBoardModel model)
	{
		super(GDCONTEXT);
		_parentMask = parentMask;
		_model = model;
		_profile = profile;
	}	

	@Override
	public boolean start() {		
		_view = new ProfileRegisterView(
										_model, 
										_parentMask,										 
										_profile
		);		
			
		_view.init();
		_view.showView();
					
		return true;		
	}
	
	@Override
	public boolean stop() {	
		if (_view != null) _view.hideView();
		return true;
	}	
}
