package ru.telbeza.planner.component.flow.command;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.LateCommandActionListener;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilderExecutorProviderI;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilderExecutorUtil;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.component.swingutil.SwingUtil;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.utils.Translator;

/**
 * Builder for menu item associated with open command.
 */
public abstract class OpenWithCommandMenuItemBuilder implements MenuEntryBuilderI {

	/** label for the menu associated with open command */
	private String label_;

	/** icon for the menu associated with open command */
	private Image icon_;

	/**
	 * Set the label for the menu.
	 *
	 * @param label the label
	 */
	public void setLabel(final String label) {
		label_ = label;
	}

	/**
	 * Set the icon for the menu.
	 *
	 * @param icon the icon
	 */
	public void setIcon(final Image icon) {
		icon_ = icon;
	}

	/**
	 * Returns the command builders associated to the menu item.
	 *
	 * @param context the context
	 * @return the menu item command builders
	 */
	public abstract CommandBuilder[] getCommandBuilders(final ContextI context);

	/**
	 * Returns true if the current menu is VISIBLE.
	 *
	 * @param context the context
	 * @return true, if is menu visible
	 */
	public boolean isMenuVisible(final ContextI context) {
		return true;
	}

	/** {@inheritDoc} */

	public Component buildMenuEntry(final ContextI context) {
		if (!isMenuVisible(context)) {
			return null;
		}

		// A child context is used so inputs registered by getCommandBuilders do not leak into the
		// caller's context.
		final GDContext ctx = new GDContext();
		ctx.setParentContext(context);
		JMenu submenu = new JMenu(label_);
		final CommandBuilder[] builders = getCommandBuilders(ctx);
		if (builders != null && builders.length > 0) {
			final JMenuItem[] items = new JMenuItem[builders.length];
			// initialize menus
			for (int i = 0; i < builders.length; i++) {
				CommandBuilder builder = builders[i];
				JMenuItem item = new JMenuItem(Translator.translate(builder.getLabel()));
				item.setAccelerator(builder.getKeyStroke());
				items[i] = item;
				Image image = builder.getImage();
				if (image != null) {
					item.setIcon(ImageIconService.getScaled(image, MenuBuilder.ICON_SIZE,
						MenuBuilder.ICON_SIZE));
				}
				String desc = builder.getDescription();
				if (desc != null) {
					desc = desc.trim();
				}
				if (desc != null && desc.length() > 0) {
					item.setToolTipText(Translator.translate(desc));
				}
				// by default, menuItem are disabled
				item.setEnabled(false);
				item.setFont(item.getFont().deriveFont(Font.ITALIC));
				// add the item to the submenu
				submenu.add(item);
			}

			// Create a runnable to check which command is applicable and create the resulting
			// menu entry
			Runnable checkCommand = new Runnable() {
				/** @ {@inheritDoc} */
				public void run() {
					// init the project data in the context to check the applicable
					ctx.initProjectData();
					for (int i = builders.length - 1; i >= 0; i--) {
						CommandBuilder builder = builders[i];
						JMenuItem item = items[i];
						updateMenuItem(ctx, builder, item, builder.isApplicableTo(ctx));
					}
				}

			};

			// Get the task executor from the context and execute the check
			MenuBuilderExecutorProviderI executorProvider = context
				.getInput(MenuBuilderExecutorProviderI.class);
			MenuBuilderExecutorUtil.executeTask(executorProvider, checkCommand);
		} else {
			// With no builders, the submenu is shown but disabled.
			submenu.setEnabled(false);
		}

		if (icon_ != null) {
			submenu.setIcon(ImageIconService.getScaled(icon_, MenuBuilder.ICON_SIZE,
				MenuBuilder.ICON_SIZE));
		} else {
			// An empty placeholder icon keeps the submenu text aligned with entries that have
			// icons.
			submenu.setIcon(ImageIconService.getEmptyIcon(22, 22));
		}
		return submenu;
	}

	/**
	 * update the menu items.
	 *
	 * @param ctx the ctx
	 * @param builder the builder
	 * @param item the item
	 * @param enabled the enabled
	 */
	private void updateMenuItem(final GDContext ctx, final CommandBuilder builder,
		final JMenuItem item, final boolean enabled) {
		// Swing components must be changed on the event dispatch thread, so the result of the
		// background check is applied there.
		SwingUtil.invokeLaterInEDT(new Runnable() {
			public void run() {
				if (enabled) {
					item.addActionListener(new LateCommandActionListener(builder, ctx));
					item.setEnabled(true);
				}
				// The font returns to plain for every item once checked, enabled or not, showing
				// the check has finished.
				item.setFont(item.getFont().deriveFont(Font.PLAIN));
			}
		});
	}
}
