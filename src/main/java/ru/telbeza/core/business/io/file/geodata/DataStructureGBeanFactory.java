package ru.telbeza.core.business.io.file.geodata;

import ru.telbeza.core.business.common.AttributesKeys;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.foundation.common.PrimitiveTypes;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;

/**
 * Factory class to create a <code>GBean</code> representation of a
 * <code>DataStructure</code> and to create back a  <code>DataStructure</code>
 * from a <code>GBean</code>.
 */
public final class DataStructureGBeanFactory implements GBeanFactoryI<DataStructure> {


	private static final DataStructureGBeanFactory INSTANCE = new DataStructureGBeanFactory();

	/**
	 * The key of the factory.
	 */
	private static final String FACTORY_KEY = "DataStructure";

	/**
	 * Fields are stored under numbered keys, e.g. field 2's name is "gaia.structure.field2.name".
	 */
	public static final String NB_FIELDS   = "gaia.structure.nbFields";
	public static final String FIELD_PREFIX   = "gaia.structure.field";
	public static final String FIELD_NAME     = ".name";
	public static final String FIELD_ATT_TYPE = ".attType";
	public static final String FIELD_ISKEY    = ".isKey";
	public static final String FIELD_TYPE     = ".type";
	public static final String FIELD_LEGACYNAME   = ".legacyName";

	/*
	 * As long as the register() method is called, the instance of the Class will
	 * be added to the factories.
	 */
	public static void register() {
		GBeanFactoriesManager.registerFactory(
				FACTORY_KEY,
				DataStructure.class,
				INSTANCE);
	}

	//----------------------------------------------------------------------
	// GBeanFactoryI methods.
	//----------------------------------------------------------------------
	/**
	 * Transform the <code>GBean</code> representation into a <code>DataStructure</code> object.
	 * 
	 * @param  bean  <code>GBean</code> representation.
	 * @return       <code>DataStructure</code> object.
	 */
	@Override
	public DataStructure buildObject(GBeanI bean) {
		// A bean without a field count is not a DataStructure description and gives null.
		Object o = bean.getProperty(NB_FIELDS);
		if (o == null) return null;
		int n = ( Integer )bean.getProperty(NB_FIELDS);

		DataStructure struct = new DataStructure();
		// Field indices start at 1, matching buildGBean; a missing name, key flag or type for any
		// field discards the whole structure.
		for (int i=1; i<=n; i++) {
			o = bean.getProperty(FIELD_PREFIX+i+FIELD_NAME);
			if (o == null) return null;
			String name = ( String )o;

			o = bean.getProperty(FIELD_PREFIX+i+FIELD_ATT_TYPE);
			String attType = ( String )o;
			// An absent or empty attribute type is derived from the field name.
			if(null==attType || attType.length()<=0)
			{
				attType  = AttributesKeys.getCompatibleName(name) ;
			}

			o = bean.getProperty(FIELD_PREFIX+i+FIELD_LEGACYNAME);
			// The legacy name may be null, because buildGBean writes it only when present.
			String legacyName = ( String )o;

			o = bean.getProperty(FIELD_PREFIX+i+FIELD_ISKEY);
			if (o == null) return null;
			boolean isKey = (( Boolean )o).booleanValue();

			o = bean.getProperty(FIELD_PREFIX+i+FIELD_TYPE);
			if (o == null) return null;

			Class<?> type = PrimitiveTypes.getJavaType(( String )o);

			AttributeDesc f = new AttributeDesc("",name, attType, type,"",isKey,legacyName);
			struct.addField(f);
		}
		return struct;
	}


	/**
	 * Transform a <code>DataStructure</code> into its line description as a set
	 * of (property, value) pairs.
	 * 
	 * @param  struct	<code>DataStructure</code> to transform.
	 * @return       	<code>GBean</code> which represents the <code>DataStructure</code>.
	 */
	@Override
	public GBeanI buildGBean(DataStructure struct) {
		if (struct == null) return null;
		GBean gbean = new GBean(FACTORY_KEY);

		AttributeDesc fields[] = struct.getFields();
		gbean.setProperty(NB_FIELDS, fields.length);

		for (int i=1; i<= fields.length; i++) {
			AttributeDesc field = fields[i-1];
			gbean.setProperty(FIELD_PREFIX+i+FIELD_NAME,     field.getName());
			gbean.setProperty(FIELD_PREFIX+i+FIELD_ATT_TYPE, field.getAttrType());
			String legacy=field.getLegacyName() ;
			if(null!=legacy)gbean.setProperty(FIELD_PREFIX+i+FIELD_LEGACYNAME,   legacy);
			// The key flag saved is isDomainKey, and buildObject reads it back as the field's key
			// flag.
			gbean.setProperty(FIELD_PREFIX+i+FIELD_ISKEY,    field.isDomainKey());
			gbean.setProperty(FIELD_PREFIX+i+FIELD_TYPE,     PrimitiveTypes.getTypeAsString(field.getType()));	
		}
		return gbean;
	}
}
