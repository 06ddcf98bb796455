/*
 * Holds the fields of a wz URI. Site, version, ident and data type live in the inherited property
 * map, while the project is kept in its own field; WzURIEncoder fills the object through init and
 * turns it back into a URI.
 */
package ru.telbeza.core.business.io.protocols.wz;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * A configurable wz uri
 */
public final class WzURIConfig extends URIConfig {

    public static final String SITE_KEY = "Site";

    private static List<String> KEY_LIST = new ArrayList<String>();

    static {
        KEY_LIST.add(SITE_KEY);
        KEY_LIST.add("Version");
        KEY_LIST.add("Ident");
        KEY_LIST.add("Data Type");
    }

    private String project_;

    public WzURIConfig() {
    }

    /**
     * project_ is outside the property map, so it is copied here after super copies the rest.
     */
    public WzURIConfig(WzURIConfig uriConfig) {
        super(uriConfig);
        project_ = uriConfig.project_;
    }

    public void init(String site, String project, String dataType, IOFormat format, String version, String ident) {
        setSite(site);
        setFormat(format);
        setType(dataType);
        setVersion(version);
        setIdent(ident);
        setProject(project);
    }

    public IOProtocol getProtocol() {
        return WzProtocol.instance();
    }

    public void setWZType(String type) {
        setProperty("Data Type", type);
    }
    /**
     * Returns the name of the current format, not the Data Type property that setWZType writes;
     * the format must be set first.
     */
    public String getWZType() {
        IOFormat io_format = getFormat();
        return io_format.getName();
    }

    public void setProject(String project) {
        project_ = project;
    }

    public String getProject() {
        return project_;
    }

    public void setSite(String site) {
        setProperty(SITE_KEY, site);
    }

    public String getSite() {
        return (String) getProperty(SITE_KEY);
    }
}
