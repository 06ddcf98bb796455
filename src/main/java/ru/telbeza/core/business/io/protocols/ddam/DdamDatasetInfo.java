package ru.telbeza.core.business.io.protocols.ddam;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * <code> DdamDatasetInfo </code> stores information relative to a DDAM
 * dataset.
 */
public class DdamDatasetInfo{
	private static final Logger LOGGER = Logger.getLogger(DdamDatasetInfo.class);

	private int nbElements_=0;

	/**
	 * Data structure which stores informations relative to this ddam
	 * <code>Dataset</code>.
	 */
	DataStructure data_structure_;
	private SampleSetMetaData metaData_;

	private ArrayList m_headers;


	protected String _project;
	protected String _ident;
	protected String _version;
	protected String _site;
	protected String _host;
	protected String _sort="";
	protected String _where="";
	/**
	 * Zero for both times means no time window has been set.
	 */
	protected int _startTime=0, _endTime=0;
	protected int  nb_samples=0;

	private int m_desc = 0;

	/**
	 * Default constructor
	 */
	public DdamDatasetInfo() {
		data_structure_ = new DataStructure();
		metaData_ = new SampleSetMetaData();
	}

	/**
	 * This class contains information relative to the properties, attributes
	 * and geographic keys defined by a
	 * <code> DataStructure </code> object.
	 * Returns a pointer to the
	 * <code> DataStructure </code> instance describing this dataset
	 */
	public DataStructure getDataStructure(){
		return data_structure_;
	}

	/**
	 * Returns the property whose key is given as argument by string form.
	 */
	public String getProperty(String name) {
		// The cast requires the stored metadata value to be a String or null.
		return (String) metaData_.getProperty(name);
	}

	/**
	 * Sets the property whose key is given as argument to the value given
	 * in string form.
	 */
 public void setProperty(String name, String value) {
  metaData_.setProperty(name, value);
 }

	/**
	 * Returns the total number of keys and attributes contained within the
	 * structure.
	 */
	public int getNbKeysAndAttributes(){
		return data_structure_.getNbFields();
	}

	public int getGeometricNbKeys(){
		return data_structure_.getGeometricKeyCount();
	}



	/**
	 * Has no effect; the count is always derived from the data structure.
	 */
	public void setNbKeysAndAttributes(int nbAttributes){
	}

	public AttributeDesc[] getAttributes(){
		return data_structure_.getFields();
	}

	public AttributeDesc[] getGeometricKeys(){
    return data_structure_.getGeometricKeyFields();
	}

  public void setHeaders(ArrayList headers){
		m_headers = headers;
	}

	public ArrayList getHeaders(){
		return m_headers;
	}

	/**
	 *	Gives the number of elements in the catalog.
	 */
	public int getNbElements(){
		return nbElements_;
	}

	/**
	 *	Sets the number of elements in the catalog.
	 */
	public void setNbElements (int nbElements) {
		nbElements_ = nbElements;
	}

	public void setProject(String projname){
		_project = projname;
	}

	public String getProject(){
		return _project;
	}

	public void setIdent(String idname){
		_ident = idname;
	}

	public String getIdent(){
		return _ident;
	}

	public void setVersion(String versname){
		_version = versname;
	}

	public String getVersion(){
		return _version;
	}

	public void setNbSamples(int samples){
		nb_samples=samples;
		}

	public int getNbSamples(){
		return nb_samples;
	}
	public void setDesc(int desc){
		m_desc=desc;
	}

	public int getDesc(){
		return m_desc;
	}

	/**
	 * The second argument is stored as the where clause returned by getWhereCommand.
	 */
	public void setSelection(String srt, String where){
		_sort = srt;
		_where = where;
	}

	public String getSortCommand(){
		return _sort;
	}

	public String getWhereCommand(){
		return _where;
	}

	public void setTimeWindow(int start, int end){
		_startTime = start;
		_endTime = end;
	}

	public int getStartTime(){
		return _startTime;
	}

	public int getEndTime(){
		return _endTime;
	}

	public String getDefaultLabel(){
		// With a null field the label contains the text "null", for example "null/1/A".
		return (_project + '/' + _version + '/' + _ident);
	}

	public void addAttributeName(String name, int type)
	{
		LOGGER.debug("addAttributeName with the name: " +name);
            AttributeDesc attr_desc = data_structure_.getField(name);

       //To complete to cover all possible attributes
            if(attr_desc == null )
            {
                 // Type codes: 1 is int, 2 is float, 3 is double; any other code is stored as int.
                 if(type == 1) //integer
                    data_structure_.addAttribute(name, int.class);
                else if(type == 2) //float
                    data_structure_.addAttribute(name, float.class);
                else if (type == 3) //double
                    data_structure_.addAttribute(name, double.class);
                else
                    data_structure_.addAttribute(name, int.class); //unknown types default to int

            }
	}

	public void addKeyAttributeName(String name, int type){
		AttributeDesc attr_desc = data_structure_.getField(name);
		LOGGER.debug("addKeyAttributeName with the name: " +name);
         //To complete to cover all possible attributes
             if(attr_desc == null )data_structure_.addGeometricKey(name, name);


	}
}
