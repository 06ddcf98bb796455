package ru.telbeza.core.business.io.protocols.uds;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/** Codd-related routines for creating and managing dataset information */
public class UdsDatasetInfo {
	/** Manage log messages for this class */
	private static final Logger LOGGER = Logger.getLogger(UdsDatasetInfo.class);

	/** dataset number of elements */
	private int nbElements_ = 0;

	/** Dataset structure */
	final DataStructure data_structure_ = new DataStructure();

	/** Dataset properties */
	private final SampleSetMetaData metaData_ = new SampleSetMetaData();

	/** ordered attribute names */
	private ArrayList m_headers;

	/** uds project */
	protected String _project;

	/** uds ident */
	protected String _ident;

	/** uds version */
	protected String _version;

	/** uds sort command */
	protected String _sort = "";

	/** uds "where" command */
	protected String _where = "";

	/** dataset start time */
	protected int _startTime = 0;

	/** dataset end time */
	protected int _endTime = 0;

	/** dataset samples */
	protected int nb_samples = 0;

	/**
	 * descending ordering i.e. UDS "desc"
	 */
	private int m_desc = 0;

	public UdsDatasetInfo() {}

	/**
	 * The structure is returned as is, so callers change this dataset's fields directly.
	 */
	public DataStructure getDataStructure() { return data_structure_; }

	/**
	 * Get a named property from the dataset information
	 * 
	 * @param name
	 *            the name of the property
	 * @return a string containing the property's value
	 */
	public String getProperty(final String name) {
		// The stored value is cast to String, so a metadata property set to another type elsewhere
		// fails here.
		return (String) metaData_.getProperty(name);
	}

	public void setProperty(final String name, final String value) {
		metaData_.setProperty(name, value);
	}

	/**
	 * Get the number of keys & attributes
	 * 
	 * @return the number of keys & attributes
	 */
	public int getNbKeysAndAttributes() {
		return data_structure_.getNbFields();
	}

	/**
	 * Counts only geometric keys, which is a subset of the fields counted by
	 * getNbKeysAndAttributes.
	 */
	public int getGeometricNbKeys() {
		return data_structure_.getGeometricKeyCount();
	}

	/**
	 * Set the number of keys & attributes; does nothing.
	 * 
	 * @param nbAttributes required default value
	 */
	public void setNbKeysAndAttributes(final int nbAttributes) {
	}

	/**
	 * Get the attribute descriptions
	 * 
	 * @return an array of attribute descriptions
	 */
	public AttributeDesc[] getAttributes() {
		return data_structure_.getFields();
	}

	/** Retourne les champs de géométrie */
	public AttributeDesc[] getGeometricKeys() {
		return data_structure_.getGeometricKeyFields();
	}

	/**
	 * Set the attribute names
	 * 
	 * @param headers
	 *            list of attribute names
	 */
	public void setHeaders(final ArrayList headers) {
		// The list is stored as given, not copied, so later changes by the caller show through
		// getHeaders.
		m_headers = headers;
	}

	/**
	 * Get the attribute names
	 * 
	 * @return a list of attribute names
	 */
	public ArrayList getHeaders() {
		return m_headers;
	}

	/**
	 * Get the number of elements (i.e. size)
	 * 
	 * @return the number of elements
	 */
	public int getNbElements() {
		return nbElements_;
	}

	/**
	 * Set the number of elements (i.e. size)
	 * 
	 * @param nbElements
	 *            the number of elements
	 */
	public void setNbElements(final int nbElements) {
		this.nbElements_ = nbElements;
	}

	/**
	 * Set the project name
	 * 
	 * @param projname
	 *            is the new project name
	 */
	public void setProject(final String projname) {
		_project = projname;
	}

	/**
	 * Get the project name
	 * 
	 * @return the project name
	 */
	public String getProject() {
		return _project;
	}

	/**
	 * Set the ident name
	 * 
	 * @param idname
	 *            is the new ident name
	 */
	public void setIdent(final String idname) {
		_ident = idname;
	}

	/**
	 * Get the ident name
	 * 
	 * @return the ident name
	 */
	public String getIdent() {
		return _ident;
	}

	/**
	 * Set the version name
	 * 
	 * @param versname
	 *            is the new version name
	 */
	public void setVersion(final String versname) {
		_version = versname;
	}

	/**
	 * Get the version name
	 * 
	 * @return the version name
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * Set the number of samples per record
	 * 
	 * @param samples
	 *            is the number of samples per record
	 */
	public void setNbSamples(final int samples) {
		nb_samples = samples;
	}

	/**
	 * Get the number of samples per record
	 * 
	 * @return the number of samples per record
	 */
	public int getNbSamples() {
		return nb_samples;
	}

	/**
	 * Sets the ascending/descending order.
	 * 
	 * @param desc
	 *            the descending ordering value (UDS "desc")
	 */
	public void setDesc(final int desc) {
		m_desc = desc;
	}

	/**
	 * Gets the descending ordering (UDS "desc")
	 * 
	 * @return the descending ordering value
	 */
	public int getDesc() {
		return m_desc;
	}

	/**
	 * Set the selection where and sort commands
	 * 
	 * @param sort
	 *            is the UDS sort command for the dataset
	 * @param where
	 *            is the UDS select (where) command for the dataset
	 */
	public void setSelection(final String sort, final String where) {
		// Both commands are replaced together; passing null replaces the empty-string defaults
		// with null.
		_sort = sort;
		_where = where;
	}

	/**
	 * Get the dataset sort command
	 * 
	 * @return the dataset sort command
	 */
	public String getSortCommand() {
		return _sort;
	}

	/**
	 * Get the dataset select command
	 * 
	 * @return the dataset select command
	 */
	public String getWhereCommand() {
		return _where;
	}

	/**
	 * Set the dataset time window
	 */
	public void setTimeWindow(final int start, final int end) {
		// No check that start is before end; both times are stored as given.
		_startTime = start; // start time
		_endTime = end; // end time
	}

	/**
	 * Get the start of the dataset time window
	 * 
	 * @return the start of dataset time window
	 */
	public int getStartTime() {
		return _startTime;
	}

	/**
	 * Get the end of the dataset time window
	 * 
	 * @return the end of the dataset time window
	 */
	public int getEndTime() {
		return _endTime;
	}

	/**
	 * Get the dataset's default label
	 * 
	 * @return the dataset's default label
	 */
	public String getDefaultLabel() {
		// Label is project, version and ident joined by slashes; unset parts appear as "null",
		// e.g. "p/null/id".
		return _project + "/" + _version + "/" + _ident;
	}

	/**
	 * Add an attribute to the dataset attribute list
	 * 
	 * @param name
	 *            the attribute name to add
	 */
	public void addAttributeName(final String name, final Class<?> type) {
		LOGGER.debug("addAttributeName with the name: " + name);
		// An existing field of the same name, key or attribute, blocks the addition, so a repeated
		// name keeps its first type.
		final AttributeDesc attrDesc = data_structure_.getField(name);
		if (attrDesc == null) {
			data_structure_.addAttribute(name, type);
		}
	}

	/**
	 * Add a key attribute to the dataset key attribute list
	 * 
	 * @param name
	 *            the attribute name to add
	 */
	public void addKeyAttributeName(final String name) {
		// The lookup covers all fields, so a name already present as a plain attribute is not
		// added again as a geometric key.
		final AttributeDesc attrDesc = data_structure_.getField(name);
		LOGGER.debug("addKeyAttributeName with the name: " + name);
		if (attrDesc == null) {
			// The name is passed as both arguments, so the key's two names are always the same
			// here.
			data_structure_.addGeometricKey(name, name);
		}
	}

}
