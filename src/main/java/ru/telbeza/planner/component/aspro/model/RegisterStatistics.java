/*
 * Holds summary figures for one register as strings, each starting empty.
 */
package ru.telbeza.planner.component.aspro.model;

public class RegisterStatistics {
	public String _min = "";
	public String _max = "";
	public String _average = "";
	public String _sum = "";
	public String _def = "";
	public String _undef = "";
}
