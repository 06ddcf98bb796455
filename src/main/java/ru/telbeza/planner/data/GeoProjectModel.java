/*
 * Serializable model of a project: name, creator, creation date, current users, partners, last
 * connection and path. getProjConfig copies all of these except the path into a GeoUserConfig. It
 * turns the two name arrays into lists, which that config types as LIST properties.
 */
package ru.telbeza.planner.data;

import java.io.Serializable;
import java.util.ArrayList;

import ru.telbeza.core.foundation.common.config.Config;

public class GeoProjectModel implements Serializable {

	private String name_;
	private String userCreation_;
	private String dateCreation_;
	private String[] currentUsers_;
	private String[] partners_;
	private String lastConnex_;
	private String projectPath_;
	
	/**
	 * A model built without a name gets an empty one, so toString returns an empty string rather
	 * than null.
	 */
	public GeoProjectModel(){
		this.name_ ="";		
	}
	public GeoProjectModel(String name){
		this.name_ =name;
	}
	
	public Config getProjConfig(){
		
		// A null array yields an empty list, never null; e.g. users {a, b} become [a, b] in the
		// same order.
		ArrayList listUsers = new ArrayList();
		if (currentUsers_ != null){
			for (int compt = 0; compt < currentUsers_.length; compt++ ){
				listUsers.add(currentUsers_[compt]);
			}
		}
		ArrayList listPartners = new ArrayList();
		if (partners_ != null){
			for (int compt = 0; compt < partners_.length; compt++ ){
				listPartners.add(partners_[compt]);
			}
		}
		
		// Fields that are still null are passed to setProperty as null.
		GeoUserConfig config = new GeoUserConfig();
		config.setProperty(GeoUserConfig.PROJ_NAME_,name_);
		config.setProperty(GeoUserConfig.CREATION_USER_,userCreation_);
		config.setProperty(GeoUserConfig.CREATION_DATE_,dateCreation_);
		
		config.setProperty(GeoUserConfig.CURRENT_USERS_,listUsers);
		config.setProperty(GeoUserConfig.PARTNERS_,listPartners);
		config.setProperty(GeoUserConfig.LAST_CONNEXION_,lastConnex_);
		
		return config;		
	}
	
	@Override
	public String toString(){
		return name_;
	}
	
	// Getters and Setters
	
	public String getName_() {
		return name_;
	}
	public void setName_(String name_) {
		this.name_ = name_;
	}

	/**
	 * The path is kept only here; getProjConfig does not copy it.
	 */
	public String getProjectPath() {
		return projectPath_;
	}
	public void setProjectPath(String projectPath) {
		this.projectPath_ = projectPath;
	}	
	public String[] getCurrentUsers_() {
		return currentUsers_;
	}
	public void setCurrentUsers_(String[] currentUsers_) {
		this.currentUsers_ = currentUsers_;
	}
	public String getDateCreation_() {
		return dateCreation_;
	}
	public void setDateCreation_(String dateCreation_) {
		this.dateCreation_ = dateCreation_;
	}
	public String getLastConnex_() {
		return lastConnex_;
	}
	public void setLastConnex_(String lastConnex_) {
		this.lastConnex_ = lastConnex_;
	}
	public String[] getPartners_() {
		return partners_;
	}
	public void setPartners_(String[] partners_) {
		this.partners_ = partners_;
	}
	public String getUserCreation_() {
		return userCreation_;
	}
	public void setUserCreation_(String userCreation_) {
		this.userCreation_ = userCreation_;
	}	
}
