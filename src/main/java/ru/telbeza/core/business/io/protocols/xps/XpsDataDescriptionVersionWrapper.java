package ru.telbeza.core.business.io.protocols.xps;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.DataDescriptionVersionWrapper;

/**
 * Version of XPS datasets, which are either tables or views.
 */
public class XpsDataDescriptionVersionWrapper extends DataDescriptionVersionWrapper {

	public XpsDataDescriptionVersionWrapper(DataDescription data) {
		super(data);
	}

	/**
	 * @return false if the datasets of this version are views
	 */
	public boolean isTable() {
		// Only the first description is checked; an empty list throws IndexOutOfBoundsException.
		// Anything other than View, null included, counts as a table.
		return getDataDescriptionList().get(0).getProperty(XpsDataDescription.TABLE_VIEW_KEY)
				!= XpsDataDescription.TableViewKeys.View;
	}
}
