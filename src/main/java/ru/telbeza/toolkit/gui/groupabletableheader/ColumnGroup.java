package ru.telbeza.toolkit.gui.groupabletableheader;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * A labelled group of columns (or of other groups) in a {@link GroupableTableHeader}: its label
 * is drawn above the headers of all its columns.
 */
public class ColumnGroup {

    private final String text_;

    /** TableColumns and ColumnGroups. */
    private final List<Object> members_ = new ArrayList<Object>();

    public ColumnGroup(String text) {
        text_ = text;
    }

    public String getText() {
        return text_;
    }

    public void add(TableColumn column) {
        members_.add(column);
    }

    public void add(ColumnGroup group) {
        members_.add(group);
    }

    /**
     * Finds the path of groups from this one down to the column.
     *
     * @param path receives the groups, outermost first, when the column is found
     * @return true when the column belongs to this group, directly or through a sub group
     */
    boolean findPath(TableColumn column, List<ColumnGroup> path) {
        // The path works as a stack: this group is pushed on entry and popped on a miss. A failed
        // search leaves the caller's path as it was.
        path.add(this);
        for (Object member : members_) {
            // Columns are matched by identity. A column placed in two groups is found through the
            // first member that holds it.
            if (member == column) {
                return true;
            }
            if (member instanceof ColumnGroup && ((ColumnGroup) member).findPath(column, path)) {
                return true;
            }
        }
        // Reached only when neither this group nor its sub groups hold the column.
        path.remove(path.size() - 1);
        return false;
    }

    /**
     * @return the columns of the group, at any depth
     */
    List<TableColumn> getColumns() {
        List<TableColumn> columns = new ArrayList<TableColumn>();
        for (Object member : members_) {
            // The add methods only let in TableColumns and ColumnGroups, so the cast in the other
            // branch holds.
            if (member instanceof TableColumn) {
                columns.add((TableColumn) member);
            } else {
                // The columns come in member order at any depth. Group A {c1, B {c2, c3}} gives
                // [c1, c2, c3].
                columns.addAll(((ColumnGroup) member).getColumns());
            }
        }
        return columns;
    }
}
