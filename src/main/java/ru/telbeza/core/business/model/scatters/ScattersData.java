package ru.telbeza.core.business.model.scatters;

import java.net.URI;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.model.SampleSetData;

/**
 * ScattersData is a SampleSet extension to handle specific parameters of scatter data: nb of keys defining the geometry
 *  and attributes values
 */
public final class ScattersData extends SampleSetData
{
	public ScattersData(URI sourceURI)
	{
		super(sourceURI);
		setType("XYZ");
	}
	
	public ScattersData(String format, String application_name, String setName)
	{
		super(format,application_name,setName);
		setType("XYZ");
	}
	
	
	//Read the number of keys in sample = number of keys in the scatters definition (1 or 2 keys)
	public int getNbKeys()
	{
		// Reads only the first sample; throws if the set has no sample or the geometry is missing.
		return getSample(0).getGeometry().getNbKeys();
	}
	
	
	public BufferI getKey1()
	{
		int nbKey = getNbKeys();
		Sample scattersSample = getSample(0);
		
		// One key means Geometry1D and two mean Geometry2D; a geometry whose key count disagrees
		// with its class fails the cast with ClassCastException.
		if(nbKey==1)
		{
			Geometry1D scattersGeometry = (Geometry1D) scattersSample.getGeometry();
			return scattersGeometry.getKeyBuffer();
		}
		else if(nbKey==2)
		{
			Geometry2D scattersGeometry = (Geometry2D) scattersSample.getGeometry();
			return scattersGeometry.getKey1Buffer();
		}
			// Any key count other than 1 or 2 gives null.
			return null;					
	}
	
	public BufferI getKey2()
	{
		int nbKey = getNbKeys();
		Sample scattersSample = getSample(0);
		
		// Only two-key geometries have a second key; a one-key set returns null.
		if(nbKey==2)
		{
			Geometry2D scattersGeometry = (Geometry2D) scattersSample.getGeometry();
			return scattersGeometry.getKey2Buffer();
		}
		return null;					
	}

	//Read attribute i description
	public AttributeDesc getAttributeDesc(int i)
	{
		// (Warning, assumes there is only one sample in the sample set
		Sample scattersSample = getSample(0);
		// Out-of-range index gives null here, whereas getAttribute(int) passes the index straight
		// to getBuffer without this check.
		if( i<0 || i>=scattersSample.getNbAttributes() )
			return null;

		BufferI scatterValues = scattersSample.getBuffer(i);
		return scatterValues.getAttributeDesc();

	}
	//Read the values of the described attribute
	public BufferI getAttribute(AttributeDesc desc)
	{
		// (Warning, assumes there is only one sample in the sample set
		Sample scattersSample = getSample(0);
		// Only the first sample is searched; attributes in other samples are never found.
		return scattersSample.getBuffer(desc);

	}

	//Read attribute i values
	public BufferI getAttribute(int i)
	{
		// (Warning, assumes there is only one sample in the sample set
		Sample scattersSample = getSample(0);
		return scattersSample.getBuffer(i);

	}
	//Get BufferSet
	public BufferSet getScattersAttributes()
	{
		// Returns the first sample's buffer set as given, so changes to it act on the sample.
		Sample scattersSample = getSample(0);
		return scattersSample.getBufferSet();
	}

	
	
}
