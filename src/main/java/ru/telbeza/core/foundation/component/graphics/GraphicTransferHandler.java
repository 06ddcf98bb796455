/*
 * Connects string drag and drop to the graphic panel. On import, the drop point is handed to the
 * importer before the base class handles the data, and importString passes the received string to
 * the same importer.
 */
package ru.telbeza.core.foundation.component.graphics;

import javax.swing.JComponent;

import ru.telbeza.core.foundation.component.graphics.java2D.GraphicPanel;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;
import ru.telbeza.toolkit.tools.dragndrop.StringTransferHandler;

/**
 * Перенос (drag and drop) в графическую панель и из неё: принятая строка и точка сброса
 * передаются импортёру; вывозится строковое представление данных последнего выделенного объекта.
 */
public class GraphicTransferHandler extends StringTransferHandler
{
    private final DropImporterI<String> _importer;

    public GraphicTransferHandler(DropImporterI<String> importer)
    {
        _importer = importer;
    }

    public boolean importData(TransferSupport support)
    {
        // For a non-drop transfer such as a paste, the drop point is left unchanged.
        if (support.isDrop())
            _importer.setDropPoint(support.getDropLocation().getDropPoint());
        return super.importData(support);
    }

    protected String exportString(JComponent c)
    {
        Graphic last = null;
        if (c instanceof GraphicPanel && ((GraphicPanel) c).getRenderer() != null)
            last = ((GraphicPanel) c).getRenderer().getLastSelection();
        // Empty when the component is not a GraphicPanel with a renderer or nothing is selected;
        // String.valueOf turns a selected object without user data into "null".
        return last == null ? "" : String.valueOf(last.getUserData());
    }

    protected void importString(JComponent c, String str)
    {
        _importer.importData(str);
    }

    /**
     * Does nothing, so a move leaves the source graphic in place.
     */
    protected void cleanup(JComponent c, boolean remove)
    {
    }
}
