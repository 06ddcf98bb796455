package ru.telbeza.core.foundation.component.menumanager;

import java.awt.Component;

import javax.swing.JMenu;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * Builds a sub-menu to a {@link JMenu}
 * <p>
 * Subclasses of HierarchicalMenuItemBuilder just need to provide
 * {@link #getMenuEntryBuilders} in order to extend their functionalities.
 * </p>
 * 
 */
public abstract class HierarchicalMenuItemBuilder implements MenuEntryBuilderI {

	/**
	 * Null until setLabel is called; the submenu is then built without text.
	 */
	private String label_;

	/**
	 * Sets the label of the submenu.
	 * 
	 * @param label
	 *            the label
	 */
	public void setLabel(String label) {
		label_ = label;
	}

	/**
	 * Returns the builders that will be used to create the items in this submenu.
	 * If this method makes GUI calls, it must be called by the Event Dispatch
	 * Thread.
	 * 
	 * @param context
	 *            the context that will be passed to the builders
	 * 
	 * @return the builder for the entries that will appear in the menu
	 */
	public abstract MenuEntryBuilderI[] getMenuEntryBuilders(ContextI context);

	/**
	 * Returns the submenu filled with the entries built by the builders returned
	 * from {@link #getMenuEntryBuilders(ContextI)}. The submenu is disabled if
	 * there are no builders.
	 * <p>
	 * If this method makes GUI calls, it should be called by the Event Dispatch
	 * Thread.
	 * </p>
	 * {@inheritDoc}
	 * 
	 * @param context
	 *            {@inheritDoc}
	 */
	@Override
	public Component buildMenuEntry(ContextI context) {
		// A new submenu is built on each call, so its entries follow the current context.
		JMenu submenu = new JMenu(label_);
		MenuEntryBuilderI[] builders = getMenuEntryBuilders(context);
		if (builders != null && builders.length > 0) {
			for (int i = 0; i < builders.length; i++) {
				MenuEntryBuilderI builder = builders[i];
				Component c = builder.buildMenuEntry(context);
				// Builders may return null for hidden entries; these are skipped.
				if (c != null) {
					submenu.add(c);
				}
			}
		} else {
			// A null or empty builder array gives a visible but disabled submenu instead of none
			// at all.
			submenu.setEnabled(false);
		}
		// An empty icon of standard size keeps submenu labels aligned with items that have icons.
		submenu.setIcon(ImageIconService.getEmptyIcon(MenuBuilder.ICON_SIZE, MenuBuilder.ICON_SIZE));
		return submenu;
	}
}
