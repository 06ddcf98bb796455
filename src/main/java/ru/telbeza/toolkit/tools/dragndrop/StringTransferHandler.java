package ru.telbeza.toolkit.tools.dragndrop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler that moves or copies data as a string: subclasses turn the component's
 * selection into a string, take in a dropped or pasted string, and clean up after a move.
 */
public abstract class StringTransferHandler extends TransferHandler {

    /**
     * @return the string standing for the component's data to transfer
     */
    protected abstract String exportString(JComponent c);

    /**
     * Takes in the string dropped or pasted on the component.
     */
    protected abstract void importString(JComponent c, String str);

    /**
     * Called when the export is done.
     *
     * @param remove true when the data was moved, so that the source must remove it
     */
    protected abstract void cleanup(JComponent c, boolean remove);

    @Override
    protected Transferable createTransferable(JComponent c) {
        // exportString is called when the transfer starts. Its string is all that gets
        // transferred.
        return new StringSelection(exportString(c));
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Both copy and move are offered. The action finally taken decides the remove flag passed
        // to cleanup.
        return COPY_OR_MOVE;
    }

    @Override
    public boolean importData(JComponent c, Transferable t) {
        // Data without a string flavor is refused before its data is asked for.
        if (canImport(c, t.getTransferDataFlavors())) {
            try {
                // The string flavor's data is a String, so the cast holds.
                String str = (String) t.getTransferData(DataFlavor.stringFlavor);
                importString(c, str);
                return true;
            } catch (UnsupportedFlavorException | IOException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        // Runs for every finished export. remove is true only for a move; a copy or a cancelled
        // drag gives false.
        cleanup(c, action == MOVE);
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        for (DataFlavor flavor : flavors) {
            if (DataFlavor.stringFlavor.equals(flavor)) {
                return true;
            }
        }
        return false;
    }
}
