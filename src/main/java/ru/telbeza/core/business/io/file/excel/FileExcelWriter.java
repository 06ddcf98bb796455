package ru.telbeza.core.business.io.file.excel;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.collections.services.BufferServices;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.PrimitiveTypes;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.io.DataTransfer;
import ru.telbeza.core.foundation.io.GeoExporter;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.csv.ExcelCSVExporter;
import ru.telbeza.core.foundation.io.excel.ExcelXLSExporter;
import ru.telbeza.utils.Translator;

/**
 * Writes a sample set to an Excel compatible file (csv, xls or xlsx).
 */
public class FileExcelWriter extends SampleSetWriter {
	private static final Logger LOGGER = Logger.getLogger(FileExcelWriter.class) ;


	private GeoExporter writer_ ;
	private ProgressTracker tracker_;

	/**
	 * Without a progress tracker, as IOBuilder creates the writers of the formats.
	 */
	public FileExcelWriter() {
		this(null);
	}

	/**
	 * @param tracker le gestionnaire de progression
	 */
	public FileExcelWriter(ProgressTracker tracker) {
		tracker_=tracker ;
	}


	/**
	 * Creates the Excel exporter matching the file of the URI.
	 * @see ru.telbeza.core.business.io.SampleSetWriter#init(java.net.URI)
	 *
	 * <br/> Linked methods:
	 * <br/> {@link ru.telbeza.core.business.io.file.excel.FileExcelWriter#createExporter(URI)}
	 */
	@Override
	public Status init(URI uri) {
		writer_ = createExporter(uri);

		// init must succeed before dump, since every later step goes through writer_; a null
		// exporter means the file name had no supported extension.
		return (writer_ == null) ?
				Status.fromError(Translator.translate("IMPOSSIBLE_TO_CREATE_EXCEL_EXPORTER")) :
					Status.fromSuccess();
	}


	/**
	 * Create the exporter compliant with file URI decoded
	 * @param uri the file URI
	 * @return the exporter, or <code>null</code> if the file extension is not supported
	 */
	private GeoExporter createExporter(URI uri) {
		// The decoded config is cast to FileURIConfigI, so only file URIs whose encoder yields
		// that type can be handled here.
		FileURIConfigI cfg = (FileURIConfigI) IOBuilder.instance().getURIEncoder(uri).decode(uri);
		String path = cfg.getFilePath();
		// The format keeps the leading dot, e.g. "data.xlsx" gives ".xlsx"; a path with no dot
		// leaves the format unset.
		int lastIndex = path.lastIndexOf('.');
		String format = null;
		if (lastIndex >= 0)
			format = path.substring(lastIndex);
		DataTransfer dt = new DataTransfer();
		dt.setFileName(path);
		if (format != null)
			dt.setFormat(format);

		// The exporter is chosen from the file name, not the path, and the match is case
		// sensitive, so "DATA.CSV" yields null.
		String fileName = cfg.getFileName();
		if (fileName.endsWith(".csv"))
			return new ExcelCSVExporter(dt);
		else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx") )
			return new ExcelXLSExporter(dt);
		
		return null;
	}


	/**
	 * @see ru.telbeza.core.business.io.SampleSetWriter#dump(SampleSet)
	 *
	 * <br/> Linked methods:
	 * <br/> {@link ru.telbeza.core.business.io.file.excel.FileExcelWriter#buildHeader(DataStructure)}
	 * <br/> {@link ru.telbeza.core.business.io.file.excel.FileExcelWriter#buildSamples(SampleSet)}
	 */
	@Override
	public Status dump(SampleSet data) throws IOException {
		// Sample and header rows are added to the exporter's DataTransfer, which keeps them apart,
		// before doExport writes the header first. A sample set rejected by buildSamples returns
		// its error status before anything is exported.
		Status samples = buildSamples(data);
		if (samples.hasFailed())
			return samples;
		buildHeader(data.getDataStructure()); 
		return writer_.doExport(tracker_);
	}


	/**
	 * This Excel exporter does not export metadata.
	 * @see ru.telbeza.core.business.io.SampleSetWriter#dump(SampleSet,MetaData)
	 * <br/> {@link ru.telbeza.core.business.io.file.excel.FileExcelWriter#buildHeader(DataStructure)}
	 * <br/> {@link ru.telbeza.core.business.io.file.excel.FileExcelWriter#buildSamples(SampleSet)}
	 */
	@Override
	public Status dump(SampleSet data, MetaData dataMetaData) throws IOException {
		// The metadata argument is ignored; this performs the same steps as dump(SampleSet).
		return dump(data);
	}


	/**
	 * Evaluates if data can be stored in an Excel file.
	 *
	 * @param data unused.
	 * @param uriConfig unused.
	 * @return always a success status.
	 */
	@Override
	public Status canDump(Object data, URIConfig uriConfig) {
		return  Status.fromSuccess();
	}


	/**
	 * Izolate building header process
	 * @param struct the data structure related to the data samples being 
	 * dumped.
	 *
	 * <br/> Linked methods:
	 * <br/> {@link ru.telbeza.core.foundation.io.DataTransfer#addCell(StringBuffer, String)}
	 * <br/> {@link ru.telbeza.core.foundation.common.PrimitiveTypes#typeToString(Class)}
	 */
	private void buildHeader(DataStructure struct) {
		DataTransfer dt = writer_.getData();
		// headers first
		Iterator<AttributeDesc> it=struct.getFieldsList().iterator();
		StringBuffer hrow=new StringBuffer();
		while (it.hasNext())
		{
			// Each header cell joins name, "Key" or "Attribute", attribute type and primitive type
			// with the comment separator, e.g. name, Key, attribute type, type name.
			AttributeDesc f=it.next();
			StringBuffer cellBuf=new StringBuffer(f.getName());
			cellBuf.append(dt.commentSeparator_);
			cellBuf.append(((f.isGeometricKey()) ? "Key"+dt.commentSeparator_+f.getAttrType()+dt.commentSeparator_+
					PrimitiveTypes.typeToString(f.getType()):
						"Attribute"+dt.commentSeparator_+f.getAttrType()+dt.commentSeparator_+
						PrimitiveTypes.typeToString(f.getType())));
			dt.addCell(hrow,cellBuf.toString());
		}
		dt.addHeaderRow(hrow);
	}



	/**
	 * Prepares the <code>Buffers</code> list to be writen and writes it to file.
	 * Only a sample set holding exactly one sample can be written.
	 * @param sampleset the sample set to dump
	 *
	 * @return a success status, or an error status if the sample set cannot be written.
	 *
	 * <br/> Linked methods:
	 * <br/> {@link ru.telbeza.core.business.io.file.excel.FileExcelWriter#prepareBuffers(Sample)}
	 * <br/> {@link ru.telbeza.core.foundation.io.DataTransfer#addDataRow(StringBuffer)}
	 * <br/> {@link ru.telbeza.core.business.common.data.collections.services.BufferServices#GetDataAsString(BufferI,long)}
	 */
	public Status buildSamples(SampleSet sampleset) {
		//****** Detect preconditions for dumping ***************
		if (sampleset.getSize() != 1) {
			// The error text includes the actual sample count, e.g. 0 or 3, to show why the set
			// was rejected.
			Status s = Status.fromError
					(Translator.translate("ASCII_WRITER_CAN_ONLY_DUMP_A_DATASAMPLESET_WITH_1_DATASAMPLE_INSIDE")+" "+sampleset.getSize());
			LOGGER.error(s.getShortMsg());
			return s;
		}
		Sample      			sample = sampleset.getSample(0);
		BufferI[] 			buffers;
		int 				nb_col;
		{ // Prepare buffers
			BufferSet bufset = prepareBuffers(sample);
			if (bufset == null)
				return Status.fromError(Translator.translate("FAILURE_WHEN_PREPARING_BUFFERS_BEFORE_WRITTING"));
			buffers = bufset.toArray();
			nb_col = buffers.length;
		}

		//***** Write table **************
		long nbLines = buffers[0].getSize() ;
		for(long line=0; line<nbLines; ++line) 
		{
			StringBuffer row=new StringBuffer();
			for(int column=0; column<nb_col; ++column)
			{
				BufferI buffer = buffers[column]; 
				writer_.getData().addCell(row,BufferServices.GetDataAsString(buffer,line));
			}
			writer_.getData().addDataRow(row);
		}
		return Status.fromSuccess();
	}


	/**
	 * Prepares the <code>Buffers</code> list to be writen to file and returns
	 * it gathered in a <code>BufferSet</code>: first the buffers of the
	 * geometric keys (one for a 1D geometry, two for a 2D geometry), then the
	 * attribute buffers of the sample in their original order.
	 *
	 * @param sample the sample to dump
	 *
	 * @return the <code>BufferSet</code> built as described before, or
	 * <code>null</code> if a buffer size does not match the geometry capacity.
	 */
	private BufferSet prepareBuffers(Sample sample) {
		Geometry    geom    = sample.getGeometry();
		BufferI[]   buffers = sample.getBufferSet().toArray();
		//*** Include the geometric keys into the body of the table ****

		if (geom != null) {
			if (geom.getNbKeys() > 0) {
				long n = geom.getCapacity();
				// Every attribute buffer must hold exactly one value per geometry point, or rows
				// would misalign with the key columns.
				for (int i=0; i<buffers.length; i++) {
					if (buffers[i].getSize() != n) {
						String msg = "Buffer size mismatches Geometry capacity. Aborting dump.";
						LOGGER.error(msg);
						return null;
					}
				}
			}
		}

		// Key buffers are added first so the key columns come before the attributes, matching the
		// order that buildHeader uses for the structure's fields.
		BufferSet bufSet = new BufferArray();

		if (geom != null) {
			if (geom.getNbKeys() == 2) {
				Geometry2D geom2D = (Geometry2D) geom;
				BufferI                buffer1 = geom2D.getKey1Buffer();
				Class                  classTypeBuffer1 = buffer1.getType();
				String                 typeClass1 = classTypeBuffer1.toString();
				BufferI                buffer2 = geom2D.getKey2Buffer();
				Class                  classTypeBuffer2 = buffer2.getType();
				String                 typeClass2 = classTypeBuffer2.toString();
				Buffer k1Buf = null;

				Buffer k2Buf = null;

				// Long key types read their long key table; every other type reads the default key
				// table.
				if ("long".equals(typeClass1)) {
					k1Buf = new Buffer(geom2D.getLongKey1Table());
				} else {
					k1Buf = new Buffer(geom2D.getKey1Table());
				}

				if ("long".equals(typeClass2)) {
					k2Buf = new Buffer(geom2D.getLongKey2Table());
				} else {
					k2Buf = new Buffer(geom2D.getKey2Table());
				}

				k1Buf.setName(geom2D.getKey1Name());
				k1Buf.setAttributeType(geom2D.getAttributeTypeKey1());
				k1Buf.setKey(true);
				k2Buf.setName(geom2D.getKey2Name());
				k2Buf.setAttributeType(geom2D.getAttributeTypeKey2());
				k2Buf.setKey(true);

				bufSet.addBuffer(k1Buf);
				bufSet.addBuffer(k2Buf);
			} else if (geom.getNbKeys() == 1) {
				// Only 1 and 2 keys produce key columns; any other key count adds attribute
				// buffers alone.
				Geometry1D geom1D = (Geometry1D) geom;
				BufferI                buffer = geom1D.getKeyBuffer();
				Class                  classTypeBuffer = buffer.getType();
				String                 typeClass = classTypeBuffer.toString();
				Buffer keyBuf = null;
				if ("long".equals(typeClass)) {
					keyBuf = new Buffer(geom1D.getLongKeyTable());
				} else {
					keyBuf = new Buffer(geom1D.getKeyTable());

				}
				keyBuf.setName(geom1D.getKeyName());
				keyBuf.setAttributeType(geom1D.getAttributeType());
				keyBuf.setKey(true);
				bufSet.addBuffer(keyBuf);
			}
		}

		//**** Append the attribute buffers after the keys *****

		bufSet.addAll(sample.getBufferSet());

		return bufSet;
	}
}
