package ru.telbeza.core.component.sampleviewer;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * Type to configure fields to display along each axis.
 */
public class DisplayConfig extends Config {
    private static final Logger LOGGER = Logger.getLogger(DisplayConfig.class);

    public static final String X_AXIS = "X axis";
    public static final String Y_AXIS = "Y axis";

    private List fields_;  // fields AttributeDesc set

    /**
     * Creates config with given fields and initial values taken from
     * the first fields.
     * 
     * @param fields DSAttributes that are the property's allowed
     *     values. Must not be null.
     * 
     */
    public DisplayConfig(List fields)
    {
        // The list is kept by reference and also serves as the allowed-value set for both axis
        // properties.
        fields_ = fields;

        if(fields.size() > 0) {
            Iterator it = fields.iterator();

            // With two or more fields the first goes on X and the second on Y; later fields are
            // only selectable.
            if(fields.size() > 1) {
                setProperty(X_AXIS, it.next());
                setProperty(Y_AXIS, it.next());
            } else {  // single field
                Object field = it.next();
                setProperty(X_AXIS, field);
                // The only field goes on both axes.
                setProperty(Y_AXIS, field);
            }
        } else {
            // Neither axis property is set here, so both getters return whatever Config yields for
            // an unset property.
            LOGGER.error("Cannot display empty data");
        }
    }

    @Override
    public PropertyType getPropertyType(String propertyName)
    {
        // Both axes offer the same single-choice list of fields; any other name falls back to
        // Config.
        if (propertyName.equals(X_AXIS)) {
            return PropertyTypes.createMonoselectionPropertyType(fields_);
        } else if (propertyName.equals(Y_AXIS)) {
            return PropertyTypes.createMonoselectionPropertyType(fields_);
        } else {
            return super.getPropertyType(propertyName);
        }
    }

    public AttributeDesc getFieldOnX() {
        return (AttributeDesc)getProperty(X_AXIS);
    }

    public AttributeDesc getFieldOnY() {
        return (AttributeDesc)getProperty(Y_AXIS);
    }

    public void setFieldOnX(AttributeDesc f) {
        setProperty(X_AXIS, f);
    }

    public void setFieldOnY(AttributeDesc f) {
        setProperty(Y_AXIS, f);
    }
}
