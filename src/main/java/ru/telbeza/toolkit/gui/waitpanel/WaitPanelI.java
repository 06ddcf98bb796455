package ru.telbeza.toolkit.gui.waitpanel;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A panel shown while a long work is going on, telling what is done and how far it is.
 */
public interface WaitPanelI {

    /**
     * @return the component to show
     */
    Component getComponent();

    /**
     * The icon of the panel, the value that setIcon sets.
     */
    Icon getIcon();

    void setIcon(Icon icon);

    /**
     * Shows what is being done.
     *
     * @param info the work
     * @param detail the step of it
     */
    void setInfo(String info, String detail);

    /**
     * @param percentage the progress, from 0 to 100
     */
    void setProgress(int percentage);
}
