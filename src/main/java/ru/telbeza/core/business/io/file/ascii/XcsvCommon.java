package ru.telbeza.core.business.io.file.ascii;

/**
 * Common base class for XcsvReader and XcsvWriter, storing input/ouput constants
 */
public class XcsvCommon {

	/** The column selection type for keys */
	protected static final String KEY = "Key";
	
	/** The column selection type for attribtues */
	protected static final String ATTRIBUTE = "Attribute";
	
	/** Fields separator in data rows */
	protected static final String SEP_CONTENT = ",";
	
	/** Fields separator in column header rows */
	protected static final String SEP_HEADER1 = ",";
	
	/** Fields separator inside a column header */
	protected static final String SEP_HEADER2 = "!";
	
	/** Header's first character */
	protected static final String FIRSTCHAR = "#";
}
