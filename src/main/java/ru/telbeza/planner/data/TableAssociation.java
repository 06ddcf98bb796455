package ru.telbeza.planner.data;

/**
 * Plain int ids plus order_table. Nothing here checks uniqueness or range of the order; all values
 * start at 0.
 */
public class TableAssociation {
	
	private int ident_tableAssociation;
	private int ident_associationSet;
	private int ident_table;
	/**
	 * Position of the table within its association set, as set by callers; no ordering is enforced
	 * here.
	 */
	private int order_table;
	
	/**
	 * @return the ident_tableAssociation
	 */
	public int getIdent_tableAssociation() {
		return ident_tableAssociation;
	}
	/**
	 * @param ident_tableAssociation the ident_tableAssociation to set
	 */
	public void setIdent_tableAssociation(int ident_tableAssociation) {
		this.ident_tableAssociation = ident_tableAssociation;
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
	 * @return the ident_table
	 */
	public int getIdent_table() {
		return ident_table;
	}
	/**
	 * @param ident_table the ident_table to set
	 */
	public void setIdent_table(int ident_table) {
		this.ident_table = ident_table;
	}
	/**
	 * @return the order_table
	 */
	public int getOrder_table() {
		return order_table;
	}
	/**
	 * @param order_table the order_table to set
	 */
	public void setOrder_table(int order_table) {
		this.order_table = order_table;
	}
}
