package ru.telbeza.toolkit.gui.groupabletableheader;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Column header drawn as a check box: a click on the header of its column ticks or unticks it,
 * which its item listeners are told of.
 */
public class CheckBoxHeader extends JCheckBox implements TableCellRenderer {

    private JTableHeader header_;

    /** View index of the column whose header this is. */
    private int column_ = -1;

    /**
     * @param listener told when the box is ticked or unticked; may be null
     */
    public CheckBoxHeader(ItemListener listener) {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(true);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        if (listener != null) {
            addItemListener(listener);
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The click test uses the last column this renderer drew. One instance should therefore
        // serve one column.
        column_ = column;
        // The renderer runs on every paint, so the click listener is only added when the header
        // changes. Clicks on an earlier header are then ignored by the header == header_ test.
        if (table != null && table.getTableHeader() != header_) {
            header_ = table.getTableHeader();
            if (header_ != null) {
                header_.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        JTableHeader header = (JTableHeader) e.getSource();
                        if (header == header_ && header.columnAtPoint(e.getPoint()) == column_) {
                            // setSelected tells the item listeners of the change.
                            setSelected(!isSelected());
                            // The box is only drawn during painting, so the header must repaint to
                            // show the new state.
                            header.repaint();
                        }
                    }
                });
                setFont(header_.getFont());
                setForeground(header_.getForeground());
                setBackground(header_.getBackground());
            }
        }
        setText((value == null) ? "" : value.toString());
        return this;
    }
}
