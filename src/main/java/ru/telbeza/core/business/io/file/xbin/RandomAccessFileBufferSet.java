/*
 * Presents a file of fixed-width records as a set of per-channel buffers, backed by one sliding
 * memory-mapped window. init opens the file read-write, falling back to read-only. It also
 * computes each channel's byte offset within a record and the record width, and registers one
 * ChannelBuffer per channel. initWrite additionally fixes the intended file size and maps the
 * first window. Every typed accessor computes the absolute byte offset of its element, calls
 * smartMapIfNecessary to remap when that offset is outside the window, and then reads or writes
 * relative to the window start. All channel buffers share the same window fields, so an access on
 * one channel can move the window for the others.
 */
package ru.telbeza.core.business.io.file.xbin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.foundation.common.Sizeof;

public class RandomAccessFileBufferSet extends XbinBufferSet {

    private static final Logger LOGGER = Logger.getLogger(RandomAccessFileBufferSet.class);

    /**
     * isReadOnly_ is the flag the channel buffers report and toggle; fileIsReadOnly_ records that
     * the file could only be opened with mode "r", which selects READ_ONLY mapping and prevents
     * clearing isReadOnly_.
     */
    private boolean isReadOnly_ = false;
    private boolean fileIsReadOnly_ = false;
    /**
     * Set only by initWrite, so that init deletes an existing file before reopening it.
     */
    private boolean deleteIfExists_ = false;

    private RandomAccessFile file_;
    private FileChannel channel_;
    /**
     * mapStart_ is the file offset of the first byte of map_; mapSize_ starts at -1, so the first
     * element access always lies outside the window and triggers a mapping.
     */
    private MappedByteBuffer map_;
    private long mapStart_ = 0;
    private long mapSize_ = -1;

    private int nbChannels_;
    /**
     * channelOffsets_ holds the byte offset of each channel inside one record, and bandWidth_ is
     * the record width in bytes, equal to the sum of the channel widths.
     */
    private int[] channelOffsets_;
    private int bandWidth_;
    private Class[] types_;

    /**
     * Window size used when remapping; it is recomputed from fileSize_ each time the file size is
     * set.
     */
    private int smartMapSize_ = DEFAULT_SMART_MAP_SIZE;
    /**
     * File length in bytes after init; initWrite replaces it with the intended length, which is
     * records times the record width.
     */
    private long fileSize_;
    
    /**
     * 16 MiB (16,777,216 bytes) and 256 MiB (268,435,456 bytes), the thresholds used by
     * smartMapSize.
     */
    private static final int DEFAULT_SMART_MAP_SIZE = (int) (16 * Math.pow(1024, 2));
    private static final int MAX_SMART_MAP_SIZE = (int) (256 * Math.pow(1024, 2));
    private static final boolean MAPDEBUG = false;


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the channel and file when the object is collected; close does nothing if the
        // channel is already closed.
        close();
    }

    /**
     * init must run first because it computes bandWidth_, which sizes the file. Example: 1000
     * records of an int channel and a double channel, at 4 and 8 bytes, give 12,000 bytes. That is
     * under 16 MiB, so the first window covers the whole file from offset 0. A READ_WRITE mapping
     * beyond the current file end grows the file to that length. Returns whether a file already
     * existed at the path.
     */
    public boolean initWrite(String filename, Class[] types, String[] channelNames, long size) {
    	deleteIfExists_ = true;
    	boolean overwrite = init(filename, types, channelNames);
    	fileSize_ = size * bandWidth_;
    	smartMapSize_ = smartMapSize(fileSize_);
    	map(0, 0, smartMapSize_);
    	return overwrite;
    }
    
    /**
     * Returns true when a file already existed at the path, whether or not it was deleted.
     */
    public boolean init(String filename, Class[] types, String[] channelNames) {

    	boolean overwrite = false;

        types_ = types;
        nbChannels_ = channelNames.length;

        // Cleared so that the read-only fallback below can tell whether the read-write open
        // succeeded.
        file_ = null;
        
        
        try { 
            fileIsReadOnly_ = false; isReadOnly_ = false;
        	File file = new File(filename);
        	if(file.exists()) {
        		if(deleteIfExists_)
        			file.delete();
        		overwrite = true;
        	}
            file_ = new RandomAccessFile(filename, "rw");
            channel_ = file_.getChannel();
            fileSize_ = channel_.size();
            smartMapSize_ = smartMapSize(fileSize_);
        } catch (IOException e) {
            LOGGER.error("Couldn't open file in r/w mode: " + filename, e);
        }
        
        // fall back to read-only access when the file cannot be opened for writing
        if(file_ == null) {
        	try {
        		fileIsReadOnly_ = true; isReadOnly_ = true;
        		file_ = new RandomAccessFile(filename, "r");
        		channel_ = file_.getChannel();
        		fileSize_ = channel_.size();
        		smartMapSize_ = smartMapSize(fileSize_);
        	} catch(IOException e) {
                LOGGER.error("Couldn't open file in read-only mode: " + filename, e);
        	}
        }

        // Offsets accumulate in declaration order. Example: channel widths of 4, 8 and 2 bytes
        // give offsets 0, 4 and 12 and a record width of 14. Each offset is stored before its
        // ChannelBuffer is built, because the constructor reads it.
        channelOffsets_ = new int[nbChannels_];
        int channelWidth = 0;
        for (int i = 0; i < nbChannels_; i++) {
            channelWidth = Sizeof.size_prim(types_[i]);
            channelOffsets_[i] = bandWidth_;
            bandWidth_ += channelWidth;

            addBuffer(new ChannelBuffer(channelNames[i], i, types_[i]));
        }
        return overwrite;
    }


    // small files are mapped whole, medium ones by 8% chunks, large ones by the maximum chunk
    private int smartMapSize(long fileSize) {
        // A 0-byte file yields a 0-byte window. Example: a 100 MiB file (104,857,600 bytes) yields
        // 104,857,600 / 100 * 8 = 8,388,608 bytes, while any file of 256 MiB or more uses 256 MiB.
        if(fileSize < DEFAULT_SMART_MAP_SIZE) {
            return (int) fileSize;
        }
        return fileSize < MAX_SMART_MAP_SIZE ? (int) (fileSize / 100 * 8) : MAX_SMART_MAP_SIZE;
    }

    /**
     * Retries run only while the window is larger than 1 MiB, with at most five of them. Each
     * retry waits 10 ms, moves the start halfway toward the target offset and halves the size.
     * Example: target 100,000,000, start 50,000,000, size 64 MiB gives start 75,000,000 and size
     * 32 MiB. An interrupt during the wait returns without throwing. Exhausting the retries throws
     * with the last window tried.
     */
    private void map(long targetOffset, long optimalStart, int optimalSize) {
        if(mapAttempt(optimalStart, optimalSize))
            return;

        int i = 0;

        // retry with a smaller window closer to the target offset
        while(optimalSize > 1024 * 1024 && i++ < 5) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            optimalStart = (targetOffset + optimalStart) / 2;
            optimalSize  = optimalSize / 2;
            if(mapAttempt(optimalStart, optimalSize))
                return;
        }

        LOGGER.info("  Memory mapping failed.");
        throw new MemoryMapException(optimalStart, optimalSize);
    }




    private boolean mapAttempt(long optimalStart, int optimalSize) {

        // A file opened only for reading must be mapped READ_ONLY; READ_WRITE mapping needs the
        // channel opened for writing.
        FileChannel.MapMode mode = fileIsReadOnly_ ? FileChannel.MapMode.READ_ONLY : FileChannel.MapMode.READ_WRITE;
        try {

            map_ = channel_.map(mode, optimalStart, optimalSize);
        } catch (IOException e) {

            return false;
        }
        // The window bookkeeping changes only after a successful map, so a failed attempt leaves
        // the previous window and its offsets consistent.
        mapStart_ = optimalStart;
        mapSize_  = optimalSize;
        return true;
    }


    // remaps a window centered on the offset when it lies outside the current mapping
    private void smartMapIfNecessary(long offset) {

        // No remap is done when a full record width of bytes from the offset fits in the window,
        // or when the window already reaches the file end.
        if(offset >= mapStart_ && (offset + bandWidth_ <= mapStart_ + mapSize_ || mapStart_ + mapSize_ >= fileSize_))
            return;

        // The new window puts half its size before the offset, and is clipped at 0 and at the file
        // end. Example: window 8,388,608 and offset 50,000,000 give start 45,805,696. If the file
        // is shorter than 54,194,304 bytes, the size shrinks to fileSize_ - 45,805,696.
        final int backwardSize = smartMapSize_ / 2;

        long newMapStart = offset >= backwardSize ? offset - backwardSize : 0;
        long newMapSize  = newMapStart + smartMapSize_ <= fileSize_  ? smartMapSize_ : fileSize_ - newMapStart;

        // The offset is passed as the target so that any retries in map slide the shrinking window
        // toward it.
        map(offset, newMapStart, (int) newMapSize);
    }

    void close() {
    	// The open-channel check makes a second call, for example from finalize after an explicit
    	// close, do nothing. The two closes are guarded separately, so a failure on the channel
    	// still lets the file close.
    	if(channel_.isOpen()) {
    		try {
    			channel_.close();
    		} catch(IOException e) {
    			LOGGER.error("Failed to close xbin data file channel.", e);
    		}
    		
    		try {
    			file_.close();
    		} catch(IOException e) {
    			LOGGER.error("Failed to close xbin data file.", e);
    		}
    	}
    }


    /**
     * BufferI view of one channel. Element i lives at byte bandWidth_ * i + channelOffset_; for
     * example, record width 14, channel offset 4 and i = 3 give byte 46. The element count follows
     * the file size, and every size-changing operation throws.
     */
    private class ChannelBuffer implements BufferI {

        private AttributeDesc attributeDesc_;

        private int index_;

        private int channelOffset_;

        public ChannelBuffer(String name, int index, Class type) {
            attributeDesc_ = new AttributeDesc(name, type, false);
            index_ = index;
            // The offset is copied once, so the layout stays fixed even if the name or descriptor
            // changes later.
            channelOffset_ = channelOffsets_[index_];
        }

        @Override
        public void setName(String name) {
            attributeDesc_.setName(name);
        }

        @Override
        public String getName() {
            return attributeDesc_.getName();
        }

        @Override
        public Class getType() {
            return attributeDesc_.getType();
        }

        @Override
        public long getSize() {
            // Counts whole records. Integer division drops any trailing partial record; for
            // example, 12,005 bytes at 12 bytes per record gives 1000.
            return fileSize_ / bandWidth_;
        }

        @Override
        public void setInt(long i, int value) {
        	// bandWidth_ * i is evaluated in long because i is long. After the remap check, the
        	// offset relative to the window start is narrowed to int, since window sizes are ints.
        	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
           	final long moffset = offset - mapStart_;
            // A put on a window mapped READ_ONLY throws ReadOnlyBufferException.
            map_.putInt((int) moffset, value);
        }

        @Override
        public int getInt(long i) {
        	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
        	final long moffset = offset - mapStart_;
            // Values use the mapped buffer's byte order, which is big-endian for a fresh mapping.
            return  map_.getInt((int) moffset);
        }

        @Override
        public int[] toIntArray() {
            long size = this.getSize();
            // Returns null when the record count cannot fit in a Java array. Otherwise each
            // element is read through getInt, which may remap the window repeatedly while a large
            // file is walked.
            if (size > Integer.MAX_VALUE)
                return null;
            int[] result = new int[(int) size];

            for (int i = 0; i < size; i++)
                result[i] = this.getInt(i);

            return result;
        }

        @Override
        public void setFloat(long i, float value) {
        	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
           	final long moffset = offset - mapStart_;
            // Follows the same offset and window steps as setInt; only the width of the value
            // written differs.
            map_.putFloat((int) moffset, value);
        }

        @Override
        public float getFloat(long i) {
        	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
          	final long moffset = offset - mapStart_;
            return map_.getFloat((int) moffset);
        }

        @Override
        public float[] toFloatArray() {
            long size = this.getSize();
            // Returns null past the array limit, just as toIntArray does; each element goes
            // through getFloat.
            if (size > Integer.MAX_VALUE)
                return null;
            float[] result = new float[(int) size];

            for (int i = 0; i < size; i++)
                result[i] = this.getFloat(i);

            return result;
        }

        @Override
        public void setDouble(long i, double value) {
           	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
          	final long moffset = offset - mapStart_;
            // Writes 8 bytes at the element offset, so a double channel must have been given an
            // 8-byte width in init.
            map_.putDouble((int) moffset, value);
        }

        @Override
        public double getDouble(long i) {
          	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
          	final long moffset = offset - mapStart_;
            return map_.getDouble((int) moffset);
        }

        @Override
        public double[] toDoubleArray() {
            long size = this.getSize();
            if (size > Integer.MAX_VALUE)
                return null;
            double[] result = new double[(int) size];

            for (int i = 0; i < size; i++)
                result[i] = this.getDouble(i);

            return result;
        }

        @Override
        public void setLong(long i, long value)
        {
        	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
           	final long moffset = offset - mapStart_;
            // Like setDouble, writes 8 bytes starting at this channel's offset within the record.
            map_.putLong((int) moffset, value);
        }

        @Override
        public long getLong(long i) {
           	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
          	final long moffset = offset - mapStart_;
            return map_.getLong((int) moffset);
        }

        @Override
        public long[] toLongArray() {
            long size = this.getSize();
            if (size > Integer.MAX_VALUE)
                return null;
            long[] result = new long[(int) size];

            for (int i = 0; i < size; i++)
                result[i] = this.getLong(i);

            return result;
        }

        @Override
        public void setByte(long i, byte value) {
           	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
          	final long moffset = offset - mapStart_;
            // Single-byte access, so this is the only accessor whose value width cannot cross past
            // a channel boundary.
            map_.put((int) moffset, value);
        }

        @Override
        public byte getByte(long i) {
           	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
          	final long moffset = offset - mapStart_;
            return map_.get((int) moffset);
        }

        @Override
        public byte[] toByteArray() {
            long size = this.getSize();

            if (size > Integer.MAX_VALUE)
                return null;

            byte[] result = new byte[(int) size];

            for (int i = 0; i < size; i++)
                result[i] = this.getByte(i);

            return result;
        }

        @Override
        public void setShort(long i, short value) {
           	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
          	final long moffset = offset - mapStart_;
            // Writes 2 bytes at the channel offset, the same as setChar.
            map_.putShort((int) moffset, value);
        }

        @Override
        public short getShort(long i) {
           	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
          	final long moffset = offset - mapStart_;
            return map_.getShort((int) moffset);
        }

        @Override
        public short[] toShortArray() {
            long size = this.getSize();

            if (size > Integer.MAX_VALUE)
                return null;

            short[] result = new short[(int) size];

            for (int i = 0; i < size; i++)
                result[i] = this.getShort(i);

            return result;
        }

        @Override
        public void setChar(long i, char value) {
           	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
           	final long moffset = offset - mapStart_;
            // A char is stored as a 2-byte value in the buffer's byte order.
            map_.putChar((int) moffset, value);
        }

        @Override
        public char getChar(long i) {
           	final long offset = (bandWidth_ * i + channelOffset_);
        	smartMapIfNecessary(offset);
           	final long moffset = offset - mapStart_;
            return map_.getChar((int) moffset);
        }

        @Override
        public char[] toCharArray() {
            long size = this.getSize();
            if (size > Integer.MAX_VALUE)
                return null;

            char[] result = new char[(int) size];

            for (int i = 0; i < size; i++)
                result[i] = this.getChar(i);

            return result;
        }

        /**
         * String channels have no storage: writes are ignored, and both reads below return null.
         */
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

        @Override
        public void exportData(long dataIndex, BufferI to, long toIndex) {
            // Copies one element through the typed getter and setter matching this channel's
            // descriptor type; a type matching none of the branches copies nothing.
            if (attributeDesc_.getType() == int.class) {
                to.setInt(toIndex, this.getInt(dataIndex));
            } else if (attributeDesc_.getType() == float.class) {
                to.setFloat(toIndex, this.getFloat(dataIndex));
            } else if (attributeDesc_.getType() == double.class) {
                to.setDouble(toIndex, this.getDouble(dataIndex));
            } else if (attributeDesc_.getType() == long.class) {
                to.setLong(toIndex, this.getLong(dataIndex));
            } else if (attributeDesc_.getType() == byte.class) {
                to.setByte(toIndex, this.getByte(dataIndex));
            } else if (attributeDesc_.getType() == short.class) {
                to.setShort(toIndex, this.getShort(dataIndex));
            } else if (attributeDesc_.getType() == char.class) {
                to.setChar(toIndex, this.getChar(dataIndex));
            } else if (attributeDesc_.getType() == String.class) {
                to.setString(toIndex, this.getString(dataIndex));
            }
        }

        @Override
        public void exportDataChunk(long dataStartIndex, long nbData, int step, BufferI to,
                                    long toStartIndex) {
            // Reads every step-th source element into consecutive target slots. Example: start 10,
            // nbData 3, step 2 reads elements 10, 12 and 14 into toStartIndex, toStartIndex + 1
            // and toStartIndex + 2. A String channel only logs an error.
            if (attributeDesc_.getType() == int.class) {
                for (long i = 0; i < nbData; ++i) {
                    to.setInt(toStartIndex + i, this.getInt(dataStartIndex + i * step));
                }
            } else if (attributeDesc_.getType() == float.class) {
                for (long i = 0; i < nbData; ++i) {
                    to.setFloat(toStartIndex + i,
                                this.getFloat(dataStartIndex + i * step));

                }
            } else if (attributeDesc_.getType() == double.class) {
                for (long i = 0; i < nbData; ++i) {
                    to.setDouble(toStartIndex + i,
                                 this.getDouble(dataStartIndex + i * step));

                }
            } else if (attributeDesc_.getType() == long.class) {
                for (long i = 0; i < nbData; ++i) {
                    to.setLong(toStartIndex + i,
                               this.getLong(dataStartIndex + i * step));
                }
            } else if (attributeDesc_.getType() == byte.class) {
                for (long i = 0; i < nbData; ++i) {
                    to.setByte(toStartIndex + i,
                               this.getByte(dataStartIndex + i * step));
                }
            } else if (attributeDesc_.getType() == short.class) {
                for (long i = 0; i < nbData; ++i) {
                    to.setShort(toStartIndex + i,
                                this.getShort(dataStartIndex + i * step));
                }
            } else if (attributeDesc_.getType() == char.class) {
                for (long i = 0; i < nbData; ++i) {
                    to.setChar(toStartIndex + i,
                               this.getChar(dataStartIndex + i * step));
                }
            } else if (attributeDesc_.getType() == String.class) {
                LOGGER.error("String-typed RandomAccessFileBuffer is not implemented");
            }
        }

        @Override
        public boolean isReadOnly() {
            // The flag belongs to the enclosing set, so every channel buffer reports the same
            // value.
            return isReadOnly_;
        }

        /**
         * Setting read-only always succeeds. Clearing it returns false when the file was opened
         * only for reading. The change applies to every channel in the set.
         */
        @Override
        public boolean setReadOnly(boolean readOnly) {
            if (readOnly) {
                isReadOnly_ = true;
                return true;
            }
            if (fileIsReadOnly_)
                return false;
            isReadOnly_ = false;
            return true;
        }

        @Override
        public String getLegacyKey() {
            // The legacy key is an alias for the buffer name; setting one sets the other.
            return this.getName();
        }

        @Override
        public void setLegacyKey(String legacyKey) {
            this.setName(legacyKey);
        }

        @Override
        public void removeItem(long i) throws UnsupportedOperationException {
            // The element count is derived from the file size and record width, so removals and
            // insertions are refused.
            throw new UnsupportedOperationException(
                    "This BufferI implementation cannot alter its size");
        }

        @Override
        public void removeItems(long i, long nbItems) throws UnsupportedOperationException {
            throw new UnsupportedOperationException(
                    "This BufferI implementation cannot alter its size");
        }

        @Override
        public void insertBlank(long i) throws UnsupportedOperationException {
            throw new UnsupportedOperationException(
                    "This BufferI implementation cannot alter its size");
        }

        @Override
        public void insertBlanks(long i, long nbItems) throws UnsupportedOperationException {
            throw new UnsupportedOperationException(
                    "This BufferI implementation cannot alter its size");
        }

        @Override
        public AttributeDesc getAttributeDesc() {
            return attributeDesc_;
        }

        @Override
        public void setAttributeDesc(AttributeDesc attDesc) {
            // Replacing the descriptor changes the type that exportData and getType see, but the
            // byte offset stays as computed at construction.
            attributeDesc_ = attDesc;
        }

        @Override
        public void setAttributeType(String attType) {
            attributeDesc_.setAttrType(attType);
        }

        @Override
        public String getAttributeType() {
            return attributeDesc_.getAttrType();
        }

        @Override
        public boolean isKey() {
            return attributeDesc_.isGeometricKey();
        }

        @Override
        public void setKey(boolean bool) {
            attributeDesc_.setKey(bool);
        }

    }
}
