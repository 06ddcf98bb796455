package ru.telbeza.core.business.model.regionalstatics;

import java.net.URI;

import ru.telbeza.core.business.model.SampleSetData;

/**
 * RegionalStaticsData is a SampleSet extension to handle specific parameters of geometric models of 
 * Statics Models.
 */
public final class RegionalStaticsData extends SampleSetData
{	
	public RegionalStaticsData(URI sourceURI)
	{
		super(sourceURI);
		// Both constructors tag the set as "RG" so it is told apart from other SampleSetData
		// kinds.
		setType("RG");
	}
	
	public RegionalStaticsData(String format, String application_name, String setName)
	{
		super(format,application_name,setName);
		setType("RG");
	}
	
}
