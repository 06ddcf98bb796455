package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;

/**
 * Wrap the object SelectedDataObject into a Transferable envelope
 * 
 * 
 */
public class TransferableSelectedDataObject implements Transferable, ClipboardOwner
{
    private static final Logger LOGGER = Logger.getLogger(TransferableSelectedDataObject.class);
    
    /**
     * The serialized-object MIME type with a class parameter makes the flavor carry
     * SelectedDataObject itself.
     */
    private static String mimeType_ = DataFlavor.javaSerializedObjectMimeType + ";class=" + SelectedDataObject.class.getName();
    
    public static DataFlavor selectedDataFlavor_;
    static
    {
        try
        {
            // If SelectedDataObject cannot be loaded, the error is only logged and the flavor
            // stays null, which leaves a null entry in supportedFlavor_.
            selectedDataFlavor_ = new DataFlavor(mimeType_);
        }
        catch (ClassNotFoundException e)
        {
            LOGGER.error("Cannot instanciate the DataFlavor with the mimeType: " + mimeType_, e);
        }
    }
    
    /** The flavors supported by this class */
    private static final DataFlavor[] supportedFlavor_ = {selectedDataFlavor_, DataFlavor.stringFlavor};

    /** The Object that encapsulate the data that has been selected and copied */
    private SelectedDataObject selectedData_;
    
    
    /**
     * Constructor with parameters
     * 
     * @param selectedCols the selected columns
     * @param selectedRows the selected rows
     * @param tableModel the spreadsheet data model.
     */
    public TransferableSelectedDataObject(SpreadSheetTableModel tableModel, int[] selectedRows, int[] selectedCols)
    {
        // The selection indexes are passed to SelectedDataObject as they are; rows come before
        // columns here, while the javadoc lists columns first.
        this.selectedData_ = new SelectedDataObject(tableModel, selectedRows, selectedCols);
    }
    
    /**
     * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
     * 
     * @return the supported flavour.
     */
    public DataFlavor[] getTransferDataFlavors() 
    {
        return supportedFlavor_;
    }

    
    /**
     * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
     * 
     * @param flavor the flavor for which the support must be check.
     * 
     * @return <code>true</code> if the flavor is supported, <code>false</code> otherwise.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) 
    {
        // A null flavor throws NullPointerException here, because equals is called on the
        // argument.
        return flavor.equals (selectedDataFlavor_) || flavor.equals(DataFlavor.stringFlavor);
    }

    
    
    /**
     * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
     * 
     * @param flavor the flavor for which data must be retrieved.
     * 
     * @return the object containing the selected data from the spreadsheet.
     * 
     * @throws UnsupportedFlavorException
     * @throws IOException
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException 
    {
        if (flavor.equals(DataFlavor.stringFlavor))
        {
            // The string flavor returns the toString form of the selection, so other applications
            // receive plain text.
            return this.selectedData_.toString();
        }
        else if (flavor.equals(selectedDataFlavor_) )
        {
            // The same instance is returned on every call, so every reader shares one object.
            return this.selectedData_;
        }
        else
        {
            throw new UnsupportedFlavorException(flavor);
        }
    }
    
    
    /**
     * Losing ownership only logs a message; the selection data stays referenced.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) 
    {
        LOGGER.debug("Lost ownership");
    }

}
