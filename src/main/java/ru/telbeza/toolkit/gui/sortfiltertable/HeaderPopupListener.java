package ru.telbeza.toolkit.gui.sortfiltertable;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * Told of the popup clicks on the column header of a {@link SortTable}.
 */
public interface HeaderPopupListener {

    /**
     * Shows the header popup menu.
     *
     * @param component the header that was clicked
     * @param event the mouse event that asks for the popup
     * @param columnNumber the model index of the clicked column
     */
    void maybeShowPopup(Component component, MouseEvent event, int columnNumber);
}
