package ru.telbeza.core.component.databoard.command;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Menu command builder that creates a file or directory through a FileFactoryI in a writable
 * "File" protocol data source. One instance exists per kind of file.
 */
public class NewFileCommandBuilder extends CommandBuilder {

    /**
     * Formal parameters
     */
    private static Class[] formalParam = new Class[]{DataBoard.class, DataSourceI.class};

    /**
     * The file factory
     */
    private FileFactoryI fileFactory_;


    /**
     * Constructor
     *
     * @param label       label of bulider
     * @param desc        description of bulider
     * @param iconURL     icon of bulider
     * @param fileFactory the specified file factory.
     */
    public NewFileCommandBuilder(String label, String desc, URL iconURL, FileFactoryI fileFactory) {
        init(label, desc, iconURL, fileFactory);
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        Object[] actualParameters = context.getInput(formalParam);
        // As in NewDataCommandBuilder, index 1 of the resolved input is the data source, and a
        // null array means the context lacks the formal parameters.
        return actualParameters == null ? false : isValid((DataSourceI) actualParameters[1]);
    }

    @Override
    public CommandI buildCommand(ContextI context) {
        Object[] actualParameters = context.getInput(formalParam);
        if (actualParameters == null) {
            return null;
        }
        return isValid((DataSourceI) actualParameters[1]) ?
                new NewFileCommand((DataBoard) actualParameters[0], (DataSourceI) actualParameters[1]) : null;

    }

    /**
     * Initializes command builder.
     *
     * @param label       new label bulider
     * @param desc        new description of bulider
     * @param iconURL     new icon of bulider
     * @param fileFactory the specified file factory.
     */
    private void init(String label, String desc, URL iconURL, FileFactoryI fileFactory) {
        // Store fileFactory
        fileFactory_ = fileFactory;
        // Label
        setLabel(label);
        // Image
        setImage(ImageIconService.get(iconURL).getImage());
        // Description
        setDescription(desc);
    }

    /**
     * Tests if the specified object is a valid data source for the command. Typically, a valid data source is a directory on the file system,
     * but an instance of DataSourceI interface could theorically hide another type of physical resource (e.g. a data base).
     *
     * @param dataSource the object to test
     * @return true if the object can be used, false otherwise
     */
    private boolean isValid(DataSourceI dataSource) {
        if (dataSource instanceof DBDataSource) {
            DBConfig dbConfig = (DBConfig) dataSource.getConfig();
            // Does it represents a file database ?
            if (dbConfig.getProtocol().getName().equalsIgnoreCase("File")) {
                // Location is writable ?
                File parent = new File(dbConfig.getLocation());
                // Only a location that the process can currently write to enables the command. The
                // check runs again each time the builder is asked.
                if (parent.canWrite()) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public KeyStroke getKeyStroke() {
        // This builder has no shortcut, so a null key is returned. NewMenuBuilder stores it under
        // that null key.
        return null;
    }

    /**
     * Command dedicated to create a new file through the file factory.
     */
    private class NewFileCommand implements CommandI {

        /**
         * Parameters
         */
        private DataBoard dataBoard_;
        private DataSourceI dataSource_;

        /**
         * The created file
         */
        private File createdFile_;


        /**
         * Constructor.
         *
         * @param dataBoard
         * @param dataSource
         */
        public NewFileCommand(DataBoard dataBoard, DataSourceI dataSource) {
            dataBoard_ = dataBoard;
            dataSource_ = dataSource;
        }

        @Override
        public Status execute() {
            // A null name means the user cancelled. An empty or path-like name is passed on as
            // typed.
            String name = ConfigDialogs.askString(((JComponent) dataBoard_.getGUI()).getTopLevelAncestor(),
                    Translator.translate("PLEASE_ENTER_A_NAME_FOR") + " " + Translator.translate(fileFactory_.getFileType()),
                    "Name", "");

            if (name != null) {
                DBConfig dbConfig = (DBConfig) dataSource_.getConfig();
                File parent = new File(dbConfig.getLocation());
                // The new file is placed directly under the source location, using the platform
                // separator.
                createdFile_ = new File(parent.getAbsolutePath() + File.separatorChar + name);
                // An existing file or directory is never overwritten. That case falls through to
                // the error dialog.
                if (!createdFile_.exists()) {
                    try {
                        fileFactory_.createFile(createdFile_);
                        DataBase dataBase = DataBaseManager.instance().getDataBase(dbConfig);
                        dataBase.notifyContentHasChanged();
                        return Status.DEFAULT_SUCCESS;
                    } catch (IOException e) {
                        // A creation failure returns only the exception message as an error
                        // status.
                        return Status.fromError(e.getMessage());
                    }
                }

                JOptionPane.showMessageDialog(((JComponent) dataBoard_.getGUI()).getTopLevelAncestor(),
                        Translator.translate("A_FILE_OR_DIRECTORY_ALREADY_EXISTS_WITH_THE_SAME_NAME"),
                        Translator.translate("CANNOT_CREATE_FILE"),
                        JOptionPane.ERROR_MESSAGE);
                createdFile_ = null;
            }
            // Cancelling, or hitting a name clash after the dialog, still reports success. Undo
            // then finds no created file and has nothing to remove.
            return Status.DEFAULT_SUCCESS;
        }

        @Override
        public boolean isUndoable() {
            return true;
        }

        @Override
        public Status undo() {
            // File.delete removes only empty directories, so a directory that has since gained
            // contents makes undo fail.
            if (createdFile_ == null) {
                return Status.DEFAULT_SUCCESS;
            }
            if (createdFile_.delete()) {
                DBConfig dbConfig = (DBConfig) dataSource_.getConfig();
                DataBase dataBase = DataBaseManager.instance().getDataBase(dbConfig);
                dataBase.notifyContentHasChanged();
                return Status.DEFAULT_SUCCESS;
            }
            return Status.DEFAULT_FAILURE;
        }

        @Override
        public Object[] getInput() {
            return new Object[]{dataBoard_, dataSource_};
        }

        @Override
        public Object getOutput() {
            return null;
        }
    }

}
