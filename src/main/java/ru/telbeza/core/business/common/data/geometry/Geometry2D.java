package ru.telbeza.core.business.common.data.geometry;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * Base for two-key geometries: key number 0 is key1, 1 is key2, any other number gives -1 or
 * false.
 */
public abstract class Geometry2D extends Geometry {
	private static final Logger LOGGER = Logger.getLogger(Geometry2D.class);

	public boolean is2D() {
		return true;
	}

	@Override
	public int getNbKeys() {
		return 2;
	}

	@Override
	public long indexOf(long _key) {
		return -1;
	}

	@Override
	public long indexOf(long _key1, long _key2, long _key3) {
		return -1;
	}

	@Override
	public boolean expandWith(long _key) {
		return false;
	}

	/**
	 * @return String The name of key 1
	 */
	public abstract String getKey1Name();

	/**
	 * @return String The name of key 2
	 */
	public abstract String getKey2Name();

	/**
	 * Sets The name of key 1 and key 2
	 * 
	 * @param key1Name
	 * @param key2Name
	 */
	public abstract void setKeyNames(String key1Name, String key2Name);

	public abstract String getLegacyKey1Name();

	public abstract String getLegacyKey2Name();

	public abstract void setLegacyKeyNames(String legacyKey1Name, String legacyKey2Name);

	/**
	 * @return String The name of the attribute type of key 1
	 */
	public abstract String getAttributeTypeKey1();

	/**
	 * @return String The name of the attribute type of key 2
	 */
	public abstract String getAttributeTypeKey2();

	/**
	 * Sets The name of the keys attribute type
	 * 
	 * @param attributeTypeKey1
	 * @param attributeTypeKey2
	 */
	public abstract void setAttributeTypeKeys(String attributeTypeKey1, String attributeTypeKey2);

	/**
	 * Returns the min key1 value.
	 * 
	 * @return min key1 value.
	 */
	public abstract int getMinKey1();

	public abstract long getLongMinKey1();

	/**
	 * Returns the max key1 value.
	 * 
	 * @return max key1 value.
	 */
	public abstract int getMaxKey1();

	public abstract long getLongMaxKey1();

	/**
	 * Returns the min key2 value.
	 * 
	 * @return min key2 value.
	 */
	public abstract int getMinKey2();

	public abstract long getLongMinKey2();

	/**
	 * Returns the max key2 value.
	 * 
	 * @return max key2 value.
	 */
	public abstract int getMaxKey2();

	public abstract long getLongMaxKey2();

	/**
	 * Returns the number of different key2 values for a given key1.
	 * 
	 * @param key1
	 *            : the key1 value.
	 * @return the number of different key2 values for key1 value.
	 */
	public abstract int getNbValuesForKey1(long key1);

	/**
	 * Returns the number of different key1 values for a given key2.
	 * 
	 * @param key2
	 *            : the key2 value.
	 * @return the number of different key1 values for key2 value.
	 */
	public abstract int getNbValuesForKey2(long key2);

	/**
	 * Returns the key2 range for a given key1.
	 * 
	 * @param key1
	 *            : the key1 value.
	 * @return the geometry with the different key2 values for a given key1 value.
	 */
	public abstract Geometry1D getValuesForKey1(long key1);

	/**
	 * Returns the key1 range for a given key2.
	 * 
	 * @param key2
	 *            : the key2 value.
	 * @return the geometry with the different key1 values for a given key2 value.
	 */
	public abstract Geometry1D getValuesForKey2(long key2);

	public abstract long getKey1(long index);

	public abstract long getKey2(long index);

	@Override
	public abstract DataStructure getStructure();

	@Override
	public abstract void updateStructure(DataStructure struct) throws DataConsistencyException;

	public abstract boolean setKey1(long index, long value);

	public abstract boolean setKey2(long index, long value);

	/**
	 * @return The content of the key-1 table
	 */
	public abstract int[] getKey1Table();

	public abstract long[] getLongKey1Table();

	/**
	 * @return The content of the key-2 table
	 */
	public abstract int[] getKey2Table();

	public abstract long[] getLongKey2Table();

	/**
	 * Key1 is checked first, so if both keys share a name the key1 table is returned; keyName must
	 * not be null.
	 */
	@Override
	public int[] getKeyValues(String keyName) {
		if (keyName.equals(getKey1Name())) {
			return getKey1Table();
		} else if (keyName.equals(getKey2Name())) {
			return getKey2Table();
		}
		LOGGER.error("The specified key name matches no key from the Geometry2D");
		return null;
	}

	@Override
	public long[] getLongKeyValues(String keyName) {
		if (keyName.equals(getKey1Name())) {
			return getLongKey1Table();
		} else if (keyName.equals(getKey2Name())) {
			return getLongKey2Table();
		}
		LOGGER.error("The specified key name matches no key from the Geometry2D");
		return null;
	}

	@Override
	public int[] getKeyBounds(String attType) {
		int[] result = new int[2];
		// Matched on attribute type; if both keys share a type, key1's bounds win.
		if (attType.equals(getAttributeTypeKey1())) {
			result[0] = getMinKey1();
			result[1] = getMaxKey1();
			return result;
		} else if (attType.equals(getAttributeTypeKey2())) {
			result[0] = getMinKey2();
			result[1] = getMaxKey2();
			return result;
		} else {
			LOGGER.error("The specified key name matches no key from the Geometry2D");
			return null;
		}
	}

	@Override
	public long[] getLongKeyBounds(String attType) {
		long[] result = new long[2];
		if (attType.equals(getAttributeTypeKey1())) {
			result[0] = getLongMinKey1();
			result[1] = getLongMaxKey1();
			return result;
		} else if (attType.equals(getAttributeTypeKey2())) {
			result[0] = getLongMinKey2();
			result[1] = getLongMaxKey2();
			return result;
		} else {
			LOGGER.error("The specified key name matches no key from the Geometry2D");
			return null;
		}
	}

	@Override
	public int getKey(int keyNumber, long index) {
		switch (keyNumber) {
		case 0:
			// Long keys are narrowed to int and may wrap if they lie outside the int range.
			return (int) getKey1(index);
		case 1:
			return (int) getKey2(index);
		default:
			return -1;
		}
	}

	@Override
	public long getLongKey(int keyNumber, long index) {
		switch (keyNumber) {
		case 0:
			return getKey1(index);
		case 1:
			return getKey2(index);
		default:
			return -1;
		}
	}

	/**
	 * Give a value to a specified key value of a given index
	 * 
	 * @param keyNumber
	 *            The number of the wanted key
	 * @param index
	 *            The index of the wanted key value
	 * @param value
	 *            The value to give to the key
	 */
	@Override
	public boolean setKey(int keyNumber, long index, int value) {
		switch (keyNumber) {
		case 0:
			return setKey1(index, value);
		case 1:
			return setKey2(index, value);
		default:
			return false;
		}
	}

	/**
	 * Give a value to a specified key value of a given index
	 * 
	 * @param keyNumber
	 *            The number of the wanted key
	 * @param index
	 *            The index of the wanted key value
	 * @param value
	 *            The value to give to the key
	 */
	@Override
	public boolean setLongKey(int keyNumber, long index, long value) {
		switch (keyNumber) {
		case 0:
			return setKey1(index, value);
		case 1:
			return setKey2(index, value);
		default:
			return false;
		}
	}

	public abstract BufferI getKey1Buffer();

	public abstract BufferI getKey2Buffer();

	@Override
	protected void exportAsBuffers(BufferSet result) {
		// Order matters: key1's buffer is added before key2's.
		result.addBuffer(getKey1Buffer());
		result.addBuffer(getKey2Buffer());
	}
}
