/*
 * Pipes a reader into a writer whose dumpParameters reports an error Status, and expects dumpData
 * to raise an IOException carrying that status message.
 */
package ru.telbeza.core.business.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.URI;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.business.common.data.ParameterSet;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;

/** A parameter set piped from a reader into a writer, as a paste between two protocols does. */
class ParameterSetWriterTest {

	@Test
	void aDumpThatReportsFailureFailsThePipe() throws Exception {
		// The reader succeeds at init, gives no metadata and supplies a set with a single
		// parameter, so only the dump step can fail.
		ParameterSetReader reader = new ParameterSetReader() {
			public Status init(URI uri) {
				return Status.fromSuccess();
			}

			public MetaData loadMetaData() {
				return null;
			}

			public ParameterSet loadParameters() {
				ParameterSet set = new ParameterSet();
				set.setParameter("XOR", 1.0);
				return set;
			}
		};
		// This writer accepts everything up to the dump itself, which returns the error.
		ParameterSetWriter writer = new ParameterSetWriter() {
			public Status init(URI uri) {
				return Status.fromSuccess();
			}

			public Status canDump(Object data, URIConfig config) {
				return Status.fromSuccess();
			}

			public Status dumpParameters(ParameterSet data) {
				return Status.fromError("Failed to dump grid");
			}
		};
		// The failure must surface as an exception from dumpData, with the text of the Status
		// unchanged.
		IOException e = assertThrows(IOException.class, () -> writer.pipe(reader).dumpData());
		assertEquals("Failed to dump grid", e.getMessage());
	}
}
