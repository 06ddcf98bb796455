package ru.telbeza.core.component.databoard.command;

import java.awt.Container;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.protocols.sds.SdsDatasetResourceHandler;
import ru.telbeza.core.business.io.protocols.xps.XpsDatasetResourceHandler;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.application.console.SystemConsole;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.component.swingutil.BackgroundTaskI;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.component.swingutil.SimpleTaskMonitor;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Creates a command which imports the content of an archive
 * into the database of a data-board. Only databases using the
 * Xps or Sds protocol are supported.
 */

public class ImportCommandBuilder extends CommandBuilder {
    private static final Logger LOGGER = Logger.getLogger(ImportCommandBuilder.class);
    /**
     * Both raw and translated protocol names are accepted, because IOProtocol.getName() may return
     * either form.
     */
    private static List<String> AVAILABLE_PROTOCOLS = Arrays.asList("Xps", "Sds", Translator.translate("Xps"), Translator.translate("Sds")); 
    /**
     * A simple constructor for ImportCommandBuilder.
     * 
     */
    public ImportCommandBuilder() {
        init();
    }

    /**
     * Creates a command which imports the content of an archive into the data-board's
     * database. The archive and the import parameters are asked at execution time.
     * The context will be consulted for the data-board.
     *
     * @param context 
     *            provides input parameters to the command builder.
     * @return null if the data-board's database is not supported and an import command otherwise.
     */

    @Override
    public CommandI buildCommand(ContextI context) {
        // Unlike export, no selection is required; the archive to import is chosen in the form at
        // execution time.
        DataBoard dboard = context.getInput(DataBoard.class);
        if(dboard == null) return null;
        ConfigI cfg = dboard.getDataBoardModel().getDataSource().getConfig();
        if(cfg instanceof DBConfig){
            DataBase db = DataBaseManager.instance().getDataBase((DBConfig)cfg);
            IOProtocol protocol = db.getProtocol();
            String name = protocol.getName();
            if(AVAILABLE_PROTOCOLS.contains(name)){
                try {
                    ResourceHandlerI h = IOBuilder.instance().getResourceHandler(protocol);
                    ConsoleI messagesHandler = context.getInput(ConsoleI.class);
                    // A handler lookup failure is logged and yields a null command.
                    return new ImportCommand(dboard.getParentGUI(), h, db, messagesHandler);
                } catch (IOException e) {
                    LOGGER.error(e);
                    return null;
                }
            }
        }
        return null;
    }
    
        /**
         * Simple holder for an import execution
         * 
         */
    private static class ImportCommand implements CommandI {

        private Container container_;

        private ResourceHandlerI resourceHandler_;

        private DataBase db_;

        private ConsoleI messagesHandler_;

        /**
         * A simple constructor for ImportCommand.
         * 
         * @param container
         *            argument for container.
         * @param resourceHandler
         *            argument for resource handler.
         * @param db
         *            argument for db.
         * @param messagesHandler
         *            argument for messages handler.
         */
        public ImportCommand(Container container, ResourceHandlerI resourceHandler,
                DataBase db, ConsoleI messagesHandler) {
            container_ = container;
            resourceHandler_ = resourceHandler;
            db_ = db;
            messagesHandler_ = messagesHandler;
        }

        /**
         * Asks the import parameters and starts importing into the database in the background.
         *
         * @return a success status; the import itself runs in a background task.
         */

        @Override
        public Status execute() {
            // get import properties
            Map<String, PropertyType> map = resourceHandler_.getPropertiesForImport();
            // check for warnings
            Status status = resourceHandler_.importWithWarning();
            // A non-null message triggers a Continue/Stop dialog. The text comes from the warning
            // type when the status is OK, and from the short message otherwise.
            String message = null;
            if (status.isOK()) {
                 Status.WarningType warningType = status.getWarningType();
                 if (warningType != null) {
                     message = warningType.getInfo();
                 }
            } else {
                message = status.getShortMsg();
            }
            if (message != null) { // show warning message
                String[] labels = { "Continue", "Stop" };
                int answer = JOptionPane.showOptionDialog(container_, message,
                        Translator.translate("IMPORT_WITH_WARNING"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE, 
                        null, labels, labels[0]);
                // Only "Stop" (index 1) cancels; closing the dialog returns -1 and the import
                // continues.
                if (answer == 1) {//Stop
                    LOGGER.info("Import cancelled by user after warning message: "+message);
                    // A cancellation is returned as success.
                    return Status.fromSuccess();
                }
            }
            
            StaticConfig config = new StaticConfig();
            for (Map.Entry<String, PropertyType> entry : map.entrySet()) {
                config.setProperty(entry.getKey(), resourceHandler_
                        .getDefaultValue(entry.getKey()), entry.getValue());
            }           
            // The chosen extensions depend on the handler class. The JVM-wide property is reset to
            // an empty string right after the dialog.
            if (resourceHandler_ instanceof XpsDatasetResourceHandler) {
                System.setProperty("EXTENSION_FOR_DIALOG", "zip:tar");
            } else if (resourceHandler_ instanceof SdsDatasetResourceHandler) {
                System.setProperty("EXTENSION_FOR_DIALOG", "tgz:tar");
            } 
            config = ConfigDialogs.askCustomConfig(container_,
                    Translator.translate("PLEASE_FILL_IN_THE_FORM_THE_FOLLOWING_INFORMATION_IS_REQUIRED_TO_IMPORT_DATA"),
                    config);
            System.setProperty("EXTENSION_FOR_DIALOG", "");
            // A null config means the form was cancelled, and the import is skipped.
            if  (config != null) {
                // convert Config to the map
                Map<String, Object> valueMap = new HashMap<String, Object>();
                Iterator<String> keys = config.getKeys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    valueMap.put(key, config.getProperty(key));
                }
                // The database is added last, so it replaces any form value stored under the same
                // key.
                valueMap.put("RESOURCE_PROPERTY", db_);

                // import
                if (messagesHandler_ == null) {
                    messagesHandler_ = new SystemConsole();
                }
                
                final ProgressTracker tracker = new ProgressTracker(Translator.translate("STARTING_IMPORT"));
                
                final SimpleTaskMonitor taskMon = new SimpleTaskMonitor(container_, Translator.translate("IMPORTING"), tracker);
                // The import runs in a background task, so this method returns success before the
                // import completes.
                taskMon.startBackgroundTask(new BackgroundTaskI(){

                    @Override
                    public String getName() {
                        return "Data Import";
                    }

                    @Override
                    public void doUIWork() {}

                    @Override
                    public void doBackgroundWork() {
                        resourceHandler_.importDataResource(valueMap, tracker.getStatus(), messagesHandler_);                        
                    }
                    
                });
            }
            return Status.fromSuccess();
        }

        @Override
        public Object[] getInput() {
            return new Object[]{container_,resourceHandler_};
        }

        @Override
        public Object getOutput() {
            return null;
        }

        @Override
        public boolean isUndoable() {
            return false;
        }

        @Override
        public Status undo() {
            return null;
        }
    }

    /**
     * Method determines the specific actions at the situations when certain command should be considered
     * as applicable.
     *
     * @param context
     *            object which contains the important information about a certain data-board.
     * @return true if it is allowed to import data.
     */

    @Override
    public boolean isApplicableTo(ContextI context) {
        DataBoard dboard = context.getInput(DataBoard.class);
        if(dboard == null) return false;
        ConfigI cfg = dboard.getDataBoardModel().getDataSource().getConfig();
        if(cfg instanceof DBConfig){
            DataBase db = DataBaseManager.instance().getDataBase((DBConfig)cfg);
            IOProtocol protocol = db.getProtocol();
            String name = protocol.getName();
            if(AVAILABLE_PROTOCOLS.contains(name)){
                try {
                    ResourceHandlerI h = IOBuilder.instance().getResourceHandler(protocol);
                    // Only a handler that can import makes the command applicable; otherwise the
                    // refusal is logged.
                    if (h.canImportResource())
                        return true;
                    LOGGER.info("Cannot import resource: ResourceHandlerI.canImportResource() return false");
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public KeyStroke getKeyStroke() {
        return null;
    }

    private void init() {
        setLabel(Translator.translate("IMPORT_FROM_ARCHIVE"));
        setImage(ImageIconService.getGaiaIcon("from_arch.png").getImage());
        setDescription(Translator.translate("IMPORT_THE_CONTENT_SELECTED_ARCHIVE_TO_THE_PROJECT"));
    }

}
