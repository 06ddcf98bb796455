package ru.telbeza.core.business.common.data.geometry;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * An abstract 3D geometry.
 */
public abstract class Geometry3D extends Geometry {
	private static Logger LOGGER = Logger.getLogger(Geometry3D.class);
	
	/** Description of the 3D geometry's first key */
	protected AttributeDesc key1Description_ = new AttributeDesc(
			null, long.class, true);

	/** Description of the 3D geometry's second key */
	protected AttributeDesc key2Description_ = new AttributeDesc(
			null, long.class, true);

	/** Description of the 3D geometry's third key */
	protected AttributeDesc key3Description_ = new AttributeDesc(
			null, long.class, true);


	/**
	 * Get the name of the first key (used in data structures).
	 * 
	 * @return the first key name
	 */
	public String getKey1Name() {
		return key1Description_.getName();
	}

	/**
	 * Get the name of the second key (used in data structures).
	 * 
	 * @return the second key name
	 */
	public String getKey2Name() {
		return key2Description_.getName();
	}

	/**
	 * Get the name of the third key (used in data structures).
	 * 
	 * @return the third key name
	 */
	public String getKey3Name() {
		return key3Description_.getName();
	}


	/**
	 * Set the names of the 3D geometry keys (used in data structures).
	 * 
	 * @param key1Name
	 *            the first key's new name
	 * @param key2Name
	 *            the second key's new name
	 * @param key3Name
	 *            the third key's new name
	 */
	public void setKeyNames(final String key1Name, final String key2Name,
			final String key3Name) {
		key1Description_.setName(key1Name);
		key2Description_.setName(key2Name);
		key3Description_.setName(key3Name);
	}


	/**
	 * Get the first key's legacy external name (i.e. the name from an external
	 * file).
	 * 
	 * @return the first key's legacy name
	 */
	public String getLegacyKey1Name() {
		return key1Description_.getLegacyName();
	}

	/**
	 * Get the second key's legacy external name (i.e. the name from an external
	 * file).
	 * 
	 * @return the second key's legacy name
	 */
	public String getLegacyKey2Name() {
		return key2Description_.getLegacyName();
	}

	/**
	 * Get the third key's legacy external name (i.e. the name from an external
	 * file).
	 * 
	 * @return the third key's legacy name
	 */
	public String getLegacyKey3Name() {
		return key3Description_.getLegacyName();
	}


	/**
	 * Set the legacy names of the 3D geometry keys.
	 * 
	 * @param key1Name
	 *            the first key's legacy name
	 * @param key2Name
	 *            the second key's legacy name
	 * @param key3Name
	 *            the third key's legacy name
	 */
	public void setLegacyKeyNames(final String key1Name,
			final String key2Name, final String key3Name) {
		key1Description_.setLegacyName(key1Name);
		key2Description_.setLegacyName(key2Name);
		key3Description_.setLegacyName(key3Name);
	}

	/**
	 * Get the first key's attribute type.
	 * 
	 * @return the first key's attribute type
	 */
	public String getAttributeTypeKey1() {
		return key1Description_.getAttrType();
	}

	/**
	 * Get the second key's attribute type.
	 * 
	 * @return the second key's attribute type
	 */
	public String getAttributeTypeKey2() {
		return key2Description_.getAttrType();
	}

	/**
	 * Get the third key's attribute type.
	 * 
	 * @return the third key's attribute type
	 */
	public String getAttributeTypeKey3() {
		return key3Description_.getAttrType();
	}


	/**
	 * Set the attribute types of the 3D geometry keys.
	 * 
	 * @param attTypeKey1
	 *            the first key's new attribute type
	 * @param attTypeKey2
	 *            the second key's new attribute type
	 * @param attTypeKey3
	 *            the third key's new attribute type
	 */
	public void setAttributeTypeKeys(final String attTypeKey1,
			final String attTypeKey2, final String attTypeKey3) {
		key1Description_.setAttrType(attTypeKey1);
		key2Description_.setAttrType(attTypeKey2);
		key3Description_.setAttrType(attTypeKey3);
	}


	/**
	 * Get the minimum for the first key.
	 * 
	 * @return the first key's minimum
	 */
	public abstract int getMinKey1();

	/**
	 * Get the minimum for the first key (of a 3D geometry) as a long.
	 * 
	 * @return the first key's minimum
	 */
	public abstract long getLongMinKey1();

	/**
	 * Get the maximum for the first key.
	 * 
	 * @return the first key's maximum
	 */
	public abstract int getMaxKey1();

	/**
	 * Get the maximum for the first key (a long) of a 3D geometry.
	 * 
	 * @return the first key's maximum
	 */
	public abstract long getLongMaxKey1();

	/**
	 * Get the minimum for the second key.
	 * 
	 * @return the second key's minimum
	 */
	public abstract int getMinKey2();

	/**
	 * Get the minimum for the second key (as a long) of a 3D
	 * geometry.
	 * 
	 * @return the second key's minimum
	 */
	public abstract long getLongMinKey2();

	/**
	 * Get the maximum for the second key.
	 * 
	 * @return the second key's maximum
	 */
	public abstract int getMaxKey2();

	/**
	 * Get the maximum for the second key (as a long) of a 3D
	 * geometry.
	 * 
	 * @return the second key's maximum
	 */
	public abstract long getLongMaxKey2();

	/**
	 * Get the minimum for the third key.
	 * 
	 * @return the third key's minimum
	 */
	public abstract int getMinKey3();

	/**
	 * Get the minimum for the third key (as a long) of a 3D
	 * geometry.
	 * 
	 * @return the third key's minimum
	 */
	public abstract long getLongMinKey3();

	/**
	 * Get the maximum for the third key.
	 * 
	 * @return the third key's maximum
	 */
	public abstract int getMaxKey3();

	/**
	 * Get the maximum for the third key (as a long) of the geometry.
	 * 
	 * @return the third key's maximum
	 */
	public abstract long getLongMaxKey3();


	/**
	 * Get the number of indexes with the same first key value.
	 * 
	 * @param keyValue
	 *            the first key value (as a long)
	 * @return the number of indexes with the same first key value
	 */
	public abstract int getNbValuesForKey1(final long keyValue);

	/**
	 * Get the number of indexes with the same second key value.
	 * 
	 * @param keyValue
	 *            the second key value (as a long)
	 * @return the number of indexes with the same second key value
	 */
	public abstract int getNbValuesForKey2(final long keyValue);

	/**
	 * Get the index corresponding to the specified first key value.<br/>
	 * Not supported here: always returns -1.
	 * 
	 * @param key
	 *            a first key value
	 * 
	 * @return -1
	 */
	@Override
	public long indexOf(final long key) {
		// A 3D geometry cannot be addressed by one or two keys, so single- and two-key lookups
		// always report not found.
		return -1;
	}

	/**
	 * Get the index corresponding to the specified first and second key values.<br/>
	 * Not supported here: always returns -1.
	 * 
	 * @param key1
	 *            a first key value
	 * @param key2
	 *            a second key value
	 * 
	 * @return -1
	 */
	@Override
	public long indexOf(final long key1, final long key2) {
		return -1;
	}


	/**
	 * Try to make the 3D geometry grow in order to include the specified
	 * geometric key value.
	 * Defined only for compatibility purposes, this method actually does
	 * nothing.
	 * 
	 * @param key
	 *            the value to add to the geometry
	 * 
	 * @return always false
	 */
	@Override
	public boolean expandWith(final long key) {
		// The geometry is never expanded here, so callers always see false.
		return false;
	}

	/**
	 * Try to make the 3D geometry grow in order to include the specified
	 * geometric key values.
	 * Defined only for compatibility purposes, this method actually does
	 * nothing.
	 * 
	 * @param key1
	 *            the first value to add to the geometry
	 * @param key2
	 *            the second value to add to the geometry
	 * 
	 * @return always false
	 */
	@Override
	public boolean expandWith(final long key1, final long key2) {
		return false;
	}

	/**
	 * Get whether the geometry is considered 2D or not.
	 * 
	 * @return true if the geometry is considered 2D (here always false)
	 */
	public boolean is2D() {
		return false;
	}

	@Override
	public int getNbKeys() {
		// This must agree with the three key descriptions and the three-field check in
		// updateStructure.
		return 3;
	}

	@Override
	public DataStructure getStructure() {
		// A new structure is built on every call, holding the three key descriptions in key1,
		// key2, key3 order; updateStructure relies on that same order.
		DataStructure result = new DataStructure();
		result.addField(key1Description_);
		result.addField(key2Description_);
		result.addField(key3Description_);
		
		return result;
	}

	@Override
	public void updateStructure(final DataStructure struct)
			throws DataConsistencyException {
		
		// The structure must carry exactly three geometric key fields, mapped in order onto key1,
		// key2 and key3; any other count is rejected before any name is touched.
		AttributeDesc[] keys = struct.getGeometricKeyFields();
		
		if (keys.length != 3) {
			String msg = "Cannot update a Geometry3D with a DataStructure" +
					" that has not exactly 3 key fields";
			LOGGER.error(msg);
			throw new DataConsistencyException(msg);
		}

		// A null name is adopted from the structure, while an existing name must match exactly.
		// Because the checks run key by key, a mismatch on key2 or key3 throws after key1 (and
		// key2) may already have been renamed.
		if (key1Description_.getName() == null)
			key1Description_.setName(keys[0].getName());
		else if (!key1Description_.getName().equals(keys[0].getName())) {
			String msg = "The Geometry3D already has a key1 name ('"
				+ key1Description_.getName() + "') that does not match '"
				+ keys[0].getName() + "'.";
			LOGGER.error(msg);
			throw new DataConsistencyException(msg);
		}
		
		if (key2Description_.getName() == null)
			key2Description_.setName(keys[1].getName());
		else if (!key2Description_.getName().equals(keys[1].getName())) {
			String msg = "The Geometry3D already has a key2 name ('"
				+ key2Description_.getName() + "') that does not match '"
				+ keys[1].getName() + "'.";
			LOGGER.error(msg);
			throw new DataConsistencyException(msg);
		}
		
		if (key3Description_.getName() == null)
			key3Description_.setName(keys[2].getName());
		else if (!key3Description_.getName().equals(keys[2].getName())) {
			String msg = "The Geometry3D already has a key3 name ('"
				+ key3Description_.getName() + "') that does not match '"
				+ keys[2].getName() + "'.";
			LOGGER.error(msg);
			throw new DataConsistencyException(msg);
		}
	}

	/**
	 * Get the first key value corresponding to the specified index.
	 * 
	 * @param lineIndex
	 *            the index of the first key value to return
	 * 
	 * @return the first key value corresponding to the specified index
	 */
	public abstract long getKey1(final long lineIndex);

	/**
	 * Get the second key value corresponding to the specified index.
	 * 
	 * @param lineIndex
	 *            the index of the second key value to return
	 * 
	 * @return the second key value corresponding to the specified index
	 */
	public abstract long getKey2(final long lineIndex);

	/**
	 * Get the third key value corresponding to the specified index.
	 * 
	 * @param lineIndex
	 *            the index of the third key value to return
	 * 
	 * @return the third key value corresponding to the specified index
	 */
	public abstract long getKey3(final long lineIndex);

	/**
	 * Set the specified first key value to the position corresponding to the
	 * specified index.
	 * 
	 * @param lineIndex
	 *            the index of the first key value to set
	 * @param keyValue
	 *            the first key new value
	 * 
	 * @return true if the operation was realized, false if it wasn't
	 */
	public abstract boolean setKey1(final long lineIndex, final long keyValue);

	/**
	 * Set the specified second key value to the position corresponding to the
	 * specified index.
	 * 
	 * @param lineIndex
	 *            the index of the second key value to set
	 * @param keyValue
	 *            the second key new value
	 * 
	 * @return true if the operation was realized, false if it wasn't
	 */
	public abstract boolean setKey2(final long lineIndex, final long keyValue);

	/**
	 * Set the specified third key value to the position corresponding to the
	 * specified index.
	 * 
	 * @param lineIndex
	 *            the index of the third key value to set
	 * @param keyValue
	 *            the third key new value
	 * 
	 * @return true if the operation was realized, false if it wasn't
	 */
	public abstract boolean setKey3(final long lineIndex, final long keyValue);

	/**
	 * Get the full number table for the first key.
	 * 
	 * @return the full number table for the first key
	 */
	public abstract int[] getKey1Table();

	/**
	 * Get the full number table for the first key of a 3D geometry (as an array
	 * of long).
	 * 
	 * @return the full number table for the first key (as an array of longs)
	 */
	public abstract long[] getLongKey1Table();

	/**
	 * Get the full number table for the second key of a 3D geometry.
	 * 
	 * @return the full number table for the second key
	 */
	public abstract int[] getKey2Table();

	/**
	 * Get the full number table for the second key of a 3D geometry (as an
	 * array of longs).
	 * 
	 * @return the full number table for the second key (as an array of longs)
	 */
	public abstract long[] getLongKey2Table();

	/**
	 * Get the full number table for the third key of a 3D geometry.
	 * 
	 * @return the full number table for the third key
	 */
	public abstract int[] getKey3Table();

	/**
	 * Get the full number table for the third key of a 3D geometry (as an array
	 * of longs).
	 * 
	 * @return the full number table for the third key (as an array of longs)
	 */
	public abstract long[] getLongKey3Table();

	
	
	/* (non-Javadoc)
	 * @see ru.telbeza.core.business.common.data.Geometry#getKeyValues
	 */
	@Override
	public int[] getKeyValues(final String keyName) {
		// Names are compared in key order, so if two keys share a name the first match wins. A
		// null keyName throws a NullPointerException, and an unmatched name is logged and yields
		// null rather than an exception.
		if (keyName.equals(getKey1Name()))
			return getKey1Table();
		if (keyName.equals(getKey2Name()))
			return getKey2Table();
		if (keyName.equals(getKey3Name()))
			return getKey3Table();
		
		LOGGER.error("The specified key name matches no key from the Geometry3D");
		return null;
	}

	@Override
	public long[] getLongKeyValues(final String keyName) {
		// Same lookup as getKeyValues, returning the long tables; a name that matches no key gives
		// null.
		if (keyName.equals(getKey1Name()))
			return getLongKey1Table();
		if (keyName.equals(getKey2Name()))
			return getLongKey2Table();
		if (keyName.equals(getKey3Name()))
			return getLongKey3Table();
		
		LOGGER.error("The specified key name matches no key from the Geometry3D");
		return null;
	}

	@Override
	public int[] getKeyBounds(final String attType) {
		// Bounds are looked up by attribute type rather than by key name. The result is {min,
		// max}, and the first key whose type equals attType wins.
		int[] result = new int[2];
		
		if (attType.equals(getAttributeTypeKey1())) {
			result[0] = getMinKey1();
			result[1] = getMaxKey1();
			return result;
		}
		if (attType.equals(getAttributeTypeKey2())) {
			result[0] = getMinKey2();
			result[1] = getMaxKey2();
			return result;
		}
		if (attType.equals(getAttributeTypeKey3())) {
			result[0] = getMinKey3();
			result[1] = getMaxKey3();
			return result;
		}
		
		LOGGER.error("The specified key name matches no key from the Geometry3D");
		return null;
	}

	@Override
	public long[] getLongKeyBounds(final String attType) {
		long[] result = new long[2];
		
		// The long min/max getters are used here, so bounds outside the int range are kept
		// whole.
		if (attType.equals(getAttributeTypeKey1())) {
			result[0] = getLongMinKey1();
			result[1] = getLongMaxKey1();
			return result;
		}
		if (attType.equals(getAttributeTypeKey2())) {
			result[0] = getLongMinKey2();
			result[1] = getLongMaxKey2();
			return result;
		}
		if (attType.equals(getAttributeTypeKey3())) {
			result[0] = getLongMinKey3();
			result[1] = getLongMaxKey3();
			return result;
		}
		
		LOGGER.error("The specified key name matches no key from the Geometry3D");
		return null;
	}

	@Override
	public int getKey(final int keyNumber, final long lineIndex) {
		// Key numbers are zero-based: 0, 1 and 2 select key1, key2 and key3, and any other number
		// returns -1. Values are narrowed to int, so for example 4294967297L comes back as 1.
		switch(keyNumber) {
			case 0:
				return (int) getKey1(lineIndex);
			case 1:
				return (int) getKey2(lineIndex);
			case 2:
				return (int) getKey3(lineIndex);
		}
		
		return -1;
	}

	@Override
	public long getLongKey(final int keyNumber, final long lineIndex) {
		// Any other key number returns -1, which cannot be told apart from a stored key value of
		// -1.
		switch(keyNumber) {
			case 0:
				return getKey1(lineIndex);
			case 1:
				return getKey2(lineIndex);
			case 2:
				return getKey3(lineIndex);
		}
		
		return -1;
	}

	public boolean setKey(final int keyNumber, final long lineIndex, final long keyValue) {
		// Same zero-based numbering as getKey; an unknown key number gives false without changing
		// anything.
		switch(keyNumber) {
			case 0:
				return setKey1(lineIndex, keyValue);
			case 1:
				return setKey2(lineIndex, keyValue);
			case 2:
				return setKey3(lineIndex, keyValue);
		}
		
		return false;
	}

	
	/**
	 * Get the {@link BufferI} that stores the data for the first key of the Geometry3D.<br/>
	 * Be carefull if you use this method (for instance to add some key to
	 * the Geometry3D), because it may lead the buffer to be inaccurate
	 * regarding to other buffers.
	 * 
	 * @return the 3D geometry's first key buffer
	 */
	public abstract BufferI getKey1Buffer();

	/**
	 * Get the {@link BufferI} that stores the data for the second key of the Geometry3D.<br/>
	 * Be carefull if you use this method (for instance to add some key to
	 * the Geometry3D), because it may lead the buffer to be inaccurate
	 * regarding to other buffers.
	 * 
	 * @return the 3D geometry's second key buffer
	 */
	public abstract BufferI getKey2Buffer();

	/**
	 * Get the {@link BufferI} that stores the data for the third key of the Geometry3D.<br/>
	 * Be carefull if you use this method (for instance to add some key to
	 * the Geometry3D), because it may lead the buffer to be inaccurate
	 * regarding to other buffers.
	 * 
	 * @return the 3D geometry's third key buffer
	 */
	public abstract BufferI getKey3Buffer();

	
	@Override
	protected void exportAsBuffers(final BufferSet result) {
		// Buffers are added in key1, key2, key3 order, matching the field order of getStructure.
		result.addBuffer(getKey1Buffer());
		result.addBuffer(getKey2Buffer());
		result.addBuffer(getKey3Buffer());
	}

}
