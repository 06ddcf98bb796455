package ru.telbeza.core.business.io.file.cst;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;

/**
 *
 * This class writes traces into a cst file.
 * Each record holds the 64-word trace header followed by the trace
 * samples, its size rounded up to a multiple of 512 bytes.
 */
public class CstWriter {

  public static final Logger LOGGER = Logger.getLogger(CstWriter.class);

  private RandomAccessFile _out;
  private FileChannel _channel;
  private int _recordLength;
  /**
   * This field is not used by the code shown. The header size actually used is CST_CHF_HEADLENGTH
   * * 4 = 256 bytes.
   */
  static final long _headerLen = 256;
  long _offset;


  /**
   * Constructor: open the file specified by filename and
   * prepare the object for the file writing.
   * If the file doesn't exist it is created
   * @param filename - the file path name
   * @param traceLength - the number of samples per trace
   */
  public CstWriter(String filename,int traceLength) throws FileNotFoundException {
    _out = new RandomAccessFile(filename, "rw");
    _channel = _out.getChannel();
    int pf = 1;
    // The record holds 4 bytes per header word and per sample, so pf = 1 assumes 4-byte samples.
    // For example, 1000 samples gives 4 * 1064 = 4256 bytes, rounded up to 4608.
    _recordLength = 4 * (CstStandardFormat.CST_CHF_HEADLENGTH + traceLength / pf);
    _recordLength = ((_recordLength + 511) / 512) * 512;
  }

  /**
   * Write a trace at the irec record
   */
  public int writeTrace(int irec, int[] header, float[] buffer) {
    int status = 0;
    _offset = (long) irec * _recordLength;
    try {
      _out.seek(_offset);
    } catch (Exception e) {
      LOGGER.error("Cannot read offset file", e);
    }

    // Header word 10 is modified in place. Its upper 16 bits are replaced by the format code ldf,
    // shifted left by 20, so the caller's array changes.
    int df = header[10];
    int ldf = 3;
    // clear the datatype
    header[10] &= 0x0000ffff;
    if (df == 7) {
      ldf = 3;
    }
    // Formats above 21 are stored as df - 16. Formats 7 and any others not listed become 3.
    if (df > 21) {
      ldf = df - 16;
    }
    if (df == 17) {
      ldf = 4;
    }
    if (df == 18) {
      ldf = 5;
    }
    if (df == 19) {
      ldf = 6;
    }
    if (df == 21) {
      ldf = 8;
    }
    header[10] |= (ldf << 20);
    FloatBuffer fb = null;

    try {
      ByteBuffer b = ByteBuffer.allocate(_recordLength);
      b.limit(_recordLength);
      // Samples are written in native byte order.
      b.order(ByteOrder.nativeOrder());
      b.clear();
      IntBuffer ib = b.asIntBuffer();
      // This limit is reset by clear() on the next line, so if the header has more than 64 words
      // put() writes them into the sample area.
      ib.limit(CstStandardFormat.CST_CHF_HEADLENGTH);
      ib.clear();
      // write  trace header
      ib.put(header);
      // write the trace values
      fb = b.asFloatBuffer();
      fb.clear();
      fb.position(CstStandardFormat.CST_CHF_HEADLENGTH);
      // If there are more samples than the record has room for, put() throws. The exception is
      // logged and nothing is written.
      fb.put(buffer);
      _channel.write(b);

    } catch (Exception e) {
      LOGGER.error("Cannot write the trace", e);
      status = -1;
    }
    return status;
  }

  /**
   * Close the previously opened file.
   * @return integer that indicates success(0) or failure (not 0).
   */
  public int close() {
    int status = 0;
    try {
      // Closing the RandomAccessFile also closes its channel, so the second close has no further
      // effect.
      _out.close();
      _channel.close();
    } catch (IOException exc) {
      LOGGER.error("Cannot close the streams", exc);
      status = -1;
    }
    return status;
  }
}
