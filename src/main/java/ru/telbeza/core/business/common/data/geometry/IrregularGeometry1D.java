package ru.telbeza.core.business.common.data.geometry;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.Request;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * An irregular 1D geometry, i.e. a 1D geometry without regularity in its key
 * values.<br/>
 * Its data is backed by a {@link Buffer}.
 */
public class IrregularGeometry1D extends Geometry1D {
	
	/**
	 * The array containing all the key values.
	 */
	private Buffer keyArray_;

	/**
	 * Constructor that creates an empty IrregularGeometry.
	 */
	public IrregularGeometry1D() {
		// An empty geometry starts with an int-typed buffer; expandWith(long) widens it to long
		// storage when a key falls outside the int range.
		keyArray_ = new Buffer(int.class, 0);
		keyArray_.setKey(true);
	}
	
	/**
	 * Constructor that creates an IrregularGeometry with a given arrays
	 * of values
	 * 
	 * @param keyTable
	 *            the values of the array
	 */
	public IrregularGeometry1D(final int[] keyTable) {
		setKeyTable(keyTable);
	}
	
	/**
	 * Constructor that creates an IrregularGeometry with a given arrays
	 * of values
	 * 
	 * @param keyTable
	 *            the values of the array
	 */
	public IrregularGeometry1D(final long[] keyTable) {
		setKeyTable(keyTable);
	}
	
	
	/**
	 * Set the key values. This arrays replaces
	 * the values that already existed (if any).
	 * 
	 * @param keyTable
	 *            the values of the array
	 */
	public void setKeyTable(final int[] keyTable) {
		// The whole buffer is replaced, so the key name, legacy name and attribute type held by
		// the old buffer are lost and must be set again.
		keyArray_ = new Buffer(keyTable);
		keyArray_.setKey(true);
	}
	
	/**
	 * Set the key values. This arrays replaces
	 * the values that already existed (if any).
	 * 
	 * @param keyTable
	 *            the values of the array
	 */
	public void setKeyTable(final long[] keyTable) {
		keyArray_ = new Buffer(keyTable);
		keyArray_.setKey(true);
	}


	@Override
	public int getMinKey() {
		// Narrowing cast, so a long minimum outside the int range wraps.
		return (int) getLongMinKey();
	}

	@Override
	public long getLongMinKey() {
		// Reads follow the buffer's storage type: int buffers use the int min search and all
		// others the long one. An empty buffer depends on what the index search returns for no
		// elements.
		if (keyArray_.getAttributeDesc().getType() == int.class) {
			int indexOfMin = keyArray_.getIndexOfMinInt();

			return keyArray_.getInt(indexOfMin);
		}
		// else
		int indexOfMin = keyArray_.getIndexOfMinLong();

		return keyArray_.getLong(indexOfMin);
	}

	@Override
	public int getMaxKey() {
		return (int) getLongMaxKey();
	}

	@Override
	public long getLongMaxKey() {
		if (keyArray_.getAttributeDesc().getType() == int.class) {
			int indexOfMax = keyArray_.getIndexOfMaxInt();

			return keyArray_.getInt(indexOfMax);
		}
		// else
		int indexOfMax = keyArray_.getIndexOfMaxLong();

		return keyArray_.getLong(indexOfMax);
	}

	
	@Override
	public int getKey(final long index) {
		// Long storage is narrowed to int here; use getLongKey to keep the full value.
		return (keyArray_.getAttributeDesc().getType() == int.class)?
				keyArray_.getInt(index):
					(int) keyArray_.getLong(index);
	}

	@Override
	public long getLongKey(final long index) {
		return (keyArray_.getAttributeDesc().getType() == int.class)?
				keyArray_.getInt(index):
					 keyArray_.getLong(index);
	}
	
	@Override
	public boolean setKey(final long lineIndex, final int value) {
		keyArray_.setInt(lineIndex, value);
		return true;
	}

	@Override
	public boolean setLongKey(final long lineIndex, final long value) {
		keyArray_.setLong(lineIndex, value);
		return true;
	}
	
	
	@Override
	public int[] getKeyTable() {
		return keyArray_.toIntArray();
	}

	@Override
	public long[] getLongKeyTable() {
		return keyArray_.toLongArray();
	}

	/**
	 * Get the key array capacity (i.e. the actual number of elements stored).
	 * 
	 * @return the key array capacity
	 */
	@Override
	public long getCapacity() {
		return keyArray_.getSize();
	}
	
	
	@Override
	public Sample invokeRequest(final Request req, final BufferSet bufs)
			throws DataAccessException {

		return req.applyTo(this, bufs);
	}


	/**
	 * Get the index corresponding to the specified key value.<br>
	 * If none is found, return -1<br>
	 * If more than 1 result is found, the lowest index is returned.
	 * 
	 * @param key a key value
	 * 
	 * @return the corresponding index, or -1 is none is found
	 */
	public long indexOf(final int key) {
		return keyArray_.firstIndexOfInt(key);
	}

	@Override
	public long indexOf(final long key) {
		return keyArray_.firstIndexOfLong(key);
	}
	

	@Override
	public boolean isRegular() {
		return false;
	}

	
	/**
	 * Try to make the geometry grow in order to include the specified
	 * geometric key value (as an integer).<br>
	 * If this value already is inside the geometry, this method has no
	 * effect anyway, but will the return value be true.
	 * 
	 * @param key the value to add to the geometry
	 * 
	 * @return true if the geometry can be expanded like expected
	 * 		or if this value is already contained by the geometry
	 */
	public boolean expandWith(final int key) {
		
		if (key != key) {
			return false;
		}

		// A value already present is not added again, so keys stay unique under expansion. Each
		// call scans the whole buffer linearly before appending at the end.
		if (indexOf(key) == -1) {
			long index = keyArray_.getSize();

			keyArray_.insertBlank(index);
			keyArray_.setInt(index, key);
		}

		return true;
	}

	/**
	 * Try to make the geometry grow in order to include the specified
	 * geometric key value (as a long).<br>
	 * If this value already is inside the geometry, this method has no
	 * effect anyway, but will the return value be true.
	 * 
	 * @param key the value to add to the geometry
	 * 
	 * @return true if the geometry can be expanded like expected
	 * 		or if this value is already contained by the geometry
	 */
	@Override
	public boolean expandWith(final long key) {
		
		if (key != key) {
			return false;
		}

		// Same rule as the int variant: duplicates are skipped and new keys are appended last, so
		// the table is not kept sorted.
		if (indexOf(key) == -1) {
			long index = keyArray_.getSize();

			if (keyArray_.getAttributeDesc().getType() == int.class && key != (int) key) {
				Buffer widened = new Buffer(keyArray_.toLongArray());
				widened.setKey(true);
				widened.setName(keyArray_.getName());
				widened.setLegacyKey(keyArray_.getLegacyKey());
				widened.setAttributeType(keyArray_.getAttributeType());
				keyArray_ = widened;
			}

			keyArray_.insertBlank(index);
			if (keyArray_.getAttributeDesc().getType() == int.class) {
				keyArray_.setInt(index, (int) key);
			} else {
				keyArray_.setLong(index, key);
			}
		}

		return true;
	}

	
	@Override
	public BufferI getKeyBuffer() {
		
		// setting up needed fields
		keyArray_.setName(getKeyName());
		keyArray_.setAttributeType(getAttributeType());
		keyArray_.setLegacyKey(getLegacyKeyName());
		
		return keyArray_;
	}

	@Override
	public String getKeyName() {
		return keyArray_.getName();
	}
	
	@Override
	public void setKeyName(final String name) {
		keyArray_.setName(name);
	}
	
	@Override
	public String getLegacyKeyName() {
		return keyArray_.getLegacyKey();
	}

	@Override
	public void setLegacyKeyName(final String name) {
		keyArray_.setLegacyKey(name);
	}
	
	@Override
	public String getAttributeType() {
		return keyArray_.getAttributeType();
	}
	
	@Override
	public void setAttributeType(final String attType) {
		keyArray_.setAttributeType(attType);
	}

	
	@Override
	public DataStructure getStructure() {
		DataStructure result = new DataStructure();
		result.addField(keyArray_.getAttributeDesc());
		
		return result;
	}

	@Override
	public Class<?>[] getKeysType() {
		// Only the first slot is filled, which assumes getNbKeys() returns 1 for a 1D geometry.
		Class<?>[] types = new Class[getNbKeys()];
		
		types[0] = keyArray_.getAttributeDesc().getType();
		return types;
	}

}
