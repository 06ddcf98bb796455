package ru.telbeza.toolkit.gui;

import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

/**
 * Radio button menu item that carries the object it stands for.
 */
public class JRadioButtonObjectMenuItem extends JRadioButtonMenuItem {

    /**
     * Fixed at construction; the menu text and icon do not depend on it.
     */
    private final Object userObject_;

    public JRadioButtonObjectMenuItem(String text, Object userObject, Icon icon) {
        super(text, icon);
        userObject_ = userObject;
    }

    public Object getUserObject() {
        return userObject_;
    }
}
