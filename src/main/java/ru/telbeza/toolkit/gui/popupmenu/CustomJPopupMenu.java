package ru.telbeza.toolkit.gui.popupmenu;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu to which the components of an application add their own items.
 */
public class CustomJPopupMenu extends JPopupMenu {

    public CustomJPopupMenu() {
        super();
    }

    public CustomJPopupMenu(String label) {
        super(label);
    }

    /**
     * Adds an item at the end of the menu.
     */
    public JMenuItem addMenuItem(JMenuItem item) {
        // Gives back the item, as JPopupMenu.add does.
        return add(item);
    }
}
