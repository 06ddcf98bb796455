/*
 * Describes a record schema as an ordered list of AttributeDesc fields, plus an optional
 * per-attribute map of statistics. Fields are classified in two ways: a domain key has the key
 * flag set, and a geometric key is a domain key whose Java type is int or long. Every other field,
 * including a domain key of another type, counts as a descriptive attribute. Index lookups return
 * positions within one of these subsets, counted in list order, and the statistics map stays null
 * until initialiseOrGetStats is called.
 */
package ru.telbeza.core.business.common.data.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DataStructure implements Serializable {

    /**
     * Stays null until initialiseOrGetStats creates it, and is not part of equals or hashCode.
     */
    private Map<String, AttributeStats> attributeStats_;

    /** List de descripteurs d´´attributs. */
    private List<AttributeDesc>         fields_                     = new ArrayList<AttributeDesc>();

    /**
     * Zero-length array passed to toArray only to fix the element type; toArray then allocates a
     * fresh array sized to the list.
     */
    private static AttributeDesc[]      FIELDS_ARRAY_RUNTIME_TYPE   = new AttributeDesc[0];

    public DataStructure()
    {
        attributeStats_ = null;
    }

    /**
     * recupere un descripteur d´´attribut.
     *
     * throws IndexOutOfBoundsException si indice non valide
     */
    public AttributeDesc getField(int index) {
        return fields_.get(index);
    }

    /** nombre de champs declares. */
    public int getNbFields() {
        return fields_.size();
    }

    /** nombre de descripteurs d´´indentifiants geometriques. */
    public int getGeometricKeyCount() {
        // Geometric keys and descriptive attributes split the fields between them, so this count
        // plus getAttributeCount always equals getNbFields.
        return getNbKeysOrAttributes(true);
    }

    // Stats utilities
    public Map<String, AttributeStats> initialiseOrGetStats(){
        if(attributeStats_ == null){
            // Presized to the field count; once created, the same map is returned on each later
            // call.
            attributeStats_ = new HashMap<String, AttributeStats>(fields_.size());
        }

        return attributeStats_;
    }

    public boolean setAttrStats(String name, Map<String,Double> statistics){
        // Statistics are dropped and false is returned until initialiseOrGetStats has created the
        // map.
        if(attributeStats_ == null) return false;

        attributeStats_.put(name, new AttributeStats(statistics));
        return true;
    }

    public Map<String, Double> getAttrStats(String name){
        if(attributeStats_ == null) return null;
        // After initialisation, a name with no stored stats throws NullPointerException here.
        return attributeStats_.get(name).getAttrStatistics();
    }

    public boolean containsStats(String name) {
        if(attributeStats_ == null) return false;
        return attributeStats_.containsKey(name);
    }
    /**
     * nombre de descripteurs d´´identifiants domaniels.
     */
    public int getDomainKeyCount()
    {
        // Counts the key flag alone, so the result can exceed getGeometricKeyCount when keys of a
        // type other than int or long exist.
        int n = 0;
        Iterator < AttributeDesc > it = fields_.iterator();
        while (it.hasNext())
        {
            if ((it.next()).isDomainKey())
            {
                ++n;
            }
        }
        return n;
    }

    /** nombre d´´attributs descriptifs. */
    public int getAttributeCount()
    {
        return getNbKeysOrAttributes(false);
    }


    public AttributeDesc getField(String fieldAttType)
    {
        Iterator < AttributeDesc > it = fields_.iterator();
        while (it.hasNext())
        {
            AttributeDesc f = it.next();
            // Matches on attribute type, not name, and returns the first match; a field whose
            // attribute type is null throws NullPointerException.
            if (f.getAttrType().equals(fieldAttType))
            {
                return f;
            }
        }
        return null;
    }

    public int getFieldIndex(String fieldName)
    {
        int n = fields_.size();
        for (int i = 0; i < n; ++i)
        {
            AttributeDesc f = fields_.get(i);
            // Matches on name and returns the position among all fields, or -1 when none matches.
            if (f.getName().equals(fieldName))
            {
                return i;
            }
        }
        return -1;
    }


    /**
     * return l´´index d´´un attribut Cle geometrique parmi les cles geometriques.
     */
    public int getKeyIndex(AttributeDesc attDesc)
    {
        // i counts only geometric keys, matched by attribute type: for fields [k1 int key, a, k2
        // long key], the descriptor of k2 gives 1, and a descriptor that matches no geometric key
        // gives -1.
        int i = 0;
        Iterator < AttributeDesc > it = fields_.iterator();
        while (it.hasNext())
        {
            AttributeDesc f = it.next();
            if (f.isGeometricKey())
            {
                if (f.getAttrType().equals(attDesc.getAttrType()))
                {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

    /**
     * returne index d´´un attribut descripteur.
     * be careful index is between 0 a nbAttributes
     */
    public int getAttributeIndex(String attrName)
    {
        // Counts only fields that are not geometric keys, matched by name: for fields [k int key,
        // x, y], asking for y gives 1, while asking for k gives -1 because geometric keys are
        // skipped.
        int i = 0;
        Iterator < AttributeDesc > it = fields_.iterator();
        while (it.hasNext())
        {
            AttributeDesc f = it.next();
            if (!f.isGeometricKey())
            {
                if (f.getName().equals(attrName))
                {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

    /**
     * compare deux schemas.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || o.getClass() != this.getClass())
        {
            return false;
        }
        DataStructure other = (DataStructure) o;

        // Order matters: schemas holding the same fields in a different order are unequal, and
        // each pair is compared with AttributeDesc equals.
        AttributeDesc myFields[] = getFields();
        AttributeDesc otherFields[] = other.getFields();

        int myLength = myFields.length;
        int otherLength = otherFields.length;

        if (myLength != otherLength)
        {
            return false;
        }

        for (int i = 0; i < myLength; ++i)
        {
            if (!(myFields[i].equals(otherFields[i])))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines field hashes in list order, as equals compares them, so equal schemas give
        // equal hashes.
        int h = -710308728;
        for (AttributeDesc field: getFields()) {
            h = h * 31 + field.hashCode();
        }
        return h;
    }

    public AttributeDesc[] getGeometricKeyFields()
    {
        // Two passes: the first counts matches to size the array exactly, and the second fills it
        // in list order; getDomainKeyFields and getAttributeFields follow the same pattern.
        int n = 0;
        Iterator < AttributeDesc > it = fields_.iterator();
        while (it.hasNext())
        {
            if ((it.next()).isGeometricKey())
            {
                ++n;
            }
        }

        AttributeDesc[] result = new AttributeDesc[n];
        n = 0;
        it = fields_.iterator();
        while (it.hasNext())
        {
            AttributeDesc f = it.next();
            if (f.isGeometricKey())
            {
                result[n++] = f;
            }
        }

        return result;
    }

    public AttributeDesc[] getDomainKeyFields()
    {
        int n = 0;
        Iterator < AttributeDesc > it = fields_.iterator();
        while (it.hasNext())
        {
            if ((it.next()).isDomainKey())
            {
                ++n;
            }
        }

        AttributeDesc[] result = new AttributeDesc[n];
        n = 0;
        it = fields_.iterator();
        while (it.hasNext())
        {
            AttributeDesc f = it.next();
            if (f.isDomainKey())
            {
                result[n++] = f;
            }
        }

        return result;
    }

    public AttributeDesc[] getAttributeFields()
    {
        int n = 0;
        Iterator < AttributeDesc > it = fields_.iterator();
        while (it.hasNext())
        {
            if (!((it.next()).isGeometricKey()))
            {
                ++n;
            }
        }

        AttributeDesc[] result = new AttributeDesc[n];
        n = 0;
        it = fields_.iterator();
        while (it.hasNext())
        {
            AttributeDesc f = it.next();
            if (!f.isGeometricKey())
            {
                result[n++] = f;
            }
        }

        return result;
    }

    public AttributeDesc[] getFields()
    {
        // Returns a new array on each call, so changing it does not alter the schema;
        // getFieldsList returns the live list instead.
        return fields_.toArray(FIELDS_ARRAY_RUNTIME_TYPE);
    }

    /** return pointeur de la list des descripteurs d´´attributs. */
    public List<AttributeDesc> getFieldsList()
    {
        return fields_;
    }

    public void setFields(AttributeDesc[] fields)
    {
        // Clears first, so a null array leaves the schema empty when addFields then throws
        // NullPointerException.
        fields_.clear();
        addFields(fields);
    }

    public void addFields(AttributeDesc[] fields)
    {
        for (int i = 0; i < fields.length; ++i)
        {
            fields_.add(fields[i]);
        }
    }

    public void addField(AttributeDesc f)
    {
        fields_.add(f);
    }

    public void addField(boolean isKey, String name, Class type)
    {
        // This constructor sets the attribute type equal to the name.
        AttributeDesc f = new AttributeDesc(name, type, isKey);
        addField(f);
    }

    public void addField(boolean isKey, String name, String attType, Class type)
    {
        AttributeDesc f = new AttributeDesc(name, attType, type, isKey);
        addField(f);
    }

    public void addGeometricKey(String name)
    {
        // The int type makes the field a geometric key as well as a domain key.
        addField(true, name, int.class);
    }

    public void addGeometricKey(String name, String keyType)
    {
        addField(true, name, keyType, int.class);
    }

    public void addGeometricKey(String name, String keyType, Class type)
    {
        // A type other than int or long yields a domain key that is not geometric and is counted
        // among the descriptive attributes.
        addField(true, name, keyType, type);
    }

    public void addAttribute(String name, Class type)
    {
        addField(false, name, type);
    }

    public void addAttribute(String attType, String name, Class type)
    {
        AttributeDesc f = new AttributeDesc(name, attType, type, false);
        addField(f);
    }

    private int getNbKeysOrAttributes(boolean keys)
    {
        int n = 0;
        Iterator < AttributeDesc > it = fields_.iterator();
        while (it.hasNext())
        {
            AttributeDesc f = it.next();
            // With keys true this counts geometric keys; with false it counts all other fields.
            if (keys == f.isGeometricKey())
            {
                ++n;
            }
        }
        return n;
    }

    /**
     * imprime Descripteurs d´´Attributs.
     */
    @Override
    public String toString()
    {
        // Each field is rendered with AttributeDesc toString and separated by commas, for example
        // { Key: {id} id [int], Attribute: {v} v [double] }.
        StringBuffer result = new StringBuffer("{ ");
        Iterator<AttributeDesc> it = fields_.iterator();
        while (it.hasNext())
        {
            result.append(it.next());
            if (it.hasNext())
            {
                result.append(", ");
            }
        }
        return result.append(" }").toString();
    }

}
