package ru.telbeza.core.component.projectmanagereditor;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import javax.swing.DefaultListModel;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.project.ProjectManager;

/**
 * This class is used to build the project manager.
 * 
 */
public class ProjectManagerEditor extends GUIComponent
{

    /** Signals */
    // signal sent to inform that a new selection has been done in the left panel
    public static final String CHANGE_SELECTION_SIGNAL = "CHANGE_SELECTION_SIGNAL";
    /**
     * ADD, DELETE and MODIFICATIONS signals are forwarded to listeners connected through
     * connectModifiedProjects.
     */
    public static final String ADD_PROJECT_SIGNAL = "ADD_PROJECT_SIGNAL";
    public static final String DELETE_PROJECT_SIGNAL = "DELETE_PROJECT_SIGNAL";
    public static final String MODIFICATIONS_PROJECTS_SIGNAL = "MODIFICATIONS_PROJECTS_SIGNAL";

    /** The editor for the project info edition */
    private ConfigEditor projectConfigEditor_;

    /**
     * Constructs a new {@link ProjectManagerEditor} using the intended {@link ContextI}
     */
    public ProjectManagerEditor(Container parent, boolean init, ContextI context)
    {
        // construct the GUIComponent
        super(parent, init);
        /** initialize the model here */
        setModel(context.getInput(new Class[] {ProjectManager.class})[0]);

    }

    /**
     * The model is always taken from the context's ProjectManager input, replacing the model
     * argument given to super.
     */
    public ProjectManagerEditor(String name, GComponent gparent, Object source, 
            ModelI model, boolean initialize)
    {
        super(name, gparent, source, model, initialize);

        /** initialize the model here */
        setModel(getContext().getInput(new Class[] {ProjectManager.class})[0]);
    }

    public void allowEdition(boolean bool)
    {
        // Needs createSource to have run first; otherwise the editor field is still null.
        projectConfigEditor_.allowEdition(bool);
    }

    /**
     * Connects a listener to the signal when the selected value changes in
     * projectList
     * 
     * @param listener the listener
     */
    public Connection connectChangeSelectionListerner(SignalListener listener)
    {
        // The listener receives CHANGE_SELECTION_SIGNAL, which doChangeSelection sends after each
        // settled selection.
        return ((ProjectManagerCtrl) getController()).addConnection(listener, "signalPerformed",
            ProjectManagerEditor.CHANGE_SELECTION_SIGNAL, SignalEvent.class);
    }

    /**
     * Connects a listener to the signal when the projects have been modify or when one add a
     * project or when he deletes one
     * 
     * @param listener the listener
     */
    public void connectModifiedProjects(SignalListener listener)
    {
        // list of the signals called when a project has been added, deleted or modified
        ((Controller) getController()).addConnection(listener, "signalPerformed",
            DELETE_PROJECT_SIGNAL, SignalEvent.class);

        ((Controller) getController()).addConnection(listener, "signalPerformed", ADD_PROJECT_SIGNAL,
            SignalEvent.class);

        ((Controller) getController()).addConnection(listener, "signalPerformed",
            MODIFICATIONS_PROJECTS_SIGNAL, SignalEvent.class);

        
    }

    protected ConfigEditor getProjectConfigEditor()
    {
        return projectConfigEditor_;
    }

    public void updateProjectConfigEditor(String projName)
    {
    }

    protected void setProjectConfigEditor(ConfigEditor configEditor)
    {
        this.projectConfigEditor_ = configEditor;
    }

    /**
     * Builds the panel and places the project editor on the right; direct edition is off, so
     * browsing does not write into projects.
     */
    @Override
    protected Component createSource(Object parent)
    {
        // creation du gui
        ProjectManagerPanel gui = new ProjectManagerPanel();

        // creation of ConfigEditor
        this.projectConfigEditor_ = new ConfigEditor("InfoProjectEditor", this, null, null, false);
        Component compo = projectConfigEditor_.getGUI();
        gui.updateRightComponent(compo);
        this.projectConfigEditor_.setDirectEditionMode(false);

        return gui;
    }

    @Override
    protected ModelI createModel()
    {
        // Null because the constructors set the ProjectManager model themselves.
        return null;
    }

    @Override
    protected ControllerI createDefaultController()
    {

        return new ProjectManagerCtrl();
    }

    @Override
    protected void createSubComponent()
    {
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Every notification is expected to carry a SignalEvent; any other argument throws
        // ClassCastException.
        SignalEvent e = (SignalEvent) arg;
        String signalName = e.getName();

        if (signalName.equals(ADD_PROJECT_SIGNAL) || signalName.equals(DELETE_PROJECT_SIGNAL)) {

            // update the view because the model has been changed
            // the project has been added to the list or deleted from the list
            updateView();

            // forward the same signal to the listeners
            ((ProjectManagerCtrl) getController()).send(signalName, e.getContent());

        } else if (signalName.equals("UPDATE_PROJECT_SIGNAL")) {

            // The content of UPDATE_PROJECT_SIGNAL is the name of the edited property; only a Name
            // change needs the list rebuilt, since the order depends on it.
            String key = (String) e.getContent();
            if ("Name".equals(key)) {
                // the name has been modified, so the project list is reloaded
                updateView();
            }

            // check if the add and the remove button can be disable
            this.getController().checkEnable();
            ((ProjectManagerCtrl) getController()).send(MODIFICATIONS_PROJECTS_SIGNAL, null);
        }

    }

    /**
     * Updates the view to be sure to use the list of the projects of the ProjectManager. On update
     * the left panels selects the same object if the object is still present. If not, it selects
     * the first object.
     */
    @Override
    public void updateView()
    {
        // Rebuilds the list from the manager and keeps the previous selection when that project
        // still exists.
        ProjectManagerPanel gui = (ProjectManagerPanel) getGUI();
        ProjectManager projectMgr = (ProjectManager) getModel();

        // Read before clearing, because clear() drops the selection.
        Object selObj = gui.getProjectList().getSelectedValue();

        DefaultListModel modelList = ((DefaultListModel) gui.getProjectList().getModel());
        modelList.clear();
        List<Project> projectList = projectMgr.getProjectList();
        // Sorts the manager's own list in place, so the manager also sees the new order.
        Collections.sort(projectList);
        for (Project p : projectList) {
            modelList.addElement(p);
        }

        if (projectList.contains(selObj)) {
            gui.getProjectList().setSelectedValue(selObj, true);
        } else {
            // With an empty list, index 0 selects nothing and the selection stays empty.
            gui.getProjectList().setSelectedIndex(0);
        }
    }

    /**
     * Retrieves the current selected project
     * 
     * @return the current selected project
     */
    public Project getSelectedProject()
    {
        ProjectManagerPanel gui = (ProjectManagerPanel) getGUI();

        return (Project) gui.getProjectList().getSelectedValue();
    }

    /**
     * Creates a {@link ConfigEditor} designed to add project's information
     * 
     * @return the created {@link ConfigEditor}
     */
    public ConfigEditor createAddProjectEditor()
    {
        return new ConfigEditor("AddProjectEditor", this, null, null, false);
    }

    /**
     * Creates a {@link ConfigEditor} designed to edit project's information
     * 
     * @return the created {@link ConfigEditor}
     */
    public ConfigEditor createEditProjectEditor()
    {
        return new ConfigEditor("EditProjectEditor", this, null, null, false);
    }

}
