/*
 * Locates one Gem data item by a directory path and a data ID, and keeps its Gem type and parent
 * path as properties. setDataID parses the ID into the data name and parent path, while
 * getFilePath joins the directory with the raw ID.
 */
package ru.telbeza.core.business.io.protocols.gem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * GEM URI Config class
 * 
 */

public final class GemURIConfig extends URIConfig {

	private String dataID_ ;
	private String dirPath_;
	
	public GemURIConfig() {
	}

	/**
	 * setDataID re-parses the copied ID, so the source must have a non-null ID.
	 */
	public GemURIConfig(GemURIConfig uriConfig) {
		super(uriConfig);
		setDataID(uriConfig.getDataID());
		setDirectoryPath(uriConfig.getDirectoryPath());
	}
	
	public void init(String directoryPath, String dataType, String dataID, IOFormat ioformat) {
		setFormat(ioformat);
		setGEMType(dataType);
		setDirectoryPath(directoryPath);
		setDataID(dataID);
	}
	
	public void setDataID(String dataID) {
		
		this.dataID_ = dataID;
	
		// The ID is a '|'-separated list of key:value levels; each level needs a ':' because the
		// part after it is read without a check.
		String[] level = dataID_.split ("\\|");
		
		int levelCount = level.length;

		List <String> key = new ArrayList <String> (levelCount);
		List <String> value = new ArrayList <String> (levelCount);	
		
		for (int i=0; i<levelCount; i++) {
			String [] keyValue = level[i].split (":"); 
			key.add(keyValue[0]);
			value.add(keyValue[1]);
		}
		
		// reconstruct data Name and Version
		StringBuilder versionValue = new StringBuilder();
		StringBuilder nameValue        = new StringBuilder();
		
		// The last level's value is the data name and the earlier values, joined by ':', form the
		// parent path: for A:x|B:y|C:z the name is z and the parent path is x:y, while a single
		// level A:x gives name x and an empty parent path, which setParentPath turns into /.
		nameValue.append(value.get(levelCount-1));
			
		// pos stays -1, so no index matches it and every level before the last is appended.
		int pos = -1; // no level is skipped
		for (int i=0; i<(levelCount - 1); i++) {
			if (i != pos) {
				versionValue.append(value.get(i));
				if (i < levelCount-2)
					versionValue.append(":");
			}
		}	
		
		setDataName(nameValue.toString());
		setParentPath(versionValue.toString());
	}

	public void setDirectoryPath(String path) {
		this.dirPath_ = path;
	}
	
	public String getDataID() {
		return dataID_;
	}

	public String getDirectoryPath() {
		return dirPath_;
	}
		
	@Override
	public IOProtocol getProtocol() {
		return GemProtocol.instance();
	}

	/**
	 * Get path to Gem file
	 * 
	 */
	public String getFilePath() {
		// The raw ID, including its '|' and ':' characters, becomes the file name after the
		// platform separator.
		return getDirectoryPath() + File.separator + getDataID();
	}
	
	public void setGEMType(String type) {
		setProperty("GEM type", type);
	}

	public String getGEMType() {
		return (String) getProperty("GEM type");
	}
	
	/**
	 * Set parent path
	 * @param parentPath
	 */
	public void setParentPath(String parentPath) {
		
		// Null or empty becomes /, so a one-level ID still yields a non-empty parent path.
		if (parentPath == null || parentPath.length() <= 0)
			parentPath = "/";
		
		setProperty("Parent path", parentPath);
	}
	
	/**
	 * Get parent path
	 * @return parent path
	 */
	public String getParentPath() {
		return (String) getProperty("Parent path");
	}
	
}
