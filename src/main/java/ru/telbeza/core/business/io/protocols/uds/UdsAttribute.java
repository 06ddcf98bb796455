package ru.telbeza.core.business.io.protocols.uds;

/**
 * Represents generic UDS attribute.
 * 
 */
public class UdsAttribute {

    /**
     * Attribute name.
     */
    private final String name_;

    /**
     * Attribute type.
     */
    private final int type_;

    /**
     * Attribute length.
     */
    private final int length_;

    /**
     * Constructor.
     * @param name Attribute name
     * @param type Attribute type
     * @param length Attribute length
     */
    UdsAttribute(String name, int type, int length) {
        this.name_ = name;
        this.type_ = type;
        this.length_ = length;
    }

    /**
     * Returns attribute type.
     * @return Attribute type
     */
    public int getType() {
        return type_;
    }

    /**
     * Returns Length of attribute.
     * @return Length of attribute.
     */
    public int getLength() {
        return length_;
    }

    /**
     * Returns name of the attribute.
     * @return Name of the attribute
     */
    public String getName() {
        return name_;
    }

    /**
     * Returns text representation of the attributes
     * @return AttributeNameTypeAndLength attribute name, type and a marker when the length is variable.
     */
    public String getAttributeNameTypeAndLength() {
        StringBuilder attributeNameTypeAndLength = new StringBuilder();
        attributeNameTypeAndLength.append(name_);
        attributeNameTypeAndLength.append(" - ").append(getAttributeTypeAsString());
        int attributeLength = this.getLength();
        // A length of -1 marks a variable-length attribute.
        if (-1 == attributeLength) {
            attributeNameTypeAndLength.append(" - variable");
        }
        return attributeNameTypeAndLength.toString();
    }

    /**
     * Returns attributes type as string.
     * @return attributes type as String
     */
    private String getAttributeTypeAsString() {
        String attributeTypeAsString = "";
        // Codes match the CAPI constants in UdsApi. Short (3), text and unknown codes yield an
        // empty string, leaving only "name - " in the summary.
        switch (type_) {
            case 5: {
                attributeTypeAsString = "Integer";
                break;
            }
            case 11: {
                attributeTypeAsString = "Float";
                break;
            }
            case 12: {
                attributeTypeAsString = "Double";
                break;
            }
            case 7: {
                attributeTypeAsString = "Long";
                break;
            }
        }
        return attributeTypeAsString;
    }

}
