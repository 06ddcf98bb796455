package ru.telbeza.core.component.application;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;

import org.jdesktop.swingx.JXList;

import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.utils.Translator;

/**
 * The controller of the application editor dialog.
 */
public class ApplicationEditorCtrl extends GenericCtrl {

    /**
     * Initialize actions and their listeners.
     */
    @Override
    public void initActions() {

        // Gets the user interface
        ApplicationEditorDialog gui = (ApplicationEditorDialog) getGUI();

        // Connects actions
        super.initActions();
        // Tab changes call doChangeTab, which refreshes the definition editor.
        addTargetAction(this, "doChangeTab", gui.getTabbedPane(),
                ChangeEvent.class);
    }

    public void doChangeTab(ChangeEvent e) {

        // Gets the view
        ApplicationEditor view = (ApplicationEditor) getView();
        ApplicationEditorDialog gui = (ApplicationEditorDialog) getGUI();

        // Refresh the application editor when its tab is selected again
        switch (gui.getTabbedPane().getSelectedIndex()) {
        case 0:
            ConfigEditor configEditor = view.getApplicationDefinition()
                    .getGacConfigEditor();
            // Setting the same config again forces the editor to redraw values changed while on
            // the other tab.
            configEditor.setConfig(configEditor.getConfig());
            break;
        }
    }

    /**
     * Apply button: sends the modifications to the object to edit.
     * 
     * @param e
     *            the {@link java.util.EventObject} that indicates the action to
     *            be performed
     */
    @Override
    public void doApply(ActionEvent e) {
        ApplicationEditor view = (ApplicationEditor) getView();

        // In case there is a pending modification
        JXList jlist = ((ApplicationDefinitionPanel) view
                .getApplicationDefinition().getGUI()).getApplicationList();
        // Pending editor changes are confirmed first; refusal aborts without writing anything.
        if (view.getApplicationDefinition().isApplicationModifed()) {

            int pos = jlist.getSelectedIndex();

            if (!((ApplicationDefinitionCtrl) view.getApplicationDefinition()
                    .getController()).confirmApplyModifications(pos)) {
                return;
            }
        }

        // Sets the application list of the manager
        @SuppressWarnings(value = "unchecked")
        List<GenericAppConfig> clonedList = ((GaiaListModel<GenericAppConfig>) jlist
                .getModel()).getAllElements();
        // The cloned list replaces the manager's list before dump, so dump writes the edited
        // clones.
        view.getAppConfigMgr().setApplicationList(clonedList);

        // Dump the configurations
        Status st = view.getAppConfigMgr().dump();
        // A failed dump only shows a message; apply keeps the lock and the dialog open.
        if (st.hasFailed()) {
            // Show a popup to indicate dump failure
            JOptionPane.showMessageDialog(getGUI(), Translator
                    .translate("CANNOT_SAVE_THE_APPLICATIONS")
                    + ": " + st.getShortMsg(), Translator.translate("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Cancel button action: unlocks the edited manager, drops the pending
     * modification state and closes the dialog.
     * 
     * @param e
     *            the {@link java.util.EventObject} that indicates the action to
     *            be performed
     */
    @Override
    public void doCancel(ActionEvent e) {

        // Gets the view
        ApplicationEditor view = (ApplicationEditor) getView();

        // Unlocking on cancel releases the edit lock even when this dialog did not take it.
        view.getAppConfigMgr().unLock();
        // Clearing the flag keeps a later open from asking to confirm discarded edits.
        view.getApplicationDefinition().resetApplicationModification(false);
        super.doCancel(e);
    }

    /**
     * Ok button action.
     * 
     * @param e
     *            the {@link java.util.EventObject} that indicates the action to
     *            be performed
     */
    @Override
    public void doOk(ActionEvent e) {

        // Gets the view
        ApplicationEditor view = (ApplicationEditor) getView();

        // In the case there is modifications in the apps
        JXList jlist = ((ApplicationDefinitionPanel) view
                .getApplicationDefinition().getGUI()).getApplicationList();
        if (view.getApplicationDefinition().isApplicationModifed()) {

            int pos = jlist.getSelectedIndex();
            if (!((ApplicationDefinitionCtrl) view.getApplicationDefinition()
                    .getController()).confirmApplyModifications(pos)) {
                return;
            }
        }

        // Sets the application list of the manager
        @SuppressWarnings(value = "unchecked")
        List<GenericAppConfig> clonedList = ((GaiaListModel<GenericAppConfig>) jlist
                .getModel()).getAllElements();
        // Same write-back as apply, then unlock and close even when the dump failed.
        view.getAppConfigMgr().setApplicationList(clonedList);

        // Dump the configurations
        Status st = view.getAppConfigMgr().dump();
        if (st.hasFailed()) {
            // Show a popup to indicate dump failure
            JOptionPane.showMessageDialog(getGUI(), Translator
                    .translate("CANNOT_SAVE_THE_APPLICATIONS")
                    + ": " + st.getShortMsg(), Translator.translate("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
        }

        // The lock is released after the dump attempt, whatever its outcome.
        view.getAppConfigMgr().unLock();
        super.doOk(e);
    }
}
