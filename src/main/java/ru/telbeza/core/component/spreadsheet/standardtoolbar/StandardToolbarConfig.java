/*
 * Holds eight on/off flags, one per toolbar button, each true by default.
 * StandardToolbar.updateView reads them to show or hide the matching buttons, so a change takes
 * effect only when that view update runs. As a ConfigModel it has no model ID, since getModelID
 * returns null, and setEmptyProperties does nothing, so an empty config keeps every button
 * visible.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import ru.telbeza.core.foundation.io.config.ConfigModel;

public class StandardToolbarConfig extends ConfigModel {

	/**
	 * Each flag matches one button in StandardToolbar.updateView: print, cut, copy, paste,
	 * find/replace, go-to-line, row color and expression.
	 */
	private boolean printOption_       = true;
	private boolean cutOption_         = true;
	private boolean copyOption_        = true;
	private boolean pasteOption_       = true;
	private boolean findReplaceOption_ = true;
	private boolean goToLineOption_    = true;
	private boolean rowColorOption_    = true;
	private boolean expressionOption_  = true;


	public boolean isCopyOption() {
		return copyOption_;
	}
	public boolean isCutOption() {
		return cutOption_;
	}
	public boolean isFindReplaceOption() {
		return findReplaceOption_;
	}
	public boolean isGoToLineOption() {
		return goToLineOption_;
	}
	public boolean isPasteOption() {
		return pasteOption_;
	}
	public boolean isPrintOption() {
		return printOption_;
	}
	public boolean isRowColorOption() {
		return rowColorOption_;
	}
	
	public boolean isExpressionOption() {
		return expressionOption_;
	}
	
	public void setCopyOption(boolean copyOption) {
		this.copyOption_ = copyOption;
	}
	public void setCutOption(boolean cutOption) {
		this.cutOption_ = cutOption;
	}
	public void setFindReplaceOption(boolean findReplaceOption) {
		this.findReplaceOption_ = findReplaceOption;
	}
	public void setGoToLineOption(boolean goToLineOption) {
		this.goToLineOption_ = goToLineOption;
	}
	public void setPasteOption(boolean pasteOption) {
		this.pasteOption_ = pasteOption;
	}
	public void setPrintOption(boolean printOption) {
		this.printOption_ = printOption;
	}
	public void setRowColorOption(boolean rowColorOption) {
		this.rowColorOption_ = rowColorOption;
	}
	
	public void setExpressionOption(boolean expressionOption) {
		this.expressionOption_ = expressionOption;
	}
	
	
	/**
	 * @see ru.telbeza.core.foundation.io.config.ConfigModel#getModelID()
	 */
	@Override
	public String getModelID() {
		return null;
	}
	
	@Override
	protected void setEmptyProperties() {
	}
	
}
