/*
 * Shows a save dialog from inside its constructor and records the result. Filters and texts depend
 * on a type keyword; FileChooserFilterSetter installs the filters. After approval, setFileInfo
 * appends the extension of the chosen filter when the typed name lacks it, then stores the path,
 * the short file type and the File. After a cancel, all three stay null, so callers must check
 * getFile or getFileName before using them.
 */
package ru.telbeza.planner.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

import ru.telbeza.toolkit.gui.palette.management.PVRFileChooser;
import ru.telbeza.utils.Translator;

public class FileChooserExport extends PVRFileChooser {

	private static final long serialVersionUID = 1L;

	/**
	 * These three fields stay null when the dialog is cancelled.
	 */
	private String fileName = null;
	private String fileType = null;
	private File file = null;

	/**
	 * Field initializers run before the constructor body, so the setter is ready when the type
	 * branches below use it.
	 */
	private FileChooserFilterSetter filterSetter_ = new FileChooserFilterSetter(this);

	public FileChooserExport(Component owner, File currentDirectory, String type, String projectDir, String projectName) {
		super(currentDirectory.getAbsolutePath(), projectDir, projectName);

		setAccessory(new FindAccessory(this, currentDirectory));
		setDialogType(JFileChooser.SAVE_DIALOG);

		// Removed before filters are added, so the current filter is always a GeoFileFilter when
		// setFileInfo casts it.
		setAcceptAllFileFilterUsed(false);

		if (type.equals("aspro")) {
			filterSetter_.set("aspro");
			setDialogTitle(Translator.translate("ASPRO_EXPORT_TITLE"));
			setApproveButtonText(Translator.translate("ASPRO_EXPORT"));
			setApproveButtonToolTipText(Translator.translate("ASPRO_EXPORT_HINT"));
		}
		else if (type.equals("excel")) {
			filterSetter_.set("excel");
			setDialogTitle(Translator.translate("ASPRO_EXPORT_EXCEL_TITLE"));
			setApproveButtonText(Translator.translate("ASPRO_EXPORT"));
			setApproveButtonToolTipText(Translator.translate("ASPRO_EXPORT_EXCEL_HINT"));
		}
		else if (type.equals("all")) {
			filterSetter_.set("all");
			setDialogTitle(Translator.translate("ASPRO_EXPORT_PARAMETERS_TITLE"));
			setApproveButtonText(Translator.translate("ASPRO_EXPORT"));
			setApproveButtonToolTipText(Translator.translate("ASPRO_EXPORT_PARAMETERS_HINT"));
		}
		else if (type.equals("libri")) {
			// Only directories can be chosen for "libri", and no title or button text is set for
			// it.
			setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			filterSetter_.set("libri");
		}
		// The dialog is modal, so the constructor returns only after the user has closed it.
		int returnVal = showSaveDialog(owner);

		if (returnVal != JFileChooser.APPROVE_OPTION) {
			file = null;
			fileName = null;
			fileType = null;
		}
		else {
			setFileInfo(type);
		}
	}

	private void setFileInfo(String type) {

		// These locals shadow the fields; the fields are assigned explicitly through this in each
		// branch.
		File file = getSelectedFile();
		String fileName = file.getAbsolutePath();
		// For "libri", the chosen directory is stored as is, without an extension.
		if (type.equals("aspro")) {
			// For example, "plan" becomes "plan.aspro", while "plan.aspro" is left unchanged.
			if (!fileName.endsWith(".aspro")) {
				fileName += ".aspro";
			}
			file = new File(fileName);
			fileType = "aspro";
			this.fileName = fileName;
			this.file = file;
			setSelectedFile(file);
		}
		else if (type.equals("excel")) {
			// The extension comes from the selected filter, not from the typed name: "report.csv"
			// with the .xls filter becomes "report.csv.xls" with file type "xls".
			GeoFileFilter filter = (GeoFileFilter) getFileFilter();
			String extension = filter.getExtension();
			if (extension.equals(".csv")) {
				fileType = "csv";
				if (!fileName.endsWith(".csv")) {
					fileName += ".csv";
				}
			}
			else if (extension.equals(".xls")) {
				fileType = "xls";
				if (!fileName.endsWith(".xls")) {
					fileName += ".xls";
				}
			}
			else if (extension.equals(".xlsx")) {
				fileType = "xlsx";
				if (!fileName.endsWith(".xlsx")) {
					fileName += ".xlsx";
				}
			}
			file = new File(fileName);
			this.fileName = fileName;
			this.file = file;
			setSelectedFile(file);
		}
		else if (type.equals("all")) {
			// Same as "excel" but also accepts the .aspro filter.
			GeoFileFilter filter = (GeoFileFilter) getFileFilter();
			String extension = filter.getExtension();
			if (extension.equals(".csv")) {
				fileType = "csv";
				if (!fileName.endsWith(".csv")) {
					fileName += ".csv";
				}
			}
			else if (extension.equals(".xls")) {
				fileType = "xls";
				if (!fileName.endsWith(".xls")) {
					fileName += ".xls";
				}
			}
			else if (extension.equals(".xlsx")) {
				fileType = "xlsx";
				if (!fileName.endsWith(".xlsx")) {
					fileName += ".xlsx";
				}
			}
			else if (extension.equals(".aspro")) {
				fileType = "aspro";
				if (!fileName.endsWith(".aspro")) {
					fileName += ".aspro";
				}
			}

			file = new File(fileName);
			this.fileName = fileName;
			this.file = file;
			setSelectedFile(file);

		}
		else if (type.equals("libri")) {
			// The chosen directory is stored without an extension and without calling
			// setSelectedFile.
			fileType = "libri";
			this.fileName = fileName;
			this.file = file;
		}
	}

	public String getFileType() {
		return fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	/**
	 * These setters overwrite whatever the dialog recorded.
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFile(File file) {
		this.file = file;
	}

}
