package ru.telbeza.core.component.spreadsheet.filter;

import java.awt.Component;
import java.awt.Container;

import javax.swing.ImageIcon;

import ru.telbeza.core.component.filter.FilterModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetContext;
import ru.telbeza.core.component.spreadsheet.SpreadSheetPluginI;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.controller.ProcessingPluginI;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * A Spread sheet plugin
 * 
 */
public class Filter extends GUIComponent implements SpreadSheetPluginI {

	/** the icon used for a filter activated */
	public static final ImageIcon FILTER_ICON = new ImageIcon(
			FilterModel.class
					.getResource("/ru/telbeza/core/component/spreadsheet/filter/resources/images/filter2.png"));

	/** the icon used for a no activated filter */
	public static final ImageIcon NO_FILTER_ICON = new ImageIcon(
			FilterModel.class
					.getResource("/ru/telbeza/core/component/spreadsheet/filter/resources/images/nofilter.gif"));

	/** the UI accessor */
	private SpreadSheetUIAccessorI uiAccessor_;

	/** flag indicating if the component is initialized */
	private boolean isInitialize = false;

	/**
	 * the filter subcomponent
	 * 
	 * @remark this componenent is visible but only its gui must not be visible
	 */
	private ru.telbeza.core.component.filter.Filter filter_;

	/** the SpreadSheet underlying table model */
	private SpreadSheetTableModel tableModel_;

	/** the dataSourceFilter with the right criteria */
	private DataSourceFilter dataSourceFilter_ = null;

	/** the model for the sub filter */
	private FilterModel filterModel_;

	/**
	 * constructor
	 * 
	 * @param parent
	 *            the container
	 * @param tableModel
	 *            reference memory on spread sheet's table containing the data
	 * @param uiAccessor
	 *            the UI accessor
	 */
	public Filter(Container parent, SpreadSheetTableModel tableModel,
			SpreadSheetUIAccessorI uiAccessor) {

		// No model or controller is passed here; the controller comes from createDefaultController
		// and the subcomponents are built in createSubComponent.
		super(parent, null, null, false);
		uiAccessor_ = uiAccessor;
		tableModel_ = tableModel;
	}

	public Filter(Container parent, SpreadSheetTableModel tableModel,
			SpreadSheetUIAccessorI uiAccessor, DataSourceFilter dataSourceFilter) {
		super(parent, null, null, false);
		uiAccessor_ = uiAccessor;
		tableModel_ = tableModel;
		// A data source filter given here is reused by createSubComponent instead of a new one
		// covering every column.
		dataSourceFilter_ = dataSourceFilter;
	}

	/**
	 * get the priority of this plugin to be able to order the plugins during a
	 * processing
	 * 
	 * @return the priority level of this plugin, a bigger value means that the
	 *         plugin will be call before other plugin
	 */
	private static final int PRIORITY_ = 0;

	@Override
	public int getPriority() {
		return PRIORITY_;
	}

	@Override
	public ProcessingPluginI getProcessing() {
		// The controller built by createDefaultController is a FilterCtrl, which also holds the
		// processing engine.
		return (FilterCtrl) getController();
	}

	@Override
	public String getPluginName() {
		return "Filter";
	}

	@Override
	public void setPluginVisible(boolean visible) {
		// Before initialization the component is made visible once so its GUI and subcomponents
		// exist before the view is shown or hidden.
		if (!isInitialize)
			setVisible(true);

		if (visible)
			showView();
		else
			hideView();
	}

	@Override
	public Component getPluginGUI() {
		return getGUI();
	}

	@Override
	public void updateSpreadSheetContextContext(SpreadSheetContext context) {
	}

	@Override
	public void updateModel(SpreadSheetTableModel tableModel) {
		tableModel_ = tableModel;
		// The data source filter is rebuilt on the new table so its keys follow the new columns,
		// then the sub filter view is refreshed on the same filter model.
		dataSourceFilter_.updateTableModel(tableModel_);
		filter_.setFilterModel(filterModel_);
		filter_.updateFilterView();
		// Re-evaluates which actions are enabled now that the data behind the filter has changed.
		getController().checkEnable();
	}

	/**
	 * Create the default controller of the view
	 * 
	 * @return the default controller
	 */
	protected ControllerI createDefaultController() {
		return new FilterCtrl();
	}

	/**
	 * Create the gui to use
	 * 
	 * @param parent
	 *            the parent's gui of the view or null if none
	 * @return the object created
	 */
	protected Component createSource(Object parent) {
		return new FilterPanel();
	}

	/**
	 * Get the UI accessor
	 * 
	 * @return the UI accessor
	 */
	protected SpreadSheetUIAccessorI getUIAccessor() {
		return uiAccessor_;
	}

	/**
	 * Create subcomponent
	 */
	protected void createSubComponent() {

		FilterPanel gui = (FilterPanel) getGUI();

		// creation of Filter subcomponent
		if (dataSourceFilter_ == null)
			dataSourceFilter_ = new DataSourceFilter(tableModel_);

		filterModel_ = new FilterModel(dataSourceFilter_);

		filter_ = new ru.telbeza.core.component.filter.Filter(gui, true,
				filterModel_, false, null,
				null);

		filter_.setVisible(true);

		// The sub filter's GUI fills the center of the panel, whose layout is a BorderLayout.
		gui.setCenterComponent(filter_.getGUI());

		// Validating the sub filter reruns every processing plugin of the spreadsheet so the
		// displayed rows follow the new criteria.
		filter_.connectValidationListener(new ru.telbeza.core.component.filter.Filter.ValidationListener() {

			@Override
			public void doValidate() {
				// update plugin's data
				Filter.this.getUIAccessor().getProcessingPluginManager().run();
			}
		});

	}

	/**
	 * Create the model to use
	 * 
	 * @return the object created
	 */
	protected ModelI createModel() {
		return null;
	}

	/**
	 * Dispose the component
	 */
	public void dispose() {

		// The sub filter is disposed before the component itself, and the reference is dropped so
		// it is not reused.
		filter_.dispose();
		filter_ = null;

		super.dispose();
	}

	protected ru.telbeza.core.component.filter.Filter getFilter() {
		return filter_;
	}

	protected SpreadSheetTableModel getTableModel() {
		return tableModel_;
	}

}
