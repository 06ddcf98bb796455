package ru.telbeza.core.business.io.protocols.wz;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * Cette classe permme de stocker dans une structure de donnée les
 * informations obtenues à partir d'un entête d'un dataset.
 *
 * On y trouve
 * - le nombre de seconde du fichier
 * - les legendes des attributs élémentaires
 * - les legendes des attributs utilisées comme clef
 * - la plage des valeurs que s'entendent ces clefs
 *
 */

public class WzDatasetInfo {

	private static final Logger LOGGER = Logger.getLogger(WzDatasetInfo.class);

	private int nbElements_ = 0;

    /**
     * Keys and attributes are held here; the counts and field lists below are read from it, not
     * from separate fields.
     */
    DataStructure data_structure_;
    private SampleSetMetaData metaData_;
	private ArrayList m_headers;

    /** Project name
	*/
	protected String _project;

	/** Type name
	*/
	protected String _ident;

	/** Version name
	*/
	protected String _version;

	/** Site name
	*/
	protected String _site;

	/** host name
	*/
	protected String _host;

	/** Sort key
	*/
	protected String _sort = ""; // Last keyword is the primary key

	/** Where clause
	*/
	protected String _where = "";

	/** Start time in seconds
	*/
	protected int _startTime = 0;

	/** End time in seconds
	*/
	protected int _endTime = 0;

	/** Nb of spl in dataset
	*/
	protected int nb_samples = 0;

	// Constructor
	public WzDatasetInfo()
	{
		super();

		// Both holders are created up front, so the getters never return null for them.
		data_structure_ = new DataStructure();
		metaData_ = new SampleSetMetaData();
	}

	/** Returns the data structure.
	 */
    public DataStructure getDataStructure() {
        return data_structure_;
    }

    public String getProperty(String propertyName) {
        // Values are stored as Strings through setProperty, so the cast assumes nothing else was
        // stored under that name.
        return (String) metaData_.getProperty(propertyName);
    }

    public void setProperty(String propertyName, String propertyValue) {
        metaData_.setProperty(propertyName, propertyValue);
    }



	/** Returns the total number of keys and attributes.
	 */
	public int getNbKeysAndAttributes()
	{
		return data_structure_.getNbFields();
	}

	/** Returns the number of geometric keys.
	 */
	public int getGeometricNbKeys()
	{
    	return data_structure_.getGeometricKeyCount();
	}

    /** Sets the total number of keys and attributes.
     */
	public void setNbKeysAndAttributes(int nbKeys)
	{
		// We don't use this
	}

	/** Returns the list of attributes and keys (but not key range).
	*/

	public AttributeDesc[] getAttributes()
	{
		return data_structure_.getFields();
	}

	/** Return keys attributes (X,Y,A,B)
	*/
	public AttributeDesc[] getGeometricKeys()
	{
		return data_structure_.getGeometricKeyFields();
	}

	/** Set the headers matrix read from file.
	*/
	public void setHeaders(ArrayList hdrs)
	{
		m_headers = hdrs;
	}

	/** Return the matrix headers.
	*/
	public ArrayList getHeaders()
	{
		return m_headers;
	}

	/** Return the number of elements in the dataset
	*/
	public int getNbElements() {
		return nbElements_;
	}

	/** Set the number of elements in the dataset
	*/
	public void setNbElements(int nb_element) {
		nbElements_ = nb_element;
	}

	/** Set the project name
	*/
	public void setProject(String projname) {
		_project = projname;
	}

	/** Return the project name
	*/
	public String getProject() {
		return _project;
	}

	/** Set the type name
	*/
	public void setIdent(String idname) {
		_ident = idname;
	}

	/** Return the type name
	*/
	public String getIdent() {
		return _ident;
	}
	/** Set the version name
    */
	public void setVersion(String versname) {
		_version = versname;
	}

	/** Return the version name
	*/
	public String getVersion() {
		return _version;
	}

	/** Set the number of sample in the dataset
	*/
	public void setNbSamples(int samples) {
		nb_samples = samples;
	}

	/** Get the number of sample in the dataset
	*/
	public int getNbSamples()
	{
		return nb_samples;
	}

	/** Desc ASC toggle
	*/
	private int m_desc = 0;

	/** Set DESC toggle
	*/
	public void setDesc(int desc)
	{
		m_desc = desc;
	}

	/** Get DESC toggle
	*/
	public int getDesc()
	{
		return m_desc;
	}

	/** Set sort and where clauses
	*/
	public void setSelection(String srt, String where) {
		_sort = srt;
		_where = where;
	}

	/** Return the sort clause
	*/
	public String getSortCommand(){
		return _sort;
	}

	/** Return the where clause
	*/
	public String getWhereCommand(){
		return _where;
	}

	/** Set the observation all along the load run
	*/
	public void setTimeWindow(int start, int end) {
		_startTime = start;
		_endTime = end;
	}

	/** Return the observation window , St time
	*/
	public int getStartTime(){
		return _startTime;
	}

	/** Return the observation window , End time
	*/
	public int getEndTime(){
		return _endTime;
	}

	/** get the data default label built with project/version/ident
	*/
	public String getDefaultLabel() {
		// A null part prints as "null"; for example project P1, version V2 and ident ID3 give
		// "P1/V2/ID3".
		return _project + "/" + _version + "/" + _ident;
	}

	/**
	 * Add a field in the dataset description if it does not already exist
	 */
	public void addAttributeName(String name, int type)
	{
		LOGGER.debug( "addAttributeName with the name: "+name );
        AttributeDesc attr_desc = data_structure_.getField(name);
        // Existing names are kept as they are, so a repeated name with a different type does not
        // change the field.
        if ( attr_desc == null )
        {
            // Type codes map as 1 to int, 2 to float and 3 to double; any other code falls back to
            // int.
            if (type == 1)
            {
                data_structure_.addAttribute(name, int.class);
            } else if (type == 2)
            {
                data_structure_.addAttribute(name, float.class);
            } else if (type == 3)
            {
                data_structure_.addAttribute(name, double.class);
            }
            else {
                // What to do here?
                data_structure_.addAttribute(name, int.class);
            }
        }
	}

	 /**
	 * Add a key field in the dataset description
	 */
	public void addKeyAttributeName(String name, int type)
	{
	    AttributeDesc attr_desc = data_structure_.getField(name);
		LOGGER.debug( "addKeyAttributeName with the name: "+name );
		// A key whose name is already a field is not added again; the name serves as both key name
		// and label.
		if ( attr_desc == null )
		{
			data_structure_.addGeometricKey(name, name);
		}
	}

}
