/*
 * Displays application families as a tree and hosts a config editor for editing the selected
 * family. The tree is rebuilt from the family manager's nested family list each time the view is
 * refreshed. When the manager is not in shared mode, the editing buttons are hidden. Move, add and
 * remove signals from the model rebuild the tree, set the selection, and are forwarded as one
 * MODIFICATIONS_SIGNAL through the controller to listeners registered with connectModifications.
 * Edits in the config editor set a modified flag, which stays set until
 * resetApplicationFamilyModification clears it.
 */
package ru.telbeza.core.component.application;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.Observable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamily;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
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
 * <b>ApplicationFamilyTreeEditor</b> est le composant d'affichage de la liste
 * des familles d'application.
 */
public class ApplicationFamilyTreeEditor extends GUIComponent {
    /** Signal de modification de l'arbre. */
    public final static String MODIFICATIONS_SIGNAL = "MODIFCATIONS_SIGNAL";

    /** Manager de configurations applicatives. */
    private AppConfigManager appConfigMgr_;

    /** Eiteur de configuration applicative. */
    private ConfigEditor familyConfigEditor_;

    /** Modifications de la famille courante. **/
    private boolean configEditorModified_ = false;

    /**
     * Constructeur de l'ApplicationFamilyTreeEditor.
     * @param parent parent de la GUI.
     * @param initialize si true, lance la construction.
     */
    public ApplicationFamilyTreeEditor(Container parent, boolean initialize,
        ApplicationFamilyMgr appFamilyMgr, AppConfigManager appConfigMgr) {
        super(parent, false);
        // The model and the config manager are stored before init runs, because createSource casts
        // getModel() to read the shared mode.
        this.setModel(appFamilyMgr);
        appConfigMgr_ = appConfigMgr;

        if (initialize) {
            this.init();
        }
    }

    /**
     * Connection au signal signalant les modifications de l'arbre.
     * @param listener écouteur de la GUI.
     * @return la connection.
     */
    public Connection connectModifications(SignalListener listener) {
        // The controller must be cast because addConnection belongs to
        // ApplicationFamilyTreeEditorCtrl. The listener's signalPerformed method receives a
        // SignalEvent each time MODIFICATIONS_SIGNAL is sent.
        return ((ApplicationFamilyTreeEditorCtrl) getController())
            .addConnection(listener, "signalPerformed", MODIFICATIONS_SIGNAL,
            SignalEvent.class);
    }

    //************************************************************************
    //* Initialisations
    //************************************************************************
    protected ControllerI createDefaultController() {
        return new ApplicationFamilyTreeEditorCtrl();
    }

    protected Component createSource(Object parent) {
        ApplicationFamilyTreeEditorPanel gui = new ApplicationFamilyTreeEditorPanel();

        // Outside shared mode, all five editing buttons are hidden, so the panel offers only
        // browsing and the config editor.
        if (!((ApplicationFamilyMgr) getModel()).isSharedMode()) {
            gui.getNewFamilyButton().setVisible(false);
            gui.getDeleteFamilyButton().setVisible(false);
            gui.getUpFamilyButton().setVisible(false);
            gui.getDownFamilybutton().setVisible(false);
            gui.getApplyModificationsButton().setVisible(false);
        }

        return gui;
    }

    protected void createSubComponent() {
        ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
        // The editor uses direct edition mode. Each edited property marks the current family as
        // modified and asks the controller to re-run checkEnable.
        familyConfigEditor_ = new ConfigEditor(getParentGUI());
        familyConfigEditor_.setVisible(true);
        familyConfigEditor_.setDirectEditionMode(true);
        familyConfigEditor_.connectEditionListener(
            new EditionListener() {
                public void propertyEdited(EditionInfo config) {
                    configEditorModified_ = true;
                    ((ApplicationFamilyTreeEditorCtrl) getController())
                    .checkEnable();
                }
            });
        // The editor's own GUI is embedded in this panel instead of being shown as a separate
        // window.
        gui.setConfigEditorComponent(familyConfigEditor_.getGUI());
    }

    //************************************************************************
    //* GUI
    //************************************************************************
    protected void updateView() {
        ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
        ApplicationFamilyMgr model = (ApplicationFamilyMgr) getModel();

        JTree tree = gui.getFamilyTree();
        DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        // The existing root is emptied and reused so that a rebuild does not duplicate nodes.
        // DefaultTreeModel.setRoot then reports a structure change to the JTree.
        root.removeAllChildren();

        addNode(root, model.getApplicationFamilyList());
        treeModel.setRoot(root);

        expandTree(tree);
        // After a rebuild, the first row is selected by default; callers in update may replace
        // this selection.
        tree.setSelectionRow(0);
    }

    public void update(Observable o, Object arg) {
        SignalEvent signal = (SignalEvent) arg;
        String signalName = signal.getName();

        if (signalName.equals("APP_FAMILY_MOVE_UP_SIGNAL") ||
            signalName.equals("APP_FAMILY_MOVE_DOWN_SIGNAL")) {
            ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
            JTree tree = gui.getFamilyTree();
            // The selected rows are read before updateView resets the selection to row 0. For
            // example, a family at row 3 that moves up is then selected at row 2, and one that
            // moves down is selected at row 4.
            int[] pos = tree.getSelectionRows();
            updateView();

            if (signalName.equals("APP_FAMILY_MOVE_UP_SIGNAL")) {
                tree.setSelectionRow(pos[0] - 1);
            } else {
                tree.setSelectionRow(pos[0] + 1);
            }

            ((ApplicationFamilyTreeEditorCtrl) getController()).send(MODIFICATIONS_SIGNAL,
                null);
        } else if (signalName.equals("ADD_APP_FAMILY_SIGNAL")) {
            updateView();
            // A new family is found again by equality, because the rebuild creates new nodes.
            selectApplicationFamily((ApplicationFamily) signal.getContent());
            ((ApplicationFamilyTreeEditorCtrl) getController()).send(MODIFICATIONS_SIGNAL,
                null);
        } else if (signalName.equals("REMOVE_APP_FAMILY_SIGNAL")) {
            updateView();
            ((ApplicationFamilyTreeEditorCtrl) getController()).send(MODIFICATIONS_SIGNAL,
                null);
        }
    }

    /**
     * Ajout des noeuds.
     */
    private void addNode(DefaultMutableTreeNode parent,
        List<ApplicationFamily> appFamList) {
        DefaultMutableTreeNode node = null;

        // The tree is built depth-first, so each family's children sit under its node in list
        // order.
        for (ApplicationFamily appFamily : appFamList) {
            node = new DefaultMutableTreeNode(appFamily);
            parent.add(node);

            if (appFamily.getChildrenCount() > 0) {
                addNode(node, appFamily.getApplicationFamilyChildren());
            }
        }
    }

    /**
     * Déplier l'arbre.
     */
    private void expandTree(JTree tree) {
        int rowCount = tree.getRowCount();

        // rowCount is read again after each expansion, because expanding a row adds its children
        // as visible rows. For example, with one row that has two children, expanding row 0 raises
        // the count to 3, and the loop goes on to rows 1 and 2.
        for (int row = 0; row < rowCount; row++, rowCount = tree.getRowCount()) {
            tree.expandRow(row);
        }
    }

    //************************************************************************
    //* Interface
    //************************************************************************
    /**
     * @return l'éditeur de configuration applicative.
     */
    ConfigEditor getConfigEditor() {
        return familyConfigEditor_;
    }

    /**
     * @return le manager de configurations applicatives.
     */
    AppConfigManager getAppConfigMgr() {
        return appConfigMgr_;
    }

    /**
     * Sélection d'une famille d'application.
     * @param appFamily famille d'application.
     */
    void selectApplicationFamily(ApplicationFamily appFamily) {
        ApplicationFamilyTreeEditorPanel gui = (ApplicationFamilyTreeEditorPanel) getGUI();
        JTree tree = gui.getFamilyTree();
        int rowCount = tree.getRowCount();
        TreePath treePath;
        ApplicationFamily appFamilyNode;
        DefaultMutableTreeNode node;

        // The scan covers visible rows only, which works because updateView fully expands the
        // tree. The first equal family is selected, and if none matches, the selection is left
        // unchanged.
        for (int i = 0; i < rowCount; i++) {
            treePath = tree.getPathForRow(i);
            node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
            appFamilyNode = (ApplicationFamily) node.getUserObject();

            // Every node's user object is an ApplicationFamily, as addNode builds them, so this
            // cast holds for the tree this class builds.
            if (appFamilyNode.equals(appFamily)) {
                tree.setSelectionRow(i);

                break;
            }
        }
    }

    /**
    * Retourne l'état de la modification de la famille courante.
    * @return state boolean.
    */
    public boolean isApplicationFamilyModifed() {
        return configEditorModified_;
    }

    /**
    * Met a false l'état de la modification de la famille courante.
    */
    void resetApplicationFamilyModification() {
        // This is the only place in this class that clears the flag set by the config editor's
        // edition listener.
        configEditorModified_ = false;
    }

    //***************************************************************************
    //* Interface de GUIComponent
    //***************************************************************************
    /**
     * Création du model par défaut.
     */
    protected ModelI createModel() {
        // Returns no model because the family manager is supplied through setModel in the
        // constructor.
        return null;
    }

    public void dispose() {
        // The embedded config editor is disposed and released before the base component disposes
        // itself.
        familyConfigEditor_.dispose();
        familyConfigEditor_ = null;

        super.dispose();
    }
}
