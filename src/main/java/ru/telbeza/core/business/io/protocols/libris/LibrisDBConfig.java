/*
 * Database configuration for the Libris protocol, whose one own property, "Location", is a
 * directory path. The protocol and the format group always come from the LibrisProtocol singleton.
 * setFormatGroup only logs, so the group cannot be changed here. reconfigure points Location at a
 * URI's directory and stores it in canonical form.
 */
package ru.telbeza.core.business.io.protocols.libris;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOFormatGroup;
import ru.telbeza.core.foundation.io.IOProtocol;

/**
 * The class to create a Libris database configuration
 */
public final class LibrisDBConfig extends DBConfig {

    private static final Logger LOGGER = Logger.getLogger(LibrisDBConfig.class);

    public PropertyType getPropertyType(String propertyName) {
        // Only "Location" is typed as a directory path; every other name falls back to the parent
        // class.
        return propertyName.equals("Location")
                ? PropertyTypes.PATH_TO_DIRECTORY
                : super.getPropertyType(propertyName);
    }

    public IOProtocol getProtocol() {
        return LibrisProtocol.instance();
    }

    public String getLocation() {
        return (String) getProperty("Location");
    }

    public void setLocation(String location) {
        setProperty("Location", location);
    }

    public String getCanonicalLocation() throws IOException {
        String path = getLocation();
        // Resolves the stored path against the file system; an I/O failure surfaces as
        // IOException.
        return (new File(path)).getCanonicalPath();
    }

    public IOFormatGroup getFormatGroup() {
        return LibrisProtocol.instance().getFormatGroup();
    }

    public void setFormatGroup(IOFormatGroup fg) {
        LOGGER.debug("LibrisDBConfig#setFormatGroup(" + fg + ") <= the method does nothing !!!");
    }

    protected void setEmptyProperties() {
        // An empty configuration starts with Location set to the empty string.
        setProperty("Location", "");
    }

    public void reconfigure(URI uri) throws IOException {
        // new File(URI) accepts only a hierarchical file: URI and throws IllegalArgumentException
        // otherwise. A URI that is not an existing directory leaves Location unchanged.
        File file = new File(uri);
        if (file.isDirectory())
            setLocation(file.getCanonicalPath());
    }

}
