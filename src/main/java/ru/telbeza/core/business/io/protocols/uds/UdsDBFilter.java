package ru.telbeza.core.business.io.protocols.uds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.operators.Comparators;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOFormat;

public class UdsDBFilter extends DBFilter {
	
	public static final String FILTERING_CONTEXT_KEY = "FILTERING_CONTEXT_KEY";
	
	
	/**
	 * Initializes the "Class" filter to "All".
	 */
	public UdsDBFilter() {
		// "All" stands for no class restriction; getDBRequest falls back to the same value.
		setProperty("Class", new OperatorValue<String>(Comparators.EQUAL_TO, "All"));
	}

	
	/**
	 * Redefined to return the UDS specific property types (list of data classes, size, modification date).
	 * @param key The key to get the PropertyType
	 */
	@Override
	public PropertyType getPropertyType (final String key) {
		
		final PropertyType valueType;
		
		if (key.equals("Class")) {
			// get all formats supported by UDS
			IOFormat[] formats = UdsProtocol.instance().getValidFormatGroup().getFormats();
			
			final List<IOFormat> formatList = Arrays.asList(formats);
			// Capacity is one more than the number of formats, to make room for the leading "All".
			final List<String> classNames = new ArrayList<String>(formatList.size() + 1);
			classNames.add("All");
			
			for (IOFormat format : formatList) {
				classNames.add(format.getLabel());
			}
			
			valueType = PropertyTypes.createMonoselectionPropertyType(classNames);
		}
		else if (key.equals("Size")) {
			valueType = PropertyTypes.LONG;
		}
		else if (key.equals("Modification Date")) {
			valueType = PropertyTypes.DATE_TIME;
		} else {
			valueType = PropertyTypes.STRING;
		}
		
		// Every key, the default string type included, is wrapped so that each filter value
		// carries a comparison operator.
		return PropertyTypes.createOperatorValuePropertyType(valueType);
	}
	
	/**
	 * Transforms all properties into a Uds DBRequest. 
	 * @return a Uds DBRequest. 
	 */
	@Override
	public DBRequest getDBRequest() {
		final DBRequest result = new DBRequest();
		
		// Copies every property first, so the Class set below replaces the copied one.
		Config.TransferProperties(this, result);
		
		// on reporte la valeur filtrée sur Data Type dans Class pour remonter à l'uds les
		// bons types de données souhaités
		final Object objType = getProperty("Data Type");
		// A "Data Type" filter takes the place of Class in the request; without one, the user's
		// Class choice is kept, or "All" is used when no Class was set.
		if (objType != null) {
			result.setProperty("Class", objType);
		} else if (getProperty("Class") == null) {
			result.setProperty("Class", new OperatorValue<String>(Comparators.EQUAL_TO, "All"));
		}
		
		return result;
	}
}
