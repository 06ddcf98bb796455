/*
 * Loads a data dictionary definition once, from a resource read into a GBeanI tree, into static
 * lookup tables. The tables hold attribute descriptions, parameters, attribute-set and domain
 * constraints, and the links from data type to domains, to attribute sets and to table names. The
 * static initializer calls loadData, so the tables are filled before any other static method runs,
 * and the isLoaded_ flag makes later calls return at once. Query methods read the maps through
 * composite keys joined with "|", and the *ListInfo methods turn their content into column buffers
 * with translated headers.
 */
package ru.telbeza.core.business.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.AttributeDescConstraint;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.common.data.structure.DataStructureConstraint;
import ru.telbeza.core.foundation.common.PrimitiveTypes;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.tools.datadictionary.IODataDictionary;
import ru.telbeza.utils.Translator;

public class DataDictionary {
	/**
	 * Set only as the last step of loadData, after every table is filled; it makes every later
	 * call to loadData return at once.
	 */
	private static boolean isLoaded_ = false;
	/**
	 * An empty array passed to List.toArray only to give the element type; because it has length
	 * zero, toArray allocates a new array of the list's size.
	 */
	private static AttributeDescConstraint[] ATT_DESC_CONST_ARRAY = new AttributeDescConstraint[0];
	/**
	 * Keyed by each description's getAttrType(); attribute-set and domain entries look
	 * descriptions up here by their ATT_KEY string.
	 */
	private static HashMap<String, AttributeDesc> attributes_ = new HashMap<String, AttributeDesc>();
	private static HashMap<String, DataStructureConstraint> attributeSetKeys_ = new HashMap<String, DataStructureConstraint>();
	private static HashMap<String, DataStructureConstraint> domainKeys_ = new HashMap<String, DataStructureConstraint>();
	private static HashMap<String, String> domainNames_ = new HashMap<String, String>();
	/**
	 * Data type key to its distinct domain keys, in order of first appearance in the
	 * DataType_Dom_Att rows.
	 */
	private static HashMap<String, List<String>> dataTypeDomainKeys_ = new HashMap<String, List<String>>();
	/**
	 * Key "dataType|domain" to the distinct attribute-set keys linked to that pair.
	 */
	private static HashMap<String, List<String>> dataTypeDomainAttSetKeys_ = new HashMap<String, List<String>>();
	/**
	 * Key "dataType|domain|attributeSet" to a table name; a later row with the same three keys
	 * replaces the earlier one.
	 */
	private static HashMap<String, String> dataTypeDomainAttSetTableNameKeys_ = new HashMap<String, String>();
	private static List<AttributeDesc> parameters_ = new ArrayList<AttributeDesc>();

	private static String version_;
	private static String date_;
	/**
	 * Sorted business type labels without the first label and without "Seismic"; this order sets
	 * the row order of getDataTypesListInfo.
	 */
	private static List<String> businessTypesLabels ;

	static {
		loadData();
	}
	public synchronized static void loadData() {
		if (isLoaded_) {
			return;
		}
		String[] labels = BusinessTypes.getTypeLabels();
		businessTypesLabels = new ArrayList<String>(Arrays.asList(labels));

		// The int argument selects List.remove(int), which removes by index, while the next call
		// removes by value.
		businessTypesLabels.remove(0);
		// Seismic is not listed
		businessTypesLabels.remove("Seismic");
		Collections.sort(businessTypesLabels);

		URL url = DataDictionary.class.getResource("resources/dataDictionary.def");
		GBeanI gbean = IODataDictionary.readDataDictionary(url);

		GBeanI infoGBean = gbean.getGBean("Informations");
		version_ = infoGBean.getString("Version");
		date_ = infoGBean.getString("Release Date");

		List<GBeanI> attributes = gbean.getList("Attributes");
		int nbAtt = attributes.size();
		for (int i = 0; i < nbAtt; i++) {
			GBeanI att = attributes.get(i);
			// A repeated key replaces the earlier description in attributes_, because the map is
			// keyed by the attribute type.
			AttributeDesc attDesc = new AttributeDesc(att.getString("ATT_FAMILY_KEY"), att
					.getString("ATT_NAME"), att.getString("ATT_KEY"), PrimitiveTypes
					.stringIgnoreCaseToType(att.getString("ATT_FORMAT")), att
					.getString("ATT_DIMENSION_KEY"), false, "");
			attributes_.put(attDesc.getAttrType(), attDesc);
		}
		// Parameters go into a list, so duplicates are kept and file order is preserved until
		// getParametersListInfo sorts them.
		List<GBeanI> ps = gbean.getList("Parameters");
		for (GBeanI p : ps) {
			AttributeDesc attDesc = new AttributeDesc(p.getString("ATT_FAMILY_KEY"), p
					.getString("ATT_NAME"), p.getString("ATT_KEY"), PrimitiveTypes
					.stringIgnoreCaseToType(p.getString("ATT_FORMAT")), p
					.getString("ATT_DIMENSION_KEY"), false, "");
			parameters_.add(attDesc);
		}

		List<GBeanI> attributeSet = gbean.getList("AttributesSet");
		int nbAttSet = attributeSet.size();
		for (int i = 0; i < nbAttSet; i++) {
			GBeanI attSet = attributeSet.get(i);
			DataStructureConstraint dsConstraint = new DataStructureConstraint();
			List<GBeanI> attSetkeys = attSet.getList("ATT_LIST");
			nbAtt = attSetkeys.size();
			for (int j = 0; j < nbAtt; j++) {
				GBeanI defAtt = attSetkeys.get(j);
				// Check if attributeDesc exist
				AttributeDesc attDesc = attributes_.get(defAtt.getString("ATT_KEY"));
				// An ATT_KEY with no description is skipped without error, so an attribute set can
				// hold fewer constraints than its ATT_LIST names.
				if (attDesc != null) {
					dsConstraint.addADConstraint(defAtt.getBoolean("MANDATORY"), attDesc
							.getAttrType(), false, attDesc.getName(), attDesc.getType());
				}
			}
			attributeSetKeys_.put(attSet.getString("ATT_SET_KEY"), dsConstraint);
		}
		List<GBeanI> domains = gbean.getList("Domains");
		int nbDom = domains.size();
		for (int i = 0; i < nbDom; i++) {
			GBeanI domain = domains.get(i);
			DataStructureConstraint dsConstraint = new DataStructureConstraint();
			List<String> attKeys = domain.getList("ATT_LIST");
			nbAtt = attKeys.size();
			for (int j = 0; j < nbAtt; j++) {
				String attKey = attKeys.get(j);
				// Unlike attribute sets, nothing is checked here: every domain ATT_LIST key must
				// already be in attributes_, or getAttrType is called on null and throws.
				AttributeDesc attDesc = attributes_.get(attKey);
				// Domain keys are always added as mandatory, and the third flag is true here,
				// where attribute sets pass false.
				dsConstraint.addADConstraint(true, attDesc.getAttrType(), true, attDesc
						.getName(), attDesc.getType());
			}
			String domainKey = domain.getString("DOMAIN_KEY");
			domainKeys_.put(domainKey, dsConstraint);
			domainNames_.put(domainKey, domain.getString("DOMAIN_NAME_KEY"));
		}

		// A single pass that groups consecutive rows. For the rows (T1,D1,A), (T1,D1,B),
		// (T1,D2,A), (T2,D1,C) it yields T1 with [D1,D2], T2 with [D1], and "T1|D1" with [A,B],
		// "T1|D2" with [A], "T2|D1" with [C]. Rows of one group must be adjacent: a group that
		// appears again later replaces the earlier entry under the same key.
		List<GBeanI> dtDomAtt = gbean.getList("DataType_Dom_Att");
		int nbLink = dtDomAtt.size();
		String oldDataType = null;
		String oldDomain = null;
		List<String> domainList = null;
		List<String> attSetList = new ArrayList<String>();
		for (int i = 0; i < nbLink; i++) {
			GBeanI link = dtDomAtt.get(i);
			String dataType = link.getString("DATA_TYPE_KEY");
			String domainKey = link.getString("DOMAIN_KEY");
			String attSetKey = link.getString("ATT_SET_KEY");
			if ((!dataType.equals(oldDataType)) || !domainKey.equals(oldDomain)) {
				// The list is empty only on the first row, so nothing is flushed before any group
				// has started.
				if (attSetList.size() > 0) {
					dataTypeDomainAttSetKeys_.put(oldDataType + "|" + oldDomain, attSetList);
					attSetList = new ArrayList<String>();
				}
			}
			if (!attSetList.contains(attSetKey)) {
				attSetList.add(attSetKey);
			}
			oldDomain = domainKey;
			// On the first row oldDataType is null, so equals returns false and domainList is
			// created before it is used below.
			if (!dataType.equals(oldDataType)) {
				if (oldDataType != null) {
					dataTypeDomainKeys_.put(oldDataType, domainList);
				}
				domainList = new ArrayList<String>();
				oldDataType = dataType;
			}
			if (!domainList.contains(domainKey)) {
				domainList.add(domainKey);
			}
		}
		// Requires at least one DataType_Dom_Att row; with none, domainList is still null at this
		// point.
		if (domainList.size() > 0) {
			dataTypeDomainKeys_.put(oldDataType, domainList);
		}
		// The last type and domain group is never flushed inside the loop, so these two puts store
		// it.
		if (attSetList.size() > 0) {
			dataTypeDomainAttSetKeys_.put(oldDataType + "|" + oldDomain, attSetList);
		}
		List<GBeanI> tyDomAttSetTN = gbean.getList("Table_Name_List");
		int nbTN = tyDomAttSetTN.size();
		for (int i = 0; i < nbTN; i++) {
			GBeanI link = tyDomAttSetTN.get(i);
			String dataType = link.getString("DATA_TYPE_KEY");
			String domainKey = link.getString("DOMAIN_KEY");
			String attSetKey = link.getString("ATT_SET_KEY");
			String tableName = link.getString("TABLE_NAME_KEY");
			dataTypeDomainAttSetTableNameKeys_.put(dataType + "|" + domainKey + "|" + attSetKey,
			        tableName);
		}

		isLoaded_ = true;

	}

	/**
	 * Returns null for an unknown data type; otherwise it returns the map's own list, so a caller
	 * that changes it changes the dictionary.
	 */
	public static List<String> getDomainsForDataType(String dataType) {
		return dataTypeDomainKeys_.get(dataType);
	}

	/**
	 * Each data type is added at most once, because of the break, when its domain list contains
	 * any of the given domains; the order follows HashMap iteration and is not defined.
	 */
	public static List<String> getDataTypesForDomain(List<String> domainL) {
		List<String> dataTypes = new ArrayList<String>();

		for (String dataType : dataTypeDomainKeys_.keySet()) {
			List<String> domainList = dataTypeDomainKeys_.get(dataType);
			for (String domain : domainL) {
				if (domainList.contains(domain)) {
					dataTypes.add(dataType);
					break;
				}
			}
		}
		return dataTypes;
	}

	public static List<String> getAttributeSetKeyForDataTypeDomain(String dataType, String domain) {
		return dataTypeDomainAttSetKeys_.get(dataType + "|" + domain);
	}

	/**
	 * Returns null when the pair has no link rows and the only candidate when there is one.
	 * Otherwise it returns the first set whose constraint count equals the array length and whose
	 * every attribute type is in the array, or "ANY" if none fits. For example, with A=[X,Y],
	 * B=[X,Z] and the keys {Z,X}, A fails on Y and B is returned.
	 */
	public static String getAttributeSetKey(String dataType, String domain, String[] attKeyArray) {
		List<String> attSetList = getAttributeSetKeyForDataTypeDomain(dataType, domain);
		if (attSetList == null)
			return null;

		// With a single candidate the given keys are not compared at all.
		if (attSetList.size() == 1)
			return attSetList.get(0);

		List<String> attKeyList = Arrays.asList(attKeyArray);
		for (String attSetKey : attSetList) {
			DataStructureConstraint dsC = attributeSetKeys_.get(attSetKey);
			List<AttributeDescConstraint> attDescConstArray = dsC.getAttributesDescConstraintList();
			boolean ok = true;
			if (attDescConstArray.size() == attKeyList.size()) {
				for (AttributeDescConstraint attdc : attDescConstArray) {
					String attType = attdc.getAttributeDesc().getAttrType();

					if (!attKeyList.contains(attType)) {
						ok = false;
						break;
					}
				}
				if (ok)
					return attSetKey;
			}
		}
		return "ANY";
	}

	public static boolean isAtLeastOneAttributeMandatory(String attributeSetKey) {
		// The key must name a loaded attribute set; for an unknown key dsConstraint is null and
		// the next call throws.
		DataStructureConstraint dsConstraint = attributeSetKeys_.get(attributeSetKey);
		int nb = dsConstraint.getNbFields();
		AttributeDescConstraint dfConstraint;
		for (int i = 0; i < nb; i++) {
			dfConstraint = dsConstraint.getADConstraint(i);
			if (dfConstraint.isMandatory()) {
				return true;
			}
		}
		return false;
	}

	public synchronized static AttributeDesc getAttributeDesc(String attType) {
		return attributes_.get(attType);
	}

	public static DataStructureConstraint getDomainsDataStructure(String domain) {
		return domainKeys_.get(domain);
	}

	public static DataStructureConstraint getAttributeSetStructure(String attributeSetkey) {
		return attributeSetKeys_.get(attributeSetkey);
	}

	public static String getTableName(String dataType, String domainKey, String attributeSetKey) {

		return dataTypeDomainAttSetTableNameKeys_.get(dataType + "|" + domainKey + "|"
		        + attributeSetKey);
	}

	public static String getDictionaryVersion() {
		return version_;
	}

	public static String getDictionaryReleaseDate() {
		return date_;
	}

	public static boolean checkData(GeoData data) {
		return true;
	}

	public static BufferSet getAttributesListInfo() {
		// Passes a copy of the map's values to the converter, which sorts the list it receives;
		// getParametersListInfo passes parameters_ itself.
		return convertAttributeDescListToBufferSet(new ArrayList<AttributeDesc>(attributes_.values()));
	}
	public static BufferSet getParametersListInfo() {
		return convertAttributeDescListToBufferSet(parameters_);
	}

	/**
	 * Output has one row per domain, sorted by key, with at most two key columns; key attributes
	 * beyond the second are not listed.
	 */
	public static BufferSet getDomainsListInfo() {
		BufferArray bs = new BufferArray();
		int nb = domainKeys_.size();
		String[] code = new String[nb];
		String[] name = new String[nb];
		String[] key1 = new String[nb];
		String[] key2 = new String[nb];
		// Holds the two key column arrays so that the inner loop can pick a column by j; a domain
		// with a single key leaves key2[i] null.
		Object[] keyContent = new Object[2];
		keyContent[0] = key1;
		keyContent[1] = key2;
		List<String> keys = new ArrayList<String>(domainKeys_.keySet());
		Collections.sort(keys);
		for (int i = 0; i < nb; i++) {
			String key = keys.get(i);
			code[i] = key;
			name[i] = domainNames_.get(key);
			DataStructureConstraint dsc = domainKeys_.get(key);
			int j = 0;
			for (AttributeDescConstraint attDescC : dsc.getAttributesDescConstraint()) {
				if (j >= keyContent.length) {
					break;
				}
				((String[]) keyContent[j])[i] = attDescC.getAttributeDesc().getAttrType();
				j++;
			}
		}
		Buffer bcode = new Buffer(code);
		bcode.setName(Translator.translate("Code"));
		Buffer bname = new Buffer(name);
		bname.setName(Translator.translate("Name"));
		Buffer bkey1 = new Buffer(key1);
		bkey1.setName(Translator.translate("Key 1"));
		Buffer bkey2 = new Buffer(key2);
		bkey2.setName(Translator.translate("Key 2"));
		bs.addBuffer(bcode);
		bs.addBuffer(bname);
		bs.addBuffer(bkey1);
		bs.addBuffer(bkey2);
		return bs;
	}

	public static BufferSet getDataTypesListInfo() {
		BufferArray bs = new BufferArray();
		// The row arrays are sized by the number of table-name entries, but one row is written for
		// each type, domain and set combination in the link tables. The combinations must not
		// outnumber those entries, and slots that are not used stay null.
		int nb = dataTypeDomainAttSetTableNameKeys_.size();
		String[] dataTypes = new String[nb];
		String[] dataTypesCode = new String[nb];
		String[] tables = new String[nb];
		String[] domains = new String[nb];
		String[] attset = new String[nb];
		String[] att = new String[nb];

		// DataTypes from Data Dictionary
		List<String> businessList = businessTypesLabels;
		int nbtype = businessList.size();
		int j = 0;
		for (int i = 0; i < nbtype; i++) {
			String dtname = businessList.get(i);
			// Labels are mapped back to type ids, and only ids present in the link table produce
			// rows.
			String dtkey = BusinessTypes.findIDbyLabel(dtname);
			List<String> domainsList = getDomainsForDataType(dtkey);
			if (domainsList != null) {
				for (String dom : domainsList) {
					for (String attS : getAttributeSetKeyForDataTypeDomain(dtkey, dom)) {
						String table = getTableName(dtkey, dom, attS);
						// Lists the domain's key attributes followed by the set's attributes, each
						// followed by a space, with optional attributes in brackets. Domain keys X
						// and Y, with a set of mandatory A and optional B, give "X Y A [B] ".
						StringBuffer attString = new StringBuffer();
						DataStructureConstraint dsc = domainKeys_.get(dom);
						for (AttributeDescConstraint adc : dsc.getAttributesDescConstraint()) {
							if (!adc.isMandatory()) {
								attString.append("[" + adc.getAttributeDesc().getAttrType() + "]");
							} else {
								attString.append(adc.getAttributeDesc().getAttrType());
							}
							attString.append(" ");
						}
						// The set key comes from the link rows and must name a loaded attribute
						// set; otherwise dsc is null here.
						dsc = attributeSetKeys_.get(attS);
						for (AttributeDescConstraint adc : dsc.getAttributesDescConstraint()) {
							if (!adc.isMandatory()) {
								attString.append("[" + adc.getAttributeDesc().getAttrType() + "]");
							} else {
								attString.append(adc.getAttributeDesc().getAttrType());
							}
							attString.append(" ");
						}
						dataTypes[j] = dtname;
						dataTypesCode[j] = dtkey;
						tables[j] = table;
						domains[j] = dom;
						attset[j] = attS;
						att[j] = attString.toString();
						j++;
					}
				}
			}
		}

		Buffer bdatatypes = new Buffer(dataTypes);
		bdatatypes.setName(Translator.translate("Data Type Name"));
		Buffer bdataTypesCode = new Buffer(dataTypesCode);
		bdataTypesCode.setName(Translator.translate("Data Type Code"));
		Buffer btables = new Buffer(tables);
		btables.setName(Translator.translate("Tables"));
		Buffer bdomains = new Buffer(domains);
		bdomains.setName(Translator.translate("Domain"));
		Buffer battset = new Buffer(attset);
		battset.setName(Translator.translate("Table Attributes"));
		Buffer batt = new Buffer(att);
		batt.setName(Translator.translate("Attributes"));
		bs.addBuffer(bdatatypes);
		bs.addBuffer(bdataTypesCode);
		bs.addBuffer(btables);
		bs.addBuffer(bdomains);
		bs.addBuffer(battset);
		bs.addBuffer(batt);
		return bs;
	}

	/**
	 * Sorts by family first, so the five parallel columns come out in that order; each format is
	 * turned back into text by PrimitiveTypes.typeToString.
	 */
	private static BufferSet convertAttributeDescListToBufferSet(List<AttributeDesc> attDescList) {
		BufferArray bs = new BufferArray();
		// Sort !
		AttributeDesc.sortAttributesList(attDescList, AttributeDesc.PropertySort.FAMILY);
		int nb = attDescList.size();
		String[] fam = new String[nb];
		String[] code = new String[nb];
		String[] name = new String[nb];
		String[] dim = new String[nb];
		String[] format = new String[nb];
		int i = 0;
		for (AttributeDesc attDesc : attDescList) {
			fam[i] = attDesc.getFamily();
			code[i] = attDesc.getAttrType();
			name[i] = attDesc.getName();
			dim[i] = attDesc.getDimension();
			format[i] = PrimitiveTypes.typeToString(attDesc.getType());
			i++;
		}
		Buffer bfam = new Buffer(fam);
		bfam.setName(Translator.translate("Family"));
		Buffer bcode = new Buffer(code);
		bcode.setName(Translator.translate("Code"));
		Buffer bname = new Buffer(name);
		bname.setName(Translator.translate("Name"));
		Buffer bdim = new Buffer(dim);
		bdim.setName(Translator.translate("Dimension"));
		Buffer bformat = new Buffer(format);
		bformat.setName(Translator.translate("Format"));
		bs.addBuffer(bfam);
		bs.addBuffer(bcode);
		bs.addBuffer(bname);
		bs.addBuffer(bdim);
		bs.addBuffer(bformat);
		return bs;
	}

	/**
	 * Returns the first domain whose key count matches and whose key attribute types are equal
	 * position by position, so order matters: [X,Y] does not match a domain defined as [Y,X].
	 * Domains are tried in HashMap order, and "ANY" is returned when none matches.
	 */
	public static String getDomain(DataStructure dataStructure) {
		AttributeDesc[] attDescArray = dataStructure.getDomainKeyFields();
		int nbKey = attDescArray.length;
		int j;
		List<String> keys = new ArrayList<String>(domainKeys_.keySet());
		int nb = keys.size();
		for (int i = 0; i < nb; i++) {
			String key = keys.get(i);
			DataStructureConstraint dsc = domainKeys_.get(key);
			if (nbKey == dsc.getNbFields()) {
				for (j = 0; j < nbKey; j++) {
					AttributeDescConstraint[] attDescC = dsc.getAttributesDescConstraint();
					if (!attDescArray[j].getAttrType().equals(attDescC[j].getAttributeDesc()
							.getAttrType())) {
						break;
					}
				}
				// j reaches nbKey only when the inner loop finished without a break, that is, when
				// every position matched.
				if (j == nbKey)
					return key;
			}
		}
		return "ANY";
	}

	/**
	 * Keeps the domain's constraints whose description reports a geometric key and returns them in
	 * domain order, or an empty array when there are none; the domain must be known.
	 */
	public static AttributeDescConstraint[] getGeometricKeysFromDomain(String domain) {
		DataStructureConstraint dsc = getDomainsDataStructure(domain);
		int count = dsc.getNbFields();
		List<AttributeDescConstraint> attDescCList = new ArrayList<AttributeDescConstraint>(count);
		for (int i = 0; i < count; i++) {
			AttributeDescConstraint attDescC = dsc.getADConstraint(i);
			attDescC.getAttributeDesc().isGeometricKey();
			if (attDescC.getAttributeDesc().isGeometricKey()) {
				attDescCList.add(attDescC);
			}
		}
		return (attDescCList.size() > 0) ? attDescCList.toArray(ATT_DESC_CONST_ARRAY)
				: new AttributeDescConstraint[0];
	}

	/**
	 * Returns the constraint's own array; an unknown domain makes dsc null.
	 */
	public static AttributeDescConstraint[] getKeysFromDomain(String domain) {
		DataStructureConstraint dsc = getDomainsDataStructure(domain);
		return dsc.getAttributesDescConstraint();
	}

	/**
	 * Attribute types in the set's constraint order; the key must name a loaded attribute set.
	 */
	public static List<String> getAttTypeListFromAttSetKey(String attSetKey) {
		List<String> attTypeList = new ArrayList<String>();
		DataStructureConstraint attributeSetStructure = getAttributeSetStructure(attSetKey);
		for (AttributeDescConstraint adc : attributeSetStructure.getAttributesDescConstraint()) {
			attTypeList.add(adc.getAttributeDesc().getAttrType());
		}
		return attTypeList;

	}


}
