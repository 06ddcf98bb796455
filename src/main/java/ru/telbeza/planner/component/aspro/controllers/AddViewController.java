/*
 * Drives the add-view dialog: the user moves columns between an available list and a selected
 * list, reorders the selected ones, and on OK the chosen column codes are exported under a new
 * view title through the model, after which the model creates the view. The column array and the
 * two index tables are taken from the view in start and shared by addButton and removeButton,
 * which rebuild both JLists from fresh Vectors on every move. OK first checks that the title is
 * unused, then exports, and closes the dialog only when the export status is 0. Double-clicks on
 * either list act as the Add or Remove buttons.
 */
package ru.telbeza.planner.component.aspro.controllers;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.io.dao.DataAccessException;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.gui.TableViewsGUI;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.AddViewView;
import ru.telbeza.planner.component.common.SubController;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.utils.Translator;

/**
 * This is the Add views controller.
 * Attributes:
 *  allCols_            : Columns available string array.
 *  allColsIndex_       : Columns available index.
 *  selectedColsIndex_  :The selectables columns index.
 */
public class AddViewController extends SubController implements SubscriberI {

    private static final Logger LOGGER = Logger.getLogger(AddViewController.class);

    /**
     * Filled from the view in start; removeButton rebuilds the available list from allCols_, so
     * columns that are removed return in this order.
     */
    protected String[] allCols_ = null;
    protected Hashtable allColsIndex_ = null;
    /**
     * Keys are entries currently in the selected list, values their index taken from
     * allColsIndex_; removeButton hides any allCols_ entry still present here.
     */
    protected Hashtable selectedColsIndex_ = null;
    protected AddViewView _view = null;
    protected AsproModel _model = null;

    /**
     * Add views controller constructor.
     *
     * @param ctx Application context.
     * @param model Aspro model.
     * @param parentMaskName Aspro main mask name.
     */
    public AddViewController(GDContext ctx, AsproModel model, String parentMaskName) {
        // Uses TableViewsGUI as the mask class; both mouse handlers cast the root component to it.
        super(ctx, parentMaskName, TableViewsGUI.class);

        this._model = model;
    }

    /**
     * See : AbstractController.
     *
     */
    @Override
    public boolean start() {
        try {
            _view = new AddViewView(_model, getMaskName());
            _view.init();
            // The column data is read only after init has run on the view.
            allColsIndex_ = _view.getAllColsIndex();

            allCols_ = _view.getAllCols();

            selectedColsIndex_ = _view.getSelectedColsIndex();
            _view.showView();

            return true;
        } catch (Exception ex) {
            LOGGER.error("start ",ex);
            return false;
        }
    }

    /**
     * See : AbstractController.
     *
     */
    @Override
    public boolean stop() {
        if (_view != null) {
            _view.hideView();
        }
        return true;
    }

    @Override
    public void receive(Message msg) {}

    /**
     *  OK button action catching.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void ok(Message message) {
        try {
            Mask mask = getMask();
            // The typed title is used both for the uniqueness check and as the name of the
            // exported and created view.
            JTextField title = (JTextField) mask.getComponent("TITLE_TEXT");
            String titleview = title.getText();
            Component component = (Component) mask.getRootComponent();

            // Test : when view label is already existing
            boolean test = checkTitle(titleview);
            if ( !test ) {
                JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_CHANGE_NAME_MSG"), Translator.translate("ASPRO_CHANGE_NAME_TITLE"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            Vector<String> colview = new Vector<String>();
            JList selectedColList = (JList) mask.getComponent("SELECTED_COL_LIST");
            ListModel selectedColsModel = selectedColList.getModel();

            int size = selectedColsModel.getSize();
            // Each entry holds the column code before the first ':'; e.g. "CODE : Code label"
            // yields "CODE". An entry without ':' makes substring throw, which the outer catch
            // logs, leaving the dialog open.
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    String col = (String) selectedColsModel.getElementAt(i);
                    int index = col.indexOf(':');
                    colview.add(col.substring(0, index).trim());
                }
            }

            // Export runs before the view is created in the model, and the dialog stays open if
            // the export reported a data-access error.
            if (exportTableView(titleview, colview) != 0) {
                return;
            }
            // Reached only when the export returned 0; the view is then created under the same
            // title and the dialog closes.
            this._model.createView(titleview);
            passivate();

        }catch(Exception ex) {
            LOGGER.error("start ",ex);
        }
    }

    /**
     * Export a view of the given columns through the model.
     *
     * @param nameView The name of the view.
     * @param mnemoview The column views in the view.
     * @return Status returned by the model, or -1 if data access failed.
     */
    public int exportTableView(String nameView, Vector mnemoview) {

        // Only DataAccessException is handled here; other exceptions propagate to the catch in ok.
        int status = 0;
        try {
            // On DataAccessException the error is shown and the method returns -1.
            status = _model.exportTableView(nameView, mnemoview);

        } catch (DataAccessException ex) {
            status = -1;
            Component component =  (Component) getMask().getRootComponent();
            JOptionPane.showMessageDialog(component, ex.getMessage(), Translator.translate("ASPRO_DATA_ACCESS_ERROR"), JOptionPane.ERROR_MESSAGE);
        }

        return status;
    }

    /**
     * Compare the label view with others labels.
     *
     * @param title Label view to check.
     * @return true if no existing view has this label.
     */
    protected boolean checkTitle(String title) {
        // Views are looked up through their "name" property; a null result is taken to mean no
        // view uses this title.
        List<AsproView> views = this._model.getViews();
        return DataUtilities.getData(views, "name", title) == null;
    }

    /**
     * Cancel button action catching.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void cancel(Message message) {
        passivate();
    }

    /**
     * Add button action catching.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void addButton(Message message) {
        try {
            // Both lists are copied into new Vectors and reassigned with setListData, so the JList
            // models are replaced rather than edited in place.
            Vector selectedData = new Vector();
            Vector allData = new Vector();
            Mask mask = getMask();
            JList allColsList = (JList) mask.getComponent("ALL_COL_LIST");
            ListModel allColsModel = allColsList.getModel();

            // Store all columns listed
            int size = allColsModel.getSize();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    Object col = allColsModel.getElementAt(i);
                    allData.add(col);
                }
            }
            // Store selected columns listed
            JList selectedColsList = (JList) mask.getComponent("SELECTED_COL_LIST");
            ListModel selectedColsModel = selectedColsList.getModel();

            size = selectedColsModel.getSize();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    Object col = selectedColsModel.getElementAt(i);
                    selectedData.add(col);
                }
            }
            // Moved values are appended to the end of the selected list in their order in the
            // available list, and each one's original index is recorded so removeButton can
            // restore it.
            Object[] selectData = allColsList.getSelectedValues();
            size = selectData.length;
            for (int i = 0; i < size; i++) {
                allData.remove(selectData[i]);
                selectedData.add(selectData[i]);
                Integer index = (Integer) this.allColsIndex_.get(selectData[i]);
                this.selectedColsIndex_.put(selectData[i], index);
            }

            allColsList.setListData(allData);
            selectedColsList.setListData(selectedData);

        }catch(Exception ex) {
            LOGGER.error("addButton",ex);
        }
    }

    /**
     * Delete button action catching.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void removeButton(Message message) {
        try {
            Vector selectedData = new Vector();
            Vector allData = new Vector();
            Mask mask = getMask();

            JList selectedColsList = (JList) mask.getComponent("SELECTED_COL_LIST");
            ListModel selectedColsModel = selectedColsList.getModel();

            int size = selectedColsModel.getSize();
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    Object col = selectedColsModel.getElementAt(i);
                    selectedData.add(col);
                }
            }

            // Removed entries also leave selectedColsIndex_, which lets the loop below show them
            // as available again.
            Object[] select = selectedColsList.getSelectedValues();
            for (int j = 0; j < select.length; j++) {
                selectedData.remove(select[j]);

                this.selectedColsIndex_.remove(select[j]);
            }

            // The available list is rebuilt from allCols_ rather than appended to, so returned
            // columns reappear in their original positions; e.g. with A, B, C where B and C are
            // selected, removing B shows A, B.
            for (int i = 0; i < allCols_.length; i++) {
                Object col = allCols_[i];
                if (selectedColsIndex_.containsKey(col) ) {
                    continue;
                }
                allData.add(col);
            }
            JList allColsList = (JList) mask.getComponent("ALL_COL_LIST");
            selectedColsList.setListData(selectedData);
            allColsList.setListData(allData);

        }catch(Exception ex) {
            LOGGER.error("removeButton",ex);
        }
    }

    /**
     * Column move up button action catching. Moves the selected columns up by one position.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void upButton(Message message) {
        try {
            Vector colview = new Vector();
            Mask mask = getMask();
            JList selectedColsList = (JList) mask.getComponent("SELECTED_COL_LIST");
            // The range from minIndex to maxIndex is shifted up as one block, and the element just
            // above it moves to the block's end. Trace: A, B, C, D, E with B and C selected (1 and
            // 2) gives B, C, A, D, E, and the selection becomes 0 and 1.
            int minIndex = selectedColsList.getMinSelectionIndex();
            int maxIndex = selectedColsList.getMaxSelectionIndex();
            ListModel selectedColsModel = selectedColsList.getModel();
            int[] selectedIndex = selectedColsList.getSelectedIndices();
            int size = selectedColsModel.getSize();

            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    // With the first row selected the order is kept; with nothing selected both
                    // indices are -1 and every row falls into the last branch, so the order is
                    // kept as well.
                    if (minIndex != 0){
                      if (i < minIndex - 1) {
                          colview.add(selectedColsModel.getElementAt(i));
                      }
                      else if (i >= (minIndex - 1) && i <= maxIndex - 1) {
                          colview.add(selectedColsModel.getElementAt(i + 1));
                      }
                      else if (i == maxIndex) {
                          colview.add(selectedColsModel.getElementAt(minIndex - 1));
                      }
                      else if (i > maxIndex) {
                          colview.add(selectedColsModel.getElementAt(i));
                      }

                    }
                    else {
                      colview.add(selectedColsModel.getElementAt(i));
                    }
               }
            }
            selectedColsList.setListData(colview);

            // Each selected index moves up by one so the selection follows the moved rows.
            int tab [] = new int[selectedIndex.length];
            for (int compt = 0  ; compt <  selectedIndex.length;compt ++){
              tab[compt] = selectedIndex[compt] - 1;
            }
            selectedColsList.setSelectedIndices( tab);

        }catch(Exception ex){
            LOGGER.error("upButton",ex);
        }
    }

    /**
     * Column move down button action catching. Moves the selected columns down by one position.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void downButton(Message message) {
        try {
            Vector colview = new Vector();
            Mask mask = getMask();
            JList selectedColsList = (JList) mask.getComponent("SELECTED_COL_LIST");
            // Mirror of upButton: the element just below maxIndex moves to minIndex and the block
            // shifts down one. Trace: A, B, C, D, E with B and C selected gives A, D, B, C, E,
            // with selection 2 and 3.
            int minIndex = selectedColsList.getMinSelectionIndex();
            int maxIndex = selectedColsList.getMaxSelectionIndex();
            ListModel modelview = selectedColsList.getModel();
            int[] selectedIndex = selectedColsList.getSelectedIndices();
            int size = modelview.getSize();

            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    // If the last row is part of the selection, the order is kept.
                    if (maxIndex != size - 1) {

                      if (i < minIndex) {
                          colview.add(modelview.getElementAt(i));
                      }
                      else if (i == minIndex) {
                          // After maxIndex value + 1
                          colview.add(modelview.getElementAt(maxIndex + 1));
                      }
                      else if (i >= (minIndex + 1) && i <= (maxIndex + 1)) {
                          colview.add(modelview.getElementAt(i - 1));
                      }
                      else if (i > maxIndex + 1) {
                          colview.add(modelview.getElementAt(i));
                      }

                    }
                    else {
                      colview.add(modelview.getElementAt(i));
                    }
                }
            }
            selectedColsList.setListData(colview);

            // Each selected index moves down by one so the selection follows the block.
            int tab [] = new int[selectedIndex.length];
            for (int compt = 0  ; compt <  selectedIndex.length;compt ++){
              tab[compt] = selectedIndex[compt] + 1;
            }
            selectedColsList.setSelectedIndices(tab);

        }catch(Exception ex){
            LOGGER.error("downButton",ex);
        }

    }

    /**
     * All columns JList mouse click event catching.
     *
     * @param msg Message sent.
     */
    @SuppressWarnings("rawType")
    public void allCols_MouseClicked(Message msg) {

        MouseEvent event = (MouseEvent) msg.getUserData();
        // A double-click moves the selected columns as the Add button would; every click then
        // refreshes the button states through the GUI.
        if (event.getClickCount() == 2) {
            this.addButton(msg);
        }

        TableViewsGUI gui = (TableViewsGUI) this.getMask().getRootComponent();
        gui.updateButtons();
    }

    /**
     * Selected columns JList mouse click event catching.
     *
     * @param msg Message sent.
     */
    @SuppressWarnings("rawType")
    public void selectedCols_MouseClicked(Message msg) {

        MouseEvent event = (MouseEvent) msg.getUserData();
        // A double-click acts as the Remove button; the button states are refreshed on every
        // click.
        if (event.getClickCount() == 2) {
            this.removeButton(msg);
        }

        TableViewsGUI gui = (TableViewsGUI) this.getMask().getRootComponent();
        gui.updateButtons();
    }

    /**
     * See : AbstractController.
     *
     */
    @Override
    @SuppressWarnings({"rawType","unchecked"})
    public void addTargetActions() {

        String maskName = this.getMaskName();

        // Each component name is bound to the handler method of this class named last; the two
        // JLists get mouse listeners for the double-click moves.
        addTargetAction(maskName, "OK_BUTTON", ActionListener.class, "ok");
        addTargetAction(maskName, "CANCEL_BUTTON", ActionListener.class, "cancel");
        addTargetAction(maskName, "ADD_BUTTON", ActionListener.class, "addButton");
        addTargetAction(maskName, "REMOVE_BUTTON", ActionListener.class, "removeButton");
        addTargetAction(maskName, "UP_BUTTON", ActionListener.class, "upButton");
        addTargetAction(maskName, "DOWN_BUTTON", ActionListener.class, "downButton");

        addTargetAction(maskName, "ALL_COL_LIST", MouseListener.class, "allCols_MouseClicked");
        addTargetAction(maskName, "SELECTED_COL_LIST", MouseListener.class, "selectedCols_MouseClicked");
    }

    /**
     * See : AbstractController.
     *
     */
    @Override
    public String getRootMaskName() {
        return "ADD_VIEW_TABLE_DIALOG";
    }
}
