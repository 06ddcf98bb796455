/*
 * Collects the layout of one Tango dataset as it is reported: attributes and geometric keys in a
 * DataStructure, an element count, string metadata, and min/max statistics per attribute.
 * Attributes and keys are added by name and a name already present is skipped, so repeated reports
 * do not add a second field. Statistics look the attribute up by name, so addAttributeName or
 * addKeyAttributeName should come before addStatisticOnAttribute for that name.
 */
package ru.telbeza.core.business.io.protocols.tango;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.protocols.xps.Statistics;

public class TangoDatasetInfo {
	private static final Logger LOGGER = Logger.getLogger(TangoDatasetInfo.class);

	private int nbElements_;

	DataStructure data_structure_ = new DataStructure();

	TangoStatistics statistics_;

	private SampleSetMetaData metaData_;

	public TangoDatasetInfo() {
		super();
		// Metadata and statistics exist from construction, so the getters and setters never meet a
		// null holder.
		metaData_ = new SampleSetMetaData();
		statistics_ = new TangoStatistics();
	}

	public DataStructure getDataStructure() {
		return data_structure_;
	}

	public TangoStatistics getTangoStatistics() {
		return statistics_;
	}

	/**
	 * @param name
	 *            the name of the property
	 * @return the value of the property
	 */
	public String getProperty(String name) {
		return (String) metaData_.getProperty(name);
	}

	/**
	 * @param name
	 *            the name of the property
	 * @param value
	 *            the set value of the property
	 */
	public void setProperty(String name, String value) {
		metaData_.setProperty(name, value);
	}

	public int getNbKeysAndAttributes() {
		return data_structure_.getNbFields();
	}
	
	public int getGeometricNbKeys() {
		return data_structure_.getGeometricKeyCount();
	}

	public void setNbKeysAndAttributes(int nb) {
		// the count is taken from the data structure
	}

	public AttributeDesc[] getAttributes() {
		return data_structure_.getFields();
	}
	
	public AttributeDesc[] getGeometricKeys() {
		return data_structure_.getGeometricKeyFields();
	}

	public int getNbElements() {
		return nbElements_;
	}

	public void setNbElements(int nb) {
		nbElements_ = nb;
	}

	public void addAttributeName(String name, int type) {
		AttributeDesc attr_desc;
		LOGGER.debug("addAttributeName with the name: " + name);
		attr_desc = data_structure_.getField(name);
		if (attr_desc == null) {
			// native type codes: 1 = bool, 2 = real, 3 = double real
			if (type == 1) {
				data_structure_.addAttribute(name, int.class);
			} else if (type == 2) {
				data_structure_.addAttribute(name, float.class);
			} else if (type == 3) {
				data_structure_.addAttribute(name, double.class);
			} else {
				// Any other code also falls back to int, so for example type 7 gives an int
				// attribute.
				data_structure_.addAttribute(name, int.class);
			}
		}
	}

	public void addKeyAttributeName(String name, int type) {
		AttributeDesc attr_desc;
		attr_desc = data_structure_.getField(name);
		LOGGER.debug("addKeyAttributeName with the name: " + name);
		if (attr_desc == null) {
			// The key name is passed as both arguments of addGeometricKey.
			data_structure_.addGeometricKey(name, name);
		}
	}

	public void addStatisticOnAttribute(String name, float min, float max) {
		Statistics s;
		AttributeDesc attr_desc;
		getAttributes();
		// If no field has this name, the lookup gives null and that null is what the statistics
		// are stored under.
		attr_desc = getDataStructure().getField(name);
		s = new Statistics();
		// The min and max floats are stored under "Minimum Value" and "Maximum Value".
		s.setProperty("Minimum Value", min);
		s.setProperty("Maximum Value", max);
		statistics_.addStatistics(attr_desc, s);
	}

	public String getAttributeName(int index) {
		// The index is a field position in the data structure, the counterpart of
		// getRangeAttributeName, which turns a name into its index.
		return data_structure_.getField(index).getName();
	}

	public Class getTangoCodeOFAttribute(int index) {
		return data_structure_.getField(index).getType();
	}

	public int getRangeAttributeName(String name) {
		return data_structure_.getAttributeIndex(name);
	}

}
