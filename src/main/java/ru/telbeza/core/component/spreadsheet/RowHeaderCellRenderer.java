/*
 * Renders each row-header entry of a JList as a label styled like the table's column header: the
 * header's border, font and colours, or the table's selection colours when the entry is selected.
 * One label instance serves every entry, so each call sets its text and both colours again and
 * also resets the list's cell width from the entry's text.
 */
package ru.telbeza.core.component.spreadsheet;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import ru.telbeza.utils.Translator;

/**
 * Class to render the row header.
 * 
 * 
 */
public class RowHeaderCellRenderer extends JLabel implements ListCellRenderer
{
    private Color selectionBgColor_;

    private Color selectionFgColor_;

    private Color bgColor_;

    private Color fgColor_;

    /**
     * Narrowest row header in pixels, used for short labels.
     */
    private static final int minimumWidthRowHeader_ = 22;

    /**
     * Class constructor.
     * 
     * @param table The spreadsheet.
     */
    public RowHeaderCellRenderer(JTable table)
    {
        JTableHeader header = table.getTableHeader();
        setOpaque(true);

        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setHorizontalAlignment(CENTER);

        fgColor_ = header.getForeground();
        setForeground(fgColor_);

        bgColor_ = header.getBackground();
        setBackground(bgColor_);

        setFont(header.getFont());

        selectionBgColor_ = table.getSelectionBackground();
        selectionFgColor_ = table.getSelectionForeground();
    }

    /**
     * Return the rendering component by set its attribute (text, style color of
     * font an text). We also check if list is selected.
     */
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
    {
        // The value goes through Translator before display; a null value shows as empty text.
        setText((value == null) ? "" : Translator.translate(value.toString()));

        if (isSelected)
        {
            setBackground(selectionBgColor_);
            setForeground(selectionFgColor_);
        }
        else
        {

            setBackground(bgColor_);
            setForeground(fgColor_);
        }
        // Width is estimated at 11 px per character, e.g. "123" gives 33 px, while "5" gives 11 px
        // and is raised to 22.
        int width = this.getText().length() * 11;

        if (width < minimumWidthRowHeader_)
        {
            width = minimumWidthRowHeader_;
        }
        // The fixed width applies to the whole list, so the entry rendered last sets the width of
        // every row header.
        list.setFixedCellWidth(width);

        return this;
    }
}
