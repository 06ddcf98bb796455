package ru.telbeza.core.business.io.protocols.xps;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of an XPS dataset being read or written: its columns (keys first, then attributes) with their names,
 * XPS codes and formats, and its size.
 */
public class XpsDatasetInfo
{
    /** Column formats: their four-character XPS names packed in an int ("INT", "FLT", "DBL", "IN64", "CH16"...) */
    public static final int XpsFMT_INT = 0x494E5400;
    public static final int XpsFMT_FLOAT = 0x464C5400;
    public static final int XpsFMT_DOUBLE = 0x44424C00;
    public static final int XpsFMT_IN64 = 0x494E3634;
    public static final int XpsFMT_CH16 = 0x43483136;
    public static final int XpsFMT_CH32 = 0x43483332;
    public static final int XpsFMT_CH64 = 0x43483634;

    private int nbElements_;
    private int nbKeysAndAttributes_;
    private int geometricKeyCount_;
    private int domainKeyCount_;
    private List<String> attributesName_ = new ArrayList<String>();
    private final List<String> codes_ = new ArrayList<String>();
    private final List<Integer> formats_ = new ArrayList<Integer>();

    /**
     * Pads the list with nulls up to index, so columns can be set in any order. For example,
     * setting index 3 on an empty list gives [null, null, null, value]. A value already at that
     * index is replaced.
     */
    private static <T> void set(List<T> list, T value, int index)
    {
        while (list.size() <= index)
            list.add(null);
        list.set(index, value);
    }

    /** Sets the format (one of the XpsFMT_ values) of the column <code>index</code>. */
    public void addXpsAttributeFormat(int format, int index)
    {
        set(formats_, format, index);
    }

    /** @return the format of the column, 0 if it is not known */
    public int getXpsAttributeFormat(int index)
    {
        // A column past the end of the list, or only padded with null, reads as 0.
        Integer format = index < formats_.size() ? formats_.get(index) : null;
        return format == null ? 0 : format;
    }

    /** Sets the XPS code (the attribute type) of the column <code>index</code>. */
    public void addXpsCodeOfAttribute(String code, int index)
    {
        set(codes_, code, index);
    }

    public String getXpsCodeOFAttribute(int index)
    {
        // A column past the end of the list reads as null, the same as a padded one.
        return index < codes_.size() ? codes_.get(index) : null;
    }

    /** @return the number of columns that have a code */
    public int getNbAttributes()
    {
        // This is the highest code index set plus one, so null entries padding gaps are counted
        // too.
        return codes_.size();
    }

    public void addAttributeName(String name)
    {
        attributesName_.add(name);
    }

    public String getAttributeName(int index)
    {
        // Names are not padded like codes and formats, so an index past the names added throws
        // IndexOutOfBoundsException.
        return attributesName_.get(index);
    }

    public List<String> getAttributesName()
    {
        return attributesName_;
    }

    public void setAttributesName(List<String> names)
    {
        // The given list is kept as is, so later addAttributeName calls add to the caller's list.
        attributesName_ = names;
    }

    /** @return the column of the attribute of that name, -1 if there is none */
    public int getRangeAttributeName(String name)
    {
        // indexOf compares with equals and gives the first column when names repeat.
        return attributesName_.indexOf(name);
    }

    public int getNbElements()
    {
        return nbElements_;
    }

    public void setNbElements(int nbElements)
    {
        nbElements_ = nbElements;
    }

    public int getNbKeysAndAttributes()
    {
        return nbKeysAndAttributes_;
    }

    public void setNbKeysAndAttributes(int nb)
    {
        nbKeysAndAttributes_ = nb;
    }

    public int getGeometricKeyCount()
    {
        return geometricKeyCount_;
    }

    public void setGeometricKeyCount(int count)
    {
        geometricKeyCount_ = count;
    }

    public int getDomainKeyCount()
    {
        return domainKeyCount_;
    }

    public void setDomainKeyCount(int count)
    {
        domainKeyCount_ = count;
    }
}
