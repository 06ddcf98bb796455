package ru.telbeza.core.foundation.component.menumanager;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.mutable.MutableBoolean;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * Builds a {@link javax.swing.JMenuItem} that can be enabled or disabled at
 * runtime.
 * 
 * The menu item is configured through a {@link CommandBuilder} and a
 * {@link ContextI} at build time. It takes most values (label, icon, keystroke
 * and description) from from the builder.
 * 
 * The {@link javax.swing.JMenuItem} is enabled only if
 * {@link CommandBuilder#isApplicableTo(ContextI)} returns true
 * 
 * {@link CommandBuilder#isApplicableTo(ContextI)} may be slow and is thus
 * executed in background when possible. To prevent menus from locking when
 * they are opened, this builder searches for a
 * {@link MenuBuilderExecutorProviderI} in the context to execute background
 * activation of menu items. If no executor is found, the check is run in the
 * calling thread. Until the check is done, the item is disabled and shown in
 * italics.
 * 
 */
public class CommandMenuItemBuilder implements MenuEntryBuilderI {

	/** The command builder used to build this widget */
	private CommandBuilder cmdBuilder_;

	/**
	 * As for other {@link MenuEntryBuilderI}, this builder should be constructed
	 * from one of the {@link #make} methods.
	 */
	private CommandMenuItemBuilder() {

	}

	/**
	 * Builds and returns a CommandMenuItemBuilder for the given command build. The
	 * menu item configuration is taken from the given
	 * {@link CommandBuilder#getLabel() label},
	 * {@link CommandBuilder#getImage() icon image},
	 * {@link CommandBuilder#getKeyStroke() key stroke} and
	 * {@link CommandBuilder#getDescription() description}. The menu item will be
	 * removed if the command {@link CommandBuilder#isCommandVisible(ContextI) is
	 * hidden}; it will be added and disabled if the command builder is not
	 * {@link CommandBuilder#isApplicableTo(ContextI) applicable to the context}.
	 */
	public static CommandMenuItemBuilder make(CommandBuilder cmdBuilder) {
		// Each call returns a new builder bound to the given command builder.
		CommandMenuItemBuilder b = new CommandMenuItemBuilder();
		b.setCommandBuilder(cmdBuilder);
		b.setKeyAction();
		return b;
	}

	private void setCommandBuilder(CommandBuilder cmdBuilder) {
		cmdBuilder_ = cmdBuilder;
	}

	private void setKeyAction() {
	}

	/**
	 * {@inheritDoc}
	 * Returns the item, or {@code null} if
	 * {@link CommandBuilder#isCommandVisible(ContextI)} returns false.
	 * 
	 * @param context the context in which the command is built and executed
	 */
	@Override
	public Component buildMenuEntry(ContextI context) {
		// A hidden command yields null, and menu fillers skip null entries, so the item is left
		// out of the menu entirely.
		if (cmdBuilder_.isCommandVisible(context)) {
			final JMenuItem item = new JMenuItem(cmdBuilder_.getLabel());
			// The plain font is kept so it can be restored once the applicability check has
			// finished.
			final Font plain = item.getFont();
			final Font italic = plain.deriveFont(Font.ITALIC);
			item.setFont(italic);
			item.setAccelerator(cmdBuilder_.getKeyStroke());
			String desc = cmdBuilder_.getDescription();
			if (desc != null && desc.length() > 0) {
				item.setToolTipText(desc);
			}
			Image image = cmdBuilder_.getImage();
			if (image != null) {
				item.setIcon(ImageIconService.getScaled(image, MenuBuilder.ICON_SIZE, MenuBuilder.ICON_SIZE));
			}
			// The item stays disabled and italic until the check completes, so it cannot fire
			// before applicability is known.
			item.setEnabled(false);
			// Written by the check task, possibly in another thread, and read later on the Event
			// Dispatch Thread.
			final MutableBoolean enabled = new MutableBoolean(false);
			// code executed in the Event Dispatching Thread
			final Runnable updateMenuItem = new Runnable() {
				@Override
				public void run() {
					if (enabled.booleanValue()) {
						// The listener is attached only to enabled items, so an inapplicable
						// command can never be fired from this item.
						item.addActionListener(new LateCommandActionListener(cmdBuilder_, context));
						item.setEnabled(true);
					}
					// The font is restored in both outcomes so the pending italic look always
					// ends.
					item.setFont(plain);
				}

			};
			// code possibly run in a background thread
			Runnable checkCommand = new Runnable() {
				@Override
				public void run() {
					if (cmdBuilder_.isApplicableTo(context)) {
						enabled.setValue(true);
					}
					// Without an executor the check runs in the caller; when that caller is the
					// Event Dispatch Thread the item is updated at once, otherwise the update is
					// queued to it.
					if (SwingUtilities.isEventDispatchThread()) {
						updateMenuItem.run();
					} else {
						SwingUtilities.invokeLater(updateMenuItem);
					}
				}
			};

			// A null provider or executor makes the check run synchronously in this thread.
			MenuBuilderExecutorProviderI executorProvider = context.getInput(MenuBuilderExecutorProviderI.class);
			MenuBuilderExecutorUtil.executeTask(executorProvider, checkCommand);

			return item;
		} else {
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
		KeyStroke keyS = cmdBuilder_.getKeyStroke();
		Map<KeyStroke, Action> keyActionMap = new HashMap<KeyStroke, Action>(1);
		if (keyS != null) {
			Action action = new KeyCommandAction(cmdBuilder_, context);
			keyActionMap.put(keyS, action);
		}
		return keyActionMap;
	}
}
