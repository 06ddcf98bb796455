/*
 * Filter for a Libris database that describes each property as an operator plus a value and turns
 * itself into a DBRequest. Users pick data types by their plural labels. getDBRequest copies every
 * property and then swaps the chosen label for its type ID, so the request carries IDs rather than
 * labels. Property value types depend only on the property name.
 */
package ru.telbeza.core.business.io.protocols.libris;

import java.util.Arrays;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.operators.Comparators;
import ru.telbeza.core.foundation.common.property.operators.StringOperators;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DBRequest;

/**
 * The class to construct a filter for Libris database
 */
public class LibrisDBFilter extends DBFilter {

    /**
     * Constructs a new <code>LibrisDBFilter</code> object
     */
    public LibrisDBFilter() {
        super();
        // By default the filter matches the plural label of TYPE_ALL with EQUAL_TO.
        setProperty(
                "Data Type",
                new OperatorValue(Comparators.EQUAL_TO, BusinessTypes.getPluralLabel("TYPE_ALL"))
        );
    }

    public PropertyType getPropertyType(String propertyName) {
        PropertyType valueType;
        // Value types by name: Data Type is a single choice among the plural labels, Size is a
        // long, Modification Date is a date-time, and any other name is a string.
        if (propertyName.equals("Data Type"))
            valueType = PropertyTypes.createMonoselectionPropertyType(
                    Arrays.asList(BusinessTypes.getTypePluralLabels()));
        else if (propertyName.equals("Size"))
            valueType = PropertyTypes.LONG;
        else if (propertyName.equals("Modification Date"))
            valueType = PropertyTypes.DATE_TIME;
        else
            valueType = PropertyTypes.STRING;

        PropertyType pptype = PropertyTypes.createOperatorValuePropertyType(valueType);
        // Only string properties get a default, which pairs MATCHES_PSEUDOREGEX with the string
        // type's own default value.
        if (valueType.equals(PropertyTypes.STRING))
            pptype.setDefaultValue(new OperatorValue(
                    StringOperators.MATCHES_PSEUDOREGEX,
                    valueType.getDefaultValue()
            ));
        return pptype;
    }

    public DBRequest getDBRequest() {
        DBRequest result = new DBRequest();
        // All filter properties are copied first, so the Data Type entry set below overwrites the
        // copied label; without a Data Type property the copy stays as it is.
        Config.TransferProperties(this, result);

        OperatorValue opVal = (OperatorValue) getProperty("Data Type");
        if (opVal != null) {
            String geoType = (String) opVal.getValue();
            // A null value stands for TYPE_ALL. Otherwise the plural label is mapped back to its
            // type ID. The operator is always set to EQUAL_TO, whatever operator was chosen.
            if (geoType == null)
                geoType = "TYPE_ALL";
            else
                geoType = BusinessTypes.findIDbyPluralLabel(geoType);
            result.setProperty("Data Type", new OperatorValue(Comparators.EQUAL_TO, geoType));
        }

        return result;
    }
}
