/*
 * Holds four strings (type, project, version and ident) and joins them into one '#'-separated
 * text.
 */
package ru.telbeza.planner.data;

public class SDSData {
	
	private String _type;
	private String _project;
	private String _version;
	private String _ident;
	
	public SDSData(String type, String project, String version, String ident) {
		_type = type;
		_ident = ident;
		_project = project;
		_version = version;
	}
	
	public String get_ident() {
		return _ident;
	}

	public void set_ident(String ident) {
		this._ident = ident;
	}

	public String get_project() {
		return _project;
	}

	public void set_project(String project) {
		this._project = project;
	}

	public String get_type() {
		return _type;
	}
	
	public void set_type(String type) {
		this._type = type;
	}

	public String get_version() {
		return _version;
	}


	public void set_version(String version) {
		this._version = version;
	}


	/**
	 * Builds the text in type, project, ident, version order, which differs from the constructor's
	 * argument order. For example, new SDSData("t","p","v","i") gives "t#p#i#v". A null field
	 * appears as the text null.
	 */
	public String setString() {
		return this._type+"#"+this._project+"#"+this._ident+"#"+this._version;
	}


}
