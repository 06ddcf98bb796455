/*
 * Serializable bean for one stored value: the identifiers of a profile, a table and a register,
 * together with the value text.
 */
package ru.telbeza.planner.data;

import java.io.Serializable;

public class GValue implements Serializable{
	private static final long serialVersionUID = 1;
	/**
	 * Each column constant equals the name of its field; e.g. COLUMN_IDENT_REGISTER is
	 * ident_register.
	 */
	public static final String COLUMN_IDENT_PROFILE = "ident_profile";
	public static final String COLUMN_IDENT_TABLE = "ident_table";
	public static final String COLUMN_IDENT_REGISTER = "ident_register";
	public static final String COLUMN_VALUE = "value";
	
	private int ident_profile;
	private int ident_table;
	private int ident_register;
	private String value;
	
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
	public int getIdent_register() {
		return ident_register;
	}
	public void setIdent_register(int ident_regster) {
		this.ident_register = ident_regster;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
