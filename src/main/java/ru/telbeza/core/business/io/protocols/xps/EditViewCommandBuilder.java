package ru.telbeza.core.business.io.protocols.xps;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * XPS Database EditViewCommandBuilder
 * 
 * This class provides the edit "View" function for the application
 * workspace. It is currently never applicable and its command is
 * not yet implemented.
 */
public class EditViewCommandBuilder extends CommandBuilder {
	
	/** 
	 * Constructor
	 */
	public EditViewCommandBuilder() {
		init();
	}
	
	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.command.CommandBuilderI#buildCommand(ru.telbeza.core.foundation.command.ContextI)
	 */
	public CommandI buildCommand(ContextI context) {
		// The cast is only reached when isApplicableTo has returned true; since that is currently
		// always false, this method always returns null.
		return this.isApplicableTo(context) ? 
				new EditViewCommand((FilteringContext) context) : null;
	}
	
	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.command.CommandBuilderI#getKeyStroke()
	 */
	public KeyStroke getKeyStroke() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.command.CommandBuilderI#isApplicableTo(ru.telbeza.core.foundation.command.ContextI)
	 */
	public boolean isApplicableTo(ContextI context) {
		// Always false, so the command is never offered and buildCommand never builds one.
		return false;
	}
	
	/**
     * Init 
     */
    private void init() {
	    setLabel("");
	    // The label is left empty, so the description carries the text shown for this command.
	    setImage(ImageIconService.getGaiaIcon("edit.png").getImage());
	    setDescription(Translator.translate("EDITING_A_VIEW")); 
    }
    
    /**
	 * EditViewCommand
	 * 
	 * This command provides the edit "View" function for the application
	 * workspace. Its execution is not yet implemented and returns an
	 * error status.
	 */
	private class EditViewCommand
        implements CommandI
    {
        private FilteringContext filteringContext_;

        /** Constructor
         * @param context must be a FilteringContext
         */
        public EditViewCommand(FilteringContext context) {
            filteringContext_ = context;
        }

        /* (non-Javadoc)
		 * @see ru.telbeza.core.foundation.command.CommandI#execute()
		 */
		public Status execute() {
            // Always reports an error; the context stored in the constructor is not read here.
            return Status.fromError(Translator.translate("NOT_YET_IMPLEMENTED")); 
        }

        /* (non-Javadoc)
		 * @see ru.telbeza.core.foundation.command.CommandI#undo()
		 */
        public Status undo() {
            // Returns null rather than a Status; isUndoable reports false, so callers should not
            // invoke this.
            return null;
        }

        /* (non-Javadoc)
		 * @see ru.telbeza.core.foundation.command.CommandI#isUndoable()
		 */
        public boolean isUndoable() {
            return false;
        }

        /* (non-Javadoc)
		 * @see ru.telbeza.core.foundation.command.CommandI#getOutput()
		 */
        public Object getOutput() {
            return null;
        }
        
        /* (non-Javadoc)
         * @see ru.telbeza.core.foundation.command.CommandI#getInput()
         */
        public Object[] getInput() {
            return null;
        } 
    }
}
