/*
 * Drives the Excel variant of the table-import dialog on top of ImportTableController, which
 * handles preview paging, row ranges, validation and the call to the model. It builds an
 * ExcelXLSImporter whose extension depends on the Excel type from the file chooser. It fills the
 * mask with default ranges and an information label. It sets the table type and the importer's
 * blank replacement string before the shared validation runs.
 */
package ru.telbeza.planner.component.aspro.controllers;

import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.core.foundation.io.excel.ExcelXLSImporter;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.gui.ImportExcelXlsGUI;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.utils.Translator;

/**
 *  Controller of the XLS import dialog.
 * 
 */

public class ImportXLSController  extends ImportTableController implements SubscriberI
{

	public ImportXLSController(GDContext ctx, AsproModel model, String parentMaskName)
	{
		super(ctx,model, parentMaskName, ImportExcelXlsGUI.class);
	}


	
	/**
	 * Sets the same default ranges as the CSV dialog, with header row 1, data from row 2 and no
	 * data end. It also fills the information label with translated text wrapped in html tags so
	 * the label renders it.
	 */
	protected void initMask()
	{
		Mask mask = getMask();
		JTextField headerTF = ((JTextField) mask.getComponent("FROM_HEADER_TEXT"));
		headerTF.setText("1");

		JTextField dataTF = ((JTextField) mask.getComponent("FROM_DATA_TEXT"));
		dataTF.setText("2");

		JTextField headerTOTF = ((JTextField) mask.getComponent("TO_HEADER_TEXT"));
		headerTOTF.setText("1");

		JTextField dataTOTF = ((JTextField) mask.getComponent("TO_DATA_TEXT"));
		dataTOTF.setText("");

		// Affichage de la chaîne en remplacement d'espace.
		JTextField replaceBlank = ((JTextField) getMask().getComponent("REPLACE_BLANK_TEXTFIELD"));
		if (replaceBlank != null)
			replaceBlank.setText(stringChangeBlank_);
		JLabel information = ((JLabel) mask.getComponent("INFO_TEXTAREA"));
		information.setText("<html>" + Translator.translate("EXPORT_EXCEL_DESC") + "</html>");

	}
	
	@Override
	protected GeoImporter createImporter(File file)
	{
		// Only the exact type "xls" gives ".xls"; any other value gives ".xlsx", and callServer
		// strips that suffix length from the file name.
		String format = format_.equals("xls") ? ".xls" : ".xlsx";
		return new ExcelXLSImporter(file, format);
	}

	/**
	 * Unlike the CSV dialog, tapes tables also take the replacement string from the field here, and
	 * the importer's separator is only set when the field exists.
	 */
	@Override
	protected boolean validImportExcel()
	{
		Mask mask = getMask();
		// This dialog's tapes button is named TAPES_TYPE_RADIO, unlike the CSV mask.
		JRadioButton tapesTypeRadioButton = ((JRadioButton) mask.getComponent("TAPES_TYPE_RADIO"));
		if (tapesTypeRadioButton.isSelected())
		{
			typeOfTable_ = TAPES;
		}
		// Affichage de la chaîne en remplacement d'espace.
		JTextField replaceBlank = ((JTextField) getMask().getComponent("REPLACE_BLANK_TEXTFIELD"));
		// The current field text becomes the replacement string, and super then reads that same text again.
		if (replaceBlank != null) 
		{
			stringChangeBlank_ = replaceBlank.getText();
			tableImporter_.getDataToTransfert().setStringSeparator(stringChangeBlank_);
		}

		return super.validImportExcel();
	}
	
	
	/**
	 * The APPEND_BUTTON triggers ok, and the other components map to the shared handlers in
	 * ImportTableController.
	 */
	public void addTargetActions()
	{
		String maskName = getMaskName();
		addTargetAction(maskName, "APPEND_BUTTON", ActionListener.class, "ok");
		addTargetAction(maskName, "CANCEL_BUTTON", ActionListener.class, "cancel");
		addTargetAction(maskName, "PREV_BUTTON", ActionListener.class, "previous");
		addTargetAction(maskName, "NEXT_BUTTON", ActionListener.class, "next");
		addTargetAction(maskName, "TO_HEADER_CHECKBOX", ActionListener.class, "to");
		addTargetAction(maskName, "TO_DATA_CHECKBOX", ActionListener.class, "to");
		addTargetAction(maskName, maskName, WindowListener.class, "onClose");

	}

	@Override
	public String getRootMaskName()
	{
		return "IMPORT_XLS_DIALOG";
	}


}
