/*
 * Command builder for the adaptor connectors. buildCommand reads the URIs of the current selection
 * from the context but returns null, getKeyStroke binds no key, and isApplicableTo reports false
 * for every context. The inner SpreadSheetCommand opens a new spreadsheet window and loads each of
 * its URIs into it.
 */
package ru.telbeza.core.integration.protocol;

import java.net.URI;

import javax.swing.KeyStroke;

import ru.telbeza.core.component.dataspreadsheet.SpreadSheetAppli;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.SelectionI;

/**
 * Defines the commandbuilder for the Adaptor connectors.
 * 
 */
public class AdaptorCommandBuilder extends CommandBuilder {

  
    /** 
     * {@inheritDoc}.
     * 
     */
    public CommandI buildCommand(ContextI context) {
        // The selection is looked up by its SelectionI type, and when the context holds none, uris
        // stays null.
        SelectionI<URI> selection = context.getInput(SelectionI.class);
        URI[] uris = null;
        if(selection != null) {
            // Passing a zero-length array makes toArray allocate a URI array sized to the
            // selection.
            uris = selection.getMultipleSelection().toArray(new URI[0]);
        }
        
        return null;
    }

    /** 
     * {@inheritDoc}.
     * 
     */
    public KeyStroke getKeyStroke() {
        return null;
    }

    /** 
     * {@inheritDoc}.
     * 
     */
    public boolean isApplicableTo(ContextI context) {
        return false;
    }
    /** 
     * The spreadsheetcommand.
     * 
     *
     */
    private class SpreadSheetCommand implements CommandI {
        /** The uris to open. */
        private URI[] uris_;
        
        /**
         * Creates a spreadsheetcommand
         * 
         * @param uris The uris to open.
         */
        public SpreadSheetCommand(URI[] uris) {
            // The array is kept as given; a null array is accepted and skipped in execute.
            uris_ = uris;
        }
        
        /** 
         * {@inheritDoc}.
         * 
         */
        public Status execute() {
            // The window is created and shown before any URI is loaded, so every URI opens into a
            // window that is already visible.
            SpreadSheetAppli spreadSheetAppli = new SpreadSheetAppli();
            spreadSheetAppli.setVisible(true);
            if(uris_!= null) {
                for(URI uri : uris_) {
                    // Each URI is first mapped through IOBuilder's getPublicURI, and the result is
                    // what gets opened.
                    spreadSheetAppli.open(IOBuilder.instance().getPublicURI(uri));
                }
            }
            
            return Status.fromSuccess();
        }

        /** 
         * {@inheritDoc}.
         * 
         */
        public boolean isUndoable() {
            // The command reports itself as not undoable; undo and the accessors below carry no
            // data and return null.
            return false;
        }

        /** 
         * {@inheritDoc}.
         * 
         */
        public Status undo() {
            return null;
        }

        /** 
         * {@inheritDoc}.
         * 
         */
        public Object[] getInput() {
            return null;
        }

        /** 
         * {@inheritDoc}.
         * 
         */
        public Object getOutput() {
            return null;
        }
    }
}
