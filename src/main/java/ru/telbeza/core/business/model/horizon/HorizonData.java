package ru.telbeza.core.business.model.horizon;

import java.net.URI;

import ru.telbeza.core.business.model.SampleSetData;

/**
 * HorizonData is a SampleSet extension to handle specific parameters of geometric models of 
 * geological picks.
 */
public final class HorizonData extends SampleSetData
{
	private String qualifier_;

	public HorizonData(URI sourceURI)
	{
		super(sourceURI);
		setType("HZ");
	}
	
	/**
	 * This constructor does not call setType, so the type stays whatever SampleSetData sets, not
	 * "HZ".
	 */
	public HorizonData(String format, String application_name, String setName, String metaName)
	{
		super(format,application_name,setName,metaName);
	}
	
	public HorizonData(String format, String application_name, String setName)
	{
		super(format,application_name,setName);
		setType("HZ");
	}
	
	public String getQualifier(){
		return qualifier_;
	}

	public void setQualifier(String qual){
		qualifier_ = qual;
	}
}
