package ru.telbeza.core.component.databoard.command;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;

/**
 * A command that copies some URIs, with their siblings, to the DataBase of a data source (paste
 * and drop of a copy): the move command, with the sources kept and no undo.
 */
class DataCopyCommand extends DataMoveCommandBuilder.DataMoveCommand {

    /**
     * Build the command with the URIs to copy and their siblings.
     *
     * @param urisString            data to copy (only string URIs are supported)
     * @param dataSourceDestination the destination for pasting operation
     * @param dataBoard             to provide information to user and to prevent to lock the DB
     *                              until pasting is over.
     * @throws Exception thrown if uris are not valid.
     */
    DataCopyCommand(String[] urisString, DataSourceI dataSourceDestination, DataBoard dataBoard) throws Exception {
        // The work is done in DataMoveCommand; this class only fixes its last argument to false.
        // An invalid URI throws from that constructor.
        super(urisString, dataSourceDestination, dataBoard, false);
    }
}
