package ru.telbeza.core.component.application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JOptionPane;

import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;

/**
 * Component used to edit the application definition and its configurations.
 */
public class ApplicationEditor extends GenericDialogComponent {

    /** Component to edit application definition section. */
    private ApplicationDefinition applicationDefinition_;

    /** Component to edit the application family tree. */
    private ApplicationFamilyTreeEditor applicationFamilyEditor_;

    /** The {@link AppConfigManager} to edit. */
    private AppConfigManager appConfigMgr_;

    /**
     * The application family manager. Needed to update the application tree
     * from the application list.
     */
    private ApplicationFamilyMgr appFamilyMgr_;

    /** Information needed to lock the configuration edition. */
    private Object lockInfo_;

    /**
     * Constructor.
     * 
     * @param parent
     *            the parent graphical component
     * @param initialize
     *            if true, this component will be initialized
     * @param appConfigMgr
     *            the {@link AppConfigManager} origin
     * @param appFamilyMgr
     *            the {@link ApplicationFamilyMgr} origin
     * @param lockInformation
     *            information used to lock the configuration edition
     */
    public ApplicationEditor(Container parent, boolean initialize,
            AppConfigManager appConfigMgr, ApplicationFamilyMgr appFamilyMgr,
            Object lockInformation) {
        // Initialization is deferred by passing false, so the fields below are set before init()
        // builds the GUI.
        super(parent, false, false);

        appConfigMgr_ = appConfigMgr;
        appFamilyMgr_ = appFamilyMgr;
        lockInfo_ = lockInformation;
        if (initialize) {
            init();
        }
    }

    /**
     * Creates a new controller for this component.
     * 
     * @return a new controller for this component.
     */
    @Override
    protected ControllerI createDefaultController() {
        return new ApplicationEditorCtrl();
    }

    /**
     * Creates the main user interface element.
     * 
     * @param parent
     *            not used; the parent user interface of this component is used
     *            instead
     * @return the main user interface element
     */
    @Override
    protected Component createSource(Object parent) {
        Object parentGui = getParentGUI();
        // The dialog is owned by the enclosing Dialog or Frame; any other container type fails the
        // Frame cast.
        Container parentContainer = GUIComponent.getParentContainer((Component) parentGui);
        ApplicationEditorDialog gui;
        if (parentContainer instanceof Dialog) {
            gui = new ApplicationEditorDialog((Dialog) parentContainer, false);
        } else {
            gui = new ApplicationEditorDialog((Frame) parentContainer, false);
        }

        // Sub components use the parent GUI, not the dialog being built, because the dialog is not
        // yet returned.
        applicationDefinition_ = new ApplicationDefinition((Container) parentGui,
                true, appConfigMgr_, appFamilyMgr_);
        applicationDefinition_.setVisible(true);

        // Tab
        gui.getTabbedPane().addTab(
                ApplicationEditorDialog.LABEL_NAMES
                        .getString("APPLICATIONS_DEFINITION"),
                applicationDefinition_.getGUI());

        // Tab order matters: the controller treats index 0 as the definition tab.
        applicationFamilyEditor_ = new ApplicationFamilyTreeEditor(
                (Container) parentGui, true, appFamilyMgr_, appConfigMgr_);
        applicationFamilyEditor_.setVisible(true);

        // Tab
        gui.getTabbedPane().addTab(
                ApplicationEditorDialog.LABEL_NAMES
                        .getString("APPLICATIONS_FAMILY"),
                applicationFamilyEditor_.getGUI());

        gui.setSize(new Dimension(600, 700));
        // Centering is done after sizing so the position uses the final 600x700 size.
        gui.setLocationRelativeTo(parentContainer);

        return gui;
    }

    /**
     * Accessor on the {@link ApplicationDefinition} components.
     * 
     * @return the {@link ApplicationDefinition} components
     */
    ApplicationDefinition getApplicationDefinition() {
        return applicationDefinition_;
    }

    /**
     * Accessor on the {@link AppConfigManager} to edit.
     * 
     * @return the {@link AppConfigManager} to edit
     */
    AppConfigManager getAppConfigMgr() {
        return appConfigMgr_;
    }

    /**
     * Shows the views in read only mode if the object to edit is already lock
     * and ask the user if he wants to edit it anyway; otherwise, the views are
     * update and the edition is locked.
     */
    @Override
    public void showView() {
        ApplicationEditorDialog component = (ApplicationEditorDialog) getGUI();
        // If locked, the user chooses read-only, force edition or cancel; the lock is taken only
        // when it was free.
        if (appConfigMgr_.isLock()) {
            Object[] buttonLabel = {
                    ApplicationEditorDialog.LABEL_NAMES
                            .getString("READ_ONLY"),
                    ApplicationEditorDialog.LABEL_NAMES
                            .getString("FORCE_EDITION"),
                    ApplicationEditorDialog.LABEL_NAMES
                            .getString("CANCEL") };
            int ans = JOptionPane
                    .showOptionDialog(
                            getGUI(),
                            ApplicationEditorDialog.LABEL_NAMES
                                    .getString("LOCK_INFORMATION")
                                    + appConfigMgr_.getLockInfo().toString()
                                    + "\n"
                                    + ApplicationEditorDialog.LABEL_NAMES
                                            .getString("LOCK_MESSAGE"),
                            ApplicationEditorDialog.LABEL_NAMES
                                    .getString("APP_CONFIG_MGR_LOCK"),
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE, null, buttonLabel,
                            buttonLabel[0]);
            // read only
            if (ans == JOptionPane.YES_OPTION) {
                // The read-only answer calls setReadOnlyMode(true), which switches edition off
                // on both editors.
                applicationDefinition_.setReadOnlyMode(true);
                applicationDefinition_.updateView();
                applicationFamilyEditor_.updateView();
            } else {
                // Anything but "force edition" (cancel or closed dialog)
                // aborts
                if (ans != JOptionPane.NO_OPTION) {
                    // Cancel or closing the dialog returns before the title is set or the dialog
                    // is shown.
                    return;
                }
                // Forcing edition shows editable views but does not call lockEdition here.
                applicationDefinition_.updateView();
                applicationFamilyEditor_.updateView();
            }

        } else {
            applicationDefinition_.updateView();
            applicationFamilyEditor_.updateView();
            // The lock is taken after the views are filled, with the information given to the
            // constructor.
            appConfigMgr_.lockEdition(lockInfo_);

        }
        component.setTitle(ApplicationEditorDialog.LABEL_NAMES
                .getString("APPLICATIONS_DEFINITION"));
        if (!component.isVisible()) {
            component.setVisible(true);
        }
    }

    /**
     * Unregister listeners and controllers of this component and all its sub
     * components for garbage collection : necessary operation.
     */
    @Override
    public void dispose() {

        // Detach from the model
        detachModel();

        // Delegates to its sub components
        applicationDefinition_.dispose();
        // The family editor is disposed after the definition; neither may be used afterwards.
        applicationFamilyEditor_.dispose();
        super.dispose();
    }    
}
