package ru.telbeza.core.business.io.protocols.gem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class GemStudyServices {

    private static final Logger LOGGER = Logger.getLogger(GemStudyServices.class);
    
    /**
     * 
     * Scan the Gem studies file found in the given directory
     * 
     * @param rootDir directory holding the studies file
     * @return list of GemStudy. Return null if there is an exception
     */
    public static List<GemStudy>  scan(String rootDir) {
    	
        try {
        	LOGGER.debug("Scan .studies file in " + rootDir);
        	// Any exception, even a malformed line, is logged and turned into null; a missing file
        	// gives an empty list.
        	return scanGemStudies(rootDir);
        } catch (Exception e) {
            LOGGER.error("Problem in scanning the study file in the directory "+rootDir, e);
        }
        
        return null;
	}	
    
    
    /**
     * Scan Gem Study file (ie .studies or .gem/studies)
     * @param rootDir
     * @return list of studies having at least one linked database
     * @throws IOException
     */
    private static List<GemStudy> scanGemStudies(String rootDir) throws IOException {
    	
    	File studiesFile = null;   	
    	// Order matters: ".gem/studies" wins over ".studies" when both exist.
    	String[] default_paths = {".gem/studies", ".studies"};
    	
    	boolean status = false;
    	
    	if (rootDir == null)
    		return null;
    	
    	for (String file_path : default_paths) {
    		studiesFile = new File(rootDir + File.separatorChar + file_path);
    		if (studiesFile.exists()) {
    			status = true;
    			break;
    		}  
    	}

    	Map<String ,GmDataBase> gmDataBaseMap = new HashMap<String ,GmDataBase>();
    	List<GemStudy> gemStudyList = new ArrayList<GemStudy>();
    	Map<String ,List<GmLinkStudyDB> > gemLinkMap = new HashMap<String ,List<GmLinkStudyDB> >();
    	
    	int lineCount = 0;
    	
        // status stays false when neither file exists, since studiesFile then points at the last
        // candidate.
        if (studiesFile != null && status) {

        	BufferedReader reader = null;
        	
        	try {        		

		    	reader = new BufferedReader(new FileReader(studiesFile));
		    	String line = null;
		    	
		    	while ((line = reader.readLine()) != null) {
		    		
		    		line = line.trim();
		    		lineCount++;
		    		
		    		if (line.length() > 0) {
		    			
		    		    Scanner scanner = new Scanner(line);
		    		    String tag = scanner.next();
		    		      					    		           
		    		    // Read in DataBase
		    		    if (tag.equals("DATA_BASE")) {

		    		    	// Look for the database Type
		    		       	scanner.useDelimiter(":");
		    		       	// The type follows "DATA_BASE " up to ':', and the name runs from
		    		       	// after ':' to the next space.
		    		       	scanner.skip(" ");
		    		       	String dbType = scanner.next();
		    		    		 
			    		   	// keep reading only the Stratimagic database
		    		       	if (dbType.equals("Stratimagic")) {  			   
			    		   	    // Check the data base name			    		       	
			   		       	    scanner.skip(":");
					   		   	scanner.useDelimiter(" ");			   		   
					   		   	String dbName = scanner.next();

					   		   	// The database path is on the next line, or the line after that
					   		   	// when this one has '{'.
					   		   	line = reader.readLine();

					   		   	if (line != null) {
					   		   		// increase line count
					   		   		lineCount++;
									   		    
					   		    	// Check if there is a bracket
					   		   		// If found, the path is on the next line
					   		   		if (line.contains("{")) {
					   	
						   		    	// advance to the next line
					   	    		   	line = reader.readLine();
					   	    		   	// increase line count
					   	    		   	lineCount++;

					   	    		   	scanner = new Scanner(line);
					   		    	} else {

										scanner = new Scanner(line);										    
									 }
					   		    	
					   		    	String dbPath = scanner.next();
										
					   		    	// Keep the database path from its first '/'
					   		    	int index = dbPath.indexOf("/");
					   		    	String cleanDbPath = dbPath;
					   		    	// Leading text before the first '/' is dropped, e.g. "x:/d/db"
					   		    	// becomes "/d/db".
					   		    	if (index >= 0)
					   		    		cleanDbPath = dbPath.substring(index);
					   		    	
					   		        File f = new File(cleanDbPath + File.separatorChar + dbName);
									// Only databases whose directory exists on disk are kept; a
									// later entry with the same name overwrites an earlier one.
									if (f.exists()) {
										// create a Gem database
										gmDataBaseMap.put(dbName, new GmDataBase(dbType, dbName, cleanDbPath));
									}
								}		   		    
			    		    }	    		       			    		   		    		   								 
		    		    }
		    		    
					    // Read in STUDY
		    		    else if (tag.equals("STUDY")) {
		    		    	// create Study Gem object		    		    
		    		    	try {
			    		    	String studyName = scanner.next();
			    		    	String studyPath = scanner.next();	    		    	
			    		    	gemStudyList.add(new GemStudy(studyName, studyPath));		    	
		    		    	} catch	(NoSuchElementException e) {
			    		    	LOGGER.error("There is a problem after the tag STUDY at line " + lineCount + " in file " + studiesFile.getAbsolutePath());
		    		    	}
		    		    }
		    		    
					    // Read in LINK_STUDY_DB
		    		    else if (tag.equals("LINK_STUDY_DB")) {
		    		    	String studyName = scanner.next();
		    		    	String dbName = scanner.next();
		    		    		    
		    		    	// Only links to ".GEM" databases are recorded.
		    		    	if (dbName.endsWith(".GEM")) {
		    		    		
		    		    		String accessPermission = scanner.next();
		    		    		
		    		    		List<GmLinkStudyDB> listDB = gemLinkMap.get(studyName);
			    		    		
		    		    		if (listDB == null) {
		    		    			listDB = new ArrayList<GmLinkStudyDB>();
		    		    			gemLinkMap.put(studyName, listDB);
		    		    		}
		    		    			
		    		    		listDB.add(new GmLinkStudyDB(studyName, dbName, accessPermission));
		    		    	}
		    		    }	
		    		}
		    	}		    	
			} finally {
				if (reader != null)
					reader.close();
			}			    
        	
			// now cross the information
			// attach the linked databases to each study and drop studies without any database
			ListIterator<GemStudy> it = gemStudyList.listIterator();
			// Studies with no existing, linked Stratimagic database are removed.
			while (it.hasNext()) {
				GemStudy gemStudy = it.next();
		    	
				List<GmLinkStudyDB> gemLinkList = gemLinkMap.get(gemStudy.getStudyName());
		    	
				if (gemLinkList != null) {

					for (GmLinkStudyDB gemLink : gemLinkList) {
						
						GmDataBase gemDB = gmDataBaseMap.get(gemLink.getDbName());
				    		
						if (gemDB != null) // add database
							gemStudy.addGmDataBase(gemDB, gemLink.getAcessPermission());	    		    	
					}		
				}    	
		    	    
				if (gemStudy.getGmDataBaseNameList().size() <= 0) { // remove study
					it.remove();
				}
			}
  	    
        } 

        return gemStudyList;
    }
    
    
    
    
    /************************ LINK_STUDY_DB class***************************************/
    
    /**
     * Class to associate a Gem study and a Gem database
     * 
     *
     */
    private static class GmLinkStudyDB {
    	
    	private String studyName_;
    	private String dbName_;
    	private String accessPermission_;
    	
    	public GmLinkStudyDB (String studyName, String dbName, String accessPermission) {
    		this.studyName_ = studyName;
    		this.dbName_ = dbName;
    		this.accessPermission_ = accessPermission;
    	}
    	
    	public String getStudyName() {
    		return studyName_;
    	}
    	
    	public String getDbName() {
    		return dbName_;
    	}
    	
    	public String getAcessPermission() {
    		return accessPermission_;
    	}
    	
    }
}
