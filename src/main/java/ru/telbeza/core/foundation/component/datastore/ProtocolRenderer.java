/*
 * Draws IOProtocol values in lists and combo boxes. It reuses one opaque label that shows the
 * value's text and a 24x24 icon from the protocol's resource bundle. The constructor copies the
 * normal and selected colors from a default combo box renderer once, so cells match the current
 * look and feel; each render only swaps text, icon and colors.
 */
package ru.telbeza.core.foundation.component.datastore;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * Renderer to describe proto type.
 * Renderer could be used with the swing JList and ComboBox
 */
public class ProtocolRenderer implements ListCellRenderer {

    /**
     * The same label is returned for every cell; Swing paints it immediately, so reusing it is
     * expected.
     */
    private JLabel label_;
    private Color fgColor_;
    private Color bgColor_;
    private Color fgColorSelected_;
    private Color bgColorSelected_;

    public ProtocolRenderer() {
        label_ = new JLabel();
        label_.setOpaque(true);
        label_.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

// Use the default combo box renderer on a dummy list to pick up the default colors
        String [] data = {"dummy"};
        JComboBox box = new JComboBox(data);
        JList list = new JList(data);
        ListCellRenderer defaultRenderer = box.getRenderer();
        Component rendererComp = defaultRenderer.getListCellRendererComponent(list, "dummy", 0, false, true);
        fgColor_ = rendererComp.getForeground();
        bgColor_ = rendererComp.getBackground();
        // A second call, this time with isSelected true, captures the selected colors.
        rendererComp = defaultRenderer.getListCellRendererComponent(list, "dummy", 0, true, true);
        fgColorSelected_ = rendererComp.getForeground();
        bgColorSelected_ = rendererComp.getBackground();
    }

    @Override
    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {
        	
            // A null value, such as an empty combo box selection, gives a blank label with no
            // icon.
            if (value == null) {
                label_.setText("");
                label_.setIcon(null);
            } else {
                label_.setText(value.toString());
                
                // Any non-null value that is not an IOProtocol throws ClassCastException here.
                IOProtocol proto=((IOProtocol)value);
                label_.setIcon(ImageIconService.getScaled(getProtocolImage(proto),24,24));
            }

// Select the colors, based on selected state
            label_.setBackground(isSelected ? bgColorSelected_ : bgColor_);
            // Focus does not change the colors; only the selection state does.
            label_.setForeground(isSelected ? fgColorSelected_ : fgColor_);

            return label_;
        }

    /**
     * Static, so other code can get the same image this renderer shows.
     */
    public static Image getProtocolImage(IOProtocol proto){
    	
		return IOResourceBuilder.getProtoImageFromBundle(proto);
    }

}
