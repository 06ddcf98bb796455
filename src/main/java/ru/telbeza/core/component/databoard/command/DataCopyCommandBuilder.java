/*
 * Builds a drag-and-drop command that copies URIs into a data source of a DataBoard, and holds two
 * static helpers that DataMoveCommand also uses. isApplicableTo and buildCommand both read the
 * destination data source, the DataBoard and a DndDataProviderI of URI strings from the context.
 * isApplicableTo checks those strings with isValid, while buildCommand passes them to
 * DataCopyCommand. isValid turns the strings into URIs, and copyTo then transfers them on a
 * background thread. copyTo blocks the board's input before that thread starts and returns at once
 * with the Status the thread keeps updating.
 */
package ru.telbeza.core.component.databoard.command;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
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
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.utils.Translator;

/**
 * Builds the command that copies dropped data into a data source of a {@link DataBoard}.
 *
 */

public class DataCopyCommandBuilder extends CommandBuilder {

    private static Logger LOGGER = Logger.getLogger(DataCopyCommandBuilder.class);
    /**
     * The order matters: getInput(formalParam) fills an array in this order, so index 0 is cast to
     * DataSourceI and index 1 to DataBoard throughout this class.
     */
    private static Class[] formalParam = new Class[]{DataSourceI.class, DataBoard.class};

    public DataCopyCommandBuilder() {
        // Sets the label, icon and description once, when the builder is created.
        init();
    }

    /**
     * Pasting data may be quite long so we say that this command may take time to be executed.
     */
    public boolean hasIOLatency(ContextI context) {
        // Returns true whatever the context, so callers always treat this command as possibly
        // slow.
        return true;
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        Object[] actualParameters = context.getInput(formalParam);
        // A null array means the context could not supply both the DataSourceI and the DataBoard.
        if (actualParameters == null) return false;
        // Unchecked cast: the provider's drag-and-drop data is assumed to be an array of URI
        // strings.
        DndDataProviderI<String[]> provider = (DndDataProviderI<String[]>) context.getInput(DndDataProviderI.class);
        if (provider == null) return false;
        String[] urisString = provider.getDndData();

        if (urisString == null) return false;

        Status st = new Status();
        // The returned URI array is discarded; only the Status that isValid fills decides whether
        // the command applies.
        isValid(urisString, (DataBoard) actualParameters[1], (DataSourceI) actualParameters[0], st);

        return !st.hasFailed();
    }

    @Override
    public CommandI buildCommand(ContextI context) {
        Object[] actualParameters = context.getInput(formalParam);
        // Repeats the checks of isApplicableTo, so a call made without that check returns null
        // instead of failing.
        if (actualParameters == null) return null;

        DndDataProviderI<String[]> provider = (DndDataProviderI<String[]>) context.getInput(DndDataProviderI.class);
        if (provider == null) return null;
        String[] urisString = provider.getDndData();
        if (urisString == null) return null;
        try {
            return new DataCopyCommand(urisString, (DataSourceI) actualParameters[0], (DataBoard) actualParameters[1]);
        } catch (Exception e) {
            LOGGER.error("Failed to build copy command", e);
            return null;
        }
    }

    private void init() {
        setLabel(Translator.translate("COPY_HERE"));
        // The icon is looked up relative to this class's package, under images/copy.png.
        setImage(new ImageIcon(DataCopyCommandBuilder.class.getResource("images/copy.png")).getImage());
        setDescription(Translator.translate("COPY_AND_PASTE_THE_SELECTION"));
    }

    /**
     * Check if the given strings are valid URIs.
     * A single URI is fully checked against the destination; several URIs are only checked
     * to be well-formatted with a known protocol.
     *
     * @param urisString            data to export
     * @param dataBoard             the main databoard
     * @param dataSourceDestination the destination data source
     * @param status                be careful : this field is filled by this method, even if it is filled with a success
     * @return urisToPaste
     */
    public static URI[] isValid(String[] urisString, DataBoard dataBoard, DataSourceI dataSourceDestination, Status status) {

        // Stays null on every failure path, so a null return always means the data cannot be
        // pasted.
        URI[] urisToPaste = null;

        // If only one URI, then test it.
        int uriCount = urisString.length;
        // One string gets the full check against the destination; any other count, including zero,
        // takes the format-only branch below.
        if (uriCount == 1) {// Check if it is a goodURI
            try {
                // Like the multi-URI branch, the single URI is trimmed, so surrounding
                // whitespace does not make it fail to parse.
                URI uriSource = new URI(urisString[0].trim());
                // The destination must be a DBDataSource, or this cast throws ClassCastException.
                CheckDataCtrl.checkData(uriSource, (DBDataSource) dataSourceDestination, status, true);
                if (status.isOK()) {
                    urisToPaste = new URI[]{uriSource};
                } else {
                    // On a failed check the Status keeps the message written by checkData, and
                    // only that short message is logged.
                    LOGGER.error(status.getShortMsg());
                    return null;
                }
            } catch (URISyntaxException e) {
                // A string that does not parse as a URI is a failure of type ILLEGAL_PARAMETER.
                status.setFailure(Translator.translate("NO_PASTE_THE_CLIPBOARD_DOESNT_CONTAIN_URI"), Status.ILLEGAL_PARAMETER);
                return null;
            }
        } else {// Several uris to paste, then only check that the URIs are well-formatted.
            // With zero strings this gives an empty array and leaves the Status untouched. For
            // example, ["file:/a", " file:/b "] gives two URIs in input order, after trimming.
            urisToPaste = new URI[uriCount];
            for (int i = 0; i < uriCount; i++) {//build data to copy
                // Are they valid URIs with a known protocol ?
                try {
                    URI uriSource = new URI(urisString[i].trim());

                    String scheme = uriSource.getScheme();
                    // A relative URI such as "a/b" has no scheme and is rejected, as is any scheme
                    // that has no protocol registered in IOBuilder.
                    if ((scheme == null) || (IOBuilder.instance().getProtocol(scheme) == null)) {
                        status.setShortMsg(Translator.translate("THE_SOURCE_DATA_IS_NOT_URI"));
                        return null;
                    }

                    // Index i of the result always matches urisString[i], because the method
                    // returns on the first bad entry.
                    urisToPaste[i] = uriSource;
                } catch (URISyntaxException e) {
                    status.setFailure(Translator.translate("THE_SOURCE_DATA_IS_NOT_URI"), Status.ILLEGAL_PARAMETER);
                    return null;
                }
            }
        }
        return urisToPaste;
    }

    /**
     * Copy URIs to a {@link DataBase} in a background thread.
     *
     * @param move                 If true, then data are moved from their original location.
     * @param validURIs            URIs to copy or move
     * @param sourceUpdateStatus   to display progress information.
     * @param dataBaseDestination  DataBase when the URIs will be copied/moved to
     * @param dataBoard            main dataBoard whose input is blocked and used as parent of error dialogs
     * @return the status updated during the copy
     */
    public static Status copyTo(boolean move, URI[] validURIs, Status sourceUpdateStatus, DataBase dataBaseDestination, DataBoard dataBoard) {

        // Final copies of the parameters, so the anonymous Runnable below can capture them.
        final boolean move_ = move;
        final URI[] validURIs_ = validURIs;
        final Status sourceUpdateStatus_ = sourceUpdateStatus;
        final DataBase dataBaseDestination_ = dataBaseDestination;
        final DataBoard dataBoard_ = dataBoard;

        Runnable r = new Runnable() {

            /**
             * Copy each URI too the targeted DataBase.
             */
            public void run() {
                // With a null array the thread does nothing and the Status stays as the caller
                // passed it.
                if (validURIs_ != null) {
                    int validURICount = validURIs_.length;
                    // Each URI adds an equal share of progress. With 4 URIs the share is 0.25, and
                    // progress goes from 0.05 to 0.25, 0.5, 0.75 and 1.0 as each copy ends.
                    float progressRange = 1.0f / validURICount;
                    sourceUpdateStatus_.setProgress(0.05f);
                    URI uriSource;

                    // Holds the distinct source DataBases; they are refreshed after the loop, and
                    // only for a move.
                    List<DataBase> dataBaseSourceToUpdate = new ArrayList<DataBase>();
                    for (int i = 0; i < validURICount; i++) {
                        uriSource = validURIs_[i];
                        sourceUpdateStatus_.setShortMsg(Translator.translate("COPYING") + " " + uriSource);

                        // The decoded source configuration, together with the source's resource
                        // info, determines the destination's local configuration and URI.
                        URIConfig uriConfigSource = IOBuilder.instance().getURIEncoder(uriSource).decode(uriSource);

                        DBConfig dbConfig = DataBaseManager.instance().getDBConfig(uriSource);
                        DataBase dataBaseSource = DataBaseManager.instance().getDataBase(dbConfig);

                        // Uses equals, so a DataBase shared by several URIs is notified only once.
                        if (!dataBaseSourceToUpdate.contains(dataBaseSource))
                            dataBaseSourceToUpdate.add(dataBaseSource);

                        URIConfig uriConfigDest = dataBaseDestination_.createLocalURIConfig(uriConfigSource, dataBaseSource.getResourceInfo(uriConfigSource));
                        URI uriDestination = dataBaseDestination_.createURI(uriConfigDest);

                        // If source and destination share a protocol name, the resource handler
                        // copies or moves the data directly. Otherwise the data is streamed from a
                        // reader into a writer.
                        if (dataBaseSource.getProtocol().getName().equals(dataBaseDestination_.getProtocol().getName())) {
                            ResourceHandlerI h = null;
                            try {
                                h = IOBuilder.instance().getResourceHandler(uriSource);
                            } catch (IOException ex) {
                                LOGGER.error(ex);
                                // Ends the thread after only logging: the Status gets no message
                                // and nothing is notified.
                                return;
                            }

                            try {
                                // Thread.interrupted also clears the flag. It is only checked
                                // here, before each same-protocol transfer.
                                if (Thread.interrupted())
                                    return;

                                if (move_)
                                    h.moveDataResourceTo(uriDestination);
                                else
                                    h.copyDataResourceTo(uriDestination);
                            } catch (IOException e) {
                                // Each transfer failure writes the message into the Status and
                                // shows a modal error dialog. It then refreshes the destination
                                // and stops, so the remaining URIs are skipped.
                                sourceUpdateStatus_.setShortMsg(HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("PASTE_ERROR"), e.getMessage()));
                                JOptionPane.showMessageDialog(dataBoard_.getGUI().getParent(), HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("PASTE_ERROR"), e.getMessage()), Translator.translate("CANNOT_PASTE"), JOptionPane.ERROR_MESSAGE);
                                dataBaseDestination_.notifyContentHasChanged();
                                return;
                            }
                        } else {
                            ReaderI reader = null;
                            try {
                                reader = IOBuilder.instance().getReader(uriSource);
                            } catch (IOException e) {
                                sourceUpdateStatus_.setShortMsg(HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("PASTE_ERROR"),
                                        Translator.translate("CANNOT_PASTE_CANNOT_GET_THE_READER_FOR_THE_SOURCE_URI") + " : " + uriSource));
                                JOptionPane.showMessageDialog(dataBoard_.getGUI().getParent(), HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("PASTE_ERROR"),
                                                Translator.translate("CANNOT_PASTE_CANNOT_GET_THE_READER_FOR_THE_SOURCE_URI") + " : " + uriSource),
                                        Translator.translate("CANNOT_PASTE"), JOptionPane.ERROR_MESSAGE);
                                dataBaseDestination_.notifyContentHasChanged();
                                return;
                            }

                            WriterI writer = null;
                            try {
                                writer = IOBuilder.instance().getWriter(uriDestination);
                            } catch (IOException e) {
                                sourceUpdateStatus_.setShortMsg(HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("PASTE_ERROR"),
                                        Translator.translate("CANNOT_PASTE_CANNOT_GET_THE_READER_FOR_THE_SOURCE_URI") + " : " + uriDestination));
                                JOptionPane.showMessageDialog(dataBoard_.getGUI().getParent(), HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("PASTE_ERROR"),
                                                Translator.translate("CANNOT_PASTE_CANNOT_GET_THE_READER_FOR_THE_SOURCE_URI") + " : " + uriDestination),
                                        Translator.translate("CANNOT_PASTE"), JOptionPane.ERROR_MESSAGE);
                                dataBaseDestination_.notifyContentHasChanged();
                                return;
                            }

                            try {
                                // pipe connects the source reader to the destination writer, and
                                // dumpData performs the transfer.
                                writer.pipe(reader).dumpData();
                            } catch (IOException e) {
                                LOGGER.error("Cannot paste data", e);
                                sourceUpdateStatus_.setShortMsg(HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("PASTE_ERROR"), Translator.translate("CANNOT_PASTE_DATA")));
                                JOptionPane.showMessageDialog(dataBoard_.getGUI().getParent(), HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("PASTE_ERROR"), Translator.translate("CANNOT_PASTE_DATA") + e.getMessage()), Translator.translate("CANNOT_PASTE"), JOptionPane.ERROR_MESSAGE);
                                dataBaseDestination_.notifyContentHasChanged();
                                return;
                            }

                            // Across protocols, a move is a copy followed by deleting the source,
                            // and the delete only happens after the copy has succeeded.
                            if (move_) {
                                try {
                                    ResourceHandlerI h = IOBuilder.instance().getResourceHandler(uriSource);
                                    assert (h != null);
                                    h.deleteDataResource();
                                } catch (IOException e) {
                                    JOptionPane.showMessageDialog(dataBoard_.getGUI().getParent(),
                                            HTMLToolTipBuilder.fromTitleAndMultiLinesDetail(Translator.translate("PASTE_ERROR"), Translator.translate("CANNOT_REMOVE_THE_COPIED_DATA") + " : " + uriSource),
                                            Translator.translate("CANNOT_PASTE"), JOptionPane.ERROR_MESSAGE);
                                    // If the delete fails, the thread stops without refreshing the
                                    // destination or the sources.
                                    return;
                                }

                            }

                        }

                        //update source status
                        sourceUpdateStatus_.setProgress((i + 1) * progressRange);
                    }
                    // The destination is refreshed once, after every URI has been transferred.
                    dataBaseDestination_.notifyContentHasChanged();

                    if (move_) {//need to update source dataBases
                        // Only a move changes the sources, so only then are their DataBases
                        // refreshed.
                        for (DataBase db : dataBaseSourceToUpdate) {
                            db.notifyContentHasChanged();
                        }
                    }
                }
            }
        };
        Thread th = new Thread(r, "copyTo");
        // Input is blocked before the thread starts, so the board takes no input during the
        // transfer.
        dataBoard_.getGUIInputLocker().setInputBlocking(true);
        th.start();
        // Returns right away: the final outcome is only seen later, in this same Status object.
        return sourceUpdateStatus_;
    }

    @Override
    public KeyStroke getKeyStroke() {
        // No keyboard shortcut; the command is reached by drag and drop.
        return null;
    }
}
