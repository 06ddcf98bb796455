package ru.telbeza.core.business.io.protocols.uds;

/**
 * Represent a way to organize all attributes lengths through the load.
 * If the attribute has only one length for all load, this container allows to store that length even if number
 * of steps increase. Then, once instances are duplicated using UniversalDataServer, this container allows
 * to store all lengths efficiently.
 * 
 * @ingroup UDS
 */
interface AttributeLengthsContainer {
	
	/**
	 * Get lengths of an attribute at the given step. This will be used to move a one-dimension coefficient
	 * instance to a polar coefficient instance, or the other way.
	 * @param _plane
	 * 		Plane searched.
	 * @return
	 * 		All lengths of the attribute.
	 */
	int getLength(int _plane);
	
	/**
	 * Get all occupied memory
	 * @return
	 * 		The number of attribute instances.
	 */
	int getLengthOfAllInstances();
	
	/**
	 * Indicates if attributes have to be duplicated between all steps (for a same type)
	 * @return
	 * 		true if the container is saturated and cannot add an other item. This means that attributes lengths
	 * 		have been spread to each step for this type.
	 */
	boolean hasToBeDuplicated();
	
}
