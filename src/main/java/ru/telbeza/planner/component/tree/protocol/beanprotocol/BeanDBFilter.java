/*
 * Holds the search criteria for the bean protocol database and turns them into a DBRequest. The
 * constructor seeds the data type and data name criteria with a pseudo-regex match on an empty
 * string. getDBRequest copies every filter property into a fresh request and adds the filtering
 * context when one is set. getPropertyType tells editors what kind of value each property takes,
 * offering the known types as a single choice when a types list was given.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.util.List;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.operators.StringOperators;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DBRequest;

/**
 * Filter for the bean protocol database.
 */
public class BeanDBFilter extends DBFilter {

    // UID for filtering context input for DBRequest
    final public static String FILTERING_CONTEXT_KEY = "FILTERING_CONTEXT_KEY";

    /**
     * Data types offered as a mono-selection PropertyType for the DATA_TYPE filter.
     */
    private List<String> _types;

    public BeanDBFilter(List<String> types) {
        super();
        // The list is kept by reference, so later changes to the caller's list show up in the data
        // type choices built by getPropertyType.
        _types = types;

        setProperty(
            BeanDataDescription.DATA_TYPE_KEY,
            new OperatorValue<String>(StringOperators.MATCHES_PSEUDOREGEX, "")
        );

        setProperty(
            BeanDataDescription.DATA_NAME_KEY,
            new OperatorValue<String>(StringOperators.MATCHES_PSEUDOREGEX, "")
        );
    }

    @Override
    public DBRequest getDBRequest() {
        final DBRequest result = new DBRequest();
        Config.TransferProperties(this, result);

        // context_ is inherited from the base filter and the cast assumes it holds a
        // FilteringContext. It is added under FILTERING_CONTEXT_KEY only when non-null, so
        // requests built without a context carry no such key.
        final FilteringContext context = (FilteringContext)context_;
        if(context != null)
            result.setProperty(FILTERING_CONTEXT_KEY, context);

        return result;
    }

    @Override
    public PropertyType getPropertyType(String propertyName) {
        PropertyType valueType;
        // With a types list, the data type criterion becomes a pick among those types. Every other
        // property, and the data type when _types is null, takes a free string. Either way the
        // result is wrapped as an operator-value type, matching the OperatorValue objects set in
        // the constructor.
        if(_types != null  &&  propertyName.equals(BeanDataDescription.DATA_TYPE_KEY)) {
            valueType = PropertyTypes.createMonoselectionPropertyType(_types);
        }else{
            valueType = PropertyTypes.STRING;
        }

        return PropertyTypes.createOperatorValuePropertyType(valueType);
    }
}
