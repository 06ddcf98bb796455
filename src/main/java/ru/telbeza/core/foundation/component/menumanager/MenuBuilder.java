package ru.telbeza.core.foundation.component.menumanager;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;

/**
 * A class that can build a popup menu or a dropdown menu based on a list
 * of {@link MenuEntryBuilderI} elements. The
 * {@link #setEntryBuilders(List)} method sets all the builders for the
 * components that will be placed in the menu.
 * 
 * Menus are built in the calling thread; entry builders may use the executor
 * registered in the menu context to run slow checks in background.
 * 
 */
public class MenuBuilder {

	/** Default width and height of icons in menu entries. */
	public static final Integer ICON_SIZE = 20;

	/**
	 * Shared by every menu; cached threads are created on demand and reused for background checks.
	 */
	private static final Executor EXECUTOR = Executors.newCachedThreadPool();

	private static final Logger LOGGER = Logger.getLogger(MenuBuilder.class);

	/**
	 * The builders for the items that appear in this menu
	 */
	private List<MenuEntryBuilderI> itemBuilders_;

	/**
	 * Use {@link #setEntryBuilders(List)} and {@link #getEntryBuilders} to manage
	 * item builders.
	 */
	public MenuBuilder() {

	}

	/**
	 * Initializes the list of {@link MenuEntryBuilderI} that will be used to
	 * build the menu.
	 * 
	 * @param itemBuilders list of the builders for the menu contributions
	 */
	public void setEntryBuilders(List<MenuEntryBuilderI> itemBuilders) {
		// The list is kept by reference, not copied, so later add calls modify the caller's list.
		itemBuilders_ = itemBuilders;
	}

	public List<MenuEntryBuilderI> getEntryBuilders() {
		// Returns a copy; changing it does not alter this builder. Fails if no list was ever set.
		return new ArrayList<MenuEntryBuilderI>(itemBuilders_);
	}

	/**
	 * Adds a {@link MenuEntryBuilderI} to build menu elements in a specific
	 * position. This method must be called after {@link #setEntryBuilders(List)}
	 * has been called.
	 * 
	 * If the index is out of the valid range, the {@link MenuEntryBuilderI} is
	 * added at the end of the list.
	 * 
	 * @param menuEntry the builder for the menu contribution
	 * @param position  the position in the menu
	 */
	public void addMenuEntryBuilderAt(MenuEntryBuilderI menuEntry, int position) {
		// Out-of-range positions append. For a list of size 3, position 3 or -1 appends, position
		// 1 inserts before the second entry.
		if (position >= 0 && position < itemBuilders_.size()) {
			itemBuilders_.add(position, menuEntry);
		} else {
			appendMenuEntryBuilder(menuEntry);
		}
	}

	public void appendMenuEntryBuilder(MenuEntryBuilderI menuEntry) {
		itemBuilders_.add(menuEntry);
	}

	/**
	 * Replaces the entry builders with a copy of the given list. If there were
	 * entry builders before, they are moved into a nested submenu with the given
	 * label, appended after a {@link SeparatorBuilder} when the new list is not
	 * empty. Does nothing if the given list is null.
	 * 
	 * @param itemBuilders   the new entry builders
	 * @param menuEntryLabel the label of the submenu holding the previous entries
	 */
	public void addListEntryBuilder(List<MenuEntryBuilderI> itemBuilders, String menuEntryLabel) {
		if (itemBuilders == null) {
			return;
		}
		MenuEntryBuilderI subMenuEntry = null;
		if (itemBuilders_.size() > 0) {
			// The old list is handed to the nested entry as it is, before the field is replaced by
			// the new copy.
			subMenuEntry = new NestedMenuEntryBuilder(itemBuilders_, menuEntryLabel);
		}
		itemBuilders_ = new ArrayList<MenuEntryBuilderI>(itemBuilders);
		// If the new list is empty the old entries are still nested, but no separator
		// is added. With 2 new and 3 old entries the result is 2 entries, a separator and one
		// submenu.
		if (subMenuEntry != null) {
			if (itemBuilders_.size() > 0) {
				itemBuilders_.add(new SeparatorBuilder());
			}
			itemBuilders_.add(subMenuEntry);
		}
	}

	/**
	 * Returns a fully populated popup menu. The menu is built in the calling
	 * thread (and it should be the AWT thread). If no entry builders are set, an
	 * empty popup menu is returned.
	 * 
	 * @param context the context in which the menu commands are executed
	 * @return a popup menu ready to be added to a component
	 */
	public JPopupMenu buildPopupMenu(ContextI context) {
		JPopupMenu menu = new JPopupMenu();
		fillMenu(menu, context);
		return menu;
	}

	/**
	 * Creates, fills and returns a new menu. The menu is built in the calling
	 * thread (and it should be the AWT thread). If no entry builders are set, an
	 * empty menu is returned.
	 * 
	 * @param context the context in which the menu commands are executed
	 */
	public JMenu buildMenu(ContextI context) {
		JMenu menu = new JMenu();
		fillMenu(menu, context);
		return menu;
	}

	/**
	 * Fills the given menu and returns it. The menu is built in the calling thread
	 * (and it should be the AWT thread). If no entry builders are set, the menu is
	 * left unchanged.
	 * 
	 * @param context the context in which the menu commands are executed
	 * @param menu    the menu to fill
	 */
	public JMenu buildMenu(ContextI context, JMenu menu) {
		fillMenu(menu, context);
		return menu;
	}

	/**
	 * Build the menu contributions for the given parent context. A new cascaded
	 * context is created for the menu. This new cascaded context handles exceptions
	 * by passing them to the parent context, and provides a
	 * {@link MenuBuilderExecutorProviderI} as input so that entry builders can run
	 * tasks in background.
	 * 
	 * @param menu          the menu that will be filled
	 * @param parentContext the context used to build the menu. It will be cascaded
	 *                      by this method.
	 */
	private void fillMenu(final Container menu, final ContextI parentContext) {
		// Builders left unset are logged and ignored rather than raising an error, so the menu
		// stays empty.
		if (itemBuilders_ == null) {
			LOGGER.debug(
					"Attempt to build a menu with a null List<MenuEntryBuilderI>. Please initialize the MenuBuilder with setEntryBuilders()");
			return;
		}

		// Each fill gets its own child context, so the executor input registered below does not
		// leak into the parent.
		CascadedContext menuContext = new CascadedContext(parentContext) {
			@Override
			public void handleException(CommandI command, Throwable e) {
				parentContext.handleException(command, e);
			}
		};
		menuContext.registerInput(MenuBuilderExecutorProviderI.class, new MenuBuilderExecutorProviderI() {
			@Override
			public Executor getExecutor() {
				return EXECUTOR;
			}
		});
		// Entries are built in list order; null results from hidden entries are skipped.
		for (MenuEntryBuilderI itemBuilder : itemBuilders_) {
			Component c = itemBuilder.buildMenuEntry(menuContext);
			if (c != null) {
				menu.add(c);
			}
		}
	}
}
