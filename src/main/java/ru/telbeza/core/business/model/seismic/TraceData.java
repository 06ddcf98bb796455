package ru.telbeza.core.business.model.seismic;

import java.io.Serializable;
import java.util.HashMap;

public class TraceData implements Serializable{

	
	/**
	 * Fixed so serialized traces stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 154297452687415574L;
	
	private float[] samples;
	private HashMap<String,Serializable> headers;

	/**
	 * Constructor : creates a TraceData object with samples and headers 
	 * @param data Array of samples
	 * @param headers Trace headers object  (header name, value)
	 */
	public TraceData(float[] data , HashMap<String,Serializable> headers ) {
		// Array and map are kept as passed, not copied, so later changes by the caller show
		// through.
		this.samples = data;
		this.headers = headers;
	}
	
	/**
	 * Constructor : creates a TraceData object
	 * @param data Array of samples
	 */
	public TraceData(float[] data ) {
		this.samples = data;
		// Headers are null, not empty, for a samples-only trace; callers of getHeaders must check.
		this.headers = null;
	}

	/**
	 * Constructor : creates a TraceData object
	 * @param headers Trace headers object  (header name, value)
	 */
	public TraceData(HashMap<String,Serializable> headers ) {
		// Samples are null for a headers-only trace; getTraceSamples returns null.
		this.samples = null;
		this.headers = headers;
	}
	/**
	 * @return the samples
	 */
	public float[] getTraceSamples() {
		return samples;
	}

	/**
	 * @return the headers
	 */
	public HashMap<String,Serializable> getHeaders() {
		return headers;
	}

	/**
	 * @param headers the headers to set
	 */
	public void setHeaders(HashMap<String,Serializable> headers) {
		this.headers = headers;
	}

	/**
	 * @param samples the samples to set
	 */
	public void setTraceSamples(float[] samples) {
		this.samples = samples;
	}
	
	
	
	
	
}
