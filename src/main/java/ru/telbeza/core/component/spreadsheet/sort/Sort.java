package ru.telbeza.core.component.spreadsheet.sort;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import ru.telbeza.core.component.spreadsheet.SpreadSheetContext;
import ru.telbeza.core.component.spreadsheet.SpreadSheetPluginI;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.component.spreadsheet.TableColumnProperties;
import ru.telbeza.core.foundation.component.propertyTable.PropertyTable;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.ProcessingPluginI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * Classe representant le triage. C'est un composant graphique.
 */
public class Sort extends GUIComponent implements SpreadSheetPluginI {
    /** Gestionnaire des accesseurs de l'IHM.   */
    private SpreadSheetUIAccessorI uiAccessor_;
    /** Connexion sur le signal HIDE_COLUMN_SIGNAL.   */
    private Connection connectionHide_;
    /** Connexion sur le signal REVEAL_COLUMN_SIGNAL.   */
    private Connection connectionReveal_;
    /** La table des proprietes. */
    private PropertyTable propertyTable_;
    /** La priorite du triage. */
    private static final int PRIORITY_ = 1;
    /** Indique si le tri est initialise. */
    private boolean isInitialize = false;

    /**
     * Constructeur.
     *
     * @param parent le GUI parent
     * @param tableModel le TableModel contenant les donnees
     * @param uiAccessor l'accesseur
     */
    public Sort(Container parent, SpreadSheetTableModel tableModel,
                SpreadSheetUIAccessorI uiAccessor) {
        // The parent, controller and model arguments are passed as null here; the model is set
        // just below because createModel returns null.
        super(parent, null, null, false);
        SortTableModel model = new SortTableModel(tableModel);
        setModel(model);
        // initModel must run after setModel, since it casts getModel() to SortTableModel and sizes
        // it from the wrapped spreadsheet model.
        initModel();
        uiAccessor_ = uiAccessor;

        // Ajout des ecouteurs de signaux
        connectionHide_ =
                uiAccessor_.connectHideColumnsListerner(signalListener);
        // Both signals share one listener, which tells them apart by the event name; the returned
        // connections are kept so dispose can remove them.
        connectionReveal_ =
                uiAccessor_.connectRevealColumnsListerner(signalListener);
    }

    /**
     * Retourne le nom du composant sous lequel le plugin va etre enregistre
     * dans le IPluginContainer (cf: ajoutPlugin).
     *
     * @return String le nom du plugin.
     */
    public String getPluginName() {
        return "Sort";
    }

    /**
     * Rend visible/invisible le tri.
     *
     * @param visible boolean vrai si visible
     */
    public void setPluginVisible(boolean visible) {
        // isInitialize is never set to true here, so setVisible(true) runs on every call before
        // the view is shown or hidden.
        if (!isInitialize) {
            setVisible(true);
        }
        if (visible) {
            showView();
        } else {
            hideView();
        }
    }

    /**
     * Retourne l'composant graphique associe au plugin.
     *
     * @return le Component
     */
    public Component getPluginGUI() {
        return getGUI();
    }

    /**
     * Retourne la priorite.
     *
     * @return la priorite
     */
    public int getPriority() {
        return PRIORITY_;
    }

    /**
     * Retourne le ProcessingPlugin.
     *
     * @return le ProcessingPlugin
     */
    public ProcessingPluginI getProcessing() {
        // The cast assumes the controller is the SortCtrl built by createDefaultController.
        return (SortCtrl) getController();
    }

    /**
     * Remplace le TableModel actuel par celui en parametre.
     *
     * @param tableModel le modele de la table
     */
    public void updateModel(SpreadSheetTableModel tableModel) {
        ((SortTableModel) getModel()).setSpreadSheetTableModel(tableModel);
        // Replacing the wrapped model clears all sort entries and rebuilds one undefined entry per
        // column of the new model.
        initModel();
    }

    public void updateSpreadSheetContextContext(SpreadSheetContext context) {
    }

    // ******************************** OVERRIDED METHODS *****************************

    /** Cree le controleur par defaut. */
    protected ControllerI createDefaultController() {
        return new SortCtrl();
    }

    /** Cree le composant graphique correspondant. */
    protected Component createSource(Object parent) {
        return new SortPanel();
    }

    /** Cree les sous-components. */
    protected void createSubComponent() {
        SortPanel gui = (SortPanel) getGUI();

        // Ajout de la PropertyTable
        propertyTable_ = new PropertyTable(gui, (SortTableModel) getModel(), false);
        propertyTable_.setVisible(true);
        gui.setCenterComponent(propertyTable_.getGUI());
    }

    /** Cree le TableModel par defaut. */
    protected ModelI createModel() {
        // Returning null is intended: the constructor sets a SortTableModel itself once the
        // wrapped spreadsheet model is known.
        return null;
    }

    // *********************************** PRIVATE *************************************

    /**
     * Retourne le gestionnaire des accesseurs de l'IHM.
     *
     * @return l'accesseur
     */
    protected SpreadSheetUIAccessorI getUIAccessor() {
        return uiAccessor_;
    }

    /**
     * Construit la modele en fonction du nombre de colonnes.
     */
    private void initModel() {
        SortTableModel model = (SortTableModel) getModel();
        // One entry is added per spreadsheet column with column -1 and order 2, the same order
        // value the popup uses for no sort; for a 5 column table the model ends with 5 such
        // entries.
        model.clearModel();
        int nbCol = model.getSpreadSheetTableModel().getColumnCount();
        for (int i = 0; i < nbCol; i++) {
            model.addSortInfos(-1, 2);
        }
    }

    /**
     * Implantation du SignalListener.
     */
    private SignalListener signalListener = new SignalListener() {
        public void signalPerformed(SignalEvent ev) {
            // The signal content is assumed to be a list of TableColumnProperties; a different
            // content type fails at the cast or inside the loop.
            List<TableColumnProperties> colPropList =
                    (List<TableColumnProperties>) (ev.getContent());

            // masquage des colonnes
            if (ev.getName().equals("HIDE_COLUMN_SIGNAL")) {
                SortTableModel model = (SortTableModel) getModel();
                for (TableColumnProperties colProp : colPropList) {
                    // Hiding removes one sort entry per hidden column, so the number of entries
                    // follows the number of visible columns.
                    model.removeSortEntry(colProp);
                }
                ((SortPanel) getGUI()).revalidate();
                ((SortPanel) getGUI()).repaint();
            }

            // demasquage des colonnes
            else if (ev.getName().equals("REVEAL_COLUMN_SIGNAL")) {
                SortTableModel model = (SortTableModel) getModel();
                for (int i = 0; i < colPropList.size(); i++) {
                    // Revealing only appends empty entries, one per revealed column; sort keys
                    // removed when the columns were hidden are not restored.
                    model.addSortInfos(-1, 2);
                }
                ((SortPanel) getGUI()).revalidate();
                ((SortPanel) getGUI()).repaint();
            }
        }
    };

    public void dispose() {
        // The connections are removed before the property table is disposed, so no hide or reveal
        // signal reaches a disposed table.
        uiAccessor_.removeConnection(connectionHide_);
        uiAccessor_.removeConnection(connectionReveal_);
        propertyTable_.dispose();
        propertyTable_ = null;
        super.dispose();
    }
}
