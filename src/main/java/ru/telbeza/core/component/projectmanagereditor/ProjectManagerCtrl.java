/*
 * Drives the project manager panel. It binds the project list and the add, remove and edit buttons
 * to handler methods, and each handler reads the ProjectManager model from the owning
 * ProjectManagerEditor view. Selecting a project loads it into the view's right-hand config editor
 * and emits CHANGE_SELECTION_SIGNAL. Add and edit open a SimpleDialog around a newly created
 * ConfigEditor, with a validator that checks the project with the manager and an OK listener that
 * applies the change. Remove asks for confirmation first, and dump() is reached only when the
 * manager is not in shared mode.
 */
package ru.telbeza.core.component.projectmanagereditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.configeditor.EditionListener;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.component.genericdialog.ValidatorI;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.project.ProjectManager;
import ru.telbeza.core.foundation.project.ProjectType;
import ru.telbeza.utils.Translator;

/**
 * getGUI() is cast to ProjectManagerPanel and getView() to ProjectManagerEditor throughout, so
 * this controller works only with that pairing; any other view or panel fails with a
 * ClassCastException.
 */
public class ProjectManagerCtrl extends GUIController
{
    private static Logger LOGGER = Logger.getLogger(ProjectManagerCtrl.class);

    /**
     * Handlers are bound by method name as strings, and the remove and edit buttons also name
     * checkEditionSelectionProject as their check. Renaming any of these methods therefore breaks
     * the binding without a compile error.
     */
    @Override
    protected void initActions()
    {
        ProjectManagerPanel gui = (ProjectManagerPanel) getGUI();

        gui.getProjectList().setCellRenderer(new ProjectListCellRenderer());

        // add actions to the components
        addTargetAction(this, "doChangeSelection", gui.getProjectList(), ListSelectionEvent.class);
        addTargetAction(this, "doAddProject", gui.getAddProjectButton());
        addTargetAction(this, "doRemoveProject", "checkEditionSelectionProject",
            gui.getRemoveProjectButton(), true);
        addTargetAction(this, "doEditProject", "checkEditionSelectionProject",
            gui.getEditProjectButton(), true);
    }

    /**
     * Returns true only when something is selected and either the manager is in shared mode or the
     * first selected project is not shared. For example, with shared mode off and a shared project
     * selected, the result is false.
     */
    public boolean checkEditionSelectionProject()
    {
        ProjectManagerPanel gui = (ProjectManagerPanel) getGUI();
        ProjectManagerEditor view = (ProjectManagerEditor) getView();
        ProjectManager projectMgr = (ProjectManager) view.getModel();

        // The panel's list uses single selection, so only index 0 of this array is examined.
        Object[] selection = gui.getProjectList().getSelectedValues();

        return (selection.length > 0 && (projectMgr.isSharedMode() || !projectMgr.isSharedMode()
            && !((Project) selection[0]).isShared()));
    }

    public void doChangeSelection(ListSelectionEvent e)
    {
        // Events fired while the selection is still changing are ignored, so the editor is
        // reloaded once per final selection.
        if (!e.getValueIsAdjusting()) {

            ProjectManagerPanel gui = (ProjectManagerPanel) getGUI();
            JList listProject = gui.getProjectList();

            // The list may be empty, and getSelectedValue gives null when nothing is selected. In
            // both cases the config editor keeps its previous content, but the buttons are still
            // rechecked and the signal is still sent.
            if (listProject.getModel().getSize() > 0) {

                Project project = (Project) listProject.getSelectedValue();

                if (project != null) {
                    ConfigEditor configEditor =
                        ((ProjectManagerEditor) getView()).getProjectConfigEditor();

                    configEditor.setConfig(project);
                    configEditor.getGUI().validate();
                }
            }
            // check if the add and the remove button can be disable
            this.checkEnable();
            // send the signal
            send("CHANGE_SELECTION_SIGNAL", getView());

        }
    }

    /**
     * The new project, which has the default project type, reaches the manager only through the OK
     * listener below. Closing the dialog any other way leaves the manager unchanged.
     */
    public void doAddProject(ActionEvent e)
    {
        // warn the user if the project settings cannot be saved
        this.checkProjectSettings();
        // retreive the view and the model
        ProjectManagerEditor view = (ProjectManagerEditor) getView();
        final ProjectManager projectMgr = (ProjectManager) view.getModel();

        // build the empty project
        final Project project = new Project("", "", ProjectType.getDefaultProjectType());
        project.setProjectHomePath("");
        project.setWorkSpaceName("");

        // build the config editor
        final ConfigEditor addProjectConfigEditor = view.createAddProjectEditor();
        addProjectConfigEditor.setDirectEditionMode(true);
        addProjectConfigEditor.setConfig(project);
        addProjectConfigEditor.setVisible(true);

        // connect the editor to the listener
        final Container t = ((ProjectManagerPanel) getGUI()).getTopLevelAncestor();

        // Reacts only to explicitly validated edits. A change of the Type property reloads the
        // editor on the same project, after which the project type's own propertyEdited hook may
        // adjust the project and the editor is refreshed from it. A failed status from that hook
        // is shown in an error box over the panel's window, and the edit is not undone.
        addProjectConfigEditor.connectEditionListener(new EditionListener() {
            public void propertyEdited(EditionInfo info)
            {
                if (info.isExplicitValidation()) {

                    // reload the editor when the type changes
                    if (info.getPropertyName().equals("Type")) {
                        addProjectConfigEditor.setConfig(project);
                    }

                    // let the project type react to the explicit validation
                    Status st = project.getProjectType().propertyEdited(project, info);
                    addProjectConfigEditor.refreshFromConfig();
                    ((JComponent) addProjectConfigEditor.getGUI()).revalidate();

                    if (st.hasFailed()) {
                        JComponent box = ComponentBuilder.buildMessageBox(st);

                        JOptionPane.showMessageDialog(t, box, Translator
                            .translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                    }

                }
            }
        });

        // create the dialog compo
        final SimpleDialog dialogCompo = new SimpleDialog(t, true, true);
        dialogCompo.setTitle(Translator.translate("ADD_PROJECT"));

        final Component dialogGui = dialogCompo.getGUI();

        // when the user click on add we have to check before if the validation is consistent
        ValidatorI validator = new ValidatorI() {

            public boolean validate()
            {
                Status st = projectMgr.checkValidityProject(project);
                if (st.hasFailed()) {
                    JOptionPane.showMessageDialog(dialogGui, st.getShortMsg(), Translator
                        .translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                }

                return st.isOK();
            }
        };

        dialogCompo.setValidator(validator);

        // fill the panel
        dialogCompo.setContent(addProjectConfigEditor.getGUI());
        dialogCompo.setVisibleActions("Ok", "Cancel");

        // add the project and save the configuration when the user confirms
        dialogCompo.connectOkSignalTo(new SignalListener() {
            public void signalPerformed(SignalEvent ev)
            {
                Project p = (Project) addProjectConfigEditor.getConfig();
                Status s = ProjectManagerUtils.addProjectAndSaveConfiguration(projectMgr, p);
                if (s.hasFailed())
                    JOptionPane.showMessageDialog(getGUI(), s.getShortMsg(),
                        "Error, failed to save project definitions", JOptionPane.ERROR_MESSAGE);
            }
        });

        // pack the window
        ((JDialog) dialogCompo.getGUI()).pack();

        // display the dialogue
        dialogCompo.setVisible(true);
    }

    /**
     * After a confirmed deletion, the config editor is pointed at the first remaining project, or
     * at a new empty default-type project when none remain. This keeps it from showing a removed
     * project.
     */
    public void doRemoveProject(ActionEvent e)
    {
        this.checkProjectSettings();

        // retrieve the view
        ProjectManagerEditor view = (ProjectManagerEditor) getView();

        ProjectManagerPanel gui = (ProjectManagerPanel) getGUI();
        Object[] pList = gui.getProjectList().getSelectedValues();

        ProjectManager projectMgr = (ProjectManager) view.getModel();

        // only remove the projects if the call to remove project succeeds
        boolean isDeleted = removeProject(projectMgr, pList, gui.getTopLevelAncestor());

        // update the editor if some projects have been removed
        // so that the current project are not removed
        if (isDeleted) {
            ConfigEditor configEditor = ((ProjectManagerEditor) getView()).getProjectConfigEditor();

            // we select a new project as current project
            Project project = null;
            if (!projectMgr.getProjectList().isEmpty())
                project = projectMgr.getProjectList().get(0);
            // or an empty default project
            else
                project = new Project("", "", ProjectType.getDefaultProjectType());

            configEditor.setConfig(project);
            gui.revalidate();
        } else {
            LOGGER.debug("Projects are not deleted");
        }
    }

    /**
     * Builds the confirmation text from each project's workspace name. For example, projects alpha
     * and beta give the translated prompt, a colon and newline, then the lines "    --> alpha" and
     * "    --> beta". Only a Yes answer deletes and saves; No or closing the dialog returns false
     * without touching the manager.
     */
    public boolean removeProject(ProjectManager projectMgr, Object[] projectsToRemove,
        Container parent)
    {
        StringBuffer mes =
            new StringBuffer(Translator.translate("PLEASE_CONFIRM_PROJECT_DELETION") + ":\n");

        for (Object p : projectsToRemove) {
            mes.append("    --> " + ((Project) p).getWorkSpaceName() + "\n");
        }

        int rep =
            JOptionPane.showConfirmDialog(parent, mes, Translator.translate("REMOVE_PROJECT"),
                JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

        return (rep == JOptionPane.YES_OPTION) ? ProjectManagerUtils
            .deleteProjectsAndSaveConfiguration(projectMgr, projectsToRemove) : false;

    }

    /**
     * The dialog edits a copy: the selected project's properties are transferred into a blank
     * Project, and only on OK are they transferred back into the original. Cancel therefore leaves
     * the model's project as it was.
     */
    public void doEditProject(ActionEvent e)
    {
        this.checkProjectSettings();

        ProjectManagerPanel gui = (ProjectManagerPanel) getGUI();
        ProjectManagerEditor view = (ProjectManagerEditor) getView();

        ProjectManager projectMgr = (ProjectManager) view.getModel();

        Project project = (Project) gui.getProjectList().getSelectedValue();

        ConfigEditor editProjectConfigEditor = view.createEditProjectEditor();
        editProjectConfigEditor.setDirectEditionMode(true);

        // clone the project before and set the value
        // of the project in the editor so that only
        // no validated modification do not going to be picked up
        Project p2 = new Project("", "", null);
        Config.TransferProperties(project, p2);

        editProjectConfigEditor.setConfig(p2);
        editProjectConfigEditor.setVisible(true);

        final Container t = ((ProjectManagerPanel) getGUI()).getTopLevelAncestor();

        // create the dialog compo
        final SimpleDialog dialogCompo = new SimpleDialog(t, true, true);

        final Component dialogGui = dialogCompo.getGUI();

        // when the user click on add we have to check before if the validation is consistent
        ValidatorI validator = new ValidatorI() {

            public boolean validate()
            {
                Project p = (Project) editProjectConfigEditor.getConfig();
                Status st = projectMgr.checkValidityProject(p);
                if (st.hasFailed()
                    && st.getErrorType().equals(ProjectManager.RESOURCE_ALREADY_EXISTS_ERROR)
                    && p.getWorkSpaceName().equals(project.getWorkSpaceName())) {
                    st.setSuccess(true);
                } else if (st.hasFailed()) {
                    JOptionPane.showMessageDialog(dialogGui, st.getShortMsg(), st
                        .getErrorType().getInfo(), JOptionPane.ERROR_MESSAGE);
                }
                return st.isOK();
            }

        };

        dialogCompo.setValidator(validator);

        // fill the panel
        dialogCompo.setContent(editProjectConfigEditor.getGUI());
        dialogCompo.setVisibleActions("Ok", "Cancel");

        final Project clonedProject = p2;

        // on ok, copy the edited values back into the project
        dialogCompo.connectOkSignalTo(new SignalListener() {
            public void signalPerformed(SignalEvent ev)
            {
                Config.TransferProperties(clonedProject, project);
                gui.revalidate();
                view.getProjectConfigEditor().refreshFromConfig();
                // finally, if we are non shared mode, we just dump the projects
                if (!projectMgr.isSharedMode()) {
                    projectMgr.dump();
                }
            }
        });

        // pack the window
        ((JDialog) dialogCompo.getGUI()).pack();

        // display the dialogue
        dialogCompo.setVisible(true);

    }

    /**
     * Only shows a warning when the manager is not write-enabled. Each caller carries on with its
     * operation regardless.
     */
    private void checkProjectSettings()
    {
        ProjectManager projectMgr = (ProjectManager) getView().getModel();
        if (!projectMgr.isWriteEnabled()) {
            JOptionPane
                .showMessageDialog(getParentGUI(),
                    ComponentBuilder
                        .buildMessageBox(
                            "Your project settings are locked and all modification will not be saved",
                            "This is usually due to a configuration error.\nPlease check with your local administrator."),
                    Translator.translate("WARNING"), JOptionPane.WARNING_MESSAGE);
        }
    }
}
