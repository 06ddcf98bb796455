/*
 * Sets up an open-file dialog for one kind of import, chosen by a string. It creates a
 * FileChooserFilterSetter bound to this chooser and a FindAccessory for the start file. For each
 * recognized type it then sets the filters, the translated title, the approve-button text and its
 * tooltip, and turns off the accept-all filter. The "libri" and "cst" types switch to directory
 * selection. After the user picks a filter, setExcelType reads that filter's extension and stores
 * it for getExcelType.
 */
package ru.telbeza.planner.util;

import java.io.File;

import ru.telbeza.toolkit.gui.palette.management.PVRFileChooser;
import ru.telbeza.utils.Translator;

public class FileChooserImport extends PVRFileChooser {
	private String excelType = null;
	private FileChooserFilterSetter filterSetter_;

	public FileChooserImport(File file, String importType, String projectDir, String projectName) {
		super(file.getAbsolutePath(), projectDir, projectName);
		filterSetter_ = new FileChooserFilterSetter(this);
		setAccessory(new FindAccessory(this, file));
		setDialogType(OPEN_DIALOG);

		// importType must be non-null, since equals is called on it. An unrecognized value leaves
		// the chooser with its base filters and default texts.
		if (importType.equals("excel")) {
			filterSetter_.set("excel");
			setDialogTitle(Translator.translate("ASPRO_IMPORT_EXCEL_TITLE"));
			setApproveButtonText(Translator.translate("ASPRO_IMPORT_BUTTON"));
			setApproveButtonToolTipText(Translator.translate("ASPRO_IMPORT_EXCEL_HINT"));
			setAcceptAllFileFilterUsed(false);
		} else if (importType.equals("all")) {
			filterSetter_.set("all");
			setDialogTitle(Translator.translate("ASPRO_IMPORT_FILES_TITLE"));
			setApproveButtonText(Translator.translate("ASPRO_IMPORT_BUTTON"));
			setApproveButtonToolTipText(Translator.translate("ASPRO_IMPORT_FILES_HINT"));
			setAcceptAllFileFilterUsed(false);
		} else if (importType.equals("profiles")) {
			filterSetter_.set("profiles");
			setDialogTitle(Translator.translate("ASPRO_IMPORT_TITLE"));
			setApproveButtonText(Translator.translate("ASPRO_IMPORT_BUTTON"));
			setApproveButtonToolTipText(Translator.translate("ASPRO_IMPORT_HINT"));
			setAcceptAllFileFilterUsed(false);
		} else if (importType.equals("tapes")) {
			filterSetter_.set("tapes");
			setDialogTitle(Translator.translate("ASPRO_IMPORT_TAPES_TITLE"));
			setApproveButtonText(Translator.translate("ASPRO_IMPORT_BUTTON"));
			setApproveButtonToolTipText(Translator.translate("ASPRO_IMPORT_TAPES_HINT"));
			setAcceptAllFileFilterUsed(false);
		} else if (importType.equals("libri")) {
			setFileSelectionMode(FileChooserImport.DIRECTORIES_ONLY);
			filterSetter_.set("libri");
			setDialogTitle(Translator.translate("SCAN_LIBRI_TITLE"));
			setApproveButtonText(Translator.translate("SCAN_LIBRI_BUTTON"));
			setApproveButtonToolTipText(Translator.translate("SCAN_LIBRI_HINT"));
			setAcceptAllFileFilterUsed(false);
		} else if (importType.equals("cst")) {
			setFileSelectionMode(FileChooserImport.DIRECTORIES_ONLY);
			filterSetter_.set("cst");
			setDialogTitle(Translator.translate("SCAN_CST_TITLE"));
			setApproveButtonText(Translator.translate("SCAN_CST_BUTTON"));
			setApproveButtonToolTipText(Translator.translate("SCAN_CST_HINT"));
			setAcceptAllFileFilterUsed(false);
		}
	}
	
	public void setExcelType() {
		// Assumes the current filter is a GeoFileFilter and drops the first character of its
		// extension, so ".xlsx" yields "xlsx". Any value other than csv, xls or xlsx leaves
		// excelType as it was.
		String selectFilter = ((GeoFileFilter) getFileFilter()).getExtension().substring(1);
		if (selectFilter.equals("csv")) {
			excelType = "csv";
		} else if (selectFilter.equals("xls")) {
			excelType = "xls";
		} else if (selectFilter.equals("xlsx")) {
			excelType = "xlsx";
		}
	}
	
	/**
	 * Returns null until setExcelType has matched csv, xls or xlsx.
	 */
	public String getExcelType() {
		return excelType;
	}
}
