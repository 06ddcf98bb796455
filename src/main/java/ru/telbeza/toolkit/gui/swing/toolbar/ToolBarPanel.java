package ru.telbeza.toolkit.gui.swing.toolbar;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * Panel holding a row of tool bar buttons. Its package also holds the tool bar images
 * (down_arrow.png), found through {@code ToolBarPanel.class.getResource}.
 */
public class ToolBarPanel extends JPanel {

    public ToolBarPanel() {
        // Buttons aligned left with 2 pixels between them and no vertical gap.
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    }
}
