/*
 * Edits a Font value through a panel that holds a family combo listing the local platform's font
 * families, a size combo, bold and italic check boxes and a preview label. The constructor lays
 * these out on a GridBagLayout and registers the editor as item listener of all four controls.
 * Each accepted change rebuilds the Font with getValue(), shows it in the preview and notifies the
 * observer saved by init(). init() therefore has to run before any control changes, because
 * master_ is only assigned there. setValue() pushes a Font back into the controls, which fires the
 * same listener path.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.utils.Translator;

/**
 * Allows to edit font property values.
 */
public class FontEditor implements PropertyEditorI, ItemListener {
    /**
     * Central panel (contains all inner components).
     */
    private JPanel panel_ = new JPanel(new GridBagLayout());

    /**
     * Available fonts combo box.
     */
    private JComboBox availableFontsCombo_;
    /**
     * Offers only the sizes 8, 10, 12, 14, 16 and 18, so getValue() always returns one of these
     * sizes.
     */
    private JComboBox fontSizeCombo_;
    /**
     * Combined with italicOption_ by getValue() into the Font style bits.
     */
    private JCheckBox boldOption_;
    private JCheckBox italicOption_;
    /**
     * Shows a sample sentence whose font follows every accepted control change.
     */
    private JLabel exampleSentence_;

    /**
     * Reference on property editor's observer.
     */
    private PropertyEditorObserverI master_;
    /**
     * Held for the caller through get/setUserObject; the editor itself never reads it.
     */
    private Object userObject_;

    /**
     * Constructor.
     */
    public FontEditor() {
        // One constraints object is reused for every cell, so each add() below first sets every
        // grid field it relies on; fill and insets stay the same for all cells.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;

        c.insets = new Insets(2, 2, 2, 2);

        JLabel fontLabel = new JLabel(Translator.translate("FONT"));
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.2;
        c.weighty = 0.2;
        c.gridx = 0;
        c.gridy = 0;
        panel_.add(fontLabel, c);

        // The family names depend on the fonts installed where the editor runs, so the combo's
        // contents vary between machines.
        GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String envfonts[] = gEnv.getAvailableFontFamilyNames();
        availableFontsCombo_ = new JComboBox<String>(envfonts);
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 0.8;
        c.weighty = 0.8;
        c.gridx = 1;
        c.gridy = 0;
        panel_.add(availableFontsCombo_, c);

        JLabel sizeLabel = new JLabel(Translator.translate("SIZE"));
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.2;
        c.weighty = 0.2;
        c.gridx = 0;
        c.gridy = 1;
        panel_.add(sizeLabel, c);

        fontSizeCombo_ = new JComboBox<Integer>(new Integer[]{Integer.valueOf(8), Integer.valueOf(10), Integer.valueOf(12), Integer.valueOf(14), Integer.valueOf(16), Integer.valueOf(18)});
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.8;
        c.weighty = 0.8;
        c.gridx = 1;
        c.gridy = 1;
        panel_.add(fontSizeCombo_, c);

        boldOption_ = new JCheckBox(Translator.translate("BOLD"));
        boldOption_.setSelected(false);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.8;
        c.weighty = 0.8;
        c.gridx = 1;
        c.gridy = 2;
        panel_.add(boldOption_, c);

        italicOption_ = new JCheckBox(Translator.translate("ITALIC"));
        italicOption_.setSelected(false);
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.8;
        c.weighty = 0.8;
        c.gridx = 2;
        c.gridy = 2;
        panel_.add(italicOption_, c);

        // The preview starts plain to match the bold and italic boxes, which both start unchecked.
        exampleSentence_ = new JLabel(Translator.translate("CHANGE_THE_FONT_STYLE"));
        Font font = exampleSentence_.getFont();
        font = font.deriveFont(Font.PLAIN);
        exampleSentence_.setFont(font);
        JPanel previewPanel = new JPanel();
        previewPanel.setBorder(BorderFactory.createTitledBorder(Translator.translate("PREVIEW")));
        previewPanel.add(exampleSentence_);

        // The preview spans all three columns from row 3, below the bold and italic row.
        c.gridwidth = 3;
        c.gridheight = 2;
        c.weightx = 0.8;
        c.weighty = 0.8;
        c.gridx = 0;
        c.gridy = 3;
        panel_.add(previewPanel, c);

        // Listeners are added last, so building and preselecting the controls above fires no
        // update.
        availableFontsCombo_.addItemListener(this);
        fontSizeCombo_.addItemListener(this);
        boldOption_.addItemListener(this);
        italicOption_.addItemListener(this);
    }

    @Override
    public void init(PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {
        // Only the observer is kept; the property type and parent GUI are ignored, and no initial
        // value is read here.
        master_ = observer;
    }

    @Override
    public void reset(PropertyType pt, Object value) {
    }

    @Override
    public Component getEditorComponent() {
        return panel_;
    }

    @Override
    public Object getValue() {
        String fontName = (String) availableFontsCombo_.getSelectedItem();
        int size = ((Integer) fontSizeCombo_.getSelectedItem()).intValue();
        boolean isBold = boldOption_.isSelected();
        boolean isItalic = italicOption_.isSelected();
        // Two flags map to four styles, e.g. both checked gives Font.BOLD + Font.ITALIC, which is
        // 3, and neither checked keeps PLAIN.
        int style = Font.PLAIN;
        if (isBold && isItalic) {
            style = Font.BOLD + Font.ITALIC;
        }
        else if (isBold && !isItalic) {
            style = Font.BOLD;
        }
        else if (!isBold && isItalic) {
            style = Font.ITALIC;
        }
        // A new Font is built on every call from the current selections.
        return new Font(fontName, style, size);
    }

    @Override
    public void setValue(Object o) {
        // A null value leaves all controls as they are.
        if (o != null) {
            Font font = (Font) o;
            // For a family or size that is not among the combo items, the non-editable combo keeps
            // its current selection, so getValue() can differ from the Font passed in.
            availableFontsCombo_.setSelectedItem(font.getFamily());
            fontSizeCombo_.setSelectedItem(Integer.valueOf(font.getSize()));
            int style = font.getStyle();
            // Both boxes are cleared first so a plain Font leaves them unchecked; every state
            // change made here fires itemStateChanged, which refreshes the preview and notifies
            // the observer.
            boldOption_.setSelected(false);
            italicOption_.setSelected(false);
            // The style is compared as a whole value: PLAIN, 0, matches no branch and leaves both
            // boxes cleared.
            if (style == Font.BOLD) {
                boldOption_.setSelected(true);
            }
            else if (style == Font.ITALIC) {
                italicOption_.setSelected(true);
            }
            else if (style == (Font.BOLD + Font.ITALIC)) {
                boldOption_.setSelected(true);
                italicOption_.setSelected(true);
            }
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void allowEdition(boolean b) {
        // Only the four input controls are toggled; the preview label is left as it is.
        availableFontsCombo_.setEnabled(b);
        fontSizeCombo_.setEnabled(b);
        boldOption_.setEnabled(b);
        italicOption_.setEnabled(b);
    }

    @Override
    public boolean hasFixedHeight() {
        return true;
    }

    @Override
    public Object getUserObject() {
        return userObject_;
    }

    @Override
    public void setUserObject(Object userObj) {
        userObject_ = userObj;
    }

    @Override
    public Component[] getCustomComponents() {
        return new Component[0];
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Combo boxes fire DESELECTED and then SELECTED for one change, so only SELECTED refreshes
        // the preview and notifies the observer, once. Check boxes do so on either state, because
        // unchecking must also update them.
        if (!(e.getSource() instanceof JComboBox) || (e.getStateChange() == ItemEvent.SELECTED)) {
            // getValue() reads all four controls, so the preview shows the combined choice, not
            // only the control that changed.
            exampleSentence_.setFont((Font) getValue());
            exampleSentence_.repaint();
            master_.notifyUpdate(this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
        }
    }
}
