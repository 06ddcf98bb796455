/*
 * Builds the database request for listing XPS datasets and supplies the editors of its filter
 * properties. The constructor presets Data Type to the plural label for "TYPE_ALL" and Table /
 * View to All. getPropertyType wraps each value type in an operator-value type. getDBRequest
 * copies the filter's properties into a fresh request, then replaces Data Type with type codes.
 * With a filtering context, those codes come from the context's selection; without one, they come
 * from this filter's own Data Type value.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.operators.Comparators;
import ru.telbeza.core.foundation.common.property.operators.StringOperators;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOFormat;

/**
 * Filter of the XPS requests: data type, version, ident, and tables or views. With a filtering context, the data
 * types come from its selection and the context goes with the request (XpsDataBase reads the Version and Ident
 * selections from it).
 */
public class XpsDBFilter extends DBFilter {

	/**
	 * Request property under which getDBRequest stores the filtering context itself, next to the
	 * ordinary filter keys.
	 */
	public static final String FILTERING_CONTEXT_KEY = "FILTERING_CONTEXT_KEY";

	public XpsDBFilter() {
		setProperty(XpsDataDescription.DATA_TYPE_KEY,
				new OperatorValue<>(Comparators.EQUAL_TO, BusinessTypes.getPluralLabel("TYPE_ALL")));
		setProperty(XpsDataDescription.TABLE_VIEW_KEY,
				new OperatorValue<>(Comparators.EQUAL_TO, XpsDataDescription.TableViewKeys.All));
	}

	@Override
	public PropertyType getPropertyType(String propertyName) {
		PropertyType valueType = null;
		if (propertyName.equals(XpsDataDescription.DATA_TYPE_KEY)) {
			// The choices are the all-types label first, then the label of each format of the
			// protocol's valid format group; for n formats that makes n + 1 entries.
			IOFormat[] formats = XpsProtocol.instance().getValidFormatGroup().getFormats();
			List<String> labels = new ArrayList<>(formats.length + 1);
			labels.add(BusinessTypes.getPluralLabel("TYPE_ALL"));
			for (IOFormat format : formats)
				labels.add(format.getLabel());
			valueType = PropertyTypes.createMonoselectionPropertyType(labels);
		} else if (propertyName.equals(XpsDataDescription.TABLE_VIEW_KEY)) {
			valueType = PropertyTypes.createEnumPropertyType(XpsDataDescription.TableViewKeys.class);
		} else {
			valueType = PropertyTypes.STRING;
		}

		PropertyType pptype = PropertyTypes.createOperatorValuePropertyType(valueType);
		// Only string-valued properties get Matches Pseudoregex as the default operator; the
		// monoselection and enum types keep the wrapper's own default.
		if (valueType.equals(PropertyTypes.STRING))
			pptype.setDefaultValue(new OperatorValue<>(StringOperators.MATCHES_PSEUDOREGEX, valueType.getDefaultValue()));
		return pptype;
	}

	@Override
	public DBRequest getDBRequest() {
		DBRequest result = new DBRequest();
		Config.TransferProperties(this, result);

		FilteringContext context = (FilteringContext) context_;
		if (context != null) {
			Map<String, ElementModelI> selectable = context.getSelection(XpsDataDescription.DATA_TYPE_KEY).getContentMap();
			// An empty selection stands for every selectable type, so the request never filters on
			// an empty code list.
			if (selectable.isEmpty())
				selectable = context.getSelectable(XpsDataDescription.DATA_TYPE_KEY);
			StringBuilder ids = new StringBuilder();
			// Keys are joined in the map's iteration order with "||" between them and none at the
			// end; two keys A and B give "code(A)||code(B)", and one key gives just its code.
			for (Iterator<String> it = selectable.keySet().iterator(); it.hasNext();) {
				ids.append(toCode(it.next()));
				if (it.hasNext())
					ids.append("||");
			}
			result.setProperty(XpsDataDescription.DATA_TYPE_KEY, new OperatorValue<String>(Comparators.EQUAL_TO, ids.toString()));
			result.setProperty(FILTERING_CONTEXT_KEY, context);
		} else {
			@SuppressWarnings("unchecked")
			OperatorValue<String> opVal = (OperatorValue<String>) getProperty(XpsDataDescription.DATA_TYPE_KEY);
			if (opVal != null) {
				String dataType = opVal.getValue();
				result.setProperty(XpsDataDescription.DATA_TYPE_KEY,
						new OperatorValue<String>(Comparators.EQUAL_TO, dataType == null ? "TYPE_ALL" : toCode(dataType)));
			}
		}
		return result;
	}

	/** The type code (HZ) XpsDataBase lists by, for a type label ("Horizons"); other values as they are. */
	private static String toCode(String type) {
		String code = BusinessTypes.findIDbyLabelOrPluralLabelOrID(type);
		return code == null ? type : code;
	}
}
