/*
 * Checks two things about samples and their geometry. Replacing the structure of a SampleSet
 * reaches samples already in it, and building a regular 1D sample from irregular keys keeps the
 * same key values.
 */
package ru.telbeza.core.business.common.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/** A set of samples and the structure they share. */
class SampleSetTest {

	@Test
	void aNewStructureIsGivenToTheSamplesAlreadyInTheSet() throws Exception {
		// Two keys named "cdp", matching the two values of the buffer below.
		IrregularGeometry1D geom = new IrregularGeometry1D(new int[] { 3, 5 });
		geom.setKeyName("cdp");
		Sample sample = new Sample(new Buffer(new float[] { 1.5f, 2.5f }), geom);
		SampleSet set = new SampleSet(sample.getDataStructure());
		set.addSample(sample);

		Buffer vel = new Buffer(new float[] { 0f, 0f });
		vel.setName("vel");
		vel.setAttributeType("VEL");
		// A named buffer with an attribute type gives a structure distinct from the one the set
		// was built with, so the assertion can only pass if setDataStructure updated the stored
		// sample.
		DataStructure named = new Sample(vel, geom).getDataStructure();
		set.setDataStructure(named);
		assertEquals(named, set.getSample(0).getDataStructure());
	}

	@Test
	void aRegularSampleKeepsTheKeyStepOfTheIrregularOne() {
		IrregularGeometry1D geom = new IrregularGeometry1D(new int[] { 10, 15, 20 });
		geom.setKeyName("cdp");
		BufferArray buffers = new BufferArray();
		buffers.addBuffer(new Buffer(new float[] { 1f, 2f, 3f }));
		Sample regular = Sample.createRegularGeometry1DSampleFrom(buffers, geom);
		// The keys 10, 15, 20 are evenly spaced by 5, so the regular sample must report exactly
		// the same three values.
		assertArrayEquals(new int[] { 10, 15, 20 }, regular.getKeyValues("cdp"));
	}
}
