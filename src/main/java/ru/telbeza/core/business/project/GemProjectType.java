package ru.telbeza.core.business.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.io.protocols.gem.GemProtocol;
import ru.telbeza.core.business.io.protocols.gem.GemStudyGBeanFactory;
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
 * Realization of <tt>ProjectType</tt> for GEM Projects.
 * It describes how to modify its properties,
 * how to configure database connections,
 * and project specific availabilities.
 */
public class GemProjectType extends ProjectType {

	/** Name of this project type */
	public static final String NAME = "GEM"; //$NON-NLS-1$
	/** List of protocols available for Gem Projects */
	private static List<IOProtocol> AVAILABLE_PROTO = new ArrayList<IOProtocol>();
	static {
		// Only the Gem protocol is offered, and it is dropped when IOBuilder has not registered
		// it.
		AVAILABLE_PROTO.add(GemProtocol.instance());
		// Registration runs once, when the class is first initialised, before any Gem datastore is
		// used.
		GemStudyGBeanFactory.register();
	}
	
	@Override
	public String toString() {
		return NAME;
	}
	
	@Override
	public PropertyType getPropertyType(final String propertyName) {
		return propertyName.equals("Working Directory") ? PropertyTypes.PATH_TO_DIRECTORY : PropertyTypes.STRING; //$NON-NLS-1$
	}

	@Override
	public boolean isPropertyModifiable(String propertyName) {
		return true;
	}

	@Override
	public Status propertyEdited(Project project, EditionInfo editionInfo) {
		String propertyName = editionInfo.getPropertyName();
		// Switching to this type resets the name and description, points the home path at the
		// user's home directory, and drops every datastore.
		if (propertyName.equals("Type")) { //$NON-NLS-1$
            project.setProjectName(""); //$NON-NLS-1$
            project.setProjectDescription(""); //$NON-NLS-1$
            project.setProjectHomePath(System.getProperty("user.home")); //$NON-NLS-1$
            project.deleteAllDatastoreFromProject();
        }
		return Status.DEFAULT_SUCCESS;
	}
	
	@Override
	protected Status checkValidity(Project project) {
		List<DBConfig> datastoreList = project.getDatastoreList();
		// An empty datastore list passes; any store whose protocol name is not "Gem", compared
		// without regard to case, makes the project invalid.
		for(DBConfig dbConfig : datastoreList)
			if ( !dbConfig.getProtocol().getName().equalsIgnoreCase("Gem") )
				return Status.fromError("THE_DATASTORE_LIST_IS_NOT_COMPATIBLE_WITH_THIS_PROJECT_TYPE_CAN_BE_ONLY_OF_GEM_TYPE"); //$NON-NLS-1$
        return Status.DEFAULT_SUCCESS;
	}

    @Override
    public List<IOProtocol> getAvailableProtocols(List<DBConfig> dbConfigList) {
    	List<IOProtocol> list = new ArrayList<IOProtocol>(AVAILABLE_PROTO);
        Collection protoColl = IOBuilder.instance().getProtocols();
        Iterator<IOProtocol> it = list.iterator();
        //While there are available protocols
        while (it.hasNext()) {
            //Select an available protocol
            IOProtocol protocol = it.next();
            //If the protocol is not registered
            if (!protoColl.contains(protocol)) {
                //Then it is unselectable.
                it.remove();
            }
        }
    	return list;
	}

    @Override
    public int getMaximumDBConfigCount() {
    	List<IOProtocol> list = new ArrayList<IOProtocol>(AVAILABLE_PROTO);
        Collection protoColl = IOBuilder.instance().getProtocols();
        Iterator<IOProtocol> it = list.iterator();
        //While there are available protocols
        while (it.hasNext()) {
            //Select an available protocol
            IOProtocol protocol = it.next();
            //If the protocol is not registered
            if (!protoColl.contains(protocol)) {
                //Then it is unselectable.
                it.remove();
            }
        }
        // Unlimited while the Gem protocol is registered, otherwise zero.
        return (list.size() > 0) ? Integer.MAX_VALUE : 0;
	}

    @Override
    public List<String> getSurveyPathList(String projectHome) {
        // This type has no survey paths and returns null rather than an empty list.
        return null;
    }
}
