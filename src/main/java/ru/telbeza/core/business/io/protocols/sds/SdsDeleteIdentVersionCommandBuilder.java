/*
 * Builds a delete command for the items selected in a filtering view's "Ident" or "Version"
 * column, picked by the constructor flag. isApplicableTo needs a FilteringContext that has a
 * TrashOwnerI input and a non-empty selection in that column, and buildCommand returns null
 * otherwise. The command collects the "URI" values of all selected elements and passes them to the
 * trash owner in one delete call. It then clears that column's selection and cannot be undone.
 */
package ru.telbeza.core.business.io.protocols.sds;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.component.trash.TrashOwnerI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class SdsDeleteIdentVersionCommandBuilder extends CommandBuilder
{
    /**
     * True targets the "Ident" column, false the "Version" column; both the applicability check
     * and the command read it.
     */
    private boolean ident_;
    
    public SdsDeleteIdentVersionCommandBuilder(boolean ident) {
        // init sets only label, image and description, so calling it before ident_ is assigned
        // does not matter.
        init();
        ident_ = ident;
    }

    @Override
    public CommandI buildCommand(ContextI context) {
        // The cast cannot fail, because isApplicableTo returns true only for a FilteringContext.
        return isApplicableTo(context) ? new DeleteIdentVersionCommand((FilteringContext)context) : null;
    }

    @Override
    public KeyStroke getKeyStroke() {
        return null;
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        if (context instanceof FilteringContext) {
            FilteringContext filteringC = (FilteringContext)context;
            TrashOwnerI trash = filteringC.getInput(TrashOwnerI.class);
            if (trash != null) {
                ElementViewerModel selectionModel;
                if (ident_) {
                    selectionModel = filteringC.getSelection("Ident");
                }
                else  {
                    selectionModel = filteringC.getSelection("Version");
                }
                // A null or empty content map means there is nothing to delete, so the builder is
                // not applicable.
                Map<String, ElementModelI> sel = selectionModel.getContentMap();
                if (sel != null && sel.size() > 0)
                    return true;
            }
        }
        return false;
    }

    private void init() {
        // No label text; the command is shown by its delete icon and its translated description.
        setLabel("");
        setImage(ImageIconService.getGaiaIcon("delete.png").getImage());
        setDescription(Translator.translate("REMOVE_THE_SELECTED_ITEMS"));
    }
    
    /**
     * Inner class, so it reads the enclosing builder's ident_ flag to choose the column.
     */
    private class DeleteIdentVersionCommand implements CommandI 
    {
        private FilteringContext filteringContext_;
        
        public DeleteIdentVersionCommand(FilteringContext context) {
            filteringContext_ = context;
        }
        
        @Override
        public Status execute() {
            ElementViewerModel emv;
            if (ident_) {
                emv = filteringContext_.getSelection("Ident");
            }
            else {
                emv = filteringContext_.getSelection("Version");
            }
            TrashOwnerI trash = filteringContext_.getInput(TrashOwnerI.class);
            // The map is used without a null check, relying on the non-empty selection confirmed
            // by isApplicableTo before the command is built.
            Map<String, ElementModelI> identContent = emv.getContentMap();
            Iterator<ElementModelI> iterator = identContent.values().iterator();
            List<URI> selection = new ArrayList<URI>();
            while (iterator.hasNext()) {
                ElementModelI em = iterator.next();
                // One element can contribute several URIs; a SdsDataDescriptionTypeWrapper
                // grouping three descriptors adds three entries.
                List<URI> propertyList = em.getProperty("URI", URI.class);
                selection.addAll(propertyList);
            }
            // All URIs go to the trash owner in a single call, and the command reports success
            // whatever that call does.
            trash.delete(selection.toArray());
            if (ident_) {
                // Clearing the selection leaves the column empty, so isApplicableTo returns false
                // until something is selected again.
                filteringContext_.removeSelection("Ident");
            }
            else {
                filteringContext_.removeSelection("Version");
            }
            return Status.fromSuccess();
        }

        @Override
        public Object[] getInput() {
            return null;
        }

        @Override
        public Object getOutput() {
            return null;
        }

        @Override
        public boolean isUndoable() {
            // Not undoable, and undo returns null.
            return false;
        }

        @Override
        public Status undo() {
            return null;
        }
        
    }
}
