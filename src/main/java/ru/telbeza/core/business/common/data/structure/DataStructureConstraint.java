/*
 * Keeps an ordered list of AttributeDescConstraint entries, each pairing an AttributeDesc with a
 * mandatory flag. The convenience overloads build an entry from loose arguments and add it. The
 * list is exposed both as a new array and as the live list.
 */
package ru.telbeza.core.business.common.data.structure;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * security for read/write structure.
 * We separate strictly the definition of a DataStraucture of this securecontrol.
 *
 */
public class DataStructureConstraint {
    private static Logger LOGGER = Logger.getLogger(DataStructureConstraint.class);
    private static AttributeDescConstraint[] CONSTRAINT_ARRAY_RUNTIME_TYPE = new AttributeDescConstraint[0];

    private List<AttributeDescConstraint> adConstraintList_ = new ArrayList<AttributeDescConstraint>();

    /**
     * empty constructor
     */
    public DataStructureConstraint(){
        super();
    }


    public void addADConstraint(AttributeDescConstraint adConst){
        adConstraintList_.add(adConst);
    }

    public void addADConstraint(boolean isMandatory, String attrType, boolean isKey, String name, Class jtype){
        // If building the constraint throws IllegalArgumentException, the error is logged and
        // nothing is added, so the caller sees no exception.
        AttributeDescConstraint f = null;
        try {
        f = new AttributeDescConstraint(name, isKey, jtype, attrType, isMandatory);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Bad arguments", e);
            return;
        }
        this.addADConstraint(f);
    }

    public void addADConstraint(boolean isMandatory, String attrType, boolean isKey, Class jtype){
        AttributeDescConstraint f = null;
        try {
            // Without a name argument, the attribute type is also used as the descriptor's name.
            f = new AttributeDescConstraint(isKey, jtype, attrType, isMandatory);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Bad arguments", e);
            return;
        }
        this.addADConstraint(f);
    }


    public AttributeDescConstraint getADConstraint(int index){
        return adConstraintList_.get(index);
    }

    /** nombre de champs definis. */
    public int getNbFields() {
        return adConstraintList_.size();
    }

    /** Renvoie un tableau de ADConstraints */
    public AttributeDescConstraint[] getAttributesDescConstraint() {
        return adConstraintList_.toArray(CONSTRAINT_ARRAY_RUNTIME_TYPE);
    }

    /** return list ADConstraints */
    public List<AttributeDescConstraint> getAttributesDescConstraintList() {
        // Live list: changes made through it affect this object, unlike the array returned by
        // getAttributesDescConstraint.
        return adConstraintList_;
    }


}
