/*
 * Wires a spreadsheet's standard toolbar to its table. The buttons, header popup items, table menu
 * entries and Ctrl key bindings are created by initActions, each according to a
 * StandardToolbarConfig flag. Each control is bound by name to a do-method and to a check-method
 * that decides from the current selection or row count whether it is enabled. Cut, copy and paste
 * go through the system clipboard with TransferableSelectedDataObject. Paste also accepts plain
 * text and converts every value with buildObject before writing any cell. Other actions edit the
 * SpreadSheetTableModel in place or open the view's go-to-line, find/replace and expression
 * components.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.expression.ExpressionOption;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.controller.GenericAction;
import ru.telbeza.core.foundation.controller.SwingAction;
import ru.telbeza.toolkit.gui.popupmenu.CustomJPopupMenu;
import ru.telbeza.utils.Translator;

/**
 * Controller of the panel
 *
 * @see StandardToolbar
 * @see StandardToolbarPanel
 */

public class StandardToolbarCtrl extends GUIController implements ClipboardOwner {
    /**
     * Used only when reading the clipboard fails with an IOException during a paste.
     */
    private static final Logger LOGGER = Logger.getLogger(StandardToolbarCtrl.class);
    /**
     * Shared by doCut, doCopy and doPaste; contents are set with this controller as owner, so
     * lostOwnership runs when another owner replaces them.
     */
    private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    /**
     * Nothing is bound until this runs; every control below names its handler and its enable check
     * as strings, so those strings must stay equal to the public method names of this class.
     */
    protected void initActions() {
        StandardToolbarPanel gui = (StandardToolbarPanel) getGUI();
        SpreadSheetUIAccessorI accessor = ((StandardToolbar) getView()).getUIAccessor();
        StandardToolbarConfig config = ((StandardToolbar) getView()).getConfig();
        MenuBuilder tableMenuBuilder = accessor.getTableMenuBuilder();

        // Handed to the table menu builder while still empty and filled by the option blocks
        // below, so their order sets the order of the cut, copy and paste entries.
        List<MenuEntryBuilderI> tableMenuEntryList = new ArrayList<MenuEntryBuilderI>();
        tableMenuBuilder.setEntryBuilders(tableMenuEntryList);

        CustomJPopupMenu rowHeaderPopup = accessor.getRowHeaderPopup();
        // A popup that already holds items gets a separator first, keeping them apart from the
        // items added here; an empty popup gets none.
        if (rowHeaderPopup.getComponentCount() > 0) {
            rowHeaderPopup.addSeparator();
        }

        CustomJPopupMenu columnHeaderPopup = accessor.getColumnHeaderPopup();
        if (columnHeaderPopup.getComponentCount() > 0) {
            columnHeaderPopup.addSeparator();
        }

        // The expression item goes only on the column header popup because checkEnableExpression
        // enables it only when exactly one column is selected.
        if (config.isExpressionOption()) {
            StandardToolbarPanel.LABEL_NAMES.getString("EXPRESSION");
            JMenuItem opItem = new JMenuItem(StandardToolbarPanel.LABEL_NAMES.getString("EXPRESSION"), new ImageIcon(StandardToolbarCtrl.class.getResource("resources/images/expression.png")));
            opItem.setToolTipText(StandardToolbarPanel.LABEL_NAMES.getString("EXPRESSION_TOOLTIP"));
            columnHeaderPopup.addMenuItem(opItem);
            columnHeaderPopup.addSeparator();
            addTargetAction(this, "doExpression", "checkEnableExpression", opItem, false);
            addTargetAction(this, "doExpression", "checkEnableExpression", gui.getExpressionButton(), false);
        }

        // Cut gets a table menu entry, an item on each header popup, the toolbar button and
        // Ctrl+X, all bound to doCut and enabled by checkEnableCutPasteButton.
        if (config.isCutOption()) {
            tableMenuEntryList.add(CommandMenuItemBuilder.make(new StdToolbarCutCommandBuilder()));
            JMenuItem rowHeaderCutItem = new JMenuItem(StandardToolbarPanel.LABEL_NAMES.getString("CUT"), new ImageIcon(StandardToolbarCtrl.class.getResource("resources/images/cut.png")));
            rowHeaderCutItem.setToolTipText(StandardToolbarPanel.LABEL_NAMES.getString("CUT_TOOLTIP"));
            rowHeaderPopup.addMenuItem(rowHeaderCutItem);

            JMenuItem columnHeaderCutItem = new JMenuItem(StandardToolbarPanel.LABEL_NAMES.getString("CUT"), new ImageIcon(StandardToolbarCtrl.class.getResource("resources/images/cut.png")));
            columnHeaderCutItem.setToolTipText(StandardToolbarPanel.LABEL_NAMES.getString("CUT_TOOLTIP"));
            columnHeaderPopup.addMenuItem(columnHeaderCutItem);
            // One GenericAction serves both the button and the Ctrl+X binding, so the key stroke
            // runs the same handler and enable check as the button.
            GenericAction cutAction = new GenericAction(this, "doCut", "checkEnableCutPasteButton", gui.getCutButton(), ActionEvent.class, false);
            addTargetAction(cutAction);
            accessor.addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), "doCut", new SwingAction(cutAction));

            addTargetAction(this, "doCut", "checkEnableCutPasteButton", rowHeaderCutItem, false);
            addTargetAction(this, "doCut", "checkEnableCutPasteButton", columnHeaderCutItem, false);
        }
        // Copy is wired like cut but uses checkEnableCopyButton, which does not reject read-only
        // columns since copying writes no cell.
        if (config.isCopyOption()) {
            tableMenuEntryList.add(CommandMenuItemBuilder.make(new StdToolbarCopyCommandBuilder()));
            JMenuItem rowHeaderCopyItem = new JMenuItem(StandardToolbarPanel.LABEL_NAMES.getString("COPY"), new ImageIcon(StandardToolbarCtrl.class.getResource("resources/images/copy.png")));
            rowHeaderCopyItem.setToolTipText(StandardToolbarPanel.LABEL_NAMES.getString("COPY_TOOLTIP"));
            rowHeaderPopup.addMenuItem(rowHeaderCopyItem);

            JMenuItem columnHeaderCopyItem = new JMenuItem(StandardToolbarPanel.LABEL_NAMES.getString("COPY"), new ImageIcon(StandardToolbarCtrl.class.getResource("resources/images/copy.png")));
            columnHeaderCopyItem.setToolTipText(StandardToolbarPanel.LABEL_NAMES.getString("COPY_TOOLTIP"));
            columnHeaderPopup.addMenuItem(columnHeaderCopyItem);

            GenericAction copyAction = new GenericAction(this, "doCopy", "checkEnableCopyButton", gui.getCopyButton(), ActionEvent.class, false);
            addTargetAction(copyAction);
            accessor.addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "doCopy", new SwingAction(copyAction));

            addTargetAction(this, "doCopy", "checkEnableCopyButton", rowHeaderCopyItem, false);
            addTargetAction(this, "doCopy", "checkEnableCopyButton", columnHeaderCopyItem, false);
        }
        // Paste uses the same enable check as cut because both write into the selected cells.
        if (config.isPasteOption()) {
            tableMenuEntryList.add(CommandMenuItemBuilder.make(new StdToolbarPasteCommandBuilder()));
            JMenuItem rowHeaderPasteItem = new JMenuItem(StandardToolbarPanel.LABEL_NAMES.getString("PASTE"), new ImageIcon(StandardToolbarCtrl.class.getResource("resources/images/paste.png")));
            rowHeaderPasteItem.setToolTipText(StandardToolbarPanel.LABEL_NAMES.getString("PASTE_TOOLTIP"));
            rowHeaderPopup.addMenuItem(rowHeaderPasteItem);

            JMenuItem columnHeaderPasteItem = new JMenuItem(StandardToolbarPanel.LABEL_NAMES.getString("PASTE"), new ImageIcon(StandardToolbarCtrl.class.getResource("resources/images/paste.png")));
            columnHeaderPasteItem.setToolTipText(StandardToolbarPanel.LABEL_NAMES.getString("PASTE_TOOLTIP"));
            columnHeaderPopup.addMenuItem(columnHeaderPasteItem);

            GenericAction pasteAction = new GenericAction(this, "doPaste", "checkEnableCutPasteButton", gui.getPasteButton(), ActionEvent.class, false);
            addTargetAction(pasteAction);
            accessor.addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "doPaste", new SwingAction(pasteAction));

            addTargetAction(this, "doPaste", "checkEnableCutPasteButton", rowHeaderPasteItem, false);
            addTargetAction(this, "doPaste", "checkEnableCutPasteButton", columnHeaderPasteItem, false);
        }

        // Duplicate has no config flag, so its button and both menu items are bound whatever the
        // configuration holds.
        JMenuItem duplicateItem = new JMenuItem(StandardToolbarPanel.LABEL_NAMES.getString("DUPLICATE"), new ImageIcon(StandardToolbarCtrl.class.getResource("resources/images/duplicate.gif")));
        duplicateItem.setToolTipText(StandardToolbarPanel.LABEL_NAMES.getString("DUPLICATE_TOOLTIP"));

        JMenuItem duplicateItem2 = new JMenuItem(StandardToolbarPanel.LABEL_NAMES.getString("DUPLICATE"), new ImageIcon(StandardToolbarCtrl.class.getResource("resources/images/duplicate.gif")));
        duplicateItem2.setToolTipText(StandardToolbarPanel.LABEL_NAMES.getString("DUPLICATE_TOOLTIP"));

        addTargetAction(this, "doDuplicate", "checkEnableDuplicateButton", gui.getDuplicateButton(), false);
        addTargetAction(this, "doDuplicate", "checkEnableDuplicateButton", duplicateItem, false);
        addTargetAction(this, "doDuplicate", "checkEnableDuplicateButton", duplicateItem2, false);

        // Go to line, row color and find/replace all share checkEnableFindGoToButton, so all three
        // are enabled once the table has a row.
        if (config.isGoToLineOption()) {
            addTargetAction(this, "doGoToLine", "checkEnableFindGoToButton", gui.getGoToLineButton(), false);
        }
        if (config.isRowColorOption()) {
            addTargetAction(this, "doRowColor", "checkEnableFindGoToButton", gui.getRowColorButton(), false);
        }
        if (config.isFindReplaceOption()) {
            GenericAction findRepAction = new GenericAction(this, "doFindReplace", "checkEnableFindGoToButton", gui.getFindReplaceButton(), ActionEvent.class, false);
            addTargetAction(findRepAction);
            // Ctrl+F reuses the find/replace action object, as the cut, copy and paste bindings
            // do.
            accessor.addKeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), "doFindReplace", new SwingAction(findRepAction));
        }
    }

    /**
     * Check if the cut and paste buttons should be enabled
     *
     * @return if the cut and paste buttons should be enabled
     */
    public boolean checkEnableCutPasteButton() {
        // Enabled when something is selected and no selected column is read-only; a selection with
        // rows but no columns passes because the column loop then has nothing to check.
        StandardToolbar view = (StandardToolbar) getView();
        int[] selRows = view.getUIAccessor().getSelectedRows();
        int[] selCols = view.getUIAccessor().getSelectedColumns();
        if (selRows.length <= 0 && selCols.length <= 0) {
            return false;
        }

        SpreadSheetTableModel tableModel = (SpreadSheetTableModel) view.getModel();
        // A single read-only column in the selection disables both cut and paste, since each
        // writes to every selected column.
        for (int i = 0; i < selCols.length; i++) {
            if (tableModel.isReadOnlyColumn(selCols[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check if the copy button should be enabled
     *
     * @return if the copy button should be enabled
     */
    public boolean checkEnableCopyButton() {
        StandardToolbar view = (StandardToolbar) getView();
        int[] selRows = view.getUIAccessor().getSelectedRows();
        int[] selCols = view.getUIAccessor().getSelectedColumns();

        // Enabled when at least one row or one column is selected; read-only columns don't matter
        // here.
        return selRows.length > 0 || selCols.length > 0;
    }

    /**
     * Check if the duplicate button should be enabled
     *
     * @return if the duplicate button should be enabled
     */
    public boolean checkEnableDuplicateButton() {
        // Enabled only for a selection of whole rows or whole columns that forms one unbroken
        // block, the shape doDuplicate can insert next to itself.
        StandardToolbar view = (StandardToolbar) getView();
        SpreadSheetTableModel tableModel = (SpreadSheetTableModel) view.getModel();
        int[] selRows = view.getUIAccessor().getSelectedRows();
        int[] selCols = view.getUIAccessor().getSelectedColumns();
        boolean selectedWholeRows = view.getUIAccessor().isSelectedWholeRows();
        boolean selectedWholeColumns = view.getUIAccessor().isSelectedWholeColumns();
        if (selRows.length > 0 || selCols.length > 0) {
            if (selectedWholeRows || selectedWholeColumns) {
                // When both whole-row and whole-column flags are set, the column rules are the
                // ones applied.
                if (selectedWholeColumns) {
                    for (int i = 1; i < selCols.length; i++) {
                        if (tableModel.isReadOnlyColumn(selCols[i])) {
                            return false;
                        } else {
                            // Each column is compared with the one before it: columns {2,3,5} fail
                            // at 5 because 3 + 1 is 4, and a read-only column found in the loop
                            // fails too.
                            if (selCols[i - 1] + 1 != selCols[i]) {
                                return false;
                            }
                        }
                    }
                } else {
                    if (selectedWholeRows) {
                        for (int i = 1; i < selRows.length; i++) {
                            if (selRows[i - 1] + 1 != selRows[i]) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }
            // A partial selection that is neither whole rows nor whole columns cannot be
            // duplicated.
            return false;
        }
        return false;
    }

    /**
     * Check if the goto line button should be enabled
     *
     * @return if the goto line button should be enabled
     */
    public boolean checkEnableFindGoToButton() {
        StandardToolbar view = (StandardToolbar) getView();
        SpreadSheetTableModel tableModel = (SpreadSheetTableModel) view.getModel();
        // Depends only on the row count, not on the selection; an empty table disables all three
        // controls that use this check.
        return tableModel.getRowCount() > 0;
    }

    /**
     * Check if the expression action should be enabled
     *
     * @return if exactly one column is selected
     */
    public boolean checkEnableExpression() {
        StandardToolbar view = (StandardToolbar) getView();
        int[] selectedCol = view.getUIAccessor().getSelectedColumns();
        // Zero columns or two or more columns both disable the expression action.
        return selectedCol.length == 1;
    }


    /**
     * Present to true the panel for go to line
     *
     * @param e Command that trigger the action
     */
    public void doGoToLine(ActionEvent e) {
        StandardToolbar view = (StandardToolbar) getView();
        GoToLine compo = view.getGotToLineComponent();
        // The line count is refreshed each time because rows may have been added or removed since
        // the component was last shown.
        compo.setNbLines(view.getNbLines());
        compo.setVisible(true);
    }

    /**
     * Presente to true the panel for find replace
     *
     * @param e Command that trigger the action
     */
    public void doFindReplace(ActionEvent e) {
        StandardToolbar view = (StandardToolbar) getView();
        FindReplace findReplace = view.getfindReplaceComponent();
        // Only shows the component; all searching and replacing is handled by FindReplace.
        findReplace.setVisible(true);
    }

    /**
     * Cut the data and fire the SpreadSheetTableModel
     *
     * @param e Command that trigger the action
     */
    public void doCut(ActionEvent e) {
        // Copies the selection to the clipboard, then blanks every selected cell.
        StandardToolbar view = (StandardToolbar) getView();
        SpreadSheetTableModel tableModel = (SpreadSheetTableModel) view.getModel();
        int[] selRows = view.getUIAccessor().getSelectedRows();
        int[] selCols = view.getUIAccessor().getSelectedColumns();

        // The transfer object is built before any cell is cleared, so it captures the values as
        // they were.
        TransferableSelectedDataObject trData = new TransferableSelectedDataObject(tableModel, selRows, selCols);
        clipboard.setContents(trData, this);
        for (int i = 0; i < selCols.length; i++) {
            Class classe = tableModel.getDataColumnClass(selCols[i]);
            for (int j = 0; j < selRows.length; j++) {
                // Each cell gets the accessor's null value for its column's class rather than a
                // plain null, so the cleared value matches the column type.
                tableModel.setValueAtWithoutFire(view.getUIAccessor().getNullValue(classe), selRows[j], selCols[i]);
            }
        }
        // Cells are written without events, so one data-changed event covers the whole cut instead
        // of one per cell.
        tableModel.fireTableDataChanged();
    }

    /**
     * Copy the data to the clipboard
     *
     * @param e Command that trigger the action
     */
    public void doCopy(ActionEvent e) {

        StandardToolbar view = (StandardToolbar) getView();
        SpreadSheetTableModel tableModel = (SpreadSheetTableModel) view.getModel();
        // Row indices come from getSelectedRowsView here, the same call doPaste uses, whereas
        // doCut uses getSelectedRows.
        int[] selRows = view.getUIAccessor().getSelectedRowsView();
        int[] selCols = view.getUIAccessor().getSelectedColumns();

        TransferableSelectedDataObject trData = new TransferableSelectedDataObject(tableModel, selRows, selCols);
        clipboard.setContents(trData, this);

    }

    /**
     * Paste a clipboard value at a the selected cell. Several secureness if the data are not good or pasting is not possible
     *
     * @param e Command that trigger the action
     */
    public void doPaste(ActionEvent e) {
        // The selection's top-left cell is the anchor; the pasted block keeps its own size and may
        // extend beyond a single selected cell.
        Transferable trData = clipboard.getContents(this);
        StandardToolbar view = (StandardToolbar) getView();
        try {
            Object data;
            try {
                // The toolbar's own flavor is tried first; content that lacks it, such as text
                // copied from another application, falls back to the string flavor.
                data = trData.getTransferData(TransferableSelectedDataObject.selectedDataFlavor_);
            } catch (UnsupportedFlavorException flavorEx) {
                // If the string flavor is missing as well, this throws UnsupportedFlavorException,
                // which the outer catch reports as data that cannot be pasted.
                data = trData.getTransferData(DataFlavor.stringFlavor);
            }
            SpreadSheetTableModel tableModel = (SpreadSheetTableModel) view.getModel();
            int[] selRows = view.getUIAccessor().getSelectedRowsView();
            int[] selCols = view.getUIAccessor().getSelectedColumns();
            SelectedDataObject dataObject;
            if (data instanceof String) {
                dataObject = new SelectedDataObject();
                // Text is parsed against the selected columns into a SelectedDataObject, and the
                // returned Status decides whether the paste continues.
                Status status = dataObject.importDataFromString((String) data, tableModel, selCols);
                // A failed parse shows the status message and stops before anything is written.
                if (status.hasFailed()) {
                    JOptionPane.showMessageDialog(view.getParentGUI(),
                            Translator.translate("CANNOT_PASTE_THE_DATA_FROM_THE_CLIPBOARD") + "\n" + status.getShortMsg(), Translator.translate("CANNOT_PASTE"), JOptionPane.ERROR_MESSAGE);
                    return;
                } else {
                    // A warning is only shown: the paste continues with the recreated data.
                    if (status.getWarningType() != null) {
                        JOptionPane.showMessageDialog(view.getParentGUI(),
                                Translator.translate("THE_DATA_HAS_BEEN_RECREATED_FROM_THE_CLIPBOARD_WITH_WARNING") + "\n" + status.getShortMsg(), Translator.translate("PASTE_WITH_WARNING"),
                                JOptionPane.WARNING_MESSAGE);
                    }
                }

            } else {
                if (data instanceof SelectedDataObject) {
                    dataObject = (SelectedDataObject) data;
                } else {
                    // Any other object is treated like an unknown flavor so that it reaches the
                    // same error dialog.
                    throw new UnsupportedFlavorException(TransferableSelectedDataObject.selectedDataFlavor_);
                }
            }

            int nbRows = dataObject.getNbRows();
            int nbCols = dataObject.getNbCols();
            //check if the paste is between the copy or the selected table
            boolean canPaste = false;
            // A single selected cell accepts a block of any size; otherwise the selection must be
            // at least as large as the data in both directions, e.g. 3 rows by 2 columns cannot go
            // into a 2 by 2 selection.
            if ((selRows.length == 1) && (selCols.length == 1)) {
                canPaste = true;
            } else if ((selRows.length >= nbRows) && (selCols.length >= nbCols)) {
                canPaste = true;
            }
            if (!canPaste) {
                JOptionPane.showMessageDialog(view.getParentGUI(),
                        Translator.translate("CANNOT_PASTE_THE_COPY_AREA_AND_PASTE_AREA_NOT_THE_SAME"), Translator.translate("CANNOT_PASTE"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (canPaste) {
                // The block must fit from the first selected cell: 2 rows and 3 columns pasted at
                // row 8, column 3 of a 10-row, 5-column table need column 3 + 3 - 1 = 5, which is
                // not below 5, so the paste is refused.
                if ((selCols[0] + nbCols - 1) >= tableModel.getColumnCount() || (selRows[0] + nbRows - 1) >= tableModel.getRowCount()) {
                    canPaste = false;
                }

            }
            if (!canPaste) {
                JOptionPane.showMessageDialog(view.getParentGUI(),
                        Translator.translate("CANNOT_PASTE_THE_DATA_TO_PASTE_GOING_TO_OVERFLOW_TABLE"), Translator.translate("CANNOT_PASTE"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // retour starts at 0, which is JOptionPane.YES_OPTION, so when every column class
            // matches no question is asked and the paste goes on; each mismatching column asks
            // again and overwrites retour.
            int retour = 0;
            for (int j = 0; j < nbCols; j++) {
                if (!tableModel.getDataColumnClass(selCols[0] + j).equals(dataObject.getColumnClass(j))) {
                    retour = JOptionPane.showConfirmDialog(view.getParentGUI(),
                            Translator.translate("THE_TYPE_OF_DATA_IS_DIFFERENT_BETWEEN_THE_COPIED_DATA_AND_AREA_TO_PASTE"), Translator.translate("DIFFERENT_TYPE_OF_DATA"),
                            JOptionPane.YES_NO_OPTION);
                }
            }
            if (retour != JOptionPane.YES_OPTION) {
                return;
            }
            // Writing starts at the first selected row and column and walks right, then down.
            int row = selRows[0];
            int col = selCols[0];

            Object[][] objectsToPaste = new Object[nbRows][nbCols];
            for (int i = 0; i < nbRows; i++) {
                for (int j = 0; j < nbCols; j++) {
                    objectsToPaste[i][j] = buildObject(tableModel.getDataColumnClass(selCols[0] + j), dataObject
                            .getValueAt(i, j));
                    // buildObject returns null for any conversion it does not handle. All values
                    // are converted before any cell is written, so the paste stops with no cell
                    // changed.
                    if (objectsToPaste[i][j] == null) {
                        Toolkit.getDefaultToolkit().beep();
                        JOptionPane.showMessageDialog(view.getParentGUI(),
                                Translator.translate("CANNOT_PASTE_OBJECT_THE_TYPES_OF_OBJECTS_NOT_COMPATIBLE"), Translator.translate("CANNOT_PASTE"),
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }
            for (int i = 0; i < nbRows; i++) {
                for (int j = 0; j < nbCols; j++) {
                    // row and col walk the target block; col returns to the first selected column
                    // after each row so every row starts at the same column.
                    tableModel.setValueAtWithoutFire(objectsToPaste[i][j], row, col);
                    col++;
                }
                col = selCols[0];
                row++;
            }
            // Writes were made without events, so a single data-changed event refreshes the table
            // after the whole block is in place.
            tableModel.fireTableDataChanged();
        } catch (UnsupportedFlavorException unsupportedEx) {
            // Reached both when the clipboard offers neither flavor and when its data is neither
            // text nor a SelectedDataObject.
            JOptionPane.showMessageDialog(view.getParentGUI(),
                    Translator.translate("CANNOT_PASTE_THIS_TYPE_OF_DATA"), Translator.translate("CANNOT_PASTE"),
                    JOptionPane.ERROR_MESSAGE);
        } catch (IOException ioEx) {
            // A read failure is only logged; no dialog is shown and no cell has been written yet.
            LOGGER.error("Exception int he paste action", ioEx);
        }
    }

    /**
     * Duplicate the data
     *
     * @param e Command that trigger the action
     */
    public void doDuplicate(ActionEvent e) {
        // Inserts a copy of the selection right after it, as new rows for a whole-row selection
        // and otherwise as new columns.
        StandardToolbar view = (StandardToolbar) getView();
        SpreadSheetTableModel tableModel = (SpreadSheetTableModel) view.getModel();
        int[] selRows = view.getUIAccessor().getSelectedRows();
        int[] selCols = view.getUIAccessor().getSelectedColumns();
        boolean selectedWholeRows = view.getUIAccessor().isSelectedWholeRows();
        int nbRows = selRows.length;
        int nbCols = selCols.length;
        // The values are read before any insertion, so the later shift of rows or columns cannot
        // change what gets copied.
        SelectedDataObject dataObject = new SelectedDataObject(tableModel, selRows, selCols);
        if (selectedWholeRows) {
            //add rows after the selection
            int indexCopy = selRows[nbRows - 1] + 1;
            // Rows {2,3,4} give indexCopy 5, three new rows at 5 to 7, and selected row i copied
            // into row 5 + i, which assumes the unbroken block checkEnableDuplicateButton
            // requires.
            tableModel.insertRowsAt(indexCopy, nbRows);
            for (int i = 0; i < nbRows; i++) {
                for (int j = 0; j < nbCols; j++) {
                    // setValueAt is used here instead of setValueAtWithoutFire, and no single
                    // data-changed event follows.
                    tableModel.setValueAt(dataObject.getValueAt(i, j), indexCopy + i, selCols[j]);
                }
            }
        } else {
            //add columns after the selection
            int indexCopy = selCols[nbCols - 1] + 1;
            // Columns {1,2} give indexCopy 3, so the copies are inserted at 3 and 4, each with the
            // class of the column it copies.
            for (int j = 0; j < nbCols; j++) {
                int index = tableModel.insertColumnsAt(indexCopy + j, 1, dataObject.getColumnClass(j));
                // The index returned by insertColumnsAt, not indexCopy + j, is used for naming and
                // writing, and the new name is the source column's name with -Copy appended.
                tableModel.changeColumnName(index, tableModel.getColumnName(selCols[j]) + "-Copy");
                for (int i = 0; i < nbRows; i++) {
                    // Copied value i is written to row i of the new column, not to the row it came
                    // from.
                    tableModel.setValueAt(dataObject.getValueAt(i, j), i, index);
                }
            }

        }
    }

    /**
     * Let the user choose the background colors of odd and even rows
     *
     * @param e Command that trigger the action
     */
    public void doRowColor(ActionEvent e) {

        // The current odd and even row colors prefill the dialog so that unchanged fields keep
        // their values.
        SpreadSheetTableModel tableModel = (SpreadSheetTableModel) getView().getModel();
        StaticConfig config = new StaticConfig();
        // Property keys are translated labels; the same translated strings are used to read the
        // values back, so lookup matches in any language.
        config.setProperty(Translator.translate("COLOR_ODD_ROWS"), tableModel.getOddRowBGColor(), PropertyTypes.COLOR);
        config.setProperty(Translator.translate("COLOR_EVEN_ROWS"), tableModel.getEvenRowBGColor(), PropertyTypes.COLOR);
        JComponent p = (JComponent) getGUI();
        // A null result from the dialog leaves both colors as they were.
        config = ConfigDialogs.askCustomConfig(p.getTopLevelAncestor(), Translator.translate("CHOOSE_A_COLOR"), config);
        if (config != null) {
            Color oddCol = (Color) config.getProperty(Translator.translate("COLOR_ODD_ROWS"));
            Color evenCol = (Color) config.getProperty(Translator.translate("COLOR_EVEN_ROWS"));
            tableModel.setOddRowBGColor(oddCol);
            tableModel.setEvenRowBGColor(evenCol);
            // A model-changed event is fired because only colors changed and no cell data did.
            tableModel.fireTableModelChanged();
        }
    }


    /**
     * Present to true the panel for expressions
     *
     * @param e Command that trigger the action
     */
    public void doExpression(ActionEvent e) {
        StandardToolbar view = (StandardToolbar) getView();
        // Only shows the component; the expression itself is built and applied by
        // ExpressionOption.
        ExpressionOption compo = view.getExpressionComponent();
        compo.setVisible(true);

    }

    /**
     * Called when other content replaces what this controller put on the clipboard; it only prints
     * a notice and changes no state.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        System.out.println("Clipboard contents replaced");
    }

    /**
     * Converts a pasted value to the target column's class. It returns the source unchanged when
     * the classes already match, and null when no conversion applies, as for a null source.
     */
    private Object buildObject(Class targetClass, Object source) {
        if (source == null) {
            return null;
        }
        // Identical classes skip conversion, so a Double pasted into a Double column keeps the
        // very same object.
        if (targetClass.equals(source.getClass())) {
            return source;
        }
        // cas nombre vers nombre
        if (Number.class.isAssignableFrom(targetClass) && Number.class.isAssignableFrom(source.getClass())) {
            // Narrowing follows the Number accessors: Double 3.7 into an Integer column gives 3,
            // and a target Number class outside the six listed falls through to null.
            Number nb = (Number) source;
            if (Float.class == targetClass) {
                return new Float(nb.floatValue());
            } else if (Double.class == targetClass) {
                return new Double(nb.doubleValue());
            } else if (Integer.class == targetClass) {
                return Integer.valueOf(nb.intValue());
            } else if (Long.class == targetClass) {
                return Long.valueOf(nb.longValue());
            } else if (Short.class == targetClass) {
                return Short.valueOf(nb.shortValue());
            } else if (Byte.class == targetClass) {
                return Byte.valueOf(nb.byteValue());
            }
        }
        // cas String vers number
        else if (Number.class.isAssignableFrom(targetClass) && String.class.isAssignableFrom(source.getClass())) {
            // "12" into an Integer column gives 12; a string such as "1.5" into an Integer column
            // throws NumberFormatException and so gives null.
            String st = (String) source;
            try {
                if (Float.class == targetClass) {
                    // A string that cannot be parsed is not convertible and gives null.
                    return new Float(st);
                } else if (Double.class == targetClass) {
                    return new Double(st);
                } else if (Integer.class == targetClass) {
                    return new Integer(st);
                } else if (Long.class == targetClass) {
                    return new Long(st);
                } else if (Short.class == targetClass) {
                    return new Short(st);
                } else if (Byte.class == targetClass) {
                    return new Byte(st);
                }
            } catch (NumberFormatException nfEx) {
                return null;
            }
        }
        // cas vers string
        else if (String.class.isAssignableFrom(targetClass)) {
            // Any source class can go into a String column, through its toString.
            return source.toString();
        }
        // Reached for target classes that are neither numeric nor String when the classes differ,
        // and for number targets not among the six handled.
        return null;
    }

}
