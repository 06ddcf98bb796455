/*
 * Holds the settings that pick one Gem database: a studies file path, a chosen study and a chosen
 * database name inside that study. "Location" is not stored from outside but worked out from the
 * other two on each read. When a study is set, the first database name it lists is selected
 * automatically. The list of studies to choose from comes from scanning the studies file path on
 * every type lookup. init rescans that path and copies the database maps of the matching scanned
 * study into the stored study.
 */
package ru.telbeza.core.business.io.protocols.gem;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;

public final class GemDBConfig extends DBConfig {
	public static final String STUDIES_FILE_PATH = "Studies File Path";
	public static final String GEM_STUDY = "Gem Study";
	public static final String GEM_DATABASE = "Gem Database";
	
	/**
	 * Keys shown to callers through getKeys; STUDIES_FILE_PATH is stored but left out of this
	 * list.
	 */
	private static List<String> KEYS_ = new ArrayList<String>();
	static {
		KEYS_.add(GEM_STUDY);
		KEYS_.add(GEM_DATABASE);
		KEYS_.add("Location");		
	}
	
	@Override
	public Iterator<String> getKeys() {
		return KEYS_.iterator();
	}
	
	public GemDBConfig() {				
	}
	
	public GemDBConfig(String studiesPath) {		
		setProperty(STUDIES_FILE_PATH, studiesPath);
	}
	
	public GemStudy getStudy(){
		return (GemStudy)getProperty(GEM_STUDY);
	}
	
	@Override
    public PropertyType getPropertyType(String propertyName) {
		if (propertyName.equals(GEM_STUDY)) {			
			// The studies file is rescanned on every call, so the choice list reflects the file
			// system at the time of the lookup.
			List<GemStudy> list = GemStudyServices.scan((String)getProperty(STUDIES_FILE_PATH));
			return PropertyTypes.createMonoselectionPropertyType(list, null, false);			
		} else if (propertyName.equals(GEM_DATABASE)) {
			GemStudy study = (GemStudy)getProperty(GEM_STUDY);
			List<String> dbNameList;
			
			// With no study chosen, the database choice list is empty rather than null.
			if (study != null) {
				dbNameList = study.getGmDataBaseNameList();				
			} else {
				dbNameList = new ArrayList<String>();
			}			
			return PropertyTypes.createMonoselectionPropertyType(dbNameList);
		} else {
			return super.getPropertyType(propertyName);
		}
    }
	
	@Override
    public Object getProperty(String key) {
		// The location is rebuilt from the study and database name on every read and stored
		// through setLocation as a side effect; "" is returned when either is missing or the name
		// is unknown to the study.
		if (key.equals("Location")) {
			GemStudy study = (GemStudy)getProperty(GEM_STUDY);			
			if (study != null) {
				String dbName = (String)getProperty(GEM_DATABASE);
				if (dbName!=null && dbName.length()>0) {
					GmDataBase	gmdb = study.getGmDataBaseFromName(dbName);
					if (gmdb != null) {
						String completeLocation = gmdb.getCompletePath();
						setLocation(completeLocation);
						return completeLocation;
					}	
				}
			}
			return "";
		} 
        return  super.getProperty(key);
    }
	
	@Override
	public boolean isPropertyModifiable(String propertyName){
		// Location is derived in getProperty, so editing it directly would be overwritten on the
		// next read.
		if (propertyName.equals("Location")) {
			return false;
		}
		return super.isPropertyModifiable(propertyName);
	}
	
	@Override
	public IOProtocol getProtocol() {
		return GemProtocol.instance();
	}

	@Override
	public String getLocation() {
		return (String)getProperty("Location");
	}

	@Override
	public void setLocation(String location) {
		setProperty("Location", location);		
	}
	
	@Override	
	public void setProperty(String key, Object value) {
		super.setProperty(key, value);
		if (key.equals(GEM_STUDY)) {
			GemStudy study = (GemStudy)value;						
			List<String> dbNameList;

			if (study != null) {			
				dbNameList = study.getGmDataBaseNameList();
			} else {
				dbNameList = new ArrayList<String>();
			}
			
			// Only a study with at least one database changes GEM_DATABASE; otherwise the previous
			// database value stays as it was.
			if (dbNameList.size() > 0) {
				String aDbName = dbNameList.get(0);
				setProperty(GEM_DATABASE, aDbName);			
			}
		} 
	}	

	@Override
	protected void setEmptyProperties() {
		setProperty("Location", "");		
	}

	@Override
	public void reconfigure(final URI uri) {
		//NOTHING HERE
	}	
	
	@Override
	public void init(final GBeanI source) {
		super.init(source);
		// The stored study is matched against the scanned ones by equals and keeps its identity;
		// only its database maps are replaced with the scanned study's maps.
		List<GemStudy> gemStudyList = GemStudyServices.scan((String)getProperty(STUDIES_FILE_PATH));
		GemStudy emptyGemStudy = getStudy();
		if (gemStudyList.contains(emptyGemStudy)) {
		    GemStudy filledGemStudy = gemStudyList.get(gemStudyList.indexOf(emptyGemStudy));
			emptyGemStudy.setGemDatabaseMap(filledGemStudy.getGemDatabaseMap());
			emptyGemStudy.setAccessDataBaseMap(filledGemStudy.getAccessDataBaseMap());
		}	
	}
}
