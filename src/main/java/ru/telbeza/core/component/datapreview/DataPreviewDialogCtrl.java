/*
 * Dialog controller in which OK and Apply are always enabled; doOk and doApply pass straight to
 * GenericCtrl.
 */
package ru.telbeza.core.component.datapreview;

import java.awt.event.ActionEvent;

import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;

public class DataPreviewDialogCtrl extends GenericCtrl {

	public boolean checkEnableApply() {
		return this.checkEnableOk();
	}

	public boolean checkEnableOk() {
		 return true;
	}
	
	public void doOk(ActionEvent e) {
		super.doOk(e);
	}
	
	@Override
	public void doApply(ActionEvent e) {
		super.doApply(e);
	}
}
