/*
 * Serializable, cloneable description of a project or template: its name, creator, creation date,
 * users, an optional map of login details and an immutable-list flag. The constructors classify it
 * from the template group, where an empty group makes a Project and any other makes a Template.
 * addUser refuses names already in the user list. Login details live in mainInfos under the keys
 * user and password.
 */
package ru.telbeza.planner.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import ru.telbeza.planner.component.common.GeoConstants;
import ru.telbeza.planner.component.common.UnitConstants;

public class GeoProject implements Serializable,GeoConstants,UnitConstants, Cloneable{


  private static final long serialVersionUID = 1L;
  private String projectName;
  public ArrayList<String> projectUsers = null;
  public String _date = null;
  public String creator = null;
  private HashMap<String, String> mainInfos = null;
  // on stocke informations sur type projet = Project ou Template et
  // le groupe d'aut auquel il appartient
  // le groupe d'aut doit etre vide si Project
  public String type = null;
  public String authGroup = null;
  
  
  private String immutableList = null;

  
  /**
   * templateGroup must not be null, since equals is called on it. authGroup takes the group in
   * both branches, so a Project has an empty one; a null immutableList is stored as no.
   */
  public GeoProject(String userName, String name, String templateGroup, String immutableList) {
      this.creator = userName;
      // The date is Date.toString() of the construction moment, kept as text.
      this._date = (new Date()).toString();
	    this.projectName = name;
	    this.projectUsers = new ArrayList<>();
    if (templateGroup.equals("")) {
      this.type = "Project";
      this.authGroup = templateGroup;
    } else {
      this.type = "Template";
      this.authGroup = templateGroup;
    }
    if (immutableList == null) {
    	immutableList = "no";
    }
    this.immutableList = immutableList;
    
  }
  
  /**
   * Leaves creator empty and immutableList null, unlike the four-argument constructor.
   */
  public GeoProject(String name, String templateGroup) {
    this.creator = "";
    this._date = (new Date()).toString();
    this.projectName = name;
    this.projectUsers = new ArrayList<String>();
if (templateGroup.equals("")) {
      this.type = "Project";
      this.authGroup = templateGroup;
    } else {
      this.type = "Template";
      this.authGroup = templateGroup;
    }

  }
  
  
  /**
   * Rebuilds through the four-argument constructor, so type is recomputed from authGroup and a
   * null immutableList becomes no in the copy. The date is then copied over the new one. mainInfos
   * and the user list are copied as new collections sharing the same strings, and stay null when
   * null.
   */
  @Override
  public Object clone() {
	GeoProject proj = new GeoProject(this.creator, this.projectName,this.authGroup,this.immutableList);
	proj.setDate(this.getDate()); 
	HashMap<String,String> mainInfo =this.getMainInfos();
	if (mainInfo!=null) {
	    proj.setMainInfos((HashMap<String,String>)mainInfo.clone()); 
	}
	
	
	ArrayList<String> projectUsers =this.getProjectUsers();
	if (projectUsers!=null) {
	   proj.setProjectUsers((ArrayList<String>)this.getProjectUsers().clone());
	}
	
	
	return proj;
  }

  public String getCreator() {
	return creator;
  }

  public void setCreator(String creator) {
	this.creator = creator;
  }

  public String getDate() {
    return _date;
  }

  public void setDate(String date) {
    this._date = date;
  }

  public HashMap<String,String> getMainInfos() {
	return mainInfos;
  }

  public void setMainInfos(HashMap<String,String> mainInfos) {
	this.mainInfos = mainInfos;
  }

  public ArrayList<String> getProjectUsers() {
	return projectUsers;
  }

  public void setProjectUsers(ArrayList<String> projectUsers) {
	this.projectUsers = projectUsers;
  }

  public String getName() {
    return projectName;
  }



  /**
   * Never returns null: with no list a new empty one is returned, and adding to it does not reach
   * this project.
   */
  public ArrayList<String> getUsers() {
    return this.projectUsers != null ? this.projectUsers : new ArrayList<String>();
  }

  public void importProject() {

  }
  
  /**
   * Adds only a name not yet in the list; projectUsers must not be null.
   */
  public void addUser(String UserName) {
	  if (!projectUsers.contains(UserName)){
		  projectUsers.add(UserName);
	  }
  }
  
  /**
   * Removes the first equal entry; an absent name leaves the list unchanged.
   */
  public void removeUser(String UserName) {
	  if (projectUsers.contains(UserName)) {
		  projectUsers.remove(UserName);
	  }
  }
  
	/**
	 * Returns null when no login map exists or the key is absent.
	 */
	public String getLoginInfo(String key){
		String str = null;
		if (this.mainInfos != null){
			str = this.mainInfos.get(key);
		}
		  return str;
	 }
	
	/**
	 * Replaces the whole map, so any other keys set through setMainInfos are dropped.
	 */
	public void putLoginInfo(String user,String password){
		this.mainInfos = new HashMap<String,String>();
		this.mainInfos.put("user",user);
		this.mainInfos.put("password",password);
	}

	/**
	 * Gives the name, then user and password from mainInfos, each followed by a space; e.g. p1
	 * with user u and password pw gives "p1 u pw ", while no map or no user gives "p1 null "
	 * without the password.
	 */
	@Override
	public String toString(){
	    return this.projectName + " "
	    		+ (this.mainInfos == null ? "null" : 
	    			(this.mainInfos.get("user") == null ? "null" : this.mainInfos.get("user") + " "
	    					+ (this.mainInfos.get("password") == null ? "null" : this.mainInfos.get("password")) ) )
	    		+ " ";
	}

	public String getImmutableList() {
		return immutableList;
	}

	public void setImmutableList(String immutableList) {
		this.immutableList = immutableList;
	}
	
}
