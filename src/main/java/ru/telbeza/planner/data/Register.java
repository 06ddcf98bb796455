/*
 * Serializable holder for a register row: its id, a table id, a name and a description, with a
 * column-name constant for each field.
 */
package ru.telbeza.planner.data;

import java.io.Serializable;

public class Register implements Serializable{

	private static final long serialVersionUID = 1L;
	private int ident_register;
	private int ident_table;
	private String name;
	private String description;
	/**
	 * Column names matching the four fields. COLUMN_IDENT_TABLE and COLUMN_NAME carry the same
	 * text as the constants in Profil.
	 */
	public static final String COLUMN_IDENT_REGISTER = "ident_register";
	public static final String COLUMN_IDENT_TABLE = "ident_table";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DESCRIPTION = "description";
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getIdent_register() {


		return ident_register;
	}
	public void setIdent_register(int ident_register) {
		this.ident_register = ident_register;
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
