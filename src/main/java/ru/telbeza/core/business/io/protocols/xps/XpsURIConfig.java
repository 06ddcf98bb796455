/*
 * Holds the settings that identify one data set reached through the Xps protocol. Host, site and
 * project are kept in plain fields. Version, ident, name, data type, domain and attribute kind
 * live in the inherited property store under the names in KEY_LIST. getPropertyType builds the
 * selection lists shown for data type, domain and attribute kind, so the domain choices depend on
 * the current data type and the attribute-kind choices depend on both. updateConfigFromModel fills
 * these values from a GeoData model and sets the one flag that decides whether those three
 * properties can be edited.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.AttributeSetKeys;
import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.model.ModelI;

public class XpsURIConfig extends URIConfig {
	private static final Logger LOGGER = Logger.getLogger(XpsURIConfig.class);
	
	private String host_;
	private String site_;
	private String project_;
	/**
	 * One flag shared by data type, domain and attribute kind in isPropertyModifiable. It starts
	 * true and only updateConfigFromModel sets it to false, when the model yields both a domain
	 * and an attribute kind.
	 */
	private boolean domainAttKinkModifiable_ = true;

	/**
	 * Static, so every instance reports the same keys in the order added below.
	 */
	private static List<String> KEY_LIST = new ArrayList<String>();
	
	/** name of the {@link PropertyType} for data domain values */
	public static final String DOMAIN_KEY = "Domain";
	/** name of the {@link PropertyType} for the AttributeSetKey */
	private static String ATTR_KIND = "Attribute kind";
	
	static {
		// Host, site and project are not listed, so getKeys does not report them and
		// updateConfigFromAnotherConfig does not copy them between two Xps configs.
		KEY_LIST.add("Version");
		KEY_LIST.add("Ident");
		KEY_LIST.add("Name");
		KEY_LIST.add("Data Type");
		KEY_LIST.add(DOMAIN_KEY);
		KEY_LIST.add(ATTR_KIND);

	}

	/**
	 * @return iterator on key
	 */
	@Override
	public Iterator getKeys() {
		return KEY_LIST.iterator();
	}

	/**
	 * Attribute kind and site are not set here; they keep whatever value they already had.
	 */
	public void init(String dataName, String domain, IOFormat format, String dataType, String ident, String version, String host, String project){
		setDataName(dataName);
		setDomain(domain);
		setFormat(format);
		setIdent(ident);
		setType(dataType);
		setVersion(version);
		setHost(host);
		setProject(project);
	}
	@Override
	public PropertyType getPropertyType(String propertyName) {
		if (propertyName.equals(DOMAIN_KEY)) {
			// Generate PropertyType on domain List
			String dataType = (String) getProperty("Data Type");
			// Starts as an empty list, so an unset data type or a type the dictionary has no
			// domains for gives a selector with no choices instead of a null list.
			List<String> list = new ArrayList<String>(0);
			if (dataType != null){
				// from Dictionary
				List<String> domains = DataDictionary.getDomainsForDataType(dataType);
				if (domains != null) {
					list = domains;
				}
			}
			PropertyType ptype = PropertyTypes.createMonoselectionPropertyType(list); 
			// Preselects the domain already stored, so reopening the editor shows the current
			// value.
			if (getProperty(DOMAIN_KEY) != null){
				ptype.setDefaultValue(getProperty(DOMAIN_KEY));
			}

			return ptype;
		}else if (propertyName.equals(ATTR_KIND)) {
			// Generate PropertyType on AttributeSetKey list
			String dataType = (String) getProperty("Data Type");
			String domain = (String) getProperty(DOMAIN_KEY);
			// Attribute kinds can only be looked up once both type and domain are set; otherwise
			// the inherited property type is used.
			if (dataType != null && domain != null) {
				// FIND SUITABLE ATTRIBUTE KINDS from Dictionary
				List<String> attKinds = DataDictionary.getAttributeSetKeyForDataTypeDomain(dataType, domain);
				// Choices are stored as keys but shown through AttributeSetKeys.getNameFromKey; no
				// image is shown.
				ValueFormatter attKindFormatter = new ValueFormatter() {

					@Override
					public String getDisplayableText(Object value) {
						return AttributeSetKeys.getNameFromKey((String) value);
					}

					@Override
					public ImageIcon getDisplayableImage(Object value) {
						return null;
					}
				};

				PropertyType ptype = PropertyTypes.createMonoselectionPropertyType(attKinds, attKindFormatter, false);
				if (getProperty(ATTR_KIND) != null){
					ptype.setDefaultValue(getProperty(ATTR_KIND));
				}
				return ptype;
			}
			else return super.getPropertyType(propertyName);
		}
		else if (propertyName.equals("Data Type")) {

			// Generate PropertyType on BusinessTypes type list

			// create formatter
			ValueFormatter dataTypeFormatter = new ValueFormatter() {

				@Override
				public String getDisplayableText(Object value) {
					return BusinessTypes.getLabel((String) value);
				}

				@Override
				public ImageIcon getDisplayableImage(Object value) {
					return null;
				}
			};

			// Offers every ID from BusinessTypes.getTypeIDs, displayed through its label.
			PropertyType ptype = PropertyTypes.createMonoselectionPropertyType(Arrays.asList(BusinessTypes.getTypeIDs()), dataTypeFormatter, false);

			// active default value
			if (getProperty("Data Type") != null ) ptype.setDefaultValue((String) getProperty("Data Type"));
			return ptype;

		}
		else return super.getPropertyType(propertyName);
	}
	@Override
	public void updateConfigFromModel(ModelI model) {

		// A null model leaves every property as it was.
		if (model == null)
			return;
		else {
			String dataType = null;
			String domain = null;
			String attKind = null;
			String[] bufferNames = null;

			// The model must be a GeoData; any other ModelI throws ClassCastException here.
			GeoData businessModel = (GeoData) model;

			setVersion(businessModel.getVersion());
			setIdent(businessModel.getIdent());
			setDataName(businessModel.getDataName());
			// In Order to avoid null(=>unmodifiable and hidden) domain and att kind we use a pre-domain
			if (businessModel.getType() == null) {
				// pre-domain for UNKNOWN or custom types
				dataType = "ANY";
				// Takes the first domain and the first attribute kind the dictionary gives for
				// "ANY", so the dictionary must list at least one of each for that type.
				domain = DataDictionary.getDomainsForDataType(dataType).get(0);
				attKind = DataDictionary.getAttributeSetKeyForDataTypeDomain(dataType, domain).get(0);
				setType(dataType);
				setDomain(domain);
				setAttrKind(attKind);
				domainAttKinkModifiable_ = true;
			} else {
				setType(businessModel.getType());
				domain = businessModel.getDomain();
				setDomain(domain);
	
				
				// For sample sets, the field attribute types are gathered so that the dictionary
				// can choose an attribute kind that matches the fields.
				if (businessModel instanceof SampleSetData) {
					SampleSetData data = (SampleSetData) businessModel;
					DataStructure struct = data.getDataStructure();
					// Returning here keeps the type and domain just set, but leaves format,
					// attribute kind and the modifiable flag unchanged.
					if (struct == null) {
						LOGGER.warn("Cannot update config from a SampleSetData that has no DataStructure");
						return;
					}
					
					// Collect the attribute types of the non domain key fields
					AttributeDesc[] attributes = struct.getAttributeFields();
					// Same length as the field array; slots for domain-key fields stay null. For
					// models that are not sample sets, bufferNames stays null when it is passed to
					// the dictionary.
					bufferNames = new String[attributes.length];
					for (int i=0; i<attributes.length; i++) {
						AttributeDesc attribute = attributes[i];
						if (!attribute.isDomainKey())
							bufferNames[i] = attribute.getAttrType();
					}
				}
	
				if (businessModel.getType() != null){
					// Get first suitable format and default attKind
					setFormat(XpsProtocol.instance().getSuitableFormats(businessModel.getType())[0]);
					attKind = DataDictionary.getAttributeSetKey(businessModel.getType(), domain, bufferNames);
				}
				setAttrKind(attKind);
	
				// Unless there is no domain or no AttrTypeSet, domain or attKind are not modifiable
				if (domain == null || attKind == null)
					domainAttKinkModifiable_ = true;
				else domainAttKinkModifiable_ = false;
			}
		}
		
	}
	 
	@Override
	public boolean isPropertyModifiable(String propertyName) {
		return (propertyName.equals(DOMAIN_KEY) || propertyName.equals(ATTR_KIND) || propertyName.equals("Data Type")) ? domainAttKinkModifiable_
				: super.isPropertyModifiable(propertyName);
	}

	/**
	 * Setter of host
	 * @param host host
	 */
	public void setHost(String host) {
		host_ = host;
	}

	/**
	 * Setter of site
	 * @param site site
	 */
	public void setSite(String site) {
		site_ = site;
	}
	/**
	 * Setter of project
	 * @param project project name
	 */
	public void setProject(String project) {
		project_ = project;
	}
	/**
	 * Getter of host
	 * @return host
	 */
	public String getHost() {
		return host_;
	}
	/**
	 * Getter of site
	 * @return site
	 */
	public String getSite() {
		return site_;
	}
	/**
	 * Getter of project
	 * @return project name
	 */
	public String getProject() {
		return project_;
	}

	@Override
	public IOProtocol getProtocol() {
		return XpsProtocol.instance();
	}
	
	public String getFormatName() {
		return getFormat().getName();
	}

	/**
	 * @param domain data domain
	 */
	public void setDomain(String domain){
		setProperty(DOMAIN_KEY, domain);
	}

	/**
	 * @return domain
	 */
	public String getDomain(){
		return (String) getProperty(DOMAIN_KEY);
	}

	/**
	 * @param attrkind attribute kind
	 */
	public void setAttrKind(String attrkind){
		setProperty(ATTR_KIND, attrkind);
	}

	/**
	 * @return attrkind
	 */
	public String getAttrKind(){
		return (String) getProperty(ATTR_KIND);
	}


	@Override
	public void updateConfigFromAnotherConfig(URIConfig config) {
				 // Copies each key the other config reports into this one's property store,
				 // overwriting values with the same name.
				 Iterator it=config.getKeys();
		  		while (it.hasNext()){
		  			final String key = (String)it.next();
		  			setProperty(key, config.getProperty(key));
		  		}		
	}

}
