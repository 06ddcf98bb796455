package ru.telbeza.toolkit.gui.groupabletableheader;

import javax.swing.AbstractListModel;

/**
 * List model of a table's row header: one label for each row.
 */
public class RowHeaderAbstractListModel extends AbstractListModel {

    private String[] labels_ = new String[0];

    public int getSize() {
        return labels_.length;
    }

    public Object getElementAt(int index) {
        return labels_[index];
    }

    /**
     * Sets the labels of the rows, the first for row 0.
     */
    public void setHeaderLabel(String[] labels) {
        int oldSize = labels_.length;
        // A copy is kept, so later changes to the caller's array do not reach the model. Null
        // gives no rows.
        labels_ = (labels == null) ? new String[0] : labels.clone();
        // Listeners are told that all old rows went and all new rows came. Going from 3 labels to
        // 5 fires removed 0..2, then added 0..4.
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        if (labels_.length > 0) {
            fireIntervalAdded(this, 0, labels_.length - 1);
        }
    }
}
