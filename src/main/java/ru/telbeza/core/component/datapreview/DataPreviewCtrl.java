/*
 * Controller for DataPreview that defines no actions; checkEnableDispCompo always returns true.
 */
package ru.telbeza.core.component.datapreview;

import ru.telbeza.core.foundation.controller.GUIController;

public class DataPreviewCtrl extends GUIController {

  @Override
  public void initActions() {
  }

	public boolean checkEnableDispCompo() {
		
			return true;
		}
}
