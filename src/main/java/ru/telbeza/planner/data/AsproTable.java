/*
 * Serializable bean for an ASPRO table: an integer identifier and a name, with column-name
 * constants matching the two fields.
 */
package ru.telbeza.planner.data;

import java.io.Serializable;

public class AsproTable implements Serializable{
	private static final long serialVersionUID = 1;
	public static final String COLUMN_IDENT_TABLE = "ident_table";
	public static final String COLUMN_NAME = "name";
	
	/**
	 * Stays -1 until setIdent_table is called, so an unset identifier differs from 0.
	 */
	private int ident_table = -1;
	private String name;
	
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
