package ru.telbeza.core.communication.http;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Contains the document parameters
 */
public class HTTPParameter {

	/**
	 * HTTP arguments., i.e. query
	 */
	Hashtable args_ = new Hashtable();


	/**
	 * Sets the parameter, if null is passed it is not set
	 * @param name name of the parameter
	 * @param value value
	 */
	public void setParameter(String name, String value) {
		// Names are stored lowercased, so lookups ignore case. A null name throws
		// NullPointerException.
		if (value != null) {
			args_.put(name.toLowerCase(), value);
		}
	}
	
	@Override
	protected void finalize() {
		args_.clear();
	}

	/**
	 * Sets the parameter set
	 * @param param parameters to copy
	 */
	public void setParameters(HTTPParameter param) {
		// Copies every entry, lowercasing the names. A null value from the source would make
		// Hashtable.put throw.
		if (param != null) {
			Enumeration e = param.getMap().keys();
			if (e != null) {
				while (e.hasMoreElements()) {
					String name  = (String)e.nextElement();
					String value = (String)param.getMap().get(name);
					args_.put(name.toLowerCase(), value);
				}
			}
		}
	}
	
	/**
	 * Removes the parameter
	 * @param name parameter name
	 */
	public void removeParameter(String name) {
		// Lowercased to match how names are stored.
		args_.remove(name.toLowerCase());
	}

	/**
	 * Gets a hashtable with the parameters
	 * @return hashtable with the document parameters
	 */
	public Hashtable getMap() {
		// Returns the live table; changes made through it bypass the lowercasing.
		return args_;
	}
	
	/**
	 * Prints the parameters
	 */
	public void print() {
		Enumeration e = args_.keys();
		if (e != null) {
			while (e.hasMoreElements()) {
				String name = (String)e.nextElement();
				String value = (String)args_.get(name);
				System.out.println("->" + name + "\t\t" + value);
			}
		}
	}


	/**
	 * Gets parameter by name
	 * @param name of the parameter
	 * @return parameter value
	 */
	public String getParameter(String name) {
		// Returns null when the name is not set. The name must not be null.
		return (String)args_.get(name.toLowerCase());
	}
	
	
	/**
	 * Returns Enumeration object of parameters
	 * @return list of the property names
	 */
	public Enumeration getParameterNames() {
		return args_.keys();

	}

	public int size() {
		return args_.size();
	}
}
