package ru.telbeza.core.component.databoard.command;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * The Class RefreshCommandBuilder.
 *
 * Builds a command to refresh the data board.
 */
public class RefreshCommandBuilder extends CommandBuilder {

    /** The Constant formalParam which defines contract to build the command. */
    private static Class[] formalParam = { DataBoard.class };

    /**
     * Instantiates a new refresh command builder.
     */
    public RefreshCommandBuilder(){
        init();
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#isApplicableTo(ru.telbeza.core.foundation.command.ContextI)
     */
    @Override
    public boolean isApplicableTo(ContextI context)
    {
        // Applicable whenever the context holds a data board.
        Object[] actualParameters = context.getInput(formalParam);        
        return (actualParameters != null);
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#buildCommand(ru.telbeza.core.foundation.command.ContextI)
     */
    @Override
    public CommandI buildCommand(ContextI context)
    {
        Object[] actualParameters = context.getInput(formalParam); 
        return (actualParameters == null ? null : new RefreshCommand( (DataBoard)actualParameters[0]) );
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#getKeyStroke()
     */
    @Override
    public KeyStroke getKeyStroke()
    {
        // F5 with no modifiers.
        return KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
    }

    /**
     * Initialises the command builder.
     */
    private void init() {
        setLabel(Translator.translate("REFRESH"));
        setImage(ImageIconService.getGaiaIcon("refresh.png").getImage());
        setDescription(Translator.translate("REFRESH_THE_PANEL"));        
    }

    /**
     * Defines a command to refresh the data board.
     */
    private static class RefreshCommand implements CommandI {

        private DataBoard dataBoard_;

        /**
         * Instantiates a new refresh command.
         *
         * @param dataBoard the data board to refresh
         */
        public RefreshCommand(DataBoard dataBoard) {
            super();
            this.dataBoard_         = dataBoard;            
        }

        /* (non-Javadoc)
         * @see ru.telbeza.core.foundation.command.CommandI#execute()
         */
        @Override
        public Status execute()
        {       
            // The boolean argument to refresh is always true from this command.
            dataBoard_.refresh(true);       
            return Status.fromSuccess();
        }

        @Override
        public boolean isUndoable() {
            // A refresh has no state to restore.
            return false;
        }

        @Override
        public Status undo() {
            return null;
        }

        @Override
        public Object[] getInput()
        {
            return new Object[] { dataBoard_ };
        }

        @Override
        public Object getOutput()
        {
            return null;
        }
    }
}
