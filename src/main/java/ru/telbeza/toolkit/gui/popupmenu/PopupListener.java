package ru.telbeza.toolkit.gui.popupmenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Mouse listener that shows a popup menu where the popup click happens, after letting the
 * configurator set it up for that place.
 */
public class PopupListener extends MouseAdapter {

    private final JPopupMenu popup_;

    private final ConfigureContextPopupMenuI configurator_;

    /**
     * @param popup the menu to show
     * @param configurator sets the menu up before it is shown; may be null
     */
    public PopupListener(JPopupMenu popup, ConfigureContextPopupMenuI configurator) {
        popup_ = popup;
        configurator_ = configurator;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The popup trigger comes on press on some platforms and on release on others, so both are
        // checked.
        maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            if (configurator_ != null) {
                configurator_.configureContextPopupMenu(popup_);
            }
            // A menu left empty by the configurator is not shown.
            if (popup_.getComponentCount() > 0) {
                popup_.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
