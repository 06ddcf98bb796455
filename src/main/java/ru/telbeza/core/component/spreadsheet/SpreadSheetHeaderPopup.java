/*
 * A popup menu for a spreadsheet column header that holds a single item, labelled from the
 * translator's bundle under EDIT_COLUMN_NAME; both constructors build it, and
 * getEditColumnMenuItem exposes it for binding.
 */
package ru.telbeza.core.component.spreadsheet;

import java.util.ResourceBundle;

import javax.swing.JMenuItem;

import ru.telbeza.toolkit.gui.popupmenu.CustomJPopupMenu;
import ru.telbeza.utils.Translator;

/**
 * Classe represent le menu popup associ à l'entete de colonne d'un SpreadSheet.
 *
 */
public class SpreadSheetHeaderPopup extends CustomJPopupMenu {
    static final ResourceBundle LABEL_NAMES = Translator.getBundle();
    public static final String EDIT_COLUMN_NAME_KEY = "EDIT_COLUMN_NAME";
    private JMenuItem editColumnName_;

    public SpreadSheetHeaderPopup() {
        super();
        initComponents();
    }

    public SpreadSheetHeaderPopup(String label) {
        super(label);
        initComponents();
    }

    public JMenuItem getEditColumnMenuItem() {
        return editColumnName_;
    }

    private void initComponents() {
        // ResourceBundle.getString throws MissingResourceException if the bundle lacks this key.
        editColumnName_ = new JMenuItem(LABEL_NAMES
                .getString(EDIT_COLUMN_NAME_KEY));
        add(editColumnName_);
    }
}
