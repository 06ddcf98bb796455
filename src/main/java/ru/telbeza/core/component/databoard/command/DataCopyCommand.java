package ru.telbeza.core.component.databoard.command;

import java.awt.Container;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.utils.Translator;

/**
 * A command that copies some URIs, with their siblings, to the DataBase of a data source (paste
 * and drop of a copy). Same checks as the move command, the sources are kept.
 */
class DataCopyCommand implements CommandI {
    private static final Logger LOGGER = Logger.getLogger(DataCopyCommand.class);

    /** The dropped URIs, without those already listed as siblings of an earlier one. */
    private List<URI> urisToCopy_;

    /** The siblings of every dropped URI, with no duplicates, in the order first seen. */
    private List<URI> urisSibling_;

    private DataSourceI dataSourceDestination_;

    private DataBoard dataBoard_;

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
        dataSourceDestination_ = dataSourceDestination;
        dataBoard_ = dataBoard;

        Status st = new Status();
        URI[] selectedURIs = DataCopyCommandBuilder.isValid(urisString, dataBoard_, dataSourceDestination_, st);
        if (st.hasFailed()) {
            throw new Exception(st.getShortMsg());
        }
        int uriCount = selectedURIs.length;
        List<URI> totalUris = new ArrayList<URI>(uriCount);
        List<URI> uriToCopy = new ArrayList<URI>(uriCount);
        for (int i = 0; i < uriCount; i++) {
            URI uriSource = selectedURIs[i];
            if (!totalUris.contains(uriSource)) {
                try {
                    uriToCopy.add(uriSource);
                    ResourceHandlerI h = IOBuilder.instance().getResourceHandler(uriSource);
                    List<URI> uris = h.getResourceSiblings();
                    for (URI uri : uris) {
                        if (!totalUris.contains(uri)) totalUris.add(uri);
                    }
                } catch (IOException e) {
                    LOGGER.error(e);
                }
            }
        }
        urisToCopy_ = uriToCopy;
        urisSibling_ = totalUris;
    }

    public Status execute() {
        Status sourceUpdateStatus = new Status();
        DataBase dataBaseDestination = DataBaseManager.instance().getDataBase((DBConfig) dataSourceDestination_.getConfig());

        if (urisSibling_.size() > 1) {
            // the user picks the data to paste among the siblings
            CheckData checkData = new CheckData((Container) dataBoard_.getGUI(), true, true, (DBDataSource) dataSourceDestination_);
            checkData.activate();
            checkData.setDataList(urisSibling_);
            checkData.getGUI().repaint();
            checkData.setVisible(true);

            CheckData.CheckDataModel checkDataModel = (CheckData.CheckDataModel) checkData.getModel();
            if (!checkDataModel.isCanPaste()) return sourceUpdateStatus;

            urisSibling_ = checkDataModel.getValidURIList();
            // only the dropped uris are kept
            for (Iterator<URI> it = urisSibling_.iterator(); it.hasNext();) {
                if (!urisToCopy_.contains(it.next())) it.remove();
            }
        } else {
            URI uriSource = urisSibling_.get(0);
            CheckDataCtrl.checkData(uriSource, (DBDataSource) dataSourceDestination_, sourceUpdateStatus, true);
            if (sourceUpdateStatus.hasFailed()) return sourceUpdateStatus;

            if (sourceUpdateStatus.getWarningType() == Status.RESOURCE_OVERWRITING) {
                int answer = JOptionPane.showConfirmDialog((Container) dataBoard_.getGUI(), Translator.translate("A_U_SURE_TO_OVERWRITE"),
                        Translator.translate("WARNING_OVERWRITE"), JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.NO_OPTION) return Status.fromSuccess();
            }
        }

        URI[] uriCopied = urisSibling_.toArray(new URI[urisSibling_.size()]);
        return DataCopyCommandBuilder.copyTo(false, uriCopied, sourceUpdateStatus, dataBaseDestination, dataBoard_);
    }

    public boolean isUndoable() {
        return false;
    }

    public Status undo() {
        return null;
    }

    public Object[] getInput() {
        return null;
    }

    public Object getOutput() {
        return null;
    }
}
