package ru.telbeza.core.business.io.protocols.xps;

import ru.telbeza.core.business.common.data.structure.AttributeDesc;

/**
 * XPSAttributeDesc
 *
 */
public class XpsAttributeDesc
        implements Comparable<XpsAttributeDesc>
{

    private AttributeDesc attDesc_;
    private int attrid_;
    private String parentKeyID_;
    /** Attribute Information */
    private String attInfo_;
	
    /**
     * Constructor
     */
	public XpsAttributeDesc(
			AttributeDesc attDesc
            , int attrid, String parentKeyID) 
	{
		this.attDesc_ = attDesc;
        this.attrid_ = attrid;
        this.parentKeyID_ = parentKeyID;
	}

    /**
     * Constructor
     * 
     * @param name
     * @param attrType
     * @param classT
     * @param isKey
     * @param attrid
     * @param parentKeyID
     */
    public XpsAttributeDesc(String name, String attrType, Class<?> classT
    		, boolean isKey, int attrid, String parentKeyID) {
        this(new AttributeDesc(name, attrType, classT, isKey), attrid, parentKeyID);
    }

    /**
     * getAttDesc 
     */
    public AttributeDesc getAttDesc() {
        return this.attDesc_;
    }
    
    /**
     * setAttDesc 
     */
    public void setAttDesc(AttributeDesc attDesc) {
        this.attDesc_ = attDesc;
    }

    /**
     * getAttrid 
     */
    public int getAttrid() {
        return attrid_;
    }
    
    /**
     * setAttrid 
     */
    public void setAttrid(int attrid) {
        this.attrid_ = attrid;
    }
    
    /**
     * getAttrType 
     */
    public String getAttrType() {
        return attDesc_.getAttrType();
    }
    
    /**
     * isDomainKey 
     */
    public boolean isDomainKey() {
        return attDesc_.isDomainKey();
    }

    /**
     * getType 
     */
    public Class<?> getType() {
        return attDesc_.getType();
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(XpsAttributeDesc o) {
        // Ordering follows the wrapped AttributeDesc, while equality below uses only attrid, so
        // two descriptors can compare as non-zero yet be equal.
        return attDesc_.compareTo(o.getAttDesc());
    }

    /**
     * getName 
     */
    public String getName() {
        return attDesc_.getName();
    }
    
    /**
     * Indique si l'attribut est une clé geometrique
     * 
     * @return boolean
     */
    public boolean isGeometricKey() {
        return attDesc_.isGeometricKey();
    }

	/**
	 * Return parent key ID (the ident name for info attributes)
	 */
	public String getParentKeyID() {
		return parentKeyID_;
	}

    /**
     * Set the information about the attribute. 
     */
    public void setAttributeInformation(String attInfo) {
        this.attInfo_ = attInfo;
    }
    
	/**
     * Retourne l'information textuelle sur l'element
     */
    public String getAttributeInformation() {
        return attInfo_;
    }
    
	/**
	 * Override 
	 */
	public boolean equals(Object obj){
		// Equality depends only on the attribute id; the name, type and parent key are ignored.
		if(obj instanceof XpsAttributeDesc){
			XpsAttributeDesc attDesc = (XpsAttributeDesc)obj;
			if( attrid_==attDesc.attrid_){
				return true;
			}
		} 
		return false;
	}

	/**
	 * Override 
	 */
	public int hashCode(){
		// Depends only on attrid, matching equals, so equal objects always share a hash.
		int h = 776428101;
		h += 31*attrid_;
		return h;
	}

}
