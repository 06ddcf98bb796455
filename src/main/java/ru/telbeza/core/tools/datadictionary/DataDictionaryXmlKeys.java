package ru.telbeza.core.tools.datadictionary;

/**
 * Gbean Keys used to write and read the data dictionary.
 */
public interface DataDictionaryXmlKeys {
	/** dico infos */
	String   DICT_VERSION_KEY = "Version" ;
	/**
	 * Unlike the other keys, this value contains a space, so it must be matched exactly when it is
	 * read back.
	 */
	String   DICT_DATE_KEY   = "Release Date" ;

	/** attribute family dico infos */
	String ATT_FAMILY_KEY = "ATT_FAMILY_KEY";

	/** attribute key dico infos */
	String ATT_KEY = "ATT_KEY";

	/** attribute set key dico infos */
	String ATT_SET_KEY = "ATT_SET_KEY";

	/** attribute name dico infos */
	String ATT_NAME = "ATT_NAME";

	/** attribute format dico infos */
	String ATT_FORMAT = "ATT_FORMAT";

	/** attribute dimension key dico infos */
	String ATT_DIMENSION_KEY = "ATT_DIMENSION_KEY";

	/** attribute list dico infos */
	String ATT_LIST = "ATT_LIST";

	/** mandatory flag dico infos */
	String MANDATORY = "MANDATORY";

	/** domain key dico infos */
	String DOMAIN_KEY = "DOMAIN_KEY";

	/** domain name (lab) dico infos */
	String DOMAIN_NAME_KEY = "DOMAIN_NAME_KEY";

	/** datatype key dico infos */
	String DATA_TYPE_KEY = "DATA_TYPE_KEY";

	/** datatype name dico infos */
	String DATA_TYPE_NAME = "DATA_TYPE_NAME";

	/** table name dico infos */
	String TABLE_NAME_KEY = "TABLE_NAME_KEY";

	/** Global Gbean keys */
	String DICT_INFO = "Informations";

	/**
	 * These keys name the top-level entries written by IODataDictionary.dumpDataDictionary; a
	 * reader must use the same strings to find them.
	 */
	String ATTRIBUTES = "Attributes";

	String PARAMETERS = "Parameters";

	String ATTRIBUTES_SET = "AttributesSet";

	String DOMAINS = "Domains";

	String DATATYPE_DOM_ATT = "DataType_Dom_Att";

	String TABLE_NAME_LIST = "Table_Name_List";

	}
