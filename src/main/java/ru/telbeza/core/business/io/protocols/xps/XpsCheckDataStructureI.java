package ru.telbeza.core.business.io.protocols.xps;

/**
 * Data container on XPS: all data needed to define type and attributes / keys
 * for a database, a Type needed to define same asset in order to check them 
 * with database data. 
 */
public interface XpsCheckDataStructureI {

	/**
	 * Returns the data type name (Business Type of the asset assumed by this 
	 * container
	 * 
	  * @return the data type name
	 */
	public String getBusinessType();
	
	/**
	 * Returns the project name is case of XPS gaia access mode
	 * @return the project name
	 */
	public String getXpsProject();
	
	/**
	 * Return the domain name is case of XPS gaia access mode
	 * @return the domain name
	 */
	public String getDomain();
	
	/**
	 * Key attribute names of the asset.
	 */
	public String[] getAttributesKeyArray();
	
	/**
	 * Number of key attributes.
	 */
	public int getNbAttKey();

	
}
