/*
 * Gives access to the folder node currently selected, through its single getSelectedFolder method.
 */
package ru.telbeza.planner.component.flow.tablemanagement;

import ru.telbeza.planner.data.Node;

public interface FolderAccessorI {
    
    // ------------------------------------------------------------------------

    public Node getSelectedFolder();

    // ------------------------------------------------------------------------

}
