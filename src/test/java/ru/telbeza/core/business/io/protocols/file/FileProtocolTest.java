/*
 * Drives the file protocol the way the browsers do. One case writes an .xcsv sample set through
 * IOBuilder, lists its folder through a DataBase built from the protocol's data store, and reads
 * the listed URI back. It then copies, moves and deletes through resource handlers, and the steps
 * depend on that order. The other case points a store at a plain file and expects both listing
 * calls to return nothing and report failure.
 */
package ru.telbeza.core.business.io.protocols.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry1D;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;

/** The file protocol as the browsers use it: list a folder, write, read, copy, move and delete a resource. */
class FileProtocolTest {

	@TempDir
	Path dir;

	@Test
	void writesListsReadsCopiesMovesAndDeletes() throws Exception {
		IOBuilder io = IOBuilder.instance();
		Buffer amp = new Buffer(new float[] { 1f, 2f, 3f });
		amp.setName("amp");
		amp.setAttributeType("amp");
		// The geometry has three points for the three amplitudes.
		RegularGeometry1D geom = new RegularGeometry1D(10, 3, 2);
		geom.setKeyName("cdp");
		geom.setAttributeType("CDP");
		SampleSet set = new SampleSet();
		set.addSample(new Sample(amp, geom));

		// The .xcsv extension selects the format for both the writer and the reader.
		URI uri = dir.resolve("line.xcsv").toUri();
		SampleSetWriter writer = (SampleSetWriter) io.getWriter(uri);
		assertTrue(writer.dump(set).isOK());

		DataBase db = io.buildDataBase(io.getProtocol("file").createDataStore(uri));
		Status status = new Status();
		// Only the written file is in the folder at this point, so exactly one URI is expected.
		List<URI> listed = db.getContents(DBRequest.fromType("TYPE_ALL"), status);
		assertTrue(status.isOK());
		assertEquals(1, listed.size());
		// Only the file name is compared, so the test does not depend on how the listed URI spells
		// the folder.
		assertEquals("line.xcsv", Path.of(listed.get(0).getPath()).getFileName().toString());

		// The reader comes from the listed URI rather than the written one, so the listing must
		// yield URIs that can be read.
		SampleSetReader reader = (SampleSetReader) io.getReader(listed.get(0));
		SampleSet back = reader.loadSamples();
		assertEquals(3f, back.getSample(0).getBuffer(0).getFloat(2));

		ResourceHandlerI handler = io.getResourceHandler(uri);
		URI copy = dir.resolve("copy.xcsv").toUri();
		// The copy is made while line.xcsv still exists; after the move below, this handler's
		// source is gone.
		handler.copyStorageResourceTo(copy);
		assertTrue(Files.readAllLines(dir.resolve("copy.xcsv")).equals(Files.readAllLines(dir.resolve("line.xcsv"))));
		handler.moveStorageResourceTo(dir.resolve("moved.xcsv").toUri());
		assertFalse(Files.exists(dir.resolve("line.xcsv")));
		assertTrue(Files.exists(dir.resolve("moved.xcsv")));
		// The copy gets a new handler, since the first handler is bound to the original URI.
		io.getResourceHandler(copy).deleteStorageResource();
		assertFalse(Files.exists(dir.resolve("copy.xcsv")));
	}

	/** A store whose location is a file, not a folder: the listing reports that it cannot read it. */
	@Test
	void aStoreOnAFileListsNothingAndSaysSo() throws Exception {
		// The location exists but is a file, not a folder.
		Files.write(dir.resolve("notes.txt"), List.of("not a folder"));
		FileDBConfig cfg = new FileDBConfig();
		cfg.setLocation(dir.resolve("notes.txt").toString());
		DataBase db = IOBuilder.instance().buildDataBase(cfg);

		Status status = new Status();
		// Each listing call gets its own Status, so a failure of one cannot hide the other.
		assertTrue(db.getContents(DBRequest.fromType("TYPE_ALL"), status).isEmpty());
		assertFalse(status.isOK());
		Status complete = new Status();
		assertTrue(db.getCompleteContents(DBRequest.fromType("TYPE_ALL"), complete).isEmpty());
		assertFalse(complete.isOK());
	}
}
