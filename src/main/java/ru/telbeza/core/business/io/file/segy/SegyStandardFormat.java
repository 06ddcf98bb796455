/*
 * Describes the SEG-Y header layout as lookup tables and decodes single header words from raw
 * bytes. Each header word has a small integer index: the offset methods map it to a byte offset,
 * the type methods map it to a type code, and the label methods map it to a display string.
 * convert(int, byte[], boolean) joins them by choosing the line or trace tables, reading the
 * offset and type for the index, and decoding the bytes at that offset big-endian. The size
 * methods report header lengths per format index, and convert reads no instance field, so calls
 * need no set order.
 */
package ru.telbeza.core.business.io.file.segy;

import java.nio.ByteBuffer;
import java.util.Vector;

import ru.telbeza.core.business.common.data.seismic.GaiaStandardFormat;

/**
 * Contains methods that are used to access the SEG-Y format.
 */
public class SegyStandardFormat extends GaiaStandardFormat {
	
	Vector _lineHeaderFormats = null;
	Vector _traceHeaderFormats = null;


    /**
     * Seg-Y Line Word Index.
     */
	
    // big endian.
    public static final int CG_SHF_LINE_NUMBER = 100;
    /**
     * These indices are keys into the arrays built by the label, offset and type methods, not byte
     * positions; line words run from 100 and trace words from 200, so the two sets never collide.
     */
    public static final int CG_SHF_TRACES_PER_ENSEMBLE = 101;
    public static final int CG_SHF_AUX_TRACES_PER_ENSEMBLE = 102;
    public static final int CG_SHF_SAMPLE_INTERVAL = 103;
    public static final int CG_SHF_SAMPLES_PER_TRACE = 104;
    public static final int CG_SHF_DATA_FORMAT_CODE = 105;
    public static final int CG_SHF_TRACES_PER_CDP_ENSEMBLE = 106;
    public static final int CG_SHF_MEASUREMENT_SYSTEM = 107;
    public static final int CG_SHF_SEGY_REVISION_NUMBER = 108;
    public static final int CG_SHF_FIXED_LENGTH_FLAG = 109;
    public static final int CG_SHF_MAXIMUM_SAMPLES_PER_TRACE = 110;
    public static final int CG_SHF_NUMBER_OF_EXTENSIONS = 111;
	
    /**
     * Seg-Y Trace Word Index.
     */
    public static final int CG_SHF_TRACE_SEQUENCE_NUMBER = 200;
    public static final int CG_SHF_FIELD_RECORD = 201;
    public static final int CG_SHF_FIELD_TRACE    = 202;
    public static final int CG_SHF_SHOTPOINT_ID   = 203;
    public static final int CG_SHF_CDP_NUMBER     = 204;
    public static final int CG_SHF_CDP_TRACE      = 205;
    public static final int CG_SHF_TRACE_ID       = 206;
    public static final int CG_SHF_REC_ELEVATION  = 207;

    public static final int CG_SHF_LOC_SCALER     = 208;
    public static final int CG_SHF_SOURCE_X_LOC   = 209;
    public static final int CG_SHF_SOURCE_Y_LOC   = 210;
    public static final int CG_SHF_RECEIVER_X_LOC = 211;
    public static final int CG_SHF_RECEIVER_Y_LOC = 212;

    public static final int CG_SHF_START_TIME      = 213;
    public static final int CG_SHF_SAMPLES_IN_TRACE = 214;
    public static final int CG_SHF_SAMPLE_RATE     = 215;
	
    public static final int CG_SHF_CDP_X_LOC     = 216;
    public static final int CG_SHF_CDP_Y_LOC     = 217;

    public static final int CG_SHF_INLINE_NUMBER  = 218;
    public static final int CG_SHF_XLINE_NUMBER   = 219;
    public static final int CG_SHF_SHOTPOINT_NUMBER  = 220;
	
    /**
     * The base arrays stop at index 399 for line words and 239 for trace words, so a subclass
     * using indices from here on must also override the offset and type methods with larger
     * arrays, or convert throws ArrayIndexOutOfBoundsException.
     */
    public static final int CG_SHF_USER_DEFINED    = 1000; //for classes that derive from this class. 

    
    /**
     * Seg-Y data sample format codes.
     */
    public static final int CG_DATA_FMT_IBM_FLT          = 1;
    public static final int CG_DATA_FMT_4_BYTE_INT       = 2;
    public static final int CG_DATA_FMT_2_BYTE_INT       = 3;
    public static final int CG_DATA_FMT_IEEE_FLT         = 5;
    public static final int CG_DATA_FMT_1_BYTE_INT       = 6;
    public static final int CG_DATA_FMT_1_BYTE_STD       = 8;

    /**
     *  Line Header size.
     */
    private int _lineHeadersSize = 0;

    /**
     *  Trace Header size.
     */
    private int _traceHeadersSize = 0;

    /**
     *  Bytes per word.
     */
    private int _sizeWord = 4;

    /**
     * First and last trace word index.
     */
    public static final int CG_START_TRACE_WORD = 200;
    public static final int CG_END_TRACE_WORD = 220;

    /**
     * First and last line word index.
     */
    public static final int CG_START_LINE_WORD = 100;
    public static final int CG_END_LINE_WORD = 110;
	
    /**
     * Constructor.
     */
    public SegyStandardFormat(){
		
    }
	
	
	
    /**
     * @return an array of Strings, indexed by trace word index, 
     * that contains descriptions of trace Header word values.
     */
    public String[] getTraceWordLabels()
    {
        // The array has 240 slots, so valid indices are 0 to 239; any index without a label, such
        // as CG_SHF_LOC_SCALER, stays null.
        String[] info = new String[CG_END_TRACE_WORD+20];
        info[CG_SHF_TRACE_SEQUENCE_NUMBER] = "TSSN";
        info[CG_SHF_FIELD_RECORD]    = "FIELD REC";
        info[CG_SHF_FIELD_TRACE]     = "FIELD TR";
        info[CG_SHF_SHOTPOINT_ID]    = "SHTPT ID";
        info[CG_SHF_CDP_NUMBER]      = "CDP";
        info[CG_SHF_CDP_TRACE]       = "CDPTR";
        info[CG_SHF_TRACE_ID]        = "TRACE ID";
        info[CG_SHF_REC_ELEVATION]   = "RCV ELEV";
        info[CG_SHF_SOURCE_X_LOC]    = "SRCX" ;
        info[CG_SHF_SOURCE_Y_LOC]    = "SRCY" ;
        info[CG_SHF_RECEIVER_X_LOC]  = "RCVX" ;
        info[CG_SHF_RECEIVER_Y_LOC]  = "RCVY" ;
        info[CG_SHF_START_TIME]      = "START TIME" ;
        info[CG_SHF_SAMPLES_IN_TRACE] = "SAMPLES IN TRACE" ;
        info[CG_SHF_SAMPLE_RATE]     = "SAMPLE RATE" ;
        info[CG_SHF_CDP_X_LOC]       = "CDPX";
        info[CG_SHF_CDP_Y_LOC]       = "CDPY";
        info[CG_SHF_INLINE_NUMBER]      = "INLINE";
        info[CG_SHF_XLINE_NUMBER]    = "XLINE";
        info[CG_SHF_SHOTPOINT_NUMBER]     = "SHTPT NUM";
        return info;
    }
	
	

    /**
     * @see ru.telbeza.core.business.common.data.seismic.GaiaStandardFormat#getWordSize(int)
     */
    public int getWordSize(int index)
    {
        return 0;
    }
	

    /**
     * @see ru.telbeza.core.business.common.data.seismic.GaiaStandardFormat#convert(int, java.nio.ByteBuffer, int, float[], int)
     */
    public void convert(int dataFormat, ByteBuffer byteBuffer, int width, float[] dest, int byteOffset){
		
    }
	

	
// Seg Methods.
	
	
    /**
     * @see ru.telbeza.core.business.common.data.seismic.GaiaStandardFormat#getLineHeaderFormatsNumber()
     */
    public int getLineHeaderFormatsNumber()
    {
        // Two line header formats exist, index 0 and index 1, which are the only indices for which
        // the length and size methods return a non-zero value.
        return 2; 
    }
	
	
    /**
     * Returns the length of the line header for the given format index:
     * 400 for index 1, 3200 for index 0, otherwise 0.
     */
    public int getLineHeaderLenght(int index)
    {
        if(index == 1) return 400;
        if(index == 0) return 3200;
		
        return 0;
    }
	

    /**
     * @see ru.telbeza.core.business.common.data.seismic.GaiaStandardFormat#getLineHeaderSize(int)
     */
    public int getLineHeaderSize(int index)
    {
        // Gives the same values as getLineHeaderLenght for every index.
        if(index == 1) return 400;
        if(index == 0) return 3200;
        return 0;
    }

	
// ************************** Trace Headers ************************************

	
    /**
     * @see ru.telbeza.core.business.common.data.seismic.GaiaStandardFormat#getTraceHeaderFormatsNumber()
     */
    public int getTraceHeaderFormatsNumber()
    {
        // Only format 0 exists, which is the only format for which the trace header length and
        // size methods return 240.
        return 1;
    }
	
    /**
     * Returns the length of the trace header: 240 for format 0, otherwise 0.
     */
    public int getTraceHeaderLenght(int format)
    {
        if(format == 0)return 240;
        return 0;
    }




    /**
     * @see ru.telbeza.core.business.common.data.seismic.GaiaStandardFormat#getTraceHeaderSize(int)
     */
    public int getTraceHeaderSize(int format)
    {
        if(format == 0)return 240;
        return 0;
    }
	
	

// ************************** LINE HEADERS ************************************
	
	
    /**
     * Returns the descriptions of the line header words,
     * indexed by line word index.
     */
    public String[]  getLineWordLabels(){
        // The array has 400 slots, covering indices 100 to 111; the aux traces and number of
        // extensions words get no label and stay null.
        String[] info = new String[CG_END_LINE_WORD+290];
        info[CG_SHF_LINE_NUMBER] = "Line Number";
        info[CG_SHF_TRACES_PER_ENSEMBLE] = "Traces per Ensemble";
        info[CG_SHF_SAMPLE_INTERVAL] = "Sample Interval";
        info[CG_SHF_SAMPLES_PER_TRACE] = "Samples per Trace";
        info[CG_SHF_DATA_FORMAT_CODE] = "Data Format";
        info[CG_SHF_TRACES_PER_CDP_ENSEMBLE] = "Traces per CDP";
        info[CG_SHF_MEASUREMENT_SYSTEM] = "Measurement System";
        info[CG_SHF_SEGY_REVISION_NUMBER] = "Segy Revision Number";
        info[CG_SHF_FIXED_LENGTH_FLAG] = "Fixed Length Flag";
        info[CG_SHF_MAXIMUM_SAMPLES_PER_TRACE] = "Max Samples per Trace";
        return info;
    }

	/** Returns the types of the line words;
	 * Derived classes should override this method.
	 */
	public int[] getLineWordTypes() 
	{
		// In convert, type 1024 reads two bytes as an unsigned value and 2048 reads four bytes, so
		// every line word defaults to two bytes and only the line number is read as four.
		int[] result = new int[CG_END_LINE_WORD + 290];
		for(int i =0; i < result.length; i++)
			result[i] = 1024;
		result[CG_SHF_LINE_NUMBER] = 2048;
		return result;
	}

	
	/**
	 * Returns the byte offsets of the line words,
	 * indexed by line word index.
	 * @return The offsets of the line words
	 */
	public int[] getLineWordOffsets()
	{
		
		// Offsets count from the start of the byte array passed to convert; for example, the
		// sample interval at 16 with type 1024 is read from data[16] and data[17]. Any index not
		// set here keeps offset 0.
		int[] lineWordOffsets = new int[CG_END_LINE_WORD + 290];
		
		//defined using byte offsets.
		lineWordOffsets[CG_SHF_LINE_NUMBER] = 4 ;
		lineWordOffsets[CG_SHF_TRACES_PER_ENSEMBLE] = 12;
		lineWordOffsets[CG_SHF_SAMPLE_INTERVAL] = 16;
		lineWordOffsets[CG_SHF_SAMPLES_PER_TRACE] = 20;
		lineWordOffsets[CG_SHF_DATA_FORMAT_CODE] = 24;
		lineWordOffsets[CG_SHF_TRACES_PER_CDP_ENSEMBLE] = 26;
		lineWordOffsets[CG_SHF_MEASUREMENT_SYSTEM] = 54;
		lineWordOffsets[CG_SHF_SEGY_REVISION_NUMBER] = 300;
		lineWordOffsets[CG_SHF_FIXED_LENGTH_FLAG] = 302;
		lineWordOffsets[CG_SHF_MAXIMUM_SAMPLES_PER_TRACE] = 304;

			
		return lineWordOffsets;
	}


	

	
	/**
	* Return the offset from start of traceheader, in bytes.
	*/
	public int[] getTraceWordOffsets()
	{
	    // The array has 240 slots, so convert accepts trace indices up to 239; indices not set
	    // here read from offset 0.
	    int[] traceWordOffsets = new int[CG_END_TRACE_WORD+20];
	    //defined using byte offsets.
	    traceWordOffsets[CG_SHF_TRACE_SEQUENCE_NUMBER] = 0;
	    traceWordOffsets[CG_SHF_FIELD_RECORD] = 8;
	    traceWordOffsets[CG_SHF_FIELD_TRACE] =  12;
	    traceWordOffsets[CG_SHF_SHOTPOINT_ID] = 16;
	    traceWordOffsets[CG_SHF_CDP_NUMBER] = 20;
	    traceWordOffsets[CG_SHF_CDP_TRACE] = 24;
	    traceWordOffsets[CG_SHF_TRACE_ID] = 28;
	    traceWordOffsets[CG_SHF_REC_ELEVATION] = 40;
	    traceWordOffsets[CG_SHF_SOURCE_X_LOC] = 72;
	    traceWordOffsets[CG_SHF_SOURCE_Y_LOC] = 76;
	    traceWordOffsets[CG_SHF_RECEIVER_X_LOC] = 80;
	    traceWordOffsets[CG_SHF_RECEIVER_Y_LOC] = 84;
	    traceWordOffsets[CG_SHF_START_TIME] = 108;
	    traceWordOffsets[CG_SHF_SAMPLES_IN_TRACE] = 114;
	    traceWordOffsets[CG_SHF_SAMPLE_RATE] = 116;
	    traceWordOffsets[CG_SHF_CDP_X_LOC] = 180;
	    traceWordOffsets[CG_SHF_CDP_Y_LOC] = 184;
	    traceWordOffsets[CG_SHF_INLINE_NUMBER] = 188;
	    traceWordOffsets[CG_SHF_XLINE_NUMBER] = 192;
	    traceWordOffsets[CG_SHF_SHOTPOINT_NUMBER] = 196;
			
	    return traceWordOffsets;
	}
	
/** 
* Returns the types of trace words.
* Derived classes can override this method to customize.
 */
	public int[] getTraceWordTypes() {
		// Every trace word is read as 4 bytes except the start time and trace id, which are read
		// as 2-byte shorts, and the samples in trace and sample rate, which are read as unsigned
		// 2-byte values.
		int[] result = new int[CG_END_TRACE_WORD + 20];
		// Fill every slot with the default first so that only the listed exceptions need their own
		// assignment afterwards.
		for(int i =0; i < result.length;i++)
			result[i] = 2048;
		result[CG_SHF_START_TIME] = 2;
		result[CG_SHF_TRACE_ID] = 2;
		result[CG_SHF_SAMPLES_IN_TRACE] = 1024;
		result[CG_SHF_SAMPLE_RATE] = 1024;
		return result;
	}

/**
* Converts the byte data to the proper type and returns the converted value,
* or null if the word type is unknown.
*/
public Number convert(int wordIndex, byte[] data, boolean isLineheader)
{
	Number value = null;
	int offset;
	int type;
	// Both tables are rebuilt on every call, and data must hold at least offset plus the width of
	// the type, or indexing throws ArrayIndexOutOfBoundsException.
	if(isLineheader){
		offset  = getLineWordOffsets()[wordIndex];
		type = getLineWordTypes()[wordIndex];
	}
	else{
		offset = getTraceWordOffsets()[wordIndex];
		type = getTraceWordTypes()[wordIndex];
	}
	switch(type){
	case 2:
		 // Two bytes are combined big-endian and cast to short, so a first byte of 0x80 or more
		 // gives a negative value.
		 value = new java.lang.Short((short)(((data[offset] & 0xff) << 8) | (data[offset + 1]& 0xff)));
		 break;
	case 4:
		 value = new java.lang.Integer(((data[offset] & 0xff) << 24) |((data[offset + 1] & 0xff) << 16) | 
		 ((data[offset + 2] & 0xff) << 8) | (data[offset + 3]& 0xff));
		break;
	case 1:
	   // A single byte kept signed, so values range from -128 to 127.
	   value = new java.lang.Byte(data[offset]);
	   break;
	case 16:
	   // The four big-endian bytes are taken as raw IEEE 754 bits, not converted numerically.
	   value = new java.lang.Float(Float.intBitsToFloat(((data[offset] & 0xff) << 24) |
	  			((data[offset+1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) |
	  			(data[offset + 3] & 0xff)));
	  	break;
	case 32:
	{
		// IBM to IEEE float conversion using exponent lookup tables.
		int idirec = 0;
		// With byte_swap true, the big-endian branch below assembles the word, matching every
		// other case in this method.
		boolean byte_swap = true;
		boolean ibm2ieeeFirst = true;
		int[][] ibm2ieeeMasks = null;
		float[][] ibm2ieeeCorrections = null;
		if(ibm2ieeeFirst){
			ibm2ieeeMasks = new int[512][2];
			ibm2ieeeCorrections = new float[512][2];
			ibm2ieeeFirst = false;
			// Each index i packs the nine top bits of the word: bit 8 is the sign, bits 7 to 1 are
			// the base-16 exponent (esource) and bit 0 is the leading fraction bit (mhsource);
			// esun is the matching base-2 exponent field, 4 * esource - 130.
			for(int i = 0; i < 512; i++){
				int esource = (i & 0xff) >> 1;
				int mhsource = i & 1;
				int esun = 4 * esource - 130;
				// When esun fits the 8-bit exponent field, the mask XORs the exponent bits from i
				// into esun and leaves the sign, so the word can be read directly as an IEEE
				// float.
				if(esun > 0 && esun <= 255){
					ibm2ieeeMasks[i][0] = (esun ^ (i & 0xff)) << 23;
					if(mhsource == 1){
						// A set leading fraction bit stands for the IEEE implicit 1, so the
						// remaining 23 bits are already the exact mantissa and no correction is
						// needed.
						ibm2ieeeCorrections[i][0] = 0.0F;
					}
					else{
						// A clear leading fraction bit means the IEEE reading adds an implicit 1
						// that is not in the value, so the power of two at that exponent, with the
						// sign from bit 8, is subtracted.
						int temp = (esun | (i & 0x100)) << 23;
						ibm2ieeeCorrections[i][0] = -Float.intBitsToFloat(temp);
					}
				}
				else if(esun <= 0){
					// The exponent is too small for a normal float, so XOR with i << 23 clears all
					// nine index bits and the low 23 fraction bits are read as a subnormal value.
					ibm2ieeeMasks[i][0] = i << 23;
					ibm2ieeeCorrections[i][0] = 0.0F;
				}
				else{
					// The exponent is too large, so the index bits are cleared and the correction
					// pushes the result to the largest float, positive when the sign bit is clear
					// (i below 256) and negative otherwise.
					ibm2ieeeMasks[i][0] = i << 23;
					if(i < 256)
						ibm2ieeeCorrections[i][0] = 3.402823E38F;
					else
						ibm2ieeeCorrections[i][0] = -3.402823E38F;
				}
				if(i == 0){
					ibm2ieeeMasks[i][1] = 0;
					ibm2ieeeCorrections[i][1] = 0.0F;
				}
				else{
					esun = i & 0xff;
					esource = (esun + 133) >> 2;
					int emod = 4 * esource - esun - 130;
					if(emod == 0){
						ibm2ieeeMasks[i][1] = (esun | (2 * esource + 1)) << 23;
						ibm2ieeeCorrections[i][1] = 0.0F;
					}
					else{
						ibm2ieeeMasks[i][1] = (esun ^ (2 * esource - emod)) << 23;
						int temp = ((i & 0x100) + 2 * esource) << 23;
						ibm2ieeeCorrections[i][1] = Float.intBitsToFloat(temp);
					}
				}
			}
		}
		int bitval;
		if(!byte_swap){
			bitval = (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8) |
				((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 24);
		}
		else{
			bitval = ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) |
				((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
		}
		// Takes the sign bit, the seven exponent bits and the leading fraction bit as a table
		// index from 0 to 511.
		int ibmExponent = (bitval >>> 23) & 0x1ff;
		bitval = ibm2ieeeMasks[ibmExponent][idirec] ^ bitval;
		// For example, the word 0x41100000 gives index 130, esun 130, mask 0 and correction -8;
		// its bits read as IEEE 9.0, and 9.0 - 8 gives 1.0.
		value = new java.lang.Float(Float.intBitsToFloat(bitval) + ibm2ieeeCorrections[ibmExponent][idirec]);
		break;
	}
	case 64:
						  // Eight bytes form a big-endian long, which is then converted by value
						  // to a Double, not reinterpreted as IEEE bits.
						  value = new java.lang.Double((double)(((long)(data[offset] & 0xff) << 56) |
	 											((long)(data[offset +1] & 0xff) << 48) |
	 				((long)(data[offset + 2] & 0xff) << 40) |((long)(data[offset + 3] & 0xff) << 32) |
	 				((long)(data[offset + 4] & 0xff) << 24) |((long)(data[offset + 5] & 0xff) << 16) |
	 				((long)(data[offset + 6] & 0xff) << 8) | (long)(data[offset + 7]& 0xff)));
				break;
	case 512:
		// One byte is read unsigned and kept in a Short, giving 0 to 255.
		value = new java.lang.Short((short)(data[offset] & 0xff));
		break;
	case 1024:
		// Two bytes are read unsigned into an Integer, giving 0 to 65535; for example, bytes 0x0F
		// 0xA0 give 4000.
		value = new java.lang.Integer(((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
		break;
	case 2048:
		// Four big-endian bytes are combined and returned as a Long.
		value = new java.lang.Long(((long)((data[offset] & 0xff) << 24)) | ((data[offset + 1] & 0xff) << 16) |
			((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff));
		break;
	// Any type code not listed leaves value null, which is what the caller receives.
	default:
		break;
	}
	return value;
}
}
