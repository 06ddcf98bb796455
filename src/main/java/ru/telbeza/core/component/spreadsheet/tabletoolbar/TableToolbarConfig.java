package ru.telbeza.core.component.spreadsheet.tabletoolbar;

import ru.telbeza.core.foundation.io.config.ConfigModel;

/**
 * Table toolbar Configuration of spreadsheet 
 */
public class TableToolbarConfig extends ConfigModel {
	// --- Attributs ------------------------------------------------------------------
	/** Affiche le bouton <i>InsertRow</i> */
	private boolean insertRow_ = true;
	
	/** Affiche le bouton <i>InsertColumn</i> */
	private boolean insertColumn_ = true;
	
	/** Affiche le bouton <i>DeleteRow</i> */
	private boolean deleteRow_ = true;
	
	/** Affiche le bouton <i>DeleteColumn</i> */
	private boolean deleteColumn_ = true;

	// --- Public accessors methods ---------------------------------------------------
	/**
	 * Accesseur
	 * @return Configuration must show delete columns button. <i>default value : true</i>. */
	public boolean isDeleteColumn() {
		// Read by updateView for button visibility and by the controller when it builds the column
		// header menu.
		return deleteColumn_;
	}
	
	/**
	 * Modificateur.
	 * @param deleteColumn Configuration must show delete columns button. <i>default value : true</i>. */
	public void setDeleteColumn(boolean deleteColumn) {
		// Changes only take effect on the toolbar at the next updateView; the header menu entries
		// are built once by the controller.
		deleteColumn_ = deleteColumn;
	}

	/**
	 * Accesseur
	 * @return Configuration must show delete rows button. <i>default value : true</i>. */
	public boolean isDeleteRow() {
		return deleteRow_;
	}

	/**
	 * Modificateur.
	 * @param deleteRow Configuration must show delete rows button. <i>default value : true</i>. */
	public void setDeleteRow(boolean deleteRow) {
		deleteRow_ = deleteRow;
	}

	/**
	 * Accesseur
	 * @return Configuration must show insert columns button. <i>default value : true</i>. */
	public boolean isInsertColumn() {
		return insertColumn_;
	}

	/**
	 * Modificateur.
	 * @param insertColumn Configuration must show insert columns button. <i>default value : true</i>. */
	public void setInsertColumn(boolean insertColumn) {
		insertColumn_ = insertColumn;
	}

	/**
	 * Accesseur
	 * @return Configuration must show insert rows button. <i>default value : true</i>. */
	public boolean isInsertRow() {
		// False also leaves out the "insert row" entry of the row header menu and, with
		// isDeleteRow false, its separator.
		return insertRow_;
	}

	/**
	 * Modificateur.
	 * @param insertRow Configuration must show insert rows button. <i>default value : true</i>. */
	public void setInsertRow(boolean insertRow) {
		// The popup entry is added once when actions are initialised, so set this before the
		// controller is created.
		insertRow_ = insertRow;
	}

	// --- Protected overriden methods ------------------------------------------------
	protected void setEmptyProperties() {}

	// --- Public overriden methods ---------------------------------------------------
	/** @see ConfigModel */
	public String getModelID() {
		// Returns null, so this config has no model identifier of its own.
		return null;
	}
}
