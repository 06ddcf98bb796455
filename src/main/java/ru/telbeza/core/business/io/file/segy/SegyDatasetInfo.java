/*
 * Collects a dataset description in a SampleSetMetaData: a data structure stored under the "Data
 * structure" property, other named properties, and a separately held element count. The attribute
 * and geometric-key queries read through getDataStructure. The add methods append a field only
 * when its name is not yet present.
 */
package ru.telbeza.core.business.io.file.segy;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

public class SegyDatasetInfo {
	
	
	public static String SAMPLE_RATE="SampleRate";
	public static String LENGHT="Length";
	public static String FIRST_TIME="FirstTime";
	private final static Logger LOGGER = Logger
			.getLogger(SegyDatasetInfo.class);


	private int nbElements_ = 0;
	private SampleSetMetaData metaData_;

	public SegyDatasetInfo() {
		metaData_ = new SampleSetMetaData();
	}

	public DataStructure getDataStructure() {
		// With no stored structure, a new empty one is returned without being stored, so each such
		// call gets a separate instance and additions to it are not kept.
		return (DataStructure) metaData_.getProperty("Data structure") == null ? new DataStructure()
				: (DataStructure) metaData_.getProperty("Data structure");
	}

	public Object getProperty (String name) {
		return metaData_.getProperty(name);
	}

	public void setProperty(String name, Object value) {
		metaData_.setProperty(name, value);
	}

	public int getNbKeysAndAttributes() {
		return getDataStructure().getNbFields();
	}

	public int getGeometricNbKeys() {
		return getDataStructure().getGeometricKeyCount();
	}

	public void setNbKeysAndAttributes(int nbAttributes) {
	}

	public AttributeDesc[] getAttributes() {
		return getDataStructure().getFields();
	}

	public AttributeDesc[] getGeometricKeys() {
		return getDataStructure().getGeometricKeyFields();
	}

	public int getNbElements() {
		return nbElements_;
	}

	public void setNbElements(int nbElements) {
		nbElements_ = nbElements;
	}

	public void addAttributeName(String name, int type) {
		LOGGER.debug("addAttributeName with the name: "+ name);
		AttributeDesc attr_desc = getDataStructure().getField(name);
		if (attr_desc == null) {
			// Type codes: 1 gives int, 2 float and 3 double, and any other code falls back to int,
			// so 0 and 4 both add an int attribute.
			if (type==1)
		    	getDataStructure().addAttribute(name, int.class);
		     else if (type==2)
		    	getDataStructure().addAttribute(name, float.class);
		     else if (type==3)
			    getDataStructure().addAttribute(name, double.class);
		     else 
		    	 getDataStructure().addAttribute(name, int.class);	 
			
		}

	}

	public void addKeyAttributeName(String name, int type) {

		AttributeDesc attr_desc = getDataStructure().getField(name);
		LOGGER.debug("addKeyAttributeName with the name: "+ name);
		if (attr_desc == null) {

			// The name serves as both arguments; an existing field of that name, key or attribute,
			// skips the add.
			getDataStructure().addGeometricKey(name,name);

		}

	}
}
