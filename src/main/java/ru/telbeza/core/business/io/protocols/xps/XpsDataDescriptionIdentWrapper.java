package ru.telbeza.core.business.io.protocols.xps;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.DataDescriptionIdentWrapper;

/**
 * Ident of XPS datasets, which are either tables or views.
 */
public class XpsDataDescriptionIdentWrapper extends DataDescriptionIdentWrapper {

	private final boolean isTable_;

	public XpsDataDescriptionIdentWrapper(DataDescription data) {
		super(data);
		// Anything other than View counts as a table, including a missing (null) value.
		isTable_ = data.getProperty(XpsDataDescription.TABLE_VIEW_KEY) != XpsDataDescription.TableViewKeys.View;
	}

	/**
	 * @return false if the first dataset of this ident is a view
	 */
	public boolean isTable() {
		return isTable_;
	}
}
