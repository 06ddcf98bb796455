package ru.telbeza.core.business.model;

import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry0D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDescConstraint;
import ru.telbeza.core.business.common.data.structure.DataStructureConstraint;
import ru.telbeza.core.business.model.surveygrid.SurveyGridData;

/**
 * Builds an empty GeoData carrying one placeholder sample whose buffers follow the given attribute
 * list.
 */
public class GeoDataFactory {
	private static final Logger LOGGER =
		Logger.getLogger(GeoDataFactory.class);

	public static GeoData createGeoDataFromType(String version, String ident,
		String dataName, String businessType, String domain, int nbKey,
		List<AttributeDescConstraint> attDescConstList) {
		
		// "SGD" returns a SurveyGridData with no sample and ignores domain, nbKey and the
		// attribute list.
		if (businessType.equals("SGD")) {
			SurveyGridData data = new SurveyGridData(ident, version);
			data.setDataName(dataName);
			return data;
		}
		SampleSetData data = new SampleSetData(version, ident, domain);
		data.setDataName(dataName);
		data.setType(businessType);
		Geometry geom = null;
		int j = 0;
		DataStructureConstraint domainConstraint = DataDictionary.getDomainsDataStructure(domain);
		BufferI keyBuf = null;
		// Only nbKey values 0, 1 and 2 choose a geometry; any other value leaves geom null and j
		// at 0, so every column becomes an attribute buffer.
		if (nbKey == 0) { // pas de colonne pour une key : Geometry0D
			geom = new Geometry0D();
		} else if (nbKey == 1) { // Geometry 1D
			Class attrType = domainConstraint.getAttributesDescConstraint()[0].getAttributeDesc().getType();
			// The key type is read from the domain structure, but key names and types come from
			// attDescConstList, so both are assumed to list the key columns first in the same
			// order.
			if (!(attrType.equals(int.class) || attrType.equals(long.class))) { // si une seule key mais pas int ou long n'en tiens pas compte car considere comme attribut et on utilise geometry0d
				geom = new Geometry0D();
			} else {
				if (attrType.equals(int.class)) {
					geom = new IrregularGeometry1D(new int[1]);
				}else{
					geom = new IrregularGeometry1D(new long[1]);
				}
				// Set le keyName
				((IrregularGeometry1D)geom).setKeyName(attDescConstList.get(0).getAttributeDesc().getName());
				((IrregularGeometry1D)geom).setAttributeType(attDescConstList.get(0).getAttributeDesc().getAttrType());
				// j counts the leading columns consumed as keys; the attribute loop below starts
				// after them.
				j++;
			}
		} else if (nbKey == 2) { // Geometry 2D si geometry1d ou 0D two much
			// pos stays -1 unless exactly one column qualifies, and is only read when j ends at 1.
			int pos = -1;
			Class attrType = domainConstraint.getAttributesDescConstraint()[0].getAttributeDesc().getType();
			if (attrType.equals(int.class) || attrType.equals(long.class)) {
				pos = 0;
				j++;
			}
			attrType = domainConstraint.getAttributesDescConstraint()[1].getAttributeDesc().getType();
			if (attrType.equals(int.class) || attrType.equals(long.class)) {
				if (j == 0) {
					pos = 1; // on sait une seule est un int ou long 
				}
				j++;
			}
			if (j == 2) { // si les deux valeurs key sont des int (a revoir si on a plus de deux valeurs)
				// Both keys are built with long arrays when either key column is long.
				if (attrType.equals(long.class) || domainConstraint.getAttributesDescConstraint()[0].getAttributeDesc().getType().equals(long.class)) {
					geom = new IrregularGeometry2D(new long[1], new long[1]);
				} else {
					geom = new IrregularGeometry2D(new int[1], new int[1]);
				}
				// Set les keyName
				((IrregularGeometry2D)geom).setKeyNames(attDescConstList.get(0).getAttributeDesc().getName(),
					attDescConstList.get(1).getAttributeDesc().getName());
				((IrregularGeometry2D)geom).setAttributeTypeKeys(attDescConstList.get(0).getAttributeDesc().getAttrType(), 
					attDescConstList.get(1).getAttributeDesc().getAttrType());
			} else if (j == 1) { // si une des valeurs key est un int ou long mais pas l'autre (geometry 1D)
				// Built with an int or long array following the chosen key column's type.
				attrType = domainConstraint.getAttributesDescConstraint()[pos].getAttributeDesc().getType();
				if (attrType.equals(long.class)) {
					geom = new IrregularGeometry1D(new long[1]);
				} else {
					geom = new IrregularGeometry1D(new int[1]);
				}
				((IrregularGeometry1D)geom).setKeyName(attDescConstList.get(pos).getAttributeDesc().getName());
				((IrregularGeometry1D)geom).setAttributeType(attDescConstList.get(pos).getAttributeDesc().getAttrType());
				// With pos 1 the first column is not a key but still needs a buffer; it is added
				// up front and j moves to 2 so the loop skips both leading columns. With pos 0, j
				// stays 1 and the loop covers the second column.
				if (pos == 1) {// deuxieme colonne est celle utilise pour la key ajouter la premiere dans les attributs
					keyBuf = new Buffer(attDescConstList.get(0).getAttributeDesc(), 1);
					j++;
				}
			} else { // si key ni int ni long prend geometry0D
				geom = new Geometry0D();
			}
		}

		// The first-column buffer goes in before the others so column order matches
		// attDescConstList.
		BufferSet bufMap = new BufferArray();
		if (keyBuf != null) {
			bufMap.addBuffer(keyBuf);
		}
		// Example: nbKey 2, only the second column is int, 5 columns: column 0 is kept as keyBuf
		// and the loop adds columns 2 to 4.
		for (int i = j; i < attDescConstList.size(); i++) {
			BufferI buf = new Buffer(attDescConstList.get(i).getAttributeDesc(), 1);
			bufMap.addBuffer(buf);
		}
		Sample sample = new Sample(bufMap, geom);
		try {
			data.addSample(sample);
		} catch (DataConsistencyException e) {
			// Callers get null, not an exception, when the sample is rejected.
			LOGGER.error("Cannot create data", e);
			return null;
		}
		return data;
	}
}
