package ru.telbeza.core.component.sitemanagement;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import javax.swing.DefaultListModel;

import ru.telbeza.core.business.io.gctloggers.GctSite;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
* GCT site management GUI.
* It makes possible the selection of a particular station and the definition of its parameters.
*
* Signal list :
*   - ADD_SITE_SIGNAL
*       triggered when a site has been added to the site list
*   - DELETE_SITE_SIGNAL
*       triggered when a site has been removed from the site list
*   - CHANGE_SELECTION_SIGNAL: triggered when the selected site has changed
*       the event has no content
*   - MODIFICATIONS_SITE_SIGNAL
*       triggered when a site has been edited
*       the event content is the edited site
*
*/

public class SiteManagement extends GUIComponent
{
    public static final String CHANGE_SELECTION_SIGNAL = "CHANGE_SELECTION_SIGNAL";
    public static final String ADD_SITE_SIGNAL = "ADD_SITE_SIGNAL";
    public static final String DELETE_SITE_SIGNAL = "DELETE_SITE_SIGNAL";
    public static final String MODIFICATIONS_SITE_SIGNAL = "MODIFICATIONS_SITE_SIGNAL";


    /** Contructor
    * @param parent parent awt.Container
    * @param gctMgr site manager manager
    */
    public SiteManagement(Container parent, GctSitesManager gctMgr)
    {
        // The second argument is passed as false to the GUIComponent base; the site manager
        // becomes the model right after.
        super(parent, false);
        setModel(gctMgr);
     }



    /**
     * Refresh the site list from the site manager. If the selected is still in the list
     * it is kept as selected.
     */
    public void updateView()
    {
        SiteManagementPanel gui = (SiteManagementPanel)getGUI();
        GctSitesManager siteMgr = (GctSitesManager)getModel();
        // The selection is read before the list model is cleared, because clearing drops the
        // selection.
        Object selObj = gui.getSiteList().getSelectedValue();

        // update list
        DefaultListModel modelList = (DefaultListModel)gui.getSiteList().getModel();
        modelList.clear();
        List<GctSite> siteList = siteMgr.getGctSiteList();
        // Sorting is done in place on the list the manager returned, so it relies on GctSite being
        // Comparable.
        Collections.sort(siteList);
        for(GctSite s : siteList)
            modelList.addElement(s);

        // update selection
        if (siteList.contains(selObj))
        {
            // selected element still in the new list, reselect it
            gui.getSiteList().setSelectedValue(selObj, true);
        }
        else
        {
            // the previous selected element is no longer in the list
            // select the first element of the list
            gui.getSiteList().setSelectedIndex(0);
        }
    }


    /**
     * Makes possible to react to site list modifications.
     * @param listener signal listener
     */
    public void connectModifiedSites(SignalListener listener)
    {
        ((Controller)getController()).addConnection(listener,"signalPerformed",DELETE_SITE_SIGNAL, SignalEvent.class);
        ((Controller)getController()).addConnection(listener,"signalPerformed",ADD_SITE_SIGNAL, SignalEvent.class);
        ((Controller)getController()).addConnection(listener,"signalPerformed",MODIFICATIONS_SITE_SIGNAL, SignalEvent.class);
    }



    /**
     * Creates the default controller
     * @return SiteManagementCtrl
     */
    protected ControllerI createDefaultController()
    {
        // The controller and view are cast to each other's concrete types, so this pairing must
        // stay together.
        return new SiteManagementCtrl();
    }




    /**
     * Creates the default model. Not used.
     * @return null
     */
    protected ModelI createModel()
    { return null; }


    /**
     * Creates the default GUI (SiteManagementPanel)
     * @param parent the parent of the GUI
     * @return Component
     */
    protected Component createSource(Object parent)
    {
        // The parent argument is ignored; the panel gets its parent when added to a container.
        return new SiteManagementPanel();
    }


    /**
     * SiteManagementPanel is made our of a JList and a ConfigEditor. That creates the
     * ConfigEditor.
     */
    protected void createSubComponent()
    {
        SiteManagementPanel gui = (SiteManagementPanel)getGUI();
        // The embedded editor is display-only: edits happen in separate dialogs opened by the
        // controller.
        configEditor_  = new ConfigEditor( getParentGUI());
        configEditor_.setDirectEditionMode(false);
        configEditor_.allowEdition(false);
        gui.setRightComponent(configEditor_.getGUI());
    }



    ConfigEditor getConfigEditor()
    { return configEditor_; }


    /**
     * Updates the GUI accorting to the change of the model (=site list).
     */
    public void update(Observable o, Object arg)
   {
        // Only SignalEvent arguments are expected; any other notification object makes the cast
        // fail.
        SignalEvent e = (SignalEvent)arg;
        String signalName = e.getName();
        // model notification
        if (signalName.equals("ADD_SITE_SIGNAL")
                || signalName.equals("DELETE_SITE_SIGNAL")
                || signalName.equals("EDIT_SITE_SIGNAL"))
        {
            updateView();
            ((SiteManagementCtrl)getController()).send(signalName, e.getContent());
        }
    }

    private ConfigEditor configEditor_;
}
