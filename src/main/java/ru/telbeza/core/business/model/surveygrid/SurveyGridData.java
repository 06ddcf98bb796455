package ru.telbeza.core.business.model.surveygrid;

import java.net.URI;

import ru.telbeza.core.business.model.ParameterSetData;

/**
* SurveyGridData is a ParameterSet extension designed to handle
* specific 'Survey Grid' elements to be used in the context of data
* loading or display
*/
public final class SurveyGridData extends ParameterSetData
{

/**
* =======================
* Survey Grid
* =======================
* XOR		: X0 Origin
* YOR 		: Y0 Origin
* AZX,AZY	: Orientation 
* DX,DY		: Line spacing
* FCRL
* LCRL
* FINL
* LINL
*/
	public SurveyGridData(String format, String application_name)
	{
		// The set name is always "ANY" for this constructor.
		super(format,application_name, "ANY");
		setType("SGD");
		// initData must run after construction so every getter finds a boxed value; without it the
		// unboxing casts hit null.
		initData();					
	}


	public SurveyGridData(URI uri)
	{
		super(uri);
		setType("SGD");
		initData();					
	}


	public double getXOR()
	{
		// Cast must match the type stored by initData; setting "XOR" to a non-Double later makes
		// this throw ClassCastException.
		return (((Double)getParameter("XOR")).doubleValue());
	}


	public double getYOR()
	{
		return (((Double)getParameter("YOR")).doubleValue());
	}
	
	
	public double getAZX()
	{
		return (((Double)getParameter("AZX")).doubleValue());
	}


	public double getAZY()
	{
		return (((Double)getParameter("AZY")).doubleValue());
	}


	public float getDX()
	{
		// DX and DY are stored as Float, not Double, so they must be set with Float values.
		return (((Float)getParameter("DX")).floatValue());
	}


	public float getDY()
	{
		return (((Float)getParameter("DY")).floatValue());
	}



	public int getFCRL()
	{
		// Line bounds are Integer; all four start at 0 until set.
		return (((Integer)getParameter("FCRL")).intValue());
	}

	
	public int getLCRL()
	{
		return (((Integer)getParameter("LCRL")).intValue());
	}	

	
	public int getFINL()
	{
		return (((Integer)getParameter("FINL")).intValue());
	}

	
	public int getLINL()
	{
		return (((Integer)getParameter("LINL")).intValue());
	}	
	
	
	
	private void initData()
	{
		// Defaults are zero for every entry, so an unset grid reads as origin 0,0 with zero
		// spacing.
		setParameter("XOR", Double.valueOf(0));
		setParameter("YOR", Double.valueOf(0));
		setParameter("AZX", Double.valueOf(0));
		setParameter("AZY", Double.valueOf(0));
		setParameter("DX",  Float.valueOf(0));	
		setParameter("DY",  Float.valueOf(0));
		setParameter("FCRL",Integer.valueOf(0));
		setParameter("LCRL",Integer.valueOf(0));
		setParameter("FINL",Integer.valueOf(0));
		setParameter("LINL",Integer.valueOf(0));
	}
	
}
