/*
 * Connects the spreadsheet toolbar buttons, and matching entries in the row and column header
 * popup menus, to insert and delete handlers, each paired by name with an enable-check method
 * through addTargetAction. initActions reaches the panel through getGUI() and the selection
 * accessor and configuration through getView(), so both must already exist when it runs. The check
 * methods read the current selection from the UI accessor and the read-only state of the table
 * model. The do methods ask the user through a dialog and then call the model's insert or delete
 * method. The owning toolbar calls checkEnable on each selection-change signal and after a model
 * update.
 */
package ru.telbeza.core.component.spreadsheet.tabletoolbar;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import ru.telbeza.core.business.common.AttributesKeys;
import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.typemanager.TypeCodecI;
import ru.telbeza.core.foundation.common.typemanager.TypeManager;
import ru.telbeza.core.foundation.component.configeditor.ConfigDialogs;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.toolkit.gui.popupmenu.CustomJPopupMenu;
import ru.telbeza.utils.Translator;

/**
 * Controller for toolbar of the spreadsheet
 */
public class TableToolbarCtrl extends GUIController {

	// --- Protected override methods -------------------------------------------------
	/**
	 * Initialize actions
	 *
	 */
	protected void initActions() {
		// The casts expect the view to be a TableToolbar whose createSource built a
		// TableToolbarPanel; any other view or GUI type throws ClassCastException here.
		TableToolbarPanel gui = (TableToolbarPanel) getGUI();
		SpreadSheetUIAccessorI accessor = ((TableToolbar) getView()).getUIAccessor();
		
		// Actions de la toolbar
		addTargetAction(this, "doInsertRow", "checkEnableInsertRowButton", gui.getInsertRowButton(), false);
		// Handler and check methods are named by string, so renaming doInsertColumn or
		// checkEnableInsertColumnButton needs the same change in every matching string in this
		// method.
		addTargetAction(this, "doInsertColumn", "checkEnableInsertColumnButton", gui.getInsertColumnButton(), false);
		addTargetAction(this, "doDeleteRow", "checkEnableDeleteRowButton", gui.getDeleteRowButton(), false);
		addTargetAction(this, "doDeleteColumn", "checkEnableDeleteColumnButton", gui.getDeleteColumnButton(), false);
		
		// The configuration is read only once, here, so changing it later does not add or remove
		// header menu items; updateView only toggles the toolbar buttons' visibility.
		TableToolbarConfig config= ((TableToolbar) getView()).getConfig();
		
		// Si le menu n'est pas vide, séparateur avant les nouvelles entrées
		CustomJPopupMenu rowHeaderPopup = accessor.getRowHeaderPopup();
		// A separator goes in only when the popup already has entries and at least one row item
		// will follow, so an empty popup never starts with a separator and none is left dangling
		// when both row options are off.
		if(rowHeaderPopup.getComponentCount()>0 && (config.isInsertRow() || config.isDeleteRow()))
			rowHeaderPopup.addSeparator();
		
		CustomJPopupMenu columnHeaderPopup = accessor.getColumnHeaderPopup();
		if(columnHeaderPopup.getComponentCount()>0 && (config.isInsertColumn() || config.isDeleteColumn()))
			columnHeaderPopup.addSeparator();
		
		// Actions sur les entêtes de lignes et colonnes
		if(config.isInsertRow()){
			// The label comes from the shared bundle by key, and ResourceBundle.getString throws
			// MissingResourceException if the key is absent.
			JMenuItem insertRowItem = new JMenuItem(TableToolbarPanel.LABEL_NAMES.getString(TableToolbarPanel.INSERT_ROW_KEY), new ImageIcon(TableToolbarCtrl.class.getResource("resources/images/insertRow.png")));
			rowHeaderPopup.addMenuItem(insertRowItem);
			// The menu item reuses the toolbar button's handler and check names, so both controls
			// run the same code under the same enable rule.
			addTargetAction(this, "doInsertRow", "checkEnableInsertRowButton", insertRowItem, false);
		}
		if(config.isDeleteRow()){
			JMenuItem deleteRowItem = new JMenuItem(TableToolbarPanel.LABEL_NAMES.getString(TableToolbarPanel.DELETE_ROW_KEY), new ImageIcon(TableToolbarCtrl.class.getResource("resources/images/deleteRow.png")));
			rowHeaderPopup.addMenuItem(deleteRowItem);
			addTargetAction(this, "doDeleteRow", "checkEnableDeleteRowButton", deleteRowItem, false);
		}
		// Column items go into the column header popup, guarded by the same flags that drove that
		// popup's separator above.
		if(config.isInsertColumn()){
			JMenuItem insertColumnItem = new JMenuItem(TableToolbarPanel.LABEL_NAMES.getString(TableToolbarPanel.INSERT_COLUMN_KEY), new ImageIcon(TableToolbarCtrl.class.getResource("resources/images/insertColumn.png")));
			columnHeaderPopup.addMenuItem(insertColumnItem);
			addTargetAction(this, "doInsertColumn", "checkEnableInsertColumnButton", insertColumnItem, false);
		}
		if(config.isDeleteColumn()){
			JMenuItem deleteColumnItem = new JMenuItem(TableToolbarPanel.LABEL_NAMES.getString(TableToolbarPanel.DELETE_COLUMN_KEY), new ImageIcon(TableToolbarCtrl.class.getResource("resources/images/deleteColumn.png")));
			columnHeaderPopup.addMenuItem(deleteColumnItem);
			addTargetAction(this, "doDeleteColumn", "checkEnableDeleteColumnButton", deleteColumnItem, false);
		}
	}

	// --- Public methods -------------------------------------------------------------
	/**
	 * Check if button delete can be enable
	 * @return <i>true</i> if delete button can be enable
	 */
	public boolean checkEnableDeleteRowButton() {
		TableToolbar tableToolbar = ((TableToolbar) getView());
		// Enabled only when at least one row is selected and the model reports no read-only column
		// through isOneColumnReadOnly.
		int selectedRows[] = tableToolbar.getUIAccessor().getSelectedRows();
		if (selectedRows.length <= 0) {
			return false;
		}
		SpreadSheetTableModel tableModel = (SpreadSheetTableModel)tableToolbar.getModel();
		return !tableModel.isOneColumnReadOnly();	
	}

	/**
	 * Check if button insert row can be enable
	 * @return <i>true</i> if insert row button can be enable
	 */
	public boolean checkEnableInsertRowButton() {
		TableToolbar tableToolbar = ((TableToolbar) getView());
		SpreadSheetTableModel tableModel = (SpreadSheetTableModel)tableToolbar.getModel();
		// No selection is needed: with nothing selected, doInsertRow appends at the end of the
		// table.
		return !tableModel.isOneColumnReadOnly();	
	}
	
	/**
	 * Check if button insert column can be enable
	 * @return <i>true</i> if insert column button can be enable
	 */
	public boolean checkEnableInsertColumnButton() {
		TableToolbar tableToolbar = (TableToolbar) getView();
		// Enabled for exactly one selected column, which is what lets doInsertColumn read
		// selectedColumns[0].
		int selectedColumns[] = tableToolbar.getUIAccessor().getSelectedColumns();
		// Exactly one column must be selected
		if ((selectedColumns.length > 0) && (selectedColumns.length<=1)) {
			// Check selection continuity
			for (int i = 1; i < selectedColumns.length; i++) {
				if (selectedColumns[i - 1] + 1 != selectedColumns[i])
					return false;
			}
			// Reached for any single selected column, e.g. [3] gives true; a selection such as
			// [2,3] is rejected by the length test before this point.
			return true;
		}
		return false;
	}

	/**
	 * Check if button can be enable
	 * @return <i>true</i> if button can be enable
	 */
	public boolean checkEnableDeleteColumnButton() {
		TableToolbar tableToolbar = (TableToolbar) getView();
		int selectedColumns[] = tableToolbar.getUIAccessor().getSelectedColumns();
		if (selectedColumns.length <= 0) {
			return false;
		}
		SpreadSheetTableModel tableModel = (SpreadSheetTableModel)tableToolbar.getModel();
		// The first column is tested on its own because the loop starts at 1 so it can compare
		// each column with its predecessor.
		if (tableModel.isReadOnlyColumn(selectedColumns[0])) {
			return false;
		}
		for (int i = 1; i < selectedColumns.length; i++) {
			if (tableModel.isReadOnlyColumn(selectedColumns[i])) {
				return false;
			}
			// Example: [2,3,5] fails at i=2 because 3+1 is not 5; [2,3,4] with no read-only column
			// returns true.
			if (selectedColumns[i - 1] + 1 != selectedColumns[i])
				return false;
		}
		return true;
	}

	/** 
	 * Do action insertRow
	 * @param e Event 
	 */
	public void doInsertRow(ActionEvent e) {
		TableToolbar tableToolbar = (TableToolbar)getView();
		SpreadSheetTableModel tableModel = (SpreadSheetTableModel)tableToolbar.getModel();
		int selectedRows[] = tableToolbar.getUIAccessor().getSelectedRowsView();
		// The dialog is pre-filled with 1; a null result leaves the model unchanged.
		Integer nbRows= ConfigDialogs.askInteger(((JComponent)getGUI()).getTopLevelAncestor(),Translator.translate("NUMBER_OF_ROWS_TO_INSERT"), 1);
		if(nbRows !=null){
			int row;
			// With no selected view rows, rows are appended at getRowCount(), e.g. index 10 for a
			// 10-row table; otherwise they go in at the first selected view row.
			if (selectedRows == null || selectedRows.length <= 0) {
				row=tableModel.getRowCount();
			} else {
				row = selectedRows[0];
			}
			tableModel.insertRowsAt(row,nbRows.intValue());
		}
	}

	/** 
	 * Do action InsertColumn
	 * @param e Event 
	 */
	public void doInsertColumn(ActionEvent e) {
	    TableToolbar tableToolbar = (TableToolbar)getView();
	    SpreadSheetTableModel tableModel = (SpreadSheetTableModel) tableToolbar.getModel();
	    int selectedColumns[] = tableToolbar.getUIAccessor().getSelectedColumns();
	    //get nb cols
	    TypeManager typeManager = TypeManager.getInstance();
	    // The property keys are translated labels, and the same translated strings read the values
	    // back below, so both ends must use identical keys.
	    StaticConfig staticConfig = new StaticConfig();
        staticConfig.setProperty(Translator.translate("NUMBER_OF_COLUMNS_TO_INSERT"), 1, PropertyTypes.INTEGER);
        staticConfig.setProperty(Translator.translate("COLUMN_TYPES"), new ArrayList(0),
                PropertyTypes.createMonoselectionPropertyType(typeManager.getRegisteredTypeCodec()));
        staticConfig.setProperty(Translator.translate("ATTRIBUTES_KEY"), "",
                PropertyTypes.createMonoselectionPropertyType(AttributesKeys.getAttributeList()));
        // The dialog returns the edited configuration; a null result skips the insert.
        staticConfig = ConfigDialogs.askCustomConfig(((JComponent) getGUI()).getTopLevelAncestor(),
                Translator.translate("NUMBER_OF_COLUMNS_TO_INSERT"), staticConfig);
	    if(staticConfig!= null){
	        Integer nbCols = (Integer)staticConfig.getProperty(Translator.translate("NUMBER_OF_COLUMNS_TO_INSERT"));
	        // The chosen COLUMN_TYPES value is cast to TypeCodecI, and its type class becomes the
	        // class of every new column.
	        Class colClass = ((TypeCodecI) staticConfig.getProperty(Translator.translate("COLUMN_TYPES"))).getTypeClass();
	        String attributesKey = staticConfig.getProperty(Translator.translate("ATTRIBUTES_KEY")).toString();
	        // Columns are inserted at the single selected column that
	        // checkEnableInsertColumnButton requires; nbCols is unboxed here.
	        tableModel.insertColumnsAt(selectedColumns[0], nbCols, colClass, attributesKey);
	    }
	}
	
	/** Do action on deleteRow 
	 * @param e Event
	 */ 
	public void doDeleteRow(ActionEvent e) {
		TableToolbar tableToolbar = (TableToolbar) getView();
		SpreadSheetTableModel tableModel = (SpreadSheetTableModel)tableToolbar.getModel();
		int selectedRows[] = tableToolbar.getUIAccessor().getSelectedRows();
		// The prompt shows the selection count, e.g. 3 selected rows yield the translated question
		// followed by "3" and the lower-cased "selected rows" text.
		int rep = JOptionPane.showConfirmDialog(((JComponent) getGUI()).getTopLevelAncestor(),Translator.translate("DO_U_WANT_TO_DELETE") + " " + selectedRows.length +" "+Translator.translate("SELECTED_ROWS").toLowerCase()+"?",Translator.translate("CONFIRM"),JOptionPane.YES_NO_OPTION);
		if(rep == JOptionPane.YES_OPTION){
			tableModel.deleteRowsAt(selectedRows);
			// On vide la sélection
			tableToolbar.getUIAccessor().setSelectedRows(null);
		}
	}

	/** Do action on deleteColumn 
	 * @param e Event
	 */ 
	public void doDeleteColumn(ActionEvent e) {
		TableToolbar tableToolbar = (TableToolbar) getView();
		SpreadSheetTableModel tableModel = (SpreadSheetTableModel)tableToolbar.getModel();
		int selectedColumns[] = tableToolbar.getUIAccessor().getSelectedColumns();
		int rep = JOptionPane.showConfirmDialog(((JComponent) getGUI()).getTopLevelAncestor(),Translator.translate("DO_U_WANT_TO_DELETE") + " " + selectedColumns.length +" "+Translator.translate("SELECTED_COLUMNS").toLowerCase()+"?",Translator.translate("CONFIRM"),JOptionPane.YES_NO_OPTION);
		if(rep == JOptionPane.YES_OPTION){
			try {
				tableModel.deleteColumnsAt(selectedColumns);
			} catch (DataAccessException ex) {
				// A DataAccessException from the model is reported in an error dialog over the
				// parent GUI, and the column selection is left as it was.
				JOptionPane.showMessageDialog(getParentGUI(), ex.getMessage(), Translator.translate("CAN_NOT_REMOVE_COLUMN"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
