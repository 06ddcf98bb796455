package ru.telbeza.core.business.io.protocols.xps;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.foundation.common.Status;

/**
 * Structure of an XPS table or view: its fields with their XPS attribute ids and parent keys.
 * {@link #extractDataStructure()} gives the plain {@link DataStructure}.
 */
public class XpsDataStructure
{
    /**
     * Insertion order is kept and becomes the field order of the extracted DataStructure.
     */
    private final List<XpsAttributeDesc> fields_ = new ArrayList<XpsAttributeDesc>();

    public void addField(XpsAttributeDesc field)
    {
        fields_.add(field);
    }

    public void addField(boolean isKey, String name, String attType, Class<?> type, int attrid, String parentKeyID)
    {
        addField(new XpsAttributeDesc(name, attType, type, isKey, attrid, parentKeyID));
    }

    /** Adds an int key. */
    public void addGeometricKey(String name, String attType, int attrid, String parentKeyID)
    {
        // Geometric keys are always int-typed key fields.
        addField(true, name, attType, int.class, attrid, parentKeyID);
    }

    public void addAttribute(String attType, String name, Class<?> type, int attrid, String parentKeyID)
    {
        addField(false, name, attType, type, attrid, parentKeyID);
    }

    /**
     * @return the first field of that attribute type, null if there is none
     */
    public XpsAttributeDesc getField(String attType)
    {
        // With several fields of one attribute type, the earliest added wins; a null attType
        // throws.
        for (XpsAttributeDesc field : fields_)
            if (attType.equals(field.getAttrType()))
                return field;
        return null;
    }

    /** @return the live list of the fields */
    public List<XpsAttributeDesc> getFieldsList()
    {
        return fields_;
    }

    public XpsAttributeDesc[] getDomainKeyFields()
    {
        List<XpsAttributeDesc> keys = new ArrayList<XpsAttributeDesc>();
        for (XpsAttributeDesc field : fields_)
            if (field.isDomainKey())
                keys.add(field);
        // Fields marked as keys, in insertion order; an empty array if there are none.
        return keys.toArray(new XpsAttributeDesc[0]);
    }

    /** @return true if the structure holds a field of the same attribute id */
    public boolean contains(XpsAttributeDesc field)
    {
        return fields_.contains(field);
    }

    /**
     * Removes a field that is not a key.
     */
    public Status removeAttribute(XpsAttributeDesc field)
    {
        // Keys are refused before the lookup, so a key reports ILLEGAL_PARAMETER even when absent.
        if (field.isDomainKey())
            return Status.fromErrorType("Cannot remove the key " + field.getName(),
                    Status.ILLEGAL_PARAMETER);
        // Only the first equal field is removed.
        if (!fields_.remove(field))
            return Status.fromErrorType("No attribute " + field.getName() + " in the structure", Status.RESOURCE_NOT_FOUND);
        return Status.fromSuccess();
    }

    /** @return a DataStructure of the same fields */
    public DataStructure extractDataStructure()
    {
        DataStructure structure = new DataStructure();
        for (XpsAttributeDesc field : fields_)
        {
            structure.addField(field.getAttDesc());
        }
        return structure;
    }
}
