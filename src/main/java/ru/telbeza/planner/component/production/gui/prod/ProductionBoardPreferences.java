/*
 * Holds one production board's saved values: a name, window width and height, two split integers
 * and two "etat" strings for the PV and ED tabs. The static strings name the attributes under
 * which these values are stored. ProdBoardPreferencesManager keeps instances in a map keyed by
 * mask name.
 */
package ru.telbeza.planner.component.production.gui.prod;

public class ProductionBoardPreferences {
	/** attributes stored in preferences */
	//simple preferences
	public static String PROD_BOARD_NANE = "prodboard_name";
	/**
	 * Keys for the simple values; the split keys pair with the splitPv and splitEd fields.
	 */
	public static String PROD_BOARD_WIDTH = "prodboard_width";
	public static String PROD_BOARD_HEIGHT = "prodboard_height";
	public static String PROD_BOARD_SPLIT_PV = "prodboard_split_pv";
	public static String PROD_BOARD_SPLIT_ED = "prodboard_split_ed";

	//componenet in Tab 1 (PV) attributes to save
	public static String TOP_COMPONENT_SPLIT_PV = "top_componenet_split_pv";
	public static String BOTTOM_COMPONENT_SPLIT_PV = "bottom_componenet_split_pv";
	public static String TWO_COMPONENT_SPLIT_PV = "two_componenet_split_pv";

	//componenet in Tab 2 (ED) attributes to save
	public static String TOP_COMPONENT_SPLIT_ED = "top_componenet_split_ed";
	public static String BOTTOM_COMPONENT_SPLIT_ED = "bottom_componenet_split_ed";
	public static String TWO_COMPONENT_SPLIT_ED = "two_componenet_split_ed";

	//model name of attributes
	public static String TOP_COMPONENT = "top";
	public static String BOTTOM_COMPONENT = "bottom";
	public static String TWO_COMPONENT = "two";
	public static String ETAT_LAST_COMPONENT = "last_component";

	public String prodBoardName;
	public int splitPv;
	public int splitEd;
	public int windowBoundWidth;
	public int windowBoundHeight;
	/**
	 * The two "etat" strings are only set through setSplitPvEtat and setSplitEdEtat; the
	 * constructors leave them null.
	 */
	public String splitPV_etat;
	public String splitEd_etat;

	/**
	 * Leaves every field at its default: null strings and zero integers.
	 */
	public ProductionBoardPreferences() {
	}

	/**
	 * The arguments come in the order width, height, then splitPv and splitEd, which differs from
	 * the order of the assignments below.
	 */
	public ProductionBoardPreferences(String prodBoardName, int windowBoundWidth, int windowBoundHeight, int splitPv,
			int splitEd) {
		this.prodBoardName = prodBoardName;
		this.splitPv = splitPv;
		this.splitEd = splitEd;
		this.windowBoundWidth = windowBoundWidth;
		this.windowBoundHeight = windowBoundHeight;
	}

	public String getProdBoardName() {
		return prodBoardName;
	}
	public void setProdBoardName(String prodBoardName) {
		this.prodBoardName = prodBoardName;
	}
	/**
	 * The board accessors read and write splitPv, and the editor accessors below read and write
	 * splitEd.
	 */
	public int getSplitBoard() {
		return splitPv;
	}
	public void setSplitBoard(int splitBoard) {
		this.splitPv = splitBoard;
	}
	public int getSplitEditor() {
		return splitEd;
	}
	public void setSplitEditor(int splitEditor) {
		this.splitEd = splitEditor;
	}

	public int getWindowBoundWidth() {
		return windowBoundWidth;
	}

	public void setWindowBoundWidth(int windowBoundWidth) {
		this.windowBoundWidth = windowBoundWidth;
	}

	public int getWindowBoundHeight() {
		return windowBoundHeight;
	}

	public void setWindowBoundHeight(int windowBoundHeight) {
		this.windowBoundHeight = windowBoundHeight;
	}

	public String getSplitPvEtat()
	{
		return this.splitPV_etat;
	}
	public void setSplitPvEtat(String etat)
	{
		this.splitPV_etat = etat;
	}

	public String getSplitEdetat()
	{
		return this.splitEd_etat;
	}

	public void setSplitEdEtat(String etat)
	{
		this.splitEd_etat= etat;
	}
}
