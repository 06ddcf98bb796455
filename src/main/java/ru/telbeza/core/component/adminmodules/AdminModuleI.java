package ru.telbeza.core.component.adminmodules;

import java.awt.Component;
import java.awt.Container;

import javax.swing.event.ChangeListener;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;

/**
 * AdminModule interface
 */
public interface AdminModuleI {

	/**
	 * Get the module description
	 * @return the description
	 */
	public String getModuleDescription();

	/**
	 * Get the module name
	 * @return the name
	 */
	public String getModuleName();

	/**
	 * Get the associated component
	 * @return the component
	 */
	public Component getModuleComponent();

	/**
	 * Dump the configuration on file
	 * @return the Status of the operation
	 */
	public Status dumpConfig();

	/**
	 * Set the parent component for later use by the child components (typically modal dialogs)
	 * @param parent the parent component
	 */
	public void setParentComponent(Container parent);

	/**
	 * Get the modified status
	 * It defines if initial content has been modified for each sub modules
	 * @return true if modified, false otherwise
	 */
	public boolean isModified();

	/**
	 * Set the change listener
	 * @param listener the listener
	 */
	public void setChangeListener(ChangeListener listener);

	/**
	 * Set the context
	 * @param context the context
	 */
	public void setContext(ContextI context);

	/**
	 * Dispose the module
	 */
	public void dispose();
}
