/*
 * Filter parameters for the adaptor protocol. getPropertyType describes how each filter property
 * is edited: "Data Type" is a choice among the adaptor formats, and every other property is an
 * operator plus a string. getDBRequest turns the filter into a DBRequest. When a filtering context
 * is present, the request's "Data Type" is derived from that context, and the context itself is
 * stored under FILTERING_CONTEXT_KEY, where AbstractDataBase reads it and then removes it. Without
 * a context, the filter's own "Data Type" value is copied across instead.
 */
package ru.telbeza.core.integration.protocol;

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

/**
 * Defines the necessary parameters for the Adaptor protocol.
 * 
 */
public class AdaptorDBFilter extends DBFilter {


    /**
     * Key under which the FilteringContext travels inside the DBRequest's properties.
     */
    public static final String FILTERING_CONTEXT_KEY = "FILTERING_CONTEXT_KEY";

    @Override
    public PropertyType getPropertyType(String propertyName) {
        PropertyType valueType = null;
        if(propertyName.equals("Data Type")) {
            // The choice list begins with the plural label of TYPE_ALL and then lists each format
            // label of the protocol's valid format group in order, so three formats give four
            // entries.
            IOFormat[]  formats   =  AdaptorProtocol.instance().getValidFormatGroup().getFormats();
            List<IOFormat> formatList = Arrays.asList(formats);
            List<String> labels = new ArrayList<String>(formatList.size() + 1);
            labels.add(BusinessTypes.getPluralLabel("TYPE_ALL"));
            for(int i = 0; i < formatList.size(); i++) {
                labels.add(formatList.get(i).getLabel());
            }
            valueType = PropertyTypes.createMonoselectionPropertyType(labels);
        } else {
            valueType = PropertyTypes.STRING;
        }
        
        // Every property type is wrapped so that its value also carries an operator. Only the
        // plain string type gets a default, MATCHES_PSEUDOREGEX paired with the string type's own
        // default value.
        PropertyType pptype = PropertyTypes.createOperatorValuePropertyType(valueType);
        if(valueType.equals(PropertyTypes.STRING)) {
            pptype.setDefaultValue(new OperatorValue<>(StringOperators.MATCHES_PSEUDOREGEX, valueType.getDefaultValue()));
        }
        return pptype;
    }
    

    
    @Override
    public DBRequest getDBRequest() {
        DBRequest result = new DBRequest();
        // The filter's properties are copied first, so the "Data Type" values set below replace
        // the copied one.
        Config.TransferProperties(this,result);
        FilteringContext context = (FilteringContext)context_;
        if(context != null) {
            Map<String,ElementModelI> selection = 
                context.getSelection("Data Type").getContentMap();
            Map<String,ElementModelI> selectable = null;
            // A non-empty selection takes precedence; otherwise all data types the context offers
            // as selectable are considered.
            if(selection.size() > 0) {
                selectable = selection;
            } else {
                selectable = context.getSelectable("Data Type");
            }
            StringBuffer selectableIDs = new StringBuffer();
            Iterator<String> it = selectable.keySet().iterator();
            int selectableCount = selectable.size();
            // The request is narrowed to one type ID only when exactly one candidate exists. Zero
            // or several candidates, such as two selected types, yield TYPE_ALL, while the context
            // stored below still carries the full selection.
            if(selectableCount == 1) {
                selectableIDs.append(it.next());
            } else {
                selectableIDs.append("TYPE_ALL");
            }
            
            result.setProperty("Data Type", new OperatorValue<>(Comparators.EQUAL_TO, selectableIDs.toString()));
            result.setProperty(FILTERING_CONTEXT_KEY, context);
        } else {
            OperatorValue opVal = 
                (OperatorValue)getProperty("Data Type");
            if (opVal!=null) {
                String dataType = (String)opVal.getValue();
                // A filter whose value has no type chosen is sent as TYPE_ALL. When the "Data
                // Type" property is absent altogether, the request gets no "Data Type" at all.
                if(dataType == null) {
                    dataType = "TYPE_ALL";
                }
                result.setProperty("Data Type", new OperatorValue<>(Comparators.EQUAL_TO, dataType));
            }
        }
        return result;
    }

}
