/*
 * Filter for Wz database queries whose "Data Type" property defaults to the plural "all" label.
 * getPropertyType offers every property as an operator-value type: Data Type as a single choice
 * among that label and the protocol's valid format labels, other keys by their type in
 * WzDataDescription.PROPERTIES_EXT, and strings otherwise. getDBRequest copies the filter's
 * properties into a request and then rewrites Data Type, either from the filtering context's
 * selection or from the stored value.
 */
package ru.telbeza.core.business.io.protocols.wz;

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

public class WzDBFilter extends DBFilter
{
    public static final String FILTERING_CONTEXT_KEY = "FILTERING_CONTEXT_KEY";
    
    /**
     * Constructor
     */
    public WzDBFilter()
    {
        super();
        
        setProperty("Data Type", new OperatorValue(Comparators.EQUAL_TO, BusinessTypes.getPluralLabel("TYPE_ALL")));
    }
    
    /**
     * Return the PropertyType for the specified key
     *
     * @param key Property key String
     * @return The operator value PropertyType for the key, based on a string type if the key is unknown
     */
    public PropertyType getPropertyType(String key)
    {
        PropertyType valueType = null;
        if (key.equals("Data Type"))
        {
            // The choices are the "all" label first, then each valid format label in order, so the
            // list is sized one larger than the format array.
            IOFormat[] formats = WzProtocol.instance().getValidFormatGroup().getFormats();
            List<IOFormat> list = Arrays.asList(formats);
            List<String> values = new ArrayList<String>(list.size() + 1);
            values.add(BusinessTypes.getPluralLabel("TYPE_ALL"));
            for (int i = 0; i < list.size(); i++)
            {
                values.add(list.get(i).getLabel());
            }
            valueType = PropertyTypes.createMonoselectionPropertyType(values);
        }
        else
        {
            // The first extended property with an equal key supplies the value type.
            for (StaticProperty sp : WzDataDescription.PROPERTIES_EXT) {
                if (sp.key.equals(key)) {
                    valueType = sp.type;
                    break;
                }
            }
        }
        
        // Keys found in neither place are treated as plain strings.
        if (valueType == null)
        {
            valueType = PropertyTypes.STRING;
        }
        
        PropertyType pptype = PropertyTypes.createOperatorValuePropertyType(valueType);
        // Only string-valued properties get a pseudo-regex match default built from the string
        // type's default value.
        if (valueType.equals(PropertyTypes.STRING))
        {
            pptype.setDefaultValue(new OperatorValue(StringOperators.MATCHES_PSEUDOREGEX, valueType.getDefaultValue()));
        }
        
        return pptype;
    }
    
    /**
     * Get the current DBRequest with the filter parameters in it
     *
     * @return The DBRequest
     */
    public DBRequest getDBRequest()
    {
        DBRequest request = new DBRequest();
        // All filter properties are copied first, so the Data Type values set below replace the
        // copied one.
        Config.TransferProperties(this, request);
        
        FilteringContext context = (FilteringContext)context_;
        // When a filtering context is attached it decides the Data Type, ignoring the stored
        // property value.
        if (context != null)
        {
            Map<String, ElementModelI> selectedMap = context.getSelection("Data Type").getContentMap();
            Map<String, ElementModelI> workingMap;
            // An empty selection falls back to every selectable Data Type entry.
            if (selectedMap.size() > 0)
            {
                workingMap = selectedMap;
            }
            else
            {
                workingMap = context.getSelectable("Data Type");
            }
            // Join the IDs with the "||" separator
            StringBuffer selectedIDs = new StringBuffer();
            Iterator<String> iter = workingMap.keySet().iterator();
            // The separator is added only between keys: A, B, C yields "A||B||C", and an empty map
            // yields "".
            int cnt = 0, max = workingMap.size();
            while (iter.hasNext())
            {
                String key = iter.next();
                selectedIDs.append(key);
                cnt++;
                if (cnt < max)
                {
                    selectedIDs.append("||");
                }
            }
            request.setProperty("Data Type", new OperatorValue(Comparators.EQUAL_TO, selectedIDs.toString()));
            // The context itself travels with the request under FILTERING_CONTEXT_KEY.
            request.setProperty(FILTERING_CONTEXT_KEY, context);
        }
        else
        {
            OperatorValue opVal = (OperatorValue)getProperty("Data Type");
            if (opVal != null)
            {
                String dataType = (String)opVal.getValue();
                // A missing value becomes the "TYPE_ALL" key itself, not its plural label.
                if (dataType == null)
                {
                    dataType = "TYPE_ALL";
                }
                // When the property is absent, the request keeps whatever Data Type the earlier
                // transfer copied.
                request.setProperty("Data Type", new OperatorValue(Comparators.EQUAL_TO, dataType));
            }
        }
        
        return request;
    }
}
