package ru.telbeza.core.foundation.component.menumanager;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Interface for a context holding data together with the menus built for it.
 * 
 */

public interface MenuHolderContextI <T> {
	
	/**
	 * The data the menus were built for.
	 */
	public T getContextData();
	
	/**
	 * Popup menu built for the context data.
	 */
	public JPopupMenu getPopupMenu();
	
	public JMenu getMenu();
	
}
