/*
 * Gives each column index a header button and a JIDE popup; the popup also takes an asMap flag.
 */
package ru.telbeza.core.component.spreadsheet;

import com.jidesoft.popup.JidePopup;

import javax.swing.JButton;

public interface ColumnHeaderProcessingPluginI
{
    public JButton getJButtonColumnHeaderAt(int column);

    public JidePopup getPopupMenuColumnHeaderAt(int column, boolean asMap);
}
