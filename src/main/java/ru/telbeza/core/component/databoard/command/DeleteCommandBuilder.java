/*
 * Builds a command that hands the selected URIs to the context's TrashOwnerI for deletion.
 * isApplicableTo and buildCommand apply the same test: both a trash owner and a non-empty
 * selection must be present. The selection is copied into an array when the command is built, and
 * DeleteCommand's execute passes that array to the trash owner's delete and returns its Status.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.event.KeyEvent;
import java.net.URI;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.trash.TrashOwnerI;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Command that delete the data pointed by the selection (uri list in selection).
 * Warning : the Object in the selection MUST ALL be uris.
 *
 */
public class DeleteCommandBuilder extends CommandBuilder {

    public DeleteCommandBuilder() {
        init();
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        // Unchecked cast: every selected element must be a URI, or the later toArray into a URI
        // array throws ArrayStoreException.
        SelectionI<URI> selection = (SelectionI<URI>) context.getInput(SelectionI.class);
        TrashOwnerI trashOwner = context.getInput(TrashOwnerI.class);
        return ((trashOwner != null) && (selection != null) && (selection.getMultipleSelection().size() > 0));
    }

    @Override
    public CommandI buildCommand(ContextI context) {
        SelectionI<URI> selection = (SelectionI<URI>) context.getInput(SelectionI.class);
        TrashOwnerI trashOwner = context.getInput(TrashOwnerI.class);
        // Copies the selection when the command is built, so later selection changes do not affect
        // it.
        return ((trashOwner != null) && (selection != null) && (selection.getMultipleSelection().size() > 0)) ?
                (new DeleteCommand(selection.getMultipleSelection().toArray(new URI[0]), trashOwner)) : null;
    }

    private void init() {
        setLabel(Translator.translate("DELETE"));
        setImage(ImageIconService.getGaiaIcon("delete.png").getImage());
        setDescription(Translator.translate("DELETES_PERMANENTLY_THE_SELECTED_URIS"));
    }

    @Override
    public KeyStroke getKeyStroke() {
        // Bound to Shift+Delete.
        return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_DOWN_MASK);
    }

    //___________________________________________________________
    //___________________________________________________________
    // INNER CLASS
    //___________________________________________________________
    //___________________________________________________________

    private static class DeleteCommand implements CommandI {
        private URI[] urisToDelete_;
        private TrashOwnerI trash_;

        public DeleteCommand(URI[] uris, TrashOwnerI trash) {
            urisToDelete_ = uris;
            trash_ = trash;
        }

        public Status execute() {
            // The outcome is whatever Status the trash owner returns.
            return trash_.delete(urisToDelete_);
        }

        public boolean isUndoable() {
            return false;
        }

        public Status undo() {
            // Does nothing and reports success; isUndoable returns false, so undo is not expected
            // to be called.
            return Status.fromSuccess();
        }

        public Object[] getInput() {
            // Index 0 holds the URIs, index 1 is null and index 2 is the trash owner.
            return new Object[]{urisToDelete_, null, trash_};
        }

        public Object getOutput() {
            return null;
        }
    }
}
