/*
 * Offers a command that creates a new data set in an Xps database data source. The builder accepts
 * a context only when it supplies a DataBoard and a DBDataSource whose protocol is Xps, and wraps
 * both in a NewDataCommand. Executing it shows a dialog that joins a DataCreator panel with an
 * editor for the Version, Ident and Data name fields, and the OK listener checks both into a
 * shared Status. On success the data is created, an Xps URI is built from the fields and the
 * data's type, domain and attributes, and the data is dumped there; undo deletes that resource.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.commons.lang.StringUtils;

import ru.telbeza.core.business.common.AttributeSetKeys;
import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.io.protocols.xps.XpsDataBase;
import ru.telbeza.core.business.io.protocols.xps.XpsURIConfig;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.component.datacreator.DataCreator;
import ru.telbeza.core.component.datacreator.DataCreatorCtrl;
import ru.telbeza.core.component.datacreator.DataCreatorModel;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * Builder is stateless beyond the label, image and description set once in the constructor, so
 * each buildCommand call yields a fresh command.
 */
public class NewDataCommandBuilder extends CommandBuilder {

    /**
     * Formal parameters
     */
    private static Class[] formalParam = new Class[]{DataBoard.class, DataSourceI.class};


    /**
     * Constructor
     */
    public NewDataCommandBuilder() {
        // Label, image and description are fixed here because, unlike the file builders, this
        // builder takes no constructor arguments.
        init();
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        // A null array is treated as "not applicable"; otherwise index 0 is the DataBoard and
        // index 1 the DataSourceI, matching the order in formalParam.
        Object[] actualParameters = context.getInput(formalParam);
        return actualParameters == null ? false : isValid((DataSourceI) actualParameters[1]);
    }

    @Override
    public CommandI buildCommand(ContextI context) {
        Object[] actualParameters = context.getInput(formalParam);
        if (actualParameters == null) {
            return null;
        }
        // The validity test is repeated here so that a command is built only for an Xps source,
        // even if the caller skipped isApplicableTo.
        return isValid((DataSourceI) actualParameters[1]) ? new NewDataCommand((DataBoard) actualParameters[0], (DataSourceI) actualParameters[1]) : null;
    }

    /**
     * Initializes command builder.
     */
    private void init() {
        setLabel(Translator.translate("DATA") + "...");
        // Image
        setImage(new ImageIcon(NewDataCommandBuilder.class.getResource("images/new.png")).getImage());
        // Description
        setDescription(Translator.translate("CREATE_A_NEW_DATA"));
    }

    /**
     * Tests if the specified object is a valid data source for the command. Typically, a valid data source is a database,
     * but an instance of DataSourceI interface could theorically hide another type of physical resource (e.g. another cache).
     *
     * @param dataSource the object to test
     * @return true if the object can be used, false otherwise
     */
    private boolean isValid(DataSourceI dataSource) {
        // A null data source fails instanceof and falls through to false, as does any source that
        // is not a DBDataSource.
        if (dataSource instanceof DBDataSource) {
            // The cast relies on a DBDataSource exposing a DBConfig; its protocol name decides the
            // result.
            DBConfig dbConfig = (DBConfig) dataSource.getConfig();
            // Does it represents a Xps database ?
            if (dbConfig.getProtocol().getName().equalsIgnoreCase("Xps") ||
                    dbConfig.getProtocol().getName().equalsIgnoreCase(Translator.translate("Xps"))) {
                // The name matches either the literal "Xps" or its translated label, both compared
                // case-insensitively.
                return true;
            }
        }
        return false;
    }

    @Override
    public KeyStroke getKeyStroke() {
        // Ctrl+M; NewMenuBuilder puts this stroke in its key map so the command can be started
        // from the keyboard.
        return KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK);
    }


    /**
     * Command dedicated to create a new data set in a Xps database.
     */
    private static class NewDataCommand implements CommandI {

        /**
         * Parameters
         */
        private DataBoard dataBoard_;
        private DataSourceI dataSource_;

        /**
         * The generic data creator.
         */
        private DataCreator dataCreator_;

        /**
         * The custom configuration.
         */
        private CustomConfig config_;
        /**
         * The created URI.
         */
        private URI createdURI_;


        /**
         * Constructor.
         *
         * @param dataBoard
         * @param dataSource
         */
        public NewDataCommand(DataBoard dataBoard, DataSourceI dataSource) {
            // Only the inputs are stored here; dataCreator_ and config_ stay null until execute
            // builds the dialog content.
            dataBoard_ = dataBoard;
            dataSource_ = dataSource;
        }

        @Override
        public Status execute() {
            // Get Xps data base config
            DBConfig dbConfig = (DBConfig) dataSource_.getConfig();
            // The database location serves as the project name shown in the dialog title.
            String xpsProject = dbConfig.getLocation();
            // Custom dialog
            SimpleDialog creationData = new SimpleDialog(((JComponent)
                    dataBoard_.getGUI()).getTopLevelAncestor(), true, true);
            creationData.setTitle(Translator.translate("CREATE_A_DATASET_IN") + " " + xpsProject + " " + Translator.translate("PROJECT"));
            // newDataPanel assigns dataCreator_ and config_, which both the OK listener and the
            // code after the dialog read, so it must run before the dialog is shown.
            creationData.setContent(newDataPanel());
            creationData.setVisibleActions("Ok", "Cancel");

            // Execute
            final Status executeCreation = new Status();
            // The listener writes its verdict into executeCreation; cancelling never calls it, so
            // the Status keeps its constructed state.
            creationData.connectOkSignalTo(new SignalListener() {
                @Override
                public void signalPerformed(SignalEvent ev) {

                    // Test the two dialogs if they are correctly filled
                    DataCreatorModel model = (DataCreatorModel) dataCreator_.getModel();
                    // The three identification fields start as empty strings in CustomConfig.
                    if (StringUtils.isBlank((String) config_.getProperty("Version")) ||
                            StringUtils.isBlank((String) config_.getProperty("Ident")) ||
                            StringUtils.isBlank((String) config_.getProperty("Data name")) ||
                            model.getDataType() == null ||
                            model.getDomain() == null ||
                            model.getAttributeSetName() == null) {
                        // Any blank identification field or missing type, domain or attribute set
                        // name marks the status as a failure with ILLEGAL_PARAMETER.
                        executeCreation.setFailure(Translator.translate("THE_INFORMATIONS_A_NOT_CORRECTLY_ENTERED"), Status.ILLEGAL_PARAMETER);
                    } else {
                        // The table of attributes is checked only after the simpler fields pass;
                        // success is set only when both checks pass.
                        if(model.checkAttributes()){//Test if the content of the table is correctly filled
                            executeCreation.setSuccess(true);
                        }else{
                            JOptionPane.showMessageDialog(null,
                                    Translator.translate("THE_INFORMATIONS_A_NOT_CORRECTLY_ENTERED") ,
                                    Translator.translate("ERROR") ,JOptionPane.ERROR_MESSAGE);
                            // On a bad table the user sees an error box and the status gets only a
                            // short message, not success.
                            executeCreation.setShortMsg(Translator.translate("THE_INFORMATIONS_A_NOT_CORRECTLY_ENTERED"));
                        }
                    }
                }
            });

            ((GenericDialog) creationData.getGUI()).setSize(800, 800);
            // The following code reads the status set by the OK listener, so it relies on
            // setVisible returning only after the dialog closes.
            creationData.setVisible(true);

            // If user validates, create dataSource.
            if (executeCreation.isOK()) {
                // The controller builds the data and hands it back in a Properties object under
                // the CREATED_DATA_PROPERTY key.
                Properties p = ((DataCreatorCtrl) dataCreator_.getController()).createData();
                GeoData data = (GeoData)p.get("CREATED_DATA_PROPERTY");
                // Compute URI
                XpsDataBase dataBase = (XpsDataBase)DataBaseManager.instance().getDataBase(dbConfig);
                XpsURIConfig uriConfig = (XpsURIConfig)dataBase.createURIConfig();
                // Values are trimmed before use; the OK check used isBlank, so a field such as "
                // A1 " becomes "A1" and is never empty here.
                uriConfig.setIdent(((String)config_.getProperty("Ident")).trim());
                uriConfig.setVersion(((String)config_.getProperty("Version")).trim());
                uriConfig.setDataName(((String)config_.getProperty("Data name")).trim());
                uriConfig.setType(data.getType());
                uriConfig.setDomain(data.getDomain());
                // The first format the protocol lists as suitable for the data's type is used.
                uriConfig.setFormat(dbConfig.getProtocol().getSuitableFormats(data.getType())[0]);
                // keysNames stays null for data that is not a SampleSetData.
                String[] keysNames = null;
                if (data instanceof SampleSetData) {
                    AttributeDesc[] attDescArray = ((SampleSetData)data).getAttributes();
                    keysNames = new String[attDescArray.length];
                    // i advances only for attributes that are not domain keys, so their types are
                    // packed from the front of the array in attribute order.
                    int i = 0;
                    for (AttributeDesc attDesc : attDescArray)
                        if (!attDesc.isDomainKey())
                            keysNames[i++] = attDesc.getAttrType();
                }
                // The attribute kind is the dictionary key derived from the type, domain and
                // collected key names.
                uriConfig.setAttrKind(DataDictionary.getAttributeSetKey(data.getType(), data.getDomain(), keysNames));
                // Kept in createdURI_ so that undo can find and delete the same resource.
                createdURI_ = dataBase.createURI(uriConfig);
                try {
                    // Dump data contents to handler
                    data.dumpTo(createdURI_);
                }
                catch (IOException e) {
                  // If the dump fails, the error status is returned at once and the database is
                  // not notified.
                  return  Status.fromException(e);
                }
                // Reached only after a successful dump.
                dataBase.notifyContentHasChanged();
            }
            // Returns the status set by the OK listener, or its constructed state after a cancel.
            return executeCreation;
        }

        @Override
        public boolean isUndoable() {
            return true;
        }

        @Override
        public Status undo() {
            try {
                // The handler is looked up from the URI stored by execute; the assert is checked
                // only when assertions are enabled.
                ResourceHandlerI h = IOBuilder.instance().getResourceHandler(createdURI_);
                assert (h != null);
                h.deleteDataResource();
            } catch (IOException e) {
                return Status.fromException(e);
            }
            return Status.DEFAULT_FAILURE;
        }

        @Override
        public Object[] getInput() {
            // Same order as formalParam: board first, data source second.
            return new Object[]{dataBoard_, dataSource_};
        }

        @Override
        public Object getOutput() {
            return null;
        }

        /**
         * @return the panel holding the data creator and the identification editor
         */
        private JPanel newDataPanel() {
            JPanel panel = new JPanel();
            // PAGE_AXIS stacks the data configuration panel above the identification panel.
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

            // Create a data creator
            dataCreator_ = new DataCreator(((JComponent) dataBoard_.getGUI()).getTopLevelAncestor());
            // Each execute builds a new DataCreator, so no selection carries over from an earlier
            // run.
            dataCreator_.setVisible(true);
            JPanel dataPanel = new JPanel(new BorderLayout());
            dataPanel.setBorder(BorderFactory.createTitledBorder(Translator.translate("DATA_CONFIGURATION")));
            dataPanel.add(dataCreator_.getGUI(), BorderLayout.CENTER);
            panel.add(dataPanel);

            // Create a custom config to enter informations relative to identification
            config_ = new CustomConfig((DataCreatorModel) dataCreator_.getModel());

            // Show config editor
            ConfigEditor cfgEditor = new ConfigEditor(((JComponent) dataBoard_.getGUI()).getTopLevelAncestor());
            // The editor shows config_, whose property types drive the default data name below.
            cfgEditor.setConfig(config_);
            cfgEditor.setDirectEditionMode(true);
            cfgEditor.setVisible(true);

            JPanel dataIdPanel = new JPanel(new BorderLayout());
            dataIdPanel.setBorder(BorderFactory.createTitledBorder(Translator.translate("DATA_IDENTIFICATION")));
            dataIdPanel.add(cfgEditor.getGUI(), BorderLayout.CENTER);
            panel.add(dataIdPanel);

            // The caller installs this panel as the dialog content.
            return panel;
        }

        /**
         * Custom config class dedicated to fill XPS identifier of the data.
         */
        private static class CustomConfig extends Config {

            /**
             * The data creator model
             */
            private DataCreatorModel dataCreatorModel_;

            /**
             * The last default data name written into the config
             */
            private String defaultDataName_ = "";


            /**
             * Constructor.
             *
             * @param dataCreatorModel
             */
            public CustomConfig(DataCreatorModel dataCreatorModel) {
                // The fields start as empty strings so that the OK check sees them as blank until
                // the user fills them.
                setProperty("Version", "");
                setProperty("Ident", "");
                setProperty("Data name", "");
                // The model is read on each type request to derive the default data name.
                dataCreatorModel_ = dataCreatorModel;
            }

            /**
             * Returns STRING for every property name; for "Data name" it may also rewrite the
             * value first.
             */
            @Override
            public PropertyType getPropertyType(String propertyName) {
                // Every time the editor asks for the type of "Data name", the value is refreshed
                // with the table name derived from the current model selection, unless a name was
                // typed by hand.
                if (propertyName.equals("Data name")) {
                    // Default data name
                    String tableName = null;
                    // A table name is derived only when a data type has been chosen, from the
                    // type's ID, the domain and the key of the attribute set name.
                    if (dataCreatorModel_.getDataType() != null) {
                        String dataType = BusinessTypes.findIDbyLabel(dataCreatorModel_.getDataType());
                        String domain = dataCreatorModel_.getDomain();
                        String attSetKey = AttributeSetKeys.getKeyFromName(dataCreatorModel_.getAttributeSetName());
                        tableName = DataDictionary.getTableName(dataType, domain, attSetKey);

                    }
                    // A null or empty table name becomes "", so the field is never set to null.
                    if (tableName == null || tableName.length() <= 0)
                        tableName = "";
                    String current = (String) getProperty("Data name");
                    // The value is replaced only while it is blank or equal to the last default.
                    // For example, default "T1" becomes "T2" when the selection changes, but a
                    // hand-typed "mine" is kept.
                    if (StringUtils.isBlank(current) || current.equals(defaultDataName_)) {
                        setProperty("Data name", tableName);
                        defaultDataName_ = tableName;
                    }
                }
                return PropertyTypes.STRING;
            }
        }
    }

}
