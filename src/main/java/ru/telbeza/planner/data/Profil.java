/*
 * Serializable holder for a profile row: its own id, the id of a table, and a name.
 */
package ru.telbeza.planner.data;

import java.io.Serializable;

public class Profil implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int ident_profile;
	private int ident_table;
	private String name;
	/**
	 * Column-name constants matching the three fields, for code that reads or writes the row by
	 * name.
	 */
	public static final String COLUMN_IDENT_PROFILE = "ident_profile";
	public static final String COLUMN_IDENT_TABLE = "ident_table";
	public static final String COLUMN_NAME = "name";
	
	public int getIdent_profile() {
		return ident_profile;
	}
	public void setIdent_profile(int ident_profile) {
		this.ident_profile = ident_profile;
	}
	public int getIdent_table() {
		return ident_table;
	}
	public void setIdent_table(int ident_table) {
		this.ident_table = ident_table;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
