package ru.telbeza.planner.data;

public class ModelAssociation {
	
	/**
	 * Package-private fields, so classes in the same package can read and write them without the
	 * accessors.
	 */
	int ident_associationSet;
	int ident_task;
	
	/**
	 * Declared with a void return, so this is an ordinary method, not a constructor. Objects are
	 * built by the implicit default constructor with both ids 0.
	 */
	public void ModelAssociation(){
		
	}

	/**
	 * @return the ident_associationSet
	 */
	public int getIdent_associationSet() {
		return ident_associationSet;
	}

	/**
	 * @param ident_associationSet the ident_associationSet to set
	 */
	public void setIdent_associationSet(int ident_associationSet) {
		this.ident_associationSet = ident_associationSet;
	}

	/**
	 * @return the ident_task
	 */
	public int getIdent_task() {
		return ident_task;
	}

	/**
	 * @param ident_task the ident_task to set
	 */
	public void setIdent_task(int ident_task) {
		this.ident_task = ident_task;
	}

}
