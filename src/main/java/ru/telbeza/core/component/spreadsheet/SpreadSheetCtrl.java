/*
 * Connects a spreadsheet panel's table, row header, column header and toolbar buttons to handler
 * methods, and keeps row-header selection, header button state and the status bar in step with
 * mouse selection. initActions must run first: it makes the table and the row-header list share
 * the table model's selection model, installs renderers and popups, and registers the public do*
 * and check* methods by name as event targets. Selection handlers push the new selection into the
 * view's accessor, refresh the status bar and send CHANGE_SELECTION_SIGNAL, then a pressed or
 * released signal for the raw mouse event. A column-header press either records a pressed header
 * button in the header renderer or selects columns; releasing on a button opens that button's
 * plugin popup.
 */
package ru.telbeza.core.component.spreadsheet;

import com.jidesoft.popup.JidePopup;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.docviewer.DocViewerService;
import ru.telbeza.toolkit.gui.popupmenu.ConfigureContextPopupMenuI;
import ru.telbeza.toolkit.gui.popupmenu.CustomJPopupMenu;
import ru.telbeza.toolkit.gui.popupmenu.PopupListener;
import ru.telbeza.utils.Translator;

public class SpreadSheetCtrl extends GUIController implements
        ConfigureContextPopupMenuI, ActionListener {
    /**
     * Action command given to every checkbox item built by doChoosenOptions; actionPerformed
     * ignores events that do not carry it.
     */
    private static String OPTIONS_COMMAND = "OPTIONS_COMMAND";

    /**
     * Created in initActions; doPressedColumn stores the pressed column and button name here and
     * doReleasedColumn resets them to -1 and null.
     */
    private SpreadSheetHeaderRenderer ssHeaderRenderer_;
    /**
     * Built in initActions from the view's value formatter manager; getCellRenderer returns null
     * until then.
     */
    private SpreadSheetCellRenderer ssCellRenderer_;

    protected void initActions() {
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        final SpreadSheet view = (SpreadSheet) getView();
        SpreadSheetTableModel tableModel = (SpreadSheetTableModel) view
                .getModel();
        // When the row header contents change, RowHeaderListener revalidates the scroll pane so
        // the header's layout follows the new rows.
        tableModel.getRowHeaderModel().addListDataListener(
                new RowHeaderListener());
        JList rowHeader = gui.getRowHeader();
        // The row header and the table get the same selection model, so a row selected in one
        // shows as selected in the other.
        rowHeader.setSelectionModel(tableModel.getSelectionModel());
        // Targets are bound by method name, so these strings must match the public handler methods
        // of this class exactly.
        addTargetAction(this, "doSelectRow", rowHeader,
                MouseEvent.class, "mousePressed");
        addTargetAction(this, "doSelectRow", rowHeader,
                MouseEvent.class, "mouseReleased");
        addTargetAction(this, "doClickRow", rowHeader, MouseEvent.class,
                "mouseClicked");
        JTable table = gui.getTable();
        table.setSelectionModel(tableModel.getSelectionModel());
        addTargetAction(this, "doPressedColumn", table
                .getTableHeader(), MouseEvent.class, "mousePressed");
        addTargetAction(this, "doReleasedColumn", table
                .getTableHeader(), MouseEvent.class, "mouseReleased");
        addTargetAction(this, "doSelectCell", table,
                MouseEvent.class, "mousePressed");
        addTargetAction(this, "doSelectCell", table,
                MouseEvent.class, "mouseReleased");
        addTargetAction(this, "doClickCell", table, MouseEvent.class,
                "mouseClicked");
        addTargetAction(this, "doSelectAll", gui.getSelectAllButton());
        addTargetAction(this, "doChoosenOptions", gui.getOptionsButton());
        addTargetAction(this, "doHelp", gui.getHelpButton());
        addTargetAction(this, "doAutoResizeTable", gui
                .getAutoResizeButton(), ItemEvent.class);
        addTargetAction(this, "doChangeColumnVisibility", gui
                .getVisibleColumnButton());
        addTargetAction(this, "doRendererConfig", gui
                .getRendererButton());

        SpreadSheetHeaderPopup columnHeaderPopup = gui
                .getSpreadSheetColumnHeaderPopup();
        // The edit-column menu item runs doChangeColumnName, and checkEnableChangeColumnName
        // decides whether it is enabled.
        addTargetAction(this, "doChangeColumnName",
                "checkEnableChangeColumnName", columnHeaderPopup
                        .getEditColumnMenuItem(), false);
        table.getTableHeader().addMouseListener(
                new PopupListener(columnHeaderPopup, this));
        CustomJPopupMenu rowHeaderPopup = gui
                .getSpreadSheetRowHeaderPopup();
        gui.getRowHeader().addMouseListener(
                new PopupListener(rowHeaderPopup, this));
        // A right click on the table, or on the empty part of the scroll pane, builds a fresh
        // popup from the view's current context on each click.
        MouseListener mb3Listener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    JPopupMenu popup = view.getTableMenuBuilder()
                            .buildPopupMenu(view.getSpreadSheetContext());
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
        gui.getScrollPane().addMouseListener(mb3Listener);
        table.addMouseListener(mb3Listener);
        ssCellRenderer_ = new SpreadSheetCellRenderer(view
                .getTableValueFormatterMgr());
        table.setDefaultRenderer(Object.class, ssCellRenderer_);
        // Plain values render through the Object renderer, while editing is registered only for
        // the GaiaCell column class.
        table.setDefaultEditor(GaiaCell.class,
                new SpreadSheetTableCellEditor());

        ssHeaderRenderer_ = new SpreadSheetHeaderRenderer(view);
        table.getTableHeader().setDefaultRenderer(ssHeaderRenderer_);
        rowHeader.setCellRenderer(new RowHeaderCellRenderer(gui.getTable()));
        // Only a change in column selection matters here: it refreshes the spreadsheet so the
        // headers and cells redraw for the new selection.
        table.getColumnModel().addColumnModelListener(
                new TableColumnModelListener() {

                    public void columnSelectionChanged(ListSelectionEvent e) {
                        ((SpreadSheet) getView()).refreshSpreadSheet();
                    }

                    public void columnAdded(TableColumnModelEvent e) {
                    }

                    public void columnMarginChanged(ChangeEvent e) {
                    }

                    public void columnMoved(TableColumnModelEvent e) {
                    }

                    public void columnRemoved(TableColumnModelEvent e) {
                    }

                });
    }

    /**
     * Enabled only when column selection is allowed and the accessor reports exactly one selected
     * column, which is the case doChangeColumnName depends on when it reads selectedCol[0].
     */
    public boolean checkEnableChangeColumnName() {
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        JTable table = gui.getTable();
        if (!table.getColumnSelectionAllowed()) {
            return false;
        }
        int[] selectedCol = ((SpreadSheet) getView()).getAccessor()
                .getSelectedColumns();
        return selectedCol.length == 1;
    }

    /**
     * The selection work runs only for a left button press or release while row selection is
     * allowed; the row-header pressed or released signal is sent for every button.
     */
    public void doSelectRow(MouseEvent e) {
        // Selection des lignes.
        if (e.getButton() == MouseEvent.BUTTON1
                && ((SpreadSheetPanel) getGUI()).getTable()
                        .getRowSelectionAllowed()) {
            // The source is the row header list registered in initActions, so its selected indices
            // are the rows to hand to the accessor.
            JList rowHeader = (JList) e.getSource();
            int[] rows = rowHeader.getSelectedIndices();
            ((SpreadSheet) getView()).getAccessor().setSelectedRows(rows);
            send("CHANGE_SELECTION_SIGNAL", null);
            checkEnable();
        }
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            send("ROW_HEADER_MOUSE_PRESSED_SIGNAL", e);
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            send("ROW_HEADER_MOUSE_RELEASED_SIGNAL", e);
        }
    }

    /**
     * Copies the table's selected rows into the row header one by one: the first row replaces the
     * selection and each later row is added, so rows 2 and 5 become two single-row intervals. When
     * row selection is off, the header selection is cleared. With no rows selected, the loop does
     * nothing and the header keeps its selection.
     */
    public void doSelectCell(MouseEvent e) {
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        JTable table = gui.getTable();
        JList rowHeader = gui.getRowHeader();
        // Selection des lignes.
        if (table.getRowSelectionAllowed()) {
            int rows[] = table.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                if (i == 0)
                    rowHeader.setSelectionInterval(rows[i], rows[i]);
                else
                    rowHeader.addSelectionInterval(rows[i], rows[i]);
            }
        } else {
            rowHeader.clearSelection();
        }
        // Both headers repaint so their highlighting matches the new selection.
        table.getTableHeader().repaint();
        rowHeader.repaint();
        // Mettre a jour la barre de status.
        ((SpreadSheetAccessor) ((SpreadSheet) getView()).getAccessor())
                .updateStatusBarInfos();
        // Unlike the other selection handlers, this one passes the mouse event itself as the
        // signal argument.
        send("CHANGE_SELECTION_SIGNAL", e);
        checkEnable();
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            send("TABLE_MOUSE_PRESSED_SIGNAL", e);
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            send("TABLE_MOUSE_RELEASED_SIGNAL", e);
        }
    }

    /**
     * Selects every cell, refreshes the status bar and announces the change; the signal carries no
     * event.
     */
    public void doSelectAll(ActionEvent e) {
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        JTable table = gui.getTable();
        table.selectAll();
        // Mettre a jour la barre de status.
        ((SpreadSheetAccessor) ((SpreadSheet) getView()).getAccessor())
                .updateStatusBarInfos();

        send("CHANGE_SELECTION_SIGNAL", null);
    }

    /**
     * Registered for the row header's mouseClicked; the body is empty, so clicks add nothing
     * beyond the pressed and released handling.
     */
    public void doClickRow(MouseEvent me) {
    }

    /**
     * Registered for the table's mouseClicked; the body is empty.
     */
    public void doClickCell(MouseEvent e) {
    }

    /**
     * Handles the checkbox items built by doChoosenOptions. The item's checked state is written
     * into the view's visible-options map under the item's label, which matches the map key
     * because the items are built from those keys. Options and plugins are then revalidated and
     * the panel repainted.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(OPTIONS_COMMAND)) {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            boolean visibility = item.isSelected();
            HashMap choosenOptions = ((SpreadSheet) getView())
                    .getVisibleOptions();
            choosenOptions.put(item.getText(), visibility);
            ((SpreadSheet) getView()).revalidateOptions();
            ((SpreadSheet) getView()).revalidatePlugins();
            getGUI().repaint();
        }
    }

    /**
     * Rebuilds the options popup from the view's visible-options map on every press and shows
     * nothing if the map is null or empty. The casts assume the popup holds only checkbox items
     * that this method added earlier.
     */
    public void doChoosenOptions(ActionEvent e) {
        HashMap<String, Boolean> choosenOptions = ((SpreadSheet) getView())
                .getVisibleOptions();
        if ((choosenOptions != null) && (!choosenOptions.isEmpty())) {
            Component[] compo;
            SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
            CustomJPopupMenu popup = gui.getOptionsPopup();
            JButton optionsButton = gui.getOptionsButton();
            if (popup.getComponentCount() > 0) {
                // This controller is removed as listener from the old items before removeAll, so
                // the discarded items no longer hold it.
                compo = popup.getComponents();
                for (int i = 0; i < compo.length; i++) {
                    ((JCheckBoxMenuItem) compo[i]).removeActionListener(this);
                }
            }
            popup.removeAll();
            Iterator iterator = choosenOptions.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, Boolean> entry = (Entry<String, Boolean>) iterator
                        .next();
                boolean visibility = entry.getValue().booleanValue();
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(entry.getKey());
                item.setSelected(visibility);
                item.setActionCommand(OPTIONS_COMMAND);
                item.addActionListener(this);
                popup.add(item);
            }
            // y is the button height minus one, so the popup opens directly under the button with
            // a one-pixel overlap.
            popup.show(optionsButton, 0, optionsButton.getHeight() - 1);
        }
    }

    /**
     * Reads the first selected column, so it expects at least one selected column, as
     * checkEnableChangeColumnName ensures. The dialog is prefilled with the current name, and a
     * null answer (cancel) leaves the name unchanged. INSERT_COLUMN_SIGNAL is sent whether or not
     * the name changed.
     */
    public void doChangeColumnName(ActionEvent ev) {
        int[] selectedCol = ((SpreadSheet) getView()).getAccessor()
                .getSelectedColumns();
        SpreadSheetTableModel tableModel = (SpreadSheetTableModel) ((SpreadSheet) getView())
                .getModel();
        String name = ConfigDialogs.askString(((JComponent) getGUI())
                .getTopLevelAncestor(), Translator
                .translate("PLEASE_EDIT_COLUMN_NAME"), "Name", tableModel
                .getColumnName(selectedCol[0]));
        if (name != null) {
            tableModel.changeColumnName(selectedCol[0], name);
            ((SpreadSheet) getView()).updateView();
        }
        send("INSERT_COLUMN_SIGNAL", ev);
    }

    /**
     * The PDF location is taken from a doc.properties resource found relative to this class's
     * package. Any exception on the way, including a missing resource, is shown in an error dialog
     * with its message.
     */
    public void doHelp(ActionEvent e) {
        try {
            URL docURL = DocViewerService.extractTargetLocation(
                    DocViewerService.PDF, getClass().getResource(
                            "resources/properties/doc.properties"));
            DocViewerService
                    .instance()
                    .view(
                            docURL,
                            "SpreadSheet",
                            DocViewerService.PDF);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getGUI(), ex.getMessage(),
                    Translator.translate("CAN_NOT_OPEN_DOC"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Handles only a single left-button press. The click is matched against the components of the
     * header panel so that a button inside the header can be told apart from a plain column click.
     * The header-pressed signal is sent for every press.
     */
    public void doPressedColumn(MouseEvent me) {
        // Traiter le click simple sur l'entete de colonne.
        if (me.getButton() == MouseEvent.BUTTON1) {
            if (me.getClickCount() == 1) {
                int xClic = me.getX();
                int yClic = me.getY();
                SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
                JTable table = gui.getTable();
                JTableHeader header = table.getTableHeader();
                TableColumnModel colModel = table.getColumnModel();
                // index is the view column under the click, and it is also used to look up the
                // column's header value.
                int index = colModel.getColumnIndexAtX(xClic);
                header.repaint();
                // The cast expects every header value to be a HeaderPanel, which is the value type
                // the header renderer installed in initActions uses.
                SpreadSheetHeaderRenderer.HeaderPanel hValue = (SpreadSheetHeaderRenderer.HeaderPanel) header
                        .getColumnModel().getColumn(index).getHeaderValue();
                // The widths of the columns left of the clicked one are summed to turn header x
                // into x inside that column's panel; with widths 80 and 100, a click at x=210
                // lands in column 2 at xPos=30.
                int firstColumnsWidth = 0;
                int indexInTableView = table.columnAtPoint(me.getPoint());
                for (int i = 0; i < indexInTableView; i++) {
                    firstColumnsWidth += table.getColumnModel().getColumn(i)
                            .getWidth();
                }
                int xPos = xClic - firstColumnsWidth;
                Component compo = hValue.getComponentAt(xPos, yClic);
                // A press on a header button selects nothing: it only records the column and the
                // button's action command so the renderer can draw the pressed state.
                if (compo instanceof JButton) {
                    String name = ((JButton) compo).getActionCommand();
                    ssHeaderRenderer_.setPressedColumn(index);
                    ssHeaderRenderer_.setPressedButton(name);
                } else {
                    // Selection des colonnes.
                    ssHeaderRenderer_.setPressedColumn(-1);
                    ssHeaderRenderer_.setPressedButton(null);
                    // The row header selection is cleared first, because every row is selected
                    // again below.
                    gui.getRowHeader().clearSelection();
                    if ((me.getButton() == MouseEvent.BUTTON1)
                            && me.isControlDown()) {
                        table.addColumnSelectionInterval(index, index);
                    } else if ((me.getButton() == MouseEvent.BUTTON1)
                            && me.isShiftDown()) {
                        // getSelectedColumns is in ascending order, so shift extends from the
                        // nearest end: with 3..4 selected, a click on 1 adds 1..3 and a click on 6
                        // adds 4..6.
                        int[] columns = table.getSelectedColumns();
                        // With no column selected yet, a shift-click selects only the clicked
                        // column.
                        if (columns.length == 0) {
                            table.setColumnSelectionInterval(index, index);
                        } else if (index <= columns[0]) {
                            table.addColumnSelectionInterval(index, columns[0]);
                        } else {
                            table.addColumnSelectionInterval(columns[columns.length - 1], index);
                        }
                    } else {
                        // A plain click replaces the column selection with the clicked column.
                        table.setColumnSelectionInterval(index, index);
                    }
                    // Selecting a column selects every row, so the whole column is highlighted.
                    // With zero rows there is no row to select.
                    if (table.getRowCount() > 0) {
                        table.setRowSelectionInterval(0, table.getRowCount() - 1);
                    }
                    // Mettre a jour la barre de status.
                    ((SpreadSheetAccessor) ((SpreadSheet) getView())
                            .getAccessor()).updateStatusBarInfos();
                    send("CHANGE_SELECTION_SIGNAL", null);
                    checkEnable();
                }
                header.repaint();
            }
        }
        send("TABLE_HEADER_MOUSE_PRESSED_SIGNAL", me);
    }

    /**
     * Uses the same hit test as doPressedColumn. A left single-click released on a header button
     * clears the pressed state and opens the popup of the plugin whose name is the button's action
     * command. The header-released signal is sent for every release.
     */
    public void doReleasedColumn(MouseEvent me) {
        // Traiter le click simple sur l'entete de colonne.
        if (me.getButton() == MouseEvent.BUTTON1) {
            if (me.getClickCount() == 1) {
                int xClic = me.getX();
                int yClic = me.getY();
                SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
                JTable table = gui.getTable();
                JTableHeader header = table.getTableHeader();
                TableColumnModel colModel = table.getColumnModel();
                int index = colModel.getColumnIndexAtX(xClic);
                // The plugin gets the model column index, so its popup targets the right data even
                // after the columns have been reordered.
                int columnIndex = table.convertColumnIndexToModel(index);
                header.repaint();
                SpreadSheetHeaderRenderer.HeaderPanel hValue = (SpreadSheetHeaderRenderer.HeaderPanel) header
                        .getColumnModel().getColumn(index).getHeaderValue();
                int firstColumnsWidth = 0;
                int indexInTableView = table.columnAtPoint(me.getPoint());
                for (int i = 0; i < indexInTableView; i++) {
                    firstColumnsWidth += table.getColumnModel().getColumn(i)
                            .getWidth();
                }
                int xPos = xClic - firstColumnsWidth;
                Component compo = hValue.getComponentAt(xPos, yClic);
                if (compo instanceof JButton) {
                    String name = ((JButton) compo).getActionCommand();
                    ssHeaderRenderer_.setPressedColumn(-1);
                    ssHeaderRenderer_.setPressedButton(null);
                    // withCtrl tells the plugin whether Ctrl was held, so it can build a different
                    // popup for that case.
                    boolean withCtrl = false;
                    if ((me.getButton() == MouseEvent.BUTTON1) && me.isControlDown())
                        withCtrl = true;
                    ColumnHeaderProcessingPluginI process = (ColumnHeaderProcessingPluginI) ((SpreadSheet) getView()).
                    getPluginManager().getPlugin(name).getProcessing();
                    JidePopup popupMenu = process.getPopupMenuColumnHeaderAt(columnIndex, withCtrl);
                    popupMenu.setOwner(header);
                    // Screen coordinates are used so the popup appears at the pointer, with the
                    // header as its owner.
                    popupMenu.showPopup(me.getXOnScreen(), me.getYOnScreen(), header);
                }
            }
        }
        send("TABLE_HEADER_MOUSE_RELEASED_SIGNAL", me);
    }

    /**
     * Checking the toggle button fits all columns to the viewport width; unchecking turns
     * auto-resize off, so the columns keep their own widths and the table can scroll horizontally.
     */
    public void doAutoResizeTable(ItemEvent e) {
        SpreadSheet view = (SpreadSheet) getView();
        SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
        if (e.getStateChange() == ItemEvent.SELECTED) {
            view.setAutoResizeModeTable(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
		else {
            view.setAutoResizeModeTable(JTable.AUTO_RESIZE_OFF);
        }
    }

    /**
     * The command is built from the view's current context; a null command means nothing is run.
     */
    public void doChangeColumnVisibility(ActionEvent ev) {
        SpreadSheetVisibleColumnCommandBuilder visColCmdBuilder = new SpreadSheetVisibleColumnCommandBuilder();
        CommandI command = visColCmdBuilder.buildCommand(((SpreadSheet) getView()).getSpreadSheetContext());
        if (command != null) {
            command.execute();
        }
    }

    /**
     * The style editor runs in non-direct mode, so edits stay inside it until applyEdition. Ok and
     * Apply both apply the edition, write the edited TableStyle into the model and repaint the
     * view. Cancel has no listener, so the model keeps its previous style.
     */
    public void doRendererConfig(ActionEvent ev) {
        ConfigEditor cfg = new ConfigEditor((Container) getParentGUI());
        cfg.setDirectEditionMode(false);
        cfg.setConfig(((SpreadSheetTableModel) getView().getModel())
                .getTableStyle());
        cfg.setVisible(true);
        SimpleDialog dialogCompo = new SimpleDialog((Container) getParentGUI(),
                true, false);
        dialogCompo.setContent(cfg.getGUI());
        dialogCompo.setVisibleActions("Ok", "Apply", "Cancel");
        dialogCompo.setTitle(Translator.translate("TABLE_STYLE"));
        ((GenericDialog) dialogCompo.getGUI()).pack();
        // An anonymous class can capture a local variable only if it is final (before Java 8),
        // hence this final copy.
        final ConfigEditor config = cfg;
        dialogCompo.connectOkSignalTo(new SignalListener() {
            public void signalPerformed(SignalEvent ev) {
                config.applyEdition();
                TableStyle tableStyle = (TableStyle) config.getConfig();
                ((SpreadSheetTableModel) getView().getModel())
                        .setTableStyle(tableStyle);
                ((SpreadSheet) getView()).getGUI().repaint();
            }
        });
        dialogCompo.connectApplySignalTo(new SignalListener() {
            public void signalPerformed(SignalEvent ev) {
                config.applyEdition();
                TableStyle tableStyle = (TableStyle) config.getConfig();
                ((SpreadSheetTableModel) getView().getModel())
                        .setTableStyle(tableStyle);
                ((SpreadSheet) getView()).getGUI().repaint();
            }
        });
        dialogCompo.setVisible(true);
    }

    /**
     * Passed as the configurer to both header PopupListeners; the body is empty, so those popups
     * show as built.
     */
    public void configureContextPopupMenu(JPopupMenu popupMenu) {
    }

    SpreadSheetCellRenderer getCellRenderer() {
        return ssCellRenderer_;
    }

    /**
     * Only contentsChanged is handled; added and removed intervals are ignored.
     */
    private class RowHeaderListener implements ListDataListener {

        public void intervalAdded(ListDataEvent e) {
        }

        public void intervalRemoved(ListDataEvent e) {
        }

        public void contentsChanged(ListDataEvent e) {
            SpreadSheetPanel gui = (SpreadSheetPanel) getGUI();
            gui.getScrollPane().revalidate();
        }
    }

}
