/*
 * Describes one Uds dataset: its format, type, version, identifier, project and the data host
 * serving it. init sets all of these at once and derives the data name from them. The copy
 * constructor copies the two Uds-only fields on top of what the superclass copies. The encoder
 * reads these fields to build a URI, and updateConfigFromModel refreshes them from a GeoData
 * model.
 */
package ru.telbeza.core.business.io.protocols.uds;

import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.model.ModelI;

final public class UdsURIConfig extends URIConfig {
    private String project_;
    /**
     * Uds host having access to data
     */
    private String datahost_;

    public UdsURIConfig() {
    }

    public UdsURIConfig(UdsURIConfig uriConfig) {
        super(uriConfig);
        project_ = uriConfig.project_;
        datahost_ = uriConfig.datahost_;
    }


    public void init(String project, String dataType, IOFormat format, String version, String ident, String datahost) {
        setFormat(format);
        setType(dataType);
        setVersion(version);
        setIdent(ident);
        setProject(project);
        setDatahost(datahost);
        // For project "P1", version "2" and ident "wellA" the data name becomes "P1:2:wellA".
        setDataName(project + ":" + version + ":" + ident);
    }

    void setDatahost(String datahost) {
        datahost_ = datahost;
    }

    public String getDatahost() {
        return datahost_;
    }

    public IOProtocol getProtocol() {
        return UdsProtocol.instance();
    }

    public void setUdsType(String type) {
        setProperty("Class", type);
    }

    public String getUdsType() {
        IOFormat ioFormat = getFormat();
        // Without a format the type is reported as "seismic"; otherwise it is the format's name.
        return ioFormat == null ? "seismic" : ioFormat.getName();
    }

    public void setProject(String project) {
        this.project_ = project;
    }

    public String getProject() {
        return project_;
    }

    @Override
    public void setDataName(String name) {
        setProperty("Name", name);
    }

    public String getStoreDescrition() {
        // For datahost "h1", project "P1", ident "wellA" and version "2" this gives
        // "Tango::h1:P1:wellA.2".
        return getCapiProject() + ":" + getIdent() + "." + getVersion();
    }

    public String getCapiProject() {
        return "Tango::" + getDatahost() + ":" + getProject();
    }

    public void updateConfigFromModel(ModelI model) {
        if (model == null) return;
        // The model must be a GeoData; any other model type throws ClassCastException here.
        GeoData businessModel = (GeoData) model;
        setVersion(businessModel.getVersion());
        setIdent(businessModel.getIdent());
        setDataName(businessModel.getDataName());
        if (businessModel.getType() != null) setType(businessModel.getType());
        // Takes the first suitable format for the model's type, so that array must not be empty.
        if (businessModel.getType() != null)
            setFormat(UdsProtocol.instance()
                    .getSuitableFormats(businessModel.getType())[0]);
    }

}
