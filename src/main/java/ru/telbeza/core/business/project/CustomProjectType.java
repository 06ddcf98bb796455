/*
 * Defines the CUSTOM project type, which lists six candidate protocols and narrows them to the
 * ones currently registered. Both getAvailableProtocols and getMaximumDBConfigCount filter the
 * static protocol list against the protocols IOBuilder currently registers, so their answers
 * follow what is registered at call time. Changing the "Type" property resets the project to an
 * empty one in the user's home directory. Other edits and property types fall back to
 * GctProjectType.
 */
package ru.telbeza.core.business.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.business.io.protocols.gem.GemProtocol;
import ru.telbeza.core.business.io.protocols.libris.LibrisProtocol;
import ru.telbeza.core.business.io.protocols.sds.SdsProtocol;
import ru.telbeza.core.business.io.protocols.wz.WzProtocol;
import ru.telbeza.core.business.io.protocols.xps.XpsProtocol;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.project.Project;

/**
 * Custom project (a new empty project).
 * 
 */
public class CustomProjectType extends GctProjectType {
	public static final String NAME = "CUSTOM";

	/**
	 * Possible protocols (available or compatible).
	 */
	private static List<IOProtocol> AVAILABLE_PROTO;

	static {
		// Insertion order is kept in the lists that getAvailableProtocols returns.
		AVAILABLE_PROTO = new ArrayList<>();
		AVAILABLE_PROTO.add(FileProtocol.instance());
		AVAILABLE_PROTO.add(XpsProtocol.instance());
		AVAILABLE_PROTO.add(LibrisProtocol.instance());
		AVAILABLE_PROTO.add(GemProtocol.instance());
		AVAILABLE_PROTO.add(SdsProtocol.instance());
		AVAILABLE_PROTO.add(WzProtocol.instance());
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
		// Only "Working Directory" gets the directory path type here, and any other name goes to
		// GctProjectType. A null name throws NullPointerException.
		if (propertyName.equals("Working Directory"))
			return PropertyTypes.PATH_TO_DIRECTORY;

		return super.getPropertyType(propertyName);
	}
	
	@Override
	public Status propertyEdited(Project p, EditionInfo editionInfo) {
		final String propertyName = editionInfo.getPropertyName();

		// Switching the type clears the name and description, points the home path at the user's
		// home directory and drops every datastore. It then returns success without calling the
		// parent handler.
		if (propertyName.equals("Type")) {
			p.setProjectName("");
			p.setProjectDescription("");
			p.setProjectHomePath(System.getProperty("user.home"));
			p.deleteAllDatastoreFromProject();

			return Status.DEFAULT_SUCCESS;
		}

		return super.propertyEdited(p, editionInfo);
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.project.ProjectType#checkValidity(ru.telbeza.core.foundation.project.Project)
	 */
	@Override
	protected Status checkValidity(final Project p) {
		// Any project passes, whatever datastores it holds.
		return Status.DEFAULT_SUCCESS;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.project.ProjectType#getAvailableProtocols(java.util.List)
	 */
	@Override
	public List<IOProtocol> getAvailableProtocols(final List<DBConfig> dbConfigList) {
		// Works on a copy, so the shared static list is never changed, and removes entries that
		// are not among IOBuilder's registered protocols. The dbConfigList argument is not used.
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
		// Any registered protocol from the list allows an unlimited number of datastores, and none
		// allows zero. Example: with only FileProtocol registered, the copy keeps one entry and
		// the result is Integer.MAX_VALUE.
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
