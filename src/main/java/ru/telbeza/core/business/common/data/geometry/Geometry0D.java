/*
 * Stands for data with no keys at all: capacity is zero, each indexOf returns -1, expansions and
 * key writes are refused with false, any request yields a null Sample, and the structure is a new
 * empty DataStructure. Key getters return empty arrays for values but null for bounds and key
 * types, logging an error on the bounds calls.
 */
package ru.telbeza.core.business.common.data.geometry;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Request;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * <p>
 * A Geometry class for ANY data : it is empty.
 */
public class Geometry0D extends Geometry {
	private static final Logger LOGGER = Logger.getLogger(Geometry0D.class);

	public Geometry0D() {
		// Nothing to do
	}

	public boolean is2D() {
		return false;
	}

	@Override
	public long getCapacity() {
		// Zero capacity means callers that loop up to getCapacity() visit no rows.
		return 0;
	}

	@Override
	protected Sample invokeRequest(Request req, BufferSet bufs) throws DataAccessException {
		// No buffer is read; every request on this geometry gives null instead of a Sample.
		return null;
	}

	@Override
	public int getNbKeys() {
		return 0;
	}

	@Override
	public long indexOf(long key) {
		// -1 is the not-found index, so no key ever maps to a row.
		return -1;
	}

	@Override
	public long indexOf(long key1, long key2) {
		return -1;
	}

	@Override
	public long indexOf(long key1, long key2, long key3) {
		return -1;
	}

	@Override
	protected boolean expandWith(long key) {
		return false;
	}

	@Override
	protected boolean expandWith(long key1, long key2) {
		return false;
	}

	@Override
	public boolean isRegular() {
		// Logged only at debug level, so the call still returns false quietly.
		LOGGER.debug("calling isRegular() on a Geometry0D makes no sense");
		return false;
	}

	protected String computeDomain() {
		return "ANY";
	}

	@Override
	public DataStructure getStructure() {
		// A new empty structure is built on each call rather than shared.
		return new DataStructure();
	}

	@Override
	public void updateStructure(DataStructure struct) {
		// Nothing to do
	}

	@Override
	public int[] getKeyValues(String keyName) {
		// Nothing to do
		return new int[0];
	}

	@Override
	public long[] getLongKeyValues(String keyName) {
		// Nothing to do
		return new long[0];
	}

	@Override
	public int[] getKeyBounds(String attType) {
		// Nothing to do
		LOGGER.error("The specified key name matches no key from the Geometry0D");
		// The error and the null come back whatever attType is passed, since no key exists to
		// match.
		return null;
	}

	@Override
	public long[] getLongKeyBounds(String attType) {
		// Nothing to do
		LOGGER.error("The specified key name matches no key from the Geometry0D");
		return null;
	}

	@Override
	public Class<?>[] getKeysType() {
		// Null, not an empty array, unlike getKeyValues.
		return null;
	}

	@Override
	public int getKey(int keyNumber, long index) {
		// Nothing to do
		return -1;
	}

	@Override
	public long getLongKey(int keyNumber, long index) {
		// Nothing to do
		return -1;
	}

	@Override
	public boolean setKey(int columnIndex, long lineIndex, int value) {
		// Nothing to do
		return false;
	}

	@Override
	public boolean setLongKey(int columnIndex, long lineIndex, long value) {
		// Nothing to do
		return false;
	}

	@Override
	protected void exportAsBuffers(BufferSet result) {
		// Nothing to do
	}

}
