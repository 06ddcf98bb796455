package ru.telbeza.core.component.dataselector;

import java.net.URI;

/**
 * Listener on a double click on an item of the DataSelectorPanel.
 *
 */
public interface DoubleClickListenerI {
	/**
	 * Process the double click on the corresponding item.
	 * 
	 * @param uri the uri of the double clicked item
	 */
	public void itemDoubleClicked( URI uri );
}
