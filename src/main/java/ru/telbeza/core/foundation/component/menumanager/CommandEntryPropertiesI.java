package ru.telbeza.core.foundation.component.menumanager;

import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.ContextI;

/**
 * Properties of a command entry: the list of {@link MenuEntryBuilderI}
 * elements, the context and the map from {@link javax.swing.KeyStroke} to
 * {@link javax.swing.Action}. A copy can be obtained with {@link #clone()}.
 * 
 */
public interface CommandEntryPropertiesI {

	/**
	 * Builders of the entries, kept in menu order.
	 */
	public List<MenuEntryBuilderI> getMenuEntryBuilderList();

	public void setMenuEntryBuilderList(List<MenuEntryBuilderI> menuEntryBuilderList);
	
	public ContextI getContext();
	
	public void setContext(ContextI context);
	
	/**
	 * Maps each keystroke to the action it triggers, as collected from the entry builders.
	 */
	public Map<KeyStroke, Action> getCommandEntryMap();
	
	public void setCommandEntryMap(Map<KeyStroke, Action> commandEntryMap);

	/**
	 * Returns a copy of these properties; this interface does not say how deep the copy goes.
	 */
	public CommandEntryPropertiesI clone();
	
}
