package ru.telbeza.core.business.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.project.Project;

/**
 * Realization of <tt>ProjectType</tt> derived from the GCT project type.
 * It describes  how to configure database connections
 * and which protocols are available for this kind of project.
 */
public class PvrProjectType extends GctProjectType {

    /** Name of this project type */
    public static final String NAME = "altairm"; //$NON-NLS-1$

    @Override
    public String toString() {
        return NAME;
    }

    @Override
    protected Status checkValidity(Project project) {
        // Every datastore combination is accepted, including an empty list, unlike the parent
        // type.
        return Status.DEFAULT_SUCCESS;
    }

    @Override
    public List<IOProtocol> getAvailableProtocols(List<DBConfig> dbConfigList) {
        // All registered protocols from the parent's list are offered, without the parent's rule
        // that some protocols may be used only once.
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
    public boolean isPropertyModifiable(String propertyName) {
        return super.isPropertyModifiable(propertyName);
    }

    @Override
    public PropertyType getPropertyType(String propertyName) {
        // Here the working directory takes a directory path, while the parent still makes it
        // unmodifiable. The "Name" choice list and the rest of the editing come from the parent.
        return propertyName.equals("Working Directory") ? PropertyTypes.PATH_TO_DIRECTORY : super.getPropertyType(propertyName);
    }
}
