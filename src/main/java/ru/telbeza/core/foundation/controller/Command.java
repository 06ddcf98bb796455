package ru.telbeza.core.foundation.controller;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * A Command represents a menubar action. A Command has a name that will be used
 * in the menu and on button tool tips.
 */
public abstract class Command extends AbstractAction {
	// Command will contain a pointer to the menu icon.
	private ImageIcon _menuIcon;

	private ImageIcon _buttonIcon;

	static final String NAME = Action.NAME;

	static final String SHORT_DESCRIPTION = Action.SHORT_DESCRIPTION;

	static final String MNEMONIC_KEY = Action.MNEMONIC_KEY;

	static final String SMALL_ICON = Action.SMALL_ICON;

	public Command() {
		// Abstract getters are called from the constructor, so subclass overrides run before
		// subclass fields are initialised.
		putValue(NAME, getCommandName());
		putValue(SHORT_DESCRIPTION, getToolTip());
		putValue(MNEMONIC_KEY, getMnemonicKey());
		// The menu icon field has no setter here, so this value is null unless a subclass has
		// assigned it by now.
		putValue(SMALL_ICON,_menuIcon);
	}

	/**
	 * Concrete Commands should override this method to return an int that
	 * indicates the menu mnemonic for the command. e.g. In Java, passing
	 * KeyEvent.VK_J makes the mnemonic j, cause holding the alt key down and
	 * hitting the "j" key activates that path on the menubar.
	 */
	protected abstract int getMnemonicKey();

	public abstract String getCommandName();

	public abstract String getToolTip();

	public ImageIcon getMenuIcon() {
			return _menuIcon;
	}

	public ImageIcon getToolbarIcon() {
		return _buttonIcon;
}
}
