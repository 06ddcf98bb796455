/*
 * Selects one row or column of a two-key grid by fixing key1 or key2 to a value, producing a
 * Sample whose buffers hold the matching data and whose 1D geometry is keyed by the other key. The
 * static factories set the mode and key value; applyTo dispatches on that mode to one of the
 * resolvers for regular or irregular 2D geometries. Irregular geometries are scanned twice, first
 * to count matches and then to copy them, while regular ones locate the data by arithmetic on min
 * key, step and size. Each result geometry takes its name and attribute type from the key left
 * free.
 */
package ru.telbeza.core.business.common.data.geometry;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.Request;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

public class Geometry1DRequest extends Request {
	private static final Logger LOGGER = Logger.getLogger(Geometry1DRequest.class);

	/**
	 * Set by the factories to SELECT_KEY1 or SELECT_KEY2; applyTo returns null for any other mode.
	 */
	private int selectMode_ = 0;
	/**
	 * The fixed value compared against key1 or key2 of each point.
	 */
	private int key_;

	/**
	 * Private so that requests are only built through the factories, which set both fields.
	 */
	private Geometry1DRequest() {
	}

	public static Geometry1DRequest createRequest(final DataStructure struct, final AttributeDesc key,
			final int keyValue) {
		// The key's position in the structure picks the mode: position 0 fixes key1, position 1
		// fixes key2.
		int i = struct.getKeyIndex(key);
		switch (i) {
		case 0:
			return createKey1Request(keyValue);
		case 1:
			return createKey2Request(keyValue);
		default:
			LOGGER.error("Not yet implemented");
			return null;
		}
	}

	public static Geometry1DRequest createRequest(final DataStructure struct, final String attType, final int keyValue) {
		// Resolves the attribute type to its field, then delegates to the AttributeDesc overload.
		AttributeDesc key = struct.getField(attType);
		return createRequest(struct, key, keyValue);
	}

	public static Geometry1DRequest createKey1Request(final int key) {
		Geometry1DRequest req = new Geometry1DRequest();
		req.selectMode_ = SELECT_KEY1;
		req.key_ = key;
		return req;
	}

	public static Geometry1DRequest createKey2Request(final int key) {
		Geometry1DRequest req = new Geometry1DRequest();
		req.selectMode_ = SELECT_KEY2;
		req.key_ = key;
		return req;
	}

	private Sample resolveKey1Request(final IrregularGeometry2D geom2d, final BufferSet inputBufs) {
		// Output size is unknown until a first scan counts the matches, so buffers matching the
		// input set are sized after it.
		Buffer keys = new Buffer(int.class, 0);

		// Applique un filtre
		long capacity = geom2d.getCapacity();
		int count = 0;
		for (long i = 0; i < capacity; ++i) {
			if (geom2d.getKey1(i) == key_) {
				++count;
			}
		}
		BufferSet outputBufs = BufferSet.createSizedPeerSet(inputBufs, count);

		int row = 0;
		for (long i = 0; i < capacity; ++i) {
			if (geom2d.getKey1(i) == key_) {
				// The key2 of each matching row, narrowed to int, becomes the key table of the
				// result geometry, in scan order.
				keys.appendInt((int) geom2d.getKey2(i));

				// Values are copied with each buffer's own type.
				inputBufs.exportDataSet((int) i, outputBufs, row);
				// row is the destination index; after the loop it equals count, so every sized
				// slot is filled.
				++row;
			}
		}
		// Crée la géométrie (qualifiée par le buffer de clefs filtré)
		IrregularGeometry1D geom1d = new IrregularGeometry1D(keys.toIntArray());
		// Key1 is fixed, so the result is named and typed after key2.
		geom1d.setKeyName(geom2d.getKey2Name());
		geom1d.setAttributeType(geom2d.getAttributeTypeKey2());
		return new Sample(outputBufs, geom1d);
	}

	private Sample resolveKey1Request(final RegularGeometry2D geom2d, final BufferSet inputBufs) {
		// The key only has data if it lands on a grid step: with minKey1 10, step 5, key 20,
		// (20-10)%5 is 0; key 22 gives 2 and no data.
		boolean hasData = (key_ - geom2d.getMinKey1()) % geom2d.getKey1Step() == 0;
		int width = geom2d.getSizeKey2();
		long minKey1 = geom2d.getMinKey1();
		// Rows are stored key1-major, width per key1: with minKey1 10, step 5, key 20, width 4,
		// offset is (10*4)/5 = 8, so slots 8..11 are copied.
		int offset = (int) (((key_ - minKey1) * width) / geom2d.getKey1Step());

		// Immédiatement crée des buffers avec la bonne taille. Ce qui n'est
		// pas du tout le cas en général.
		BufferSet outputBufs = BufferSet.createSizedPeerSet(inputBufs, width);

		// Off-grid keys copy nothing and the output keeps the buffers as createSizedPeerSet made
		// them.
		if (hasData) {
			inputBufs.exportDataSetChunk(offset, width, 1, outputBufs, 0);
		}

		// The cast expects getValuesForKey1 on a regular grid to give a RegularGeometry1D.
		RegularGeometry1D geom1d = (RegularGeometry1D) geom2d.getValuesForKey1(key_);

		geom1d.setKeyName(geom2d.getKey2Name());
		geom1d.setAttributeType(geom2d.getAttributeTypeKey2());

		return new Sample(outputBufs, geom1d);
	}

	private Sample resolveKey2Request(final IrregularGeometry2D geom2d, final BufferSet inputBufs) {
		Buffer keys = new Buffer(int.class, 0);

		// Applique un filtre
		long capacity = geom2d.getCapacity();
		int count = 0;
		for (long i = 0; i < capacity; ++i) {
			if (geom2d.getKey2(i) == key_) {
				++count;
			}
		}
		BufferSet outputBufs = BufferSet.createSizedPeerSet(inputBufs, count);

		int row = 0;
		for (long i = 0; i < capacity; ++i) {
			if (geom2d.getKey2(i) == key_) {
				// Mirror of the key1 scan: matching rows contribute their key1, and the result is
				// named after key1.
				keys.appendInt((int) geom2d.getKey1(i));

				inputBufs.exportDataSet((int) i, outputBufs, row);
				++row;
			}
		}
		// Crée la géométrie (qualifiée par le buffer de clefs filtré)
		IrregularGeometry1D geom1d = new IrregularGeometry1D(keys.toIntArray());
		geom1d.setKeyName(geom2d.getKey1Name());
		geom1d.setAttributeType(geom2d.getAttributeTypeKey1());
		return new Sample(outputBufs, geom1d);
	}

	private Sample resolveKey2Request(final RegularGeometry2D geom2d, final BufferSet inputBufs) {
		boolean hasData = (key_ - geom2d.getMinKey2()) % geom2d.getKey2Step() == 0;
		int height = geom2d.getSizeKey1();
		int width = geom2d.getSizeKey2();
		// Column index within a row: with minKey2 0, step 2, key 6, key2Offset is 3.
		int key2Offset = (key_ - geom2d.getMinKey2()) / geom2d.getKey2Step();

		// Immédiatement crée des buffers avec la bonne taille. Ce qui n'est
		// pas du tout le cas en général.
		BufferSet outputBufs = BufferSet.createSizedPeerSet(inputBufs, height);

		if (hasData) {
			// On récupère tous les samples donc la clef-2 est la bonne.
			for (int i = 0; i < height; ++i) {
				// Picks one cell per key1 row: with width 5 and key2Offset 3, source slots 3, 8,
				// 13 go to output rows 0, 1, 2.
				inputBufs.exportDataSet(i * width + key2Offset, outputBufs, i);
			}
		}

		RegularGeometry1D geom1d = (RegularGeometry1D) geom2d.getValuesForKey2(key_);
		geom1d.setKeyName(geom2d.getKey1Name());
		geom1d.setAttributeType(geom2d.getAttributeTypeKey1());

		return new Sample(outputBufs, geom1d);
	}

	@Override
	public int getMode() {
		return selectMode_;
	}

	/**
	 * Apply the request to a Data domain-geometry table
	 */
	@Override
	public Sample applyTo(RegularGeometry1D geom, BufferSet bufs) throws DataAccessException {
		throw new DataAccessException("Not yet implemented");
	}

	@Override
	public Sample applyTo(IrregularGeometry1D geom, BufferSet bufs) throws DataAccessException {
		throw new DataAccessException("Not yet implemented");
	}

	@Override
	public Sample applyTo(RegularGeometry2D geom, BufferSet bufs) throws DataAccessException {
		// The mode chosen at creation selects the resolver; the overload has already selected the
		// regular variant.
		switch (getMode()) {
		case SELECT_KEY1:
			return resolveKey1Request(geom, bufs);
		case SELECT_KEY2:
			return resolveKey2Request(geom, bufs);
		default:
			return null;
		}
	}

	@Override
	public Sample applyTo(IrregularGeometry2D geom, BufferSet buf) throws DataAccessException {
		switch (getMode()) {
		case SELECT_KEY1:
			return resolveKey1Request(geom, buf);
		case SELECT_KEY2:
			return resolveKey2Request(geom, buf);
		default:
			return null;
		}
	}
}
