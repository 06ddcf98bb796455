package ru.telbeza.core.foundation.component.datatable;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import ru.telbeza.core.foundation.common.ValueFormatter;

/**
 * Class allow user to override the way for values display
 * in DataTable
 *
 * @param <T> Object type for display
 */
class DataTableCellRenderer<T> extends DefaultTableCellRenderer {

    private ValueFormatter<T> formatter_;

    /**
     * Set method to format value of cell
     *
     *
     * @param columnClass cell class
     * @param formatter to format value
     */
    public DataTableCellRenderer(Class columnClass, ValueFormatter<T> formatter) {
        formatter_ = formatter;
        // Number columns such as Integer or Double are right-aligned so that digits line up; all
        // other classes keep the default alignment.
        if(Number.class.isAssignableFrom(columnClass)){
            this.setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }

    @Override
    protected void setValue(Object value) {
        // formatter_ is called for every cell, including null values, so it must be non-null. The
        // cast is unchecked: a value of the wrong type only fails inside the formatter.
        this.setText(formatter_.getDisplayableText((T) value));
    }
}
