package ru.telbeza.planner.component.aspro.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * classe de rendu des cellules
 */
public class TableFooterRenderer extends DefaultTableCellRenderer {

    ///// CHAMPS //////
    ////////// code couleur RGB pour la premiere colonne de registres //////////
    private Color firstRegColor = new Color(231, 252, 255);

    public TableFooterRenderer() {
        super();
    }

    public Component getTableCellRendererComponent(JTable table, Object data,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        //si la table n'est pas activée, les cellules ne le sont pas
        this.setEnabled(table == null || table.isEnabled());

        // The colour follows the model column, not the view column, so it stays with the data when
        // the user reorders columns. table is used here without a null check, even though the line
        // above allows for null.
        int modelColumn = table.convertColumnIndexToModel(column);

        //couleur de fond par défaut
        if (modelColumn == 0) {
            setBackground(new Color(176, 196, 222));
        } else if (modelColumn == 1) {
            setBackground(firstRegColor);
        } else {
            setBackground(Color.white);
        }

        //change le texte du footer
        super.getTableCellRendererComponent(table, data, isSelected, hasFocus, row, column);
        return this;
    }

    ///////////// GETTERS /////////////
    public Color getFirstRegColor() {
        return firstRegColor;
    }

    //////////// SETTERS ////////////
    public void setFirstRegColor(Color firstRegColor) {
        this.firstRegColor = firstRegColor;
    }

}
