package ru.telbeza.core.business.common.data.geometry;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * Base for single-key geometries; the key is always number 0, and any other key number gives -1 or
 * false.
 */
public abstract class Geometry1D extends Geometry {
	private static final Logger LOGGER = Logger.getLogger(Geometry1D.class);

	public boolean is2D() {
		return false;
	}

	@Override
	public int getNbKeys() {
		return 1;
	}

	@Override
	public long indexOf(long _key1, long _key2) {
		return -1;
	}

	@Override
	public long indexOf(long _key1, long _key2, long _key3) {
		return -1;
	}

	@Override
	public boolean expandWith(long _key1, long _key2) {
		return false;
	}

	/**
	 * @return The unique key name of the geometry.
	 */
	public abstract String getKeyName();

	/**
	 * Set the unique key name of the geometry.
	 * 
	 * @param keyName
	 */
	public abstract void setKeyName(String keyName);

	public abstract String getLegacyKeyName();

	public abstract void setLegacyKeyName(String legacyKeyName);

	/**
	 * @return The attribute type handled by the unique key of the geometry
	 */
	public abstract String getAttributeType();

	/**
	 * Set the attribute type handled by the unique key of the geometry
	 * 
	 * @param attributeType
	 */
	public abstract void setAttributeType(String attributeType);

	@Override
	public abstract DataStructure getStructure();

	@Override
	public void updateStructure(DataStructure struct) throws DataConsistencyException {
		// The structure must carry exactly one geometric key; zero or several keys are rejected
		// before any state changes.
		AttributeDesc[] keys = struct.getGeometricKeyFields();
		String msg;
		if (keys.length != 1) {
			msg = "The DataStructure should have exactly one key field";
			LOGGER.error(msg);
			throw new DataConsistencyException(msg);
		}
		// First call adopts the structure's key name and attribute type; later calls only check
		// that the name still matches and never update the attribute type.
		if (getKeyName() == null) {
			setKeyName(keys[0].getName());
			setAttributeType(keys[0].getAttrType());
		} else {
			// Geometry1D's key name already set: consistency check
			if (!getKeyName().equals(keys[0].getName())) {
				msg = "The Geometry1D already has a key name ('" + getKeyName() + "') that does not match '"
						+ keys[0].getName() + "'.";
				LOGGER.error(msg);
				throw new DataConsistencyException(msg);
			}
		}
	}

	/**
	 * @return The content of the key (of geometric position) table.
	 */
	public abstract int[] getKeyTable();

	public abstract long[] getLongKeyTable();

	/**
	 * @return The minimum value of the key (of geometric position) table
	 */
	public abstract int getMinKey();

	public abstract long getLongMinKey();

	/**
	 * @return The maximum value of the key (of geometric position) table
	 */
	public abstract int getMaxKey();

	public abstract long getLongMaxKey();

	@Override
	public int[] getKeyValues(String keyName) {
		// keyName must not be null, since equals is called on it; a mismatch logs and returns
		// null.
		if (keyName.equals(getKeyName())) {
			return getKeyTable();
		}
		LOGGER.error("The specified key name does not match the Geometry1D's key");
		return null;
	}

	@Override
	public long[] getLongKeyValues(String keyName) {
		if (keyName.equals(getKeyName())) {
			return getLongKeyTable();
		}
		LOGGER.error("The specified key name does not match the Geometry1D's key");
		return null;
	}

	@Override
	public int[] getKeyBounds(String attType) {
		// Bounds are matched on attribute type, not key name; result holds {min, max}, e.g. keys
		// 10..50 give [10, 50].
		int[] result = new int[2];
		if (attType.equals(getAttributeType())) {
			result[0] = getMinKey();
			result[1] = getMaxKey();
			return result;
		} else {
			LOGGER.error("The specified key name matches no key from the Geometry1D");
			return null;
		}
	}

	@Override
	public long[] getLongKeyBounds(String attType) {
		long[] result = new long[2];
		if (attType.equals(getAttributeType())) {
			result[0] = getLongMinKey();
			result[1] = getLongMaxKey();
			return result;
		} else {
			LOGGER.error("The specified key name matches no key from the Geometry1D");
			return null;
		}
	}

	@Override
	public int getKey(int keyNumber, long index) {
		if (keyNumber == 0) {
			// Only key number 0 exists here; it is forwarded to the single-index accessor.
			return getKey(index);
		} else {
			return -1;
		}
	}

	/**
	 * Return a specified key value of a given index
	 * 
	 * @param index
	 *            The index of the wanted key value
	 */
	public abstract int getKey(long index);

	@Override
	public long getLongKey(int keyNumber, long index) {
		if (keyNumber == 0) {
			return getLongKey(index);
		} else {
			return -1;
		}
	}

	/**
	 * Return a specified key value of a given index
	 * 
	 * @param index
	 *            The index of the wanted key value
	 */
	public abstract long getLongKey(long index);

	@Override
	public boolean setKey(int columnIndex, long lineIndex, int value) {
		if (columnIndex == 0) {
			return setKey(lineIndex, value);
		} else {
			return false;
		}
	}

	/**
	 * Give a value to a specified key value of a given index
	 * 
	 * @param index
	 *            The index of the wanted key value
	 * @param value
	 *            The value to give to the key
	 */
	public abstract boolean setKey(long index, int value);

	@Override
	public boolean setLongKey(int columnIndex, long lineIndex, long value) {
		if (columnIndex == 0) {
			return setLongKey(lineIndex, value);
		} else {
			return false;
		}
	}

	/**
	 * Give a value to a specified key value of a given index
	 * 
	 * @param index
	 *            The index of the wanted key value
	 * @param value
	 *            The value to give to the key
	 */
	public abstract boolean setLongKey(long index, long value);

	public abstract BufferI getKeyBuffer();

	@Override
	protected void exportAsBuffers(BufferSet result) {
		// Exactly one buffer, the key table, is appended to the set.
		result.addBuffer(getKeyBuffer());
	}

}
