package ru.telbeza.core.business.common.data.geometry;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.Request;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;

/**
 * Regular 3D grid whose key values are derived from an origin, a step and a count per key, so no
 * key arrays are stored. Linear positions run with key 3 fastest, then key 2, then key 1.
 */
public class RegularGeometry3D extends Geometry3D {
    /**
     * Logging
     */
    private static final Logger LOGGER = Logger.getLogger(RegularGeometry3D.class);

    /**
     * The first value of first key q
     */
    private long minKey1_;

    /**
     * The first value of second key y
     */
    private long minKey2_;

    /**
     * The first value of third key z
     */
    private long minKey3_;

    /**
     * The number of coordinate values (locations) for the first key q
     */
    private int nbKey1Values_;


    /**
     * The difference of values between two locations for the first key
     */
    private int key1Step_;

    /**
     * The number of coordinate values (locations) for the second key
     */
    private int nbKey2Values_;

    /**
     * The difference of values between two locations for the second key
     */
    private int key2Step_;

    /**
     * The number of coordinate values (locations) for the third key
     */
    private int nbKey3Values_;

    /**
     * The difference of values between two locations for the third key
     */
    private int key3Step_;

    /**
     * A buffer over the key 1 of the grid
     */
    private Key1Buffer key1Buf_;
    /**
     * A buffer over the key 2 of the grid
     */
    private Key2Buffer key2Buf_;
    /**
     * A buffer over the key 3 of the grid
     */
    private Key3Buffer key3Buf_;

    /**
     * Builds a regular grid from the origin, the number of values and the step of each key
     */
    public RegularGeometry3D(int minKey1, int nbKey1Values, int key1Step,
                             int minKey2, int nbKey2Values, int key2Step,
                             int minKey3, int nbKey3Values, int key3Step) {
        // Origin and steps go through the public reset methods so that later calls to them move or
        // rescale the grid without changing the counts.
        resetOrigin(minKey1, minKey2, minKey3);
        resetSteps(key1Step, key2Step, key3Step);
        nbKey1Values_ = nbKey1Values;
        nbKey2Values_ = nbKey2Values;
        nbKey3Values_ = nbKey3Values;
    }

    /**
     * Unit-step variant: each key advances by 1 between neighbouring locations.
     */
    public RegularGeometry3D(int minKey1, int nbKey1Values,
                             int minKey2, int nbKey2Values,
                             int minKey3, int nbKey3Values) {
        resetOrigin(minKey1, minKey2, minKey3);
        resetSteps(1, 1, 1);
        nbKey1Values_ = nbKey1Values;
        nbKey2Values_ = nbKey2Values;
        nbKey3Values_ = nbKey3Values;
    }

    /**
     * Only the origin changes. Counts and steps are kept, so the grid keeps its shape and every
     * derived key shifts by the same amount.
     */
    public void resetOrigin(int key1Origin, int key2Origin, int key3Origin) {
        minKey1_ = key1Origin;
        minKey2_ = key2Origin;
        minKey3_ = key3Origin;
    }

    /**
     * Only the steps change. The origin stays fixed, so maximum keys move while minimum keys do
     * not.
     */
    public void resetSteps(int key1Step, int key2Step, int key3Step) {
        key1Step_ = key1Step;
        key2Step_ = key2Step;
        key3Step_ = key3Step;
    }

    @Override
    public int getMinKey1() {
        // The origin is stored as a long but set only from int arguments, so this narrowing keeps
        // the value set through the constructors or resetOrigin.
        return (int) minKey1_;
    }

    @Override
    public long getLongMinKey1() {
        return minKey1_;
    }

    @Override
    public int getMaxKey1() {
        // Last key value is origin + step * (count - 1). For example, origin 10, step 5 and 4
        // values give 25. A count of 0 gives a value below the origin.
        return (int) (minKey1_ + key1Step_ * (nbKey1Values_ - 1));
    }

    @Override
    public long getLongMaxKey1() {
        return (minKey1_ + key1Step_ * (nbKey1Values_ - 1));
    }

    public int getSizeKey1() {
        return nbKey1Values_;
    }

    /**
     * Key 1 changes once per block of nbKey2Values_ * nbKey3Values_ positions. The product is
     * taken in long so the block size does not wrap in int. For example, with sizes 2x3x4, origin
     * 0 and step 1, position 17 is in block 17 / 12 = 1.
     */
    @Override
    public long getKey1(long index) {
        return (int)(minKey1_ + (index / ((long)nbKey2Values_ * nbKey3Values_)) * key1Step_);
    }

    @Override
    public int getMinKey2() {
        return (int) minKey2_;
    }

    @Override
    public long getLongMinKey2() {
        return minKey2_;
    }

    @Override
    public int getMaxKey2() {
        return (int) (minKey2_ + key2Step_ * (nbKey2Values_ - 1));
    }

    @Override
    public long getLongMaxKey2() {
        return (minKey2_ + key2Step_ * (nbKey2Values_ - 1));
    }

    public int getSizeKey2() {
        return nbKey2Values_;
    }

    public int getSizeKey3() {
        return nbKey3Values_;
    }

    @Override
    public long getKey2(long index) {
        // Position within the current key 1 block, divided by the key 3 count, gives the key 2
        // location. With sizes 2x3x4, position 17 gives 17 % 12 = 5 and 5 / 4 = 1.
        return (int) (minKey2_ + (index % ((long)nbKey3Values_ * nbKey2Values_)) / nbKey3Values_ * key2Step_);
    }

    public int getKey1Step() {
        return key1Step_;
    }

    public int getKey2Step() {
        return key2Step_;
    }

    public int getKey3Step() {
        return key3Step_;
    }

    @Override
    public long getCapacity() {
        // Total number of locations. The product is taken in long so grids with more than
        // Integer.MAX_VALUE points still report a size.
        return (long) nbKey1Values_ * nbKey2Values_ * nbKey3Values_;
    }

    @Override
    public int getNbValuesForKey1(long k1) {
        return nbKey2Values_;
    }

    @Override
    public int getNbValuesForKey2(long k2) {
        return nbKey1Values_;
    }

    @Override
    public Sample invokeRequest(Request req, BufferSet bufs) throws DataAccessException {
        LOGGER.error("Not yet implemented");

        return null;
    }


    // Linear index of the given keys, the third key varying fastest
    public long indexOf(int key1, int key2, int key3) {
        return (key3 - minKey3_) / key3Step_ + nbKey3Values_ * ((key2 - minKey2_) / key2Step_ + nbKey2Values_ * (key1 - minKey1_) / key1Step_);
    }

    /**
     * Same layout as the int overload, for callers holding long keys.
     */
    @Override
    public long indexOf(long key1, long key2,long key3) {
        return (key3 - minKey3_) / key3Step_ + nbKey3Values_ * ((key2 - minKey2_) / key2Step_ + nbKey2Values_ * (key1 - minKey1_) / key1Step_);
    }

    @Override
    public boolean isRegular() {
        return true;
    }

    @Override
    public long[] getLongKey1Table() {
        int dim_2_3 = nbKey2Values_*nbKey3Values_;
        int capacity = nbKey1Values_*dim_2_3;
        long[] result = new long[capacity];
        for (int i=0; i<capacity; i++) {
            result[i] =getKey1(i);
        }
        return result;
    }

    @Override
    public int[] getKey1Table() {
        int dim_2_3 = nbKey2Values_*nbKey3Values_;
        int capacity = nbKey1Values_*dim_2_3;
        int[] result = new int[capacity];
        for (int i=0; i<capacity; i++) {
            result[i] =(int) getKey1(i);
        }
        return result;
    }

    @Override
    public long[] getLongKey2Table() {
        int dim_1_2 = nbKey1Values_*nbKey2Values_;
        int capacity = nbKey3Values_*dim_1_2;
        long[] result = new long[capacity];
        for (int i=0; i<capacity; i++) {
            result[i] =getKey2(i);
        }
        return result;
    }

    @Override
    public int[] getKey2Table() {
        int dim_1_2 = nbKey1Values_*nbKey2Values_;
        int capacity = nbKey3Values_*dim_1_2;
        int[] result = new int[capacity];
        for (int i=0; i<capacity; i++) {
            result[i] =(int) getKey2(i);
        }
        return result;
    }

    @Override
    public int getMinKey3() {
        return (int) minKey3_;
    }

    @Override
    public long getLongMinKey3() {
        return minKey3_;
    }

    @Override
    public int getMaxKey3() {
        return (int) (minKey3_ + key3Step_ * (nbKey3Values_ - 1));
    }

    @Override
    public long getLongMaxKey3() {
        return (minKey3_ + key3Step_ * (nbKey3Values_ - 1));
    }

    @Override
    public long getKey3(long index) {
        return (int) (minKey3_ + (index % (nbKey3Values_)) * key3Step_ );
    }

    @Override
    public long[] getLongKey3Table() {
        int capacity = nbKey1Values_*nbKey2Values_*nbKey3Values_;
        long[] result = new long[capacity];
        for (int i=0; i<capacity; i++) {
            result[i] =getKey3(i);
        }
        return result;
    }

    @Override
    public int[] getKey3Table() {
        int capacity = nbKey1Values_*nbKey2Values_*nbKey3Values_;
        int[] result = new int[capacity];
        for (int i=0; i<capacity; i++) {
            result[i] =(int) getKey3(i);
        }
        return result;
    }

    @Override
    public boolean setKey1(long index, long value) {
        return false;
    }

    @Override
    public boolean setKey2(long index, long value) {
        return false;
    }

    @Override
    public boolean setKey3(long index, long value) {
        return false;
    }

    /**
     * Access to key 1
     *
     * @return A buffer wrapping the first key
     */
    @Override
    public BufferI getKey1Buffer() {
        // The buffer is created on first request and reused afterwards, so all callers share one
        // instance that reads the live grid parameters.
        if (key1Buf_ == null) {
            key1Buf_ = new Key1Buffer();
        }
        return key1Buf_;
    }

    /**
     * Access to key 2
     *
     * @return A buffer wrapping the second key
     */
    @Override
    public BufferI getKey2Buffer() {
        if (key2Buf_ == null) {
            key2Buf_ = new Key2Buffer();
        }
        return key2Buf_;
    }

    /**
     * Access to key 3
     *
     * @return A buffer wrapping the third key
     */
    @Override
    public BufferI getKey3Buffer() {
        if (key3Buf_ == null) {
            key3Buf_ = new Key3Buffer();
        }
        return key3Buf_;
    }

    @Override
    public boolean setKey(int columnIndex, long lineIndex, int value) {
        return false;
    }

    @Override
    public boolean setLongKey(int columnIndex, long lineIndex, long value) {
        return false;
    }

    @Override
    public Class<?>[] getKeysType() {
        // The array is sized from getNbKeys(), and the three slots are filled by index, so that
        // count must be at least 3 here.
        Class<?>[] types = new Class[getNbKeys()];
        types[0] = int.class;
        types[1] = int.class;
        types[2] = int.class;
        return types;
    }


    /**
     * Read-only view of key 1 over all grid positions. Its name and legacy name are stored in the
     * enclosing geometry, not in the buffer.
     */
    private class Key1Buffer extends RegularGeometryBuffer {
        /***
         * Access to the name
         * @return the name of the key
         */
        @Override
        public String getName() {
            return getKey1Name();
        }

        /***
         * Access to the name
         * @param name : the new name
         */
        @Override
        public void setName(String name) {
            // Names are set as a triple, so the other two keys are passed back unchanged.
            setKeyNames(name, getKey2Name(), getKey3Name());
            // The new name also becomes the attribute type, but only while no type has been set
            // yet. An existing type is kept.
            if ((getAttributeType() == null) || (getAttributeType().length() <= 0))
                setAttributeType(name);
        }

        /**
         * Access to the legacy key name
         *
         * @return the tag name in the traditional Trace format
         */
        @Override
        public String getLegacyKey() {
            return getLegacyKey1Name();
        }

        /**
         * Set the legacy key name
         *
         * @param legacyKey the new legacy key name (the tag name in the traditional Trace format)
         */
        @Override
        public void setLegacyKey(String legacyKey) {
            setLegacyKeyNames(legacyKey, getLegacyKey2Name(), getLegacyKey3Name());
        }

        /***
         * Access to the size
         * @return the size of the buffer
         */
        @Override
        public long getSize() {
            // Each key buffer covers every grid location, so its size is the full grid capacity,
            // not the count of one key.
            return RegularGeometry3D.this.getCapacity();
        }

        @Override
        public int getInt(long i) {
            return (int)getKey1(i);
        }

        /***
         * Access to a long
         * @param i : the index
         * @return the value at the given index
         */
        @Override
        public long getLong(long i) {
            return getKey1(i);
        }

        /***
         * Convert to an array
         * @return an array containing the data
         */
        @Override
        public long[] toLongArray() {
            return getLongKey1Table();
        }


        @Override
        public int[] toIntArray() {
            return getKey1Table();
        }

        /**
         * Access to the corresponding description
         *
         * @return the description
         */
        @Override
        public AttributeDesc getAttributeDesc() {
            return key1Description_;
        }

        /**
         * Set the corresponding description
         *
         * @param attDesc the description to use
         */
        @Override
        public void setAttributeDesc(AttributeDesc attDesc) {
            key1Description_ = attDesc;
        }

        /**
         * Set the corresponding AttributeDesc alias
         *
         * @param attType the AttributeDesc alias
         */
        @Override
        public void setAttributeType(String attType) {
            // The description must already be present, because it is dereferenced without a null
            // check.
            key1Description_.setAttrType(attType);
        }

        /**
         * Access to the corresponding AttributeDesc alias
         *
         * @return the AttributeDesc alias
         */
        @Override
        public String getAttributeType() {
            return key1Description_.getAttrType();
        }

        /***
         * Check if the buffer is a key one
         * @return true if the attribute is a key
         */
        @Override
        public boolean isKey() {
            return true;
        }

        /**
         * Set the buffer as a key one
         *
         * @param bool the new state of the key status
         */
        @Override
        public void setKey(boolean bool) {
        }

    }


    /**
     * Read-only view of key 2, laid out like Key1Buffer.
     */
    private class Key2Buffer extends RegularGeometryBuffer {
        /***
         * Access to the name
         * @return the name of the key
         */
        @Override
        public String getName() {
            return getKey2Name();
        }

        /***
         * Access to the name
         * @param name : the new name
         */
        @Override
        public void setName(String name) {
            setKeyNames(getKey1Name(), name, getKey3Name());
            if ((getAttributeType() == null) || (getAttributeType().length() <= 0))
                setAttributeType(name);
        }

        /**
         * Access to the legacy key name
         *
         * @return the tag name in the traditional Trace format
         */
        @Override
        public String getLegacyKey() {
            return getLegacyKey2Name();
        }

        /**
         * Set the legacy key name
         *
         * @param legacyKey the new legacy key name (the tag name in the traditional Trace format)
         */
        @Override
        public void setLegacyKey(String legacyKey) {
            setLegacyKeyNames(getLegacyKey1Name(), legacyKey, getLegacyKey3Name());
        }

        /***
         * Access to the size
         * @return the size of the buffer
         */
        @Override
        public long getSize() {
            return RegularGeometry3D.this.getCapacity();
        }

        /***
         * Access to a long
         * @param i : the index
         * @return the value at the given index
         */
        @Override
        public long getLong(long i) {
            return getKey2( i);
        }

        @Override
        public int getInt(long i) {
            return (int)getKey2( i);
        }

        /***
         * Convert to an array
         * @return an array containing the data
         */
        @Override
        public long[] toLongArray() {
            return getLongKey2Table();
        }


        @Override
        public int[] toIntArray() {
            return getKey2Table();
        }

        /**
         * Access to the corresponding description
         *
         * @return the description
         */
        @Override
        public AttributeDesc getAttributeDesc() {
            return key2Description_;
        }

        /**
         * Set the corresponding description
         *
         * @param attDesc the description to use
         */
        @Override
        public void setAttributeDesc(AttributeDesc attDesc) {
            key2Description_ = attDesc;
        }

        /**
         * Set the corresponding AttributeDesc alias
         *
         * @param attType the AttributeDesc alias
         */
        @Override
        public void setAttributeType(String attType) {
            key2Description_.setAttrType(attType);
        }

        /**
         * Access to the corresponding AttributeDesc alias
         *
         * @return the AttributeDesc alias
         */
        @Override
        public String getAttributeType() {
            return key2Description_.getAttrType();
        }


        /***
         * Check if the buffer is a key one
         * @return true if the attribute is a key
         */
        @Override
        public boolean isKey() {
            return true;
        }

        /**
         * Set the buffer as a key one
         *
         * @param bool the new state of the key status
         */
        @Override
        public void setKey(boolean bool) {
        }
    }

    /**
     * Read-only view of key 3, laid out like Key1Buffer.
     */
    private class Key3Buffer extends RegularGeometryBuffer {
        /***
         * Access to the name
         * @return the name of the key
         */
        @Override
        public String getName() {
            return getKey3Name();
        }

        /***
         * Access to the name
         * @param name : the new name
         */
        @Override
        public void setName(String name) {
            setKeyNames(getKey1Name(), getKey2Name(), name);
            if ((getAttributeType() == null) || (getAttributeType().length() <= 0))
                setAttributeType(name);
        }

        /**
         * Access to the legacy key name
         *
         * @return the tag name in the traditional Trace format
         */
        @Override
        public String getLegacyKey() {
            return getLegacyKey3Name();
        }

        /**
         * Set the legacy key name
         *
         * @param legacyKey the new legacy key name (the tag name in the traditional Trace format)
         */
        @Override
        public void setLegacyKey(String legacyKey) {
            setLegacyKeyNames(getLegacyKey1Name(), getLegacyKey2Name(), legacyKey);
        }

        /***
         * Access to the size
         * @return the size of the buffer
         */
        @Override
        public long getSize() {
            return RegularGeometry3D.this.getCapacity();
        }

        /***
         * Access to a long
         * @param i : the index
         * @return the value at the given index
         */
        @Override
        public long getLong(long i) {
            return getKey3( i);
        }

        @Override
        public int getInt(long i) {
            return (int)getKey3( i);
        }

        /***
         * Convert to an array
         * @return an array containing the data
         */
        @Override
        public long[] toLongArray() {
            return getLongKey3Table();
        }


        @Override
        public int[] toIntArray() {
            return getKey3Table();
        }

        /**
         * Access to the corresponding description
         *
         * @return the description
         */
        @Override
        public AttributeDesc getAttributeDesc() {
            return key3Description_;
        }

        /**
         * Set the corresponding description
         *
         * @param attDesc the description to use
         */
        @Override
        public void setAttributeDesc(AttributeDesc attDesc) {
            key3Description_ = attDesc;
        }

        /**
         * Set the corresponding AttributeDesc alias
         *
         * @param attType the AttributeDesc alias
         */
        @Override
        public void setAttributeType(String attType) {
            key3Description_.setAttrType(attType);
        }

        /**
         * Access to the corresponding AttributeDesc alias
         *
         * @return the AttributeDesc alias
         */
        @Override
        public String getAttributeType() {
            return key3Description_.getAttrType();
        }


        /***
         * Check if the buffer is a key one
         * @return true if the attribute is a key
         */
        @Override
        public boolean isKey() {
            return true;
        }

        /**
         * Set the buffer as a key one
         *
         * @param bool the new state of the key status
         */
        @Override
        public void setKey(boolean bool) {
        }
    }
}
