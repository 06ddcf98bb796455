/*
 * Editable config model with one key, the path of the file to preview. A file-path editor edits it
 * and opens in the directory given at construction.
 */
package ru.telbeza.core.component.datapreview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.editors.swing.PathEditors;
import ru.telbeza.core.foundation.io.config.ConfigModel;

public class DataPreviewConfigModel extends ConfigModel {

	/**
	 * DataPreviewCompModel.initPreview reads this key as the file path; it starts empty, so
	 * nothing is previewed until a file is chosen.
	 */
	protected static final String FILE_KEY = "File"; //$NON-NLS-1$

	private static List<String> KEY_LIST = new ArrayList<String>(1);

	private String initialDirectoryPath_;

	static {
		KEY_LIST.add(FILE_KEY);
	}


  public DataPreviewConfigModel(String initialDirectoryPath) {
    initialDirectoryPath_ = initialDirectoryPath;
    setEmptyProperties();
  }

  public Iterator<String> getKeys() {
    return KEY_LIST.iterator();
  }

	public PropertyType getPropertyType(String propertyName) {
		// Builds a new custom property type on every call, so the editor always gets the initial
		// directory stored at construction.
		return propertyName.equals(FILE_KEY)
				? PropertyTypes.createCustomPropertyType(
            PathEditors.FilePathEditor.class, initialDirectoryPath_)
				: PropertyTypes.STRING;
	}

	public boolean isPropertyModifiable(String propertyName) {
		return true;
	}

	protected void setEmptyProperties() {
    setProperty(FILE_KEY, "");
	}

	public String getModelID() {
		return null;
	}

	public void setProperty(String key, Object value) {
    super.setProperty(key, value);
	}
}
