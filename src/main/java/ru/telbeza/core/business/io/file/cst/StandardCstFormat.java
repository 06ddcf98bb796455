package ru.telbeza.core.business.io.file.cst;

import com.interactive.jgeo.seismic.data.cgBinaryHeaderFieldDesc;
import com.interactive.jgeo.seismic.data.cgDataFormat;
import com.interactive.jgeo.seismic.data.cgHeaderFormat;

import java.util.Vector;

/**
 * Describes a CST trace header as 64 fields of 4 bytes each, so every trace header is 256 bytes;
 * there is no line header.
 */
public class StandardCstFormat implements cgDataFormat
{
	static final int CST_CHF_HEADLENGTH         = 64;

	/**
	 * Shares the value 7 with CST_CHF_FOLD, so both names refer to the same header word.
	 */
	static final int CST_CHF_ISVALID            = 7;

	static final int CST_CHF_LASTNO             = 0;
	static final int CST_CHF_SHOTPOINT_NUMBER   = 1;
	static final int CST_CHF_HIST               = 2;

	static final int CST_CHF_CDP_NUMBER         = 3;
	static final int CST_CHF_CDPPOS             = 4;

	static final int CST_CHF_MUTE               = 5;
	static final int CST_CHF_TAPER              = 6;
	static final int CST_CHF_FOLD               = 7;
	static final int CST_CHF_SI                 = 8;
	static final int CST_CHF_LENGTH             = 9;
	static final int CST_CHF_VALIDITY           = 10;
	/**
	 * Index 11 has no constant here; word_name still needs an entry for it, since the constructor
	 * reads one name per index.
	 */
	static final int CST_CHF_SHIFT              = 12;
	static final int CST_CHF_MAXIMUM            = 13;

	static final int CST_CHF_START_TIME         = 15;
	static final int CST_CHF_TRACENUM           = 16;

	static final int CST_CHF_RECEIVER_NUMBER    = 17;
	static final int CST_CHF_LINE_NUMBER        = 18;
	static final int CST_CHF_OFFSET             = 19;

	/**
	 * Indices are zero-based word positions, so the byte offset of a field is index times 4, e.g.
	 * CDP X at 42 starts at byte 168.
	 */
	static final int CST_CHF_CDP_X_LOC          = 42;
	static final int CST_CHF_CDP_Y_LOC          = 43;

	static final int CST_CHF_RECEIVER_X_LOC     = 59;
	static final int CST_CHF_RECEIVER_Y_LOC     = 60;

	static final int CST_CHF_SOURCE_X_LOC       = 61;
	static final int CST_CHF_SOURCE_Y_LOC       = 62;

	Vector _traceHeaderFmts = null;
	Vector _lineHeaderFmts  = null;

	private int _lineHeadersSize  = 0;
	private int _traceHeadersSize = 0;

	private int _sizeWord = 4;

	/**
	 * Must hold exactly CST_CHF_HEADLENGTH entries in index order; a shorter array makes the
	 * constructor throw ArrayIndexOutOfBoundsException.
	 */
	private String word_name[] = new String[]
	{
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

	public StandardCstFormat()
	{
		// setup trace header format vector

		_traceHeaderFmts = new Vector();

		// The 256 matches CST_CHF_HEADLENGTH * _sizeWord; changing the word size or count means
		// updating it too.
		cgHeaderFormat cstHF = new cgHeaderFormat( 2, 256 );

		cgBinaryHeaderFieldDesc bhfd = null;

		int keyType = 3;

		// standard CST binary header fields
		for( int i=0; i<CST_CHF_HEADLENGTH; i++ )
		{
			// Fields are laid out back to back with no gaps, e.g. word 13 starts at byte 52.
			int offset = i*_sizeWord;

			int type = 4;

			// the maximum trace value word has a different type
			if( i == CST_CHF_MAXIMUM )
				type = 16;

			// The field index i is also used as the field identifier, so the CST_CHF_ constants
			// can be used to look fields up.
			bhfd = new cgBinaryHeaderFieldDesc( offset, type, i, word_name[i], keyType, true );

			cstHF.addFieldDescription(bhfd);
		}

		_traceHeaderFmts.addElement( cstHF );

		// setup line header format vector

		_lineHeaderFmts = new Vector();

		// The line header format has a length of 0, which agrees with _lineHeadersSize staying 0.
		cgHeaderFormat linHF = new cgHeaderFormat( 2, 0 );

		_lineHeaderFmts.addElement( linHF );

		// calculate trace header length

		_traceHeadersSize = CST_CHF_HEADLENGTH * _sizeWord;
	}

	/**
	   Fetch the description of the line headers found in this format

	   @return A <CODE>Vector</CODE> containing
	           <CODE>cgHeaderFormat</CODE> containers.
	*/
	public Vector getLineHeaderFormats()
		{ return _lineHeaderFmts; }

   /**
	    Fetch the size (in bytes) of each line header in this format

	    @return
	        An <CODE>int</CODE> value.
	*/
	public int getLineHeadersSize()
		{ return _lineHeadersSize; }

	/**
	    Fetch the description of the trace headers found in this format

	    @return A <CODE>Vector</CODE> containing
	             <CODE>cgHeaderFormat</CODE> containers.
	  */
	public Vector getTraceHeaderFormats()
		{ return _traceHeaderFmts; }

	/**
	    Fetch the size (in bytes) of each trace header in this format

	    @return
	        A strictly positive <CODE>int</CODE> value.
	 */
	public int getTraceHeadersSize()
		{ return _traceHeadersSize; }
}
