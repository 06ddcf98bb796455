package ru.telbeza.planner.data;

import java.io.Serializable;

/**
 * Row of the COMMONS table: a named parameter value of a parameter (commons) table.
 * The COLUMN_ constants give the matching column names. The natural order is the order of the
 * names, numeric after the first character when both parse (C2 before C10).
 */
public class Common implements Serializable, Comparable<Common> {

	private static final long serialVersionUID = 1L;
	private int ident_common;
	private int ident_table;
	private String name;
	private String description;
	private String value;
	private String category;

	public static final String COLUMN_IDENT_COMMON = "ident_common";
	public static final String COLUMN_IDENT_TABLE = "ident_table";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_CATEGORY = "category";

	public int getIdent_common() {
		return ident_common;
	}
	public void setIdent_common(int ident_common) {
		this.ident_common = ident_common;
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public int compareTo(Common other) {
		// A null name compares as the empty string.
		String n1 = (name == null) ? "" : name;
		String n2 = (other.name == null) ? "" : other.name;
		try {
			// The first character is ignored, so C2 comes before C10, and X5 before C7. If either
			// rest does not parse, as with an empty or one-character name, the full names compare
			// as strings.
			return Integer.compare(Integer.parseInt(n1.substring(1)), Integer.parseInt(n2.substring(1)));
		} catch (RuntimeException e) {
			return n1.compareTo(n2);
		}
	}
}
