/*
 * Lays out the header in rows of equal height: one row for each level of column groups, above the
 * ordinary column headers. The row height is the tallest preferred height of any column's header
 * renderer. The total height is that row height times the number of levels plus one. Painting
 * walks the columns from left to right. Each group's label is drawn once, at the first of its
 * columns met, spanning the widths of all its columns. Column reordering is off, so that a group's
 * columns stay side by side under its label.
 */
package ru.telbeza.toolkit.gui.groupabletableheader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.plaf.basic.BasicTableHeaderUI;

/**
 * Table header drawing, above the column headers, the labels of the column groups of a
 * {@link GroupableTableColumnModel}. The columns cannot be moved, so that the groups stay
 * together.
 */
public class GroupableTableHeader extends JTableHeader {

    public GroupableTableHeader(GroupableTableColumnModel model) {
        super(model);
        setReorderingAllowed(false);
        setUI(new GroupableTableHeaderUI());
    }

    /**
     * Inside the super constructor the UI is not yet a GroupableTableHeaderUI, so the standard UI
     * is installed first. The constructor then replaces it.
     */
    @Override
    public void updateUI() {
        // Keeps the group drawing when the look and feel changes.
        if (getUI() instanceof GroupableTableHeaderUI) {
            setUI(new GroupableTableHeaderUI());
        } else {
            super.updateUI();
        }
    }

    private GroupableTableColumnModel groupModel() {
        return (GroupableTableColumnModel) getColumnModel();
    }

    /** Height of one row of labels. */
    private int rowHeight() {
        // Stays 0 when there are no columns.
        int height = 0;
        for (int col = 0; col < columnModel.getColumnCount(); col++) {
            TableColumn column = columnModel.getColumn(col);
            Component c = renderer(column).getTableCellRendererComponent(getTable(), column.getHeaderValue(),
                    false, false, -1, col);
            height = Math.max(height, c.getPreferredSize().height);
        }
        return height;
    }

    private int groupLevels() {
        int levels = 0;
        for (int col = 0; col < columnModel.getColumnCount(); col++) {
            // The depth of a column is the length of its group path. For example, a column in
            // group A, which is inside group B, has the path [B, A] and adds two label rows.
            levels = Math.max(levels, groupModel().getColumnGroups(columnModel.getColumn(col)).size());
        }
        return levels;
    }

    private TableCellRenderer renderer(TableColumn column) {
        return (column.getHeaderRenderer() != null) ? column.getHeaderRenderer() : getDefaultRenderer();
    }

    private class GroupableTableHeaderUI extends BasicTableHeaderUI {

        @Override
        public Dimension getPreferredSize(JComponent c) {
            int width = 0;
            for (int col = 0; col < columnModel.getColumnCount(); col++) {
                width += columnModel.getColumn(col).getPreferredWidth();
            }
            // With two group levels and a row height of 20, the header is 60 high.
            return new Dimension(width, rowHeight() * (groupLevels() + 1));
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            if (columnModel.getColumnCount() == 0) {
                return;
            }
            int rowHeight = rowHeight();
            int height = getHeight();
            // Groups already drawn are skipped, so each label is drawn only at the first of its
            // columns met.
            Set<ColumnGroup> painted = new HashSet<ColumnGroup>();
            int x = 0;
            for (int col = 0; col < columnModel.getColumnCount(); col++) {
                TableColumn column = columnModel.getColumn(col);
                List<ColumnGroup> groups = groupModel().getColumnGroups(column);
                int y = 0;
                for (ColumnGroup group : groups) {
                    if (painted.add(group)) {
                        int groupWidth = 0;
                        for (TableColumn member : group.getColumns()) {
                            // Uses the current widths of the group's columns at any depth, so the
                            // label follows column resizing.
                            groupWidth += member.getWidth();
                        }
                        Component gc = getDefaultRenderer().getTableCellRendererComponent(getTable(),
                                group.getText(), false, false, -1, col);
                        rendererPane.paintComponent(g, gc, header, x, y, groupWidth, rowHeight, true);
                    }
                    // Moves down even for a group already drawn, so the column's own header starts
                    // below its deepest group.
                    y += rowHeight;
                }
                // The header fills the rest of the height. With a header 60 high and a row height
                // of 20, a column in one group gets a cell 40 high.
                Rectangle cell = new Rectangle(x, y, column.getWidth(), height - y);
                Component cc = renderer(column).getTableCellRendererComponent(getTable(), column.getHeaderValue(),
                        false, false, -1, col);
                rendererPane.paintComponent(g, cc, header, cell.x, cell.y, cell.width, cell.height, true);
                x += column.getWidth();
            }
        }
    }
}
