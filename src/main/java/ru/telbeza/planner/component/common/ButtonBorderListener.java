package ru.telbeza.planner.component.common;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * <p>
 * Un listener permettant d'afficher une bordure autour d'un
 * boutton de la palette. Ce listener écoute les messages de la souris.
 * </p>
 */
public class ButtonBorderListener implements MouseListener {
    
    /**
     * <p>
     * Le bord vide employé autour du boutton.
     * </p>
     */
    static public Border EMPTY_BORDER = BorderFactory.createEmptyBorder(1, 5, 1, 5);
    
    /**
     * One-pixel gray line; combined with EMPTY_BORDER it gives the hover border 2px vertical and
     * 6px horizontal, matching BUTTON_BORDER so the label does not shift on hover.
     */
    static public Border LINE_BORDER_1PX = BorderFactory.createLineBorder(Color.GRAY, 1);
    
    /**
     * <p>
     * Le bord affichée autour du boutton en conditions normale.
     * </p>
     */
    static public Border BUTTON_BORDER = BorderFactory.createEmptyBorder(2, 6, 2, 6);
    
    /**
     * <p>
     * Le bord affichée autour du boutton lorsque la souris passe dessus.
     * </p>
     */
    static public Border BUTTON_BORDER_MOUSEOVER =  BorderFactory.createCompoundBorder(
            LINE_BORDER_1PX,
            EMPTY_BORDER
            );


    public void mouseClicked(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

        // The listener must only be attached to AbstractButton instances, otherwise this cast
        // throws ClassCastException.
        AbstractButton b = (AbstractButton)e.getSource();
        // Filling and opacity are switched on together so the hover background is actually
        // painted.
        b.setContentAreaFilled(true);
        b.setOpaque(true);
        b.setBorder(BUTTON_BORDER_MOUSEOVER);
    }

    public void mouseExited(MouseEvent e) {

        // Undoes exactly what mouseEntered set, restoring the flat look with the same-sized empty
        // border.
        AbstractButton b = (AbstractButton)e.getSource();
        b.setContentAreaFilled(false);
        b.setOpaque(false);
        b.setBorder(BUTTON_BORDER);
    }

    public void mousePressed(MouseEvent e) {

    }
    
    public void mouseReleased(MouseEvent e) {

    }
}
