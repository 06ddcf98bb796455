/*
 * Contract for reading and writing named parameters, typed values and per-type key lists.
 */
package ru.telbeza.planner.appli;

import java.util.List;

public interface ConfigI {

	public String getParameter(String name);
	
	public void setParameter(String name, String property);
	
	public Object get(String type, String name);

    public List getKeys(String type);

}
