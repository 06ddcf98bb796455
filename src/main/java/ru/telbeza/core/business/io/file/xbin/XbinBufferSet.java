/*
 * Keeps a list of buffer groups beside the buffers held by the parent array, one single-buffer
 * group per added buffer, and copies their values into another buffer array. Removal requests do
 * nothing, so the group list and the parent's buffers stay in step. Each export looks up its
 * target buffer by the source buffer's name, so the target array must already hold buffers with
 * those names.
 */
package ru.telbeza.core.business.io.file.xbin;

import java.util.ArrayList;
import java.util.Iterator;

import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;

/**
 * Buffer array that also keeps every added buffer wrapped in a group of
 * siamese buffers. Buffers cannot be removed from it.<br>
 *
 */

public class XbinBufferSet extends BufferArray {

    //BufferArray's
    private ArrayList     siamese_ = new ArrayList();

    @Override
    public void addBuffer( BufferI buf ) {

        super.addBuffer( buf );

        // Wrapping the buffer in its own group makes export visit it in the order it was added.
        siamese_.add( new SiameseBufferArray( buf ) );

    }

    /**
     * Does nothing, so a buffer once added stays in both the parent array and the group list.
     */
    @Override
    public void removeBuffer( BufferI buf ) {

    }

    @Override
    public void removeBuffer( String name ) {

    }

    /**
     * Copies the single value at dataIndex from every grouped buffer into the same-named buffer of
     * to at toIndex, group by group.
     */
    public void exportData( int dataIndex , BufferArray to , int toIndex ) {

        for ( SiameseBufferArray sba : (ArrayList<SiameseBufferArray>) siamese_ ) {

            for ( int i = 0; i < sba.size(); i++ ) {
                BufferI inputBuf = sba.getBuffer( i );
                String bufName = inputBuf.getName();
                BufferI outputBuf = to.getBuffer( bufName );
                inputBuf.exportData( dataIndex , outputBuf , toIndex );
            }

        }

    }

    public void exportDataChunk( int dataStartIndex , int nbData , int step , BufferArray to , int toStartIndex ) {

        Iterator it = siamese_.iterator();

        while (it.hasNext()) {
            SiameseBufferArray sba = (SiameseBufferArray) it.next();

            // Every group made by addBuffer holds one buffer, so this branch exports it directly
            // without the loop.
            if ( sba.size()==1 ) {
                BufferI inputBuf = sba.getBuffer( 0 );
                String bufName = inputBuf.getName();
                BufferI outputBuf = to.getBuffer( bufName );
                inputBuf.exportDataChunk( dataStartIndex , nbData , step , outputBuf , toStartIndex );
                continue;
            }

            for ( int i = 0; i < sba.size(); i++ ) {

                BufferI inputBuf = sba.getBuffer( i );
                String bufName = inputBuf.getName();
                BufferI outputBuf = to.getBuffer( bufName );
                inputBuf.exportDataChunk( dataStartIndex , nbData , step , outputBuf , toStartIndex );
            }

        }

    }

    /**
     * Fixed set of buffers read by index; an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static class SiameseBufferArray {

        BufferI[]    buffers_;

        protected SiameseBufferArray( BufferI buf ) {

            buffers_ = new BufferI[1];
            buffers_[0] = buf;
        }

        /**
         * Keeps the caller's array itself, so later changes to that array show through this group.
         */
        protected SiameseBufferArray( BufferI[] bufs ) {

            buffers_ = bufs;
        }

        protected int size() {

            return buffers_.length;
        }

        protected BufferI getBuffer( int i ) {

            return buffers_[i];
        }

    }
}
