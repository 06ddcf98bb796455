/*
 * Filters this protocol's data with criteria held as operator-value properties, and starts with
 * Data Type equal to the plural label for all types. getPropertyType gives Data Type a
 * single-choice list: the all-types label, then each valid format's label. Other keys take the
 * type of the matching SdsDataDescription.PROPERTIES_EXT entry, or a plain string that defaults to
 * pseudo-regex matching. getDBRequest copies every property into a new request and then replaces
 * Data Type, taking it from the filtering context when one is set and from this filter's own value
 * otherwise.
 */
package ru.telbeza.core.business.io.protocols.sds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.StaticProperty;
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

public class SdsDBFilter extends DBFilter {
	/**
	 * This is the request key under which getDBRequest stores the filtering context.
	 */
	public static final String FILTERING_CONTEXT_KEY = "FILTERING_CONTEXT_KEY";

	public SdsDBFilter() {
		super();
		setProperty("Data Type", new OperatorValue<>(Comparators.EQUAL_TO,
				BusinessTypes.getPluralLabel("TYPE_ALL")));
	}

	@Override
	public PropertyType getPropertyType(String propertyName) {
		PropertyType valueType = null;

		if (!propertyName.equals("Data Type")) {
			// The first entry with a matching key wins, and if no entry matches, valueType stays
			// null and becomes a string below.
			for (StaticProperty sp : SdsDataDescription.PROPERTIES_EXT)
				if (sp.key.equals(propertyName)) {
					valueType = sp.type;
					break;
				}
		} else {
			IOFormat[] formats = SdsProtocol.instance().getValidFormatGroup()
					.getFormats();
			List<IOFormat> formatList = Arrays.asList(formats);
			// The extra slot holds the leading all-types label.
			List<String> labels = new ArrayList<>(formatList.size() + 1);
			labels.add(BusinessTypes.getPluralLabel("TYPE_ALL"));
			for (int i = 0; i < formatList.size(); i++)
				labels.add(formatList.get(i).getLabel());
			valueType = PropertyTypes.createMonoselectionPropertyType(labels);
		}

		if (valueType == null) {
			valueType = PropertyTypes.STRING;
		}

		PropertyType propertyType = PropertyTypes
				.createOperatorValuePropertyType(valueType);
		// Only string criteria get the pseudo-regex default; other types keep the default from
		// createOperatorValuePropertyType.
		if (valueType.equals(PropertyTypes.STRING)) {
			propertyType.setDefaultValue(new OperatorValue<>(
					StringOperators.MATCHES_PSEUDOREGEX,
					valueType.getDefaultValue()));
		}
		return propertyType;
	}

	@Override
	public DBRequest getDBRequest() {
		DBRequest result = new DBRequest();
		// The copy comes first, so the Data Type set below overwrites the copied one.
		Config.TransferProperties(this, result);
		FilteringContext context = (FilteringContext) context_;
		if (context != null) {
			Map<String, ElementModelI> selection = context
					.getSelection("Data Type").getContentMap();
			Map<String, ElementModelI> selectable;
			// If nothing is selected, every selectable data type is requested.
			if (selection.size() > 0)
				selectable = selection;
			else
				selectable = context.getSelectable("Data Type");
			StringBuffer selectableIDs = new StringBuffer();
			Iterator<String> it = selectable.keySet().iterator();

			int selectableCount = selectable.size();
			int i = 0;
			while (it.hasNext()) {
				String key = it.next();
				selectableIDs.append(key);
				// The separator goes between keys only. Keys A, B, C give "A||B||C", a single key
				// gives "A", and an empty map gives "".
				if (++i < selectableCount) {
					selectableIDs.append("||");
				}
			}
			result.setProperty("Data Type", new OperatorValue<>(
					Comparators.EQUAL_TO, selectableIDs.toString()));
			result.setProperty(FILTERING_CONTEXT_KEY, context);
		} else {
			// Without a context, the filter's own Data Type is forwarded with its operator forced
			// to EQUAL_TO. If the property is missing, the copied value stays as it was.
			OperatorValue opVal = (OperatorValue) getProperty("Data Type");
			if (opVal != null) {
				String dataType = (String) opVal.getValue();
				if (dataType == null) {
					// A null value becomes the raw key TYPE_ALL, not the plural label that the
					// constructor sets.
					dataType = "TYPE_ALL";
				}
				result.setProperty("Data Type",
						new OperatorValue<>(Comparators.EQUAL_TO, dataType));
			}
		}
		return result;
	}
}
