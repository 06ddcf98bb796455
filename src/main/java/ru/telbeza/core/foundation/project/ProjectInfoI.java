/*
 * Read-only view of a project's ID, name and type, implemented by Project.
 */
package ru.telbeza.core.foundation.project;

public interface ProjectInfoI {
	
	public String getProjectID();
	
	public String getProjectName();
	
	public ProjectType getProjectType();
}
