package ru.telbeza.core.component.spreadsheet.tabletoolbar;

import java.awt.Component;
import java.awt.Container;

import ru.telbeza.core.component.spreadsheet.SpreadSheetContext;
import ru.telbeza.core.component.spreadsheet.SpreadSheetPluginI;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.ProcessingPluginI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * Toolbar plugin of the spreadsheet
 */
public class TableToolbar extends GUIComponent implements SpreadSheetPluginI {

	// --- Attributes -----------------------------------------------------------------
	/**
	 * UI accessor
	 */
	private SpreadSheetUIAccessorI uiAccessor_;

	/**
	 * Conteneur of configuration
	 */
	private TableToolbarConfig tableToolbarConfig_;
	
	/**
	 * Connection memory for cleaning on dispose
	 */
	private Connection connection_;
	
	/** SignalListener of selection changes to update the status of the buttons */
	private SignalListener signalListener = new SignalListener() {
		public void signalPerformed(SignalEvent ev) {
			// Other signals from the same accessor are ignored; only a selection change
			// re-evaluates which buttons are enabled.
			if (ev.getName().equals("CHANGE_SELECTION_SIGNAL")) {
				getController().checkEnable();
			}
		}
	};

	// --- Constructor ----------------------------------------------------------------
	/**
	 * Constructs a new toolbar for given model
	 * @param parent parent GUI
	 * @param tableModel model
	 * @param uiAccessor interface for accessing SpreadSheetUI
	 */
	public TableToolbar(Container parent, SpreadSheetTableModel tableModel, SpreadSheetUIAccessorI uiAccessor) {
		// No own model is built here; the table model passed in becomes the model of this
		// component.
		super(parent, null, tableModel, false);
		uiAccessor_ = uiAccessor;
		// The listener is registered before the config exists, so the listener must not read
		// tableToolbarConfig_.
		connection_ = uiAccessor_.connectChangeSelectionListerner(signalListener);
		tableToolbarConfig_ = new TableToolbarConfig();
	}

	// --- Public overriden methods ---------------------------------------------------
	public void dispose() {
		// The selection listener is removed before the parent dispose so no selection signal
		// reaches a disposed controller.
		uiAccessor_.removeConnection(connection_);
		super.dispose();
	}

	public String getPluginName() {
		return "Table toolbar";
	}
	/** @see SpreadSheetPluginI */
	public void setPluginVisible(boolean visible) {
		setVisible(visible);
		
	}
	/** @see SpreadSheetPluginI */
	public Component getPluginGUI() {
		return getGUI();
	}
	
	/** @see SpreadSheetPluginI */
	public int getPriority() {
		// Priority value used by the spreadsheet to order its plugins.
		return 4;
	}
	/** @see SpreadSheetPluginI */
	public ProcessingPluginI getProcessing() {
		// This plugin only edits the table layout and has no processing part.
		return null;
	}

	// --- Protected overriden methods ------------------------------------------------

	/**
	 * Creates the controller
	 */
	protected ControllerI createDefaultController() {
		// The controller reads the UI accessor and config through getView(), so it must be created
		// for a TableToolbar.
		return new TableToolbarCtrl();
	}

	/**
	 * Creates panel interface
	 */
	protected Component createSource(Object parent) {
		// The parent argument is not used; updateView casts the GUI back to TableToolbarPanel, so
		// this type must stay.
		return new TableToolbarPanel();
	}

	/**
	 * @return accessor to the spreadsheet UI
	 */
	protected SpreadSheetUIAccessorI getUIAccessor() {
		return uiAccessor_;
	}

	// --- Protected abstract methods -------------------------------------------------

	/**
	 * @see ru.telbeza.core.foundation.controller.GUIComponent#createSubComponent()
	 */
	protected void createSubComponent() {
	}

	/** @see ru.telbeza.core.foundation.controller.GUIComponent#createModel() */
	protected ModelI createModel() {
		// Returns null because the table model is supplied by the constructor and updateModel.
		return null;
	}

	// --- Public methods -------------------------------------------------------------
	/**
	 * Modify model, and synchronize view of this model
	 * @param tableModel model
	 */
	public void updateModel(SpreadSheetTableModel tableModel) {
		// After swapping the model the enable state is recomputed, as read-only columns may
		// differ.
		setModel(tableModel);
		getController().checkEnable();
	}

	/**
	 * @return Table toolbar configuration
	 */
	public TableToolbarConfig getConfig() {
		return tableToolbarConfig_;
	}
	
	public void updateSpreadSheetContextContext(SpreadSheetContext context) {}

	/** @see GUIComponent#updateView() */
	protected void updateView() {
		// Visibilité des boutons selon la configuration
		TableToolbarPanel gui = ((TableToolbarPanel) getGUI());
		// Only visibility is set from the config; enable state is handled by the controller
		// checks.
		gui.getInsertRowButton().setVisible(tableToolbarConfig_.isInsertRow());
		gui.getInsertColumnButton().setVisible(tableToolbarConfig_.isInsertColumn());
		gui.getDeleteRowButton().setVisible(tableToolbarConfig_.isDeleteRow());
		gui.getDeleteColumnButton().setVisible(tableToolbarConfig_.isDeleteColumn());
	}
}
