package ru.telbeza.core.business.common.data;

import java.io.Serializable;

import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.component.propertyeditors.DataStructureEditor;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.MetaDataManager;

/**
 * MetaData, моделирующая SampleSet capacities.
 * A set of specific-purposes getters are provided,
 * so that it can be used without explicit reference to the underlying data properties.
 * !! - данный класс Serializable!
 */
public class SampleSetMetaData extends MetaData implements Serializable {

	/**
	 * Constant key for defining Data Structure.
	 */
	public static final String STRUCTURE_KEY = "Data structure";

	static {
		// Registers the property type once, when the class loads, before any instance sets
		// STRUCTURE_KEY.
		MetaDataManager.getInstance().registerProperty(STRUCTURE_KEY, DataStructureEditor.DATA_STRUCTURE_TYPE);
	}

	/**
	 * Empty constructor.
	 */
	public SampleSetMetaData() {
		super();
	}

	/**
	 * Principal constructor : initialize the meta-data from the given DataStructure.
	 */
	public SampleSetMetaData( DataStructure struct) {
		super();
		setProperty(STRUCTURE_KEY, struct);
	}

	/**
	 * Returns the number of fields contained in the data structure.
	 */
	public int getNbFields() {
		return getDataStructure().getNbFields();
	}

	/**
	 * Return an array containing the values relative to the keys name, used inside the linked SampleSet.
	 */
	public String[] getKeyNames() {
		int n = getDataStructure().getGeometricKeyCount();

		// The geometric keys are taken to be the first n fields of the structure.
		String result[] = new String[n];

		for( int i = 0; i < n; i++) {
			result[i] = getDataStructure().getField(i).getName();
		}

		return result;
	}

	/**
	 * Return an array containing the legacy names relative to the keys, used inside the linked SampleSet.
	 */
	public String[] getKeyLegacyNames() {
		int n = getDataStructure().getGeometricKeyCount();

		String result[] = new String[n];

		for( int i = 0; i < n; i++) {
			result[i] = getDataStructure().getField(i).getLegacyName();
		}

		return result;
	}

	/**
	 * Return the number of data attributes inside the linked SampleSet.
	 */
	public int getNbAttributes() {
		return getDataStructure().getAttributeCount();
	}

	/**
	 * Return the number of keys used to define the geometry inside the linked SampleSet.
	 */
	public int getNbKeys() {
		return getDataStructure().getGeometricKeyCount();
	}

	public DataStructure getDataStructure() {
		// Null when the property was never set, as with the empty constructor, so the getters
		// above would then throw.
		return (DataStructure)getProperty(STRUCTURE_KEY);
	}

}
