/*
 * Keeps statistics per attribute in insertion order; adding an existing key replaces its value but
 * keeps its place. asMap returns the live map, so edits through it show in the other methods.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.foundation.common.config.ConfigI;

public class XpsStatistics {

	private Map<AttributeDesc, ConfigI> map = new LinkedHashMap<AttributeDesc, ConfigI>();

	public void addStatistics(AttributeDesc attDesc, Statistics stats) {
		map.put(attDesc, stats);
	}
	
	public ConfigI getStatistics(AttributeDesc attDesc) {
		return map.get(attDesc);
	}
	
	public Iterator<AttributeDesc> getKeysIterator() {
		return map.keySet().iterator();
	}
	
	public Map<AttributeDesc, ConfigI> asMap() {
		return map;
	}
}
