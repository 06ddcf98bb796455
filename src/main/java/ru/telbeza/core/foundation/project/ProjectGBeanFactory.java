/*
 * Converts a Project to a GBean of string and list entries and back, and register puts this
 * factory under ProjectFactory and a DBConfig factory under DBConfig into GBeanFactoriesManager.
 * buildGBean writes values under Project's key constants, and buildObject reads them back through
 * the five-argument Project constructor and then applies the optional keys.
 */
package ru.telbeza.core.foundation.project;

import java.util.List;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBConfigGBeanFactory;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;

public class ProjectGBeanFactory implements GBeanFactoryI<Project>
	{
	private static final String PROJECT_FACTORY_KEY = "ProjectFactory";

	public static void register()
		{
		GBeanFactoriesManager.registerFactory(PROJECT_FACTORY_KEY, Project.class, new ProjectGBeanFactory());
		GBeanFactoriesManager.registerFactory("DBConfig", DBConfig.class, new DBConfigGBeanFactory());
		}

	public GBeanI buildGBean(Project o)
		{
		GBeanI gbean = new GBean(PROJECT_FACTORY_KEY);
		gbean.setString(Project.PROJECT_ID_KEY, o.getProjectID());
		// Saving a project with no type assigns it the default type, changing the object being
		// saved.
		if(o.getProjectType() == null)
			{
			o.setProjectType(ProjectType.getDefaultProjectType());
			}
		// The type is written as its toString text, which buildObject passes to
		// getProjectTypeFromName.
		gbean.setString(Project.PROJECT_TYPE_KEY, (o.getProjectType().toString()));
		gbean.setString(Project.PROJECT_NAME_KEY, o.getProjectName());
		gbean.setString(Project.PROJECT_DESC_KEY, o.getProjectDescription());
		// getProjectHomePath, getPlannerProjectName and getWorkSpaceName fill in derived values
		// when unset, so the bean holds those defaults and the project stores them too.
		gbean.setString(Project.PROJECT_WORKING_DIRECTORY_KEY, o.getProjectHomePath());
		gbean.setString(Project.GDK_PROJECT_NAME_KEY, o.getPlannerProjectName());
		gbean.setString(Project.WORKSPACE_NAME_KEY, o.getWorkSpaceName());

		gbean.setList(Project.DATASTORES_KEY, o.getDatastoreList());
		return gbean;
		}

	@SuppressWarnings("unchecked")
	public Project buildObject(GBeanI bean)
		{
		// The constructor derives the workspace name from the saved working directory; the
		// optional keys below then override it and set description and planner name only when
		// present.
		Project p = new Project(bean.getString(Project.PROJECT_ID_KEY), bean.getString(Project.PROJECT_NAME_KEY), ProjectType
				.getProjectTypeFromName(bean.getString(Project.PROJECT_TYPE_KEY)), bean
				.getString(Project.PROJECT_WORKING_DIRECTORY_KEY), (List<DBConfig>) bean
				.getList(Project.DATASTORES_KEY));
	
		if(bean.containsKey(Project.PROJECT_DESC_KEY))
			{
			p.setProjectDescription(bean.getString(Project.PROJECT_DESC_KEY));
			}

		if(bean.containsKey(Project.WORKSPACE_NAME_KEY))
			{
			p.setWorkSpaceName(bean.getString(Project.WORKSPACE_NAME_KEY));
			}
		// Without this key the planner name defaults to the project name on its first read.
		if(bean.containsKey(Project.GDK_PROJECT_NAME_KEY))
			{
			p.setPlannerProjectName(bean.getString(Project.GDK_PROJECT_NAME_KEY));
			}
		return p;
		}
	}
