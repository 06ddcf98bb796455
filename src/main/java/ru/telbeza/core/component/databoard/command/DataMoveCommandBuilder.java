package ru.telbeza.core.component.databoard.command;

import java.awt.Container;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.utils.Translator;

/**
 * Builds the command that moves data to a special DataBase.
 *
 */

public class DataMoveCommandBuilder extends CommandBuilder {
    public final static Logger LOGGER = Logger.getLogger(DataMoveCommandBuilder.class);

    private static Class[] formalParam = new Class[]{DataSourceI.class, DataBoard.class};

    public DataMoveCommandBuilder() {
        init();
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        Object[] actualParameters = context.getInput(formalParam);
        if (actualParameters == null) return false;

        DndDataProviderI<String[]> provider = (DndDataProviderI<String[]>) context.getInput(DndDataProviderI.class);
        if (provider == null) return false;
        String[] urisString = provider.getDndData();

        if (urisString == null) return false;

        Status st = new Status();

        DataCopyCommandBuilder.isValid(urisString, (DataBoard) actualParameters[1], (DataSourceI) actualParameters[0], st);

        return !st.hasFailed();
    }


    @Override
    public CommandI buildCommand(ContextI context) {
        Object[] actualParameters = context.getInput(formalParam);
        if (actualParameters == null) return null;

        DndDataProviderI<String[]> provider = (DndDataProviderI<String[]>) context.getInput(DndDataProviderI.class);
        if (provider == null) return null;
        String[] urisString = provider.getDndData();

        if (urisString == null) return null;

        try {
            return new DataMoveCommand(urisString, (DataSourceI) actualParameters[0], (DataBoard) actualParameters[1]);
        } catch (Exception e) {
            LOGGER.error("Cannot create dataMove command", e);
            return null;
        }
    }

    private void init() {
        setLabel(Translator.translate("MOVE_HERE"));
        setImage(new ImageIcon(DataMoveCommandBuilder.class.getResource("images/move.png")).getImage());
        setDescription(Translator.translate("MOVE_THE_SELECTION"));
    }

    @Override
    public KeyStroke getKeyStroke() {
        return null;
    }

    //___________________________________________________________
    // 						INNER CLASS
    //___________________________________________________________

    /**
     * An undoable command that move some URIs to a specified DataBase (or, built with move false,
     * copies them: see DataCopyCommand).
     *
     */
    static class DataMoveCommand implements CommandI {
        /** False for a copy: the sources are kept. */
        private final boolean move_;
        private URI[] uriMoved_;
        /**
         * These start as the URIs actually dropped, with duplicates and siblings of earlier URIs
         * excluded.
         */
        private List<URI> urisToMove_; //with explicit dialog : can remove some URIs before
        /**
         * This is the union of the siblings of every dropped URI, with no duplicates, in the order
         * first seen.
         */
        private List<URI> urisSibling_; //with explicit dialog : can add some URIs before
        private DataSourceI dataSourceDestination_;
        private DataBoard dataBoard_;

        /**
         * Build the command with the URIs to move and their siblings.
         *
         * @param urisString           data to move (only string URIs are supported)
         * @param dataSourceDestination the destination for pasting operation
         * @param dataBoard            to provide information to user and to prevent to lock
         *                             the DB until pasting is over.
         * @throws Exception thrown if uris are not valid.
         */
        public DataMoveCommand(String[] urisString, DataSourceI dataSourceDestination, DataBoard dataBoard) throws Exception {
            this(urisString, dataSourceDestination, dataBoard, true);
        }

        DataMoveCommand(String[] urisString, DataSourceI dataSourceDestination, DataBoard dataBoard, boolean move) throws Exception {
            move_ = move;
            dataSourceDestination_ = dataSourceDestination;
            dataBoard_ = dataBoard;

            Status st = new Status();
            // If this fails, the thrown exception is caught by buildCommand, which then returns
            // null.
            URI[] selectedURIs = DataCopyCommandBuilder.isValid(urisString, dataBoard_, dataSourceDestination_, st);
            // keep the valid uris ...
            if (st.hasFailed()) {
                throw new Exception(st.getShortMsg());
            }
            // URI are valid, now take into account their siblings
            int uriCount = selectedURIs.length;
            List<URI> totalUris = new ArrayList<URI>(uriCount);
            List<URI> uriToMove = new ArrayList<URI>(uriCount);
            for (int i = 0; i < uriCount; i++) {
                URI uriSource = selectedURIs[i];
                // A URI already listed as a sibling of an earlier one is skipped, so it is not
                // moved twice.
                if (!totalUris.contains(uriSource)) {
                    try {
                        uriToMove.add(uriSource);
                        ResourceHandlerI h = IOBuilder.instance().getResourceHandler(uriSource);
                        List<URI> uris = h.getResourceSiblings();

                        int n = uris.size();
                        for (int j = 0; j < n; j++) {
                            URI uri = uris.get(j);
                            if (!totalUris.contains(uri)) totalUris.add(uri);
                        }
                    } catch (IOException e) {
                        // If the handler lookup fails, the URI stays in the move list but adds no
                        // siblings.
                        LOGGER.error(e);
                    }
                }
            }
            urisToMove_ = uriToMove;//keep default moved URIs...
            urisSibling_ = totalUris;
        }

        public Status execute() {
            Status sourceUpdateStatus = new Status();
            DataSourceI dataSourceDest = dataSourceDestination_;

            DataBase dataBaseDestination = DataBaseManager.instance().getDataBase((DBConfig) dataSourceDestination_.getConfig());

            // When there are several candidates the user picks them in a dialog; a single one is
            // checked directly.
            if (urisSibling_.size() > 1) {//only if more than 1 file, the trues paste is checked
                //ask user to pick files
                CheckData checkData = new CheckData((Container) dataBoard_.getGUI(), true, true, (DBDataSource) dataSourceDest);
                checkData.activate();
                checkData.setDataList(urisSibling_);
                checkData.getGUI().repaint();
                checkData.setVisible(true);

                CheckData.CheckDataModel checkDataModel = (CheckData.CheckDataModel) checkData.getModel();

                // Cancelling the dialog returns a status that has not failed and moves nothing.
                if (!checkDataModel.isCanPaste()) return sourceUpdateStatus;

                urisSibling_ = checkDataModel.getValidURIList();

                //Manage out of the dialog case where only dropped uris must be kept
                //thus remove from tocopy List all uris not in the first one
                for (Iterator<URI> it = urisSibling_.iterator(); it.hasNext(); ) {
                    if (!urisToMove_.contains(it.next()))
                        it.remove();
                }

            } else {
                //check before paste
                URI uriSource = urisSibling_.get(0);

                CheckDataCtrl.checkData(uriSource, (DBDataSource) dataSourceDest, sourceUpdateStatus, true);
                if (sourceUpdateStatus.hasFailed())
                    return sourceUpdateStatus;

                // Check for data overwrite
                if (sourceUpdateStatus.getWarningType() == Status.RESOURCE_OVERWRITING) {
                    int answer = JOptionPane.showConfirmDialog((Container) dataBoard_.getGUI(), Translator.translate("A_U_SURE_TO_OVERWRITE"), Translator.translate("WARNING_OVERWRITE"), JOptionPane.YES_NO_OPTION);
                    if (answer != JOptionPane.YES_OPTION)
                        return Status.fromSuccess();
                }
            }

            //move the data
            uriMoved_ = new URI[urisSibling_.size()];
            uriMoved_ = urisSibling_.toArray(uriMoved_);

            // The returned status keeps updating while the background thread runs.
            return DataCopyCommandBuilder.copyTo(move_, uriMoved_, sourceUpdateStatus, dataBaseDestination, dataBoard_);
        }

        public boolean isUndoable() {
            return move_;
        }

        public Status undo() {
            // A move is reported as undoable but returns null, so callers must handle a null status.
            return null;
        }

        public Object[] getInput() {
            return null;
        }

        public Object getOutput() {
            return null;
        }
    }
}
