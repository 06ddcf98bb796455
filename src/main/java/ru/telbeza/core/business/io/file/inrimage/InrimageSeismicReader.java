/*
 * Reads a seismic cube stored as a 4096-byte header followed by fixed-length traces of 8-bit,
 * 16-bit or 32-bit samples, and returns trace samples as floats. open() parses the header once
 * into a cached descriptor holding the file handle, dimensions, byte order and byte sizes;
 * readMetaData and both readTraceData variants call it first, and close() drops it. Trace numbers
 * run line by line, so trace t starts at byte 4096 + t × bytes-per-trace. The read methods compute
 * that offset, read the bytes with a positional channel read and convert them in the detected byte
 * order. readMetaData reports the dimensions and a lazily built data structure from the same
 * descriptor.
 */
package ru.telbeza.core.business.io.file.inrimage;

import com.interactive.jgeo.seismic.data.cgBinaryHeaderFieldDesc;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.seismic.SeismicReader;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.business.io.file.cst.LoadCstException;
import ru.telbeza.core.business.model.seismic.SeismicMetaData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.utils.Translator;

public class InrimageSeismicReader extends SeismicReader
{

    /**
     * Byte offset where trace data starts; open() parses only the first _binaryEntries words
     * before it.
     */
    static int _headerBytes = 4096;
    /**
     * Number of 32-bit header words parsed by open(), 76 bytes in all; the indices below point
     * into them.
     */
    static int _binaryEntries = 19;
    /**
     * Header word indices: word 1 holds samples per trace (nz), word 2 traces per line (ny), word
     * 3 the number of lines (nx) and word 9 bits per sample.
     */
    static int _dimensionZ = 1;
    static int _dimensionY = 2;
    static int _dimensionX = 3;
    static int _sampleSize = 8;
    static int _sampleFormat = 9;

    /**
     * Accepted values of header word 9, in bits per sample; any other value makes open() retry
     * little-endian and then reject the file.
     */
    final static int _formatByte = 8;
    final static int _formatShort = 16;
    final static int _formatFloat = 32;

    private static final Logger LOGGER = Logger.getLogger(InrimageSeismicReader.class);

    private String _filename;

    private int _dataFormat;

    /**
     * Null until open() succeeds, and null again after close() or any failed open; the read
     * methods use it only after open() returned it.
     */
    protected inriDesc _inriDesc;

    /**
     * accessor to underlying data structure beneath lines/traces
     */
    private DataStructure _dataStructure;

    /**
     * Cube dimensions from the header: nx lines, ny traces per line, nz samples per trace, and the
     * format in bits per sample.
     */
    public class inriInfo
    {
        public int nx;
        public int ny;
        public int nz;
        int format;
        int size;

    }

    /// C'est l'accessor d'un nouveau format file useful to read the header file
    public class inriDesc
    {
        public inriInfo inirInfo_ = new inriInfo();
        /**
         * True when the header had to be reread little-endian; allocateBuffer then makes every
         * trace buffer little-endian too.
         */
        public boolean needByteSwap;
        /**
         * Bytes per trace, nz times the sample size.
         */
        public int nzBytes;
        /**
         * Bytes per line, nzBytes × ny.
         */
        long nxBytes;
        RandomAccessFile _inputFile;
    }

    public class inriOCR
    {
        String Seismic3DName;
        String Seismic3DDataBlocks;
        int TimeNumberOfSamples;
        int TimeFirstSampleValue;
        int TimeSamplingStep;
        int InlineNumberOfSamples;

        double InlineSamplingStep;
        int InlineFirstSampleNumber;
        int InlineNumberSamplingStep;
        int CrosslineNumberOfSamples;

        double CrosslineSamplingStep;
        int CrosslineFirstSampleNumber;
        int CrosslineNumberSamplingStep;
    }

    /**
     * Leaves _filename null, so init(URI) must set it before open() can succeed.
     */
    public InrimageSeismicReader()
    {
        super();		
        _headerFormat= new InrimageStandardFormat();
    }

    /**
     * Only stores the name; the file is opened by the first open() call, where a missing file is
     * logged and gives null rather than the declared exception.
     */
    public InrimageSeismicReader(String filename) throws FileNotFoundException, LoadCstException
    {
        super();
        _filename =  filename;				
        _headerFormat= new InrimageStandardFormat();	
    }


    public InrimageSeismicReader(String filename, InrimageStandardFormat headerFormat) throws FileNotFoundException, LoadCstException
    {
        super();
        _filename =  filename;
        _headerFormat =  headerFormat;
    }

    @Override
    public String getURI()
    {
        return _filename;
    }

    /**
     * Returns the given buffer when its capacity already equals len, otherwise a new direct buffer
     * of len bytes, little-endian when the descriptor says so. Callers pass null, so each read
     * gets a fresh buffer. Needs _inriDesc to be non-null; during open() needByteSwap is still
     * false, so the header is first decoded big-endian.
     */
    private final ByteBuffer allocateBuffer(ByteBuffer buffer, int len)
    {
        if (buffer == null || buffer.capacity() != len)
        {
            buffer = ByteBuffer.allocateDirect(len);
            buffer.limit(len);
            if (_inriDesc.needByteSwap)
                buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        return buffer;
    }

    /**
     * open header file only if it is not already done
     * and returns the corresponding descriptor
     */
    public inriDesc open()
    {
        // The descriptor is cached: every read path calls open(), and only the first call (or the
        // first after close()) touches the file. Any failure resets it to null, so a later call
        // retries from scratch.
        if (_inriDesc != null)
            return _inriDesc;
        _inriDesc = new inriDesc();
        try {
        _inriDesc._inputFile = new RandomAccessFile(_filename, "r");
        }
        catch(Exception e)
        {
        	LOGGER.error("Cannot create RandomAccessFile: " +_filename, e);
        	_inriDesc = null;
        	return null;
        }
        ByteBuffer header =  null;
        // 19 words × 4 bytes = 76 bytes, read from the start of the newly opened file.
        int nBytes = _binaryEntries* 4;

        IntBuffer headerI = null ;
        try
        {
        header = allocateBuffer(header, nBytes);
        header.clear();
        _inriDesc._inputFile.getChannel().read(header);
        header.position(0);
        headerI =header.asIntBuffer();
        }
        catch (Exception e)
        {
            LOGGER.error("Cannot read the file: " +_filename, e);
            return discardDesc();
        }
        int dataArray[] = new int[_binaryEntries];
        headerI.get(dataArray, 0, _binaryEntries);

        try
        {
            _inriDesc.inirInfo_.format = dataArray[_sampleFormat];
        }
        catch (Exception e)
        {
            LOGGER.error( "Cannot access to the data at the index " + Integer.toString(_sampleFormat), e);
            return discardDesc();
        }
        // Byte order is inferred from the format word: a little-endian 32 read big-endian gives
        // 0x20000000, which is none of 8, 16 or 32, so any such value flags the file as
        // little-endian.
        _inriDesc.needByteSwap = (_inriDesc.inirInfo_.format != _formatByte && _inriDesc.inirInfo_.format != _formatShort && _inriDesc.inirInfo_.format != _formatFloat);

        if (_inriDesc.needByteSwap)
        {
            // Reinterprets the same 76 bytes little-endian; if the format still is not 8, 16 or
            // 32, the switch below rejects the file.
            header.order(ByteOrder.LITTLE_ENDIAN);
            headerI= header.asIntBuffer();
            headerI.get(dataArray, 0, _binaryEntries);
            _inriDesc.inirInfo_.format = dataArray[_sampleFormat];
        }

        // Absolute get, so it reads word 1 whatever position the bulk get left, in whichever byte
        // order headerI now has.
        _inriDesc.inirInfo_.nz =  headerI.get(_dimensionZ);
        for (int i=0; i<_binaryEntries;i++)
        {
            LOGGER.debug("header[ "+i +"]="+dataArray[i]);
        }
        // Bytes per trace: for example, nz = 1000 gives 1000, 2000 or 4000 bytes for 8-, 16- or
        // 32-bit samples.
        switch (_inriDesc.inirInfo_.format)
        {
            case _formatByte :
                _inriDesc.nzBytes= _inriDesc.inirInfo_.nz;
                break;
            case _formatShort :
                _inriDesc.nzBytes= _inriDesc.inirInfo_.nz*2;
                break;
            case _formatFloat :
                _inriDesc.nzBytes=_inriDesc.inirInfo_.nz*4;
                break;
            default :
            	LOGGER.debug("Gem::headers: unknown format" +_inriDesc.inirInfo_.format + _inriDesc.inirInfo_.format);
                return discardDesc();
        }


        _inriDesc.inirInfo_.nx =  headerI.get(_dimensionX);
        _inriDesc.inirInfo_.ny =  headerI.get(_dimensionY);

        if (!hasValidDimensions(_inriDesc))
        {
            LOGGER.error("Invalid dimensions in the header of the file: " + _filename);
            return discardDesc();
        }

        // Computed in long; with 4000-byte traces and 600 traces per line a line is 2,400,000
        // bytes.
        _inriDesc.nxBytes = (long) _inriDesc.nzBytes * _inriDesc.inirInfo_.ny;
        return _inriDesc;
    }

    /**
     * Releases the file; a later readMetaData or readTraceData opens it again.
     */
    public void close()
    {
        if (_inriDesc != null)
            discardDesc();
    }

    /**
     * Closes the file, forgets the descriptor and returns null, so failure paths in open() can end
     * with return discardDesc(); a close error is only logged. Needs a descriptor with an open
     * file, which holds at each call because open() creates the file before any check can fail.
     */
    private inriDesc discardDesc()
    {
        try
        {
            _inriDesc._inputFile.close();
        }
        catch (IOException e)
        {
            LOGGER.error("Cannot close the file: " + _filename, e);
        }
        _inriDesc = null;
        return null;
    }

    /**
     * Rejects non-positive dimensions, and a single trace larger than Integer.MAX_VALUE bytes or
     * longer than the whole file. format / 8 gives bytes per sample, so nz 1000 at 32 bits is 4000
     * bytes.
     */
    private boolean hasValidDimensions(inriDesc desc)
    {
        inriInfo info = desc.inirInfo_;
        if (info.nz <= 0 || info.ny <= 0 || info.nx <= 0)
            return false;
        long traceBytes = (long) info.nz * (info.format / 8);
        if (traceBytes > Integer.MAX_VALUE)
            return false;
        try
        {
            return traceBytes <= desc._inputFile.length();
        }
        catch (IOException e)
        {
            LOGGER.error("Cannot get the length of the file: " + _filename, e);
            return false;
        }
    }

    @Override
    public SeismicMetaData readMetaData(SeismicMetaData metaData)
    {
        // Returns null when the header cannot be opened; otherwise fills the given metadata
        // object, or a new one when none is given.
        if (open()== null)
            return null;
        if (metaData == null)
            metaData = new SeismicMetaData();
        Hashtable dataValues = metaData.getHeaderValues();
        // The two-argument readTraceHeader has an empty body, so the header table is left as it
        // was.
        readTraceHeader(0,dataValues);
        metaData.setSamplesPerTrace(_inriDesc.inirInfo_.nz);
        // Total traces is lines × traces per line, the same numbering readTraceData uses.
        metaData.setNbTraces(_inriDesc.inirInfo_.nx * _inriDesc.inirInfo_.ny);
        // Fixed value; the header is not consulted for the sample rate.
        metaData.setSampleRate(0.1);
        metaData.setSeismicFormat(_headerFormat);
        metaData.setDataStructure(getDataStructure());
        return metaData;
    }



    /**
     * Built once and cached. Each of the first two trace word labels becomes an int attribute, or
     * a geometric key named after itself when its index equals CST_CHF_CDP_NUMBER or
     * CST_CHF_LINE_NUMBER.
     */
    protected DataStructure  getDataStructure(){
        if (_dataStructure == null){
            _dataStructure = new DataStructure();
            {
                String []attr_labels = _headerFormat.getTraceWordLabels();
                for (int i =0; i<2;i++)
                {
                    if ((i!=InrimageStandardFormat.CST_CHF_CDP_NUMBER)&&(i!=InrimageStandardFormat.CST_CHF_LINE_NUMBER))
                    {
                        _dataStructure.addAttribute(attr_labels[i], int.class);
                    }
                    else
                    {
                        _dataStructure.addGeometricKey(attr_labels[i], attr_labels[i]);

                    }
                }
            }
        }
        return _dataStructure;
    }

    @Override
    public MetaData loadMetaData() throws IOException
    {
    	return getMetaData();
    }

    @Override
    public SampleSet loadSamples() throws IOException
    {
        return null;
    }

    @Override
    public BufferSet loadAttributes() throws IOException
    {
        return null;
    }

    /**
     * Copies samples firstSample to firstSample + numSamples − 1 of one trace into dataArray[0 ..
     * numSamples − 1]. Returns false when open() fails, the trace is out of range or the read
     * throws. The caller must keep firstSample + numSamples within nz and give dataArray at least
     * numSamples slots.
     */
    @Override
    public boolean readTraceData(int traceId, int firstSample, int numSamples, float[] dataArray)
    {
    	if (open()== null)
    		return false;
        int lineNum= traceId / _inriDesc.inirInfo_.ny;                  
        int xlineNum=  traceId % _inriDesc.inirInfo_.ny; 
        if ((lineNum<0)||(lineNum>=_inriDesc.inirInfo_.nx)||(xlineNum<0)||(xlineNum>=_inriDesc.inirInfo_.ny) )
        {
            return false;
        }
        ByteBuffer header =  null;
        int nBytes = _inriDesc.nzBytes;
        // Equals 4096 + traceId × nzBytes: with 400-byte traces and ny 50, trace 123 starts at
        // 4096 + 20000×2 + 23×400 = 53296.
        long offset = _headerBytes + (_inriDesc.nxBytes * lineNum + xlineNum*_inriDesc.nzBytes);
        try
        {
            header = allocateBuffer(header, nBytes);
            header.clear();
            // Positional read, which leaves the channel position unchanged; the buffer already has
            // the byte order chosen in open().
            _inriDesc._inputFile.getChannel().read(header,offset);
            header.position(0);
        }
        catch (Exception e)
        {
            LOGGER.error("Cannot read the header", e);
            return false;
        }
        // Only these three formats get past open(), so exactly one branch runs; 8-bit samples are
        // signed Java bytes and become −128 to 127.
        if (_inriDesc.inirInfo_.format == _formatByte)
        {
            byte traceArray[] = new byte[_inriDesc.inirInfo_.nz];
            header.get(traceArray, 0, _inriDesc.inirInfo_.nz);
            for (int i=0;i<numSamples; i++) dataArray[i]  =(float) traceArray [i+firstSample];
        }
        else if (_inriDesc.inirInfo_.format == _formatShort )
        {
            // The short and float views keep the byte buffer's order, so the swap decided in
            // open() applies to them.
            ShortBuffer headerI= header.asShortBuffer();
            short traceArray[] = new short[_inriDesc.inirInfo_.nz];
            headerI.get(traceArray, 0, _inriDesc.inirInfo_.nz);
            for (int i=0;i<numSamples; i++) dataArray[i]  =(float) traceArray [i+firstSample];
        }
        else if (_inriDesc.inirInfo_.format == _formatFloat )
        {
            FloatBuffer headerI= header.asFloatBuffer();
            float traceArray[] = new float[_inriDesc.inirInfo_.nz];
            headerI.get(traceArray, 0, _inriDesc.inirInfo_.nz);
            for (int i=0;i<numSamples; i++) dataArray[i]  =traceArray [i+firstSample];
        }
        return true;
    }

    /**
     * Reads nb consecutive traces starting at traceId with a single read and packs numSamples
     * samples of each back to back, so dataArray must hold nb × numSamples floats. Only traceId is
     * range-checked. Lines follow one another in the file, so the run may continue into the next
     * line.
     */
    @Override
    public boolean readTraceData(int traceId, int nb, int firstSample, int numSamples, float[] dataArray)
    {

      	if (open()== null)
    		return false;
        int lineNum= traceId / _inriDesc.inirInfo_.ny;                  
        int xlineNum=  traceId % _inriDesc.inirInfo_.ny; 
        if ((lineNum<0)||(lineNum>=_inriDesc.inirInfo_.nx)||(xlineNum<0)||(xlineNum>=_inriDesc.inirInfo_.ny) )
        {
            return false;
        }
        ByteBuffer header =  null;
        // One read covers all nb traces, nzBytes × nb bytes.
        int nBytes = _inriDesc.nzBytes*nb;
        long offset = _headerBytes;
        offset += _inriDesc.nxBytes * lineNum;
        offset += xlineNum*_inriDesc.nzBytes;
        try
        {
            header = allocateBuffer(header, nBytes);
            header.clear();
            _inriDesc._inputFile.getChannel().read(header,offset);
            header.position(0);
        }
        catch (Exception e)
        {
            LOGGER.error("Cannot read the header", e);
            return false;
        }
        if (_inriDesc.inirInfo_.format == _formatByte)
        {
            byte traceArray[] = new byte[_inriDesc.inirInfo_.nz*nb];
            header.get(traceArray, 0, _inriDesc.inirInfo_.nz*nb);
            for (int j=0;j<nb; j++)
            {
                // Output trace j starts at j × numSamples and input at j × nz + firstSample: with
                // nz 100, firstSample 10 and numSamples 20, trace 2 copies source 210..229 to
                // 40..59.
                int input_shift = j*numSamples;
                int output_shift = j*_inriDesc.inirInfo_.nz + firstSample;
                for (int i=0;i<numSamples; i++) dataArray[i+input_shift]  =(float) traceArray [i+output_shift];
            }
        }
        else if (_inriDesc.inirInfo_.format == _formatShort )
        {
            ShortBuffer headerI= header.asShortBuffer();
            short traceArray[] = new short[_inriDesc.inirInfo_.nz*nb];
            headerI.get(traceArray, 0, _inriDesc.inirInfo_.nz*nb);
            for (int j=0;j<nb; j++)
            {
                int input_shift = j*numSamples;
                int output_shift = j*_inriDesc.inirInfo_.nz + firstSample;
                for (int i=0;i<numSamples; i++) dataArray[i+input_shift]  =(float) traceArray [i+output_shift];
            }
        }
        else if (_inriDesc.inirInfo_.format == _formatFloat )
        {
            FloatBuffer headerI= header.asFloatBuffer();
            float traceArray[] = new float[_inriDesc.inirInfo_.nz*nb];
            headerI.get(traceArray, 0, _inriDesc.inirInfo_.nz*nb);
            for (int j=0;j<nb; j++)
            {
                int input_shift = j*numSamples;
                int output_shift = j*_inriDesc.inirInfo_.nz + firstSample;
                for (int i=0;i<numSamples; i++) dataArray[i+input_shift]  =traceArray [i+output_shift];
            }
        }
        return true;
    }

    @Override
    public Status init(URI uri)
    {
    	// Decodes the URI with the encoder registered for it and keeps only the file path; a
    	// default header format is set only when none was given.
    	FileURIConfigI config = (FileURIConfigI)IOBuilder.instance().getURIEncoder(uri).decode(uri);
		if (config != null)
		{
			_filename = config.getFilePath();
			if (_headerFormat==null)
				_headerFormat = new InrimageStandardFormat();
			return Status.fromSuccess();
		}
		// The error status carries the translated message followed by the URI.
		return Status.fromError(Translator.translate("COULD_NOT_DECODE_URI")+" " + uri);
    }

    //-------------------------------------------------------------------------------------

    /**
     * Prints the dimensions of the cube given as argument (a fixed file by default) and the first
     * samples of its trace 500, or of its last trace when it has fewer.
     */
    public static void main(String []args)
    {
        String filename = args.length > 0 ? args[0] : new String("/scr/DATA/P416m9gw/P416m9gw.DB.GEM/DATA/GmSeismic3D/BMES23_25/GmSeismic3DDataBlock/salt_first/salt_first.seismic3d.seis");

        try
        {
            InrimageSeismicReader reader = new InrimageSeismicReader(filename);
            inriDesc desc = reader.open();
            if (desc == null)
            {
                System.out.println("Cannot read the header of " + filename);
                return;
            }
            inriInfo info = desc.inirInfo_;
            System.out.println(filename + ": " + info.nx + " lines of " + info.ny + " traces of " + info.nz + " samples, "
                    + info.format + " bits" + (desc.needByteSwap ? ", little-endian" : ""));
            int traceId  = Math.min(500, info.nx * info.ny - 1);
            int firstSample = 0;
            // Caps the sample count at nz so small traces can still be printed.
            int numSamples = Math.min(100, info.nz);
            float [] dataArray = new float [numSamples];

            reader.loadMetaData();
            if (reader.readTraceData(traceId, firstSample, numSamples, dataArray))
                System.out.println("trace " + traceId + ": " + java.util.Arrays.toString(dataArray));
            else
                System.out.println("Cannot read trace " + traceId);
            // Releases the file handle opened by reader.open().
            reader.close();
        }
        catch(FileNotFoundException e)
        {
        	LOGGER.error("Cannot find the file: "+filename, e);
        }
        catch(LoadCstException e)
        {
        	LOGGER.error("Cannot load cst", e);
        }
        catch (IOException e)
        {
        	LOGGER.error("",e);
        }

    }

    
	@Override
	public void readTraceHeader(int traceId, Hashtable dataValues) {}

	/**
	 * Stores the trace's position on its line under each field with offset 1 and its line number
	 * under each field with offset 2, keyed by field identifier; other fields are ignored. It does
	 * not call open(), so the descriptor must already be open.
	 */
	@Override
	public void  readTraceHeader(int traceId, Hashtable dataValues, Vector headerFields)
	{
		int position = 0;

		int il= traceId / _inriDesc.inirInfo_.ny;					
		// Same value as traceId % ny.
		int xl=  traceId -il* _inriDesc.inirInfo_.ny;   

		for (Enumeration e = headerFields.elements(); e.hasMoreElements();)
		{
	        cgBinaryHeaderFieldDesc field = (cgBinaryHeaderFieldDesc)e.nextElement();
	        position = field.getOffset() ;
	    	if (position ==0x01)				
	    	{
	    		//  header cas 3D only
	    		dataValues.put (new Integer(field.getIdentifier()),xl);
	    	}
	    	if (position ==0x02)					
	    	{
	    		//  header cas 3D only
	    		dataValues.put (new Integer(field.getIdentifier()),il);
	    	}        
	      	
	    }
	}



}
