/*
 * Drives the CSV variant of the table-import dialog on top of ImportTableController, which does
 * the file preview, row-range parsing, validation and hand-off to the model. It supplies an
 * ExcelCSVImporter for the chosen file and fills the mask with default row ranges. It also sets
 * the cell delimiter from the comma/semicolon choice. Before the shared validation runs, it
 * decides the table type and the string that replaces blanks in first cells.
 */
package ru.telbeza.planner.component.aspro.controllers;

import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.core.foundation.io.csv.ExcelCSVImporter;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.gui.ImportExcelCsvGUI;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.generic.Mask;

/**
 * Controller of the CSV import dialog.
 *
 */
public class ImportCSVController extends ImportTableController implements SubscriberI{

  /**
   * 
   * Constructor
   */
  public ImportCSVController(GDContext ctx, AsproModel model, String parentMaskName)
  {
	  super(ctx, model, parentMaskName, ImportExcelCsvGUI.class);
  }
  
 
@Override
protected boolean validImportExcel() {

	// A selected tapes button switches typeOfTable_ to TAPES; leaving it unselected keeps whatever
	// type the field already holds.
	Mask mask = getMask();
	JRadioButton tapesTypeRadioButton = ((JRadioButton)mask.getComponent("TAPES_RADIO_BUT"));
	if (tapesTypeRadioButton.isSelected()) {
		typeOfTable_=TAPES;
	}
	// Tapes tables get an empty replacement string, so blanks in the first cell are removed rather
	// than replaced; other tables take the replacement string from the field.
	if (typeOfTable_.equals(ImportTableController.TAPES)) {
		stringChangeBlank_="";
	}
	else
	{
		// Affichage de la chaîne en remplacement d'espace.
		JTextField  replaceBlank = ((JTextField)getMask().getComponent("REPLACE_BLANK_TEXTFIELD"));
		if (replaceBlank!=null)
			stringChangeBlank_ = replaceBlank.getText();
	}
	// The importer keeps this value for replaceBlankInCell, even though super.validImportExcel
	// then reloads stringChangeBlank_ from the field.
	tableImporter_.getDataToTransfert().setStringSeparator(stringChangeBlank_);
	return super.validImportExcel();
}

   
  /**
   * 
   * Reads the parameters from the mask.
   */
  protected void getParametersFromUI() {
	// The base class must run first so the row ranges are pushed to the importer before the
	// delimiter is set.
	super.getParametersFromUI();
    Mask mask= getMask();
    JRadioButton commaSepRadioButton = ((JRadioButton)mask.getComponent("COMMA_SEP_RADIO_BUTTON"));
	// Recuperation du separateur si virgule , sinon : point virgule par defaut
	if (commaSepRadioButton.isSelected()) {
		typeSeparator_=",";
	}
	else
	{
		typeSeparator_=";";			
	}
	
	((ExcelCSVImporter)tableImporter_).setCellDelimiter(typeSeparator_);
  }  
  
 
/**
 * Default ranges are header row 1 and data from row 2, with the data end left empty, which
 * getParametersFromUI turns into -1.
 */
protected void initMask() {
	Mask mask= getMask();
	JTextField headerTF =((JTextField)mask.getComponent("FROM_HEADER_TEXT"));
	headerTF.setText("1");
	
	JTextField dataTF =((JTextField)mask.getComponent("FROM_DATA_TEXT"));
	dataTF.setText("2");
	
	JTextField headerTOTF =((JTextField)mask.getComponent("TO_HEADER_TEXT"));
	headerTOTF.setText("1");

	JTextField dataTOTF =((JTextField)mask.getComponent("TO_DATA_TEXT"));
	dataTOTF.setText("");
	
	// Affichage de la chaîne en remplacement d'espace.
	JTextField  replaceBlank = ((JTextField)getMask().getComponent("REPLACE_BLANK_TEXTFIELD"));
	// The field starts out showing the current replacement string, "_" unless changed.
	if (replaceBlank!=null)
		replaceBlank.setText(stringChangeBlank_);		
}

  
  protected GeoImporter createImporter(File file) {
	  return new ExcelCSVImporter(file);
  }

  /**
   * Maps each mask component to the handler method name in ImportTableController, and both "to"
   * checkboxes share the single to handler.
   */
  public void addTargetActions()
  {
    String maskName=getMaskName();
    addTargetAction(maskName, "OK_BUTTON", ActionListener.class, "ok");
    addTargetAction(maskName, "CANCEL_BUTTON", ActionListener.class, "cancel");
    addTargetAction(maskName, "PREV_BUTTON", ActionListener.class, "previous");
    addTargetAction(maskName, "NEXT_BUTTON", ActionListener.class, "next");
    addTargetAction(maskName, maskName, WindowListener.class, "onClose");
    addTargetAction(maskName, "TO_HEADER_CHECKBOX",ActionListener.class,"to");
    addTargetAction(maskName, "TO_DATA_CHECKBOX",ActionListener.class,"to");
  }

  public String getRootMaskName() {
    return "IMPORT_CSV_DIALOG";
  }
}
