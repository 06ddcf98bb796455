package ru.telbeza.core.business.io.protocols.prodfile;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;

/**
 * An implementation of the configuration for the Prodfile database.
 */
public final class ProdfileDBConfig extends DBConfig {

    /**
     * The project attribute .
     */
    public static final String PRODFILE_PROJECT = "Project";

    /**
     * The Keys of properties.
     */
    private static List<String> KEYS_ = new ArrayList<String>();
    /** Initializing the static collection. */
    static {
        // Only "Location" is listed as a key; the project property is kept in the config but not
        // exposed through getKeys.
        KEYS_.add("Location");
    }

    @Override
    public Iterator<String> getKeys() {
        return KEYS_.iterator();
    }

    @Override
    public IOProtocol getProtocol() {
        return ProdfileProtocol.instance();
    }

    @Override
    public String getLocation() {
        // Returns null until the location is set, by setEmptyProperties or setLocation.
        return (String) getProperty("Location");
    }

    @Override
    public void setLocation(String location) {
        setProperty("Location", location);
    }

    /**
     * Get the project field from the config.
     *
     * @return The project field.
     */
    public String getProject() {
        return (String) getProperty(PRODFILE_PROJECT);
    }

    /**
     * Set the project field in the config.
     *
     * @param project
     *            The new project value.
     */
    public void setProject(String project) {
        setProperty(PRODFILE_PROJECT, project);
    }

    @Override
    protected void setEmptyProperties() {
        // Both properties start as empty strings rather than null, so string getters have a value
        // to return.
        setProperty(PRODFILE_PROJECT, "");
        setProperty("Location", "");
    }

    @Override
    public PropertyType getPropertyType(String propertyName) {
        // Only the location is typed as a directory path; other names use the parent's typing.
        return propertyName.equals("Location") ? PropertyTypes.PATH_TO_DIRECTORY
                : super.getPropertyType(propertyName);
    }

    @Override
    public String getCanonicalLocation() throws IOException {
        String path = getLocation();
        // An empty location resolves to the canonical path of the current working directory.
        return new File(path).getCanonicalPath();
    }
    
    @Override
    public void reconfigure(URI uri) {
    }
}
