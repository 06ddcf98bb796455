package ru.telbeza.toolkit.gui.groupabletableheader;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model that also holds groups of columns, drawn by a {@link GroupableTableHeader}.
 */
public class GroupableTableColumnModel extends DefaultTableColumnModel {

    private final List<ColumnGroup> groups_ = new ArrayList<ColumnGroup>();

    public void addColumnGroup(ColumnGroup group) {
        groups_.add(group);
    }

    /**
     * @return the groups the column belongs to, outermost first; empty when none
     */
    public List<ColumnGroup> getColumnGroups(TableColumn column) {
        List<ColumnGroup> path = new ArrayList<ColumnGroup>();
        // The first top-level group holding the column wins. A failed findPath leaves the path
        // empty, so the same list is reused.
        for (ColumnGroup group : groups_) {
            if (group.findPath(column, path)) {
                return path;
            }
        }
        return path;
    }
}
