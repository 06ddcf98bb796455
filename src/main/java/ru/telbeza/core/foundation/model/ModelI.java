/*
 * Defines how a model gets and sets the reader and writer that move its data.
 */
package ru.telbeza.core.foundation.model;

import java.io.IOException;

import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;

public interface ModelI {
	
	public void setReader(ReaderI reader);
	public void setWriter(WriterI writer);
	public ReaderI getReader() throws IOException;
	public WriterI getWriter() throws IOException;
	
}
