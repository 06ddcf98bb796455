package ru.telbeza.toolkit.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

/**
 * Turns a button into a menu button: a click shows the popup menu just below the button.
 */
public final class MenuButtonBuilder {

    private MenuButtonBuilder() {
    }

    /**
     * A click shows the popup with its top-left corner at the button's bottom-left corner, since y
     * is the button's height.
     */
    public static void build(final AbstractButton button, final JPopupMenu popup) {
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                popup.show(button, 0, button.getHeight());
            }
        });
    }
}
