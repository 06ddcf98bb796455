/*
 * Describes each free key of a geometry as an integer property whose range is that key's bounds,
 * so the key's value can be chosen as a config property. getPropertyType asks the geometry for the
 * named key's bounds and, for regular geometries with one or two keys, takes the step from the key
 * with that name.
 */
package ru.telbeza.core.component.sampleviewer;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry2D;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * Type to configure free keys
 */
public class FreeKeysConfig extends Config {
    private static final Logger LOGGER = Logger.getLogger(FreeKeysConfig.class);

    private Geometry geometry_;

    /**
     * Creates config with given geometry
     */
    public FreeKeysConfig(Geometry g)
    {
        geometry_ = g;
    }

    @Override
    public PropertyType getPropertyType(String propertyName)
    {
        int[] bounds = geometry_.getKeyBounds(propertyName);
        // A name the geometry cannot bound falls back to the base config's property type.
        if(bounds == null) {
            LOGGER.error("Failed to get bounds of key '" + propertyName + "'");
            return super.getPropertyType(propertyName);
        }

        // Irregular geometries, names that match no key, and regular geometries with other key
        // counts keep step 1. For example, a regular 2D geometry whose key2 has step 4 and bounds
        // 0..100 gives a range of 0 to 100 with step 4 for key2's name.
        int step = 1;  // for irregular geometry
        if (geometry_.isRegular()) {
            if (geometry_.getNbKeys() == 2) {
                // The cast relies on every regular two-key geometry being a RegularGeometry2D (and
                // every regular one-key geometry a RegularGeometry1D below). Any other class
                // throws ClassCastException.
                RegularGeometry2D rg2d = (RegularGeometry2D)geometry_;
                if (rg2d.getKey1Name().equals(propertyName)) {
                    step = rg2d.getKey1Step();
                } else if (rg2d.getKey2Name().equals(propertyName)) {
                    step = rg2d.getKey2Step();
                }
            } else  if (geometry_.getNbKeys() == 1) {
                RegularGeometry1D rg1d = (RegularGeometry1D)geometry_;
                if (rg1d.getKeyName().equals(propertyName)) {
                    step = rg1d.getKeyStep();
                }
            }
        }

        return PropertyTypes.createIntegerInRangePropertyType(bounds[0], bounds[1], step);
    }
}
