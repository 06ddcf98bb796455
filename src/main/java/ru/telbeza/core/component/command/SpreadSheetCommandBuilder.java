/*
 * Offers a spreadsheet command that is always applicable. Each execute creates and shows a new
 * SpreadSheetAppli. When the context held a selection, every selected URI is opened in it after
 * mapping through IOBuilder's getPublicURI.
 */
package ru.telbeza.core.component.command;

import java.net.URI;

import javax.swing.KeyStroke;

import ru.telbeza.core.component.dataspreadsheet.SpreadSheetAppli;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class SpreadSheetCommandBuilder extends CommandBuilder {


    public SpreadSheetCommandBuilder() {
	init();
    }

    public boolean isApplicableTo(ContextI context) {
	return true;
    }

    /**
     * Without a selection the URI array stays null, and execute then opens an empty spreadsheet.
     */
    public CommandI buildCommand(ContextI context) {
	SelectionI<URI> selection = context.getInput(SelectionI.class);
	URI[] uris = null;
	if (selection != null) {
	    uris = selection.getMultipleSelection().toArray(new URI[0]);
	}
	return new SpreadSheetCommand(uris);
    }

    private void init() {
	setLabel(Translator.translate("SPREAD_SHEET"));
	setImage(ImageIconService.getGaiaIcon("spreadsheet_new.png").getImage());
	setDescription(Translator.translate("LAUNCH_THE_SPREADSHEET_APP_WHICH_CAN_VIEW_DATA_IN_TABLE"));
	setCommandClass("Office");
    }

    public KeyStroke getKeyStroke() {
	return null;
    }

    private class SpreadSheetCommand implements CommandI {
	private URI[] uris_;

	public SpreadSheetCommand(URI[] uris) {
	    uris_ = uris;
	}

	/**
	 * A new application instance is made on every call, so running the command twice gives two
	 * independent windows.
	 */
	public Status execute() {
	    SpreadSheetAppli spreadSheetAppli = new SpreadSheetAppli();
	    // The window is made visible before any file is opened, and files open in selection order.
	    spreadSheetAppli.setVisible(true);
	    if (uris_ != null) {
		for (URI uri : uris_) {
		    // Each URI is translated by getPublicURI before being handed to the spreadsheet rather
		    // than passed as selected.
		    spreadSheetAppli.open(IOBuilder.instance().getPublicURI(uri));
		}
	    }
	    return Status.fromSuccess();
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
    
}
