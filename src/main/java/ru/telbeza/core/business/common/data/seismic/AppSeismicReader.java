/*
 * Random-access reader for a blocked seismic file whose layout comes from subclasses. Subclasses
 * supply the offsets of headers and trace blocks, the block counts and the buffer size. This class
 * opens the file lazily, reads header and trace bytes through the file channel into direct
 * buffers, and decodes samples with the header format. Each buffer is cached by the trace id it
 * was loaded for, so repeated calls for one trace skip the disk. prepareForReading opens the file
 * and runs the subclass's byte-order step; it should run before buffers are allocated, because a
 * new buffer takes its byte order from the swap flag when it is created.
 */
package ru.telbeza.core.business.common.data.seismic;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Hashtable;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.business.io.file.cst.LoadCstException;
import ru.telbeza.core.business.model.seismic.SeismicMetaData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;

public abstract class AppSeismicReader extends SeismicReader {
    private static final Logger LOGGER = Logger.getLogger(AppSeismicReader.class);
    /**
     * Set by open; getFileLength and every header, trace and history read go through its channel.
     */
    private RandomAccessFile _inputFile;
    private String _filename;
    /**
     * When true, each buffer allocated afterwards is little-endian; otherwise it keeps
     * ByteBuffer's default big-endian order.
     */
    private boolean _byteswapNeeded = false;
    private int _dataFormat;
    /**
     * Scaling shift taken from the current trace's header by getHeaderData; readTraceData negates
     * it before passing it to convert.
     */
    private int _shiftMot13;
    private int _lineHeadersLength = -1;
    /**
     * Bytes per sample; stays 4 unless a subclass calls setSampleSize.
     */
    private int _sampleSize = 4;
    /**
     * -1 until a subclass sets it; getNumberOfTraces divides by it, so it must be set before trace
     * counting.
     */
    private int _recordLength = -1;
    private int _blockLength = -1;
    private int _blockingFactor = -1;
    private byte[] _traceDataBuffer = null;
    private boolean _opened = false;
    private byte[] _history = null;
    private byte[] _header = null;
    private ByteBuffer _nioHeaderBuffer = null;
    private ByteBuffer _nioTraceBuffer = null;
    private ByteBuffer _nioHistoryBuffer = null;
    /**
     * Int view over the header buffer, rebuilt on each header load so it follows that buffer's
     * byte order; protected so subclasses can read header words directly.
     */
    protected IntBuffer _nioHeaderIntegerBuffer = null;
    /**
     * Trace id each cached buffer was loaded for; -1 forces the next request to read from disk.
     */
    private int _currentTraceBufferId = -1;
    private int _currentHeaderBufferId = -1;
    private int _currentHeaderId = -1;

    /**
     * Only stores the name; the file is not opened until open is called.
     */
    public AppSeismicReader(String filename) throws FileNotFoundException, LoadCstException {
        this._filename = filename;
    }

    /**
     * Also fixes the header format that sizes header reads and decodes samples.
     */
    public AppSeismicReader(String filename, GaiaStandardFormat format) throws FileNotFoundException, LoadCstException {
        this._filename = filename;
        this._headerFormat = format;
    }

    /**
     * Leaves the filename unset; init(URI) must supply it before open can succeed.
     */
    public AppSeismicReader() {
    }

    /**
     * Called by readMetaData after trace 0's header values are in the metadata and before the
     * block, record and format fields are copied into it.
     */
    protected abstract void initMetaDataFromFormat(SeismicMetaData metaData);

    /**
     * Runs on each prepareForReading call, right after the file opens and before readMetaData
     * reads any header.
     */
    protected abstract void performSwapIfNeeded();

    /**
     * File position of traceId's header; loadHeaderBuffer reads one header's worth of bytes there.
     */
    protected abstract long computeHeaderOffset(int traceId);

    /**
     * File position at which loadTracesBuffer starts reading getBufferSize bytes for traceId.
     */
    protected abstract long computeTraceOffset(int traceId);

    /**
     * Called right after a trace block is loaded; its result is the trace's start in the trace
     * buffer, to which the header size and the caller's offset are added.
     */
    protected abstract int computeBlockOffset();

    /**
     * Together with getLastBlockSize and the block and record lengths, this gives the trace count
     * in getNumberOfTraces.
     */
    protected abstract int getNumberOfBlocks();

    protected abstract int getLastBlockSize();

    /**
     * Capacity of the trace buffer; when it changes, allocateBuffer creates a new buffer.
     */
    protected abstract int getBufferSize();

    /**
     * The flag is set only after the file opens, so a failed attempt is retried on the next call.
     */
    protected boolean open() {
        if (this._opened) {
            return true;
        } else {
            try {
                this._inputFile = new RandomAccessFile(this._filename, "r");
                this._opened = true;
                return true;
            } catch (Exception e) {
                LOGGER.error("Cannot open the file: " + this._filename, e);
                return false;
            }
        }
    }

    /**
     * Releases the file; a later read opens it again.
     */
    public void close() {
        if (this._opened) {
            try {
                this._inputFile.close();
            } catch (IOException e) {
                LOGGER.error("Cannot close the file: " + this._filename, e);
            }
            this._opened = false;
        }
    }

    protected int getSampleSize() {
        return this._sampleSize;
    }

    /**
     * readTraceData and getHeaderWordValue call only open, so the subclass's byte-order step runs
     * on this path alone.
     */
    protected boolean prepareForReading() {
        if (!this.open()) {
            return false;
        } else {
            this.performSwapIfNeeded();
            return true;
        }
    }

    @Override
    public SeismicMetaData readMetaData(SeismicMetaData _md) {
        if (!this.prepareForReading()) {
            return null;
        } else {
            if (_md == null) {
                _md = new SeismicMetaData();
            }

            Hashtable dataValues = _md.getHeaderValues();
            // Trace 0's header is read first so its values are in the metadata before
            // initMetaDataFromFormat runs.
            this.readTraceHeader(0, dataValues);
            this.initMetaDataFromFormat(_md);
            _md.setConstantSamplesPerTrace(true);
            _md.setSamplesPerTrace(this.getNumberOfSamplesPerTrace(_md));
            _md.setSampleRate(this.getSampleRate(_md));
            // These copies come after initMetaDataFromFormat, so any setters it calls on this
            // reader are reflected here.
            _md.setBlockingFactor(this._blockingFactor);
            _md.setBlockLength(this._blockLength);
            _md.setSampleSize(this._sampleSize);
            _md.setRecordLength(this._recordLength);
            _md.setDataFormat(this._dataFormat);
            _md.setSeismicFormat(this._headerFormat);
            _md.setNbTraces(this.getNumberOfTraces());
            LOGGER.debug("blocking factor= " + this._blockingFactor);
            LOGGER.debug("block length (octets)= " + this._blockLength);
            LOGGER.debug("sample size (octets)= " + this._sampleSize);
            LOGGER.debug("record length (octets)= " + this._recordLength);
            LOGGER.debug("nb traces= " + _md.getNbTraces());
            LOGGER.debug("nb sample_per_trace= " + _md.getSamplesPerTrace());
            LOGGER.debug("sample rate (s)= " + _md.getSampleRate());
            LOGGER.debug("data format = " + _md.getDataFormat());
            LOGGER.debug("File length = " + this.getFileLength());
            _md.setDataStructure(this.getDataStructure());
            return _md;
        }
    }

    protected abstract double getSampleRate(SeismicMetaData metaData);

    protected abstract int getNumberOfSamplesPerTrace(SeismicMetaData metaData);

    protected abstract DataStructure getDataStructure();

    @Override
    public boolean readTraceData(int traceId, int traceOffset, int numSamples, float[] dataArray) {
        if (!this.open()) {
            return false;
        }
        this.loadTracesBuffer(traceId);
        this.getHeaderData(traceId);
        int shift = this._shiftMot13 * -1;
        int boffset = this.computeBlockOffset();
        // Example: a block offset of 480, a header size of 240 and a traceOffset of 0 start
        // decoding at byte 720 of the trace buffer.
        boffset = boffset + this._headerFormat.getTraceHeaderSize(0) + traceOffset;
        this._nioTraceBuffer.position(0);
        this._nioTraceBuffer.position(boffset);
        this._headerFormat.convert(this._dataFormat, this._nioTraceBuffer, numSamples, dataArray, shift);
        return true;
    }

    /**
     * Multiplies the full blocks by the records per block and adds the whole records in the last
     * block, all with integer division. For example, 3 blocks of 8000 bytes, 2000-byte records and
     * a 4500-byte last block give 3 * 4 + 2 = 14.
     */
    protected int getNumberOfTraces() {
        this.getFileLength();
        int numberOfBlocks = this.getNumberOfBlocks();
        int lastBlockSize = this.getLastBlockSize();
        float nbRecLastBlock = (float)lastBlockSize / (float)this.getRecordLength();
        return numberOfBlocks * (this.getBlockLength() / this.getRecordLength()) + lastBlockSize / this.getRecordLength();
    }

    /**
     * Reuses the buffer only when its capacity equals len, so a reused buffer keeps its earlier
     * byte order. A new buffer is direct, limited to len, and little-endian when a swap is needed.
     */
    private final ByteBuffer allocateBuffer(ByteBuffer buffer, int len) {
        if (buffer == null || buffer.capacity() != len) {
            buffer = ByteBuffer.allocateDirect(len);
            buffer.limit(len);
            if (this._byteswapNeeded) {
                buffer.order(ByteOrder.LITTLE_ENDIAN);
            }
        }

        return buffer;
    }

    /**
     * Clears only the header buffer id, so the next load rereads even the same trace;
     * _currentHeaderId is left as it was.
     */
    protected final boolean reloadHeaderBuffer(int traceId) {
        this._currentHeaderBufferId = -1;
        return this.loadHeaderBuffer(traceId);
    }

    /**
     * ByteBuffer.position throws IllegalArgumentException when offset is beyond the buffer's
     * limit.
     */
    protected void setTraceBufferPosition(int offset) {
        this._nioTraceBuffer.position(0);
        this._nioTraceBuffer.position(offset);
    }

    /**
     * Reads one trace header's bytes at computeHeaderOffset and rebuilds the int view over them.
     * The cache id is set only after a successful read, so on a failure the next call reads again;
     * failures are logged and return false.
     */
    protected final boolean loadHeaderBuffer(int traceId) {
        if (this._currentHeaderBufferId == traceId) {
            return true;
        } else {
            long offset = this.computeHeaderOffset(traceId);

            try {
                this._nioHeaderBuffer = this.allocateBuffer(this._nioHeaderBuffer, this.getHeaderFormat().getTraceHeaderSize(0));
                this._nioHeaderBuffer.clear();
                this._inputFile.getChannel().read(this._nioHeaderBuffer, offset);
                // The int view starts at the buffer's position, so resetting it to 0 makes word 0
                // the header's first four bytes.
                this._nioHeaderBuffer.position(0);
                this._nioHeaderIntegerBuffer = this._nioHeaderBuffer.asIntBuffer();
            } catch (Exception e) {
                LOGGER.error("Cannot load the header buffer", e);
                return false;
            }

            this._currentHeaderBufferId = traceId;
            return true;
        }
    }

    private GaiaStandardFormat getHeaderFormat() {
        return this._headerFormat;
    }

    /**
     * Reads getBufferSize bytes at computeTraceOffset, cached by traceId like the header buffer.
     * Allocation sits outside the try, so only read errors are logged and give false.
     */
    protected final boolean loadTracesBuffer(int traceId) {
        if (this._currentTraceBufferId == traceId) {
            return true;
        } else {
            int sizeBuffer = this.getBufferSize();
            long offset = this.computeTraceOffset(traceId);
            this._nioTraceBuffer = this.allocateBuffer(this._nioTraceBuffer, sizeBuffer);

            try {
                this._nioTraceBuffer.clear();
                this._inputFile.getChannel().read(this._nioTraceBuffer, offset);
            } catch (Exception e) {
                LOGGER.error("Error while reading traces block starting at  " + traceId + " in file " + this._filename, e);
                return false;
            }

            this._currentTraceBufferId = traceId;
            return true;
        }
    }

    /**
     * Returns a shared array that the next call for another trace overwrites. A failed header load
     * sets the array to null, which also forces a new array on the next call.
     */
    public byte[] getHeaderData(int traceId) {
        if (this._currentHeaderId == traceId) {
            return this._header;
        } else {
            if (this._header == null || this._header.length != this.getHeaderFormat().getTraceHeaderSize(0)) {
                this._header = new byte[this.getHeaderFormat().getTraceHeaderSize(0)];
            }

            if (!this.loadHeaderBuffer(traceId)) {
                this._header = null;
                return null;
            } else {
                this._nioHeaderBuffer.position(0);
                this._nioHeaderBuffer.get(this._header, 0, this.getHeaderFormat().getTraceHeaderSize(0));
                // header word 12 holds the sample scaling shift
                this._shiftMot13 = this.getHeaderWordValue(traceId, GaiaStandardFormat.CHF_SHIFT);
                this._currentHeaderId = traceId;
                return this._header;
            }
        }
    }

    /**
     * Not cached: each call rereads length bytes at offset. The returned array is reused by later
     * calls of the same length, so callers must copy it before calling again; returns null on a
     * read error.
     */
    protected final byte[] getHistoryData(int offset, int length) {
        if (this._history == null || this._history.length != length) {
            this._history = new byte[length];
        }

        this._nioHistoryBuffer = this.allocateBuffer(this._nioHistoryBuffer, length);

        try {
            this._nioHistoryBuffer.clear();
            this._inputFile.getChannel().read(this._nioHistoryBuffer, (long)offset);
            this._nioHistoryBuffer.position(0);
            this._nioHistoryBuffer.get(this._history, 0, length);
            return this._history;
        } catch (Exception e) {
            LOGGER.error("Cannot get the history data", e);
            return null;
        }
    }

    /**
     * Copies numBytes from the loaded trace block, starting after the trace header plus
     * traceOffset, into a reused array; returns null when the block cannot be loaded.
     */
    protected final byte[] getTraceData(int traceId, int numBytes, int traceOffset) {
        if (!this.loadTracesBuffer(traceId)) {
            return null;
        } else {
            int boffset = this.computeBlockOffset();
            boffset = boffset + this._headerFormat.getTraceHeaderSize(0) + traceOffset;
            if (this._traceDataBuffer == null || this._traceDataBuffer.length != numBytes) {
                this._traceDataBuffer = new byte[numBytes];
            }

            this._nioTraceBuffer.position(boffset);
            this._nioTraceBuffer.get(this._traceDataBuffer, 0, numBytes);
            return this._traceDataBuffer;
        }
    }

    public boolean byteSwapNeeded() {
        return this._byteswapNeeded;
    }

    protected void byteSwapNeeded(boolean needed) {
        this._byteswapNeeded = needed;
    }

    /**
     * Acts only when a swap is needed. It clears every cache id so the next reads come from disk,
     * and drops the header buffer and its int view so they are reallocated in little-endian order;
     * existing trace and history buffers are reordered in place.
     */
    protected void swap() {
        if (this.byteSwapNeeded()) {
            this._currentTraceBufferId = -1;
            this._currentHeaderBufferId = -1;
            this._currentHeaderId = -1;
            this._nioHeaderBuffer = null;
            this._nioHeaderIntegerBuffer = null;
            if (this._nioHeaderBuffer != null) {
                this._nioHeaderBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }

            if (this._nioTraceBuffer != null) {
                this._nioTraceBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }

            if (this._nioHistoryBuffer != null) {
                this._nioHistoryBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }
        }

    }

    /**
     * Indexes 32-bit words, so wordIndex 12 is at byte offset 48. A header that cannot be read
     * gives 0.
     */
    public int getHeaderWordValue(int traceId, int wordIndex) {
        if (!this.open() || !this.loadHeaderBuffer(traceId)) {
            return 0;
        }
        this._nioHeaderIntegerBuffer.position(0);
        // A wordIndex at or beyond the header size divided by four makes IntBuffer.get throw
        // IndexOutOfBoundsException.
        return this._nioHeaderIntegerBuffer.get(wordIndex);
    }

    @Override
    public MetaData loadMetaData() throws IOException {
        return this.getMetaData();
    }

    @Override
    public Status init(URI uri) {
        IOBuilder builder = IOBuilder.instance();
        FileURIConfigI config = (FileURIConfigI)builder.getURIEncoder(uri).decode(uri);
        if (config != null) {
            this._filename = config.getFilePath();
            return Status.fromSuccess();
        } else {
            return Status.fromError("Could not decode URI " + uri);
        }
    }

    @Override
    public String getURI() {
        return this._filename;
    }

    @Override
    public Status load() {
        return null;
    }

    protected int getBlockingFactor() {
        return this._blockingFactor;
    }

    protected int getBlockLength() {
        return this._blockLength;
    }

    protected int getRecordLength() {
        return this._recordLength;
    }

    protected int getDataFormat() {
        return this._dataFormat;
    }

    /**
     * Any exception, including the file not being open yet, is logged and yields 0.
     */
    protected long getFileLength() {
        long fileLength = 0L;

        try {
            fileLength = this._inputFile.length();
        } catch (Exception e) {
            LOGGER.error("CST reader : error with numberOfTraces", e);
        }

        return fileLength;
    }

    protected void setBlockingFactor(int blockingFactor) {
        this._blockingFactor = blockingFactor;
    }

    protected void setBlockLength(int blockLength) {
        this._blockLength = blockLength;
    }

    protected void setRecordLength(int recordLength) {
        this._recordLength = recordLength;
    }

    protected void setDataFormat(int dataFormat) {
        this._dataFormat = dataFormat;
    }

    protected void setSampleSize(int sampleSize) {
        this._sampleSize = sampleSize;
    }

    // reverses the byte order of a 32-bit value
    protected static int changeEndianness(int num) {
        // Example: 0x11223344 becomes 0x44332211. The unsigned shift stops the top byte from
        // sign-extending, so 0x80000000 gives 0x00000080.
        return (num & 255) << 24 | (num & '\uff00') << 8 | (num & 16711680) >>> 8 | (num & -16777216) >>> 24;
    }
}
