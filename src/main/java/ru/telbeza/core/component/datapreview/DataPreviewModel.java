/*
 * Groups four sub-models: the file path, the preview, the header index range and the data index
 * range. DataPreview binds each one to an editor. Edits call initPreviewCompModel and then
 * initPreviewIndexesCompModel. As an Observer it re-emits REFRESH_SIGNAL, which makes DataPreview
 * repaint. buildDataStructureFromHeader turns the importer's first-line headers and titles into
 * field definitions.
 */
package ru.telbeza.core.component.datapreview;

import java.io.File;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.file.excel.FileExcelReader;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.core.foundation.model.Model;

public class DataPreviewModel extends Model implements Observer
{	

	protected static final String REFRESH_SIGNAL = "REFRESH_SIGNAL";
	
	private DataPreviewConfigModel configModel_;

	private DataPreviewCompModel previewModel_;

	private DataPreviewIndexesModel headerIndexesModel_;

	private DataPreviewIndexesModel dataIndexesModel_;

  public DataPreviewModel(FileExcelReader reader, String initialDirectoryPath) {
		configModel_ = new DataPreviewConfigModel(initialDirectoryPath);
		previewModel_= new DataPreviewCompModel(reader);
		headerIndexesModel_ = new DataPreviewIndexesModel(DataPreviewIndexesModel.INDEX_TYPE.HEADER_INDEXES);
		dataIndexesModel_= new DataPreviewIndexesModel(DataPreviewIndexesModel.INDEX_TYPE.DATA_INDEXES);
	}
	
	public DataPreviewIndexesModel getHeaderIndexesModel() {
			return headerIndexesModel_;
	}
	
	public DataPreviewIndexesModel getDataIndexesModel() {
			return dataIndexesModel_;
	}
	
	public ConfigI getConfigModel()
	{
		return configModel_;
	}

	public DataPreviewCompModel getPreviewCompModel()
	{
		return previewModel_;
	}
	
	
	/**
	 * The casts hold because both the defaults and initPreviewIndexes store Integer values.
	 */
	public int getHeaderMinIndex() {
		return (Integer) headerIndexesModel_.getProperty(DataPreviewIndexesModel.MIN_INDEXES_KEY);
	}
	
	public int getHeaderMaxIndex() {
		return (Integer) headerIndexesModel_.getProperty(DataPreviewIndexesModel.MAX_INDEXES_KEY);
	}
	
	public int getDataMinIndex() {
		return (Integer) dataIndexesModel_.getProperty(DataPreviewIndexesModel.MIN_INDEXES_KEY);
	}
	
	public int getDataMaxIndex() {
		return (Integer) dataIndexesModel_.getProperty(DataPreviewIndexesModel.MAX_INDEXES_KEY);
	}

	public File getFile() {
		return previewModel_.getFile();
	}
	
	public void initPreviewCompModel() {
		previewModel_.initPreview(configModel_);
	}
	
	public void initPreviewIndexesCompModel() {
		// Must follow initPreviewCompModel, since both index models copy the row count it records.
		dataIndexesModel_.initPreviewIndexes(previewModel_);
		headerIndexesModel_.initPreviewIndexes(previewModel_);
	}

	public GeoImporter getImporter() {
		return previewModel_.getImporter();
	}

	@Override
	public void update(Observable o, Object arg) {
		this.notify(REFRESH_SIGNAL);		
	}
	

	/**
	 * Returns null unless the first remaining header contains "!". Each header is split on the
	 * importer's comment separator. Item 1 equal to "Key" marks a key, item 2 gives the attribute
	 * type (default "Undefined") and item 3 the class (default float). Example: items [a, Key,
	 * Depth, Double] give a key field of type Depth with double.class; a single item gives a
	 * non-key field, "Undefined", float.class.
	 */
	public DataStructure buildDataStructureFromHeader() {
		DataStructure ds = new DataStructure();
		String[] headers = previewModel_.getImporter().getSampleFirstLineHeaders();
		String[] titles = previewModel_.getImporter().getSampleFirstLineTitles();
		// An XLS/XLSX preview row begins with its row number ("1:"), which is no column.
		if (headers.length > 1 && headers[0].matches("\\d+:")) {
			headers = Arrays.copyOfRange(headers, 1, headers.length);
			titles = Arrays.copyOfRange(titles, 1, titles.length);
		}
		if(!headers[0].contains("!")) {
			return null;
		}
		// The loop runs over the titles, and each title takes the header at the same position.
		for (int i=0;i<titles.length;i++){
			String name = titles[i];
			String subtitle = headers[i];
			String[] items = subtitle.split(this.previewModel_.getImporter().getDataToTransfert().commentSeparator_);
			// A header with fewer than two items is not a key.
			boolean isKey = items.length>1 && items[1].equals("Key");
			String attType = items.length>2 ? items[2] : "Undefined";
			Class<?>classtype = items.length>3 ? getClassFromName(items[3]) : float.class;
			ds.addField(isKey,name, attType, classtype);
		}
		return ds;
	}
	
	/**
	 * Maps a type name to its primitive class, or to String.class for "String"; any other name
	 * gives null, and that null goes to addField.
	 */
	private Class<?> getClassFromName(String name) {
		if (name.equals("Integer")) {
			return int.class;
		} else if (name.equals("Float")) {
			return float.class;
		} else if (name.equals("Double")) {
			return double.class;
		} else if (name.equals("String")) {
			return String.class;
		} else if (name.equals("Boolean")) {
			return boolean.class;
		} else if (name.equals("Long")) {
			return long.class;
		} else return null;
	}
}
