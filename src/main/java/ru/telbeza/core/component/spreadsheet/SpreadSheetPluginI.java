package ru.telbeza.core.component.spreadsheet;

import ru.telbeza.core.foundation.controller.PluginI;

/**
 * <B>interface implemente par les plugins du tableur.</B>
 */
public interface SpreadSheetPluginI extends PluginI {

    // accÈs au model : si le model change il faut appeler updateModel
    public void updateModel(SpreadSheetTableModel tableModel);

    /**
     * Called when the spreadsheet releases the plugin.
     */
    public void dispose();

    public void updateSpreadSheetContextContext(SpreadSheetContext context);

}
