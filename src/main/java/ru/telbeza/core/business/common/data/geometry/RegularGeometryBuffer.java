/*
 * Base for read-only integer buffers whose values are computed rather than stored: the type is
 * int, edits are refused and the structural changes throw. Subclasses supply getInt, names and
 * attribute descriptions, and the export methods read only through getInt, so they copy whatever a
 * subclass computes into the target via setInt.
 */
package ru.telbeza.core.business.common.data.geometry;

import ru.telbeza.core.business.common.data.collections.buffer.BufferI;

/**
 * Read-only integer buffer over the keys of a regular geometry
 */

public abstract class RegularGeometryBuffer implements BufferI {


    /***
     * Return the type of key
     * @return int.class
     */
    @Override
    public Class getType() {
        return int.class;
    }

    /***
     * Return the information of edition
     * @return true
     */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    /***
     * Set the information of edition
     * @param readOnly
     * @return false because unable to change its state.
     */
    @Override
    public boolean setReadOnly(boolean readOnly) {
        // The state cannot change: isReadOnly stays true whatever is passed.
        return false;
    }


    /**
     * Writes are dropped without error, so a caller writing here sees neither a change nor an
     * exception.
     */
    @Override
    public void setInt(long i, int value) {
    }

    @Override
    public void setFloat(long i, float value) {
    }

    /**
     * Non-int getters return 0 and array conversions return null unless a subclass overrides them.
     */
    @Override
    public float getFloat(long i) {
        return 0;
    }

    @Override
    public float[] toFloatArray() {
        return null;
    }

    @Override
    public void setDouble(long i, double value) {
    }

    @Override
    public double getDouble(long i) {
        return 0;
    }

    @Override
    public double[] toDoubleArray() {
        return null;
    }

    @Override
    public void setLong(long i, long value) {
    }

    /**
     * The key buffers in RegularGeometry3D override this to return the computed key value.
     */
    @Override
    public long getLong(long i) {
        return 0;
    }

    @Override
    public long[] toLongArray() {
        return null;
    }

    @Override
    public void setByte(long i, byte value) {
    }

    @Override
    public byte getByte(long i) {
        return 0;
    }

    @Override
    public byte[] toByteArray() {
        return null;
    }

    @Override
    public void setShort(long i, short value) {
    }

    @Override
    public short getShort(long i) {
        return 0;
    }

    @Override
    public short[] toShortArray() {
        return null;
    }

    @Override
    public void setChar(long i, char value) {
    }

    @Override
    public char getChar(long i) {
        return 0;
    }

    @Override
    public char[] toCharArray() {
        return null;
    }

    @Override
    public void setString(long i, String value) {
    }

    @Override
    public String getString(long i) {
        return null;
    }

    @Override
    public String[] toStringArray() {
        return null;
    }

    /**
     * The size of the subclass buffers comes from the grid dimensions through getCapacity, so
     * entries cannot be removed or inserted one by one.
     */
    @Override
    public void removeItem(long index) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Cannot remove item in a regular geometry");
    }

    @Override
    public void removeItems(long index, long nbItems) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Cannot remove item in a regular geometry");
    }

    @Override
    public void insertBlank(long index) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Cannot add item in a regular geometry");
    }

    @Override
    public void insertBlanks(long index, long nbItems) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Cannot add item in a regular geometry");
    }



    /**
     * The value travels as an int through the target's setInt.
     */
    @Override
    public void exportData(long dataIndex, BufferI to, long toIndex){
        to.setInt(toIndex, getInt(dataIndex));
    }

    @Override
    public void exportDataChunk(long dataStartIndex, long nbData, int step, BufferI to, long toStartIndex) {
        // With dataStartIndex 10, nbData 3 and step 4, indices 10, 14 and 18 are read and written
        // to toStartIndex, +1 and +2, so the target is filled contiguously.
        for (int i =0; i < nbData; i ++){
            // Casting i to long before the multiply keeps i*step from overflowing int.
            to.setInt(toStartIndex+i, getInt(dataStartIndex+(long)i*step));
        }
    }
}
