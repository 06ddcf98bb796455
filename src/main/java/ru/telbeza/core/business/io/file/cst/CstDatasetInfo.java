/*
 * Keeps dataset properties such as sample rate, length, first time and the data structure in a
 * SampleSetMetaData map, next to a separate element count. Every structure query goes through
 * getDataStructure, which stores an empty DataStructure under "Data structure" the first time none
 * is present, so counts and field arrays come back empty instead of null. AppCstReader fills the
 * map through setProperty, placing its own structure under that same key.
 */
package ru.telbeza.core.business.io.file.cst;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * Class to pass dataset informations from IO to UI
 */
public class CstDatasetInfo {

    /**
     * These strings are used as property names in setProperty and getProperty.
     */
    public static String SAMPLE_RATE = "SampleRate";
    public static String LENGHT = "Length";
    public static String FIRST_TIME = "FirstTime";
    private static final Logger LOGGER = Logger.getLogger(CstDatasetInfo.class);
    private int nbElements_ = 0;
    private SampleSetMetaData metaData_ = new SampleSetMetaData();

    
    public DataStructure getDataStructure() {
        // When no structure has been stored, a new empty one is created and stored. Additions
        // made to it through addAttributeName or addKeyAttributeName are therefore kept.
        DataStructure ds = (DataStructure)metaData_.getProperty("Data structure");
        if (ds == null) {
            ds = new DataStructure();
            metaData_.setProperty("Data structure", ds);
        }
        return ds;
    }

    public Object getProperty(String name) {
        return metaData_.getProperty(name);
    }
    
    public void setProperty(String name, Object value) {
        metaData_.setProperty(name, value);
    }

    public int getNbKeysAndAttributes() {
        return getDataStructure().getNbFields();
    }

    public int getGeometricNbKeys() {
        // Counts only the fields added as geometric keys, for example through addKeyAttributeName
        // or DataStructure.addGeometricKey.
        return getDataStructure().getGeometricKeyCount();
    }

    public void setNbKeysAndAttributes(int nbAttributes) {
    }

    public AttributeDesc[] getAttributes() {
        return getDataStructure().getFields();
    }

    public AttributeDesc[] getGeometricKeys() {
        return getDataStructure().getGeometricKeyFields();
    }

    /**
     * Kept apart from the data structure; AppCstReader sets it to 64.
     */
    public int getNbElements() {
        return nbElements_;
    }

    public void setNbElements(int nbElements) {
        nbElements_ = nbElements;
    }

    /**
     * A name that already exists is ignored, whatever its type. Type code 1 maps to int, 2 to
     * float and 3 to double; any other code falls back to int.
     */
    public void addAttributeName(String name, int type) {
        LOGGER.debug("addAttributeName with the name: " + name);
        AttributeDesc attr_desc = getDataStructure().getField(name);
        if (attr_desc == null) {
             if (type == 1) {
                getDataStructure().addAttribute(name, int.class);
            } else if (type == 2) {
                getDataStructure().addAttribute(name, float.class);
            } else if (type == 3) {
                getDataStructure().addAttribute(name, double.class);
            } else {
                getDataStructure().addAttribute(name, int.class);
            }
        }
    }

    public void addKeyAttributeName(String name, int type) {
        // TODO set a geometric key with the type
        AttributeDesc attr_desc  = getDataStructure().getField(name);
        LOGGER.debug("addKeyAttributeName with the name: " + name);
        // As in addAttributeName, a name already present as any field is not added again.
        if (attr_desc == null) {
            getDataStructure().addGeometricKey(name, name);
        }
    }
}
