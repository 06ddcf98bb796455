/*
 * Read-only single-key config model that holds a text preview of the chosen file. initPreview
 * takes the path from DataPreviewConfigModel and initializes the reader on that file. It asks the
 * reader's importer for the row count and for at most the first ten rows, and stores the text
 * under PREVIEW_KEY. It keeps the file and the row count for DataPreviewIndexesModel and
 * DataPreviewModel to read.
 */
package ru.telbeza.core.component.datapreview;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.excel.FileExcelReader;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.utils.Translator;

public class DataPreviewCompModel extends ConfigModel {

	private static final Logger logger =
		Logger.getLogger(DataPreviewCompModel.class);
	
	/**
	 * The key is the translated string, so the same text serves as the property's label.
	 */
	protected static final String PREVIEW_KEY = Translator.translate("PREVIEW");

	private static List<String> KEY_LIST = new ArrayList<String>(1);

	static {
		KEY_LIST.add(PREVIEW_KEY);
	}

	private StringBuffer previewText;

	/**
	 * Row count of the last file read; stays 0 until initPreview gets a non-empty file name.
	 */
	private int nbrow_;

	private File file_;
	
	private FileExcelReader excelReader_;
	
  public DataPreviewCompModel(FileExcelReader reader) {
    excelReader_ = reader;
    setEmptyProperties();
  }

  public Iterator<String> getKeys() {
    return KEY_LIST.iterator();
  }

	public PropertyType getPropertyType(String propertyName) {
		return propertyName.equals(PREVIEW_KEY)
				? PropertyTypes.MULTI_LINE_NUMBER_TEXT
				: PropertyTypes.STRING;
	}

	public boolean isPropertyModifiable(String propertyName) {
		return false;
	}

	protected void setEmptyProperties() {
		setProperty(PREVIEW_KEY, "");
	}

	public String getModelID() {
		return null;
	}

	public void setProperty(String key, Object value) {
		super.setProperty(key, value);
		
	}
	
	public void initPreview(DataPreviewConfigModel configModel_) {
		File f = new File((String) configModel_.getProperty(DataPreviewConfigModel.FILE_KEY));
		// An empty path gives an empty name, and then the previous preview text is left as it was.
		if (!f.getName().isEmpty()) {			
			this.previewText = buildTextFromData(f);
			// On a failed read buildTextFromData returns null, so the previously shown preview is
			// kept.
			if (previewText!=null)
					setProperty(PREVIEW_KEY, previewText.toString());
		} 		 
	}

	private StringBuffer buildTextFromData(File file) {
		file_ = file;
		// The reader is initialized with the file URI before its importer is fetched, so the
		// importer works on this file.
		excelReader_.init(file.toURI());
		GeoImporter importer = excelReader_.getImporter();
		int firstdataindex=0;
		nbrow_ = importer.getRowCount(file);
		// Caps the preview at ten rows: nbrow_ 25 gives lastIndex 10, nbrow_ 4 gives 4.
		int lastIndex = firstdataindex + 10 > nbrow_ ? nbrow_ : firstdataindex + 10;
		StringBuffer textPreview = new StringBuffer();
		Status status = importer.readSamples(file, textPreview,
				firstdataindex, lastIndex);		
			if (status.hasFailed()) {
				logger.error("failed to preview this file "+file.getName());
				return null;
		}
		return textPreview;
	}

	public File getFile() {
		return file_;
	}

	public GeoImporter getImporter() {
		return excelReader_.getImporter();
	}

	public int getNbrow() {			
		return nbrow_;
	}
}
