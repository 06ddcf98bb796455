/*
 * Implements BufferI without storing any values: it keeps only an AttributeDesc and a fixed size.
 * Every getter returns zero or null except getInt, which returns the requested index; every setter
 * discards its value; and structural updates throw UnsupportedOperationException. Name, legacy
 * key, attribute type, type and key flags are read from and written to the held AttributeDesc. The
 * export methods write the same default values, or indices for int, into a real destination
 * buffer.
 */
package ru.telbeza.core.business.common.data.collections.buffer;

import ru.telbeza.core.business.common.data.structure.AttributeDesc;

/**
 * Buffer that returns default null value but holds only its AttributeDesc
 * and the size during its life cycle.
 */
public class DummyBuffer implements BufferI
{
    /**
     * The object given to the constructor is held, not copied, so setName, setKey and the other
     * setters change that shared AttributeDesc; setAttributeDesc replaces it outright.
     */
    private AttributeDesc attr_;
    /**
     * Set only in the constructors; nothing else changes it, since the insert and remove methods
     * throw instead of resizing.
     */
    private long    size_ = 0;

    //---- CONSTRUCTOR ----
    public DummyBuffer(AttributeDesc attr, long size)
    {
        attr_     = attr;
        size_     = size;
    }
    public DummyBuffer(String name, Class type, long size)
    {
        // Builds a new AttributeDesc from the name and type, so this buffer does not share its
        // description with any other object.
        attr_     = new AttributeDesc(name, type, false);
        size_     = size;
    }

    //---- BEAN interface

    @Override
    public AttributeDesc getAttributeDesc()
    {
        return attr_;
    }

    @Override
    public String getAttributeType()
    {
        return attr_.getAttrType();
    }

    @Override
    public byte getByte(long i)
    {
        // Numeric getters ignore the index and return zero for any position, including positions
        // at or beyond getSize().
        return (byte)0;
    }

    @Override
    public char getChar(long i)
    {
        return (char)0;
    }

    @Override
    public double getDouble(long i)
    {
        return (double)0;
    }

    @Override
    public float getFloat(long i)
    {
        return (float)0;
    }

    // Returns the index itself.
    @Override
    public int getInt(long i)
    {
        // The long index is narrowed to int, so indices past Integer.MAX_VALUE wrap: 4294967301
        // (2^32 + 5) gives 5.
        return (int)i;
    }

    @Override
    public String getLegacyKey()
    {
        return attr_.getLegacyName();
    }

    @Override
    public long getLong(long i)
    {
        return (long)0;
    }

    @Override
    public String getName()
    {
        return attr_.getName();
    }

    @Override
    public short getShort(long i)
    {
        return (short)0;
    }

    @Override
    public long getSize()
    {
        return size_;
    }

    @Override
    public String getString(long i)
    {
        // Unlike the numeric getters, this returns null rather than a default text.
        return null;
    }

    @Override
    public Class getType()
    {
        return attr_.getType();
    }

    @Override
    public void insertBlank(long index) throws UnsupportedOperationException
    {
        // Insertion and removal of rows are rejected; a BufferArray row update that reaches this
        // buffer stops with this exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertBlanks(long index, long nbItems) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isKey()
    {
        return attr_.isGeometricKey();
    }

    @Override
    public boolean isReadOnly()
    {
        // Always true here, in line with the set methods that ignore their values.
        return true;
    }

    @Override
    public void removeItem(long index) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeItems(long index, long nbItems) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAttributeDesc(AttributeDesc attDesc)
    {
        attr_ = attDesc;
    }

    @Override
    public void setAttributeType(String attType)
    {
        attr_.setAttrType(attType);
    }

    /**
     * Each set method ignores both index and value, with no bounds check, so writes never fail and
     * are never visible to the getters.
     */
    @Override
    public void setByte(long i, byte value)
    {
    }

    @Override
    public void setChar(long i, char value)
    {
    }

    @Override
    public void setDouble(long i, double value)
    {
    }

    @Override
    public void setFloat(long i, float value)
    {
    }

    @Override
    public void setInt(long i, int value)
    {
    }

    @Override
    public void setLong(long i, long value)
    {
    }

    @Override
    public void setShort(long i, short value)
    {
    }

    @Override
    public void setString(long i, String value)
    {
    }

    @Override
    public void setKey(boolean bool)
    {
        attr_.setKey(bool);
    }

    @Override
    public void setLegacyKey(String legacyKey)
    {
        attr_.setLegacyName(legacyKey);
    }

    @Override
    public void setName(String name)
    {
        attr_.setName(name);
    }

    @Override
    public boolean setReadOnly(boolean readOnly)
    {
        // The requested state is ignored, and isReadOnly keeps returning true whatever is passed.
        return false;
    }

    @Override
    public byte[] toByteArray()
    {
        // No backing array exists, so each toXxxArray method returns null rather than an empty
        // array; callers must check for null.
        return null;
    }

    @Override
    public char[] toCharArray()
    {
        return null;
    }

    @Override
    public double[] toDoubleArray()
    {
        return null;
    }

    @Override
    public float[] toFloatArray()
    {
        return null;
    }

    @Override
    public int[] toIntArray()
    {
        return null;
    }

    @Override
    public long[] toLongArray()
    {
        return null;
    }

    @Override
    public short[] toShortArray()
    {
        return null;
    }

    @Override
    public String[] toStringArray()
    {
        return null;
    }

    //---- DATA EXPORT
    @Override
    public void exportData(long dataIndex, BufferI to, long toIndex)
    {
        // Writes the default value of the type into 'to'; for int it writes dataIndex, as getInt
        // does, otherwise dataIndex is not used. Types outside the eight listed write nothing.
        Class type = attr_.getType();
        if ( type == int.class )
        {
            // The long dataIndex is narrowed to int, as in getInt.
            to.setInt(toIndex, (int)dataIndex);
        }
        else if ( type == float.class )
        {
            to.setFloat(toIndex, 0);
        }
        else if ( type == double.class )
        {
            to.setDouble(toIndex, 0);
        }
        else if ( type == long.class )
        {
            to.setLong(toIndex, 0L);
        }
        else if ( type == byte.class )
        {
            to.setByte(toIndex, (byte)0);
        }
        else if ( type == short.class )
        {
            to.setShort(toIndex, (short)0);
        }
        else if ( type == char.class )
        {
            to.setChar(toIndex, (char)0);
        }
        else if ( type == String.class )
        {
            to.setString(toIndex, null);
        }
    }

    @Override
    public void exportDataChunk(long dataStartIndex, long nbData, int step, BufferI to, long toStartIndex)
    {
        // Dispatches on type like exportData, and an nbData of zero or less writes nothing.
        // Example for int: dataStartIndex 10, step 3, nbData 3, toStartIndex 0 writes 10, 13 and
        // 16 at destination positions 0, 1 and 2. The product is computed in long and then
        // narrowed to int.
        Class type = attr_.getType();
        if ( type == int.class )
        {
            // For int the chunk gets the source indices dataStartIndex, dataStartIndex + step ...,
            // as getInt reports them, written at toStartIndex..toStartIndex+nbData-1.
            // dataStartIndex and step are ignored for every other type.
            for (long i = 0; i < nbData; i ++)  to.setInt(toStartIndex + i, (int)(dataStartIndex + i * step));
        }
        else if ( type == float.class )
        {
            for (long i = 0; i < nbData; i ++)  to.setFloat(toStartIndex + i, (float)0);
        }
        else if ( type == double.class )
        {
            for (long i = 0; i < nbData; i ++)  to.setDouble(toStartIndex + i, 0d);
        }
        else if ( type == long.class )
        {
            for (long i = 0; i < nbData; i ++)  to.setLong(toStartIndex + i, 0L);
        }
        else if ( type == byte.class )
        {
            for (long i = 0; i < nbData; i ++)  to.setByte(toStartIndex + i, (byte)0);
        }
        else if ( type == short.class )
        {
            for (long i = 0; i < nbData; i ++)  to.setShort(toStartIndex + i, (short)0);
        }
        else if ( type == char.class )
        {
            for (long i = 0; i < nbData; i ++)  to.setChar(toStartIndex + i, (char)0);
        }
        else if ( type == String.class )
        {
            for (long i = 0; i < nbData; i ++)  to.setString(toStartIndex + i, null);
        }
    }
}
