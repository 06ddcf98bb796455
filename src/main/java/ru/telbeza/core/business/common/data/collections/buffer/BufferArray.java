/*
 * Keeps buffers in an ordered list whose position is each buffer's index; lookups by name,
 * AttributeDesc or attribute type scan the list front to back and return the first match or null.
 * Row-level updates and exports are applied to every buffer in list order. Exports pair the i-th
 * buffer here with the i-th buffer of the destination set, which must hold at least as many
 * buffers.
 */
package ru.telbeza.core.business.common.data.collections.buffer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;

/**
 * This class provides a basic implementation of BufferSet
 * using an ArrayList to store the Buffer objects.
 */

public class BufferArray extends BufferSet implements Serializable
{
    /**
     * Insertion order is kept and duplicates are allowed; toCollection hands out this same list,
     * so changes made through it change the set.
     */
    private List<BufferI> storage_ = new ArrayList<BufferI>();

    /**
     * Empty typed array given to List.toArray so that it allocates and returns a new BufferI[] of
     * the right length; being empty it can be shared by all instances.
     */
    private static BufferI[] BUFFERI_RUNTIME_TYPE = new BufferI [0];

    // Public methods

    @Override
    public void addBuffer(BufferI buf) {storage_.add(buf);}

    @Override
    public void removeBuffer(BufferI buf) throws DataAccessException
    {
        // List.remove(Object) drops only the first element equal to buf and does nothing when none
        // matches.
        storage_.remove(buf);
    }
    @Override
    public void removeBuffer(String name) throws DataAccessException
    {
        BufferI buf = getFromArrayByName(name);
        // Only the first buffer with this name is removed; an unknown name is ignored rather than
        // reported.
        if ( null != buf ) storage_.remove(buf);
    }

    @Override
    public BufferI getBuffer(String name) {return getFromArrayByName(name);}

    @Override
    public void exportDataSet(long dataIndex, BufferSet to, long toIndex)
    {
        Iterator<BufferI> it = storage_.iterator();
        BufferI inputBuf, outputBuf;
        // Copy starting at 'to', in order of 'this' field parsing
        int i = 0;
        while (it.hasNext())
        {
            inputBuf  = it.next();
            // Destination buffers are chosen by position, not by name, so both sets must list
            // matching buffers in the same order; getBuffer(int) throws IndexOutOfBoundsException
            // if 'to' has fewer buffers.
            outputBuf = to.getBuffer(i);
            i ++;
            inputBuf.exportData(dataIndex, outputBuf, toIndex);
        }
    }
    @Override
    public void exportDataSetChunk(long dataStartIndex, long nbData, int step,
                                   BufferSet to, long toStartIndex)
    {
        Iterator<BufferI> it = storage_.iterator();
        BufferI inputBuf, outputBuf;
        // Copy starting at 'to', in order of 'this' field parsing
        int i = 0;
        while (it.hasNext())
        {
            inputBuf  = it.next();
            outputBuf = to.getBuffer(i);
            i ++;
            // Every buffer receives the same start, count, step and destination start, so all
            // columns of a row stay aligned in the destination.
            inputBuf.exportDataChunk(dataStartIndex, nbData, step,
                                     outputBuf, toStartIndex);
        }
    }

    @Override
    public Iterator<BufferI> iterator()
    {
        return storage_.iterator();
    }

    @Override
    public int size() { return storage_.size(); }

    @Override
    public Collection<BufferI> toCollection()
    {
        return storage_;
    }

    @Override
    public BufferI[] toArray()
    {
        // Returns a fresh array on each call, so changing the array does not alter the set.
        return storage_.toArray(BUFFERI_RUNTIME_TYPE);
    }

    @Override
    public void addAll(BufferSet set)
    {
        BufferI[] bufs = set.toArray();
        // The BufferI objects returned by set.toArray() are added as they are, not copied, so both
        // sets then hold the same buffer objects.
        for (BufferI buf : bufs)   addBuffer(buf);
    }

    // Private method

    private BufferI getFromArrayByName(String name)
    // Note: returns null rather than throwing when the name is not found.
    {
        int n = storage_.size();
        BufferI buf;
        for (int i = 0; i < n; i ++)
        {
            buf = storage_.get(i);
            if ( buf.getName().equals(name) )  return buf;
        }
        return null;
    }

    @Override
    public void clear() { storage_.clear(); }

    @Override
    public void removeBuffer(int index) throws DataAccessException
    {
        // may throw IndexOutOfBounds exception (+ is RuntimeXcp).
        storage_.remove(index);
    }

    @Override
    public BufferI getBuffer(int index)
    {
        // may throw IndexOutOfBounds exception (+ is RuntimeXcp).
        return storage_.get(index);
    }

    @Override
    public void removeDataAt(int index)
    {
        removeDataChunkAt(index, 1);
    }
    @Override
    public void removeDataChunkAt(int index, int nbData)
    {
        // Applies the same row removal to every buffer so rows stay aligned; if one buffer throws,
        // as DummyBuffer does with UnsupportedOperationException, the buffers before it have
        // already lost the rows.
        for ( BufferI buf : storage_ )  buf.removeItems(index, nbData);
    }

    @Override
    public void insertBlankDataAt(int index)
    {
        insertBlankChunkAt(index, 1);
    }
    @Override
    public void insertBlankChunkAt(int index, int nbData)
    {
        // As with removal, blanks go in at the same position in every buffer, in list order, with
        // the same early stop if a buffer throws.
        for ( BufferI buf : storage_ )  buf.insertBlanks(index, nbData);
    }

    @Override
    public void addBufferAt(BufferI buf, int index)
    {
        storage_.add(index, buf);
    }

    @Override
    public BufferI getBuffer(AttributeDesc attDesc)
    {
        for ( BufferI buf : storage_ )
        {
            // Returns the first buffer whose description matches by AttributeDesc.equals, or null
            // when none does.
            if ( buf.getAttributeDesc().equals(attDesc) )  return buf;
        }
        return null;
    }

    @Override
    public BufferI getBufferFromAttributeType(String attType)
    {
        // Match only when attType is exactly the same.
        for ( BufferI buf : storage_ )
        {
            if ( buf.getAttributeDesc().getAttrType().equals(attType) )
                                                                 return buf;
        }
        return null;
    }
}
