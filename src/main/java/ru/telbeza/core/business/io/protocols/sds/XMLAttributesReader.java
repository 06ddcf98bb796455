package ru.telbeza.core.business.io.protocols.sds;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.common.data.structure.HistoryAttributes;
import ru.telbeza.core.business.common.data.structure.HistoryInfo;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.common.U8String;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.utils.StringTools;

/**
 * This will read the dataset meta-data from its XML description.
 */
class XMLAttributesReader {
    /**
     * Reads dataset meta-data into an SdsDataDescription; a null stream leaves it untouched.
     */
    private static final Logger LOGGER = Logger.getLogger(XMLAttributesReader.class);

    /**
     * Counted in bytes read after the job start tag, not decoded characters.
     */
    private static final int MAX_CHARACTER_PER_JOB = 2000000;

    /**
     * Load all data from specified input stream and store all
     * parsed information into provided data description.
     * @param is Input stream
     * @param desc Data description model
     * @throws IOException if any error occurred
     */
    void load(InputStream is, SdsDataDescription desc) throws IOException {
        if (is != null) {
            //  Use a SAX builder into a Document
            SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", true);
            // External entities and the external DTD are turned off, so parsing never fetches
            // outside resources.
            builder.setValidation(false);
            //  Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            try {
                //  Wrap the input to limit the size of the history jobs
                PreParserInputStream stream = new PreParserInputStream(is);
                //  Build the xml document
                Document doc = builder.build(stream);
                //  Get the root elt
                Element rootElt = doc.getRootElement();
                //  Get the children
                List<Element> children = rootElt.getChildren();
                //  Get the dataset elt
                Element datasetElt = children.get(0);

                //  Get data from datasetElt
                //  project
                datasetElt.getAttributeValue("project");
                //  ident
                datasetElt.getAttributeValue("ident");
                //  version
                datasetElt.getAttributeValue("version");
                //  user
                Element element = datasetElt.getChild("user");
                // Values read here but not stored are still fetched; a missing child element gives
                // null rather than an error.
                getValue(element);
                //  job name
                element = datasetElt.getChild("job_name");
                String jobName = getValue(element);
                //  job id
                element = datasetElt.getChild("job_id");
                String jobID = getValue(element);
                //  creation date
                element = datasetElt.getChild("creation_date");
                getValue(element);
                //  creation time
                element = datasetElt.getChild("creation_time");
                getValue(element);
                //  number of traces
                element = datasetElt.getChild("number_of_traces");
                String numOfTraces = getValue(element);
                //  compression
                element = datasetElt.getChild("compression");
                String compression = getValue(element);
                //  sample interval
                element = datasetElt.getChild("sample_interval");
                String sampleInterval = getValue(element);
                //  record length
                element = datasetElt.getChild("record_length");
                String recordLength = getValue(element);
                //  group
                element = datasetElt.getChild("group");
                String group = getValue(element);
                //  subgroup
                element = datasetElt.getChild("subgroup");
                String subgroup = getValue(element);
                //  attribute_map
                Element attrMapElt = datasetElt.getChild("attribute_map");
                //  Get the attributes elts
                List<Element> attributes = attrMapElt.getChildren();
                // The list order must match the setProperty calls below, which address the
                // properties by index.
                List<String> properties = Arrays.asList("Name", "Type", "Minimum", "Maximum", "Sort");

                List<ConfigI> attributeInfoList = new ArrayList<ConfigI>();
                AttributesInfo allAttributesInfo = new AttributesInfo(properties, attributeInfoList);

                //  Loop on the attributes elts
                for (Element elt : attributes) {
                    //  name
                    String name = elt.getAttributeValue("name");
                    //  minimum
                    String min = StringTools.formatFloatString(elt.getAttributeValue("minimum"));
                    //  maximum
                    String max = StringTools.formatFloatString(elt.getAttributeValue("maximum"));
                    //  rank
                    elt.getAttributeValue("rank");
                    //  sort
                    String sort = elt.getAttributeValue("sort");
                    //  type
                    String type = elt.getAttributeValue("type");

                    //  Create attribute info
                    Config attrInfo = new Config();
                    // Added before it is filled, so the shared list sees the finished entry
                    // through the same reference.
                    attributeInfoList.add(attrInfo);

                    attrInfo.setProperty(properties.get(0), name); //"Name"
                    attrInfo.setProperty(properties.get(1), type); //"Type"
                    attrInfo.setProperty(properties.get(2), min);  //"Minimum"
                    attrInfo.setProperty(properties.get(3), max);  //"Maximum"
                    attrInfo.setProperty(properties.get(4), sort); //"Sort"
                }

                //  Init the history infos
                Element historyElt = datasetElt.getChild("history");
                //  Create history info if history node is present
                HistoryInfo historyInfo = null;
                // HistoryInfo stays null when there is no history element, and that null is stored
                // in the description.
                if (historyElt != null) {
                    historyInfo = new HistoryInfo();
                }

                // History elements nest, each one holding the previous history as its child; the
                // loop walks that chain.
                while (historyElt != null) {
                    String p = historyElt.getAttributeValue("project");
                    String id = historyElt.getAttributeValue("ident");
                    String v = historyElt.getAttributeValue("version");

                    HistoryAttributes historyAtt = new HistoryAttributes();
                    U8String piv = new U8String(p + "/" + id + "/" + v);
                    // Entries are keyed as project/ident/version, e.g. "P/12/3".
                    historyInfo.add(piv, historyAtt);

                    //  number_of_traces
                    String traceCountStr = historyElt.getAttributeValue("number_of_traces");
                    // A missing or bad count stays 0; a null value fails the parse and lands here
                    // too.
                    long traceCount = 0;
                    try {
                        traceCount = Long.valueOf(traceCountStr);
                    } catch (NumberFormatException e) {
                        LOGGER.info("Invalid number format in number_of_traces attribute", e);
                    }

                    //  project
                    historyAtt.setProperty(HistoryAttributes.PROJECT_KEY, p);
                    //  ident
                    historyAtt.setProperty(HistoryAttributes.IDENT_KEY, id);
                    //  version
                    historyAtt.setProperty(HistoryAttributes.VERSION_KEY, v);
                    //  site
                    historyAtt.setProperty(HistoryAttributes.SITE_KEY, historyElt.getAttributeValue("site"));
                    //  number_of_traces
                    historyAtt.setProperty(HistoryAttributes.INPUT_TRACE_COUNT_KEY, traceCount);

                    // A history element without a job child throws here.
                    Element jobElt = historyElt.getChild("job");
                    //  job number
                    historyAtt.setProperty(HistoryAttributes.JOB_NUMBER_KEY, jobElt.getAttributeValue("job_number"));
                    //  creation_date
                    historyAtt.setProperty(HistoryAttributes.DATASET_CREATION_DATE_KEY, jobElt.getAttributeValue("creation_date"));

                    //  Getting the job description and repairing the UTF-8 String
                    String jobText = new String(jobElt.getValue().getBytes("ISO-8859-15"), "UTF-8");
                    // The text is re-encoded through ISO-8859-15 bytes and read back as UTF-8.
                    historyAtt.setProperty(HistoryAttributes.JOB_KEY, jobText);

                    Element inputDataSetsElt = historyElt.getChild("input_datasets");

                    //  The input datasets elt
                    List<HistoryAttributes.InputDataset> input;
                    if (inputDataSetsElt != null) {
                        List<Element> inputDataSets = inputDataSetsElt.getChildren();
                        input = new ArrayList<HistoryAttributes.InputDataset>(inputDataSets.size());
                        //  Loop on dataset elts
                        for (Element elt : inputDataSets) {
                            //  project
                            String pi = elt.getAttributeValue("project");
                            //  ident
                            String ii = elt.getAttributeValue("ident");
                            //  version
                            String vi = elt.getAttributeValue("version");
                            //  number_of_traces
                            String ti = elt.getAttributeValue("nb_traces");
                            //  site
                            String si = elt.getAttributeValue("site");
                            // An unparsable nb_traces stays 0 and is logged as an error, unlike
                            // number_of_traces above.
                            long nbTraces = 0;
                            try {
                                nbTraces = Long.valueOf(ti);
                            } catch (NumberFormatException e) {
                                LOGGER.error("Invalid number format in nb_traces attribute", e);
                            }
                            input.add(
                                historyAtt.new InputDataset(pi, ii, vi, nbTraces, getURIString(pi, ii, vi, si)));
                        }
                        //  Sorting the input datasets
                        Collections.sort(input);
                    } else {
                        // An empty list keeps the count property at 0 instead of leaving it unset.
                        input = new ArrayList<HistoryAttributes.InputDataset>(0);
                    }
                    historyAtt.setProperty(HistoryAttributes.INPUT_DATASET_KEY, input);
                    historyAtt.setProperty(HistoryAttributes.INPUT_DATASET_COUNT_KEY, input.size());

                    // Ends when the current history has no nested history child.
                    historyElt = historyElt.getChild("history");
                }

                //  Get the properties
                Element propertiesElt = datasetElt.getChild("properties");
                LinkedHashMap<String, String> customProps = new LinkedHashMap<String, String>();
                if (propertiesElt != null) {
                    for (Element prop : (List<Element>) propertiesElt.getChildren()) {
                        String key = prop.getAttributeValue("name");
                        Element valueElt = prop.getChild("value");
                        // Repeated names are joined by newlines in first-seen order instead of
                        // overwritten.
                        if (key != null && valueElt != null) {
                            String value = customProps.get(key);
                            if (value == null) {
                                value = valueElt.getText();
                            } else {
                                value += "\n" + valueElt.getText();
                            }
                            customProps.put(key, value);
                        }
                    }
                }

                //  Set data sd properties
                desc.setProperty("Job Name", jobName);
                desc.setProperty("Job ID", jobID);
                desc.setProperty("Trace Count", numOfTraces);
                desc.setProperty("Compression", compression);
                desc.setProperty("Sample Interval", sampleInterval);
                desc.setProperty("Record Length", recordLength);
                desc.setProperty("Group", group);
                desc.setProperty("Subgroup", subgroup);
                desc.setProperty("Attributes Count", attributes.size());
                desc.setProperty("Attributes info", allAttributesInfo);
                desc.setProperty("History info", historyInfo);
                desc.setProperty("Custom Properties", customProps);
            } catch (JDOMException e) {
                // Parse failures are rethrown as IOException with the cause kept.
                throw new IOException("Failed to load XML dataset info", e);
            }
        }
    }

    /**
     * Get the string value of an attribute.
     * @param attributeElement Element that is part of a value tag
     *  of an attribute tag (&lt;name value="SEIS"&gt;...)
     * @return value contained in particular tag's attribute
     */
    private String getValue(Element attributeElement) {
        return attributeElement == null ? null : attributeElement.getAttributeValue("value");
    }

    /** Build the SDS URI string of an input dataset. */
    private U8String getURIString(String project, String ident, String version, String site) {
        SdsURIConfig uriConfig = new SdsURIConfig();
        uriConfig.setProject(project);
        uriConfig.setIdent(ident);
        uriConfig.setVersion(version);
        // The site name is mapped through GctSitesManager before use as the URI host.
        uriConfig.setSite(GctSitesManager.getUserInstance().getLogger(site));
        uriConfig.setType("SEIS");

        SdsURIEncoder encoder = SdsURIEncoder.instance();

        URI uri = encoder.encode(uriConfig);

        // A URI that failed to build makes this throw, since encode returns null on error.
        return new U8String(uri.toString());
    }

    /**
     * Input stream that limits the size of any job that is in the history
     * to MAX_CHARACTER_PER_JOB characters, replacing the rest of the job
     * with a cut message.
     */
    private static class PreParserInputStream extends InputStream {
        /**
         * Passes bytes through, but after a history start tag and a job start tag it counts job
         * bytes and, past the limit, skips to the job end tag and emits the cut message instead.
         */
        private InputStream processInput_;

        private byte[] historyLookup_= "<history ".getBytes();
        private byte[] jobLookup_= "<job ".getBytes();
        private byte[] jobEndLookup_= "</job>".getBytes();
        private byte[] jobCutMessage_=
                "********** Job too long, cut at this point **********</job>".getBytes();

        /**
         * One shared index serves whichever tag is being matched, or the cut message position
         * while it is emitted.
         */
        private int index_= 0;
        private int count_= 0;

        private boolean historyTag_= false;
        private boolean jobTag_= false;
        private boolean jobEndTag_= false;
        private boolean entity_= false;

        PreParserInputStream(InputStream processInput){
            processInput_= processInput;
        }

        /**
         * Standard InputStream read() method.
         * @return read byte
         */
        @Override
        public int read() throws IOException {
            //  Emit the job cut message after a job has been cut
            if (jobEndTag_) {
                // After the cut, the message bytes are returned one per call; its trailing job end
                // tag closes the skipped element.
                int c= jobCutMessage_[index_];
                index_++;
                if(index_ >= jobCutMessage_.length){
                    jobEndTag_= false;
                    // History matching starts again after a cut, so each history can cut its own
                    // job.
                    historyTag_= false;
                    index_= 0;
                }
                return c;
            }

            //  Detect line breaks and end of stream
            int c= processInput_.read();
            // Line breaks and end of stream pass through without advancing tag matching.
            if (c == '\n' || c == '\r' || c == -1) {
                return c;
            }

            //  Skip non printing character
            if (c < 32) {
                // A control byte is replaced by the next byte; a second control byte or end of
                // stream is not checked again.
                c= processInput_.read();
            }

            if (!historyTag_) {
                //  Looking for history tag
                if (historyLookup_[index_] == (byte) c) {
                    index_++;
                    if (index_ == historyLookup_.length) {
                        index_= 0;
                        historyTag_= true;
                    }
                } else {
                    // On a mismatch the index resets without testing this byte as a fresh start,
                    // so a tag right after a partial match can be missed.
                    index_= 0;
                }
            } else if (!jobTag_) {
                //  Looking for job tag
                if (jobLookup_[index_] == (byte) c) {
                    index_++;
                    if (index_ == jobLookup_.length) {
                        index_= 0;
                        jobTag_= true;
                        count_= 0;
                        entity_= false;
                    }
                } else {
                    index_= 0;
                }
            } else {
                //  After a job tag has been found, we count for MAX_CHARACTER_PER_JOB characters
                count_++;
                // Up to the limit, bytes are returned as read while also watching for the job end
                // tag.
                //  Only cut at a character start outside an entity reference
                if (count_ >= MAX_CHARACTER_PER_JOB && (c & 0xC0) != 0x80 && !entity_) {
                    //  Skip the input until the job end tag
                    while(!jobEndTag_){
                        c= processInput_.read();
                        if (c == -1) {
                            return c;
                        }
                        //  Looking for </job>
                        if (jobEndLookup_[index_] == (byte) c) {
                            index_++;
                            if (index_ == jobEndLookup_.length) {
                                // Index 1 because this call returns message byte 0 itself; the
                                // remaining bytes follow on later calls.
                                index_= 1;
                                jobEndTag_= true;
                                c= jobCutMessage_[0];

                                //  Reset the other job tag detect
                                jobTag_= false;
                            }
                        } else {
                            index_= 0;
                        }
                    }
                } else {
                    if (c == '&') {
                        entity_= true;
                    } else if (c == ';') {
                        entity_= false;
                    }
                    //  Looking for job tag end
                    if (jobEndLookup_[index_] == (byte) c) {
                        index_++;
                        if (index_ == jobEndLookup_.length) {
                            //  Reset everything
                            index_= 0;
                            jobEndTag_= false;
                            jobTag_= false;
                            // A job ending normally also resets history matching, so the next job
                            // is only counted after another history tag.
                            historyTag_= false;
                        }
                    } else {
                        index_= 0;
                    }
                }
            }

            return c;
        }
    }
}
