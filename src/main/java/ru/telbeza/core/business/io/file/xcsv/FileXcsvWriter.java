/*
 * Writes a sample set to an XCSV file by delegating to an XcsvWriter. init decodes the URI into a
 * file path and sets up a fresh writer, which both dump variants then use, so init must be called
 * before dumping.
 */
package ru.telbeza.core.business.io.file.xcsv;

import java.io.IOException;
import java.net.URI;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.business.io.file.ascii.XcsvWriter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;

public final class FileXcsvWriter extends SampleSetWriter {
	
	private XcsvWriter writer_;
	
	@Override
	public Status init(URI uri) {
		writer_ = new XcsvWriter();
		// The URI is decoded by the encoder IOBuilder returns for it; the cast requires that
		// encoder to yield a file configuration.
		FileURIConfigI cfg = (FileURIConfigI) IOBuilder.instance()
			.getURIEncoder(uri).decode(uri);
		String path = cfg.getFilePath();
		return writer_.init(path);
	}
	

	@Override
	public Status dump(SampleSet sampleset) throws IOException {
		return writer_.dumpSamples(sampleset);
	}

	@Override
	public Status dump(SampleSet sampleset, MetaData metadata) throws IOException {
		// Metadata is not dumped
		return writer_.dumpSamples(sampleset);
	}

	@Override
	public Status canDump(Object data, URIConfig uriConfig) {
		// Reports success for any data and configuration without inspecting either.
		return Status.DEFAULT_SUCCESS;
	}	
	

}
