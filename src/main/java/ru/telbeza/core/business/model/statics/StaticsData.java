/*
 * Sample set tagged "ST" for statics; its accessors read only the first sample, taking its 1D key
 * buffer and its first value buffer.
 */
package ru.telbeza.core.business.model.statics;

import java.net.URI;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.model.SampleSetData;

public final class StaticsData extends SampleSetData
{
	public StaticsData(URI sourceURI)
	{
		super(sourceURI);
		setType("ST");
	}
	
	public StaticsData(String format, String application_name, String setName)
	{
		super(format,application_name,setName);
		setType("ST");
	}
	

	public BufferI getKey()
	{
	  // Requires the first sample's geometry to be a Geometry1D, otherwise the cast throws
	  // ClassCastException.
	  return ((Geometry1D) this.getSample(0).getGeometry()).getKeyBuffer();
	}

	
	//Assumes there is only one sample
	public BufferI getStatics()
	{
	  Sample firstSample = this.getSample(0);		
	  return firstSample.getBuffer(0);		
	}
	
	



}
