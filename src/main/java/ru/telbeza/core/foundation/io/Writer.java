/*
 * Base writer whose URI constructor runs the subclass's init before the subclass's field
 * initializers, and discards the returned Status. dump reports failure unless it is overridden.
 */
package ru.telbeza.core.foundation.io;

import java.io.IOException;
import java.net.URI;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.WriterI;

public abstract class Writer implements WriterI {

	public Writer() {
		super();
	}

	public Writer(final URI uri) {
		init(uri);
	}

	@Override
	public abstract Status init(URI uri);

	@Override
	public Status dump() throws IOException {
		return Status.fromError("Dump failed");
	}
}
