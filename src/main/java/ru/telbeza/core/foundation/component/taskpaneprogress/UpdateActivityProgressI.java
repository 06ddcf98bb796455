/*
 * Callback for ActivityMonitor that gives each row its label and icon and takes the finished
 * items.
 */
package ru.telbeza.core.foundation.component.taskpaneprogress;

import javax.swing.Icon;

public interface UpdateActivityProgressI<T> {
	
	public void updateDone(Object[] items);
	
	public String getItemLabel(T item);
	
	public Icon getItemIcon(T item);
	

}
