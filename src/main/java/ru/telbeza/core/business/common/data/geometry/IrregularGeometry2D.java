package ru.telbeza.core.business.common.data.geometry;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Request;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * Standard implementation of data geometry where keys are supplied in arrays and have no pattern enabling to 
 * suppose the folded geometry is full and regular.
 * Each point is supplied with the set of keys, and they are not or only partly sorted.
 * <P>
 * The keys' types can be int or long. <BR>
 * <P> The geometry can be expanded, useful when values are added in calculation resulting array or matrix.
 * Updating fields' keys names. 
 */
public class IrregularGeometry2D extends Geometry2D {

	private static Logger LOGGER = Logger.getLogger(IrregularGeometry2D.class);
	private int capacity_;
	private Buffer key1Array_;
	private Buffer key2Array_;
	private long mink1_, mink2_, maxk1_, maxk2_;
	private boolean minmaxAreComputed_ = false;
	
	/**
	 * Default constructor.
	 */
	protected IrregularGeometry2D() {
	}

	/**
	 * Constructor that takes as primary inputs
	 * the keys in the form of arrays of integers.
	 * @param key1
	 * @param key2
	 */
	public IrregularGeometry2D(int[] key1 , int[] key2) {
		// Both key arrays must have the same length; on a mismatch only an error is logged and
		// neither buffer is created, so any later call that reads the keys will fail on the
		// missing buffers.
		capacity_ = key1.length;
		if (capacity_ != key2.length) {
			
			LOGGER.error("Error: tried to build a new IrregularGeometry2D with 2 arrays of different sizes");
		} else {
			key1Array_ = new Buffer(key1);
			key1Array_.setKey(true);
			key2Array_ = new Buffer(key2);
			key2Array_.setKey(true);
		}
	}

	/**
	 * Constructor that takes as primary inputs
	 * the keys in the form of arrays of longs.
	 * @param key1
	 * @param key2
	 */
	public IrregularGeometry2D(long[] key1 , long[] key2) {
		// Same rule as the int constructor: key arrays of different lengths leave the key buffers
		// unset after the error is logged.
		capacity_ = key1.length;
		if (capacity_ != key2.length) {
			
			LOGGER.error("Error: tried to build a new IrregularGeometry2D with 2 arrays of different sizes");
		} else {
			key1Array_ = new Buffer(key1);
			key1Array_.setKey(true);
			key2Array_ = new Buffer(key2);
			key2Array_.setKey(true);
		}
	}
	
	
    /**
     * Gets the min value for Key 1.
     *
     * @return The lowest value for key 1.
     */
    @Override
	public int getMinKey1() {
        // The long bound is narrowed to int, so a long key outside the int range comes back
        // truncated.
        return (int) getLongMinKey1();
    }

    /**
     * Gets the min value for Key 1.
     *
     * @return The lowest value for key 1.
     */
    @Override
	public long getLongMinKey1() {
        this.computeMinMaxIfNeeded();
        return mink1_;
    }

    /**
     * Gets the max value for Key 1.
     *
     * @return The highest value for key 1.
     */
    @Override
	public int getMaxKey1() {
        return (int) this.getLongMaxKey1();
    }

    /**
     * Gets the max value for Key 1.
     *
     * @return The highest value for key 1.
     */
    @Override
	public long getLongMaxKey1() {
        this.computeMinMaxIfNeeded();
        return maxk1_;
    }
    /**
     * Gets the value for Key 1 at a given index. The stored type can be
     * either <strong>int</strong> or <strong>long</strong> depending on the underlying database.
     *
     * @param index
     *            Index of the value to be retrieve.
     *
     * @return The value for the given index.
     */
    @Override
	public long getKey1(long index) {
    	// The stored type decides the accessor, and the result is widened to long for both types.
    	return (key1Array_.getAttributeDesc().getType() == int.class) ? key1Array_.getInt(index) : key1Array_.getLong(index);
    }

    /**
     * Sets the value for key 1 at a given index
     *
     * @param index Index of the key.
     * @param key1  New value for key 1
     *
     * @return <code>true</code> if the data has been overwritten
     */
    public boolean setKey1(long index, int key1) {
    	key1Array_.setInt(index, key1);
    	minmaxAreComputed_ = false;
    	// Always reports true; no check is made that the index lies within the buffer.
    	return true;
    }

    /**
     * Sets a new value for key 1.
     *
     * @param index Index of the key.
     * @param key1  New value for key 1
     *
     * @return <code>true</code> if the data has been overwritten
     */
    @Override
	public boolean setKey1(long index, long key1) {
    	key1Array_.setLong(index, key1);
    	minmaxAreComputed_ = false;
    	return true;
    }

    /**
     * Get all values for key 1.
     */
    @Override
	public int[] getKey1Table() {
    	return key1Array_.toIntArray();
    }

    /**
     * Get all values for key 1.
     */
    @Override
	public long[] getLongKey1Table() {
    	return key1Array_.toLongArray();
    }

    /**
     * Gets the min value for Key 2.
     *
     * @return The lowest value for key 2.
     */
    @Override
	public int getMinKey2() {
        return (int) this.getLongMinKey2();
    }

    /**
     * Gets the min value for Key 2.
     *
     * @return The lowest value for key 2.
     */
    @Override
	public long getLongMinKey2() {
        this.computeMinMaxIfNeeded();
	return mink2_;
    }

    /**
     * Gets the max value for Key 2.
     *
     * @return The highest value for key 2.
     */
    @Override
	public int getMaxKey2() {
        return (int) this.getLongMaxKey2();
    }

    /**
     * Gets the max value for Key 2.
     *
     * @return The highest value for key 2.
     */
    @Override
    public long getLongMaxKey2() {
        this.computeMinMaxIfNeeded();
        return maxk2_;
    }

    /**
     * Gets the value for key 2 at a given index.
     * The stored type can be either <strong>int</strong> or
     * <strong>long</strong> depending on the underlying database.
     *
     * @param index Index of the value to be retrieve.
     *
     * @return The value for the given index.
     */
    @Override
	public long getKey2(long index) {
        return (key2Array_.getAttributeDesc().getType() == int.class) ? key2Array_.getInt(index) : key2Array_.getLong(index);
    }

    /**
     * Get all values for key 2.
     */
    @Override
	public int[] getKey2Table() {
    	return key2Array_.toIntArray();
    }

    /**
     * Get all values for key 2.
     */
    @Override
	public long[] getLongKey2Table() {
    	return key2Array_.toLongArray();
    }

    /**
     * Sets a new value for key2.
     *
     * @param index Index of the second key to be modified.
     * @param key2  New value for key 2.
     *
     * @return always <code>false</code>.
     */
    public boolean setKey2(long index, int key2) {
    	key2Array_.setInt(index, key2);
    	minmaxAreComputed_ = false;
    	// Returns false even though the value has been written, unlike setKey1, which returns
    	// true.
    	return false;
    }

    /**
     * Sets a key 2 value at the given index
     *
     * @param index Index of the key.
     * @param key2  New value for key 2
     *
     * @return always <code>false</code>.
     */
    @Override
	public boolean setKey2(long index, long key2) {
    	key2Array_.setLong(index, key2);
    	minmaxAreComputed_ = false;
    	return false;
    }
    
	public long indexOf(int key1, int key2) {
			// Only the first index whose key1 matches is found by search; the scan then runs
			// forward from there, checking both keys on each point.
			int firstIndexOfKey1 = this.key1Array_.firstIndexOfInt(key1);
			// Not found is reported as -1, which expandWith tests for.
			if(firstIndexOfKey1 < 0) return -1;
			int k1, k2;
			// The scan stops at capacity_, the number of points, which expandWith keeps up to date.
			for(int i = firstIndexOfKey1; i < capacity_; ++i){
				k1 = this.key1Array_.getInt(i);
				k2 = this.key2Array_.getInt(i);
				if((k1 == key1) && (k2 == key2)) return i;
			}
		return -1;
	}
	
	@Override
	public long indexOf(long key1, long key2) {
			int firstIndexOfKey1 = this.key1Array_.firstIndexOfLong(key1);
			if(firstIndexOfKey1 < 0) return -1;
			long k1, k2;
			for(int i = firstIndexOfKey1; i < capacity_; ++i){
				k1 = this.key1Array_.getLong(i);
				k2 = this.key2Array_.getLong(i);
				if((k1 == key1) && (k2 == key2)) return i;
			}
		return -1;
	}

	/**
	 * Min and max are computed on first use and then cached. setKey1/setKey2 and expandWith
	 * clear the flag, so the bounds are recomputed after those calls.
	 */
	private void computeMinMaxIfNeeded(){
        if (!minmaxAreComputed_){
            // Computing Max and Min
            if(key1Array_.getAttributeDesc().getType() == int.class) {
                mink1_ = this.key1Array_.getInt(this.key1Array_.getIndexOfMinInt());
                maxk1_ = this.key1Array_.getInt(this.key1Array_.getIndexOfMaxInt());
            }
            else {
                mink1_ = this.key1Array_.getLong(this.key1Array_.getIndexOfMinLong());
                maxk1_ = this.key1Array_.getLong(this.key1Array_.getIndexOfMaxLong());
            }
            if(key2Array_.getAttributeDesc().getType() == int.class) {
                mink2_ = this.key2Array_.getInt(this.key2Array_.getIndexOfMinInt());
                maxk2_ = this.key2Array_.getInt(this.key2Array_.getIndexOfMaxInt());
            }
            else {
                mink2_ = this.key2Array_.getLong(this.key2Array_.getIndexOfMinLong());
                maxk2_ = this.key2Array_.getLong(this.key2Array_.getIndexOfMaxLong());
            }
            minmaxAreComputed_ = true;
        }
    }

	/**
	 * @param maxk1 the maxk1_ to set
	 */
	public void setMaxk1(long maxk1) {
		this.maxk1_ = maxk1;
	}

	/**
	 * @param maxk2 the maxk2_ to set
	 */
	public void setMaxk2(long maxk2) {
		this.maxk2_ = maxk2;
	}

	/**
	 * @param mink1 the mink1_ to set
	 */
	public void setMink1(long mink1) {
		this.mink1_ = mink1;
	}

	/**
	 * @param mink2 the mink2_ to set
	 */
	public void setMink2(long mink2) {
		this.mink2_ = mink2;
	}

	@Override
	public long getCapacity() {
		return capacity_;
	}
	
	/**
	 * Return the number of values for a given key1.
	 *
	 * @param k1 value for the first key.
	 * @return Number of values for the key 1.
	 */
	public int getNbValuesForKey1(int k1){
 		// Counts over all capacity_ points, including those added by expandWith.
 		int nbValues = 0;

		for(int i = 0; i < capacity_; ++i){
			if(key1Array_.getInt(i) == k1) {
				++nbValues;
			}
		}
		return nbValues;
	}
	
	@Override
	public int getNbValuesForKey1(long k1){
 		int nbValues = 0;

		for(int i = 0; i < capacity_; ++i){
			if(key1Array_.getLong(i) == k1) {
				++nbValues;
			}
		}
		return nbValues;
	}
	
	/**
	 * Return the number of values for a given key2.
	 *
	 * @param k2 value for the second key.
	 * @return Number of values for the key 2.
	 */
	public int getNbValuesForKey2(int k2) {
		int nbValues = 0;
		
		for(int i = 0; i < capacity_; ++i){
			if(key2Array_.getInt(i) == k2) {
				++nbValues;
			}
		}
		return nbValues;
	}
	
	@Override
	public int getNbValuesForKey2(long k2) {
		int nbValues = 0;
		
		for(int i = 0; i < capacity_; ++i){
			if(key2Array_.getLong(i) == k2) {
				++nbValues;
			}
		}
		return nbValues;
	}
	
	@Override
	public Sample invokeRequest(Request req, BufferSet bufs) throws DataAccessException {
		return req.applyTo(this, bufs);
	}

	/**
	 * Return the geometry of the values associated to the passed in key1.
	 *
	 * @param k1 of the table we want to retrieve.
	 *
	 * @return Geometry.
	 */
	public Geometry1D getValuesForKey1(int k1) {	
		// The result is sized by a counting pass first, and this pass then fills it in index
		// order. Both passes compare over the same capacity_ range, so the count and the fill
		// always match.
		int[] k2Values = new int[getNbValuesForKey1(k1)];

		int resultIndex = 0;
		for(int i = 0; i < capacity_; ++i){
			if(key1Array_.getInt(i) == k1) {
				k2Values[resultIndex++] = key2Array_.getInt(i);
			}
		}

		return new IrregularGeometry1D(k2Values);
	}
	
	@Override
	public Geometry1D getValuesForKey1(long k1) {	
		// Same count-then-fill pattern, using the long accessors.
		long[] k2Values = new long[getNbValuesForKey1(k1)];

		int resultIndex = 0;
		for(int i = 0; i < capacity_; ++i){
			if(key1Array_.getLong(i) == k1) {
				k2Values[resultIndex++] = key2Array_.getLong(i);
			}
		}

		return new IrregularGeometry1D(k2Values);
	}
        
	/**
	 * Return the geometry of the values associated to the passed in key2.
	 *
	 * @param k2 of the table we want to retrieve.
	 *
	 * @return Geometry.
	 */
	public Geometry1D getValuesForKey2(int k2) {	
		// Collects the key1 values paired with k2, in index order, using the same count-then-fill
		// pattern.
		int[] k1Values = new int[getNbValuesForKey2(k2)];

		int resultIndex = 0;
		for(int i = 0; i < capacity_; ++i){
			if(key2Array_.getInt(i) == k2) {
				k1Values[resultIndex++] = key1Array_.getInt(i);
			}
		}

		return new IrregularGeometry1D(k1Values);
	}
	
	@Override
	public Geometry1D getValuesForKey2(long k2) {	
		// Long variant of the count-then-fill collection for key2.
		long[] k1Values = new long[getNbValuesForKey2(k2)];

		int resultIndex = 0;
		for(int i = 0; i < capacity_; ++i){
			if(key2Array_.getLong(i) == k2) {
				k1Values[resultIndex++] = key1Array_.getLong(i);
			}
		}

		return new IrregularGeometry1D(k1Values);
	}

	@Override
	public boolean isRegular() {
		return false;
	}
	
	/**
	 * Expands (if needed) this IrregularGeometry2D to have a point with the specified keys.
	 * Will place it at the end of the geometry if not yet in it.
	 *
	 * @param key1Value the key1 of the point to add.
	 * @param key2Value the key2 of the point to add.
	 *
	 * @return true if the point is part of this geometry afterwards and false otherwise.
	 */	
	public boolean expandWith(int key1Value , int key2Value ){
		// This condition is always true for int values, so the method always returns true and
		// never returns false.
		if((key1Value == key1Value) && (key2Value == key2Value)) {
			if (indexOf(key1Value,key2Value) == -1) {
				// The point is appended at the current buffer size, and each buffer is grown and
				// written separately so the two keys stay at the same index. capacity_ is then
				// increased and the cached min/max are cleared.
				long index = key1Array_.getSize();
				key1Array_.insertBlank(index);
				key1Array_.setInt(index, key1Value);
				index = key2Array_.getSize();
				key2Array_.insertBlank(index);
				key2Array_.setInt(index, key2Value);
				++capacity_;
				minmaxAreComputed_ = false;
			}
			return true;
		}
		else return false;

	}
	
	@Override
	public boolean expandWith(long key1Value , long key2Value ){
		// A long compared with itself is never false, so this branch is always taken.
		if((key1Value == key1Value) && (key2Value == key2Value)) {
			if (indexOf(key1Value,key2Value) == -1) {
				long index = key1Array_.getSize();
				key1Array_.insertBlank(index);
				key1Array_.setLong(index, key1Value);
				index = key2Array_.getSize();
				key2Array_.insertBlank(index);
				key2Array_.setLong(index, key2Value);
				++capacity_;
				minmaxAreComputed_ = false;
			}
			return true;
		}
		else return false;

	}

	/**
	 * Expands (if needed) this IrregularGeometry2D to have a set of points, of which key1 are all constant.
	 * Will place them at the end of the geometry (if not yet in it).
	 *
	 * @param key1Value the constant (int) value for the key1s
	 * @param key2ValuesSet a set of (int) values for the key2s
	 *
	 * @return the number of points added.
	 */
	public int expandWith(int key1Value , int[] key2ValuesSet ){
		int nbKeysAdded = 0;
		// Walks the array from its last element to its first, so new points are appended in
		// reverse order of the input.
		int i = key2ValuesSet.length - 1;
		while(i >= 0) {
			// Each call returns true whether or not the point was new. The count is therefore the
			// number of points processed, not the number added.
			if(expandWith(key1Value,key2ValuesSet[i--])) {
				++nbKeysAdded;
			}
		}
		return nbKeysAdded;
	}
	
	

	/**
	 * Expands (if needed) this IrregularGeometry2D to have a set of points, of which key2 are all constant.
	 * Will place them at the end of the geometry (if not yet in it).
	 *
	 * @param key1ValuesSet a set of (int) values for the key1s
	 * @param key2Value the constant (int) value for the key2s
	 *
	 * @return the number of points added.
	 */
	public int expandWith(int[] key1ValuesSet, int key2Value ){
		int nbKeysAdded = 0;
		int i = key1ValuesSet.length - 1;
		while(i >= 0) {
			if(expandWith(key1ValuesSet[i--],key2Value)) {
				++nbKeysAdded;
			}
		}
		return nbKeysAdded;
	}
	
	/**
	 * Expands (if needed) this IrregularGeometry2D to have a set of points, of which key1s and key2s are all constants.
	 * Will place them at the end of the geometry (if not yet in it).
	 *
	 * @param key1ValuesSet a set of (int) values for the key1s
	 * @param key2ValuesSet a set of (int) values for the key2s
	 *
	 * @return the number of points added.
	 *
	 * @warning MUST have key1ValuesSet.length == key2ValuesSet.length !
	 */
	public int expandWith(int[] key1ValuesSet, int[] key2ValuesSet ){
		int nbKeysAdded = 0;
		// A key2 array shorter than key1ValuesSet throws ArrayIndexOutOfBoundsException, but only
		// after some points may already have been appended.
		for(int i=key1ValuesSet.length - 1 ; i >= 0 ; --i){
			if(expandWith(key1ValuesSet[i],key2ValuesSet[i])) {
				++nbKeysAdded;
			}
		}
		return nbKeysAdded;
	}


    @Override
    public BufferI getKey1Buffer() {
        // The buffer's name, type and legacy name are rewritten from the geometry's own getters
        // before it is returned. These getters read the same buffer, so this is a round trip onto
        // the same fields.
        key1Array_.setName(this.getKey1Name());
        key1Array_.setAttributeType(this.getAttributeTypeKey1());
        key1Array_.setLegacyKey(this.getLegacyKey1Name());
        return key1Array_;
    }

    @Override
    public BufferI getKey2Buffer() {
        key2Array_.setName(this.getKey2Name());
        key2Array_.setAttributeType(this.getAttributeTypeKey2());
        key2Array_.setLegacyKey(this.getLegacyKey2Name());
        return key2Array_;
    }

    @Override
    public String getKey1Name() {
        return key1Array_.getName();
    }

    @Override
    public String getKey2Name() {
        return key2Array_.getName();
    }

    @Override
    public void setKeyNames(String key1Name, String key2Name) {
        key1Array_.setName(key1Name);
        key2Array_.setName(key2Name);
    }

    @Override
    public String getLegacyKey1Name() {
        return key1Array_.getLegacyKey();
    }

    @Override
    public String getLegacyKey2Name() {
        return key2Array_.getLegacyKey();
    }

    @Override
    public void setLegacyKeyNames(String key1Name, String key2Name) {
        key1Array_.setLegacyKey(key1Name);
        key2Array_.setLegacyKey(key2Name);
    }

    @Override
    public String getAttributeTypeKey1() {
        return key1Array_.getAttributeType();
    }

    @Override
    public String getAttributeTypeKey2() {
        return key2Array_.getAttributeType();
    }

    @Override
    public void setAttributeTypeKeys(String attTypeKey1, String attTypeKey2) {
        key1Array_.setAttributeType(attTypeKey1);
        key2Array_.setAttributeType(attTypeKey2);
    }

    @Override
    public DataStructure getStructure() {
        DataStructure result = new DataStructure();
        result.addField(key1Array_.getAttributeDesc());
        result.addField(key2Array_.getAttributeDesc());
        return result;
    }

    @Override
    public void updateStructure(DataStructure struct) throws DataConsistencyException {
        // The structure must hold exactly two key fields, taken in order as key1 and key2.
        AttributeDesc[] keys = struct.getGeometricKeyFields();
        if (keys.length != 2){
            String msg = "Cannot update a Geometry2D with a DataStructure that has not exactly 2 key fields";
            LOGGER.error(msg);
            throw new DataConsistencyException(msg);
        }
        // A key with no name yet takes the whole attribute descriptor from the structure. A key
        // that already has a name must match the structure's name, or a DataConsistencyException
        // is thrown.
        if (key1Array_.getName() == null){
            key1Array_.setAttributeDesc(keys[0]);
        }else{
            if (!key1Array_.getName().equals(keys[0].getName())){
                String msg = "The Geometry2D already has a key1 name ('"+key1Array_.getName()+"') that does not match '"+keys[0].getName()+"'.";
                LOGGER.error(msg);
                throw new DataConsistencyException(msg);
            }
        }

        // Key1 is applied before key2 is checked, so a key2 mismatch leaves key1 already updated.
        if (key2Array_.getName() == null){
            key2Array_.setAttributeDesc(keys[1]);
        }else{
            if (!key2Array_.getName().equals(keys[1].getName())){
                String msg = "The Geometry2D already has a key2 name ('"+key2Array_.getName()+"') that does not match '"+keys[1].getName()+"'.";
                LOGGER.error(msg);
                throw new DataConsistencyException(msg);
            }
        }
    }

    @Override
    public Class<?>[] getKeysType() {
        // getNbKeys() is expected to be 2 here, since index 1 is written.
        Class<?>[] types = new Class[getNbKeys()];
        types[0] = key1Array_.getAttributeDesc().getType();
        types[1] = key2Array_.getAttributeDesc().getType();
        return types;
    }
    
}
