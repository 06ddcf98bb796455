package ru.telbeza.core.business.common.data.collections.buffer;

import java.util.Collection;
import java.util.Iterator;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;

/**
 * Base class for a storage of Buffers, for example {@link BufferArray}.
 *<p>
 * The getBuffer(String name) is expected to return null,
 * instead of throwing DataAccessException.
 */

public abstract class BufferSet implements DataSetExporter, Iterable<BufferI>
{
    /** Create a copy of the given BufferSet with Buffers of the given size,
      * same names and attribute types. Float and double Buffers are
      * zero-filled.
      */
    public static BufferSet createSizedPeerSet(BufferSet from, int bufSize)
    {
        // The copy is always a BufferArray, whatever the class of 'from'.
        BufferSet result = new BufferArray();
        BufferI[] inputBufs  = from.toArray();
        BufferI   inputBuf;
        BufferI outputBuf;
        for (int i = 0; i < inputBufs.length; i ++)
        {
            inputBuf = inputBufs[i];
            String bufName  = inputBuf.getName();

            // Only name, type and attribute type are copied; key flag, legacy key and data are
            // not.
            outputBuf = new Buffer(inputBuf.getType(), bufSize);
            outputBuf.setName(bufName);
            outputBuf.setAttributeType(inputBuf.getAttributeType());
            result.addBuffer(outputBuf);

            // Initialize ...
            Class<?> type = inputBuf.getType();
            // Only float and double buffers are explicitly zero-filled; buffers of other types
            // keep whatever the Buffer constructor sets.
            if ( type == float.class )
            {
                // bufSize is an int while setFloat takes a long index; jj widens implicitly.
                for (int jj = 0; jj < bufSize; jj ++)
                    outputBuf.setFloat(jj, 0f);
            }
            else if ( type == double.class )
            {
                for (int jj = 0; jj < bufSize; jj ++)
                    outputBuf.setDouble(jj, 0.0);
            }
        }
        return result;
    }

    /** Create an empty copy of the given BufferSet instance.
      * Each Buffer instance is created, but empty (no data).
      * The new instance will have the same names for Buffers,
      * and same attribute types.
      */
    public static BufferSet createGrowablePeerSet(BufferSet from)
    {
        // Like createSizedPeerSet, but with size 0 and no initialisation loop, so each buffer is
        // expected to grow as rows are added.
        BufferSet result = new BufferArray();
        BufferI[] inputBufs  = from.toArray();
        BufferI   inputBuf;
        BufferI outputBuf;
        for (int i = 0; i < inputBufs.length; i ++)
        {
            inputBuf = inputBufs[i];
            String bufName  = inputBuf.getName();

            outputBuf = new Buffer(inputBuf.getType(), 0);
            outputBuf.setName(bufName);
            outputBuf.setAttributeType(inputBuf.getAttributeType());
            result.addBuffer(outputBuf);
        }
        return result;
    }

    /** Get iterator over the Buffers available in this storage.
     */
    public abstract Iterator<BufferI> iterator();

    /** Get a collection of the Buffers available in this storage.
      */
    public abstract Collection<BufferI> toCollection();

    /** Get an array of BufferI objects. It is generally created for the
      * specific call.
      */
    public abstract BufferI[] toArray();

    public abstract void addBuffer(BufferI buf);

    public abstract void addAll(BufferSet set);

    public abstract void addBufferAt(BufferI buf, int index);

    /** Remove buffer from storage.
      */
    public abstract void removeBuffer(BufferI buf) throws DataAccessException;

    /** Remove buffer from Set. The 'name' refers to the label name of
      * the buffer.*/
    public abstract void removeBuffer(String name) throws DataAccessException;

    /** Remove buffer from Set. The integer 'index' param refers to the
     * index of the buffer in the buffer Set (0=first one)*/
    public abstract void removeBuffer(int index) throws DataAccessException;

    /** Get the buffer from this storage.
      * The buffer is accessed by its 'name' value.
      */
    public abstract BufferI getBuffer(String name);

    /** Get the buffer from this storage.
      * The buffer is accessed by its 'index' in the storage structure.
      */
    public abstract BufferI getBuffer(int index);

    /** Get a buffer given its AttributeDesc.
      */
     public abstract BufferI getBuffer(AttributeDesc attDesc);

    /** Get a buffer for which the AttributeDesc type matches the given type.
      */
     public abstract BufferI getBufferFromAttributeType(String attType);

    // Number of buffers in this set.
    public abstract int  size();

    public abstract void clear();


    //---- UPDATE methods

    public abstract void removeDataAt(int index);

    public abstract void removeDataChunkAt(int index, int nbData);

    public abstract void insertBlankDataAt(int index);

    public abstract void insertBlankChunkAt(int index, int nbData);

}
