package ru.telbeza.core.business.common.data.structure;

/**
 * Attributes declarative principles for attributes describing.
 *
 */
public class AttributeDescConstraint {

    private boolean mandatory_;
    private AttributeDesc attributeDesc_;

    public AttributeDescConstraint(String name, boolean isKey, Class jtype, String attrType, boolean isMandatory) {
        super();

        this.mandatory_ = isMandatory;
        // The descriptor is built with attrType equal to name and then overwritten with the given
        // attrType.
        AttributeDesc field = new AttributeDesc(name, jtype, isKey);
        field.setAttrType(attrType);
        this.attributeDesc_ = field;
    }

    public AttributeDescConstraint(boolean isKey, Class jtype, String attrType, boolean isMandatory) {
        // attrType is passed twice, so the descriptor's name and attrType start out equal.
        this(attrType /*it is used as default for name*/, isKey, jtype, attrType, isMandatory);
    }

    /**
     * @return the attributeDesc
    */
    public AttributeDesc getAttributeDesc() {
        return attributeDesc_;
    }

    /**
     * @return the mandatory
     */
    public boolean isMandatory() {
        return mandatory_;
    }

    /**
     * @param attributeDesc
     *      the attributeDesc to set
     */
    public void setAttributeDesc(AttributeDesc attributeDesc) {
        this.attributeDesc_ = attributeDesc;
    }

    /**
     * @param mandatory
     *      the mandatory to set
     */
    public void setMandatory(boolean mandatory) {
        this.mandatory_ = mandatory;
    }
}
