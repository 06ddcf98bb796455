package ru.telbeza.core.foundation.common;

import java.awt.Component;

/**
 * Interface to be implemented by all components that provide at least one graphical element
 * that can be embedded within some portion of the Gaia GUI (eg an image, button, etc).
 *
 */
public interface GraphicalComponentI {
    /**
     * The actual AWT component (or subclass) that can be displayed in the GUI.
     *
     * @return the graphical element whose position will be chosen by the GUI
     */
    Component getGUI();
}
