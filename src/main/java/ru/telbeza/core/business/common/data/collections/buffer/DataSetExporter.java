package ru.telbeza.core.business.common.data.collections.buffer;

/** Interface specifying how to export some DataSet into a destination DataSet.
 * Resource pre-checking is not done here, you must do it before (without
 * it this implementation is very likely to crash, and there is no
 * notification at all).
 * Concurrent modification of the destination DataSet (like adding and/or
 * deleting rows) is not detected either; callers shall check for correct API
 * usage.
  */
public interface DataSetExporter
{
	/**
	 * Exports one row of every buffer in the set into row toIndex of the matching buffers of 'to'.
	 */
	public void exportDataSet(long dataIndex, BufferSet to, long toIndex);
	
	/**
	 * Chunk form of exportDataSet: nbData rows are read from dataStartIndex with the given step.
	 */
	public void exportDataSetChunk(long dataStartIndex, long nbData, int step,
								   BufferSet to, long toStartIndex);
}
