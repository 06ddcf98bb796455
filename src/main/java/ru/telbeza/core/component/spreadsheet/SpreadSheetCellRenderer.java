/*
 * Paints each spreadsheet cell as a JLabel. The value handed in must be a GaiaCell, whose
 * RenderableI supplies row stripe colors, a per-cell Style and the data value. The Style sets
 * background, foreground, alignment, font, icon and underline. The data value becomes text through
 * a formatter chosen by the value's class from a TableValueFormatterMgr. Swing reuses the same
 * label for every cell, so each property is set again on each call, or it would keep the previous
 * cell's value.
 */
package ru.telbeza.core.component.spreadsheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import ru.telbeza.core.component.spreadsheet.tablevalueformatter.TableValueFormatterMgr;
import ru.telbeza.utils.Translator;

public class SpreadSheetCellRenderer extends DefaultTableCellRenderer {

    private TableValueFormatterMgr valueFormatterMgr_ = null;
    private CellTextFormatterI cellTextFormatter_ = null;

    public CellTextFormatterI getCellTextFormatter() {
        return cellTextFormatter_;
    }

    public void setCellTextFormatter(CellTextFormatterI cellTextFormatter) {
        cellTextFormatter_ = cellTextFormatter;
    }

    public SpreadSheetCellRenderer(final TableValueFormatterMgr valueFormatterMgr) {
        super();
        valueFormatterMgr_ = valueFormatterMgr;
    }

    /**
     * Registers into the manager given at construction, so anything else holding that manager sees
     * the formatter too.
     */
    public void setValueFormatter(final Class type, final TableValueFormatterI valueFormatter) {
        valueFormatterMgr_.registerClassValueFormatter(type, valueFormatter);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call applies the table's default colors, font and border. The code below
        // then overrides most of them.
        JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);


        int indexCol = table.convertColumnIndexToModel(column);



        // Non-GaiaCell values fail this cast, and a null value fails on getRenderable.
        GaiaCell cell = (GaiaCell) value;
        RenderableI renderable = cell.getRenderable();
        // Stripes by view row: row 0 gets the "odd" color, counting the first row as 1.
        if (row % 2 == 0) {
            component.setBackground(renderable.getOddRowBGColor());
        } else {
            component.setBackground(renderable.getEvenRowBGColor());
        }

        // The style is looked up with the view row but the model column.
        Style style = renderable.getCellStyle(row, indexCol);

        Color bg = (Color) style.getStyleProperty(Translator.translate("Background cell color"));
        // White counts as "no custom background", so the stripe color stays. The style must always
        // supply a background color, or equals throws on null.
        if (bg.equals(Color.WHITE)) {
            bg = null;
        }

        if (isSelected) {
            Color bgSel = table.getSelectionBackground();
            if (bg != null) {

                // A selected cell with a custom background gets the bitwise AND of each channel
                // with the selection color. For example, (255,200,200) & (184,207,229) gives
                // (184,200,192), drawn at alpha 200.
                int r = bg.getRed() & bgSel.getRed();
                int g = bg.getGreen() & bgSel.getGreen();
                int b = bg.getBlue() & bgSel.getBlue();
                int alpha = 0xC8;
                component.setBackground(new Color(r, g, b, alpha));
            } else {
                component.setBackground(table.getSelectionBackground());
            }
            component.setForeground(table.getSelectionForeground());
        } else {
            // The style's font color applies only when the cell is not selected. Selected cells
            // always use the table's selection foreground.
            Color fgColor = (Color) style.getStyleProperty(Translator.translate("Font color"));
            component.setForeground(fgColor);
            if (bg != null) {
                component.setBackground(bg);
            }
        }

        // With no alignment set, cells align right. An alignment value outside Center, Left and
        // Right leaves whatever alignment the previous cell set.
        if (style.getStyleProperty(Translator.translate("Horizontal alignment")) != null) {
            Object align = style.getStyleProperty(Translator.translate("Horizontal alignment"));

            if (align.equals(Style.AlignmentProperties.Center)) {
                component.setHorizontalAlignment(SwingConstants.CENTER);
            } else if (align.equals(Style.AlignmentProperties.Left)) {
                component.setHorizontalAlignment(SwingConstants.LEFT);
            } else if (align.equals(Style.AlignmentProperties.Right)) {
                component.setHorizontalAlignment(SwingConstants.RIGHT);
            }
        } else {
            component.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        // Without a style font, the label keeps the font the superclass call just gave it.
        Font font = (Font) style.getStyleProperty(Translator.translate("Font"));
        if (font == null) {
            font = component.getFont();
        }
        component.setFont(font);

        // The icon is reset to null when the style has none, so a previous cell's icon does not
        // carry over. An icon path creates a new ImageIcon on each paint.
        ImageIcon image = null;
        if (style.getStyleProperty(Translator.translate("Icon")) != null) {
            image = new ImageIcon((String) style.getStyleProperty(Translator.translate("Icon")));
        }
        component.setIcon(image);


        // The text comes from renderable.getDataValueAt, not from the GaiaCell's toString. Null
        // data shows an empty string.
        Object dataValue = renderable.getDataValueAt(row, indexCol);
        String stringValue = "";

        if (dataValue != null) {

            stringValue = dataValue.toString();

            TableValueFormatterI valueFormatter = valueFormatterMgr_.getTableValueFormatter(dataValue.getClass());
            if (valueFormatter != null) {
                // The formatter receives the view row and view column, while the data above was
                // read with the model column. A formatter icon replaces the style icon only when
                // it is non-null.
                stringValue = valueFormatter.getDisplayableText(dataValue, row, column);
                component.setToolTipText(valueFormatter.getTooltipText(dataValue, row, column));
                Icon icon = valueFormatter.getDisplayableImage(dataValue, row, column);
                if (icon != null) {
                    component.setIcon(icon);
                }
            }
        }

        // Underlining wraps the text in HTML, turning "42" into "<html><u>42</u></html>", which
        // JLabel renders underlined.
        StringBuffer str = new StringBuffer("");
        Boolean isUnderlined = (Boolean) style.getStyleProperty(Translator.translate("Underlined"));
        if (isUnderlined != null && isUnderlined.booleanValue()) {
            str.append("<html><u>");
        }
        str.append(stringValue);
        if (isUnderlined != null && isUnderlined.booleanValue()) {
            str.append("</u></html>");
        }

        component.setText(str.toString());


        // Returns the renderer itself, the same object as component.
        return this;
    }
}
