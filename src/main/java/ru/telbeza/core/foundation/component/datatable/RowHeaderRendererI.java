/*
 * List cell renderer for row headers that also reports its preferred width.
 */
package ru.telbeza.core.foundation.component.datatable;

import javax.swing.ListCellRenderer;

public interface RowHeaderRendererI extends ListCellRenderer {

	    int preferredHeaderWidth();
}
