package ru.telbeza.core.component.application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;

import ru.telbeza.core.foundation.application.AppConfig;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.configeditor.EditionListener;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * Component showing all the application definitions.
 */
public class ApplicationDefinition extends GUIComponent {

    /**
     * Message sends from the controller when a modifications is applied.
     */
    public static final String MODIFCATIONS_SIGNAL = "MODIFCATIONS_SIGNAL";

    /** Editor used to edit the GenericAppConfig object. */
    private ConfigEditor gacConfigEditor_;

    /** Editor used to edit the AppConfig object. */
    private ConfigEditor appCConfigEditor_;

    /** Boolean to know if some update has been made inside the editors. */
    private boolean configEditorModified_ = false;

    /** Boolean to know if this Application Definition is read only mode. */
    private boolean readOnlyMode_;

    /**
     * The application family manager. Needed to update the application tree
     * from the application list.
     */
    private ApplicationFamilyMgr appFamilyMgr_;

    /**
     * Constructor.
     * 
     * @param parent
     *            the parent graphical component
     * @param initialize
     *            if true, this component will be initialized
     * @param appConfigMgr
     *            the {@link AppConfigManager} to edit
     * @param appFamilyMgr
     *            the application family manager
     */
    public ApplicationDefinition(Container parent, boolean initialize,
            AppConfigManager appConfigMgr, ApplicationFamilyMgr appFamilyMgr) {
        // The superclass may initialize immediately, so appFamilyMgr_ is still null during that
        // initialization.
        super(parent, initialize);
        setModel(appConfigMgr);
        appFamilyMgr_ = appFamilyMgr;
    }

    /**
     * Methods to help other objects to be informed when the applications are
     * modified.
     * 
     * @param listener
     *            the listener that want to be informed
     * @return the connection makes that will be useful to disconnect this
     *         listener
     */
    public Connection connectModifications(SignalListener listener) {
        // The cast assumes the controller is the one built by createDefaultController.
        return ((ApplicationDefinitionCtrl) getController()).addConnection(
                listener, "signalPerformed", MODIFCATIONS_SIGNAL,
                SignalEvent.class);
    }

    /**
     * Creates a new controller for this component.
     * 
     * @return a new controller for this component.
     */
    @Override
    protected ControllerI createDefaultController() {
        return new ApplicationDefinitionCtrl();
    }

    /**
     * Creates a new model for this component.
     * 
     * @return a new model for this component.
     */
    @Override
    protected ModelI createModel() {
        // No model is created here; the manager passed to the constructor becomes the model
        // through setModel.
        return null;
    }

    /**
     * Creates the main user interface element.
     * 
     * @param parent
     *            the parent object which can be used to help component creation
     * @return the main user interface element
     */
    @Override
    protected Component createSource(Object parent) {
        return new ApplicationDefinitionPanel();
    }

    /**
     * Creates the sub components.
     */
    @Override
    protected void createSubComponent() {
        final ApplicationDefinitionPanel gui = (ApplicationDefinitionPanel) getGUI();
        JPanel panel = new JPanel(new BorderLayout());
        // Both editors use direct edition mode, so edits reach the edited config right away and
        // are reported through the edition listeners below.
        gacConfigEditor_ = new ConfigEditor(getParentGUI());
        gacConfigEditor_.setVisible(true);
        gacConfigEditor_.setDirectEditionMode(true);
        panel.add(gacConfigEditor_.getGUI(), BorderLayout.NORTH);
        JPanel panel2 = new JPanel(new BorderLayout());
        appCConfigEditor_ = new ConfigEditor(getParentGUI());
        appCConfigEditor_.setVisible(true);
        appCConfigEditor_.setDirectEditionMode(true);
        // Top padding of 15 separates the AppConfig editor from the GenericAppConfig editor above
        // it.
        panel2.setBorder(BorderFactory.createEmptyBorder(15, 0, 2, 0));
        panel2.add(appCConfigEditor_.getGUI(), BorderLayout.CENTER);
        panel.add(panel2, BorderLayout.CENTER);

        gui.setRightComponent(panel);

        // A final copy of the field is needed so the anonymous listener below can reference the
        // editor.
        final ConfigEditor gacCfgE = gacConfigEditor_;
        gacConfigEditor_.connectEditionListener(new EditionListener() {
            @Override
            public void propertyEdited(EditionInfo info) {
                String propertyName = info.getPropertyName();
                // Editing "Version" switches the AppConfig shown in the second editor to the
                // config of the chosen version.
                if (propertyName.equals("Version")) {
                    AppConfig appConfig = (AppConfig) ((ApplicationDefinitionCtrl.GenericAppConfigProxy) gacCfgE
                            .getConfig()).getProperty("Version");
                    ((ApplicationDefinitionCtrl) getController())
                            .updateAppConfigConfigEditor(appConfig);
                }

                // Any edit marks the definition modified, then the controller re-evaluates which
                // buttons are enabled.
                resetApplicationModification(true);
                ((ApplicationDefinitionCtrl) getController()).checkEnable();
            }
        });

        appCConfigEditor_.connectEditionListener(new EditionListener() {
            @Override
            public void propertyEdited(EditionInfo info) {
                resetApplicationModification(true);
                ((ApplicationDefinitionCtrl) getController()).checkEnable();
            }
        });
    }

    /**
     * Rebuilds the list from the manager, which discards uncommitted edits held in the previous
     * clones.
     */
    @Override
    protected void updateView() {

        updateApplicationJList();

        // Select the first application
        ApplicationDefinitionPanel gui = (ApplicationDefinitionPanel) getGUI();
        JList applicationList = gui.getApplicationList();
        // Index 0 on an empty list simply leaves nothing selected.
        applicationList.setSelectedIndex(0);

        // Ensure initial dimension
        gui.setSize(new Dimension(600, 600));
    }

    /**
     * Fills the list with clones so edits stay off the manager until the list is written back on
     * apply or ok.
     */
    protected void updateApplicationJList() {

        /**
         * Clone all required elements into a new list. Only those elements will
         * be used for modification and sent to the manager in case of "save".
         */
        AppConfigManager appConfigMgr = (AppConfigManager) getModel();
        List<GenericAppConfig> appList = appConfigMgr.getApplicationList();
        List<GenericAppConfig> appListCloned = new ArrayList<GenericAppConfig>(
                appList.size());
        for (GenericAppConfig gac : appList) {
            appListCloned.add(gac.clone());
        }

        ApplicationDefinitionPanel gui = (ApplicationDefinitionPanel) getGUI();
        JList applicationList = gui.getApplicationList();
        // Selection is cleared before the model is emptied so listeners never see an index into
        // the old contents.
        applicationList.clearSelection();

        // Fill the application list
        @SuppressWarnings(value = "unchecked")
        GaiaListModel<GenericAppConfig> listModel = (GaiaListModel<GenericAppConfig>) applicationList
                .getModel();
        listModel.clear();
        // Sorting uses the natural ordering of GenericAppConfig, so the list order does not follow
        // the manager's order.
        Collections.sort(appListCloned);
        listModel.addAll(appListCloned);
    }

    /**
     * Called when the observed model signals that it has been modified.
     * 
     * @param arg
     *            optional data passed by the
     *            {@link ru.telbeza.core.foundation.model.ModelI} object to
     *            the observer
     */
    @Override
    public void update(Observable o, Object arg) {
        // Assumes every notification carries a SignalEvent; other argument types cause a
        // ClassCastException.
        SignalEvent e = (SignalEvent) arg;

        if (e.getName().equals("ADD_APPLICATION")) {
            // New application has been created
            // Update the controls to see it
            updateView();

            // Select the application just added
            GenericAppConfig appConfig = (GenericAppConfig) e.getContent();
            ((ApplicationDefinitionPanel) getGUI()).getApplicationList()
                    .setSelectedValue(appConfig, true);

            // Adding an application counts as an unsaved modification; removal does not set this
            // flag.
            resetApplicationModification(true);
            ((ApplicationDefinitionCtrl) getController()).checkEnable();
            ((ApplicationDefinitionCtrl) getController()).send(
                    MODIFCATIONS_SIGNAL, null);

        } else if (e.getName().equals("REMOVE_APPLICATION")) {
            // Applications have been deleted
            // Update the controls to see it
            updateView();

            // Select the first application
            ((ApplicationDefinitionPanel) getGUI()).getApplicationList()
                    .setSelectedIndex(0);
            ((ApplicationDefinitionCtrl) getController()).send(
                    MODIFCATIONS_SIGNAL, null);
        }
    }

    /**
     * Accessor on the GenericAppConfig editor.
     * 
     * @return the GenericAppConfig editor
     */
    ConfigEditor getGacConfigEditor() {
        return gacConfigEditor_;
    }

    /**
     * Accessor on the AppConfig editor.
     * 
     * @return the AppConfig editor
     */
    ConfigEditor getAppConfigConfigEditor() {
        return appCConfigEditor_;
    }

    /**
     * Says if there is an application modification.
     * 
     * @return true if there is an application modification, false otherwise
     */
    public boolean isApplicationModifed() {
        return configEditorModified_;
    }

    /**
     * Sets the application modification state.
     * @param modif modification or not
     */
    void resetApplicationModification(boolean modif) {
        configEditorModified_ = modif;
    }

    /**
     * Access to the application family manager.
     * 
     * @return the application family manager object
     */
    ApplicationFamilyMgr getApplicationFamilyMgr() {
        return appFamilyMgr_;
    }

    /**
     * Set the read only mode for this panel.
     * 
     * @param readOnly
     *            Boolean
     */
    public void setReadOnlyMode(boolean readOnly) {
        readOnlyMode_ = readOnly;
        // Editing is set from the inverse of the read-only flag, so true here disables edition.
        appCConfigEditor_.allowEdition(!readOnlyMode_);
        gacConfigEditor_.allowEdition(!readOnlyMode_);
        getController().checkEnable();
    }

    /**
     * Query, is this Application Definition in read only mode?
     * 
     * @return Boolean
     */
    public boolean isReadOnlyMode() {
        return readOnlyMode_;
    }
    
    /**
     * Dispose.
     */
    @Override
    public void dispose() {
    	// The editors are nulled, so setReadOnlyMode and the accessors must not be used after
    	// dispose.
    	appCConfigEditor_.dispose();
    	appCConfigEditor_ = null;
    	gacConfigEditor_.dispose();
    	gacConfigEditor_ = null;
    	super.dispose();
    }
}
