/*
 * Holds the trace layout of a seismic sample set: trace count, samples per trace, sample rate and
 * size, blocking and record sizes, and data format. Each setter only stores its value and each
 * getter returns it as stored, so no field is checked or derived from another; unset numbers read
 * as zero, the flag as false and the format as null.
 */
package ru.telbeza.core.business.model.seismic;

import java.util.Hashtable;

import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.seismic.GaiaStandardFormat;
import ru.telbeza.core.business.common.data.structure.DataStructure;

public class SeismicMetaData  extends SampleSetMetaData
{
	double sample_rate_;
	boolean samples_per_trace_is_constant_;
	int samples_per_trace_;
	int blocking_factor_;
	int block_length_;
	int recordLength_;
	int sample_size_;
	/**
	 * Integer format code, kept apart from the GaiaStandardFormat in dataFormat; setting one
	 * leaves the other unchanged.
	 */
	int data_format_;
	int nb_traces_;
	public GaiaStandardFormat dataFormat;
	
	/**
	 * Created once per instance and returned as is by getHeaderValues, so callers fill and read
	 * this same table.
	 */
	private Hashtable headers_=new Hashtable();

	public Hashtable getHeaderValues(){
		return headers_;
	}



	public void setNbTraces(int nbTraces)
	{
		this.nb_traces_=nbTraces;
	}

	public void setDataFormat(int data_format)
	{
		this.data_format_=data_format;
	}

	public void setConstantSamplesPerTrace (boolean status)
	{
		this.samples_per_trace_is_constant_ = status;
	}

	public void setSamplesPerTrace (int samples_per_trace)
	{
		this.samples_per_trace_ = samples_per_trace;
	}	
	
	public void setSampleRate (double sample_rate)
	{
		this.sample_rate_ = sample_rate;
	}
	
	public void setBlockLength(int blockLength)
	{
		this.block_length_ = blockLength;
	}
	
	public void setSampleSize(int sampleSize)
	{
		this.sample_size_ = sampleSize;
	}
	
	public void setBlockingFactor(int blockingFactor)
	{
		this.blocking_factor_ = blockingFactor;
	}
		
	public void setRecordLength(int recordLength)
	{
		recordLength_ = recordLength;
	}

	public int getRecordLength()
	{
		return recordLength_;
	}

	public int getSamplesPerTrace ()
	{
		return samples_per_trace_;
	}
	
	public int getNbTraces()
	{
		return nb_traces_;
	}

	public boolean getConstantSamplesPerTrace()
	{
		return samples_per_trace_is_constant_;
	}
	
	public double getSampleRate()
	{
		return sample_rate_;
	}
	
	public int getDataFormat()
	{
		return data_format_;
	}
	
	public int getSampleSize()
	{
		return sample_size_;
	}
	
	public int getBlockingFactor()
	{
		return blocking_factor_;
	}
	
	public int getBlockLength()
	{
		return block_length_;
	}
	
	//Data format
	public void setSeismicFormat(GaiaStandardFormat f)
	{
		dataFormat = f;
	}
	

	public GaiaStandardFormat getSeismicFormat()
	{
		return dataFormat;
	}
	
	
	/**
	 * Stored in the inherited property map under the key "Data structure"; there is no getter
	 * here, so readers look up that key.
	 */
	public void setDataStructure(DataStructure struct)
	{
		setProperty("Data structure", struct);	
	}
	
	
}
