package ru.telbeza.core.business.io.file.xcsv;

import java.net.URI;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.file.ascii.XcsvReader;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.MetaData;

/**
 * FileXcsvReader retrieves metadata {@link #loadMetaData()} and data {@link #loadSamples()}
 * from a XCSV file by delegating to an {@link XcsvReader}.
 * 
 */
public final class FileXcsvReader extends SampleSetReader {
	
	/**
	 * Set only by init; the load methods must not be called before it.
	 */
	private XcsvReader reader_;
	
	@Override
	public SampleSet loadSamples() {
		return reader_.loadSamples();
	}
	
	@Override
	public Status init(URI uri) {
		reader_ = new XcsvReader();
		return reader_.init(uri);
	}

	 
	@Override
	public MetaData loadMetaData() {
		// Only the data structure is read to build the metadata; the samples are not loaded.
		DataStructure s = reader_.loadDataStructure();
		return new SampleSetMetaData(s);
	}

}
