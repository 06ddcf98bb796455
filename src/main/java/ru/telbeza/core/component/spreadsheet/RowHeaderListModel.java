/*
 * A list model for row headers whose elements are one-based row numbers as strings, with a size
 * set from outside.
 */
package ru.telbeza.core.component.spreadsheet;

import javax.swing.AbstractListModel;

/**
 * Row header list model that contains only index.
 * 
 * 
 */
public class RowHeaderListModel extends AbstractListModel
{
    private int rowCount_;

    public int getSize()
    {
        return rowCount_;
    }

    public Object getElementAt(int index)
    {
        return Integer.toString(index + 1);
    }

    public void setRowCount(int nb)
    {
        int old = rowCount_;
        rowCount_ = nb;
        // The change covers the larger of the old and new counts, e.g. going from 5 to 3 rows
        // reports indexes 0 to 4.
        fireContentsChanged(this, 0, Math.max(old, nb) - 1);
    }
}
