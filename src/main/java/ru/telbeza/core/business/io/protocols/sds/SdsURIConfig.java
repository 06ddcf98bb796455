/*
 * Describes where an SDS data item lives as a URIConfig. Site, type, version and ident are stored
 * as properties, while the project name is kept in a separate field that the copy constructor
 * carries over. The protocol reported is always the SdsProtocol singleton.
 */
package ru.telbeza.core.business.io.protocols.sds;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

public final class SdsURIConfig
    extends URIConfig
{
    public static final  String        SITE_KEY   = "Site";
    private static List<String>       KEY_LIST = new ArrayList<String>();


    private              String       project_;

    static {
        // Key order: site, version, ident, then data type.
        KEY_LIST.add(SITE_KEY);
        KEY_LIST.add("Version");
        KEY_LIST.add("Ident");
        KEY_LIST.add(SdsDataDescription.SDS_TYPE_LABEL_KEY);
    }

    public SdsURIConfig() {
        // Ignore
    }

    public SdsURIConfig(SdsURIConfig uriConfig) {
        super(uriConfig);
        // The project is not a property, so it is copied here explicitly.
        project_ = uriConfig.project_;
    }

    /**
     * Sets every part in one call; site and project go through this class's own setters.
     */
    public void init(String site, String project, String dataType, IOFormat format, String version, String ident) {
        setSite(site);
        setFormat(format);
        setType(dataType);
        setVersion(version);
        setIdent(ident);
        setProject(project);
    }

    @Override
    public IOProtocol getProtocol() {
        return SdsProtocol.instance();
    }

    public void setSDSType(String type) {
        // Writes the "Data Type" property, while getSDSType returns the format's name instead of
        // this value.
        setProperty(SdsDataDescription.SDS_TYPE_LABEL_KEY, type);
    }

    public String getSDSType() {
        // The format must be set before this is called, since its name is read directly.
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
        return (String)getProperty(SITE_KEY);
    }
}
