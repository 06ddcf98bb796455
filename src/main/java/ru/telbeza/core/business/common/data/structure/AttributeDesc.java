package ru.telbeza.core.business.common.data.structure;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Class AttributeDesc.
 * ! @brief descrition des attributs
 *
 */
public final class AttributeDesc implements Serializable, Comparable<AttributeDesc> {

    private static final long serialVersionUID = 6861986053810543217L;

    public static enum PropertySort {ATTRTYPE, NAME, FAMILY, DIMENSION, LEGACYNAME};

    /**
     * nom de champ
     */
    private String name_;
    /**
     * type java
     */
    private transient Class<?> type_;
    /**
     * champ est ´´cl´´ ou non
     */
    private boolean isKey_;

    private String legacyName_;

    private String attrType_;

    private String family_;

    private String dimension_;

    /**
     * The sort key is static, so it is shared by every instance and every thread; it stays set to
     * whatever the last sortAttributesList call chose.
     */
    private static PropertySort property_ = PropertySort.NAME;

    /**
     * Проводим сортировку AttDescList по указанному параметру at
     *
     * @param attDescList
     * @param property
     *            - параметр, по которому следует провести сортировку
     */
    public static void sortAttributesList(List<AttributeDesc> attDescList, PropertySort property) {
        // Setting the shared key and then sorting are two separate steps, so two concurrent sorts
        // with different keys can interfere with each other.
        AttributeDesc.property_ = property;
        Collections.sort(attDescList);
    }

    @Override
    public int hashCode() {
        // The hash mixes name, attrType, legacyName and isKey but not type_, so descriptors that
        // differ only in Java type share a hash while equals tells them apart.
        int h = 810543217;
        if (name_ != null)
            h = h * 31 + name_.hashCode();
        if (attrType_ != null)
            h = h * 31 + attrType_.hashCode();
        if (legacyName_ != null)
            h = h * 31 + legacyName_.hashCode();
        h = h * 31 + Boolean.valueOf(isKey_).hashCode();
        return h;
    }
    /**
     * constructeur du descripteur d´´attributs.
     * Il faut initialiser les 3 champs de la classe.
     */
    public AttributeDesc(String name, Class<?> type, boolean isKey) {
        // Here attrType defaults to the name, while family and dimension become empty strings and
        // legacyName stays null.
        this("", name, name, type, "", isKey, null);
    }

    public AttributeDesc(String name, String attType, Class<?> type, boolean isKey) {
        this("", name, attType, type, "", isKey, null);
    }

    public AttributeDesc(String name, Class<?> type, boolean isKey, String legacyName) {
        this("", name, name, type, "", isKey, legacyName);
    }

    public AttributeDesc(String family, String name, String attType, Class<?> type, String dimension,
            boolean isKey, String legacyName) {
        this.family_ = family;
        this.name_ = name;
        this.attrType_ = attType;
        this.type_ = type;
        this.dimension_ = dimension;
        this.isKey_ = isKey;
        this.legacyName_ = legacyName;
    }

    @Override
    public boolean equals(Object other) {
        if (other != null) {
			if (this == other) {
				return true;
			}
            if (other instanceof AttributeDesc) {
                AttributeDesc attr = (AttributeDesc) other;
                // Each field is compared as either both null or equal. On the other side isKey_ is
                // read through isDomainKey().
                if ((name_==attr.getName() || (name_ != null && name_.equals(attr.getName()))) &&
                    (type_==attr.getType() || (type_ != null && type_.equals(attr.getType())))	&&
                    (attrType_==attr.getAttrType() || (attrType_ != null && attrType_.equals(attr.getAttrType()))) &&
                    (legacyName_==attr.getLegacyName() || (legacyName_ != null && legacyName_.equals(attr.getLegacyName()))) &&
                    isKey_ == attr.isDomainKey()) {
                    return true;
                        }
            }
            return false;
        }else {
            return false;
        }
    }
    /**
     * return boolean si le champ est un champ ´´cl´´ geometrique.
     * une cl´´ geometrique est un entier de facon absolue.
     */
    public boolean isGeometricKey() {
        int.class.equals(type_); long.class.equals(type_);
        // A field is a geometric key only when it is flagged as a key and its type is int or long.
        // A null type_ is not a geometric key.
        return (isKey_ && (int.class.equals(type_) || long.class.equals(type_)));
    }
    /**
     * return boolean si le champ est un champ ´´cl´´.
     */
    public boolean isDomainKey() {
        return isKey_;
    }
    /**
     * seter on IsKey;
     */
    public void setKey(boolean isKey) {
        this.isKey_ = isKey;
    }

    /**
     * return le nom de champ
     */
    public String getName() {
        return name_;
    }
    /**
     * seter sur le champs de nom.
     */
    public void setName(String name) {
        this.name_ = name;
		// attrType is filled from the name only when it is still null; an existing attrType is
		// kept.
		if (attrType_ == null) {
			attrType_ = name_;
		}
    }

    /**
     * recupere le type java
     */
    public Class<?> getType() {
        return type_;
    }
    /**
     * seter sur le type java
     */
    public void setType(Class<?> type) {
        this.type_ = type;
    }

    /**
     * return la chaine de caractere describent l´´attribut
     */
    @Override
    public String toString() {
        return (isKey_ ? "Key: " : "Attribute: ") + "{" + attrType_ + "} " + name_ +" [" + type_ + "]";
    }
    /* getters and setters for LegacyName */
    public String getLegacyName() {
        return legacyName_;
    }
    public void setLegacyName(String legacyName) {
        this.legacyName_ = legacyName;
    }
    /* getters and setters for AttrType */
    public String getAttrType() {
        return attrType_;
    }
    public void setAttrType(String attrType) {
        this.attrType_ = attrType;
    }
    /* getters and setters for Family */
    public String getFamily() {
        return family_;
    }
    public void setFamily(String family) {
        this.family_ = family;
    }
    /* getters and setters for Dimension */
    public String getDimension() {
        return dimension_;
    }
    public void setDimension(String dimension) {
        this.dimension_ = dimension;
    }

	@Override
	public int compareTo(AttributeDesc attDesc) {
		// The other comparisons throw NullPointerException when the chosen property is null on either
		// side. A LEGACYNAME sort places descriptors without a legacy name first.
		if (property_.equals(PropertySort.NAME)) {
			return getName().compareTo(attDesc.getName());
		}

		if (property_.equals(PropertySort.FAMILY)) {
			return getFamily().compareTo(attDesc.getFamily());
		}

		if (property_.equals(PropertySort.ATTRTYPE)) {
			return getAttrType().compareTo(attDesc.getAttrType());
		}

		if (property_.equals(PropertySort.DIMENSION)) {
			return getDimension().compareTo(attDesc.getDimension());
		}
		if (property_.equals(PropertySort.LEGACYNAME)) {
			String a = getLegacyName(), b = attDesc.getLegacyName();
			if (a == null || b == null) {
				return a == b ? 0 : (a == null ? -1 : 1);
			}
			return a.compareTo(b);
		}
		// This is reached only if property_ is null-free and matches none of the keys above;
		// returning 1 both ways does not give a consistent ordering.
		return 1;
	}

}
