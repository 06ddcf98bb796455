package ru.telbeza.core.business.io.protocols.xps;

import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.BusinessTypes;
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
 * XPS Database Rename Version command
 */
public class RenameVersionCommandBuilder
    extends CommandBuilder
{
	private static final Logger LOGGER = Logger.getLogger(RenameVersionCommandBuilder.class); 
	
    /**
     * Rename a version
     *
     * This function renames the version name.
     *
     * @param context, the context giving access to the XPS database
     * @param projectName, the XPS project name
     * @param oldName, the name to change (if exists)
     * @param newName, the new name (if not already exists)
     * @param type, the xps type id
     * @return int, zero when successful, otherwise Non-Zero error code
     */
    public int renameVersionJ(ContextI context, String projectName
    		, String oldName, String newName, String type)
    {
    	if(XpsClient.XPS_DEBUG) {
    		LOGGER.info("JXPS RenameVersionCommandBuilder.renameVersion call");
    	}
    	
    	int retval = -1;
    	
		XpsDataBase db = getXpsDatabase(context);
		// Returns null when the context has no DBDataSource input, and the next line would then
		// throw; callers only reach this after isApplicableTo has found a database.
		retval = db.updateVersion(oldName, newName, type);
        
    	return retval;
    }

    /**
     * Constructor
     */
    public RenameVersionCommandBuilder()
    {
        init();
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilderI#buildCommand(ru.telbeza.core.foundation.command.ContextI)
     */
    public CommandI buildCommand(ContextI context)
    {
        // The database lookup is repeated here for its location, which becomes the project name;
        // it cannot be null because isApplicableTo has just confirmed it.
        return isApplicableTo(context) ? 
                		new RenameVersionCommand(
                				(FilteringContext) context
                				, getXpsDatabase(context).getLocation()) 
                		: null;
    }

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
    	boolean isApplicable = false;
        if (context instanceof FilteringContext) {
            FilteringContext filteringC = (FilteringContext) context;
            XpsDataBase db = getXpsDatabase(context);
            if (db != null) {
                // Select ONE DATA TYPE
                ElementViewerModel selectionedType = filteringC.getSelection("Data Type");
                // getContentMap is only called when the selection model is present, so a null model
                // makes the command inapplicable.
                Map<String, ElementModelI> selT = selectionedType == null ? null : selectionedType.getContentMap();
                // Exactly one data type must be selected because execute renames the version
                // within the first selected type.
                if (selectionedType == null || selT == null
                		|| selT.size() != 1)
                	return false;

                // Select ONE VERSION
                ElementViewerModel selectionModel = filteringC.getSelection("Version");
                Map<String, ElementModelI> selV = selectionModel.getContentMap();
                
                // Exactly one version must be selected; execute takes the first key of this map as
                // the name to rename.
                if (selV != null && selV.size() == 1) {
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
        setDescription(Translator.translate("RENAME_A_VERSION"));
    }

    /**
     * RenameVersionCommand
     */
    private class RenameVersionCommand
	    implements CommandI {
        private FilteringContext filteringContext_;
        private String projectName_;

        /** Constructor
         * @param context un FilteringContext
         */
        public RenameVersionCommand(FilteringContext context, String projectName) {
            filteringContext_ = context;
            projectName_ = projectName;
        }

        /* (non-Javadoc)
		 * @see ru.telbeza.core.foundation.command.CommandI#execute()
		 */
		public Status execute() {
            // Read version name (oldName)
            ElementViewerModel emvVersion = filteringContext_.getSelection("Version");
        	Map<String, ElementModelI> versionMap = emvVersion.getContentMap();
        	
            // Read Data Type
            ElementViewerModel emvType = filteringContext_.getSelection("Data Type");
            Map<String, ElementModelI> typeMap = emvType.getContentMap();
            // Safe to take the first key only because isApplicableTo required exactly one selected
            // data type.
            String type = typeMap.keySet().iterator().next();
            
        	String version = versionMap.keySet().iterator().next();

            // All selectable versions, used for the uniqueness check
            Map<String, ElementModelI> allVersions = filteringContext_.getSelectable("Version");
                        
            // 1] Ask for a new name
            // 2] New name must be different than old name
            // 3] New name must be unique into the Version List
            boolean alreadyExist = true;
            // Loops until a valid name is applied, the rename fails, or the user cancels; each
            // rejected entry shows an error and prompts again with the current version name.
            while(alreadyExist) {
            	// 1] Ask for a new name
                String askName = ConfigDialogs.askString(
                		filteringContext_.getContainer()
                		, Translator.translate("ENTER_A_NEW_VERSION_NAME_FOR_THE_SPECIFIED_TYPE") +  ": "+ type
                		, "Name", version
                        , 0, version.length());
            	
                // Check the entered name
                if (askName != null && askName.length() > 0) {
                	
                    // 2] New name must be different than old name
                    if(askName.equals(version)) {
                        JOptionPane.showMessageDialog(
                            filteringContext_.getContainer()
                            , Translator.translate("THIS_NEW_VERSION_NAME_HAS_NOT_CHANGED") 
                            , Translator.translate("VERSION_NOT_CHANGED")
                            , JOptionPane.ERROR_MESSAGE);
                    } else
                    // 3] New name must be unique into the Version List
                    if (allVersions.get(askName) != null) {
                        JOptionPane.showMessageDialog(
                            filteringContext_.getContainer()
                            , Translator.translate("THIS_NEW_VERSION_NAME_ALREADY_EXISTS") 
                            , Translator.translate("VERSION_ALREADY_EXISTS")
                            , JOptionPane.ERROR_MESSAGE);
                    } else {
                        // Version name length check
                        if(askName.length() > 15) {
                            JOptionPane.showMessageDialog(
                                    filteringContext_.getContainer()
                                    , Translator.translate("THIS_NEW_VERSION_NAME_MUST_BE_LESS")
                                    , Translator.translate("VERSION_NAME_TOO_LONG")
                                    , JOptionPane.ERROR_MESSAGE);
                           continue; 
                        }
                        
                        alreadyExist = false;
                        
                        // The type is a plural label from the selection and is converted to the
                        // type id that updateVersion expects.
                        int answer = renameVersionJ(
                        		filteringContext_,
                        		projectName_, 
                        		version, 
                        		askName, 
                        		BusinessTypes.findIDbyPluralLabel(type));
                        
                        // Any non-zero code from updateVersion counts as failure, and the local
                        // selection is left unchanged.
                        if(answer != 0) {
                            JOptionPane.showMessageDialog(
                            		filteringContext_.getContainer()
                                    , Translator.translate("CAN_NOT_RENAME_SELECTED_VERSION")
                                    , Translator.translate("WARNING")
                                    , JOptionPane.WARNING_MESSAGE);
                            return Status.fromError(Translator.translate("CAN_NOT_RENAME_VERSION")); 
                        }
                        
                        // Read current Version Map
                        ElementModelI em = versionMap.get(version);
                        
                        // Update elementModel name
                        em.setName(askName);
                        
                        // The map is keyed by name, so the entry is re-inserted under the new
                        // name; a rename without the re-key would leave the stale key behind.
                        versionMap.remove(version);
                        
                        versionMap.put(askName, em);

                        // Set selection
                        filteringContext_.setSelection(emvVersion); 
                        
                    }
                } else {
                    // A null or empty answer is treated as a cancel and still ends with success
                    // status.
                    alreadyExist = false;
                }
            }
            return Status.fromSuccess();
        }

        /* (non-Javadoc)
		 * @see ru.telbeza.core.foundation.command.CommandI#undo()
		 */
        public Status undo() {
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
