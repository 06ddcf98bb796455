/*
 * Turns the adaptor manager's dataset listings and info queries into AdaptorDataDescription
 * objects, and passes user actions back to the manager. Listing entries go through
 * buildDataDescription, which unpacks a packed Data Type string, filters by supported format and
 * copies properties. getResourceInfo resolves one URIConfig by its subsystem (ddam, sds or wz),
 * querying the manager for ddam and sds and encoding a URI for that subsystem's protocol. Every
 * manager call names a dataset by the key string built in getPIV from the database location and
 * the type's URI keys. The batch action methods decode each URI and make one manager call per
 * entry, and canDumpData resolves the output format and writer before data is saved.
 */
package ru.telbeza.core.integration.protocol;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.common.data.structure.HistoryAttributes;
import ru.telbeza.core.business.common.data.structure.HistoryInfo;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.business.io.protocols.sds.SdsURIConfig;
import ru.telbeza.core.business.io.protocols.sds.SdsURIEncoder;
import ru.telbeza.core.business.io.protocols.wz.WzURIConfig;
import ru.telbeza.core.business.io.protocols.xps.XpsProtocol;
import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.U8String;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.dao.DataObject;
import ru.telbeza.core.foundation.io.dao.DataProperty;
import ru.telbeza.utils.StringTools;

/**
 * Each instance is bound to one AdaptorProtocol through the base class; getLocation, getLogger,
 * getType and getAdaptorManager are inherited and feed every query and action below.
 */
public class AdaptorDataBase extends AbstractDataBase {

    public AdaptorDataBase(AdaptorProtocol protocol) {
        super(protocol);                
    }    

    /**
    Returns an AdaptorDataDescription, or null
     */
    @Override
    @SuppressWarnings("unchecked")
    protected AdaptorDataDescription buildDataDescription(String logger, DataObject d,
            Map<String, Map<String, ElementModelI>> elementmaps) {

        // A missing Data Type property defaults to SEIS. The value may instead be a packed list
        // such as domain=3D+type=QC, recognised by the presence of an equals sign.
        String dataType = d.getProperty("Data Type") == null ? "SEIS" : (String) d.getProperty("Data Type").getValue();
        boolean isUri = dataType.contains("=");
        if (isUri) {
            // The packed text is split on plus into key=value pieces; a piece that does not split
            // into exactly two parts is skipped. For domain=3D+type=QC this sets Domain to 3D and
            // Data Type to QC on the caller's DataObject, which is changed in place.
            String[] uriDesc = dataType.split("\\+");
            for (int i = 0; i < uriDesc.length; i++) {
                String[] property = uriDesc[i].split("=");
                if (property.length == 2) {
                    if ("domain".equals(property[0])) {
                        d.setProperty("Domain", property[1]);
                    } else if ("type".equals(property[0])) {
                        d.setProperty("Data Type", property[1]);
                    } else {
                        // Any other key is stored under its lower-cased name, so Foo=1 becomes
                        // property foo with value 1.
                        d.setProperty(property[0].toLowerCase(), property[1]);
                    }
                }
            }
        } else {
            // Writing the value back turns a defaulted SEIS into a real property, so the read that
            // follows finds it.
            d.setProperty("Data Type", dataType);
        }

        // When a packed string has no type= pair, Data Type still holds the whole packed text
        // here, and that text is what gets checked as a format name.
        String type = (String) d.getProperty("Data Type").getValue();

        // An entry whose type is not a format known to the adaptor manager, or that
        // keepDataDescription rejects for the given element maps, yields null, so callers must
        // skip null results.
        if (!this.getAdaptorManager().getFormats().contains(type)) {
            return null;
        }

        if (!this.keepDataDescription(d, elementmaps)) {
            return null;
        }

        // All DataObject properties are copied first; Project and Site are set afterwards, so they
        // replace any same-named property from the listing.
        AdaptorDataDescription ad = new AdaptorDataDescription(getType(), this);
        List<DataProperty<?>> properties = d.getProperties();
        for (int i = 0; i < properties.size(); i++) {
            DataProperty<?> dp = properties.get(i);
            ad.setProperty(dp.getName(), dp.getValue());
        }
        ad.setProperty("Project", getLocation());
        ad.setProperty("Site", logger);
        // Size arrives either as a String counted in units of 1024, so "4" becomes 4096, or as a
        // BigDecimal truncated to a long; any other type fails the cast.
        Object sizeProperty = ad.getProperty("Size");
        if (sizeProperty != null) {
            long size = sizeProperty instanceof String ? 1024L * Long.parseLong((String) sizeProperty) : ((BigDecimal) sizeProperty).longValue();
            ad.setProperty("Size", size);
        }
        return ad;
    }

    /**
     * Copies name/value pairs from the kids of d into ad, then turns the TAG=attribute kids into
     * an AttributesInfo table. A kid with two or more properties contributes its first property's
     * value as the key and its second as the value; further properties are ignored.
     */
    @SuppressWarnings("unchecked")
    private void decodeKids(DataObject d, AdaptorDataDescription ad) {
        for (DataObject kid : d.getKids()) {
            if (kid.getProperties().size() > 1) {
                List<DataProperty<?>> properties = kid.getProperties();
                ad.setProperty((String) properties.get(0).getValue(), properties.get(1).getValue());
            }
        }
        // With no attribute tags the method stops after the pair copy and leaves Attributes info
        // unset.
        List<DataObject> attributeKids = d.getKids("TAG", "attribute");
        if (attributeKids == null || attributeKids.isEmpty()) {return;}
        List<String> properties = Arrays.asList(new String[]{"Name", "Type", "Minimum", "Maximum", "Sort"});
        List<ConfigI> attributeInfoList = new ArrayList<>();
        AttributesInfo allAttributesInfo = new AttributesInfo(properties, attributeInfoList);
        // Each attribute tag is read for name, minimum, maximum, sort and type; minimum and
        // maximum go through StringTools.formatFloatString before they are stored.
        for (DataObject kid : attributeKids) {
            String name = (String) kid.getProperty("name").getValue();
            String min = StringTools.formatFloatString((String) kid.getProperty("minimum").getValue());
            String max = StringTools.formatFloatString((String) kid.getProperty("maximum").getValue());
            String sort = (String) kid.getProperty("sort").getValue();
            String type = (String) kid.getProperty("type").getValue();
            Config attrInfo = new Config();
            attributeInfoList.add(attrInfo);
            attrInfo.setProperty("Name", name);
            attrInfo.setProperty("Type", type);
            attrInfo.setProperty("Minimum", min);
            attrInfo.setProperty("Maximum", max);
            attrInfo.setProperty("Sort", sort);
        }
        ad.setProperty("Attributes info", allAttributesInfo);
    }

    /**
     * Builds a description for the one dataset named by uriConfig, choosing the behaviour by its
     * Subsystem property; an unknown subsystem gives null, as does a config with neither Data Type
     * nor Subsystem.
     */
    @Override
    public ResourceInfo getResourceInfo(URIConfig uriConfig) {

        String type = (String) uriConfig.getProperty("Data Type");
        String subsystem = (String) uriConfig.getProperty("Subsystem");
        if (type == null && subsystem == null) {
            // case type and subsystem null
            return null;
        }

        // ddam datasets are described as QC tables, with Project taken from the config's Location
        // property.
        if ("ddam".equals(subsystem)) {
            AdaptorDataDescription dd = new AdaptorDataDescription(this.getType(), this);
            dd.setProperty("Project", (String) uriConfig.getProperty("Location"));
            dd.setIdent(uriConfig.getIdent());
            dd.setVersion(uriConfig.getVersion());
            String domain = (String) uriConfig.getProperty("Domain");
            // those value are fixed
            String name = "";
            // Known domain codes map to fixed table names, for example 3D gives Bin table; an
            // unknown code keeps the empty name but still sets type QC and the Domain. Without a
            // domain, the description takes the config's Data Type instead.
            if (domain != null && !domain.isEmpty()) {
                if (domain.equals("2D")) {
                    name = "CDP table";
                } else if (domain.equals("3D")) {
                    name = "Bin table";
                } else if (domain.equals("ANY")) {
                    name = "no domain table";
                } else if (domain.equals("G1K")) {
                    name = "Gen 1key table";
                } else if (domain.equals("KG2")) {
                    name = "Gen 2keys table";
                } else if (domain.equals("L2D")) {
                    name = "LIN CDP table";
                } else if (domain.equals("RCV")) {
                    name = "Receiver table";
                } else if (domain.equals("SRC")) {
                    name = "Source table";
                }

                dd.setType("QC");
                dd.setProperty("Domain", domain); // from uri
                dd.setProperty("Attribute kind", "ANY");
                dd.setProperty("Name", name);
            } else {
                dd.setType(type);
            }

            // The site name is turned into a logger through GctSitesManager, and the manager is
            // asked for dataset info under the PIV of the partly built description, so the values
            // set on dd above are what getPIV reads.
            String logger = GctSitesManager.getUserInstance().getLogger((String) uriConfig.getProperty("Site"));
            List<DataObject> data = this.getAdaptorManager().info("dataset", logger, subsystem, this.getPIV(dd));
            if (data != null) {
                // One AttributesInfo is shared by all returned datasets, so rows from every
                // ATTRIBUTE_SET collect in the same list, and each dataset with such a set stores
                // that same object.
                List<String> props = Arrays.asList(new String[]{"Name", "Type", "Minimum", "Maximum"});
                List<ConfigI> attributeInfoList = new ArrayList<>();
                AttributesInfo allAttributesInfo = new AttributesInfo(props, attributeInfoList);
                for (DataObject d : data) {
                    // Attribute rows sit five levels below the ATTRIBUTE_SET node: set, group,
                    // attribute named at the third level, one or more fourth-level nodes, and
                    // fifth-level field nodes.
                    List<DataObject> kids = d.getKids("Name", "ATTRIBUTE_SET");
                    if (kids != null && !kids.isEmpty()) {
                        for (DataObject kid : kids) {
                            for (DataObject kid2 : kid.getKids()) {
                                for (DataObject kid3 : kid2.getKids()) {
                                    // One row is created for each fourth-level node and named
                                    // after its third-level parent's Name, so a parent with two
                                    // such children yields two rows with the same name.
                                    for (DataObject kid4 : kid3.getKids()) {
                                        DataProperty<String> prop = kid3.getProperty("Name");
                                        String n = prop.getValue();
                                        Config attrInfo = new Config();
                                        attrInfo.setProperty("Name", n);
                                        attributeInfoList.add(attrInfo);

                                        // Fifth-level nodes are matched by Name. Attribute format
                                        // takes Type from the Value of its first grandchild, while
                                        // Attribute min and Attribute max take Minimum and Maximum
                                        // from the Text of their first child. A missing level or
                                        // property leaves that field unset.
                                        for (DataObject kid5 : kid4.getKids()) {
                                            prop = kid5.getProperty("Name");
                                            if (prop != null) {
                                                String name2 = prop.getValue();
                                                if (name2.equals("Attribute format")) {
                                                    if (kid5.getKids() != null && !kid5.getKids().isEmpty()) {
                                                        DataObject d2 = kid5.getKids().get(0);
                                                        if (d2.getKids() != null && !d2.getKids().isEmpty()) {
                                                            DataObject d3 = d2.getKids().get(0);
                                                            DataProperty<String> prop2 = d3.getProperty("Value");
                                                            if (prop2 != null) {
                                                                String val = prop2.getValue();
                                                                attrInfo.setProperty("Type", val);
                                                            }
                                                        }
                                                    }
                                                } else if (name2.equals("Attribute min")) {
                                                    if (kid5.getKids() != null && !kid5.getKids().isEmpty()) {
                                                        DataObject d2 = kid5.getKids().get(0);
                                                        DataProperty<String> prop2 = d2.getProperty("Text");
                                                        if (prop2 != null) {
                                                            String val = prop2.getValue();
                                                            attrInfo.setProperty("Minimum", val);
                                                        }
                                                    }
                                                } else if (name2.equals("Attribute max")) {
                                                    if (kid5.getKids() != null && !kid5.getKids().isEmpty()) {
                                                        DataObject d2 = kid5.getKids().get(0);
                                                        DataProperty<String> prop2 = d2.getProperty("Text");
                                                        if (prop2 != null) {
                                                            String val = prop2.getValue();
                                                            attrInfo.setProperty("Maximum", val);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // set info
                        dd.setProperty("Attributes info", allAttributesInfo);
                    }
                }
            }
            // The URI uses a copy of the first XPS format suitable for ANY, renamed QC, and the
            // config type is always QC, even when the description took the config's Data Type
            // because no domain was given.
            IOFormat[] formats = XpsProtocol.instance().getSuitableFormats("ANY");
            AdaptorURIConfig conf = new AdaptorURIConfig((AdaptorProtocol) this.getProtocol());
            IOFormat ioformat = new IOFormat(formats[0]);
            ioformat.setName("QC");
            conf.init(uriConfig.getGBean());
            conf.setIdent(uriConfig.getIdent());
            conf.setVersion(uriConfig.getVersion());
            conf.setFormat(ioformat);
            // name is the table name chosen above, possibly empty, and the config is encoded by
            // the encoder registered for the ddam protocol.
            conf.setDataName(name);
            conf.setType("QC");
            conf.setProperty("Domain", domain);
            conf.setProperty("Project", (String) uriConfig.getProperty("Location"));

            dd.setURI(IOBuilder.instance().getURIEncoderByProtocol("ddam").encode(conf));
            return dd;
        } else {

            // sds datasets get an Sds URI of type SEIS for the same project, ident and version,
            // plus details read from the first dataset the manager returns.
            if ("sds".equals(subsystem)) {
                AdaptorDataDescription dd = new AdaptorDataDescription(this.getType(), this);

                dd.setProperty("Project", (String) uriConfig.getProperty("Location"));
                dd.setIdent(uriConfig.getIdent());
                dd.setVersion(uriConfig.getVersion());
                SdsURIConfig conf = new SdsURIConfig();
                conf.init(uriConfig.getGBean());
                conf.setProject((String) uriConfig.getProperty("Location"));
                conf.setIdent(uriConfig.getIdent());
                conf.setVersion(uriConfig.getVersion());
                conf.setType("SEIS");
                String logger = GctSitesManager.getUserInstance().getLogger((String) uriConfig.getProperty("Site"));
                List<DataObject> data = this.getAdaptorManager().info("dataset", logger, subsystem, this.getPIV(dd));
                if (data != null) {
                    // Name/value pairs from the first dataset's kids are copied as in decodeKids,
                    // except a pair named size in any letter case, so that key is not set from
                    // this query.
                    for (DataObject kid : data.get(0).getKids()) {
                        if (kid.getProperties().size() > 1) {
                            List<DataProperty<?>> properties = kid.getProperties();
                            if (!((String) properties.get(0).getValue()).equalsIgnoreCase("size")) {
                                dd.setProperty((String) properties.get(0).getValue(), properties.get(1).getValue());

                            }
                        }
                    }
                    // Attributes info<attribute name="TRC:Rec. id"   sort="9" type="rec_id"   maximum="0" minimum="0"/>
                    List<DataObject> attributeKids = data.get(0).getKids("TAG", "attribute");

                    // Attribute tags become rows with formatted minimum and maximum and their sort
                    // key, collected into a fresh AttributesInfo for this dataset.
                    List<String> properties = Arrays.asList(new String[]{"Name", "Type", "Minimum", "Maximum", "Sort"});
                    List<ConfigI> attributeInfoList = new ArrayList<>();
                    AttributesInfo allAttributesInfo = new AttributesInfo(properties, attributeInfoList);
                    for (DataObject kid : attributeKids) {
                        String name = (String) kid.getProperty("name").getValue();
                        String min = StringTools.formatFloatString((String) kid.getProperty("minimum").getValue());
                        String max = StringTools.formatFloatString((String) kid.getProperty("maximum").getValue());
                        String sort = (String) kid.getProperty("sort").getValue();
                        String type2 = (String) kid.getProperty("type").getValue();
                        Config attrInfo = new Config();
                        attributeInfoList.add(attrInfo);
                        attrInfo.setProperty("Name", name);
                        attrInfo.setProperty("Type", type2);
                        attrInfo.setProperty("Minimum", min);
                        attrInfo.setProperty("Maximum", max);
                        attrInfo.setProperty("Sort", sort);
                    }

                    // <tag name="job_name" value=""/>
                    // <tag name="job_id" value=""/>
                    // <tag name="number_of_traces" value=""/>
                    // <tag name="compression" value=""/>
                    // <tag name="sample_interval" value=""/>
                    // <tag name="record_length" value=""/>
                    DataObject datasetElt = data.get(0);
                    // Each summary tag is taken as the first TAG match of that name, and its value
                    // property is read as a string.
                    DataObject element = datasetElt.getKids("TAG", "job_name").get(0);
                    String jobName = (String) element.getProperty("value").getValue();
                    element = datasetElt.getKids("TAG", "job_id").get(0);
                    String jobID = (String) element.getProperty("value").getValue();
                    String creationTime = (String) element.getProperty("value").getValue();
                    element = datasetElt.getKids("TAG", "number_of_traces").get(0);
                    // A missing or empty number_of_traces value leaves the trace count as the
                    // string 0.
                    String numOfTraces = "0";
                    if (element != null && element.getProperty("value") != null && !((String) element.getProperty("value").getValue()).isEmpty()) {
                        numOfTraces = (String) element.getProperty("value").getValue();
                    }
                    element = datasetElt.getKids("TAG", "compression").get(0);
                    String compression = (String) element.getProperty("value").getValue();
                    element = datasetElt.getKids("TAG", "sample_interval").get(0);
                    String sampleInterval = (String) element.getProperty("value").getValue();
                    element = datasetElt.getKids("TAG", "record_length").get(0);
                    String recordLength = (String) element.getProperty("value").getValue();
                    element = datasetElt.getKids("TAG", "group").get(0);
                    String group = (String) element.getProperty("value").getValue();
                    element = datasetElt.getKids("TAG", "subgroup").get(0);
                    String subgroup = (String) element.getProperty("value").getValue();

                    // Attributes info
                    dd.setProperty("Attributes info", allAttributesInfo);

                    // history_info
                    List<DataObject> historyEltList = data.get(0).getKids("TAG", "history");

                    // The summary fields and History info are stored only when the dataset has at
                    // least one history tag; without one, the values read above are not put on the
                    // description.
                    if (!historyEltList.isEmpty()) {
                        DataObject historyElt = historyEltList.get(0);
                        HistoryInfo historyInfo = null;
                        if (historyElt != null) {
                            historyInfo = new HistoryInfo();
                        }
                        // Walks a chain of nested history tags, where each level describes the
                        // dataset one processing step earlier; the walk moves into the child
                        // history tag and ends when a level has none.
                        while (historyElt != null) {
                            String p = (String) historyElt.getProperty("project").getValue();
                            String id = (String) historyElt.getProperty("ident").getValue();
                            String v = (String) historyElt.getProperty("version").getValue();

                            // history attributes
                            HistoryAttributes historyAtt = new HistoryAttributes();
                            // Each level is added to HistoryInfo under project/ident/version, for
                            // example P/a/1.
                            U8String piv = new U8String(p + "/" + id + "/" + v);
                            historyInfo.add(piv, historyAtt);
                            // number_of_traces is parsed with Long.valueOf, so a non-numeric or
                            // empty value throws NumberFormatException.
                            String traceCount = (String) historyElt.getProperty("number_of_traces").getValue();
                            historyAtt.setProperty(HistoryAttributes.PROJECT_KEY, p);
                            historyAtt.setProperty(HistoryAttributes.IDENT_KEY, id);
                            historyAtt.setProperty(HistoryAttributes.VERSION_KEY, v);
                            historyAtt.setProperty(HistoryAttributes.SITE_KEY, historyElt.getProperty("site").getValue());

                            // history.input_trace_count
                            historyAtt.setProperty(HistoryAttributes.INPUT_TRACE_COUNT_KEY, Long.valueOf(traceCount));

                            // history.job + children
                            DataObject jobElt = historyElt.getKids("TAG", "job").get(0);
                            // The level's first job tag gives the job number and creation date,
                            // and the Value of its first kid gives the job text.
                            historyAtt.setProperty(HistoryAttributes.JOB_NUMBER_KEY, jobElt.getProperty("job_number").getValue());
                            historyAtt.setProperty(HistoryAttributes.DATASET_CREATION_DATE_KEY, jobElt.getProperty("creation_date").getValue());

                            U8String jobText = new U8String((String) jobElt.getKids().get(0).getProperty("Value").getValue());
                            historyAtt.setProperty(HistoryAttributes.JOB_KEY, jobText);

                            // history.input_datasets + children
                            if (!historyElt.getKids().isEmpty()) {
                                List<HistoryAttributes.InputDataset> input;

                                // an empty nb_traces gives a trace count of 0
                                // get 'input_datasets' tag
                                List<DataObject> kids2 = historyElt.getKids("TAG", "input_datasets");
                                // A level without an input_datasets tag gets an empty input list
                                // and an input count of 0.
                                if (kids2.isEmpty()) {
                                    input = new ArrayList<>(0);
                                } else {
                                    // get 'dataset' children
                                    DataObject inputDataSetsElt = kids2.get(0);
                                    List<DataObject> inputDataSets = inputDataSetsElt.getKids();
                                    input = new ArrayList<>(inputDataSets.size());
                                    // Each input dataset gets a trace count, which is 0 when
                                    // nb_traces is empty or absent, and an Sds URI built from its
                                    // project, ident, version and site.
                                    for (DataObject elt : inputDataSets) {
                                        String pi = (String) elt.getProperty("project").getValue();
                                        String ii = (String) elt.getProperty("ident").getValue();
                                        String vi = (String) elt.getProperty("version").getValue();
                                        String ti = (String) elt.getProperty("nb_traces").getValue();
                                        String si = (String) elt.getProperty("site").getValue();
                                        long nbTrace = (ti != null && !ti.isEmpty()) ? Long.valueOf(ti) : 0L;
                                        input.add(historyAtt.new InputDataset(pi, ii, vi, nbTrace, getURIString(pi, ii, vi, si)));
                                    }
                                    // Inputs are put in InputDataset's natural order before they
                                    // are stored together with their count.
                                    Collections.sort(input);
                                }
                                historyAtt.setProperty(HistoryAttributes.INPUT_DATASET_KEY, input);
                                historyAtt.setProperty(HistoryAttributes.INPUT_DATASET_COUNT_KEY, input.size());

                                // Moves to the nested history tag, or sets historyElt to null to
                                // end the walk when there is none.
                                kids2 = historyElt.getKids("TAG", "history");
                                if (kids2.isEmpty()) {
                                    historyElt = null;
                                } else {
                                    historyElt = historyElt.getKids("TAG", "history").get(0);
                                }
                            }
                        }

                        dd.setProperty("Job Name", jobName);
                        dd.setProperty("Job ID", jobID);
                        dd.setProperty("Trace Count", numOfTraces);
                        dd.setProperty("Compression", compression);
                        dd.setProperty("Sample Interval", sampleInterval);
                        dd.setProperty("Record Length", recordLength);
                        dd.setProperty("Group", group);
                        dd.setProperty("Subgroup", subgroup);

                        // History info
                        dd.setProperty("History info", historyInfo);
                    }
                }
                // The Sds URI is set whether or not info came back; a null info result leaves only
                // Project, Ident and Version on the description.
                dd.setURI(IOBuilder.instance().getURIEncoderByProtocol("Sds").encode(conf));
                return dd;
            } else if ("wz".equals(subsystem)) {
                AdaptorDataDescription dd = new AdaptorDataDescription(this.getType(), this);

                dd.setProperty("Project", (String) uriConfig.getProperty("Location"));
                dd.setIdent(uriConfig.getIdent());
                dd.setVersion(uriConfig.getVersion());
                WzURIConfig conf = new WzURIConfig();
                conf.init(uriConfig.getGBean());
                conf.setProject((String) uriConfig.getProperty("Location"));
                conf.setIdent(uriConfig.getIdent());
                conf.setVersion(uriConfig.getVersion());
                conf.setType("SEIS");
                dd.setURI(IOBuilder.instance().getURIEncoderByProtocol("Wz").encode(conf));
                return dd;
            } else {
                return null;
            }
        }
    }

    /**
     * Builds the Sds URI text for a history input dataset; the site name is turned into a logger
     * through GctSitesManager before encoding.
     */
    private U8String getURIString(String project, String ident, String version, String site) {
        SdsURIConfig uriConfig = new SdsURIConfig();
        uriConfig.setProject(project);
        uriConfig.setIdent(ident);
        uriConfig.setVersion(version);
        uriConfig.setSite(GctSitesManager.getUserInstance().getLogger(site));
        uriConfig.setType("SEIS");
        SdsURIEncoder encoder = SdsURIEncoder.instance();
        URI uri = encoder.encode(uriConfig);
        return new U8String(uri.toString());
    }

    /**
     * Resolves the output format, writes the business type and domain into uriConfig, and hands
     * the check to the writer registered for that format.
     */
    @Override
    public Status canDumpData(GeoData dataToSave, URIConfig uriConfig) {
        IOFormat outputFormat = uriConfig.getFormat();
        if (outputFormat == null) {
            // The format has not been embedded in the URIConfig.
            // If this protocol provides only one, we take it automatically.
            IOFormat[] formats = this.getProtocol().getSuitableFormats(dataToSave.getType());
            // The format is chosen without the caller only when the protocol offers exactly one
            // suitable format; a null result or any other count returns an IO_ERROR status.
            if (formats == null) {
                return Status.fromErrorType(
                        "No format specified, and data has no suitable format", Status.IO_ERROR);
            } else if (formats.length == 1) {
                outputFormat = formats[0];
            } else {
                return Status.fromErrorType(
                        "No format specified, and data has several suitable formats", Status.IO_ERROR);
            }
        }

        // A null or ANY data type is saved as QC, but only a null type is written back onto the
        // data; data typed ANY keeps its own type while the URI config says QC.
        String businessType = (dataToSave.getType() == null || "ANY".equals(dataToSave.getType()))
                ? "QC" : dataToSave.getType();
        if (dataToSave.getType() == null) {
            dataToSave.setType(businessType);
        }
        uriConfig.setProperty("Data Type", businessType);
        uriConfig.setProperty("Domain", dataToSave.getDomain());

        // When no writer exists for the format, the result is an IO_ERROR status rather than an
        // exception.
        WriterI writer = IOBuilder.instance().getWriter(outputFormat);
        return(writer != null)
                ? writer.canDump(dataToSave, uriConfig)
                : Status.fromErrorType("No writer for format '" + outputFormat + "'", Status.IO_ERROR);
    }

    /**
     * Builds the key string the adaptor manager uses for a dataset. It starts from this database's
     * location and walks this type's URI keys in the manager's order. Ident and Version are each
     * added with a space on both sides; Domain adds +domain=value and Data Type adds type=value
     * when present; other keys add nothing. With location P, keys Ident then Version and values a
     * and 1, the key is P a  1 with a double space and a trailing space.
     */
    private String getPIV(ConfigI config) {
        String piv = this.getLocation();
        for (String key : this.getAdaptorManager().getUriKeys(this.getType())) {
            if (!key.equals("Ident") && !key.equals("Version")) {
                String value = (String) config.getProperty(key);
                if (value != null) {
                    if (key.equals("Domain")) {
                        piv += "+domain=" + value;
                    } else if (key.equals("Data Type")) {
                        piv += "type=" + value;
                    }
                }
            } else {
                piv += ' ' + (String) config.getProperty(key) + " ";
            }
        }
        return piv;
    }

    /**
     * Each batch action below decodes every selected URI with AdaptorURIEncoder and makes one
     * manager call per URI, in list order. The call uses this database's type and logger, the
     * URI's Subsystem and its PIV; an empty selection makes no call.
     */
    public void markAsImportant(List<URI> selection) {
        for (URI uri : selection) {
            URIConfig uriConfig = AdaptorURIEncoder.instance().decode(uri);
            this.getAdaptorManager().markAsImportant(this.getType(),
                    this.getLogger(), (String) uriConfig.getProperty("Subsystem"), this.getPIV(uriConfig));
        }
    }

    public void markAsCritical(List<URI> selection) {
        for (URI uri : selection) {
            URIConfig uriConfig = AdaptorURIEncoder.instance().decode(uri);
            this.getAdaptorManager().markAsCritical(this.getType(),
                    this.getLogger(), (String) uriConfig.getProperty("Subsystem"), this.getPIV(uriConfig));
        }
    }

    public void deleteOnline(List<URI> selection) {
        for (URI uri : selection) {
            URIConfig uriConfig = AdaptorURIEncoder.instance().decode(uri);
            this.getAdaptorManager().deleteOnline(this.getType(),
                    this.getLogger(), (String) uriConfig.getProperty("Subsystem"), this.getPIV(uriConfig));
        }
    }

    public void deleteArchive(List<URI> selection) {
        for (URI uri : selection) {
            URIConfig uriConfig = AdaptorURIEncoder.instance().decode(uri);
            this.getAdaptorManager().deleteArchive(this.getType(),
                    this.getLogger(), (String) uriConfig.getProperty("Subsystem"), this.getPIV(uriConfig));
        }
    }

    public void archive(List<URI> selection) {
        for (URI uri : selection) {
            URIConfig uriConfig = AdaptorURIEncoder.instance().decode(uri);
            this.getAdaptorManager().archive(this.getType(), this.getLogger(), (String) uriConfig.getProperty("Subsystem"), this.getPIV(uriConfig));
        }
    }

    public void importData(List<URI> selection) {
        for (URI uri : selection) {
            URIConfig uriConfig = AdaptorURIEncoder.instance().decode(uri);
            this.getAdaptorManager().importData(this.getType(), this.getLogger(), (String) uriConfig.getProperty("Subsystem"), this.getPIV(uriConfig));
        }
    }

    public void export(List<URI> selection) {
        for (URI uri : selection) {
            URIConfig uriConfig = AdaptorURIEncoder.instance().decode(uri);
            this.getAdaptorManager().export(this.getType(), this.getLogger(), (String) uriConfig.getProperty("Subsystem"), this.getPIV(uriConfig));
        }
    }

    @Override
    public void delete(AdaptorDataDescription dd) {
        // Unlike the batch actions, the subsystem and key come from the description itself, so the
        // call uses dd's own Subsystem property and the values getPIV reads from dd.
        this.getAdaptorManager().delete(this.getType(), this.getLogger(), (String) dd.getProperty("Subsystem"), this.getPIV(dd));
    }    
}
