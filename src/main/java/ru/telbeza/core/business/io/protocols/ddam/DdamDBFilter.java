/*
 * Turns DDAM filter settings into a database request. Data Type is described as a choice between
 * the plural "all" label and the valid format labels; every other property is a string.
 * getDBRequest copies all properties, then rewrites Data Type from a filtering context when one is
 * set, or else from the filter's own single value.
 */
package ru.telbeza.core.business.io.protocols.ddam;

import java.util.ArrayList;
import java.util.Arrays;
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

public class DdamDBFilter extends DBFilter {
	/**
	 * this DdamDBFilter property is used for allowing to propagate filter parameters
	 * as defined in the filtering component.
	 */
	public static final String FILTERING_CONTEXT_KEY = "FILTERING_CONTEXT_KEY";

	public DdamDBFilter() {
		setProperty("Data Type", new OperatorValue<>(Comparators.EQUAL_TO, BusinessTypes.getPluralLabel("TYPE_ALL")));
	}
	
	@Override
	public PropertyType getPropertyType(String propertyName)	{
		PropertyType valueType = null;

		if (propertyName.equals("Data Type")) {
			// The choice list starts with the plural "all" label, followed by each valid format's
			// label in the protocol's order.
			IOFormat[] formats = DdamProtocol.instance().getValidFormatGroup().getFormats();
			List<IOFormat> list = Arrays.asList(formats);
			List<String> values = new ArrayList<>(list.size()+1);
			values.add(BusinessTypes.getPluralLabel("TYPE_ALL"));
			for (int i = 0; i < list.size(); i++)
				values.add(list.get(i).getLabel());
		
			valueType = PropertyTypes.createMonoselectionPropertyType(values);
		}
		if (valueType == null)
			valueType = PropertyTypes.STRING;

		PropertyType pptype = PropertyTypes.createOperatorValuePropertyType(valueType);
		// Only the plain string type gets a default here, which pairs the pseudo-regex match
		// operator with that type's default value.
		if (valueType.equals(PropertyTypes.STRING))
			pptype.setDefaultValue(new OperatorValue<>(StringOperators.MATCHES_PSEUDOREGEX, valueType.getDefaultValue()));

		return pptype;
	}
	
	@Override
	public DBRequest getDBRequest() {
		DBRequest result = new DBRequest();
		
		// Every filter property is copied first; the steps below then overwrite Data Type.
		Config.TransferProperties(this, result);
		
		FilteringContext context = (FilteringContext)context_;

		if (context != null) {
			Map<String, ElementModelI> selection = context.getSelection("Data Type").getContentMap();
			Map<String, ElementModelI> selectable;
			// When nothing is selected in the Data Type view, every selectable type is sent
			// instead.
			if (selection.size() > 0) {
				selectable = selection;
			} else {
				selectable = context.getSelectable("Data Type");
			}

			// Keys are joined with "||" and no trailing separator: A, B and C give "A||B||C", a
			// single key gives "A", and an empty map gives an empty string.
			StringBuffer selectableIDs = new StringBuffer();
			Iterator<String> it = selectable.keySet().iterator();
			int selectableCount = selectable.size();
			int i = 0;
			while (it.hasNext()) {
				String pV = it.next();
				selectableIDs.append(pV);
				if (++i < selectableCount) {
					selectableIDs.append("||");
				}
			}

			result.setProperty("Data Type", new OperatorValue<String>(Comparators.EQUAL_TO, selectableIDs.toString()));
			// The context travels with the request so that the database can apply its Version and
			// Ident selections.
			result.setProperty(FILTERING_CONTEXT_KEY, context);
		} else { // no filtering context: only one value for each key
			@SuppressWarnings("unchecked")
			OperatorValue<String> opVal = (OperatorValue<String>)getProperty("Data Type");
			
			// Without a stored Data Type, the copied property stays as it is; a null value becomes
			// "TYPE_ALL".
			if (opVal != null) {
				String dataType = opVal.getValue();
				if(dataType == null) {
					dataType = "TYPE_ALL";
				}
	
				result.setProperty("Data Type", new OperatorValue<String>(Comparators.EQUAL_TO, dataType));
			}
		}

		return result;
	}
}
