package ru.telbeza.core.business.common.data.collections.buffer;

/** Interface specifying how to export some data into a destination buffer.
 * Resource pre-checking is not done here, you must do it before (without
 * it this implementation is very likely to crash, and there is no
 * notification at all).
 * Concurrent modification of the destination Buffers (like adding and/or
 * deleting rows) is not detected either; callers shall check for correct API
 * usage.
  */
public interface DataExporter
{
	/**
	 * Copies a single row, dataIndex, of this buffer into row toIndex of 'to'.
	 */
	public void exportData(long dataIndex, BufferI to, long toIndex);
	
	/**
	 * step is the stride between source rows; the exact handling of nbData and step is left to
	 * each implementation.
	 */
	public void exportDataChunk(long dataStartIndex, long nbData, int step,
								BufferI to, long toStartIndex);
}
