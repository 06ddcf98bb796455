/*
 * Drives the spreadsheet filter plugin: it runs the row filter over the view's table model, and
 * for each column header it supplies an icon button and a popup editor. The active criteria live
 * in the view filter's data source filter, keyed by column name. The popup edits one column's
 * criterion on a copy and writes it back on validation, and every change is applied by running the
 * processing plugin manager.
 */
package ru.telbeza.core.component.spreadsheet.filter;

import com.jidesoft.popup.JidePopup;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.component.filter.FilterModel;
import ru.telbeza.core.component.spreadsheet.ColumnHeaderProcessingPluginI;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.controller.ProcessingPluginI;

/**
 * The filter plugin controller
 * 
 */
public class FilterCtrl extends GUIController implements ProcessingPluginI,
		ColumnHeaderProcessingPluginI {

	// memory reference on data processing engine
	private FilterPluginProcessing filterPluginProcessing_;

	/** the map column index - the buttons on the column headers */
	private Map<Integer, JButton> columnHeaderButtons_ = new HashMap<Integer, JButton>();

	/** the dimension of a button on the column header */
	private Dimension dimButton = new Dimension(30, 20);

	@Override
	protected void initActions() {
		// processing dereferences this engine, so this must have run before the first call to
		// processing.
		filterPluginProcessing_ = new FilterPluginProcessing();
	}

	/**
	 * Applies the filter indirectly, by running the processing plugin manager, instead of calling
	 * processing itself.
	 */
	public void doApplyFilter(ActionEvent e) {
		Filter view = (Filter) getView();
		view.getUIAccessor().getProcessingPluginManager().run();
	}

	/**
	 * call the filter algorithm
	 */
	public void processing() {
		Filter view = (Filter) getView();
		ru.telbeza.core.component.filter.Filter filter = view.getFilter();
		filterPluginProcessing_.dataFilter(view.getTableModel(), filter);
	}

	/**
	 * get the Button to be used for column header
	 * 
	 * @param columnIndex
	 *            the column index in model
	 * @return the button to be used
	 */
	public JButton getJButtonColumnHeaderAt(final int columnIndex) {

		Filter view = (Filter) getView();

		DataSourceFilterI dataSourceFilter = view.getFilter()
				.getDataSourceFilter();

		// Buttons are cached per model column index and reused; on later calls only their text,
		// icon and margin are reset.
		JButton button = columnHeaderButtons_.get(columnIndex);
		// look if the column is filtered
		String[] filterKeys = dataSourceFilter.getFilterKeys();
		// A column counts as filtered when its name equals a filter key whose criterion is
		// non-null; e.g. keys {"Age","Name"} with only Age set give the filter icon to the Age
		// column and the no-filter icon to Name.
		for (String key : filterKeys) {
			if (view.getTableModel().getColumnName(columnIndex).equals(key)
					&& dataSourceFilter.getProperty(key) != null) {
				if (button == null) {
					button = new JButton(Filter.FILTER_ICON);
					columnHeaderButtons_.put(columnIndex, button);
					button.setPreferredSize(dimButton);
					button.setMaximumSize(dimButton);
					button.setMinimumSize(dimButton);
					button.setIconTextGap(0);
					button.setOpaque(false);
					button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					button.setActionCommand(((Filter) getView())
							.getPluginName());
					// Filtered buttons get a -2 left inset and unfiltered ones a zero inset; both
					// reuse branches reset it because a cached button may have shown the other
					// state.
					button.setMargin(new Insets(0, -2, 0, 0));

				} else {
					button.setText(null);
					button.setIcon(Filter.FILTER_ICON);
					button.setMargin(new Insets(0, -2, 0, 0));
				
				}
				return button;
			}
		}

		// Reached when no key matched the column or the matching key had no criterion.
		if (button == null) {
			button = new JButton(Filter.NO_FILTER_ICON);
			columnHeaderButtons_.put(columnIndex, button);
			button.setOpaque(false);
			button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			button.setIconTextGap(0);
			button.setPreferredSize(dimButton);
			button.setMaximumSize(dimButton);
			button.setMinimumSize(dimButton);
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setActionCommand(((Filter) getView()).getPluginName());
		} else {
			button.setText(null);
			button.setIcon(Filter.NO_FILTER_ICON);
			button.setMargin(new Insets(0, 0, 0, 0));
		}

		return button;
	}

	/**
	 * get the popup to be used for column header
	 * 
	 * @param columnIndex
	 *            the column index in model
	 * @return the popup to be used
	 */
	public JidePopup getPopupMenuColumnHeaderAt(final int columnIndex,
			boolean isCtrlClic) {

		FilterPanel gui = (FilterPanel) getGUI();
		final Filter view = (Filter) getView();

		final JidePopup popupMenu = gui.getPopupMenu();
		Container popupContentPane = popupMenu.getContentPane();
		 // The popup comes from the panel and is shared by all columns, so the previous column's
		 // editor is removed first.
		 popupContentPane.removeAll();

		DataSourceFilterI dataSourceFilter = view.getFilter()
				.getDataSourceFilter();	
		String[] filterKeys = dataSourceFilter.getFilterKeys();
		ru.telbeza.core.component.filter.Filter f = null ;
		
		
		for (final String key : filterKeys) {
			if (view.getTableModel().getColumnName(columnIndex).equals(key)) {

				// The editor works on a one-column copy seeded with the current criterion, so
				// edits leave the main filter untouched until validation.
				final DataSourceFilter dsf = new DataSourceFilter(
						view.getTableModel(), key);
				dsf.setProperty(key, dataSourceFilter.getProperty(key));

				 f = new ru.telbeza.core.component.filter.Filter(gui, true,
						new FilterModel(dsf), false, null, null);

				f.setVisible(true);
				f.connectValidationListener(new ru.telbeza.core.component.filter.Filter.ValidationListener() {
					
					@Override
					public void doValidate() {
						Filter view = (Filter) getView();
						// Copies the edited criterion back, refreshes the main filter view, closes
						// the popup and reruns the plugins so the table is filtered again.
						dataSourceFilter.setProperty(key, dsf
								.getProperty(key));
						view.getFilter().updateFilterView();
						popupMenu.hidePopup();
						view.getUIAccessor().getProcessingPluginManager().run();
					}
				});

			
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(f.getGUI());
				popupMenu.setDefaultFocusComponent(panel);
				popupContentPane.add(panel);
				
				// Only the first matching key gets an editor; when no key matches, the popup is
				// returned empty.
				break;
			}
		}
		
		popupContentPane.setPreferredSize(new Dimension(200, 25));
		return popupMenu;
	}
}
