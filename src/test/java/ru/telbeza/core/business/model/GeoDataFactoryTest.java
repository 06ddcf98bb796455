/*
 * Temporarily switches the key attributes of the shared 3D domain structure to long. It then
 * creates an empty FD data with two keys from that list and checks that the geometry's key types
 * are both long. The finally block sets the keys back to int, so tests that run later use int keys
 * again.
 */
package ru.telbeza.core.business.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.business.common.data.structure.AttributeDescConstraint;

/** An empty data made for a business type and a domain. */
class GeoDataFactoryTest {

	@Test
	void twoLongKeysGetLongStorage() {
		List<AttributeDescConstraint> keys = DataDictionary.getDomainsDataStructure("3D").getAttributesDescConstraintList();
		keys.forEach(k -> k.getAttributeDesc().setType(long.class));
		try {
			SampleSetData data = (SampleSetData) GeoDataFactory.createGeoDataFromType(null, null, "Untitled", "FD", "3D", 2, keys);
			assertArrayEquals(new Class<?>[] { long.class, long.class }, data.getSample(0).getGeometry().getKeysType());
		} finally {
			keys.forEach(k -> k.getAttributeDesc().setType(int.class));
		}
	}
}
