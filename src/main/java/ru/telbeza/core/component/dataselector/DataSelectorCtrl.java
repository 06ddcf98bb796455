package ru.telbeza.core.component.dataselector;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

import ru.telbeza.core.business.io.GeoDataBase;
import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.datastore.DatastoreDialog;
import ru.telbeza.core.foundation.component.datastore.EditDatastore;
import ru.telbeza.core.foundation.component.datastore.NewDatastore;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.utils.Translator;

/**
 * Controller responsable de l'initialisation et de l'activation de la vue. Il
 * intervient a la création de DataSelector pour la connexion des signales de
 * DataSelector en mode de selection et en mode de creation avec les actions.
 * Ses méthodes sont activées entre autre à partir des boutons dans le GUI à
 * travers les actions.
 */
public final class DataSelectorCtrl extends GUIController {

    /**
     * Nom du slot association a la demande d'import de fichier.
     */
    public static final String URI_SELECTION_LIST = "URI_SELECTION_LIST";
    /**
     * Nom du slot association a la demande d'export de fichier.
     */
    public static final String URI_CREATION_LIST = "URI_CREATION_LIST";

    /**
     * Nom de la clé pour récupérer les informations de type URI depuis la table
     * des propriétés.
     */
    public static final String URI_LIST_KEY = "URI_LIST";

    public static final String GEODATA_KEY = "GEODATA";

    /**
     * Méthode qui permet de faire des actions du contrôleur.
     */
    @Override
    public void initActions() {
        final DataSelectorPanel gui = (DataSelectorPanel) getGUI();
        // Each action is paired with a check method whose result enables or disables the widget.
        addTargetAction(this, "doDataStore", "checkDataStoreSelection", gui.getDataStoreCombo(), ItemEvent.class, true);
        addTargetAction(this, "doNewEntry", "checkNewEntry", gui.getNewButton(), true);
        addTargetAction(this, "doEditEntry", "checkEditableEntry", gui.getEditButton(), true);
        addTargetAction(this, "doRemoveEntry", "checkEditableEntry", gui.getRemoveButton(), true);
    }

    /**
     * Slot pour l'activation de l'importeur.
     *
     * @param e event
     */
    public void doImport(final ActionEvent e) {
        activate(true);
    }

    /**
     * Vérifie si le DataStore est éditable.
     *
     * @return *true*  si le DataStore est éditable.
     */
    public boolean checkDataStoreSelection() {
        final DataSelectorConfig config = (DataSelectorConfig) getView().getModel();
        return !config.isDataStoreLocked();
    }

    /**
     * Vérifie si le type de données est éditable.
     *
     * @return *true*  si le type de données est éditable.
     */
    public boolean checkEditableType() {
        final DataSelectorConfig config = (DataSelectorConfig) getView().getModel();
        return !config.isDataTypeLocked();
    }

    /**
     * Vérifie si l'entrée sélectionnée peut être modifiée ou supprimée.
     *
     * @return *true* si l'entrée sélectionnée est éditable.
     */
    public boolean checkEditableEntry() {
        final DataSelectorConfig config = (DataSelectorConfig) getView().getModel();
        if (config.isDataStoreLocked())
            return false;

        final DataSelectorPanel gui = (DataSelectorPanel) getGUI();
        final DBConfig datastore = (DBConfig) gui.getDataStoreCombo().getSelectedItem();

        // Edit and remove are offered only for a selected datastore whose protocol allows custom
        // databases.
        return datastore == null ? false : datastore.getProtocol().canHaveCustomDatabase();
    }

    /**
     * Vérifie si on peut créer une nouvelle entrée.
     *
     * @return *true* si la création de nouvelle entrée est possible.
     */
    public boolean checkNewEntry() {
        final DataSelectorConfig config = (DataSelectorConfig) getView().getModel();
        return !config.isDataStoreLocked();
    }

    /**
     * Connection du slot d'activation de l'importer au composant.
     *
     * @param compo le component.
     */
    public void connectActivationSlotTo(final Component compo) {
        addTargetAction(this, "doImport", compo, ActionEvent.class);
    }

    /**
     * Slot pour la création d'un nouveau datastore.
     *
     * @param e event
     */
    public void doNewEntry(final ActionEvent e) {
        final DataSelector dataSelector = (DataSelector) getView();
        final DataSelectorPanel gui = (DataSelectorPanel) getGUI();

        dataSelector.activeNewDatastore();

        // Re-enables the combo and its buttons once the new datastore makes the list non-empty,
        // reversing the disabling done on removal.
        if (gui.getDataStoreCombo().getModel().getSize() > 0) {
            gui.getDataStoreCombo().setEnabled(true);
            gui.getRemoveButton().setEnabled(true);
            gui.getEditButton().setEnabled(true);
            gui.getNewButton().setText("");
        }

    }

    /**
     * Slot pour l'édition du datastore courant.
     *
     * @param e event
     */
    public void doEditEntry(final ActionEvent e) {
        final DataSelector dataSelector = (DataSelector) getView();
        final EditDatastore editEntry = dataSelector.getEditDatastore();
        NewDatastore.NewDatastoreModel model = (NewDatastore.NewDatastoreModel) dataSelector.getEditDatastore().getModel();

        // The edit dialog is initialised lazily the first time its model is needed.
        if (model == null) {
            dataSelector.getEditDatastore().init();
            model = (NewDatastore.NewDatastoreModel) dataSelector.getEditDatastore().getModel();
        }

        final DBConfig subModel = dataSelector.getCurrentDataStore();
        model.setDataStore(subModel);
        editEntry.setModel(model);
        ((DatastoreDialog) editEntry.getGUI()).setLocationRelativeTo(editEntry.getGUI().getParent());
        editEntry.setVisible(true);
    }

    /**
     * Slot pour la suppression, après confirmation, du datastore sélectionné.
     *
     * @param e event
     */
    public void doRemoveEntry(final ActionEvent e) {
        final DataSelectorPanel gui = (DataSelectorPanel) getGUI();
        final DataSelectorConfig config = (DataSelectorConfig) getView().getModel();

        // The selected item is removed from the project before the combo, so both stay in step.
        final DBConfig dataStore = (DBConfig) gui.getDataStoreCombo().getSelectedItem();

        final int retour = JOptionPane.showConfirmDialog(gui, Translator.translate("DO_U_WANT_DELETE_THIS_DATASTORE") + " \n"
                + dataStore + " ?", Translator.translate("CONFIRM_DELETE"),
                JOptionPane.YES_NO_OPTION);

        if (retour == JOptionPane.YES_OPTION) {
            final Project project = config.getProject();
            project.deleteDatastore(dataStore);
            gui.getDataStoreCombo().removeItem(dataStore);

            // After the last datastore goes, the controls are disabled and the data board is
            // refreshed with nothing selected.
            if (gui.getDataStoreCombo().getModel().getSize() == 0) {
                gui.getDataStoreCombo().setEnabled(false);
                gui.getRemoveButton().setEnabled(false);
                gui.getEditButton().setEnabled(false);
                final DataSelector dataSelector = (DataSelector) getView();
                dataSelector.updateDataBoard();
            }
        }
    }

    /**
     * Change de Datastore.
     *
     * @param e item
     */
    public void doDataStore(final ItemEvent e) {
        // Selection changes fire a DESELECTED event for the old item as well; only the new
        // selection is handled.
        if (e.getStateChange() != ItemEvent.DESELECTED) {
            final DataSelector selector = (DataSelector) getView();
            final DataSelectorPanel gui = (DataSelectorPanel) getGUI();
            final DBConfig datastore = (DBConfig) gui.getDataStoreCombo().getSelectedItem();
            final DataSelectorConfig config = (DataSelectorConfig) selector.getModel();
            final Project proj = config.getProject();
            GeoDataBase database = null;
            try {
                database = (GeoDataBase) proj.getDataBase(datastore);
            } catch (final IOException ex) {
                JOptionPane.showMessageDialog(gui, ex.getMessage(),
                        Translator.translate("DATA_STORE_ERROR"),
                        JOptionPane.ERROR_MESSAGE);
                // On a failed database lookup the view keeps its previous URI config.
                return;
            }
            final URIConfig uriConfig = database.createURIConfig();
            ((DataSelector) getView()).setCurrentURIConfig(uriConfig);
            // In creation mode the fresh URI config is pre-filled from the business model before
            // the board and editor are rebuilt.
            if (config.getModeSelection() == DataSelectorCreationConfig.MODE_SELECTION_CREATION) {
                ((DataSelector) getView()).getCurrentURIConfig().updateConfigFromModel(((DataSelectorCreationConfig) config).getBusinessModel());
            }
            selector.initDataBoard(datastore);
            updateDataSelector();
            checkAllEnable();
        }
    }

    /**
     * Update l'iu.
     */
    private void updateDataSelector() {
        final DataSelector dataSelector = (DataSelector) getView();
        dataSelector.updateConfigEditor();
        dataSelector.getDataBoard().refresh(true);
        dataSelector.updateView();
        checkEnable();
    }

    /**
     * Vérification si les données de model peuvent être exportées en base de données.
     *
     * @param config DataSelectorCreationConfig
     * @param datastore DBConfig
     * @return Status le retour de l'opération
     */
    Status canDumpData(final DataSelectorCreationConfig config, final DBConfig datastore) {
        final Project proj = config.getProject();
        GeoDataBase database = null;
        try {
            database = (GeoDataBase) proj.getDataBase(datastore);
        } catch (final IOException ex) {
            JOptionPane.showMessageDialog(getGUI(), ex.getMessage(),
                    Translator.translate("DATA_STORE_ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            // The error is both shown to the user and returned, so the caller must not show it
            // again.
            return Status.fromErrorType(Translator.translate("DATA_STORE_ERROR") + ": " + ex.getMessage(), Status.IO_ERROR);
        }
        final URIConfig uriConfig = ((DataSelector) getView()).getCurrentURIConfig();
        return database.canDumpData(config.getBusinessModel(), uriConfig);
    }

    /**
     * Génère la table des propriétés contenant l'uri de destination de
     * l'export et le modèle métier associé.
     *
     * @return Properties les propriétés, ou null si aucune uri n'a pu être créée
     * @throws IOException exception signalant une erreur lors de la récupération de l'uri
     */
    public Properties getURIToSave() throws IOException {
        final DataSelectorPanel gui = (DataSelectorPanel) getGUI();
        final DataSelector dataSelector = (DataSelector) getView();
        final DBConfig dataStore = (DBConfig) gui.getDataStoreCombo().getSelectedItem();
        final DataSelectorCreationConfig configDataSelector = (DataSelectorCreationConfig) ((DataSelector) getView()).getModel();

        final Project project = configDataSelector.getProject();
        // A fresh URI config is built from the model first, then overwritten by the editor's
        // values, so user edits take precedence.
        final DataBase db = project.getDataBase(dataStore);
        final URIConfig uriConfig = db.createURIConfig();
        uriConfig.updateConfigFromModel(configDataSelector.getBusinessModel());
        dataSelector.uriConfEditor_.updateConfigFromEditor(uriConfig);
        final IOFormat format = uriConfig.getFormat();
        if (format == null) {
            uriConfig.setFormat(null);
        }
        final URI uri = db.createURI(uriConfig);
        // A null URI makes the caller report an invalid location.
        if (uri == null) {
            return null;
        }
        final Properties pURI = new Properties();
        // A one-element list, matching the list shape of URI_LIST_KEY used in selection mode.
        final ArrayList uriList = new ArrayList(1);
        uriList.add(uri.toString());
        pURI.put(URI_LIST_KEY, uriList);

        final GeoData data = configDataSelector.getBusinessModel();
        if (data != null)
            pURI.put(GEODATA_KEY, data);

        return pURI;
    }

    /**
     * Valide les informations puis génère la table des proriétés contenant la liste des uris
     * sélectionnées.
     *
     * @return La table des propriétés, ou null si rien n'est sélectionné.
     */
    public Properties getSelectedInformationList() {
        final DataSelector dataSelector = (DataSelector) getView();
        final List listInf = dataSelector.getDataBoard().getSelectedData();
        // An empty selection warns here and returns null; the caller then shows a second message.
        if (listInf.size() <= 0) {
            JOptionPane.showMessageDialog(getGUI(),
                    DataSelectorPanel.LABEL_NAMES.getString("WARNING_NO_SELECTED_DATA"),
                    DataSelectorPanel.LABEL_NAMES.getString("NO_SELECTED_DATA"),
                    JOptionPane.WARNING_MESSAGE);
            return null;
        }
        final Properties p = new Properties();
        p.put(URI_LIST_KEY, listInf);
        return p;
    }

}
