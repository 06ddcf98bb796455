package ru.telbeza.core.business.model.horizon;

import java.net.URI;
import java.util.Hashtable;

import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.business.model.GeoModel;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;

/**
* Horizon is a GeoModel containing a set of HorizonData
*/
public class Horizon extends GeoModel
{
	//Records all of the SampleSet part of this Horizon
	private Hashtable sampleSetTable_;
	
	/**
	 * Holds the name returned by setHorizonName; stays null when the URI constructor finds no
	 * encoder.
	 */
	private String geological_evt_name_;

	public static HorizonData createSubSet(URI s)
	{
		return new HorizonData(s);
	}


	/**
	Factory method for Horizon creation
	@param uri URI of the dataset
	*/
	public static Horizon create(URI uri)
	{
		// No encoder for the URI means no name can be read, so create returns null rather than an
		// unnamed Horizon.
		URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
		if(encoder == null)
			return null;
		String horizonName = encoder.getDataName(uri);
		return (new Horizon(horizonName));
	}


	/**
	Prefer the Horizon.create() method
	@param horizonName	Name of the horizon
	*/
	public Horizon(String horizonName)
	{
		// This constructor does not pass a URI to GeoModel, unlike Horizon(URI).
		sampleSetTable_ = new Hashtable();
		setHorizonName(horizonName);
	};


	/**
	Prefer the Horizon.create() method
	@param uri	   URI of the dataset/GeoModel
	*/
	public Horizon(URI uri) 
	{
		super(uri);
		sampleSetTable_ = new Hashtable();
		URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
		// Without an encoder the Horizon is still built, but getHorizonName returns null.
		if(encoder != null)
			setHorizonName(encoder.getDataName(uri));
	}


	/**
	Get horizon name
	@return the horizon name
	*/
	public String getHorizonName()
	{
		return geological_evt_name_;
	}


	/**
	Set horizon name
	@param horizonName the horizon name
	*/
	private void setHorizonName(String horizonName)
	{
		geological_evt_name_ = horizonName;
	}



	/**
	Get a child of this horizon, or a new unregistered one if none is recorded for the URI
	@param s URI of the child
	@return a child of this horizon
	*/
	public HorizonData getSampleSet(URI s)
	{
		// A miss returns a fresh HorizonData that is not put in the table; callers must pass it to
		// addSampleSet to keep it, or a second call for the same URI yields a different object.
		if(sampleSetTable_.containsKey(s))
			return (HorizonData)sampleSetTable_.get(s);
		else {
			return createSubSet(s);
		}
	}


	/**
	Add a horizon data
	@param s URI of the child
	@param subset the horizon data to record
	@return the recorded horizon data
	*/
	public HorizonData addSampleSet(URI s, HorizonData subset)
	{
		// A repeated URI replaces the earlier entry; Hashtable rejects a null URI or null subset
		// with NullPointerException.
		sampleSetTable_.put(s, subset);
		return subset;
	}


	/**
	Implements GeoModel.accept in a silent way.
	A Horizon refuses all other types of GeoData
	*/
	protected boolean accept(GeoData o)
	{
		// Overload choice is by static type, so a HorizonData passed as GeoData lands here and is
		// refused.
		return false;
	}


	/**
	Implements GeoModel.accept in a silent way.
	HorizonData is acceptable in a Horizon
	@param g	horizon data object
	@return true
	*/
	protected boolean accept(HorizonData g)
	{
		return true;
	}

}
