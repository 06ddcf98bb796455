package ru.telbeza.core.business.common.data.collections.services;

import ru.telbeza.core.business.common.data.collections.buffer.BufferI;

/**
 * This class implements a strategy to remove data from a Buffer in an incremental manner
 * meaning that successive removal are grouped when beeing contiguous
 */
public final class BatchItemRemover {
	/**
	 * Index of the first item in the pending zone; -1 while no zone is open.
	 */
	private BufferI buffer_;
	private int zoneLow_ = -1;
	private int zoneHigh_ = -1;

	private BatchItemRemover() {
		// Forbids instantiation
	}

	public static BatchItemRemover makeIncremental(BufferI targetBuffer) {
		BatchItemRemover result = new BatchItemRemover();
		result.buffer_ = targetBuffer;
		return result;
	}

	// Marks data for removal then proceed with cleaning if necessary.
	// Return number of deletions
	public int markForRemoval(int index) {
		// Special case of first index
		if (zoneLow_ == -1) {
			zoneHigh_ = index;
			zoneLow_ = index;
		}

		// Indices must arrive ascending in the buffer's current numbering; an index at or below
		// the zone high end is absorbed and moves the high end.
		if (index <= (zoneHigh_ + 1)) {
			// Merge indices into a interval of indices
			zoneHigh_ = index;
			return 0;
		}
		// We have a gap so proceed with data removal than for a new interval
		int nbItems = cleanUp();
		// Begin a new zone, shifted by the items just removed
		zoneLow_ = zoneHigh_ = (index - nbItems);
		return nbItems;
	}

	/**
	 * Flushes the pending zone; callers must call this after the last mark or that zone is never
	 * removed.
	 */
	public int cleanUp() {
		// Example: zone 2..4 gives 3 items. With no zone open both markers are -1 and nothing is
		// removed.
		if (zoneLow_ == -1) {
			return 0;
		}
		int nbItems = zoneHigh_ - zoneLow_ + 1;
		buffer_.removeItems(zoneLow_, nbItems);
		// Reset both markers so the next mark starts a new zone
		zoneHigh_ = -1;
		zoneLow_ = -1;
		return nbItems;
	}

}
