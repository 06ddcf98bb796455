/*
 * Offers a delete command only when the context is a FilteringContext with an XPS database and a
 * non-empty "Ident" selection. The command lists the selected idents in a confirmation dialog. On
 * confirmation it deletes them one by one through deleteIdentJ. If any deletion fails, it shows a
 * warning and returns an error; otherwise it clears the Ident selection.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.util.Arrays;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ConfirmationDialogs;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * A builder for the DeleteIdentCommand
 *
 */
public class DeleteIdentCommandBuilder extends CommandBuilder {

	/**
	 * Writes a trace line only when XpsClient.XPS_DEBUG is set.
	 */
	private static final Logger LOGGER = Logger.getLogger(DeleteIdentCommandBuilder.class);

    /**
     * Tries every ident even after one fails. Returns 0 if all deletions return 0, otherwise the
     * status of the last failing one. Example: statuses 0, 3, 0, 5 give 5. An empty selection
     * returns 0 without calling the database.
     */
    public int deleteIdentJ (ContextI context,
                             String project,
                             Integer size,
                             String[] selection) {
        if(XpsClient.XPS_DEBUG) {
			LOGGER.info("JXPS " +  "DeleteIdentCommandBuilder.deleteIdent call");
        }

        XpsDataBase db =XpsDataBase.getXpsDatabase(context);
        int finalStatus = 0;
        for (int i=0; i<selection.length; i++){
            String curIdent = selection[i];
            int status = db.deleteIdent(curIdent);
            if(status!=0) {
                finalStatus = status;
            }
        }
        return finalStatus;
    }

	public DeleteIdentCommandBuilder() {
		init();
	}

	/**
	 * Returns null when the command is not applicable; the database location is passed as the
	 * project name.
	 */
	public CommandI buildCommand(ContextI context) {
        CommandI ret = null;
        XpsDataBase xpsDB;

        if (isApplicableTo(context)) {
            xpsDB=XpsDataBase.getXpsDatabase(context);
            ret = new DeleteIdentCommand((FilteringContext)context,xpsDB.getLocation());
        }

		return ret;
	}

	public KeyStroke getKeyStroke() {
		return null;
	}

	/**
	 * True only when all checks pass; a null content map or an empty one yields false.
	 */
	public boolean isApplicableTo(ContextI context) {
		boolean ret = false;

        if(context instanceof FilteringContext){
            FilteringContext filteringC = (FilteringContext) context;
            XpsDataBase xpsDB=XpsDataBase.getXpsDatabase(context);
            if(xpsDB!=null) {
               ElementViewerModel selectionModel= filteringC.getSelection("Ident");
               Map<String,ElementModelI> sel = selectionModel.getContentMap();
               if(sel!=null) {
                  if(sel.size()>0) {
                     ret=true;
                  }
               }
            }
        } //filteringContext

		return ret;
	}

	private void init() {
		setLabel("");
		setImage(ImageIconService.getGaiaIcon("delete.png").getImage());
		setDescription(Translator.translate("REMOVE_THE_SELECTED_IDENTS"));
	}

    private class DeleteIdentCommand implements CommandI{
        private FilteringContext filteringContext_;
        private String projectName_;

		public DeleteIdentCommand(FilteringContext context,String projectName) {
			filteringContext_ = context;
            projectName_ =    projectName;
		}

		public Status execute() {
			ElementViewerModel emv= filteringContext_.getSelection("Ident");
            Map<String,ElementModelI> identContent= emv.getContentMap();
            // The order of the idents follows the key order of the selection map.
            String [] idents =
                 identContent.keySet().toArray(new String[0]);

            boolean answer = ConfirmationDialogs.showConfirmationDialog
              (filteringContext_.getContainer(), 
               Translator.translate("DO_U_REALLY_WANT_DELETE_SELECTED_IDENTS") + " ?",
               Translator.translate("CONFIRM"),
               Arrays.asList(idents), false,
               new DefaultListCellRenderer(), null);

            // If the user declines, nothing is deleted and success is still returned below.
            if(answer) {
                int ret=deleteIdentJ(filteringContext_,
                             projectName_,
                             identContent.size(),
                             idents);
                // The warning lists every selected ident, not only the failing ones, and the
                // selection is kept.
                if (ret != 0) {
                    ConfirmationDialogs.showWaringDialog
                    (filteringContext_.getContainer(),
                     Translator.translate("CAN_NOT_DELETE_THE_SELECTED_IDENTS"),
                     Translator.translate("WARNING"),
                     Arrays.asList(idents), new DefaultListCellRenderer());

                     return Status.fromError(Translator.translate("CAN_NOT_DELETE_IDENTS")); 
                } else {
                    // The selection is cleared only after every deletion returned 0.
                    filteringContext_.removeSelection("Ident");
                }
            }
			return Status.fromSuccess();
		}

		public Object[] getInput() {
			return null;
		}

		public Object getOutput() {
			return null;
		}

		/**
		 * The command is not undoable, and undo returns null.
		 */
		public Status undo() {
			return null;
		}

		public boolean isUndoable() {
			return false;
		}
	}	//DeleteIdentCommand

}
