/*
 * Holds one Statistics object per attribute descriptor and hands the descriptors back in the order
 * they were first added, with the map as the only state.
 */
package ru.telbeza.core.business.io.protocols.tango;

import java.util.Iterator;
import java.util.LinkedHashMap;

import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.io.protocols.xps.Statistics;

/**
 * Statistics of a Tango data set, kept per attribute in insertion order.
 */

public class TangoStatistics {

	private LinkedHashMap<AttributeDesc,Statistics> map; 
	
	public TangoStatistics() {
		map = new LinkedHashMap<AttributeDesc,Statistics>();
	}
	
	public void addStatistics(AttributeDesc attDesc, Statistics stats){
		// Adding a descriptor that is already present replaces its statistics but keeps its
		// original place in the iteration order.
		this.map.put(attDesc, stats);
	}
	
	public Statistics getStatistics(AttributeDesc attDesc){
		// Returns null when no statistics were added for this descriptor.
		return this.map.get(attDesc);
	}
	
	public Iterator<AttributeDesc> getKeysIterator(){
		return this.map.keySet().iterator();
	}
	
}
