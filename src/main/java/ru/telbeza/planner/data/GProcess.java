/*
 * Serializable bean holding a process identifier, 0 by default, and a name, null by default.
 */
package ru.telbeza.planner.data;

import java.io.Serializable;

public class GProcess implements Serializable{

	private int ident_process;
	private String name;
	
	public int getIdent_process() {
		return ident_process;
	}

	public void setIdent_process(int ident_process) {
		this.ident_process = ident_process;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
