package ru.telbeza.core.business.common.data.geometry;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.Request;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * Standard implementation of data geometry where keys are kept minimal, having just one key whose values are regularly spaced..
 * As we are in a one key case, we only need to know the value of the minimum key to reconstruct the whole geometry.
 */
public class RegularGeometry1D extends Geometry1D {

	private int keyOrigin_;
    /**
     * The step must be non-zero, because indexOf and expandWith divide by it and take a remainder
     * with it.
     */
    private int keyStep_; // > 0 !
    private int nbValues_;
    private long lkeyOrigin_;

    private Class<?> type_;
    
    // specific buffer so as to decouple from a real buffer and permit applicative code access to a "virtual" keys buffer
    private class KeyBuffer extends RegularGeometryBuffer {

		@Override
		public String getName() {
			return getKeyName();
		}

		@Override
		public void setName(String name) {
			setKeyName(name);
			// Naming the buffer also sets the attribute type to that name, but only while no
			// attribute type has been set yet.
			if((getAttributeType() == null) || (getAttributeType().length() <= 0)) setAttributeType(name);
		}

		@Override
		public String getLegacyKey() {			
			return getLegacyKeyName();
		}

		@Override
		public void setLegacyKey(String legacyKey) {
			setLegacyKeyName(legacyKey);
		}

		/**
		 * Key status is fixed at true, so this call is ignored.
		 */
		@Override
		public void setKey(boolean bool) {
			// nothing to do				
		}

		@Override
		public boolean isKey() {		
			return true;
		}

		@Override
		public long getSize() {
			return nbValues_;
		}

		@Override
		public int getInt(long i) {
			return getKey((int)i);
		}

		@Override
		public long getLong(long i) {
			return getLongKey(i);
		}

		@Override
		public int[] toIntArray() {
			return getKeyTable();
		}

		@Override
		public long[] toLongArray() {
			return getLongKeyTable();
		}

		@Override
		public AttributeDesc getAttributeDesc() {			
			return keyDescription_;
		}

		@Override
		public void setAttributeDesc(AttributeDesc attDesc) {
			keyDescription_ = attDesc;			
		}

		@Override
		public void setAttributeType(String attType) {
			keyDescription_.setAttrType(attType);			
		}

		@Override
		public String getAttributeType() {
			return keyDescription_.getAttrType();
		}
    	
    }
    
    private KeyBuffer buf_ = new KeyBuffer();
    /**
     * The descriptor starts out declaring int with a null name, even when the long constructor
     * sets type_ to long. getKeysType reports type_, not this descriptor.
     */
    protected AttributeDesc keyDescription_ = new AttributeDesc(null , int.class , true);


    public RegularGeometry1D(int keyOrigin , int nbValues) {
        keyOrigin_= keyOrigin;
        nbValues_ = nbValues;
        keyStep_=1;
        type_ = int.class;
    }
    
    public  RegularGeometry1D(long keyOrigin , int nbValues) {
        lkeyOrigin_= keyOrigin;
        nbValues_ = nbValues;
        keyStep_=1;
        type_ = long.class;
    }

    public RegularGeometry1D(int keyOrigin , int nbValues , int keyStep){
        keyOrigin_= keyOrigin;
        nbValues_ = nbValues;
        keyStep_=keyStep;
        type_ = int.class;
    }
    
    public RegularGeometry1D(long keyOrigin , int nbValues , int keyStep){
        lkeyOrigin_= keyOrigin;
        nbValues_ = nbValues;
        keyStep_=keyStep;
        type_ = long.class;
    }

    @Override
	public long getCapacity() {
		return nbValues_;
	}

    /**
     * Gets the min value for the unique key.
     *
     * @return The lowest value for unique key.
     */
    @Override
	public int getMinKey( ) {
        // Returns keyOrigin_ directly, which the long constructors leave at 0; use getLongMinKey
        // for long geometries.
        return keyOrigin_;
    }

    /**
     * Gets the min value for the unique key.
     *
     * @return The lowest value for unique key.
     */
    @Override
	public long getLongMinKey( ){
        return (type_ == int.class) ?  keyOrigin_ :  lkeyOrigin_;
    }

    /**
     * returns the step between successive values of the only key
     * @return the key step
     */
    public int getKeyStep(){
        return keyStep_;
    }

    /**
     * returns the number of values of the key
     * @return the number of values
     */
    public int getNbValues(){
        return nbValues_;
    }

    /**
     * Gets the max value for the unique key.
     *
     * @return The highest value for unique key.
     */
    @Override
	public int getMaxKey( ) {
        // The last key is origin + (n-1)*step, for example 10 + 2*5 = 20. The sum is computed in
        // int, and it ignores a long origin.
        return keyOrigin_+(nbValues_-1)*keyStep_;
    }

    /**
     * Gets the max value for the unique key.
     *
     * @return The highest value for unique key.
     */
    @Override
    public long getLongMaxKey( ){
        // For long geometries the offset (nbValues_-1)*keyStep_ is still multiplied in int before
        // it is added to the long origin.
        return  (type_ == int.class) ? keyOrigin_+(nbValues_-1)*keyStep_ : lkeyOrigin_+(nbValues_-1)*keyStep_;
    }

    @Override
	public Sample invokeRequest(Request req, BufferSet bufs) throws DataAccessException {
		return req.applyTo(this, bufs);
	}
	
	/**
	 * Return the index of the given key in the geometry.
	 *
	 * @param key : value of key.
	 *
	 * @return Index of key.
	 */
	public long indexOf(int key) {
		// Integer division: a key that falls between steps maps to the lower index, for example
		// key 17 with origin 10 and step 5 gives 1. No bounds check is made, so a key below the
		// origin yields a negative index.
		return (key-getLongMinKey())/keyStep_;
	}
	
	@Override
	public long indexOf(long key) {
		return (key-getLongMinKey())/keyStep_;
	}

	/**
	 * Returns the keys table.
	 * @return keys table.
     */
    @Override
	public long[] getLongKeyTable() {
        long[] result = new long[nbValues_];
        if (type_ == int.class){
            for(int i=0;i<nbValues_;i++) {
                // i*keyStep_ is computed in int before it is widened.
                result[i] = keyOrigin_+i*keyStep_;
            }
        }else{
            for(int i=0;i<nbValues_;i++) {
                result[i] = lkeyOrigin_+i*keyStep_;
            }
        }
        return result;
    }

    /**
     * Returns the keys table.
     * @return keys table.
     */
    @Override
	public int[] getKeyTable() {
        int[] result = new int[nbValues_];
        if (type_ == int.class){
            for(int i=0;i<nbValues_;i++) {
                result[i] = keyOrigin_+i*keyStep_;
            }
        }else{
            for(int i=0;i<nbValues_;i++) {
                // The cast applies only to lkeyOrigin_, so the long origin is truncated to int
                // before the offset is added.
                result[i] = (int)lkeyOrigin_+i*keyStep_;
            }
        }
        return result;
    }

    /**
     * Gets the value for the unique key at the given index, as an <strong>int</strong>.
     *
     * @param index Index of the key to retrieve.
     *
     * @return The value for the given index.
     */
    @Override
	public int getKey(long index) {
        return  (type_ == int.class) ? (int)(keyOrigin_+index*keyStep_) : (int)(lkeyOrigin_+index*keyStep_);
    }

    /**
     * Gets the value for the unique key at the given index, as a <strong>long</strong>.
     *
     * @param index Index of the key to retrieve.
     *
     * @return The value for the given index.
     */
    @Override
	public long getLongKey(long index) {
        return  (type_ == int.class) ?  keyOrigin_+index*keyStep_ :  lkeyOrigin_+index*keyStep_;
    }

	@Override
	public boolean isRegular() {
		return true;
	}
	
    /**
     * Checks whether the specified key already belongs to this RegularGeometry1D;
     * a regular geometry is never actually expanded.
     *
     * @param key the value of the key to add.
     *
     * @return <code>true</code> if the key is in this geometry and <code>false</code> otherwise.
     * Will return false if the key is not in sync with the regularity found
     */
	public boolean expandWith(int key) {
            // A key belongs when it lies between min and max and is an exact multiple of the step
            // away from the origin. For example, with 10, 15, 20, key 15 is true and key 17 is
            // false.
            return expandWith((long) key);
    }

    /**
     * Checks whether the specified key already belongs to this RegularGeometry1D;
     * a regular geometry is never actually expanded.
     *
     * @param key the value of the key to add.
     *
     * @return <code>true</code> if the key is in this geometry and <code>false</code> otherwise.
     * Will return false if the key is not in sync with the regularity found
     */
    @Override
	public boolean expandWith(long key) {
            // Compares against the long min and max, so for a long geometry the bounds come from
            // lkeyOrigin_.
            return (key>=this.getLongMinKey() && key<=this.getLongMaxKey() && (key-this.getLongMinKey())%keyStep_ == 0);
    }
    
    /**
     * Sets the key value at the index in argument...
     * Actually, don't do anything: cannot change a RegularGeometry1D key.
     *
     * @param lineIndex the line containing the value for the key to set
     * @param keyValue  the value for the key to set.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean setKey(long lineIndex, int keyValue) {
            return false;
    }

    /**
     * Sets the key value at the index in argument...
     * Actually, don't do anything: cannot change a RegularGeometry1D key.
     *
     * @param lineIndex the line containing the value for the key to set
     * @param keyValue  the value for the key to set.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean setLongKey(long lineIndex, long keyValue) {
            return false;
    }

    @Override
    public BufferI getKeyBuffer() {
        return buf_;
    }

    @Override
    public String getKeyName() {
        return keyDescription_.getName();
    }

    @Override
    public void setKeyName(String name) {
        keyDescription_.setName(name);
    }

    @Override
    public String getLegacyKeyName() {
        return keyDescription_.getLegacyName();
    }

    @Override
    public void setLegacyKeyName(String name) {
        keyDescription_.setLegacyName(name);
    }

    @Override
    public String getAttributeType() {
        return keyDescription_.getAttrType();
    }

    @Override
    public void setAttributeType(String attType) {
        keyDescription_.setAttrType(attType);
    }

    @Override
    public DataStructure getStructure() {
        DataStructure result = new DataStructure();
        result.addField(keyDescription_);
        return result;
    }

    @Override
    public Class<?>[] getKeysType() {
        Class<?>[] types = new Class[getNbKeys()];
        types[0] = type_;
        return types;
    }
}
