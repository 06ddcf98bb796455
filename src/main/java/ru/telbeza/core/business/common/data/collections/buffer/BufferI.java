package ru.telbeza.core.business.common.data.collections.buffer;

import ru.telbeza.core.business.common.data.structure.AttributeDesc;

/**
 * Interface specifying a buffer able to store any type,
 * according to an attribute description.
 */
public interface BufferI extends DataExporter
{
    //---- BEAN interface

    public String getName();

    /**
     * Setters and getters here may delegate to the AttributeDesc, so renaming a buffer can also
     * rename its description.
     */
    public void   setName(String name);

    public String getLegacyKey();

    public void   setLegacyKey(String legacyKey);

    public void   setAttributeType(String attType);

    public String getAttributeType();

    /**
     * The returned class selects which typed get/set pair is meaningful, for example int.class for
     * getInt and setInt.
     */
    public Class  getType();

    public boolean isKey();

    public void     setKey(boolean bool);

    /**
    * Get the size of the buffer.
    */
    public long getSize();

    /**
     * Get the description of attributes contained in the buffer.
     */
    public  AttributeDesc getAttributeDesc();

    /**
     * Set the description of attributes, ie. for meta data model.
     */
    public void           setAttributeDesc(AttributeDesc attDesc);

    /**
     * Get the read only status. True if the buffer values can't be changed by
     * set[...] methods, return false otherwise.
     */
    public boolean isReadOnly();

    /**
     * Set the read only status. True if the buffer values shall NOT be changed
     * by set[...] methods.
     *
     *@return    true if the buffer has been locked and values can't be changed;
     *           return false if the buffer can still be modified by set[...]
     *           methods.
     */
    public boolean setReadOnly(boolean readOnly);

    //---- ACCESS methods

    public void    setInt(long index, int value);

    /**
     * Gets the int attribute.
     *
     *@param  index  index location
     *@return        int result
     */
    public int     getInt(long index);

    /**
     * Returns an array of all the ints held in the buffer.
     * If you want to set the values use {@link #setInt(long,int)} .
     *
     * @return array
     */
    public int[]   toIntArray();


    public void    setFloat(long index, float value);

    public float   getFloat(long index);

    public float[] toFloatArray();


    public void    setDouble(long index, double value);

    public double  getDouble(long index);

    public double[] toDoubleArray();


    public void    setLong(long index, long value);

    public long    getLong(long index);

    public long[]  toLongArray();


    public void    setByte(long index, byte value);

    public byte    getByte(long index);

    public byte[]  toByteArray();


    public void    setShort(long index, short value);

    public short   getShort(long index);

    public short[] toShortArray();


    public void    setChar(long index, char value);

    public char    getChar(long index);

    public char[]  toCharArray();


    public void      setString(long index, String value);

    public String    getString(long index);

    public String[]  toStringArray();

    //---- UPDATE methods

    public void removeItem(long index) throws UnsupportedOperationException;

    /**
     * Removes nbItems consecutive rows starting at index; implementations may throw when the
     * buffer cannot be resized.
     */
    public void removeItems(long index, long nbItems) throws UnsupportedOperationException;

    public void insertBlank(long index) throws UnsupportedOperationException;

    /**
     * Inserts nbItems blank rows before index, shifting later rows up by nbItems.
     */
    public void insertBlanks(long index, long nbItems) throws UnsupportedOperationException;

}
