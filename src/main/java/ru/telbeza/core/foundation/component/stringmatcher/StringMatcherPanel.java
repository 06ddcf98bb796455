/*
 * Builds the matcher view: an options button on the east side that opens a popup menu, and a text
 * field in a DefaultOverlayable carrying an attention icon on its right and a small grey hint
 * label. The controls are package-private so that StringMatcherEditor wires them directly. The
 * panel's only logic is recording the option radio items by type option name. The editor fills the
 * popup through buildOptionMenuItem and reselects items through getOptionMenuItem.
 */
package ru.telbeza.core.foundation.component.stringmatcher;

import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.OverlayTextField;
import com.jidesoft.swing.OverlayableUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.core.foundation.service.uigoodies.DefaultPopupInstaller;
import ru.telbeza.toolkit.gui.MenuButtonBuilder;

/**
 * View for string matching (filtering) configuration
 */
public class StringMatcherPanel extends JPanel {

    // controls
    JButton optionsButton;
    /**
     * Starts empty; the editor adds one radio item per option.
     */
    JPopupMenu popup;
    JTextField textField;
    DefaultOverlayable overlayTextField;
    JLabel attentionIcon;
    JLabel invitation;
    
    //the key is typeOption name
    private Map<String, JRadioButtonMenuItem> typeOptionButtonsMap_;
    
    /**
     * Creates a new instance of StringMatcherPanel
     */
    StringMatcherPanel() {
        setLayout(new BorderLayout());
        
        // build options button
        popup = new JPopupMenu();
        // Shows only the down icon. The editor replaces it with a text label in non-compact mode.
        optionsButton = new JButton(ImageIconService.getGaiaIcon("down.png"));
        optionsButton.setBorder(null);
        MenuButtonBuilder.build(optionsButton, popup);
        
        //text field
        textField  = new OverlayTextField();
        //inner icons and hints
        attentionIcon = new JLabel(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_attention.png"));
        // The icon sits over the right edge of the field; the editor toggles its visibility on
        // pattern validity.
        overlayTextField = new DefaultOverlayable(textField, attentionIcon, SwingConstants.RIGHT);
        invitation = new JLabel();
        // Derived once from the panel's font at construction, as plain 10 point.
        invitation.setFont(getFont().deriveFont(Font.PLAIN).deriveFont(10.0f));
        invitation.setForeground(Color.GRAY);
        // The hint is layered over the field; the editor shows it only while the field is empty.
        overlayTextField.addOverlayComponent(invitation);
        overlayTextField.setAlignmentX(0f);
        
        // Copy-paste popup for text
        DefaultPopupInstaller.hook(textField);
        
        add(optionsButton, BorderLayout.EAST);
        // The overlayable is added rather than textField, because it already contains the field.
        add(overlayTextField, BorderLayout.CENTER);

        typeOptionButtonsMap_ = new HashMap<String, JRadioButtonMenuItem>();
    }
    
    public JTextField getTextField() {
        return textField;
    }
    
    /**
     * Joining the group keeps at most one option selected. Registering by id lets the editor
     * reselect the item, and a repeated id replaces the earlier mapping.
     */
    JRadioButtonMenuItem buildOptionMenuItem(String id, String text, String help, ButtonGroup optionGroup) {
        JRadioButtonMenuItem b = new JRadioButtonMenuItem(text);
        b.setToolTipText(help);
        optionGroup.add(b);
        typeOptionButtonsMap_.put(id, b);
        return b;
    }
    
    JRadioButtonMenuItem getOptionMenuItem(String id) {
        // Returns null for an id that was never registered.
        return typeOptionButtonsMap_.get(id);
    }    
}
