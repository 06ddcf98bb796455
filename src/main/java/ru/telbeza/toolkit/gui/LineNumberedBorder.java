package ru.telbeza.toolkit.gui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JTextArea;
import javax.swing.border.AbstractBorder;

/**
 * Border of a {@link JTextArea} showing the number of each line in a margin.
 */
public class LineNumberedBorder extends AbstractBorder {

    /** The numbers are in a margin on the left of the text. */
    public static final int LEFT_SIDE = -2;

    /** The numbers are in a margin on the right of the text. */
    public static final int RIGHT_SIDE = -1;

    /** The numbers are aligned on the left of the margin. */
    public static final int LEFT_JUSTIFY = 0;

    /** The numbers are aligned on the right of the margin. */
    public static final int RIGHT_JUSTIFY = 1;

    /**
     * Pixels left on each side of a number inside the margin.
     */
    private static final int GAP = 4;

    private final int location_;

    private final int justification_;

    /**
     * @param location {@link #LEFT_SIDE} or {@link #RIGHT_SIDE}
     * @param justification {@link #LEFT_JUSTIFY} or {@link #RIGHT_JUSTIFY}
     */
    public LineNumberedBorder(int location, int justification) {
        location_ = location;
        justification_ = justification;
    }

    public int getLocation() {
        return location_;
    }

    public int getJustification() {
        return justification_;
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // All sides are reset because the caller may pass an Insets object it reuses.
        insets.top = 0;
        insets.bottom = 0;
        insets.left = 0;
        insets.right = 0;
        int width = marginWidth(c);
        // Any location other than LEFT_SIDE puts the margin on the right.
        if (location_ == LEFT_SIDE) {
            insets.left = width;
        } else {
            insets.right = width;
        }
        return insets;
    }

    private int marginWidth(Component c) {
        if (!(c instanceof JTextArea)) {
            return 0;
        }
        JTextArea area = (JTextArea) c;
        FontMetrics fm = area.getFontMetrics(area.getFont());
        // The widest number is written as zeros, e.g. 250 lines give '000'. It has at least one
        // digit, so an empty area still has a margin.
        String widest = String.valueOf(Math.max(area.getLineCount(), 1)).replaceAll(".", "0");
        return fm.stringWidth(widest) + 2 * GAP;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if (!(c instanceof JTextArea)) {
            return;
        }
        JTextArea area = (JTextArea) c;
        FontMetrics fm = area.getFontMetrics(area.getFont());
        int lineHeight = fm.getHeight();
        int margin = marginWidth(c);
        int left = (location_ == LEFT_SIDE) ? x : x + width - margin;
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            clip = new Rectangle(x, y, width, height);
        }
        int top = area.getInsets().top;
        int first = Math.max(0, (clip.y - top) / lineHeight);
        int last = Math.min(area.getLineCount(), (clip.y + clip.height - top) / lineHeight + 1);
        g.setColor(area.getForeground());
        g.setFont(area.getFont());
        for (int line = first; line < last; line++) {
            String number = String.valueOf(line + 1);
            int textWidth = fm.stringWidth(number);
            // Any justification other than LEFT_JUSTIFY aligns the numbers on the right.
            int tx = (justification_ == LEFT_JUSTIFY) ? left + GAP : left + margin - GAP - textWidth;
            // The y position is the baseline: the top of the line plus the font ascent.
            int ty = y + top + line * lineHeight + fm.getAscent();
            g.drawString(number, tx, ty);
        }
    }
}
