package ru.telbeza.toolkit.gui;

import javax.swing.JCheckBox;

/**
 * Check box that carries the object it stands for.
 */
public class JCheckBoxObject extends JCheckBox {

    /**
     * Fixed at construction and independent of the check box text.
     */
    private final Object userObject_;

    public JCheckBoxObject(String text, Object userObject) {
        super(text);
        userObject_ = userObject;
    }

    public Object getUserObject() {
        return userObject_;
    }
}
