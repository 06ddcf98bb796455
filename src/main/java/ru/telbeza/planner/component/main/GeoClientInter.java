/*
 * Read-only view of a planner client, covering its project, user name, settings and port,
 * implemented by GeoClient.
 */
package ru.telbeza.planner.component.main;

import ru.telbeza.planner.data.GeoProject;
import ru.telbeza.planner.util.Configuration;

public interface GeoClientInter {

	public abstract String getProjectName();
	
	public abstract String getName();

	public abstract GeoProject getProject();

	public abstract Configuration getConf();

	public abstract int getPort();

}
