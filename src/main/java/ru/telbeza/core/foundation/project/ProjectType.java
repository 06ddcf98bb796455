package ru.telbeza.core.foundation.project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;

public abstract class ProjectType implements Comparable<ProjectType> {
	/**
	 * Shared by every ProjectManager in the process; registering a name again replaces the earlier
	 * type.
	 */
	private static Map<String,ProjectType> availableProjectTypes_ = new HashMap<String,ProjectType>();
	private static String defaultProjectTypeName_;
	
	/**
	 * Registers the projectType. 
	 * @param projectTypeName internal name of the project type
	 * @param projectType corresponding project type
	 */
	public static void registerProjectType(String projectTypeName, ProjectType projectType) {
		availableProjectTypes_.put(projectTypeName, projectType);
	}
	
	/**
	 * Sets the default project type. 
	 * @param projectTypeName name of the project type
	 * @return DEFAULT_SUCCESS
	 */
	public static Status setDefaultProjectType(String projectTypeName) {
		// Not checked against registered types; getDefaultProjectType returns null if the name was
		// never registered.
		defaultProjectTypeName_ = projectTypeName;
		return Status.DEFAULT_SUCCESS;
	}

	public static ProjectType getDefaultProjectType() {
		// Resolved at each call, so a type registered after setDefaultProjectType is still found.
		return getProjectTypeFromName(defaultProjectTypeName_);
	}
	
	public static List<ProjectType> getProjectTypeList() {
		// A copy, so callers can change the list without affecting the registry; order follows the
		// HashMap.
		return new ArrayList<ProjectType>(availableProjectTypes_.values());
	}
	
	/**
	 * Returns the project type corresponding to the name specified or null if no project type can be found 
	 * @param name token identifying the project type. 
	 */
	public static ProjectType getProjectTypeFromName(String name) {
		return availableProjectTypes_.get(name);
	}

	public int compareTo(ProjectType o) {
		// Ordering uses toString, so subclasses that keep the default Object toString sort by
		// class name and hash code.
		return this.toString().compareTo(o.toString());
	}

	/**
	 * Initialise the new projet creation.
	 * <p>By default do nothing.
	 * @param p new project
	 */
	protected void initProjectType(Project p) {
	}

	/**
	 * Returns the property type of the propertyName propertyName
	 * 
	 * @param propertyName
	 */
	public abstract PropertyType getPropertyType(String propertyName);

	/**
	 * Returns true if the property propertyName is modifiable
	 * 
	 * @param propertyName
	 */
	public abstract boolean isPropertyModifiable(String propertyName);

	/**
	 * Protocol that notifies the handler that a property of the project p has
	 * been edited
	 * 
	 * @param p
	 * @param ei
	 */
	public abstract Status propertyEdited(Project p, EditionInfo ei);

	/**
	 * This protocol verifies that the parameters p are valid
	 * 
	 * @param p
	 */
	protected abstract Status checkValidity(Project p);

	/**
	 * Returns the maximum count of DBConfig that can be associated to a project
	 * of this type
	 */
	public abstract int getMaximumDBConfigCount();

	/**
	 * Returns the list of available protocols based on the arguments passed.
	 */
	public abstract List<IOProtocol> getAvailableProtocols(List<DBConfig> dblist);

	/**
	 * Returns the list of the survey paths based on a home path.
	 * 
	 * @param homePath
	 */
	public abstract List<String> getSurveyPathList(String homePath);

}
