package ru.telbeza.core.component.spreadsheet.filter;

import java.util.Iterator;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.services.BatchItemRemover;
import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyOperatorI;

/**
 * filter plugin processing engine
 *
 */
public class FilterPluginProcessing {

	/** the logger */
	private static final Logger LOGGER = Logger.getLogger(FilterPluginProcessing.class);

	/**
	 * the data filter
	 * 
	 * @param tableModel the table model to filter
	 * @param filter the filter
	 * 
	 * For each row of the displayable data:
	 * <ol>
	 * <li>look for the filterable columns</li>
	 * <li>apply the constraints if it's possible store corresponding rows</li>
	 * <li>remove all not filtered rows</li>
	 * </ol>
	 */
	public void dataFilter(SpreadSheetTableModel tableModel, ru.telbeza.core.component.filter.Filter filter) {

		LOGGER.debug("Entering in the filter");
		// Displayable data is reset first, so each run filters the full data rather than the
		// result of the previous run.
		tableModel.initDisplayableData();

		LOGGER.debug("Initialization of the translation table");
		DataSourceFilterI dataSourceFilter = filter.getDataSourceFilter();

		// The number of criteria is the property count of the filter's bean; with zero properties
		// no row is removed and no change event is fired.
		int columnToFilterCount = dataSourceFilter.getGBean().getPropertyCount();

		if (columnToFilterCount != 0) {
			Buffer displayableData = tableModel.getDisplayableData();

			// set up an array to contains all the keys
			String[] filterKeys = new String[columnToFilterCount];
			Iterator<String> keys = dataSourceFilter.getGBean().keyIterator();
			for (int i = 0; keys.hasNext(); i++) {
				filterKeys[i] = keys.next();
			}

			// Rows are walked by index k, which is moved back after removals so it keeps pointing
			// at the next unvisited row.
			int n = (int) displayableData.getSize();

			// We use incremental removal since we have no idea a priori
			// of how much rows we are going to remove
			BatchItemRemover remover = BatchItemRemover.makeIncremental(displayableData);

			for (int k = 0; k < n; k++) {

				boolean matchAllCriterions = true;

				// A row passes only if it satisfies every non-null criterion; keys without a value
				// are ignored.
				for (int t = columnToFilterCount - 1; t >= 0; --t) {
					String key = filterKeys[t];

					@SuppressWarnings("rawtypes")
					OperatorValue opFilter = (OperatorValue) dataSourceFilter
							.getProperty(key);

					if (opFilter != null) {
						PropertyOperatorI op = opFilter.getOperator();
						Object filterValue = opFilter.getValue();

						// The key is mapped to its column, then to the model index, so the value
						// is read from the underlying data column.
						int posColumn = tableModel.getTableColumnPropertiesAt(
								tableModel.getColumnIndex(key)).getTableColumn().getModelIndex();
						Object tableValue = tableModel.getDataValueAt(k,
								posColumn);

						// A null object can not match any criterion
						if (tableValue == null) {
							matchAllCriterions = false;
							break;
						}

						boolean match = op.compute(tableValue, filterValue);

						if (!match) {
							matchAllCriterions = false;
							break;
						}
					}
				}

				// The feature's value in the current row did not match one
				// of the property values
				// So we schedule it for removal
				if (!matchAllCriterions) {
					// Whatever number of rows the remover reports as removed is subtracted from
					// both the index and the row count; for example at k 5 of n 10 with 2
					// reported, the loop continues at k 4 of n 8 after the increment.
					int nbRemoved = remover.markForRemoval(k);
					k -= nbRemoved;
					n -= nbRemoved;
				}

			}

			// deferred removal cleanup
			remover.cleanUp();

			LOGGER.debug("Finished to filter");

			tableModel.fireTableModelChanged();
		}

	}

}
