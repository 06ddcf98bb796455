/*
 * Binds the component's two buttons to actions that change the tapes setup and then send
 * MODIFICATIONS_TAPES_SIGNAL. Setting a default records the selected row's parameters as the
 * manager's default and moves the highlight. Importing reads the job manager tape configuration,
 * replaces the table's list and fires a table change.
 */
package ru.telbeza.core.component.tapesmanagement;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import ru.telbeza.core.component.spreadsheet.SpreadSheetPanel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.utils.Translator;

/**
 * Tapes management component controller.
 */

public class TapesManagementCtrl extends GUIController {
	
	/**
	 * This must keep the same string as TapesManagementComponent's constant, because listeners
	 * connect under that name and this class sends under this one.
	 */
	public final static String MODIFICATIONS_TAPES_SIGNAL = "MODIFICATIONS_TAPES_SIGNAL";

	@Override
	protected void initActions() {
		TapesManagementComponent view = (TapesManagementComponent) getView();
		// Actions are bound by method name, so these strings must match the public methods below.
		addTargetAction(this, "doSetDefaultTapes", view.getDefaultTapesButton());
		addTargetAction(this, "doImportTapes", view.getImportTapesButton());
	}

	/**
	 * Sets the selected tapes as default.
	 */
	public void doSetDefaultTapes(ActionEvent e) {
		TapesManagementComponent view = (TapesManagementComponent) getView();
		
		SpreadSheetUIAccessorI accessor = view.getSpreadSheet().getAccessor();
		int[] rows = accessor.getSelectedRows();
		
		// one row can be selected
		if (rows.length != 1) {
			JOptionPane.showMessageDialog(view.getGUI(),
					Translator.translate("SELECT_A_ROW_TO_SET_THE_COMMAND_AS_DEFAULT"),
					Translator.translate("CAN_NOT_SET_AS_DEFAULT"), JOptionPane.ERROR_MESSAGE);
		} else {
			SpreadSheetTableModel tableModel = view.getSpreadSheet().getTableModel();
			TapesManagementTableModel dataModel = (TapesManagementTableModel) view.getSpreadSheet().getTableModel()
					.getDataModel();
			
			// set current default tapes
			view.getTapesParamMgr().setTapesDefault(dataModel.getParamList().get(rows[0]));

			// update view
			tableModel.clearRowStyles();
			// Clearing first drops the previous highlight, so only the new default row keeps the
			// style.
			tableModel.setRowStyle(view.getStyle(), dataModel.getRowDefaultTapes());
			((SpreadSheetPanel) view.getSpreadSheet().getGUI()).repaint();
			
			// send the modification signal
			send(MODIFICATIONS_TAPES_SIGNAL, null);
		}
	}

	/**
	 * Imports settings from JobManager UI.
	 */
	public void doImportTapes(ActionEvent e) {
		TapesManagementComponent view = (TapesManagementComponent) getView();

		/*
		 * read the tapes configuration of the job manager
		 */
		ImportTapesParamFromJobMgr importTapes = new ImportTapesParamFromJobMgr();
		// doRangeData parses the lines that doRead stored, so doRead must succeed first. A failure
		// in either step shows the same dialog and leaves the table untouched.
		Status st = importTapes.doRead();
		if (!st.isOK()) {
			JOptionPane.showMessageDialog(view.getGUI(),
					Translator.translate("CANNOT_IMPORT_CONFIG_TAPES_FROM_JOB_MANAGER"),
					Translator.translate("CANNOT_IMPORT"), JOptionPane.ERROR_MESSAGE);
		} else {
			st = importTapes.doRangeData();
			if (!st.isOK()) {
				JOptionPane.showMessageDialog(view.getGUI(),
						Translator.translate("CANNOT_IMPORT_CONFIG_TAPES_FROM_JOB_MANAGER"),
						Translator.translate("CANNOT_IMPORT"), JOptionPane.ERROR_MESSAGE);
			} else {
				ArrayList<TapesParam> tapesParam = importTapes.getTapesParam();

				SpreadSheetTableModel tableModel = view.getSpreadSheet().getTableModel();
				TapesManagementTableModel dataModel = (TapesManagementTableModel) view.getSpreadSheet().getTableModel()
						.getDataModel();
				// The imported list, with one entry per distinct label, replaces the current list
				// entirely; the fire call then tells the spreadsheet to refresh.
				dataModel.setParamList(tapesParam); // Sets the new list to the
										// table model.
				tableModel.fireTableModelChanged();
				
				// Send the modification signal
				send(MODIFICATIONS_TAPES_SIGNAL, null);
			}
		}
	}
}
