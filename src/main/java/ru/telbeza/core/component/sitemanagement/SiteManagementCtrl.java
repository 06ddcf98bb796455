/*
 * Handles the site list GUI's actions. initActions ties list selection to doChangeSelection, the
 * add button to doAddSite, and the remove and edit buttons to their handlers with checkSelection
 * as their condition. Selecting a site loads it into the view's embedded ConfigEditor and sends
 * CHANGE_SELECTION_SIGNAL. Add and edit open a dialog holding a new ConfigEditor in direct edition
 * mode; only its OK listener changes the GctSitesManager, and outside shared mode the manager is
 * then written with dump, with a failure reported in an error box. Add, remove and edit each first
 * call checkProjectSettings, which warns when writing is disabled but does not stop the action.
 */
package ru.telbeza.core.component.sitemanagement;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

import ru.telbeza.core.business.io.gctloggers.GctSite;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
* Controller of {@link SiteManagement}
*/
public class SiteManagementCtrl extends GUIController
{
    /**
     * Add actions connecting GUI signal to program actions.
     */
    protected void initActions()
    {
        SiteManagementPanel gui = (SiteManagementPanel)getGUI();

        // selection in the list
        addTargetAction( this, "doChangeSelection", gui.getSiteList(), ListSelectionEvent.class);
        addTargetAction( this, "doAddSite", gui.getAddSiteButton());
        // Remove and edit are registered with checkSelection as their condition, unlike add, which
        // needs no selection.
        addTargetAction( this, "doRemoveSite", "checkSelection", gui.getRemoveSiteButton(), false);
        addTargetAction( this, "doEditSite", "checkSelection", gui.getEditSiteButton(), false);
    }


    /**
     * True when at least one site is selected and either the manager is in shared mode or the
     * first selected site is not shared. Example: outside shared mode with a shared site selected,
     * the result is false; with a non-shared site, or in shared mode, it is true.
     */
    public boolean checkSelection()
    {
        SiteManagementPanel gui = (SiteManagementPanel)getGUI();
        SiteManagement view = (SiteManagement)getView();
        GctSitesManager siteMgr = (GctSitesManager)view.getModel();
        Object selection[] = gui.getSiteList().getSelectedValues();

        return selection.length > 0 && ( siteMgr.isSharedMode() || (!siteMgr.isSharedMode() && !((GctSite)selection[0]).isShared()));
    }


    /**
     * Action handler. Update the configuration editor to match the gctSiteConfig selected in the list.
     * @param e list selection event
     */
    public void doChangeSelection( final ListSelectionEvent e)
    {
        SiteManagementPanel gui = (SiteManagementPanel)getGUI();

        JList siteList = gui.getSiteList();
        if (siteList.getModel().getSize() > 0)
        {
            GctSite site = (GctSite) siteList.getSelectedValue();
            // getSelectedValue returns null when nothing is selected; the editor then keeps
            // whatever it was showing.
            if (site != null)
            {
                // update ConfigEditor
                ConfigEditor configEditor = ((SiteManagement) getView()).getConfigEditor();
                configEditor.setConfig(site);
                configEditor.getGUI().validate();
            }
        }
        // These two steps run on every selection event, even with an empty list or no selection;
        // the signal carries null content.
        checkEnable();
        send(SiteManagement.CHANGE_SELECTION_SIGNAL, null);

    }


    /**
     * Action handler. A new GctSite is created in the ConfigEditor embedded in a dialog.
     * @param e add button press event
     */
    public void doAddSite( final ActionEvent e)
    {
        // Only warns when writing is disabled; the add still proceeds.
        checkProjectSettings();
        SiteManagement view = (SiteManagement)getView();
        GctSitesManager siteMgr = (GctSitesManager)view.getModel();
        // The dialog's editor starts from a blank GctSite; on OK, the site added is whatever that
        // editor's getConfig returns.
        GctSite site = new GctSite();
        final ConfigEditor addSiteConfigEditor = new ConfigEditor( view.getGUI().getParent() );
        addSiteConfigEditor.setDirectEditionMode(true);
        addSiteConfigEditor.setConfig(site);
        addSiteConfigEditor.setVisible(true);
        // show the ConfigEditor in a dialog
        Container parent = ((SiteManagementPanel)getGUI()).getTopLevelAncestor();
        SimpleDialog dialogCompo = new SimpleDialog( parent, true, true);
        dialogCompo.setContent( addSiteConfigEditor.getGUI());
        dialogCompo.setVisibleActions( "Ok", "Cancel");
        dialogCompo.connectOkSignalTo( new SignalListener()
        {
            public void signalPerformed(SignalEvent ev)
            {
                GctSite s = (GctSite)addSiteConfigEditor.getConfig();
                // In shared mode the new site is flagged shared before it is added, and the dump
                // below is skipped.
                if (siteMgr.isSharedMode())
                    s.setShared(true);
                siteMgr.addSite(s);
                if (!siteMgr.isSharedMode())
                {
                    // Site definitions are written only outside shared mode; a failed Status shows
                    // its short message in an error box, and the added site stays in the manager.
                    Status st = siteMgr.dump();
                    if (st.hasFailed())
                    {
                        JOptionPane.showMessageDialog( getGUI(), st.getShortMsg(), Translator.translate("ERROR_FAILED_SAVE_SITE_DEFINITIONS"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        ((JDialog)dialogCompo.getGUI()).pack();
        // The OK listener is connected and the dialog packed before it is shown, so the handler is
        // in place when the user confirms.
        dialogCompo.setVisible(true);
    }


    /**
     * Action handler. The selected site in the list is removed.
     * @param e delete button press event
     */
    public void doRemoveSite(final ActionEvent e)
    {
        checkProjectSettings();
        SiteManagement view = (SiteManagement)getView();
        SiteManagementPanel gui = (SiteManagementPanel)getGUI();
        // Relies on a selected site, since s is used unchecked in the confirmation message below.
        GctSite s = (GctSite) gui.getSiteList().getSelectedValue();
        int rep = JOptionPane.showConfirmDialog( gui.getTopLevelAncestor(), Translator.translate("PLEASE_CONFIRM_SITE_DELETION") + ": " + s.getSite(), Translator.translate("REMOVE_SITE"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
        if (rep == JOptionPane.YES_OPTION)
        {
            GctSitesManager siteMgr = (GctSitesManager)view.getModel();
            siteMgr.removeSite(s);
            // update ConfigEditor
            ConfigEditor configEditor = ((SiteManagement) getView()).getConfigEditor();
            // The embedded editor is cleared because the site it was showing has just been
            // removed.
            configEditor.setConfig(null);
            if (!siteMgr.isSharedMode())
            {
                Status st = siteMgr.dump();
                if (st.hasFailed())
                {
                    JOptionPane.showMessageDialog( getGUI(), st.getShortMsg(), Translator.translate("ERROR_FAILED_SAVE_SITE_DEFINITIONS"), JOptionPane.ERROR_MESSAGE);
                }
            }
            gui.revalidate();
        }
    }


    /**
     * Action handler. The selected site in the list is edited (a modal dialog shows the site configuration).
     * @param e edit button press event
     */
    public void doEditSite(final ActionEvent e)
    {
        checkProjectSettings();
        final SiteManagementPanel gui = (SiteManagementPanel)getGUI();
        final SiteManagement view = (SiteManagement)getView();
        final GctSitesManager siteMgr = (GctSitesManager)view.getModel();
        final GctSite site = (GctSite)gui.getSiteList().getSelectedValue();
        final ConfigEditor editSiteConfigEditor = new ConfigEditor( gui.getParent() );
        editSiteConfigEditor.setDirectEditionMode(true);

        // The selected site's properties are copied into a fresh GctSite, and the dialog edits
        // only that copy, so Cancel leaves the original untouched. On OK, updateSite receives both
        // the original and the edited copy.
        GctSite s2 = new GctSite();
        Config.TransferProperties(site,s2);
         editSiteConfigEditor.setConfig(s2);

        editSiteConfigEditor.setVisible(true);

        // show the ConfigEditor in a dialog
        Container parent = gui.getTopLevelAncestor();
        SimpleDialog dialogCompo = new SimpleDialog( parent, true, true);
        dialogCompo.setContent( editSiteConfigEditor.getGUI());
        dialogCompo.setVisibleActions( "Ok", "Cancel");
        final GctSite clonedSite = s2;
        dialogCompo.connectOkSignalTo( new SignalListener()
        {
            public void signalPerformed(SignalEvent ev)
            {
                siteMgr.updateSite(site, clonedSite);
                gui.revalidate();
                // update the GctSite editor
                view.getConfigEditor().refreshFromConfig();
                if (!siteMgr.isSharedMode())
                {
                    Status st = siteMgr.dump();
                    if (st.hasFailed())
                    {
                        JOptionPane.showMessageDialog( getGUI(), st.getShortMsg(), Translator.translate("ERROR_FAILED_SAVE_SITE_DEFINITIONS"), JOptionPane.ERROR_MESSAGE);
                    }
                }
                // Sent after the update and any save attempt, even a failed one, with the original
                // site object as content.
                send(SiteManagement.MODIFICATIONS_SITE_SIGNAL,site);
            }
        });

        ((JDialog)dialogCompo.getGUI()).pack();
        dialogCompo.setVisible(true);

    }


    /**
     * Shows a warning when the manager reports writing disabled; it returns nothing, so callers
     * always carry on with their action.
     */
    private void checkProjectSettings()
    {
        GctSitesManager siteMgr = (GctSitesManager)getView().getModel();
        if (!siteMgr.isWriteEnabled())
        {
            JOptionPane.showMessageDialog( getParentGUI(), ComponentBuilder.buildMessageBox( Translator.translate("YOUR_SITE_SETTINGS_A_LOCKED_AND_ALL_MODIFICATION_WILL_NOT_BE_SAVED"), Translator.translate("THIS_USUALLY_DUE_A_CONFIGURATION_ERROR")), Translator.translate("WARNING"), JOptionPane.WARNING_MESSAGE);
        }
    }
}
