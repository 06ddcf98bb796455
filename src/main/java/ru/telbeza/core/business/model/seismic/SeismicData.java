package ru.telbeza.core.business.model.seismic;

import java.net.URI;

import ru.telbeza.core.business.model.SampleSetData;

/**
 * SeismicData is a SampleSet extension to handle specific parameters of geometric models of 
 * seismic data object models.
 */
public final class SeismicData extends SampleSetData
{	
	
	/**
	 * Free-form qualifier, null until setQualifier is called.
	 */
	private String qualifier_;
	
	public SeismicData(URI sourceURI)
	{
		super(sourceURI);
		setType("SEIS");
	}
	
	public SeismicData(String format, String application_name, String setName)
	{
		super(format,application_name,setName);
		setType("SEIS");
	}
	
	public String getQualifier(){
		return qualifier_;
	}
	
	public void setQualifier(String qual){
		qualifier_ = qual;
	}
}
