/*
 * Offers a paste command for a data source and a data board, driven by text on the system
 * clipboard. In both methods the clipboard text is read as plain text and split into one URI
 * string per line. isApplicableTo passes these strings to DataCopyCommandBuilder.isValid to decide
 * availability, and buildCommand wraps them in a DataCopyCommand. Each method reads the clipboard
 * separately.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.utils.Translator;

/**
 * The Class PasteCommandBuilder.
 *
 * Builds a command to paste a clipboard content.
 */
public class PasteCommandBuilder extends CommandBuilder {

    /** The Constant LOGGER. */
    private final static Logger LOGGER = Logger.getLogger(PasteCommandBuilder.class);

    /** The Constant formalParam which defines contract to build the command. */
    private static Class[] formalParam = { DataSourceI.class, DataBoard.class };

    /**
     * Instantiates a new paste command builder.
     */
    public PasteCommandBuilder() {
        init();
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#isApplicableTo(ru.telbeza.core.foundation.command.ContextI)
     */
    @Override
    public boolean isApplicableTo(ContextI context) {

        Object[] actualParameters = context.getInput(formalParam);
        if (actualParameters == null) {
            // Input not matching the formal parameters
            return false;
        }

        Status st = new Status();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        // The clipboard contents are fetched with a null requestor.
        Transferable tr = clipboard.getContents(null);
        String trData = null;
        try {
            // Only string content is used. Any other flavor is logged at info level and leaves
            // trData null.
            trData = (String) tr.getTransferData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException unsupportedFlavorException) {
            LOGGER.info("Cannot get transfer data from system clipboard ; unsupported flavor : " + unsupportedFlavorException.getMessage());
        } catch (IOException ioException) {
            LOGGER.error("Failed to get transfer data from system clipboard", ioException);
        }

        if (trData != null) {
            // data in the clipboard => is it valid ?
            String[] uriString = trData.split("\n");
            // isValid receives the board before the data source and reports problems through st;
            // whether st has failed decides the result.
            DataCopyCommandBuilder.isValid(uriString, (DataBoard) actualParameters[1], (DataSourceI) actualParameters[0], st);
        } else {
            // When there is no text, only a short message is set on st; the result then depends on
            // whether that marks st as failed.
            st.setShortMsg(Translator.translate("NO_DATA_IN_THE_CLIPBOARD"));
        }

        return !st.hasFailed();
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#buildCommand(ru.telbeza.core.foundation.command.ContextI)
     */
    @Override
    public CommandI buildCommand(ContextI context) {

        Object[] actualParameters = context.getInput(formalParam);
        if (actualParameters == null) {
            return null;
        }

        try {
            Status st = new Status();

            // retrieve the data in the clipboard
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Clipboard clipboard = toolkit.getSystemClipboard();
            Transferable tr = clipboard.getContents(null);
            String trData = null;
            try {
                trData = (String) tr.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException unsupportedFlavorException) {
                LOGGER.error(unsupportedFlavorException);
            } catch (IOException ioException) {
                LOGGER.error(ioException);
            }

            if (trData != null) {
                String[] uriString = trData.split("\n");
                // DataCopyCommand takes the data source before the board, the reverse of the order
                // used by isValid.
                return new DataCopyCommand(uriString, (DataSourceI) actualParameters[0], (DataBoard) actualParameters[1]);
            } else {
                // The missing-data message is logged, and null is returned below.
                st.setShortMsg(Translator.translate("NO_DATA_IN_THE_CLIPBOARD"));
                LOGGER.error(st.getShortMsg());
            }
        } catch (Exception e) {
            // Any other exception during the build is logged, and the method also ends by
            // returning null.
            LOGGER.error(e);
        }

        return null;
    }

    /**
     * Initialises the command builder.
     */
    private void init() {
        setLabel(Translator.translate("PASTE"));
        // The icon is loaded from images/paste.png, resolved relative to this class's package.
        setImage(new ImageIcon(PasteCommandBuilder.class.getResource("images/paste.png")).getImage());
        setDescription(Translator.translate("PASTE_THE_CLIPBOARD_CONTENT"));
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#getKeyStroke()
     */
    @Override
    public KeyStroke getKeyStroke() {
        // CTRL + V
        return KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
    }
}
