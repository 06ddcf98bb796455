/*
 * Holds three integer ids: one for this entry, one for an association and one for a profile. Each
 * is 0 until set, and nothing checks their values.
 */
package ru.telbeza.planner.data;

public class ProfileAssociation {
	
	private int ident_profileAssociation;
	private int ident_association;
	private int ident_profile;
	
	public void ProfileAssociation(){
		//empty
	}

	public int getIdent_profileAssociation() {
		return ident_profileAssociation;
	}

	public void setIdent_profileAssociation(int ident_profileAssociation) {
		this.ident_profileAssociation = ident_profileAssociation;
	}

	public int getIdent_association() {
		return ident_association;
	}

	public void setIdent_association(int ident_association) {
		this.ident_association = ident_association;
	}

	public int getIdent_profile() {
		return ident_profile;
	}

	public void setIdent_profile(int ident_profile) {
		this.ident_profile = ident_profile;
	}

}
