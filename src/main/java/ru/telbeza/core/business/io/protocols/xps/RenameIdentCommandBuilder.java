/*
 * Renames the single selected ident of an XPS database and mirrors the new name in the workspace
 * selection. isApplicableTo enables the command only for a FilteringContext whose data source is a
 * DBDataSource holding an XpsDataBase, and whose "Ident" selection has exactly one entry.
 * buildCommand then creates a RenameIdentCommand that carries the context and the database
 * location. The command keeps prompting until the user cancels, enters an empty name or gives an
 * acceptable one. It calls renameIdentJ to update the database, and only on a zero result renames
 * the element model in the selection map and pushes the selection back to the context.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * XPS Database Rename ident command
 */
public class RenameIdentCommandBuilder
    extends CommandBuilder
{

	/**
	 * Used only for the trace in renameIdentJ, and only while XpsClient.XPS_DEBUG is true.
	 */
	private static final Logger LOGGER = Logger.getLogger(RenameIdentCommandBuilder.class); 
	
    /**
     * Rename an ident  
     *      
     * @param oldName, the name to change (it must exist)
     * @param newName, the new name (it must not already exist)
     * @return int, zero when successful, otherwise Non-Zero error code
     */
    public int renameIdentJ(ContextI context, String projectName, String oldName, String newName)
    {
    	// XPS_DEBUG is a public non-final static on XpsClient, so one setting controls tracing for
    	// every builder that reads it.
    	if(XpsClient.XPS_DEBUG) {
    		LOGGER.info("JXPS RenameIdentCommandBuilder.renameIdent call");
    	}
    	
    	// The value returned is whatever updateIdent reports, and execute treats zero as success
    	// and any other value as failure.
    	int retval = -1;

		// The database is looked up from the context on each call rather than kept by the builder,
		// so it follows the context's current data source.
		XpsDataBase db = getXpsDatabase(context);
		retval = db.updateIdent(oldName, newName);
        
    	return retval;
    }

    /**
     * Constructor
     */
    public RenameIdentCommandBuilder()
    {
        // init sets only the icon and the translated description; no key stroke is bound, since
        // getKeyStroke returns null.
        init();
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilderI#buildCommand(ru.telbeza.core.foundation.command.ContextI)
     */
    public CommandI buildCommand(ContextI context)
    {
        // isApplicableTo runs first, so the cast to FilteringContext and the getLocation call
        // happen only once the database lookup has succeeded; otherwise null means no command
        // applies. The location becomes the command's stored project name.
        return isApplicableTo(context) ? 
                		new RenameIdentCommand((FilteringContext) context
                        , getXpsDatabase(context).getLocation()) 
                		: null;        
    }

	/**
	 * Resolves the XpsDataBase behind the context's DataSourceI input, or returns null when there
	 * is no input or it is not a DBDataSource. The cast throws ClassCastException if the
	 * DBDataSource wraps another kind of database.
	 */
	private XpsDataBase getXpsDatabase(ContextI context) {
		DataSourceI dataSource = context.getInput(DataSourceI.class);
		if (dataSource != null && dataSource instanceof DBDataSource) {
			DBDataSource dbDataSource = (DBDataSource) dataSource;
			return (XpsDataBase) dbDataSource.getDataBase();
		}
		return null;
	}

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilderI#getKeyStroke()
     */
    public KeyStroke getKeyStroke()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilderI#isApplicableTo(ru.telbeza.core.foundation.command.ContextI)
     */
    public boolean isApplicableTo(ContextI context)
    {
    	// Starts false, so any check that fails below falls through to an inapplicable result.
    	boolean isApplicable = false;
        if (context instanceof FilteringContext) {
            FilteringContext filteringC = (FilteringContext) context;
            XpsDataBase db = getXpsDatabase(context);
            if (db != null) {
                
                // Only allow rename selection when ONE elements is selected 
                ElementViewerModel selectionModel = filteringC.getSelection("Ident");
                Map<String, ElementModelI> selI = selectionModel.getContentMap();
                
                // A null map or any count other than one, for example zero or two selected idents,
                // leaves the command disabled.
                if (selI != null && selI.size() == 1) {
                	isApplicable = true;
                }
            }
        }
        return isApplicable;
    }

    /**
     * Init 
     */
    private void init()
    {
        setImage(ImageIconService.getGaiaIcon("rename.png").getImage());
        setDescription(Translator.translate("RENAME_AN_IDENT")); 
    }

    /**
     * RenameIdentCommand
     */
    private class RenameIdentCommand
        implements CommandI
    {
        /**
         * Captured at build time, but execute reads the selection and the source elements from it
         * only when it runs.
         */
        private FilteringContext filteringContext_;
        /**
         * Holds the database location passed by buildCommand and forwarded to renameIdentJ.
         */
        private String projectName_;

        /** Constructor
         * @param context un FilteringContext
         */
        public RenameIdentCommand(FilteringContext context, String projectName) {
            filteringContext_ = context;
            projectName_ = projectName;
        }

        /* (non-Javadoc)
		 * @see ru.telbeza.core.foundation.command.CommandI#execute()
		 */
		public Status execute() {
            // Get selected Ident
            ElementViewerModel emv = filteringContext_.getSelection("Ident");
            // Applicability ensured exactly one entry when the command was built, so the first key
            // is the ident being renamed. If the map is empty by now, next() throws
            // NoSuchElementException.
            Map<String, ElementModelI> selI = emv.getContentMap();
            String oldName = selI.keySet().iterator().next();

            // Get availables new names
            // --> getSourceElements return the whole ident list
            Map<String, ElementModelI> allIDents = filteringContext_
            		.getSourceElements("Ident");
                        
            // 1] Ask for a new name
            // 2] New name must be different than old name
            // 3] New name must be unique into the IDent List
            boolean alreadyExist = true;
            // The loop ends in three ways: cancel or an empty entry (success, nothing renamed), an
            // accepted name after the database call, or an early error return. An unchanged,
            // existing or too-long name shows an error dialog and prompts again, with the old name
            // as the default.
            while(alreadyExist) {
            	// 1] Ask for a new name
                String askName = ConfigDialogs.askString(
                		filteringContext_.getContainer(),
                		Translator.translate("ENTER_A_NEW_IDENT_NAME"),
                		"Name", oldName,
                        0, oldName.length());
            	
                // Check the entered name
                if (askName != null && askName.length() > 0) {
                    // 2] New name must be different than old name
                    if(askName.equals(oldName)) {
                        // Entering the same name is refused rather than treated as a no-op, so the
                        // prompt reappears.
                        JOptionPane.showMessageDialog(
                            filteringContext_.getContainer()
                            , Translator.translate("THIS_NEW_IDENT_NAME_HAS_NOT_CHANGED") 
                            , Translator.translate("IDENT_NOT_CHANGED")
                            , JOptionPane.ERROR_MESSAGE);
                    } else
                    // 3] New name must be unique into the IDent List
                    if(allIDents.get(askName) != null) {
                        // Uniqueness is checked against the full ident list from
                        // getSourceElements, not just the selection; for example, renaming A to B
                        // is refused while B exists.
                        JOptionPane.showMessageDialog(
                            filteringContext_.getContainer()
                            , Translator.translate("THIS_NEW_IDENT_NAME_HAS_NOT_CHANGED") 
                            , Translator.translate("IDENT_ALREADY_EXISTS")
                            , JOptionPane.ERROR_MESSAGE);
                    } else {
                        // Ident name length check
                        if(askName.length() > 15) {
                            // Names of 16 or more characters are refused, so 15 is the longest
                            // accepted length.
                            JOptionPane.showMessageDialog(
                                    filteringContext_.getContainer()
                                    , Translator.translate("THIS_NEW_IDENT_NAME_MUST_BE_LESS")
                                    , Translator.translate("IDENT_NAME_TOO_LONG")
                                    , JOptionPane.ERROR_MESSAGE);
                            
                           // Skips clearing the flag, so the loop prompts again.
                           continue; 
                        }
                                   
                        // Cleared before the database call so that a successful rename ends the
                        // loop; a failed rename returns directly below.
                        alreadyExist = false;  
                    
                        // Calls the enclosing builder's method, which the inner, non-static
                        // command class can reach.
                        int answer = renameIdentJ(
                        		filteringContext_,
                        		projectName_, 
                        		oldName, 
                        		askName);
                        
                        // A nonzero code means the database did not rename; the selection is left
                        // as it was, so the view keeps the old name.
                        if(answer != 0) {
                            JOptionPane.showMessageDialog(
                            		filteringContext_.getContainer()
                                    , Translator.translate("CAN_NOT_RENAME_SELECTED_IDENT")
                                    , Translator.translate("WARNING")
                                    , JOptionPane.WARNING_MESSAGE);
                            return Status.fromError(Translator.translate("CAN_NOT_RENAME_IDENT")); 
                        }
                        
                        // Read current Ident Map
                        ElementModelI em = selI.get(oldName);
                        
                        // Update elementModel name
                        em.setName(askName);
                        
                        // The selection map is keyed by name, so the same model object, already
                        // renamed, is moved from the old key to the new one before the selection
                        // is set again.
                        selI.remove(oldName);
                        selI.put(askName, em);                 
                        
                        // Set selection
                        filteringContext_.setSelection(emv); 
                    }
                } else {
                    alreadyExist = false;
                }
            }
            // Reached on cancel, on empty input and after a successful rename alike.
            return Status.fromSuccess();
        }

        /* (non-Javadoc)
		 * @see ru.telbeza.core.foundation.command.CommandI#undo()
		 */
        public Status undo() {
            // undo returns null and isUndoable is false, so the rename cannot be reversed through
            // the command framework.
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
