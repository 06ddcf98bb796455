/*
 * Editable model of two integers, the first and last row index of either the header lines or the
 * data lines. Which of the two is chosen once at construction. initPreviewIndexes resets both
 * bounds from the row count of the previewed file. DataPreviewModel holds one instance of each
 * type.
 */
package ru.telbeza.core.component.datapreview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.config.ConfigModel;

public class DataPreviewIndexesModel extends ConfigModel {

	/**
	 * Both types share these keys, which begin with a space, so only the instance tells header
	 * bounds from data bounds.
	 */
	protected static final String MIN_INDEXES_KEY = " min index";

	protected static final String MAX_INDEXES_KEY = " max index";

	private static List<String> KEY_LIST = new ArrayList<String>(2);

	static {
		KEY_LIST.add(MIN_INDEXES_KEY);
		KEY_LIST.add(MAX_INDEXES_KEY);
	}

	private INDEX_TYPE type_;

	private int nbRows_;

	enum INDEX_TYPE {

		HEADER_INDEXES, DATA_INDEXES
	}

	public DataPreviewIndexesModel(INDEX_TYPE type) {
		type_ = type;
		setEmptyProperties();
	}

	public Iterator<String> getKeys() {
		return KEY_LIST.iterator();
	}

	public PropertyType getPropertyType(String propertyName) {
		return propertyName.equals(MIN_INDEXES_KEY)
				|| propertyName.equals(MAX_INDEXES_KEY) ? PropertyTypes.INTEGER
				: PropertyTypes.STRING;
	}

	public boolean isPropertyModifiable(String propertyName) {
		return true;
	}

	protected void setEmptyProperties() {
		// Both bounds start at 1 and stay there until initPreviewIndexes runs.
		setProperty(MIN_INDEXES_KEY, 1);
		setProperty(MAX_INDEXES_KEY, 1);
	}

	public String getModelID() {
		return null;
	}

	public void setProperty(String key, Object value) {
		super.setProperty(key, value);

	}

	/**
	 * Data rows span 2 to the row count and the header is row 1 alone; with 25 rows data becomes
	 * 2–25 and the header 1–1.
	 */
	public void initPreviewIndexes(DataPreviewCompModel previewModel) {
		nbRows_ = previewModel.getNbrow();
		switch (type_) {
		case DATA_INDEXES:
			setProperty(MIN_INDEXES_KEY, 2);
			setProperty(MAX_INDEXES_KEY, nbRows_);
			break;
		case HEADER_INDEXES:
			setProperty(MIN_INDEXES_KEY, 1);
			setProperty(MAX_INDEXES_KEY, 1);
			break;
		default:
			break;
		}
	}
}
