/*
 * Wraps a JDBC Statement and maps XPS result field names to fixed 1-based column positions, from
 * "type" at 1 to "totalSize" at 14, matching JDBC's 1-based column numbering.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Proxy wrapping of Java sql Statement 
 */
public class XPSStatement {
	private Statement statement_;
	
	/**
	 * Shared by all instances and filled once in the static initializer; positions are fixed, not
	 * read from result-set metadata.
	 */
	static Map<String, Integer> indices_ = new HashMap<String, Integer>();
	
	static {
		indices_.put("type", new Integer(1));
		indices_.put("version", new Integer(2));
		indices_.put("ident", new Integer(3));
		indices_.put("domain", new Integer(4));
		indices_.put("attkind", new Integer(5));
		indices_.put("name", new Integer(6));
		indices_.put("rowCount", new Integer(7));
		indices_.put("cuser", new Integer(8));
		indices_.put("cclient", new Integer(9));
		indices_.put("ctime", new Integer(10));
		indices_.put("uuser", new Integer(11));
		indices_.put("uclient", new Integer(12));
		indices_.put("utime", new Integer(13));
		indices_.put("totalSize", new Integer(14));
	}
	
	/**
	 * Constructeur
	 * 
	 * @param statement Java sql Statement
	 */
	public XPSStatement(Statement statement
			) {
		statement_ = statement;
	}

	/**
	 * Return Java sql Statement
	 */
	public Statement getStatement() {
		return statement_;
	}
	
	/**
	 * Return the index of give field name
	 */
	public int indexOf (String fieldName){
		// A name missing from the map yields null, so intValue throws NullPointerException.
		return indices_.get(fieldName).intValue();
	}
	
	/**
	 * Close the statement
	 */
	public void close() throws SQLException {
		statement_.close();
	}
}
