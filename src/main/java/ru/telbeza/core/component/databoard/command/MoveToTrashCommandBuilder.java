package ru.telbeza.core.component.databoard.command;

import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.trash.TrashOwnerI;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.utils.Translator;

/**
 * Creates undoable moveToTrash command on a data-board
 * selection.
 *
 */
public class MoveToTrashCommandBuilder extends CommandBuilder {
    /**
     * The order here fixes the indices used below: 0 is the selection, 1 the data-board, 2 the
     * trash owner.
     */
    private static Class[] formalParam = new Class[]{SelectionI.class, DataBoard.class, TrashOwnerI.class};
    
    /**
     * A simple constructor for MoveToTrashCommandBuilder.
     * 
     */
    
    public MoveToTrashCommandBuilder(){
        super();
        init();
    }
    
   /**
     * Specifies whether is applicable command or not. 
     * 
     * @param context The context is not null and contains 
     *         SelectionI, DataBoard and TrashOwnerI.
     * @return true if selected resource exists.
     */
    
    @Override
    public boolean isApplicableTo(ContextI context) {
        // Null means the context could not supply every parameter in formalParam.
        Object[] actualParameters = context.getInput(formalParam);
        return actualParameters != null && ((SelectionI) actualParameters[0]).getMultipleSelection().size() > 0;
    }
     /**
     * Creates a command on removing given files to the recycle bin.
     *
     * @param  context 
     *         provides input parameters to the command builder.
     * @return an undoable command.
     */

    @Override
    public CommandI buildCommand(ContextI context) {
        Object[] actualParameters = context.getInput(formalParam);
        // Builds the command only under the same condition as isApplicableTo. The selection is
        // copied into a new URI array at build time.
        return actualParameters != null && ((SelectionI) actualParameters[0]).getMultipleSelection().size() > 0
                ? new MoveToTrashCommand((URI[]) ((SelectionI) actualParameters[0]).getMultipleSelection().
                        toArray(new URI[0]), (DataBoard) actualParameters[1],
                        (TrashOwnerI) actualParameters[2]) : null;
    }

    private void init() {
        setLabel(Translator.translate("MOVE_TO_TRASH"));
        setImage(new ImageIcon(MoveToTrashCommandBuilder.class.getResource("images/movetotrash.png")).getImage());
        setDescription(Translator.translate("MOVES_THE_SELECTED_URIS_TO_THE_TRASH"));
    }

    @Override
    public KeyStroke getKeyStroke() {
        // The plain Delete key, with no modifiers, triggers this command.
        return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    }

    /**
     * Implements the move2trash command.
     * 
     */
    private static class MoveToTrashCommand implements CommandI {

        private URI[] urisToDelete_;
        private DataBoard dataBoard_;
        private TrashOwnerI trash_;
        /**
         * A simple constructor for MoveToTrashCommand.
         * @param uris
         *        argument for uris to delete.
         * @param dboard
         *        argument for dboard.
         * @param trash
         *        argument for trash.
         */
        public MoveToTrashCommand(URI[] uris, DataBoard dboard, TrashOwnerI trash){
            urisToDelete_ = uris;
            dataBoard_ = dboard;
            trash_ = trash;
        }
        /**
         * Apply the undoable MoveToTrash command.
         * 
         * @see ru.telbeza.core.foundation.command.CommandI#execute()
         * @return
         *        status.
         */
        
        @Override
        public Status execute() {
            // Nothing is trashed or refreshed unless the user confirms. Success is returned either
            // way.
            if(trash_.askConfirmation(dataBoard_.getParentGUI(), Translator.translate("DO_U_REALLY_WANT_MOVE_THESE_ITEMS_TO_THE_TRASH"), Translator.translate("MOVE_TO_TRASH"), Arrays.asList(urisToDelete_))){
                trash_.toTrash(urisToDelete_);                
                // The board is refreshed so the moved items disappear from view.
                dataBoard_.refresh(true);
            }
            return Status.DEFAULT_SUCCESS;
        }

        @Override
        public boolean isUndoable() {
            return true;
        }
        /**
         * Cancel previously executed MoveToTrash commands to the state before this commands was executed.
         * 
         * @see ru.telbeza.core.foundation.command.CommandI#undo()
         * @return status.
         */

        @Override
        public Status undo() {
            // Undo restores the same URIs without asking for confirmation, then refreshes
            // the data-board so the restored items appear again.
            trash_.restore(urisToDelete_);
            dataBoard_.refresh(true);
            return Status.DEFAULT_SUCCESS;
        }
        @Override
        public Object[] getInput() {
            return  new Object[]{urisToDelete_, dataBoard_, trash_};
        }
        @Override
        public Object getOutput() {
            return null;
        }
    }

}
