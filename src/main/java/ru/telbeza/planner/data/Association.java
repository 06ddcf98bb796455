/*
 * Plain bean pairing an association identifier with an association-set identifier; both start at 0
 * and change only through the setters.
 */
package ru.telbeza.planner.data;

public class Association {
	private int ident_association;
	private int ident_associationSet;
	
	public int getIdent_association() {
		return ident_association;
	}
	public void setIdent_association(int ident_association) {
		this.ident_association = ident_association;
	}
	public int getIdent_associationSet() {
		return ident_associationSet;
	}
	public void setIdent_associationSet(int ident_associationSet) {
		this.ident_associationSet = ident_associationSet;
	}
	
}
