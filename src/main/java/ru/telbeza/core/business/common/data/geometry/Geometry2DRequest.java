/*
 * Selects a rectangle of a two-key grid, or the whole grid, and applies it to a regular 2D
 * geometry by copying each selected grid point into new buffers described by a smaller regular
 * geometry. Bounds default to the full int range, which is how the shared ALL_DATA instance covers
 * every key. Applying it to 1-key geometries throws DataAccessException.
 */
package ru.telbeza.core.business.common.data.geometry;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.Request;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;

public class Geometry2DRequest extends Request {

	/**
	 * Shared instance with mode SELECT_ALL and unrestricted bounds; it has no setters, so it keeps
	 * those values.
	 */
	public static final Geometry2DRequest ALL_DATA = new Geometry2DRequest();

	private int selectMode_ = SELECT_ALL;
	/**
	 * Full-range defaults mean an unset bound never excludes a key.
	 */
	private int minKey1_ = Integer.MIN_VALUE;
	private int maxKey1_ = Integer.MAX_VALUE;
	private int minKey2_ = Integer.MIN_VALUE;
	private int maxKey2_ = Integer.MAX_VALUE;

	private Geometry2DRequest() {
	}

	/**
	 * Returns a request that allows to extract data included within a rectangular domain.
	 */
	public static Geometry2DRequest createRectangleRequest(int minK1, int maxK1, int minK2, int maxK2) {
		// Bounds are stored as given, with no check that min is below max.
		Geometry2DRequest req = new Geometry2DRequest();
		req.selectMode_ = SELECT_RECTANGLE;
		req.minKey1_ = minK1;
		req.maxKey1_ = maxK1;
		req.minKey2_ = minK2;
		req.maxKey2_ = maxK2;
		return req;
	}

	@Override
	public int getMode() {
		return selectMode_;
	}

	public int getMaxKey1() {
		return maxKey1_;
	}

	public int getMaxKey2() {
		return maxKey2_;
	}

	public int getMinKey1() {
		return minKey1_;
	}

	public int getMinKey2() {
		return minKey2_;
	}

	@Override
	public Sample applyTo(RegularGeometry1D geom, BufferSet bufs) throws DataAccessException {
		throw new DataAccessException("Attempt to apply a 2-key request on a 1-key data");
	}

	@Override
	public Sample applyTo(IrregularGeometry1D geom, BufferSet bufs) throws DataAccessException {
		throw new DataAccessException("Attempt to apply a 2-key request on a 1-key data");
	}

	@Override
	public Sample applyTo(RegularGeometry2D bigGeom2D, BufferSet bufs) throws DataAccessException {

		// The extracted geometry keeps the grid steps, and its bounds lie on grid points, so the
		// loops below hit only existing cells.
		RegularGeometry2D smallGeom2d = RegularGeometry2D.extract(bigGeom2D, this);

		// Available step (for selected geometry)
		int k1Step = smallGeom2d.getKey1Step();
		int k2Step = smallGeom2d.getKey2Step();

		// Aligned bounds of the small geometry
		long alignedMinKey1 = smallGeom2d.getMinKey1();
		long alignedMinKey2 = smallGeom2d.getMinKey2();
		long alignedMaxKey1 = smallGeom2d.getMaxKey1();
		long alignedMaxKey2 = smallGeom2d.getMaxKey2();

		// Target table size
		int size = (int) (((alignedMaxKey1 - alignedMinKey1) / k1Step + 1) * ((alignedMaxKey2 - alignedMinKey2) / k2Step + 1));
		// Re-create
		BufferSet outputBufs = BufferSet.createSizedPeerSet(bufs, size);

		// The loops visit ((max1-min1)/step1+1) * ((max2-min2)/step2+1) points, which equals size:
		// bounds 0..10 step 5 and 2..8 step 2 give 3*4 = 12.
		long sourceIndex, destIndex;
		for (long k1 = alignedMinKey1; k1 <= alignedMaxKey1; k1 += k1Step) {
			for (long k2 = alignedMinKey2; k2 <= alignedMaxKey2; k2 += k2Step) {
				// The same key pair is mapped to its slot in the big grid and in the small one, so
				// each point is copied to its matching position.
				sourceIndex = bigGeom2D.indexOf(k1, k2);
				destIndex = smallGeom2d.indexOf(k1, k2);
				bufs.exportDataSet(sourceIndex, outputBufs, destIndex);
			}
		}

		// The result carries the big geometry's key names and attribute types.
		smallGeom2d.setKeyNames(bigGeom2D.getKey1Name(), bigGeom2D.getKey2Name());
		smallGeom2d.setAttributeTypeKeys(bigGeom2D.getAttributeTypeKey1(), bigGeom2D.getAttributeTypeKey2());

		return new Sample(outputBufs, smallGeom2d);
	}

	@Override
	public Sample applyTo(IrregularGeometry2D geom, BufferSet bufs) throws DataAccessException {
		throw new DataAccessException("Not yet implemented");
	}

}
