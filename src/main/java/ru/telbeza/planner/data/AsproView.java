/*
 * Plain bean holding a view identifier, a table identifier and a name; the two ints start at 0 and
 * the name at null.
 */
package ru.telbeza.planner.data;

public class AsproView {
	private int ident_view;
	private int ident_table;
	private String name;
	
	public int getIdent_view() {
		return ident_view;
	}
	public void setIdent_view(int ident_view) {
		this.ident_view = ident_view;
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
	public void setName(String string) {
		this.name = string;
	}
	
}
