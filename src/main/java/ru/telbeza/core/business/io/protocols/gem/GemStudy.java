package ru.telbeza.core.business.io.protocols.gem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GemStudy describes the concept of Study in GEM
 * ie list of GmDataBase (.GEM)
 * 
 *
 */
public class GemStudy{
	
	public static final String STUDY_NAME_KEY = "Study Name";
	public static final String STUDY_PATH_KEY = "Study Path";
	
	private String studyName_;
	private String studyPath_;
	/**
	 * Both maps are keyed by database name, so re-adding a name replaces its entry in each.
	 */
	private Map<String,GmDataBase> gemDatabaseMap_ = new HashMap<String,GmDataBase>();
	private Map<String,String> accessDataBaseMap_ = new HashMap<String,String>();
		
	public GemStudy(String studyName, String studyPath){
		studyName_ = studyName;
		studyPath_ = studyPath;
	}
	

	/**
	 * Add a GmDatabase
	 * @param gmDataBase
	 * @param accessPermission
	 */
	public void addGmDataBase(GmDataBase gmDataBase, String accessPermission){
		gemDatabaseMap_.put(gmDataBase.getName(), gmDataBase);
		accessDataBaseMap_.put(gmDataBase.getName(), accessPermission);
	}
	
	/**
	 * Get Study name
	 * @return study name
	 */
	public String getStudyName(){
		return studyName_;
	}
	
	/**
	 * Get Study path
	 * @return study path
	 */
	public String getStudyPath(){
		return studyPath_;
	}
	
	public List<String> getGmDataBaseNameList() {
	    // Returns a fresh copy, so changing the list does not change the study.
	    return new ArrayList<String>(gemDatabaseMap_.keySet());
	}
	
	/**
	 * Get GmDataBase given its name;
	 * @param dbName
	 * @return the database, or null if unknown
	 */
	public GmDataBase getGmDataBaseFromName(String dbName){
		return gemDatabaseMap_.get(dbName);
	}
	
	/**
	 * Get string description
	 * 
	 */
	@Override
	public String toString() {
		return studyName_;
	}

	/**
	 * Consider that two gem studies are the same if they have the same study name
	 */
	@Override
	public boolean equals(Object obj) {
		// A study without a name equals nothing, not even itself; hashCode then falls back to
		// identity to match.
		if (studyName_ == null)
			return false;
		if (obj instanceof GemStudy) {
			GemStudy other = (GemStudy) obj;			
			return studyName_.equals(other.studyName_); 			
		}
		return false;
	}
	
	/**
	 * Get hashcode with study name otherwise default
	 */
	@Override
	public int hashCode() {
		return (studyName_ != null) ? studyName_.hashCode() : super.hashCode();
	}


	protected Map<String, GmDataBase> getGemDatabaseMap() {
		return gemDatabaseMap_;
	}


	protected void setGemDatabaseMap(Map<String, GmDataBase> gemDatabaseMap) {
		this.gemDatabaseMap_ = gemDatabaseMap;
	}


	protected Map<String, String> getAccessDataBaseMap() {
		return accessDataBaseMap_;
	}


	protected void setAccessDataBaseMap(Map<String, String> accessDataBaseMap) {
		this.accessDataBaseMap_ = accessDataBaseMap;
	}
	
}
