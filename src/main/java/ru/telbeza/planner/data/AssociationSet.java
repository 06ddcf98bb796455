/*
 * Plain bean for an association set: its identifier, a name and a table identifier. The ints start
 * at 0 and the name at null until the setters are called.
 */
package ru.telbeza.planner.data;

public class AssociationSet {
	private int ident_associationSet;
	private String name;
	private int ident_table;

	public void AssociationSet(){
		
	}
	
	public int getIdent_associationSet() {
		return ident_associationSet;
	}
	public void setIdent_associationSet(int ident_associationSet) {
		this.ident_associationSet = ident_associationSet;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getIdent_table() {
		return ident_table;
	}
	public void setIdent_table(int ident_table) {
		this.ident_table = ident_table;
	}	
}
