package ru.telbeza.core.business.io.protocols.libris.lst;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.protocols.libris.LibrisURIConfig;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * SampleSet writer for the libris data format. This class dumps the content of a SampleSet to a libris *.lst file.
 * The following conditions are required if one wants to use this writer:
 * - the SampleSet must contain only one Sample<br/>
 * - the geometry must have only one Key<br/>
 * - the domain can only be 2D, SRC or RCV<br/>
 * - the data structure must have only one attribute<br/>
 *
 */
public final class LibrisLstWriter extends SampleSetWriter {

	/**
	 * Null if the path constructor's FileWriter failed, and closed after the first dump, so each
	 * writer supports one dump.
	 */
	private PrintWriter writer_;
	private String filePath_;
	private Status status_ = new Status();
	private static final Logger LOG = Logger.getLogger(LibrisLstWriter.class);

	/**
	 * Default constructor. init function with URI is needed to use this writer.
	 */
	public LibrisLstWriter () {
		super();
	}

	/**
	 * Constructor with the file path cause the instantiation of a FileWriter.
	 * @param filePath
	 */
	public LibrisLstWriter (String filePath){
		super();
		filePath_ = filePath;
		try {
			writer_ = new PrintWriter (new BufferedWriter (new FileWriter(filePath_)));
		} catch (IOException e) {
			LOG.error ("Failed to initialize writer for " + filePath, e);
		}
	}

	@Override
	public Status init(URI uri) {
		// The status object is shared and reset on each call, so a returned Status changes when
		// init or dump runs again.
		status_.reset();
		// Any decoded config other than LibrisURIConfig throws ClassCastException here.
		LibrisURIConfig config = (LibrisURIConfig) IOBuilder.instance().getURIEncoder(uri).decode(uri);
		if (config != null)
		{
			filePath_ = config.getFilePath();

			try {
				writer_ = new PrintWriter (new BufferedWriter (new FileWriter(filePath_)));
				status_.setSuccess(true);
			} catch (IOException e) {
				// On failure the status is only reset and given a message; success is never set to
				// true.
				status_.setShortMsg(e.getMessage());
			}
			return status_;
		}
		else
		{
			status_.setSuccess(false);
			return status_;
		}
	}

	@Override
	public Status dump(SampleSet dataSamples) throws IOException {
		status_.reset();
		StringBuffer sbFile = new StringBuffer();
		// Header line; the domain prefix is appended to it with the first non-NaN value.
		sbFile.append("* LIBRI ST  1 ");
		// Relies on canDump having checked for a single sample, one key and one attribute; only
		// index 0 is read.
		Sample sample = dataSamples.getSample(0);
		BufferSet bufferSet = sample.getBufferSet();
		BufferI buffer1 = bufferSet.getBuffer(0); //TODO : check the attribute type by ucd ?
		if (buffer1 == null)
			throw new  IOException("No data found in this data sample");
		Geometry1D geom = (Geometry1D) sample.getGeometry();
		if (geom == null)
			throw new  IOException("No geometry found in this data sample");
		String domain = DataDictionary.getDomain(sample.getDataStructure());
		if (!domain.equals("2D") && !domain.equals("SRC") && !domain.equals("RCV"))
			throw new  IOException("Domain not correct to write Libris LST : " + domain);
		// Iterates over the geometry's key count, so the buffer must hold at least that many
		// floats.
		long nbData = geom.getCapacity();
		String prefixe;
		// Domain to prefix: 2D gives CM, SRC gives CP, and RCV gives CS.
		if (domain.equals("2D")){
			prefixe = "CM";
		}else if (domain.equals("SRC")){
			prefixe = "CP";
		}else {prefixe = "CS";}
		boolean headerPending = true;
		for (long i=0; i < nbData; i++) {
			float value = buffer1.getFloat(i);

			// skips NaN values
			if (value == value) {
				if (headerPending) {
					headerPending = false;
					sbFile.append(prefixe);
					writer_.print(sbFile.toString());
					writer_.println();
					// Continuation lines start with 31 spaces of indentation.
					sbFile = new StringBuffer("                               ");
				}

				StringBuffer couple = new StringBuffer().append(prefixe + geom.getKey(i) + "=" + value + ",");
				// Wraps before a line would exceed 80 characters; with the 31-space indent, about
				// 49 characters of pairs fit per line.
				if (sbFile.length() + couple.length() > 80) {
					writer_.print(sbFile.toString());
					writer_.println();
					sbFile = new StringBuffer("                               ");
				}
				sbFile.append(couple);
			}
		}

		// Flushes the last, possibly partial line, then closes the writer, so a second dump writes
		// to a closed stream.
		writer_.print(sbFile.toString());
		writer_.println();
		writer_.close();
		status_.setSuccess(true);
		return status_;
	}

	@Override
	public Status dump(SampleSet sampleset, MetaData metadata)
			throws IOException {
		// The metadata is ignored; output depends only on the sample set.
		return dump(sampleset);
	}

	@Override
	public Status canDump(Object data, URIConfig uriConfig) {
		// valid object class
		if (data instanceof SampleSetData){
			SampleSetData ssData = (SampleSetData) data;
			SampleSet sampleSet = ssData.getSampleSet();
			// 1 sample
			if (sampleSet.getSize() != 1)
				return Status.fromErrorType("Writer can only dump 1 Sample, received " + sampleSet.getSize() + "", Status.IO_ERROR);
			// Throws instead of returning a status if the first sample has no geometry.
			int nbKeys = sampleSet.getSample(0).getGeometry().getNbKeys();
			// 1 key
			if (nbKeys != 1){
				return Status.fromErrorType("Unsupported geometry", Status.IO_ERROR);
			}
			// 1 attribute
			return sampleSet.getSample(0).getNbAttributes() != 1 ?
					Status.fromErrorType("Unsupported data structure", Status.IO_ERROR) : Status.DEFAULT_SUCCESS;
		} else {
			return Status.fromErrorType("", Status.IO_ERROR);
		}
	}


}
