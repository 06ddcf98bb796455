package ru.telbeza.core.business.common.data.collections.buffer;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;

import ru.telbeza.core.business.common.data.collections.services.BufferServices;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;

public final class Buffer<T> implements BufferI, Serializable {

	private static final long serialVersionUID = 3874845534615681236L;

	private AttributeDesc attributeDesc_ = new AttributeDesc(null, null, false);
	private boolean isReadOnly_ = false;
	private int[] intBuf_;
	private float[] floatBuf_;
	private double[] doubleBuf_;
	private long[] longBuf_;
	private byte[] byteBuf_;
	private short[] shortBuf_;
	private char[] charBuf_;
	private String[] StringBuf_;
	private int size_ = 0;
	// size of internal backing array
	private int storeSize_ = 0;

	/**
	 * Fix broken Buffer objects because of a serialization glitch:
	 * restores the type of the attribute descriptor from the first
	 * non-null backing array.
	 */
	public void fixSerializationGlitches() {
		// The first non-null backing array decides the type, in the order int, float, double,
		// long, byte, short, char, String.
		if (intBuf_ != null) {
			attributeDesc_.setType(int.class);
		}
		else if (floatBuf_ != null) {
			attributeDesc_.setType(float.class);
		}
		else if (doubleBuf_ != null) {
			attributeDesc_.setType(double.class);
		}
		else if (longBuf_ != null) {
			attributeDesc_.setType(long.class);
		}
		else if (byteBuf_ != null) {
			attributeDesc_.setType(byte.class);
		}
		else if (shortBuf_ != null) {
			attributeDesc_.setType(short.class);
		}
		else if (charBuf_ != null) {
			attributeDesc_.setType(char.class);
		}
		else if (StringBuf_ != null) {
			attributeDesc_.setType(String.class);
		}
		else {
			// When every array is null, the type stays unset and getType returns null.
			System.err.println("ERROR: uninitialized buffer");
		}
	}

    /**
     * The caller's array is stored as the backing array, not copied, and its length becomes both
     * size and capacity.
     */
    public Buffer(int[] buffer) {
        attributeDesc_.setType(int.class);
        this.intBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    /**
     * The type is taken from attDesc and is not set from the array, so the descriptor must already
     * name the matching type.
     */
    public Buffer(AttributeDesc attDesc, int[] buffer) {
        this.attributeDesc_ = attDesc;
        this.intBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(float[] buffer) {
        attributeDesc_.setType(float.class);
        this.floatBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(AttributeDesc attDesc, float[] buffer) {
        this.attributeDesc_ = attDesc;
        this.floatBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(double[] buffer) {
        attributeDesc_.setType(double.class);
        this.doubleBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(AttributeDesc attDesc, double[] buffer) {
        this.attributeDesc_ = attDesc;
        this.doubleBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(long[] buffer) {
        attributeDesc_.setType(long.class);
        this.longBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(AttributeDesc attDesc, long[] buffer) {
        this.attributeDesc_ = attDesc;
        this.longBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(byte[] buffer) {
        attributeDesc_.setType(byte.class);
        this.byteBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(AttributeDesc attDesc, byte[] buffer) {
        this.attributeDesc_ = attDesc;
        this.byteBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(short[] buffer) {
        attributeDesc_.setType(short.class);
        this.shortBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(AttributeDesc attDesc, short[] buffer) {
        this.attributeDesc_ = attDesc;
        this.shortBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(char[] buffer) {
        attributeDesc_.setType(char.class);
        this.charBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(AttributeDesc attDesc, char[] buffer) {
        this.attributeDesc_ = attDesc;
        this.charBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(String[] buffer) {
        attributeDesc_.setType(String.class);
        this.StringBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    public Buffer(AttributeDesc attDesc, String[] buffer) {
        this.attributeDesc_ = attDesc;
        this.StringBuf_ = buffer;
        size_ = buffer.length;
        this.storeSize_ = size_;
    }

    /**
     * Initialize the buffer with type and size
     * @param type as Class
     * @param size as int
     */
    public Buffer(Class type, int size) {
    	init(type, size);
    }

    /**
     * Initialize the buffer with attribute descriptor and size
     * @param attDesc as AttributeDesc
     * @param size as int
     */
    public Buffer(AttributeDesc attDesc, int size) {
    	// The descriptor must carry a non-null type, because init reads it to pick the backing
    	// array.
    	this.attributeDesc_ = attDesc;
    	init(this.attributeDesc_.getType(), size);
    }

    /**
     * Initialize the buffer with a type and size
     * @param type as Class
     * @param size as int
     */
    private void init(Class type, int size) {

    	// Wrapper classes are mapped to their primitive types, so callers may pass either form and
    	// the same typed array is chosen.
    	if (type == Integer.class)	type = int.class;
    	else if (type == Float.class) type = float.class;

    	if (type == Double.class) type = double.class;
    	if (type == Long.class)	type = long.class;
    	if (type == Byte.class) type = byte.class;
    	if (type == Short.class) type = short.class;
    	if (type == Character.class) type = char.class;

        attributeDesc_.setType(type);
        this.size_ = size;
        this.storeSize_ = size;
        // For a type that is none of the eight handled ones, no backing array is created, and only
        // size_ and storeSize_ are set.
        if (type == int.class) {
            intBuf_ = new int[ size ];
        } else if (type == float.class) {
            floatBuf_ = new float[ size ];
            Arrays.fill( floatBuf_, 0f );
        } else if (type == double.class) {
            doubleBuf_ = new double[ size ];
            Arrays.fill( doubleBuf_, 0d );
        } else if (type == long.class) {
            longBuf_ = new long[ size ];
        } else if (type == byte.class) {
            byteBuf_ = new byte[ size ];
        } else if (type == short.class) {
            shortBuf_ = new short[ size ];
        } else if (type == char.class) {
            charBuf_ = new char[ size ];
        } else if (type == String.class) {
            StringBuf_ = new String[ size ];
            // New String slots start as "" rather than null.
            Arrays.fill( StringBuf_, "" );
        }
    }

    /**
     * Name next setName (String name)
     *
     * @param name new name
     */
    @Override
    public void setName(String name) {
        attributeDesc_.setName(name);
    }

    /**
     * Name getName ()
     *
     * @return the name
     */
    @Override
    public String getName() {
        return attributeDesc_.getName();
    }

    /**
     * Type getType ()
     *
     * @return the type
     */
    @Override
    public Class getType() {
    	// A null type is restored lazily from whichever backing array is present.
    	if (attributeDesc_.getType() == null) fixSerializationGlitches();
        return attributeDesc_.getType();
    }

    /**
     * long getSize ()
     *
     * @return the number of values
     */
    @Override
    public long getSize() {
        return size_;
    }

    /**
     * AttributeDesc getAttributeDesc ()
     *
     * @return the AttributeDesc object
     */
    @Override
    public AttributeDesc getAttributeDesc() {
        return attributeDesc_;
    }

    /**
     * Define the attribute descriptor.
     *
     * @param attDesc
     */
    @Override
    public void setAttributeDesc(AttributeDesc attDesc) {
        this.attributeDesc_ = attDesc;
    }

    /**
     * Define the Attribute Type.
     *
     * @param attType
     */
    @Override
    public void setAttributeType(String attType) {
        attributeDesc_.setAttrType(attType);
    }

    /**
     * String getAttributeType ()
     *
     * @return the Attribute Type.
     */
    @Override
    public String getAttributeType() {
        return attributeDesc_.getAttrType();
    }

    /**
     * Return true if the buffer is a key
     *
     * @return
     */
    @Override
    public boolean isKey() {
        return attributeDesc_.isGeometricKey();
    }

    @Override
    public void setKey(boolean bool) {
        attributeDesc_.setKey(bool);
    }

    /**
     * Helper function, returns the buffer used to store the data
     */
    private Object getBackingArray() {
        if (attributeDesc_.getType() == int.class) {
            return intBuf_;
        } else if (attributeDesc_.getType() == float.class) {
            return floatBuf_;
        } else if (attributeDesc_.getType() == double.class) {
            return doubleBuf_;
        } else if (attributeDesc_.getType() == long.class) {
            return longBuf_;
        } else if (attributeDesc_.getType() == byte.class) {
            return byteBuf_;
        } else if (attributeDesc_.getType() == short.class) {
            return shortBuf_;
        } else if (attributeDesc_.getType() == char.class) {
            return charBuf_;
        } else if (attributeDesc_.getType() == String.class) {
            return StringBuf_;
        }
        // This is reached only when the type matches none of the eight branches. After the type is
        // restored, the lookup runs again, and it returns null if no type could be found.
        Class previousType = attributeDesc_.getType();
        fixSerializationGlitches();
        return (attributeDesc_.getType()==null || attributeDesc_.getType()==previousType) ? null : getBackingArray();
    }

    /**
     * next setInt (long index, int)
     *
     * @param i
     * @param value
     */
    @Override
    public void setInt(long i, int value) {
        intBuf_[(int) i] = value;
    }

    public void setInts( long iLong, int nbValues, int value ) {
        int i = (int) iLong;
        // This fills the half-open range [i, i+nbValues) with one value. Example: setInts(2, 3, v)
        // writes slots 2, 3 and 4.
        Arrays.fill(intBuf_, i, i+nbValues, value);
    }

    /**
     * int getInt(long i)
     *
     * @param i
     * @return
     */
    @Override
    public int getInt(long i) {
    	// This falls back to the long array and narrows each value to int. It returns 0 when
    	// neither array exists.
    	if (intBuf_ != null) {
    		return intBuf_[(int) i];
    	}
    	else if (longBuf_ != null) {
    		return (int) longBuf_[(int) i];
    	}
    	return 0;
    }

    /**
     * Returns the Int array.
     *
     * @return a copy of the internal int buffer
     */
    @Override
    public int[] toIntArray() {
        // Only the first size_ values are copied. Spare capacity past size_ is never returned.
        int[] result = new int[size_];
        System.arraycopy(intBuf_, 0, result, 0, size_);
        return result;
    }

    /**
     * next setFloat (long i, float value)
     *
     * @param i
     * @param value
     */
    @Override
    public void setFloat(long i, float value) {
        floatBuf_[(int) i] = value;
    }

    public void setFloats( long iLong, int nbValues, float value ) {
        int i = (int) iLong;
        Arrays.fill(floatBuf_, i, i+nbValues, value);
    }

    /**
     * float getFloat(long i)
     *
     * @param i
     * @return
     */
    @Override
    public float getFloat(long i) {
    	// This falls back to the double array, narrowing to float. It returns 0 when neither array
    	// exists.
    	if (floatBuf_ != null) {
    		return floatBuf_[(int) i];
    	}
    	else if (doubleBuf_ != null) {
    		return (float) doubleBuf_[(int) i];
    	}
    	return 0f;
    }

    /**
     * Returns the float array.
     *
     * @return a copy of the internal float buffer
     */
    @Override
    public float[] toFloatArray() {
        float[] result = new float[size_];
        System.arraycopy(floatBuf_, 0, result, 0, size_);
        return result;
    }

    /**
     * next setDouble (long i, double value)
     *
     * @param i
     * @param value
     */
    @Override
    public void setDouble(long i, double value) {
        doubleBuf_[(int) i] = value;
    }

    public void setDoubles( long iLong, int nbValues, double value ) {
        int i = (int) iLong;
        Arrays.fill(doubleBuf_, i, i+nbValues, value);
    }

    /**
     * double getDouble(long i)
     *
     * @param i
     * @return
     */
    @Override
    public double getDouble(long i) {
    	// This widens from the float array when no double array exists. It returns 0 when neither
    	// array exists.
    	if (doubleBuf_ != null) {
    		return doubleBuf_[(int) i];
    	}
    	else if (floatBuf_ != null) {
    		return (double) floatBuf_[(int) i];
    	}
    	return 0d;
    }

    /**
     * Returns the double array.
     *
     * @return a copy of the internal double buffer
     */
    @Override
    public double[] toDoubleArray() {
        double[] result = new double[size_];
        System.arraycopy(doubleBuf_, 0, result, 0, size_);
        return result;
    }

    /**
     * next setLong (long i, long value)
     *
     * @param i
     * @param value
     */
    @Override
    public void setLong(long i, long value) {
        longBuf_[(int) i] = value;
    }

    public void setLongs( long iLong, int nbValues, long value ) {
        int i = (int) iLong;
        Arrays.fill(longBuf_, i, i+nbValues, value);
    }

    /**
     * long getLong(long i)
     *
     * @param i
     * @return
     */
    @Override
    public long getLong(long i) {
    	// This widens from the int array when no long array exists. It returns 0 when neither
    	// array exists.
    	if (longBuf_ != null) {
    		return longBuf_[(int) i];
    	}
    	else if (intBuf_ != null) {
    		return (long) intBuf_[(int) i];
    	}
    	return 0l;
    }

     /**
     * Returns the long array.
     *
     * @return a copy of the internal long buffer
     */
    @Override
    public long[] toLongArray() {
        long[] result = new long[size_];
        if (longBuf_ == null && intBuf_ != null) {
            for (int i = 0; i < size_; i++) {
                result[i] = intBuf_[i];
            }
            return result;
        }
        System.arraycopy(longBuf_, 0, result, 0, size_);
        return result;
    }

    /**
     * next setByte (long i, byte value)
     *
     * @param i
     * @param value
     */
    @Override
    public void setByte(long i, byte value) {
        byteBuf_[(int) i] = value;
    }

    public void setBytes( long iLong, int nbValues, byte value ) {
        int i = (int) iLong;
        Arrays.fill(byteBuf_, i, i+nbValues, value);
    }

    /**
     * byte getByte(long i)
     *
     * @param i
     * @return
     */
    @Override
    public byte getByte(long i) {
        return byteBuf_[(int) i];
    }

    /**
     * Returns the byte array.
     *
     * @return a copy of the internal byte buffer
     */
    @Override
    public byte[] toByteArray() {
        byte[] result = new byte[size_];
        System.arraycopy(byteBuf_, 0, result, 0, size_);
        return result;
    }

    /**
     * next setShort (long i, short value)
     *
     * @param i
     * @param value
     */
    @Override
    public void setShort(long i, short value) {
        shortBuf_[(int) i] = value;
    }

    public void setShorts( long iLong, int nbValues, int step, short value ) {
        int i = (int) iLong;
        Arrays.fill( shortBuf_, i, i+nbValues, value );
    }

    /**
     * short getShort(long i)
     *
     * @param i
     * @return
     */
    @Override
    public short getShort(long i) {
        return shortBuf_[(int) i];
    }

    /**
     * Returns the short array.
     *
     * @return a copy of the internal short buffer
     */
    @Override
    public short[] toShortArray() {
        short[] result = new short[size_];
        System.arraycopy(shortBuf_, 0, result, 0, size_);
        return result;
    }

    /**
     * next setChar (long i, char value)
     *
     * @param i
     * @param value
     */
    @Override
    public void setChar(long i, char value) {
        charBuf_[(int) i] = value;
    }

    public void setChars( long iLong, int nbValues, char value ) {
        int i = (int) iLong;
        Arrays.fill( charBuf_, i, i+nbValues, value );
    }

    /**
     * char getChar(long i)
     *
     * @param i
     * @return
     */
    @Override
    public char getChar(long i) {
        return charBuf_[(int) i];
    }

    /**
     * Returns the char array.
     *
     * @return a copy of the internal char buffer
     */
    @Override
    public char[] toCharArray() {
        char[] result = new char[size_];
        System.arraycopy(charBuf_, 0, result, 0, size_);
        return result;
    }

    /**
     * Stores a String value at index i.
     *
     * @param i
     * @param value
     */
    @Override
    public void setString(long i, String value) {
        StringBuf_[(int) i] = value;
    }

    public void setStrings( long iLong, int nbValues, String value ) {
        int i = (int) iLong;
        Arrays.fill( StringBuf_, i, i+nbValues, value );
    }


    /**
     * Returns the String value at index i.
     *
     * @param i
     */
    @Override
    public String getString(long i) {
        return StringBuf_[(int) i];
    }

    /**
     * Returns the String array.
     *
     * @return a copy of the internal String buffer
     */
    @Override
    public String[] toStringArray() {
        String[] result = new String[size_];
        System.arraycopy(StringBuf_, 0, result, 0, size_);
        return result;
    }

    /**
     * Copy the value stored at index dataIndex of this buffer
     * to of the parameter buffer 'to', at index toIndex.
     *
     * @param dataIndex
     * @param to
     * @param toIndex
     */
    @Override
    public void exportData(long dataIndex, BufferI to, long toIndex) {
        // The target buffer receives a value through the setter matching this buffer's type. For
        // an unrecognised type, nothing is written.
        Class type = attributeDesc_.getType();
        if ( type == int.class ) {
            to.setInt(toIndex, getInt(dataIndex));
        } else if ( type == float.class ) {
            to.setFloat(toIndex, getFloat(dataIndex));
        } else if ( type == double.class ) {
            to.setDouble(toIndex, getDouble(dataIndex));
        } else if ( type == long.class ) {
            to.setLong(toIndex, getLong(dataIndex));
        } else if ( type == byte.class ) {
            to.setByte(toIndex, getByte(dataIndex));
        } else if ( type == short.class ) {
            to.setShort(toIndex, getShort(dataIndex));
        } else if ( type == char.class ) {
            to.setChar(toIndex, getChar(dataIndex));
        } else if ( type == String.class ) {
            to.setString(toIndex, getString(dataIndex));
        }
    }

    /**
     * Export a range of values.
     * @param dataStartIndex
     * @param nbData
     * @param step
     * @param to
     * @param toStartIndex
     */
    @Override
    public void exportDataChunk(long dataStartIndex, long nbData, int step, BufferI to, long toStartIndex) {
        // Source reads advance by step while target writes stay contiguous. Example: start 0, step
        // 3, nbData 3 reads slots 0, 3 and 6 into toStartIndex..toStartIndex+2.
        Class type = attributeDesc_.getType();
    	if ( type == int.class ) {
    		for (long i = 0; i < nbData; i++)
    			to.setInt(toStartIndex + i, getInt(dataStartIndex + i * step));
        } else if ( type == float.class ) {
    		for (long i = 0; i < nbData; i++)
    			to.setFloat(toStartIndex + i, getFloat(dataStartIndex + i * step));
        } else if ( type == double.class ) {
    		for (long i = 0; i < nbData; i++)
    			to.setDouble(toStartIndex + i, getDouble(dataStartIndex + i * step));
        } else if ( type == long.class ) {
    		for (long i = 0; i < nbData; i++)
    			to.setLong(toStartIndex + i, getLong(dataStartIndex + i * step));
        } else if ( type == byte.class ) {
    		for (long i = 0; i < nbData; i++)
    			to.setByte(toStartIndex + i, getByte(dataStartIndex + i * step));
        } else if ( type == short.class ) {
    		for (long i = 0; i < nbData; i++)
    			to.setShort(toStartIndex + i, getShort(dataStartIndex + i * step));
        } else if ( type == char.class ) {
    		for (long i = 0; i < nbData; i++)
    			to.setChar(toStartIndex + i, getChar(dataStartIndex + i * step));
        } else if ( type == String.class ) {
    		for (long i = 0; i < nbData; i++)
    			to.setString(toStartIndex + i, getString(dataStartIndex + i * step));
        }
    }

    /**
     * @see ru.telbeza.core.business.common.data.collections.buffer.BufferI#isReadOnly()
     */
    @Override
    public boolean isReadOnly() {
        return isReadOnly_;
    }

    /**
     * @see ru.telbeza.core.business.common.data.collections.buffer.BufferI#setReadOnly(boolean)
     */
    @Override
    public boolean setReadOnly(boolean readOnly) {
        isReadOnly_ = readOnly;
        // The flag is stored as given, and the method always returns true.
        return true;
    }

    /**
     * @see ru.telbeza.core.business.common.data.collections.buffer.BufferI#getLegacyKey()
     */
    @Override
    public String getLegacyKey() {
        return attributeDesc_.getLegacyName();
    }

    /**
     * @see ru.telbeza.core.business.common.data.collections.buffer.BufferI#setLegacyKey(java.lang.String)
     */
    @Override
    public void setLegacyKey(String legacyKey) {
        attributeDesc_.setLegacyName(legacyKey);
    }

    /**
     *
     * @param newArray : object of size storeSize_. Should contain size_ represented values
     */
    private void replaceBackingArray(Object newArray) {
        if (attributeDesc_.getType() == int.class) {
            intBuf_ = (int[]) newArray;
        } else if (attributeDesc_.getType() == float.class) {
            floatBuf_ = (float[]) newArray;
        } else if (attributeDesc_.getType() == double.class) {
            doubleBuf_ = (double[]) newArray;
        } else if (attributeDesc_.getType() == long.class) {
            longBuf_ = (long[]) newArray;
        } else if (attributeDesc_.getType() == byte.class) {
            byteBuf_ = (byte[]) newArray;
        } else if (attributeDesc_.getType() == short.class) {
            shortBuf_ = (short[]) newArray;
        } else if (attributeDesc_.getType() == char.class) {
            charBuf_ = (char[]) newArray;
        } else if (attributeDesc_.getType() == String.class) {
            StringBuf_ = (String[]) newArray;
        }
        // Capacity always follows the length of the array just installed. size_ is left to the
        // caller.
        storeSize_ = Array.getLength( newArray );
    }


    /**
     * Removes the value at position i from this buffer, shifting all values
     * above the specified postion downward (subtracts one from their indices).
     *
     * @param i Index value, >= min value (0) and < size
     */
    @Override
    public void removeItem(long i) throws UnsupportedOperationException {
        // A single removal follows the same range rules as removeItems. An index out of range
        // leaves the buffer unchanged.
        removeItems(i, 1);
    }

    /**
     * Removes <nbItems> values from the buffer starting at index i.
     * Nothing is removed if the range is out of the buffer.
     *
     * @param iLong Index value, >= min value (0) and < size
     * @param nbItemsLong Number of items to remove
     */
    @Override
    public void removeItems(long iLong, long nbItemsLong) throws UnsupportedOperationException {
    	// Indices and counts are narrowed to int, so values outside the int range do not map to
    	// the intended position.
    	int i = (int) iLong, nbItems = (int) nbItemsLong;

    	// A negative start, a range running past size_, or a count below 1 returns without change.
    	// An out-of-range removal is never partial.
    	if (i < 0 || i+nbItems > size_ || nbItems < 1 ) { // Index out of range.
    		return;
    	} else {
    		// shift takes the first index kept after the removed range and moves the tail down by
    		// nbItems.
    		shift(i+nbItems, -nbItems);
    	}
    }


    /**
     * Inserts a single value at position i, shifting all values above the
     * specified position upward (adds one to their indices).
     *
     * @param i Index value, >= min value (0) and <= size
     */
    @Override
    public void insertBlank(long i) throws UnsupportedOperationException {
        // A single insert follows the same rules as insertBlanks, including growth when capacity
        // is exhausted.
        insertBlanks(i, 1);
    }


    /**
     * Attaches a new int value to the end of the array.
     */
    public void appendInt( int value ) {
        // The index is taken before the insert, because the insert raises size_.
        int index = size_;
        insertBlanks(index, 1);
        setInt(index, value);
    }

    /**
     * Insert nbItems blank items starting at position i. Default value depends on type.
     *
     * @param iLong Index value, >= min value (0) and <= size
     * @param nbItemsLong Number of items to insert
     */
    @Override
    public void insertBlanks(long iLong, long nbItemsLong) throws UnsupportedOperationException {
	int n = size_;
    	int i = (int) iLong;
    	int nbItems = (int) nbItemsLong;

    	// An index below 0 or past the end returns silently, and nothing is inserted.
    	if (i < 0 || i > n) return;

    	// try to store all data in current buffer
    	if (n + nbItems <= storeSize_) {
    		shift(i, nbItems);
    	}
    	else {
    		// create new array big enough and copy data
    		Object result = Array.newInstance(attributeDesc_.getType(), (n*2 + nbItems)); // leaves room for further inserts
    		Object old =getBackingArray();
    		// Values before the insertion point keep their indices, and values from i onward land
    		// nbItems further up. This leaves the gap [i, i+nbItems) in the new array.
    		if (i > 0) System.arraycopy(old, 0, result, 0, i);
    		if (i < n) System.arraycopy(old, i, result, i + nbItems, n - i); // remaining data
    		replaceBackingArray(result);
    		// A fresh array already holds 0 or '\0' for integral and char types, so only float,
    		// double and String slots are written here. String slots receive "" rather than null.
    		fillWithNullValues(i, nbItems);
    		// This branch copies the data directly instead of calling shift, so size_ must be
    		// raised here.
    		size_ += nbItems;
    	}
    }

    /**
     * Fill buffer with default value
     * @param from index from where start fill buffer
     * @param nbItems number of values inserted
     */
    private void fillWithNullValues(int from, int nbItems) {
        if (attributeDesc_.getType() == float.class) {
        	setFloats(from, nbItems, 0f);
        } else if (attributeDesc_.getType() == double.class) {
        	setDoubles(from, nbItems, 0d);
        } else if (attributeDesc_.getType() == String.class) {
        	setStrings(from, nbItems, "");
        }
    }

    /**
     * Returns a String of the Buffer content (values represented in readable format).
     */
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer("[ ");

        int n = size_;
        for ( int i=0; i<n; i++ ) {
            // Each value is rendered through BufferServices. Values are separated by ", " and the
            // whole is enclosed in "[ " and "]".
            result.append(BufferServices.getDataAsObject(this, i));
            if ( i < n-1 ) result.append(", ");
        }
        return result.append(']').toString();
    }

    /**
     * Move the content of the buffer to the right from index
     * All the values greater than index will be offset 'offset' to the right.
     * buffer[i] = buffer[i-offset]
     *
     * @param index operation center
     * @param offset number of values to move up (negative value -> move down)
     */
    private void shift(int index, int offset) {
    	// verify index is out of range
    	if (index > size_) return;

    	// test the type
    	if (attributeDesc_.getType() == int.class) {

        	if (offset > 0) {
        		// The copy runs from the top down so overlapping source slots are read before they
        		// are overwritten. Example: size 5, offset 2, index 1 copies slots 6..3 from slots
        		// 4..1.
        		for (int i = size_ + offset - 1; i >= index + offset; i--) {
        			intBuf_[i] = intBuf_[i - offset];
        		}
        		// The opened gap [index, index+offset) is cleared to the type's zero value.
        		Arrays.fill(intBuf_, index, index+offset, 0);
        		size_ += offset;
        	}
        	else if (offset < 0) {
        		offset = -offset;
        		// For a removal, index is the end of the removed range, so index-offset is its
        		// start. Example: size 6, removeItems(1,2) calls shift(3,-2), which copies slots
        		// 1..3 from slots 3..5 and leaves size 4.
        		for (int i = Math.max(0,index-offset); i < size_ - offset; i++) {
        			intBuf_[i] = intBuf_[i + offset];
        		}
        		// Slots between the new size_ and the old size_ keep their old values. Only size_
        		// marks them as unused.
        		size_ -= offset;
        	}
    	}
    	else if (attributeDesc_.getType() == long.class) {

        	if (offset > 0) {
        		for (int i = size_ + offset - 1; i >= index + offset; i--) {
        			longBuf_[i] = longBuf_[i - offset];
        		}
        		Arrays.fill(longBuf_, index, index+offset, 0l);
        		size_ += offset;
        	}
        	else if (offset < 0) {
        		offset = -offset;
        		for (int i = Math.max(0,index-offset); i < size_ - offset; i++) {
        			longBuf_[i] = longBuf_[i + offset];
        		}
        		size_ -= offset;
        	}
    	}
    	// test the type
    	else if (attributeDesc_.getType() == short.class) {

        	if (offset > 0) {
        		for (int i = size_ + offset - 1; i >= index + offset; i--) {
        			shortBuf_[i] = shortBuf_[i - offset];
        		}
        		Arrays.fill(shortBuf_, index, index+offset, (short) 0);
        		size_ += offset;
        	}
        	else if (offset < 0) {
        		offset = -offset;
        		for (int i = Math.max(0,index-offset); i < size_ - offset; i++) {
        			shortBuf_[i] = shortBuf_[i + offset];
        		}
        		size_ -= offset;
        	}
    	}
    	// test the type
    	else if (attributeDesc_.getType() == byte.class) {

        	if (offset > 0) {
        		for (int i = size_ + offset - 1; i >= index + offset; i--) {
        			byteBuf_[i] = byteBuf_[i - offset];
        		}
        		Arrays.fill(byteBuf_, index, index+offset, (byte) 0);
        		size_ += offset;
        	}
        	else if (offset < 0) {
        		offset = -offset;
        		for (int i = Math.max(0,index-offset); i < size_ - offset; i++) {
        			byteBuf_[i] = byteBuf_[i + offset];
        		}
        		size_ -= offset;
        	}
    	}
    	// test the type
    	else if (attributeDesc_.getType() == float.class) {

        	if (offset > 0) {
        		for (int i = size_ + offset - 1; i >= index + offset; i--) {
        			floatBuf_[i] = floatBuf_[i - offset];
        		}
        		Arrays.fill(floatBuf_, index, index+offset, 0f);
        		size_ += offset;
        	}
        	else if (offset < 0) {
        		offset = -offset;
        		for (int i = Math.max(0,index-offset); i < size_ - offset; i++) {
        			floatBuf_[i] = floatBuf_[i + offset];
        		}
        		size_ -= offset;
        	}
    	}
    	// test the type
    	else if (attributeDesc_.getType() == double.class) {

        	if (offset > 0) {
        		for (int i = size_ + offset - 1; i >= index + offset; i--) {
        			doubleBuf_[i] = doubleBuf_[i - offset];
        		}
        		Arrays.fill(doubleBuf_, index, index+offset, 0d);
        		size_ += offset;
        	}
        	else if (offset < 0) {
        		offset = -offset;
        		for (int i = Math.max(0,index-offset); i < size_ - offset; i++) {
        			doubleBuf_[i] = doubleBuf_[i + offset];
        		}
        		size_ -= offset;
        	}
    	}
    	else if (attributeDesc_.getType() == char.class) {

        	if (offset > 0) {
        		for (int i = size_ + offset - 1; i >= index + offset; i--) {
        			charBuf_[i] = charBuf_[i - offset];
        		}
        		Arrays.fill(charBuf_, index, index+offset, (char)0);
        		size_ += offset;
        	}
        	else if (offset < 0) {
        		offset = -offset;
        		for (int i = Math.max(0,index-offset); i < size_ - offset; i++) {
        			charBuf_[i] = charBuf_[i + offset];
        		}
        		size_ -= offset;
        	}
    	}
    	else if (attributeDesc_.getType() == String.class) {

        	if (offset > 0) {
        		for (int i = size_ + offset - 1; i >= index + offset; i--) {
        			StringBuf_[i] = StringBuf_[i - offset];
        		}
        		// Slots opened by an in-place String insert are set to null.
        		Arrays.fill(StringBuf_, index, index+offset, null);
        		size_ += offset;
        	}
        	else if (offset < 0) {
        		offset = -offset;
        		for (int i = Math.max(0,index-offset); i < size_ - offset; i++) {
        			StringBuf_[i] = StringBuf_[i + offset];
        		}
        		size_ -= offset;
        	}
    	}
    }

    /**
     * Resize the buffer without reallocating the backing array.
     * @param size new size
     */
    public void resize(int size) {
    	// Only the logical size changes. Callers must keep it at or below storeSize_, or the
    	// copies made by the to*Array methods read past the backing array.
    	this.size_ = size;
    }

    public int getIndexOfMinInt() {
        int min = Integer.MAX_VALUE;
        int result = 0;
        // The scan covers the first size_ slots. Ties keep the first index, and 0 is returned when
        // size is 0.
        for ( int i=0; i<size_; i++ ) {
            int value = intBuf_[i];
            if ( value < min ) {
                min = value;
                result = i;
            }
        }
        return result;
    }

    public int getIndexOfMinLong() {
        long min = Long.MAX_VALUE;
        int result = 0;
        for ( int i=0; i<size_; i++ ) {
            long value = longBuf_[i];
            if ( value < min ) {
                min = value;
                result = i;
            }
        }
        return result;
    }

    public int getIndexOfMaxInt() {
        int max = Integer.MIN_VALUE;
        int result = 0;
        for ( int i=0; i<size_; i++ ) {
            int value = intBuf_[i];
            if ( value > max ) {
                max = value;
                result = i;
            }
        }
        return result;
    }

    public int getIndexOfMaxLong() {
        long max = Long.MIN_VALUE;
        int result = 0;
        for ( int i=0; i<size_; i++ ) {
            long value = longBuf_[i];
            if ( value > max ) {
                max = value;
                result = i;
            }
        }
        return result;
    }

    public int firstIndexOfInt( int key ) {
        // Returns the first matching slot among the first size_ slots, or -1 when none matches.
        for ( int i=0; i<size_; i++ ) {
            if( intBuf_[i] == key ) {
                return i;
            }
        }
        return -1;
    }

    public int firstIndexOfLong( long key ) {
        // An int buffer is widened as getLong does.
        for ( int i=0; i<size_; i++ ) {
            if( getLong(i) == key ) {
                return i;
            }
        }
        return -1;
    }

}
