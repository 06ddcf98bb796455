/*
 * Sample set tagged as mute data: each constructor builds the inherited SampleSetData, then sets
 * type code "MU".
 */
package ru.telbeza.core.business.model.mute;

import java.net.URI;

import ru.telbeza.core.business.model.SampleSetData;

public final class MuteData extends SampleSetData
{
	public MuteData(URI sourceURI)
	{
		super(sourceURI);
		setType("MU");
	}
	
	public MuteData(String format, String application_name, String setName)
	{
		super(format,application_name,setName);
		setType("MU");
	}

}
