/*
 * Builds a menu command that exports the URIs selected on a data-board into an archive, but only
 * when the board's data source is a database whose protocol name is in the accepted list.
 * isApplicableTo and buildCommand run the same chain of checks: a data-board is present, its
 * config is a DBConfig, the protocol name matches, the multiple selection is non-empty, and
 * IOBuilder supplies a resource handler. isApplicableTo also asks the handler whether it can
 * export. The built command keeps the parent GUI, handler, selection, database and an optional
 * console. Its execute method shows any warning, asks for export properties in a form and hands
 * the values to the handler in a background task.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.Container;
import java.io.IOException;
import java.net.URI;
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
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Creates a command which exports the selected datasets of a data-board's database
 * into an archive. Only databases using the Xps or Sds protocol are supported.
 */

public class ExportCommandBuilder extends CommandBuilder {

    private static final Logger LOGGER = Logger.getLogger(ExportCommandBuilder.class);


    /**
     * Both the raw names and their translated forms are listed, so protocol.getName() matches
     * whether it yields "Xps" or the translation of "Xps".
     */
    private static List<String> AVAILABLE_PROTOCOLS = Arrays.asList("Xps", "Sds", Translator.translate("Xps"), Translator.translate("Sds"));

    /**
     * A simple constructor for ExportCommandBuilder.
     * 
     */
    public ExportCommandBuilder() {
        // Label, icon and description are set at construction, so every builder instance carries
        // them before a menu queries it.
        init();
    }

    /**
     * Creates a command which exports the selected resources of the data-board's database
     * into an archive. The export parameters are asked at execution time. The context will
     * be consulted for the data-board and selection.
     *
     * @param context 
     *            provides input parameters to the command builder.
     * @return null if no selected resources and an export command otherwise.
     */

    @Override
    public CommandI buildCommand(ContextI context) {
        DataBoard dboard = context.getInput(DataBoard.class);
        if(dboard == null) return null;
        // A data source whose config is not a DBConfig falls through to the final null return.
        ConfigI cfg = dboard.getDataBoardModel().getDataSource().getConfig();
        if(cfg instanceof DBConfig){
            DataBase db = DataBaseManager.instance().getDataBase((DBConfig)cfg);
            IOProtocol protocol = db.getProtocol();
            String name = protocol.getName();
            // A database with any other protocol name gets no command.
            if(AVAILABLE_PROTOCOLS.contains(name)){
                // The raw SelectionI class is passed, so the URI element type is assumed and not
                // checked here.
                SelectionI<URI> sel = context.getInput(SelectionI.class);
                if(sel == null) return null;
                List<URI> selec = sel.getMultipleSelection();
                // A null or empty selection yields no command, matching the false result of
                // isApplicableTo in the same case.
                if(selec == null || selec.size() <= 0) return null;
                try {
                    ResourceHandlerI h = IOBuilder.instance().getResourceHandler(protocol);
                    // The console may be absent from the context; ExportCommand then substitutes a
                    // SystemConsole when it executes.
                    ConsoleI messagesHandler = context.getInput(ConsoleI.class);
                    return new ExportCommand(dboard.getParentGUI(), h, selec, db, messagesHandler);
                } catch (IOException e) {
                    // A handler lookup failure is logged and turned into a null command instead of
                    // an exception for the caller.
                    LOGGER.error(e);
                    return null;
                }
                
            }
        }
        return null;
    }



        /**
         * Simple holder for an export execution
         * 
         */
    private static class ExportCommand implements CommandI {

        /**
         * Parent GUI, used as the owner of the warning dialog, the property form and the task
         * monitor.
         */
        private Container container_;

        private ResourceHandlerI resourceHandler_;

        /**
         * Selected URIs, stored as given and passed to the handler's export call.
         */
        private List<URI> selection_;

        private DataBase db_;

        /**
         * If null, this is replaced by a SystemConsole on the first execute, and the replacement
         * stays for later executions.
         */
        private ConsoleI messagesHandler_;

        /**
         * A simple constructor for ExportCommand.
         * 
         * @param container
         *            argument for container.
         * @param resourceHandler
         *            argument for resource handler.
         * @param selection
         *            argument for selection.
         * @param db
         *            argument for db.
         * @param messagesHandler
         *            argument for messages handler.
         */
        public ExportCommand(Container container, ResourceHandlerI resourceHandler,
                List<URI> selection, DataBase db, ConsoleI messagesHandler) {
            container_ = container;
            resourceHandler_ = resourceHandler;
            selection_ = selection;
            db_ = db;
            messagesHandler_ = messagesHandler;
        }

        /**
         * Asks the export parameters and starts exporting the selected resources in the background.
         *
         * @return a success status; the export itself runs in a background task.
         */

        @Override
        public Status execute() {
            // get export properties
            Map<String, PropertyType> map = resourceHandler_.getPropertiesForExport();
            // check for warnings
            Status status = resourceHandler_.exportWithWarning();
            // The message stays null when the status is OK and has no warning type, and then no
            // dialog is shown.
            String message = null;
            if (status.isOK()) {
                Status.WarningType warningType = status.getWarningType();
                if (warningType != null) {
                    message = warningType.getInfo();
                }
            } else {
                // A non-OK status is only shown as a warning, so the user can still choose to
                // continue.
                message = status.getShortMsg();
            }
            if (message != null) { // show warning message
                String[] labels = {"Continue", "Stop"};
                // The returned index picks a label: 0 is Continue and 1 is Stop. Closing the
                // dialog gives -1, which is not 1, so the export goes on.
                int answer = JOptionPane.showOptionDialog(container_, message,
                        Translator.translate("EXPORT_WITH_WARNING"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, labels, labels[0]);
                if (answer == 1) {//Stop
                    LOGGER.info("Export cancelled by user after warning message: " + message);
                    // Stopping returns success rather than failure, so callers cannot tell a
                    // cancelled export from a started one by status.
                    return Status.fromSuccess();
                }
            }

            StaticConfig config = new StaticConfig();
            // Each export property is pre-filled with the handler's default value and its type,
            // which together make up the form shown to the user.
            for (Map.Entry<String, PropertyType> entry : map.entrySet()) {
                config.setProperty(entry.getKey(), resourceHandler_.getDefaultValue(entry.getKey()),
                        entry.getValue());
            }
            if (resourceHandler_ instanceof XpsDatasetResourceHandler) {
                // A JVM-wide system property carries the archive extensions for the dialog:
                // "zip:tar" for Xps handlers and "tgz:tar" for Sds handlers. Any other handler
                // leaves the current value in place.
                System.setProperty("EXTENSION_FOR_DIALOG", "zip:tar");
            } else if (resourceHandler_ instanceof SdsDatasetResourceHandler) {
                System.setProperty("EXTENSION_FOR_DIALOG", "tgz:tar");
            }
            config =
                    ConfigDialogs
                            .askCustomConfig(
                                    container_,
                                    Translator
                                            .translate("PLEASE_FILL_IN_THE_FORM_THE_FOLLOWING_INFORMATION_IS_REQUIRED_TO_EXPORT_DATA"),
                                    config);
            // The property is cleared after the dialog returns so the extensions do not carry over
            // into later dialogs.
            System.setProperty("EXTENSION_FOR_DIALOG", "");
            // A null config means the form was cancelled: nothing is exported, but success is
            // still returned below.
            if (config != null) {
                // convert Config to the map
                Map<String, Object> valueMap = new HashMap<String, Object>(map.size());
                Iterator<String> keys = config.getKeys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    valueMap.put(key, config.getProperty(key));
                }
                // The database is added after the form values under RESOURCE_PROPERTY, so it
                // overwrites any form value with the same key.
                valueMap.put("RESOURCE_PROPERTY", db_);

                // export
                if (messagesHandler_ == null) {
                    messagesHandler_ = new SystemConsole();
                }
                // The tracker's status object is passed to the handler, which lets the export
                // report progress into the monitor created next.
                final ProgressTracker tracker =
                        new ProgressTracker(Translator.translate("STARTING_EXPORT"));

                final SimpleTaskMonitor taskMon =
                        new SimpleTaskMonitor(container_, Translator.translate("EXPORTING"),
                                tracker);

                // The export is handed to the task monitor, and execute returns without waiting
                // for it to finish.
                taskMon.startBackgroundTask(new BackgroundTaskI() {

                    @Override
                    public String getName() {
                        return "Data Export";
                    }

                    @Override
                    public void doUIWork() {
                    }

                    @Override
                    public void doBackgroundWork() {
                        // The handler gets the form values, the selection, the tracker status and
                        // the console. Any return value it has is not used.
                        resourceHandler_.exportDataResource(valueMap, selection_,
                                tracker.getStatus(), messagesHandler_);
                    }
                });
            }
            // Returned alike when the export starts, when the user stops at the warning and when
            // the form is cancelled.
            return Status.fromSuccess();
        }

        @Override
        public Object[] getInput() {
            // Unlike the import command, this reports no inputs.
            return null;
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
            // Returns null rather than a status; isUndoable returns false for this command.
            return null;
        }
    }

    /**
     * Method determines the specific actions at the situations when certain command should be considered
     * as applicable.
     *
     * @param context
     *            object which contains the important information about a certain data-board and a
     *            selection.
     * @return true if it is allowed to export data.
     */

    @Override
    public boolean isApplicableTo(ContextI context) {
        // Repeats the buildCommand checks so the menu enables the entry only when a command could
        // be built and the handler can export.
        DataBoard dboard = context.getInput(DataBoard.class);
        if(dboard == null) return false;
        ConfigI cfg = dboard.getDataBoardModel().getDataSource().getConfig();
        if(cfg instanceof DBConfig){
            DataBase db = DataBaseManager.instance().getDataBase((DBConfig)cfg);
            IOProtocol protocol = db.getProtocol();
            String name = protocol.getName();
            if(AVAILABLE_PROTOCOLS.contains(name)){
                // The raw SelectionI class lookup is unchecked, and the warning is suppressed for
                // this local variable only.
                @SuppressWarnings("unchecked")
                SelectionI<URI> sel = context.getInput(SelectionI.class);
                if(sel == null) return false;
                List<URI> selec = sel.getMultipleSelection();
                if (selec == null || selec.size() <= 0)
                    return false;
                try {
                    ResourceHandlerI h = IOBuilder.instance().getResourceHandler(protocol);
                    if (h.canExportResource())
                        return true;
                    // Logged at info each time applicability is evaluated for a handler that
                    // cannot export, after which the method falls through to false.
                    LOGGER.info("Cannot export resource: ResourceHandlerI.canExportResource() return false");
                } catch (IOException e) {
                    // Here a lookup failure gives false without logging, unlike buildCommand,
                    // which logs it.
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public KeyStroke getKeyStroke() {
        // No keyboard shortcut is bound to export.
        return null;
    }

    private void init() {
        setLabel(Translator.translate("EXPORT_TO_ARCHIVE"));
        // The icon is looked up by file name through the icon service.
        setImage(ImageIconService.getGaiaIcon("to_arch.png").getImage());
        setDescription(Translator.translate("EXPORT_THE_SELECTED_DATASETS_TO_ARCHIVE"));
    }

}
