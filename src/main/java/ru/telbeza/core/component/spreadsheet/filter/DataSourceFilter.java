package ru.telbeza.core.component.spreadsheet.filter;

import java.util.Arrays;
import java.util.Iterator;

import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyOperatorI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.operators.Comparators;
import ru.telbeza.core.foundation.common.property.operators.StringOperators;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;
import ru.telbeza.core.foundation.io.config.ConfigModel;

/**
 * Model to wrap a SpreadSheet as a DataSourceFilterI to be used by a FilterView
 * 
 */
public class DataSourceFilter extends ConfigModel implements DataSourceFilterI {

	/** the SpreadSheet underlying table model */
	private SpreadSheetTableModel tableModel_;

	/**
	 * Names of the columns this filter exposes as properties, in table column order; holds one
	 * name when built for a single column.
	 */
	protected String[] filterKeys_;

	/**
	 * Constructor, filtering on every column of the table
	 * 
	 * @param tableModel
	 *            the spread sheet table model to use
	 */
	public DataSourceFilter(SpreadSheetTableModel tableModel) {
		super();
		updateTableModel(tableModel);
	}

	/**
	 * Constructor, filtering on a single column
	 * 
	 * @param tableModel
	 *            the spread sheet table model to use
	 * @param columnName
	 *            the column to filter with
	 */
	public DataSourceFilter(SpreadSheetTableModel tableModel, String columnName) {
		super();
		updateTableModel(tableModel, columnName);
	}

	@Override
	public String buildPersistentID() {
		return "default";
	}

	@Override
	public GBeanI getGBean() {
		return super.getGBean();
	}

	@Override
	public Iterator<String> getKeys() {
		return Arrays.asList(filterKeys_).iterator();
	}

	@Override
	public Object getProperty(String key) {
		return super.getProperty(key);
	}

	@Override
	public PropertyType getPropertyType(String propertyName) {

		PropertyType pptyType;
		PropertyType valueType = null;

		// the default operator to use for filtering
		PropertyOperatorI operator = Comparators.GREATER_THAN_OR_EQUAL_TO;

		// The property name must be a column name of the current table model, since it is turned
		// into a column index to find the data class.
		int columnIndex = tableModel_.getColumnIndex(propertyName);
		Class classType = tableModel_.getDataColumnClass(columnIndex);
		valueType = PropertyTypes.getDefaultPropertyType(classType);

		// String columns get a pseudo-regex match operator, every other type keeps the
		// greater-than-or-equal default.
		if (valueType.equals(PropertyTypes.STRING))
			operator = StringOperators.MATCHES_PSEUDOREGEX;

		// The property type wraps the column's value type in an operator/value pair, so a filter
		// value carries both the operator and the operand.
		pptyType = PropertyTypes.createOperatorValuePropertyType(valueType);
		pptyType.setDefaultValue(new OperatorValue<Object>(operator,
				valueType.getDefaultValue()));

		return pptyType;
	}

	@Override
	public void init(GBeanI source) {
	}

	@Override
	public boolean isPropertyModifiable(String propertyName) {
		return false;
	}

	@Override
	public void setProperty(String key, Object value) {
		super.setProperty(key, value);
	}

	///////////////////////////////////////////////
	// filter as model table methods
	///////////////////////////////////////////////

	@Override
	public int compareTo(Object o) {
		return 0;
	}

	@Override
	public String getModelID() {
		return "default";
	}

	@Override
	public String[] getFilterKeys() {
		return filterKeys_;
	}

	@Override
	public FilteringContent getFilteringContent(Status status) {
		return null;
	}

	@Override
	public Status getStatus() {
		return null;
	}

	@Override
	public boolean isFull() {

		String[] keys = getFilterKeys();
		// The filter counts as full only when every filter key has a non-null value; with no keys
		// it is full.
		for (int i = keys.length - 1; i >= 0; i--)
			if (getProperty(keys[i]) == null)
				return false;

		return true;
	}

	@Override
	public boolean isLock(String propertyname) {
		return false;
	}

	@Override
	protected void setEmptyProperties() {
	}

	@Override
	public void lockProperty(String propertyName) {
	}

	@Override
	public void setStatus(Status status) {
	}

	@Override
	public void unlockProperty(String propertyName) {
	}

	@Override
	public void updateFilteringContext(ContextI context) {
	}

	@Override
	public boolean withFiltering() {
		return false;
	}

	///////////////////////////////////////////////
	// fields method
	///////////////////////////////////////////////

	/**
	 * Update the spread sheet table model this filter handles
	 * 
	 * @param tableModel
	 *            the spread sheet table model to use
	 */
	protected void updateTableModel(SpreadSheetTableModel tableModel) {
		updateTableModel(tableModel, null);
	}

	/**
	 * Update the spread sheet table model this filter handles
	 * 
	 * @param tableModel
	 *            the spread sheet table model to use
	 * @param columnName
	 *            the column to filter with, or null to filter on every column
	 */
	protected void updateTableModel(SpreadSheetTableModel tableModel,
			String columnName) {

		// The table model is stored before the keys are rebuilt, because the all-columns branch
		// reads the column names from it.
		tableModel_ = tableModel;

		if (columnName != null) {
			filterKeys_ = new String[1];
			filterKeys_[0] = columnName;
		} else {
			// to filter entire table
			int columnCount = tableModel_.getColumnCount();
			// One key per column, for example a table of 3 columns gives 3 keys named after
			// columns 0, 1 and 2.
			filterKeys_ = new String[columnCount];
			for (int i = 0; i < columnCount; i++) {
				filterKeys_[i] = tableModel_.getColumnName(i);
			}
		}
	}
}
