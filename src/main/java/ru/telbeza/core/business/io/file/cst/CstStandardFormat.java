package ru.telbeza.core.business.io.file.cst;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import ru.telbeza.core.business.common.data.seismic.GaiaStandardFormat;

/**
 *
 * This class implements the Cst Gaia standard format.
 */
public class CstStandardFormat extends GaiaStandardFormat {
  /**
   * Number of trace-header words
   */
  public static final int CST_CHF_HEADLENGTH = 64;
  /**
   * Trace validity and format
   */
  public static final int CST_CHF_ISVALID = 7;
  /**
   * Time last non-zero sample
   */
  public static final int CST_CHF_LASTNO = 0;
  /**
   * Shotpoint (SP) number
   */
  public static final int CST_CHF_SHOTPOINT_NUMBER = 1;
  /**
   * Type of trace
   */
  public static final int CST_CHF_HIST = 2;
  /**
   * CDP number
   */
  public static final int CST_CHF_CDP_NUMBER = 3;
  /**
   * CDP (Ref. Receiver) X position*4
   */
  public static final int CST_CHF_CDPPOS = 4;
  /**
   * Time first non-zero sample
   */
  public static final int CST_CHF_MUTE = 5;
  /**
   * Taper Length
   */
  public static final int CST_CHF_TAPER = 6;
  /**
   * Fold - Stacking Fold
   */
  public static final int CST_CHF_FOLD = 7;
  /**
   * Sample Interval
   */
  public static final int CST_CHF_SI = 8;
  /**
   * Trace Length (samples)
   */
  public static final int CST_CHF_LENGTH = 9;
  /**
   * Trace Validity Bits
   */
  public static final int CST_CHF_VALIDITY = 10;
  /**
   * Shift
   */
  public static final int CST_CHF_SHIFT = 12;
  /**
   * Maximum Trace Amplitude
   */
  public static final int CST_CHF_MAXIMUM = 13;
  /**
   * Reserved for pseudo 15 sec
   */
  public static final int CST_CHF_MOT15 = 14;
  /**
   * Start time
   */
  public static final int CST_CHF_START_TIME = 15;
  /**
   * trace number in SP
   */
  public static final int CST_CHF_TRACENUM = 16;
  /**
   * Receiver Number
   */
  public static final int CST_CHF_RECEIVER_NUMBER = 17;
  /**
   * Line Number
   */
  public static final int CST_CHF_LINE_NUMBER = 18;
  /**
   * Offset (source/receiver)
   */
  public static final int CST_CHF_OFFSET = 19;
  /**
   * Field record (observer's) number
   */
  public static final int CST_CHF_FIELD_RECORD = 21;
  /**
   * Seismic position (X/CDP) for 3D processing or another free bin
   */
  public static final int CST_CHF_CDP_X_LOC = 42;
  /**
   * Seismic position (Y/CDP) for 3D processing or another free bin
   */
  public static final int CST_CHF_CDP_Y_LOC = 43;
  /**
   * Elevation of receiver above/below sea level
   */
  public static final int CST_CHF_REC_ELEVATION = 47;
  /**
   * Group X Location of Receiver
   */
  public static final int CST_CHF_RECEIVER_X_LOC = 59;
  /**
   * Group Y Location of Receiver
   */
  public static final int CST_CHF_RECEIVER_Y_LOC = 60;
  /**
   * Source X Location
   */
  public static final int CST_CHF_SOURCE_X_LOC = 61;
  /**
   * Source Y Location
   */
  public static final int CST_CHF_SOURCE_Y_LOC = 62;

  private int _sizeWord = 4; //bytes

  /**
   * wordLabels contains the label names of the 64 header words
   */
  private static String[] wordLabels
          = {
            "Time of last non-zero sample(ms)",
            "Shotpoint number",
            "Type of trace",
            "CDP number",
            "CDP surface position in receiver x 4",
            "Time of first non-zero sample(ms)",
            "Length of mute tapering(ms)",
            "Fold (after stack)",
            "Sample interval (microseconds)",
            "Trace length(ms)",
            "Validity",
            "Word 12",
            "Cumulated bit shifts",
            "Maximum trace value",
            "Distance between field traces",
            "Format + delay",
            "Trace number on the spread",
            "Receiver number",
            "Line number(3D)",
            "shot distance",
            "Word 21",
            "Word 22",
            "Word 23",
            "Word 24",
            "Word 25",
            "Word 26",
            "Word 27",
            "Word 28",
            "Word 29",
            "Word 30",
            "Word 31",
            "Word 32",
            "Word 33",
            "Word 34",
            "Word 35",
            "Word 36",
            "Word 37",
            "Word 38",
            "Word 39",
            "Word 40",
            "Word 41",
            "Word 42",
            "CDP abscissa (X)",
            "CDP ordinate (Y)",
            "Regional static correction (ms)",
            "Auxialiary DP (ms)",
            "Water depth (ms)",
            "Receiver static correction (ms)",
            "Word 49",
            "Word 50",
            "Word 51",
            "Word 52",
            "Word 53",
            "Azimuth in degrees",
            "Word 55",
            "Word 56",
            "Word 57",
            "Word 58",
            "Word 59",
            "Receiver abscissa (X)",
            "Receiver ordinate (Y)",
            "Shotpoint abscissa (X)",
            "Shotpoint ordinate (Y)",
            "Word 64"
          };

  /**
   * getTraceWordLabels() return the labels corresponding to the 64 header words of the trace
   */
  @Override
  public String[] getTraceWordLabels() {
    return wordLabels;
  }

  /**
   * Types of the 64 header words of the trace; all are 4, the maximum trace value is 16
   */
  @Override
  public int[] getTraceWordTypes() {
    // Every header word gets type 4 except the maximum trace value at word 13, which gets type 16.
    int[] traceWordTypes = new int[CST_CHF_HEADLENGTH];
    Arrays.fill(traceWordTypes, 4);
    traceWordTypes[CST_CHF_MAXIMUM] = 16;
    return traceWordTypes;
  }

  /**
   * Convert an IBM float value into 4-byte float
   * @param nbSamp number of samples to convert
   * @param bufin input buffer of IBM values
   * @param bufout output of 4-byte real values
   * Convert IBM real values to standard IEEE
   * Java notation
   */
  public static void ibm2flt(int nbSamp, int[] bufin, float[] bufout) {
    // The top three mantissa bits (ix, 0 to 7) select the exponent correction and mantissa scale
    // factor. A leading hex digit of 1 needs a shift by 8, of 2 or 3 a shift by 4 or 2, and of 4
    // or more no shift.
    int masques[] = new int[]{
        0x21800000,
        0x21400000,
        0x21000000,
        0x21000000,
        0x20c00000,
        0x20c00000,
        0x20c00000,
        0x20c00000
    };
    int facteurs[] = new int[]{
        8,
        4,
        2,
        2,
        1,
        1,
        1,
        1
    };
    int MAXIB = 0x611fffff;
    int MINIB = 0x21200000;
    int IEEEMAX = 0x7fffffff;

    int tempo, manthi, iexp, ix,
      inabs;

    for (int i = 0; i < nbSamp; i++) {
      // The mantissa is the low 24 bits. Its top 3 bits (bits 21 to 23) index the tables above.
      manthi = bufin[i] & 0x00ffffff;
      ix = (manthi >> 21);
      iexp = bufin[i] & 0x7f000000;
      // The exponent is rebased using the per-leading-digit mask, then doubled (left shift by 1)
      // to line up with the scaled mantissa.
      tempo = iexp - masques[ix];
      iexp = tempo << 1;
      manthi = manthi * facteurs[ix] + iexp;
      inabs = bufin[i] & 0x7fffffff;

      // Magnitudes above MAXIB saturate to IEEEMAX, and magnitudes below MINIB become zero. The
      // zero check comes last, so it wins if both apply.
      if (inabs > MAXIB) {
        manthi = IEEEMAX;

      }
      // The sign bit is extracted into tempo and merged into the result below.
      tempo = bufin[i] & 0x80000000;

      if (inabs < MINIB) {
        manthi = 0x00000000;
      }

      // The int's bits, with the sign bit merged in, are reinterpreted as an IEEE float.
      bufout[i] = Float.intBitsToFloat(manthi | tempo);
    }
  }

  /**
   * This buffer is shared by all bgn2flt overloads and refilled whenever nshift is nonzero.
   * Concurrent calls with different shifts overwrite each other's coefficients.
   */
  static float[] _coef = null;

  /**
   * Decodes 16-bit block-float samples: a signed 12-bit mantissa in bits 4 to 15 and an exponent
   * index in bits 0 to 3. Each sample is mantissa times _power[exp], divided by 2^nshift when
   * nshift is nonzero. The method always returns 0.
   */
  public static int bgn2flt(int[] pin, float[] pout, int nb, int nshift) {
    int inValue,
      exp, c, status, sign, s;
    float[] sf = pout;
    int[] bf = pin;
    if (_coef == null) {
      _coef = new float[16];
    }

    status = 0;

    inValue = 0;
    if (nshift == 0) {
      for (int i = 0; i < nb; i++) {
        inValue = (short) bf[i];

        // signed mantissa shifting
        sign = (0x8000 & inValue);
        // The sample is narrowed to a short, so inValue>>4 sign-extends the 12-bit mantissa held
        // in an int. For example, 0x8003 gives c = 0xFFFFF800 (-2048), and exp 3 selects 4096.
        s = sign | sign >> 1;
        s |= s >> 2;
        c = s | (inValue >> 4);
        exp = (inValue & 0x000F);

        sf[i] = (float) c * (float) _power[exp];
      }
    } else {
      // Scaling by 2^-nshift is folded into the 16 coefficients once, instead of being applied to
      // every sample.
      double xnorm = Math.pow(2.0, -nshift);
      for (int i = 0; i < 16; i++) {
        _coef[i] = (float) (_power[i] * xnorm);
      }

      for (int sampleIndex = 0; sampleIndex < nb; sampleIndex++) {
        inValue = (short) bf[sampleIndex];

        // signed mantissa shifting
        sign = (0x8000 & inValue);
        s = sign | sign >> 1;
        s |= s >> 2;
        c = s | (inValue >> 4);
        exp = (inValue & 0x000F);

        sf[sampleIndex] = (float) c * _coef[exp];
      }
    }

    return status;
  }

  /**
   * This is the same decoding as the int[] overload. Here a short is already sign-extended, so the
   * smeared bits are redundant.
   */
  public static int bgn2flt(short[] pin, float[] pout, int nb,
    int nshift) {
    int inValue,
      exp, c, status, sign, s;

    float[] sf = pout;
    short[] bf = pin;
    if (_coef == null) {
      _coef = new float[16];
    }

    status = 0;

    inValue = 0;
    if (nshift == 0) {
      for (int i = 0; i < nb; i++) {
        inValue = bf[i];

        // signed mantissa shifting
        sign = (0x8000 & inValue);
        s = sign | sign >> 1;
        s |= s >> 2;
        c = s | (inValue >> 4);
        exp = (inValue & 0x000F);

        sf[i] = (float) c * (float) _power[exp];
      }
    } else {
      double xnorm = Math.pow(2.0, -nshift);
      for (int i = 0; i < 16; i++) {
        _coef[i] = (float) (_power[i] * xnorm);
      }

      for (int sampleIndex = 0; sampleIndex < nb; sampleIndex++) {
        inValue = bf[sampleIndex];

        // signed mantissa shifting
        sign = (0x8000 & inValue);
        s = sign | sign >> 1;
        s |= s >> 2;
        c = s | (inValue >> 4);
        exp = (inValue & 0x000F);

        sf[sampleIndex] = (float) c * _coef[exp];
      }
    }

    return status;
  }

  /**
   * This is the same decoding, reading directly from the buffer by absolute index. The buffer
   * position is not moved.
   */
  public static int bgn2flt(ShortBuffer pin, float[] pout, int nb,
    int nshift) {
    int inValue,
      exp, c, status, sign, s;

    float[] sf = pout;
    if (_coef == null) {
      _coef = new float[16];
    }

    status = 0;

    inValue = 0;
    if (nshift == 0) {
      for (int i = 0; i < nb; i++) {
        inValue = pin.get(i);

        // signed mantissa shifting
        sign = (0x8000 & inValue);
        s = sign | sign >> 1;
        s |= s >> 2;
        c = s | (inValue >> 4);
        exp = (inValue & 0x000F);

        sf[i] = (float) c * (float) _power[exp];
      }
    } else {
      double xnorm = Math.pow(2.0, -nshift);
      for (int i = 0; i < 16; i++) {
        _coef[i] = (float) (_power[i] * xnorm);
      }

      for (int sampleIndex = 0; sampleIndex < nb; sampleIndex++) {
        inValue = pin.get(sampleIndex);

        // signed mantissa shifting
        sign = (0x8000 & inValue);
        s = sign | sign >> 1;
        s |= s >> 2;
        c = s | (inValue >> 4);
        exp = (inValue & 0x000F);

        sf[sampleIndex] = (float) c * _coef[exp];
      }
    }

    return status;
  }

  /**
   * Convert an integer value into 4-byte float
   * @param nbSamp number of samples to convert
   * @param bufin input buffer of 1-byte unsigned values
   * @param bufout output of 4-byte real values
   */
  public static void yi82fltu(int nbSamp, int[] bufin, float[] bufout) {

    int adr, cwrd, iadr, sr, tempo, tempo2, tempo3, tempo4;
    int ns = 32;

    adr = 0;

    for (int i = 0; i < nbSamp; i++) {
      cwrd = adr / ns;
      iadr = adr - cwrd * ns;
      sr = ns - (iadr + 8);
      // The left then right shift does not clear the higher bytes. The shift by sr followed by the
      // & 0xff mask is what isolates the byte.
      tempo = bufin[cwrd] << iadr;
      tempo2 = tempo >> iadr;
      tempo3 = tempo2 >> sr;
      tempo4 = tempo3 & 0xff;
      adr = adr + 8;
      bufout[i] = tempo4;
    }
  }

  /**
   * Convert an integer value into 4-byte float
   * @param nbSamp number of samples to convert
   * @param bufin input buffer of 1-byte unsigned values
   * @param bufout output of 4-byte real values
   */
  public static void yq82fltu(int nbSamp, int[] bufin, float[] bufout,
    int shift) {
    int adr, cwrd, iadr, sr, val, tempo, exp, sign;
    int dwrd;

    float xnorm = 0;
    int wordSize = 32;
    int mask = 0xf;

    adr = 0;
    if (shift != 0) {
      xnorm = (float) (1.0 / (Math.pow(2., shift)));
    }
    for (int i = 0; i < nbSamp; i++) {
      cwrd = adr / wordSize;
      iadr = adr - (cwrd * wordSize);
      sr = wordSize - (iadr + 8);
      /*
			shift original value iadr bit to the left and then sr bits
			to the right using the signed shift
			*/
      tempo = bufin[cwrd] << iadr;
      dwrd = tempo >> (iadr + sr);
      tempo = dwrd << (wordSize - 8);
      sign = (tempo >> (wordSize - 1)) & 0x00000001;
      tempo = dwrd << (wordSize - 7);
      exp = (tempo >> (wordSize - 3)) & 0x00000007;
      // This line has no effect, because tempo is overwritten on the next line.
      tempo = exp & 0x00000007;
      tempo = dwrd << (wordSize - 4);
      val = (tempo >> (wordSize - 4)) & 0x0000000f;
      adr += 8;

      // For a negative sample the magnitude bits are complemented before masking. The negation is
      // then applied after scaling.
      if (sign != 0) {
        val = val ^ 0xffffffff;
      }

      val = val & mask;

      bufout[i] = (val) * (float) Math.pow(4.0, exp) / 16.0f;
      if (shift != 0) {
        bufout[i] = bufout[i] * xnorm;
      }
      if (sign != 0) {
        bufout[i] = -bufout[i];
      }
    }
  }

  /**
   * Convert an integer value into 4-byte float
   * @param nbSamp number of samples to convert
   * @param bufin input buffer of integer values
   * @param bufout output of 4-byte real values
   */
  public static void yi162fltu(int nbSamp, short[] bufin, float[] bufout,
    int shift) {
    // When shift is nonzero, each sample is multiplied by 2^-shift. For example, a sample of 256
    // with shift 4 gives 16.0.
    if (shift != 0) {
      float xnorm = (float) Math.pow(2.0, -shift);
      for (int i = 0; i < nbSamp; i++) {
        bufout[i] = bufin[i] * xnorm;
      }
    } else {
      for (int i = 0; i < nbSamp; i++) {
        bufout[i] = (float) bufin[i];
      }
    }
  }

  /**
   * Size in bytes of one sample for the given data format
   * @param df data format
   */
  static int getSampleSize(int df) {
    // Any format not listed, including 7, 5, 3, 21 and 20, defaults to 4 bytes per sample.
    int ssize = 4;
    switch (df) {
      // 2 Bytes samples
      case 1: // integer
      case 2: // block float
        ssize = 2;
        break;
        // 1 Bytes samples
      case 17:
      case 18:
      case 19:
        ssize = 1;
        break;
        // 4 Bytes samples
      case 7:	// IEEE Float
      case 5:	// IBM Float
      case 3:	// Yi
      case 21: // Yh
      case 20:
      default:
        ssize = 4;
        break;
    }
    return ssize;
  }

  @Override
  public int getWordSize(int wordLabel) {
    // Every header word is 4 bytes, whatever label is asked for.
    return _sizeWord;
  }

  /** @inheritDoc */
  @Override
  public String[] getLineWordLabels() {
    return null;
  }

  /** @inheritDoc */
  @Override
  public int[] getLineWordTypes() {
    return null;
  }

  /** @inheritDoc */
  @Override
  public int getLineHeaderLenght(int format) {
    return 0;
  }

  /** @inheritDoc */
  @Override
  public int getLineHeaderFormatsNumber() {
    return 1;
  }

  /** @inheritDoc */
  @Override
  public int getTraceHeaderLenght(int format) {
    // Only format 0 is defined. Any other format reports a header length of 0, so its header size
    // is also 0.
    switch (format) {
      case 0:
        return CST_CHF_HEADLENGTH;
      default:
        return 0;
    }
  }

  /** @inheritDoc */
  @Override
  public int getTraceHeaderFormatsNumber() {
    return 1;
  }

  /** @inheritDoc */
  @Override
  public int getTraceHeaderSize(int format) {
    return getTraceHeaderLenght(format) * _sizeWord;
  }

  /** @inheritDoc */
  @Override
  public int getLineHeaderSize(int format) {
    return getLineHeaderLenght(format) * _sizeWord;
  }

  /** @inheritDoc */
  @Override
  public void convert(int format, ByteBuffer traceBuffer, int numSamples,
    float[] dataArray, int shift) {
    // These arrays are local, so the reuse checks below always allocate a new array. Nothing
    // survives between calls.
    ShortBuffer buf = null;
    short[] zutBuffer = null;
    short[] transitShorts = null;

    int[] fluteInts = null;
    int[] sampisInts = null, fluteaeInts = null;

    switch (format) {
      case 5: // IBM IEEE
        int[] ibmInts = new int[numSamples];
        traceBuffer.asIntBuffer().get(ibmInts, 0, numSamples);
        ibm2flt(numSamples, ibmInts, dataArray);
        break;
      case 7: // ISEE
      case 21: // YH IEEE
        // Formats 7 and 21 are read as raw floats in the buffer's byte order, with no IBM
        // conversion applied. The shift argument is ignored for these formats.
        FloatBuffer fbuf = traceBuffer.asFloatBuffer();
        fbuf.get(dataArray, 0, numSamples);
        break;
      // Format 3 holds one integer a word, scaled by 2^-shift as the 16-bit integers of format 1.
      case 3: // yi
        if (fluteInts == null || fluteInts.length != numSamples) {
          fluteInts = new int[numSamples];
        }
        IntBuffer intbuf = traceBuffer.asIntBuffer();
        intbuf.get(fluteInts, 0, numSamples);
        for (int i = 0; i < numSamples; i++) {
          dataArray[i] = fluteInts[i] * (float) Math.pow(2.0, -shift);
        }
        break;
      case 18: // sampis
        if (sampisInts == null || sampisInts.length != numSamples) {
          sampisInts = new int[(numSamples + 3) / 4];
        }
        IntBuffer intBuf = traceBuffer.asIntBuffer();
        intBuf.get(sampisInts, 0, (numSamples + 3) / 4);
        yh82fltu(numSamples, sampisInts, dataArray, shift);
        break;
      case 17: // flute
        if (fluteInts == null || fluteInts.length != numSamples) {
          fluteInts = new int[(numSamples + 3) / 4];
        }
        intbuf = traceBuffer.asIntBuffer();
        intbuf.get(fluteInts, 0, (numSamples + 3) / 4);
        yq82fltu(numSamples, fluteInts, dataArray, shift);
        break;
      // Format 19 ignores the shift argument.
      case 19: // flute aux externes
        if (fluteaeInts == null || fluteaeInts.length != numSamples) {
          fluteaeInts = new int[(numSamples + 3) / 4];
        }
        intbuf = traceBuffer.asIntBuffer();
        intbuf.get(fluteaeInts, 0, (numSamples + 3) / 4);
        yi82fltu(numSamples, fluteaeInts, dataArray);
        break;
      case 1:    //yi16
        buf = traceBuffer.asShortBuffer();
        transitShorts = new short[numSamples];
        buf.get(transitShorts, 0, numSamples);
        yi162fltu(numSamples, transitShorts, dataArray, shift);
        break;
      case 2:    //bgn
        buf = traceBuffer.asShortBuffer();
        if (zutBuffer == null || zutBuffer.length != numSamples) {
          zutBuffer = new short[numSamples];
        }
        buf.get(zutBuffer, 0, numSamples);
        bgn2flt(zutBuffer, dataArray, numSamples, shift);
        break;
      // An unknown format leaves dataArray untouched.
      default:
        // The format error is printed to standard output and no exception is raised.
        System.out.println(" Unknown data format : " + format);
        break;
    }

  }

  /**
   * Packing factors for different data formats
   * (number of samples per record word)
   */
  static int getPackingFactor(int df) {
    // Any format not listed packs one sample per word.
    switch (df) {
      case 1:	// short
        return 2;
      case 2:	// bgn
        return 2;
      case 3:	// yi
        return 1;
      case 7:	// IEEE float
        return 1;
      case 5:	// IBM float
        return 1;
      case 17:	// fluteR 1 byte
        return 4;
      case 18:	// sampis
        return 4;
      case 19:	// aux externes
        return 4;
      case 21: // Yh
        return 1;
      default:
        break;
    }
    return 1;
  }

  /**
   * This table holds 2^(15-i) for index i, so exponent index 0 scales by 32768 and index 15 by 1.
   */
  static private double[] _power = {
    32768,
    16384,
    8192,
    4096,
    2048,
    1024,
    512,
    256,
    128,
    64,
    32,
    16,
    8,
    4,
    2,
    1.
  };

  /**
   * Convert an integer value into 4-byte float
   * @param nbSamp number of samples to convert
   * @param bufin input buffer of 1-byte unsigned values
   * @param bufout output of 4-byte real values
   */
  public static void yh82fltu(int nbSamp, int[] bufin, float[] bufout,
    int shift) {

    int adr, cwrd, iadr, sr, val, tempo, exp, sign;
    int dwrd;

    float xnorm = 0;
    int wordSize = 32;

    adr = 0;
    if (shift != 0) {
      xnorm = (float) (1.0 / (Math.pow(2., shift)));
    }
    for (int i = 0; i < nbSamp; i++) {
      cwrd = adr / wordSize;
      iadr = adr - (cwrd * wordSize);
      sr = wordSize - (iadr + 8);
      /*
			shift original value iadr bit to the left and then sr bits
			to the right using the signed shift
			*/
      tempo = bufin[cwrd] << iadr;
      dwrd = tempo >> (iadr + sr);
      tempo = dwrd << (wordSize - 8);
      sign = (tempo >> (wordSize - 1)) & 0x00000001;
      tempo = dwrd << (wordSize - 7);
      exp = (tempo >> (wordSize - 2)) & 0x00000003;
      tempo = dwrd << (wordSize - 5);
      val = (tempo >> (wordSize - 5)) & 0x0000001f;
      adr += 8;

      bufout[i] = val * (float) Math.pow(16.0, exp) / 32.0f;
      if (shift != 0) {
        bufout[i] = bufout[i] * xnorm;
      }
      if (sign != 0) {
        bufout[i] = -bufout[i];
      }
    }
  }

}
