/*
 * Builds an open dialog for choosing a file to append, adding file filters according to a type
 * keyword ("aspro" or "excel"). Once the dialog has closed, getTypeFile maps the selected filter's
 * extension back to a short type name.
 */
package ru.telbeza.planner.util;

import java.io.File;

import javax.swing.JFileChooser;

import ru.telbeza.toolkit.gui.palette.management.PVRFileChooser;
import ru.telbeza.utils.Translator;

public class FileChooserAppend extends PVRFileChooser {

	public FileChooserAppend(File currentDirectory, String type, String home, String name) {

		super(currentDirectory.getAbsolutePath(), home, name);
		setAccessory(new FindAccessory(this, currentDirectory));
		setDialogType(JFileChooser.OPEN_DIALOG);
		if (type.equals("aspro")) {
			GeoFileFilter filterAspro =
					new GeoFileFilter(Translator.translate("EXTENSION_ASPRO"), ".aspro");
			addChoosableFileFilter(filterAspro);
		}
		else if (type.equals("excel")) {
			GeoFileFilter filterXLS =
					new GeoFileFilter(Translator.translate("EXTENSION_XLS"), ".xls");
			addChoosableFileFilter(filterXLS);
			GeoFileFilter filterXLSX =
					new GeoFileFilter(Translator.translate("EXTENSION_XLSX"), ".xlsx");
			addChoosableFileFilter(filterXLSX);
			GeoFileFilter filterCSV =
					new GeoFileFilter(Translator.translate("EXTENSION_CSV"), ".csv");
			addChoosableFileFilter(filterCSV);
			// Makes .xls the filter selected when the dialog opens.
			setFileFilter(filterXLS);
		}
		setDialogTitle(Translator.translate("APPEND_FILE"));
		setApproveButtonText(Translator.translate("APPEND"));
		setApproveButtonToolTipText(Translator.translate("APPEND_FILE"));
		// With the accept-all filter removed, the current filter is one of the GeoFileFilters
		// added above, which getTypeFile's cast relies on.
		setAcceptAllFileFilterUsed(false);
	}

	public String getTypeFile() {

		GeoFileFilter filter = (GeoFileFilter) getFileFilter();
		String extension = filter.getExtension();
		if (extension.equals(".csv")) {
			return "csv";
		}
		if (extension.equals(".xls")) {
			return "xls";
		}
		// Any extension other than the three spreadsheet ones, ".aspro" included, is reported as
		// "aspro".
		return extension.equals(".xlsx") ? "xlsx" : "aspro";
	}

}
