package ru.telbeza.toolkit.gui.popupmenu;

import javax.swing.JPopupMenu;

/**
 * Sets up a context popup menu for the place it is about to be shown, just before it is.
 */
public interface ConfigureContextPopupMenuI {

    /**
     * Called each time the menu is about to be shown, so items may be added, removed or disabled
     * for that place.
     */
    void configureContextPopupMenu(JPopupMenu popupMenu);
}
