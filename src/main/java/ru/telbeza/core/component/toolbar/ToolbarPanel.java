package ru.telbeza.core.component.toolbar;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * This class extends JToolBar which has been customized to support more features (context menu e.t.c).
 * <p/>
 */
public class ToolbarPanel extends JToolBar {

    private JPopupMenu menu_;

    public ToolbarPanel() {
        super();
        menu_ = new JPopupMenu();
        setFloatable(false);
        // An empty 5-pixel border on each side gives padding without a visible frame.
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setOpaque(false);
    }

    /**
     * Gets the popup menu
     */
    public JPopupMenu getPopupMenu() {
        return menu_;
    }

    /**
     * Removes all the components
     */
    public void removeAllComponents(){
        // After this call getPopupMenu returns null until a new menu is set.
        menu_ = null;
        removeAll();
    }

}
