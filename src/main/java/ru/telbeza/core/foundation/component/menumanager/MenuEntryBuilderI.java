package ru.telbeza.core.foundation.component.menumanager;

import java.awt.Component;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.ContextI;

/**
 * Generic interface for a builder that can build a single menu item in a
 * popup menu or a dropdown menu. The returned object is always a
 * subclass of {@link Component}, but not necessarily a
 * {@link javax.swing.JComponent}.
 * 
 * This interface requires that client code provides a
 * context when the menu item is built. This allows the menu item to adapt
 * to the context when it is built.
 * 
 */
public interface MenuEntryBuilderI {

	/**
	 * Builds a single entry in a menu, i.e. a single item, a sub-menu, or a
	 * separator. The menu item is built based on the arguments provided by
	 * <context>.
	 * 
	 * @param context the context
	 * @return the component built by this method
	 */
	public Component buildMenuEntry(ContextI context);

	/**
	 * Returns a map relating the key bindings and the actions that are launched for
	 * these menu entries. The value of this map is the action, i.e. the command.
	 * 
	 * @param context the context
	 * @return the map from key strokes to actions
	 */
	public Map<KeyStroke, Action> getKeyActionMap(ContextI context);
}
