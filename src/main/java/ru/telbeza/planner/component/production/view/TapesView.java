/*
 * A view with no behaviour of its own: initialisation, update, hide and show all do nothing, so it
 * only passes its model and mask name to GDView.
 */
package ru.telbeza.planner.component.production.view;

import ru.telbeza.planner.component.common.GDModel;
import ru.telbeza.planner.generic.GDView;

public class TapesView extends GDView {

	public TapesView(GDModel model, String maskName) {
		super(model, maskName);
	}

	@Override
	protected void initView() {
			
	}

	@Override
	protected void updateView() {
		
	}
	
	@Override
	public void hideView() {
		
	}

	@Override
	public void showView() {
		
	}
}
