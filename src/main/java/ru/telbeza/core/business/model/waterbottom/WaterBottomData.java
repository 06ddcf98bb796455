/*
 * Both constructors pass their arguments to the SampleSetData constructor and then tag the new
 * object with the type code "FD".
 */
package ru.telbeza.core.business.model.waterbottom;

import java.net.URI;

import ru.telbeza.core.business.model.SampleSetData;

/**
 * Data structure for water bottom objects.
 */
public final class WaterBottomData extends SampleSetData {

 	public WaterBottomData(final URI sourceURI) {
		super(sourceURI);
		setType("FD");
	}

	public WaterBottomData(final String version, final String ident, final String domain) {
		super(version, ident, domain);
		setType("FD");
	}

}
