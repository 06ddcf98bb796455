/*
 * Defines the FILE project type, which is limited to the file protocol. Every property is
 * modifiable and typed as a string, except "Working Directory", which is a directory path. A
 * project is valid only when every datastore's protocol is named "File", ignoring case. The
 * available protocols and the datastore limit depend on whether FileProtocol is registered with
 * IOBuilder.
 */
package ru.telbeza.core.business.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.project.ProjectType;

/**
 * File project (without any logged access).
 * 
 */
public class FileProjectType extends ProjectType {
	public static final String NAME = "FILE";

	private static List<IOProtocol> AVAILABLE_PROTO;

	static {
		AVAILABLE_PROTO = new ArrayList<>();
		AVAILABLE_PROTO.add(FileProtocol.instance());
	}	

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.project.ProjectType#toString()
	 */
	@Override
	public String toString() {
		return NAME;
	}

	@Override
	public PropertyType getPropertyType(final String propertyName) {
		if (propertyName.equals("Working Directory"))
			return PropertyTypes.PATH_TO_DIRECTORY;

		return PropertyTypes.STRING;
	}

	@Override
	public boolean isPropertyModifiable(String propertyName) {
		// Every property can be edited, with no check on its name.
		return true;
	}

	@Override
	public Status propertyEdited(Project p, EditionInfo editionInfo) {
		final String propertyName = editionInfo.getPropertyName();

		// A change of "Type" resets the project to an empty one in the user's home directory, and
		// any other edit changes nothing. Both paths return success.
		if (propertyName.equals("Type")) {
			p.setProjectName("");
			p.setProjectDescription("");
			p.setProjectHomePath(System.getProperty("user.home"));
			p.deleteAllDatastoreFromProject();
		}
		return Status.DEFAULT_SUCCESS;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.project.ProjectType#checkValidity(ru.telbeza.core.foundation.project.Project)
	 */
	@Override
	protected Status checkValidity(final Project p) {
		// Stops at the first datastore with another protocol name. An empty datastore list passes.
		for (DBConfig dbConfig : p.getDatastoreList()) {
			if (!dbConfig.getProtocol().getName().equalsIgnoreCase("File"))
				return Status.fromError("THE_DATASTORE_LIST_IS_NOT_COMPATIBLE_WITH_THIS_PROJECT_TYPE_CAN_BE_ONLY_FILE_TYPE");
		}

		return Status.DEFAULT_SUCCESS;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.project.ProjectType#getAvailableProtocols(java.util.List)
	 */
	@Override
	public List<IOProtocol> getAvailableProtocols(List<DBConfig> dbConfigList) {
		// Filters a copy of the one-entry list, so the result holds FileProtocol or is empty. The
		// dbConfigList argument is not used.
		final List<IOProtocol> list = new ArrayList<>(AVAILABLE_PROTO);
		final Collection protoColl = IOBuilder.instance().getProtocols();
		final Iterator<IOProtocol> it = list.iterator();
		while (it.hasNext()) {
			if (!protoColl.contains(it.next())) it.remove();
		}
		return list;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.project.ProjectType#getMaximumDBConfigCount()
	 */
	@Override
	public int getMaximumDBConfigCount() {
		final List<IOProtocol> list = new ArrayList<>(AVAILABLE_PROTO);
		final Collection protoColl = IOBuilder.instance().getProtocols();
		final Iterator<IOProtocol> it = list.iterator();
		while (it.hasNext()) {
			if (!protoColl.contains(it.next())) it.remove();
		}
		// Example: if FileProtocol is not registered, the copy empties and the limit is 0.
		// Otherwise the limit is Integer.MAX_VALUE.
		return list.size() > 0 ? Integer.MAX_VALUE : 0;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.project.ProjectType#getSurveyPathList(java.lang.String)
	 */
	@Override
	public List<String> getSurveyPathList(String projectHome) {
		return null;
	}

}
