package ru.telbeza.core.component.spreadsheet.sort;

import com.jidesoft.popup.JidePopup;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.component.spreadsheet.ColumnHeaderProcessingPluginI;
import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.controller.ProcessingPluginI;
import ru.telbeza.core.foundation.service.docviewer.DocViewerService;
import ru.telbeza.utils.Translator;

/**
 * Controlleur du tri. C'est un controlleur graphique.
 *
 */
public class SortCtrl extends GUIController implements ProcessingPluginI,
                                                       ColumnHeaderProcessingPluginI {
    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(SortCtrl.class);
    /** Indique si on ajoute une clef au tri ou non. */
    private boolean addSort_ = false;
    /** Les boutons des entetes de colonne. */
    private HashMap<Integer, JButton> columnHeaderButtons_ = new HashMap<Integer, JButton>();

    /**
     * {@inheritDoc}
     */
    protected void initActions() {
        SortPanel gui = (SortPanel) getGUI();
        addTargetAction(this, "doApply", gui.getApplyButton());
        addTargetAction(this, "doHelp", gui.getHelpButton());
        addTargetAction(this, "doSort", gui.getAscendingItem());
        addTargetAction(this, "doSort", gui.getDescendingItem());
        addTargetAction(this, "doSort", gui.getNoSortItem());
    }

    /**
     * Action du JButton APPLY_SORT_TOOLTIP : lance le triage.
     *
     * @param e l'evenement
     */
    public void doApply(ActionEvent e) {
        ((Sort) getView()).getUIAccessor().getProcessingPluginManager().run();
    }

    /**
     * Action du JButton HELP_SORT_TOOLTIP : Permet d'afficher la documentation du triage.
     *
     * @param e l'evenement
     */
    public void doHelp(ActionEvent e) {
        try {
            URL docURL = DocViewerService.extractTargetLocation(DocViewerService.PDF,
                    SpreadSheet.class.getResource("resources/properties/doc.properties"));
            DocViewerService.instance().view(docURL, "Sort", DocViewerService.PDF);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getGUI(), ex.getMessage(),
                    Translator.translate("CAN_NOT_OPEN_DOC"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Effectue le triage.
     */
    public void processing() {
        // Sorts the indices in the displayable buffer in place by the active sort keys, then
        // notifies the table model in every case, even when no sort is defined.
        LOGGER.debug("Entering in the sort");
        Sort sortManager = (Sort) getView();
        SortTableModel model = (SortTableModel) sortManager.getModel();
        SpreadSheetTableModel tableModel = model.getSpreadSheetTableModel();

        // si le tri est specifie
        if (model.getSortColumnCount() > 0) {

            // Cree un TableLine[] pour trier facilement les lignes du data model
            Buffer displayableData = tableModel.getDisplayableData();
            // The buffer size is narrowed to int; a buffer with more than Integer.MAX_VALUE
            // entries would not fit in the array.
            int nbData = (int) displayableData.getSize();
            TableLine[] tableLines = new TableLine[nbData];
            DynamicTableModelI dataModel = tableModel.getDataModel();
            for (int i = 0; i < nbData; i++) {
                // Each TableLine wraps one row index from the buffer and compares through the data
                // model and the sort keys.
                tableLines[i] = new TableLine(displayableData.getInt(i),
                        dataModel,
                        model);
            }
            LOGGER.debug("The TableLine[] object created");

            // Tri des lignes
            Arrays.sort(tableLines);
            LOGGER.debug("Sort out done");

            // On met les index dans le modele
            for (int i = 0; i < nbData; i++) {
                // Only the order of the indices changes; the buffer keeps the same size and the
                // same set of row indices.
                displayableData.setInt(i, tableLines[i].getIndex());
            }
            LOGGER.debug("Data put in the model");
        }
        tableModel.fireTableModelChanged();
    }

    /**
     * Retourne le bouton associe a l'indice de colonne.
     *
     * @param columnIndex l'indice
     * @return le JButton
     */
    public JButton getJButtonColumnHeaderAt(int columnIndex) {
        // Buttons are cached per column index so the header reuses one instance and only its text
        // and icon are updated.
        SortTableModel model = (SortTableModel) getView().getModel();

        // regarde si le bouton a deja ete cree
        JButton button = columnHeaderButtons_.get(columnIndex);

        // detection du numero de ligne
        int nbCol = model.getRowCount();
        for (int i = 0; i < nbCol; i++) {

            // Entries with order 2 are skipped, so a column whose entry is no sort shows the no
            // sort icon.
            if (columnIndex == model.getSortColumnIndexAt(i) &&
                    model.getOrder(i) != SortTableModel.NO_SORT_ORDER) {
                // construction du bouton a afficher
                Icon icon;
                if (model.isSortColumnAscending(i)) {
                    icon = SortTableModel.ASC_ICON;
                } else {
                    icon = SortTableModel.DESC_ICON;
                }

                // The label is the 1 based sort priority: the entry at position 0 shows "1".
                String str = Integer.toString(i + 1);
                if (button == null) {
                    button = new JButton(str, icon);
                    columnHeaderButtons_.put(columnIndex, button);
                    // mise en place du style
                    Font font = button.getFont();
                    font = font.deriveFont(Font.PLAIN);
                    font = font.deriveFont(8.0f);
                    button.setFont(font);
                    button.setIconTextGap(0);

                    button.setActionCommand(((Sort) getView()).getPluginName());
                    button.setMargin(new Insets(0, -2, 0, 0));
                } else {
                    button.setText(str);
                    button.setIcon(icon);
                    // mise en place du style
                    button.setIconTextGap(0);
                }
                return button;
            }
        }

        // ici -> pas trouve
        if (button == null) {
            button = new JButton(SortTableModel.NO_SORT_ICON);
            columnHeaderButtons_.put(columnIndex, button);

            // mise en place du style
            Font font = button.getFont();
            font = font.deriveFont(Font.PLAIN);
            font = font.deriveFont(8.0f);
            button.setFont(font);

            button.setActionCommand(((Sort) getView()).getPluginName());
        } else {
            // A reused button loses the priority number it showed when the column was sorted.
            button.setText(null);
            button.setIcon(SortTableModel.NO_SORT_ICON);
        }
        return button;
    }

    /**
     * Retourne le menu popup associe a l'indice de colonne.
     *
     * @param columnIndex l'indice
     * @param withCtrl vrai si la colonne est ajoutee au tri existant
     * @return le JidePopup
     */
    public JidePopup getPopupMenuColumnHeaderAt(int columnIndex, boolean withCtrl) {
        SortPanel gui = (SortPanel) getGUI();
        JidePopup popupMenu = gui.getPopupMenu();

        // ajout de l'identifiant de l'e colonne
        popupMenu.setName(Integer.toString(columnIndex));

        SortTableModel model = (SortTableModel) getView().getModel();
        // The Ctrl flag is kept in a field because doSort, fired later by the popup items, reads
        // it to choose between adding and replacing.
        addSort_ = withCtrl;

        // construction de la phrase explicative
        String text;
        Icon icon = null;
        // recherche si une colonne est deja triee
        int nbActiveSort = model.getSortColumnCount();
        if (nbActiveSort > 0) {
            if (addSort_) {
                text = Translator.translate("SORT_POPUP_THIS_COLUMN_SORTED");
            } else {
                text = Translator.translate("SORT_POPUP_ANOTHER_COLUMN_SORTED");
                icon = SortTableModel.WARNING_ICON;
            }
        } else {
            // aucun tri

            text = Translator.translate("SORT_POPUP_NO_SORT");
        }
        gui.setInfoMessage(text, icon);

        // recherche l'ordre pour coche le valeur du popup
        int order = model.getOrderForColumn(columnIndex);
        if (order == SortTableModel.ASCENDING_ORDER) {
            gui.getAscendingItem().setSelected(true);
        } else if (order == SortTableModel.DESCENDING_ORDER) {
            gui.getDescendingItem().setSelected(true);
        } else {
            gui.getNoSortItem().setSelected(true);
        }

        return popupMenu;
    }

    /**
     * Action du JPopupMenu : effectue le triage.
     *
     * @param e l'evenement
     */
    public void doSort(ActionEvent e) {
        SortPanel gui = (SortPanel) getGUI();
        JidePopup popupMenu = gui.getPopupMenu();
        int columnIndex = Integer.parseInt(popupMenu.getName());
        SortTableModel model = (SortTableModel) getView().getModel();

        // recuperation de l'ordre
        int order = Integer.parseInt(e.getActionCommand());

        // si differents
        if (model.getOrderForColumn(columnIndex) != order) {
            int index;
            if (order == SortTableModel.NO_SORT_ORDER) {
                // modiication de l'ordre
                model.setSortInfosForColumnAt(columnIndex, order);

                // initialisation des lignes filtrees
                model.getSpreadSheetTableModel().initDisplayableData();
            } else {


                // verification de l'ajout
                if (addSort_) {
                    index = model.isSortDefinedForColumn(columnIndex);
                    // car 1 click sur No_sort supprime l'indice !!!
                    // on ajoute dans ce cas une nouvelle entree
                    if (index >= 0 &&
                            model.getOrder(index) == SortTableModel.NO_SORT_ORDER) {
                        // An entry that was left at no sort is treated as absent, so a new entry
                        // is taken instead of reusing it.
                        index = -1;
                    }
                    // si on doit ajouter et que la colonne n'est pas
                    // triee -> on accroche en queue
                    if (index < 0) {
                        int k = model.getFirstUndefinedSortIndex();
                        // A negative k means no free sort entry is left; the popup stays open and
                        // no sort runs.
                        if (k < 0) {
                            // gestion d'erreur
                            LOGGER.error("Cannot set the sort");
                            return;
                        }
                        index = k;
                    }
                    // index positionne
                } else // remplacer
                {
                    // Without Ctrl, every existing key is cleared and this column becomes the only
                    // key at position 0.
                    model.resetSort();
                    index = 0;
                }

                // ajout du triage (remplace/complete)
                model.setSortInfosForColumnAt(index, columnIndex, order);
            }

            // masque le menu popup car sinon il reste affiche
            popupMenu.hidePopup();
            gui.revalidate();
            gui.repaint();

            // on lance le triage
            ((Sort) getView()).getUIAccessor().getProcessingPluginManager().run();
        }


    }
}
