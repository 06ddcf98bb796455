/*
 * Turns a list of XML text lines into properties on a WzDataDescription. load streams the lines
 * through StringListInputStream into a JDOM parser and takes the first child of the root as the
 * dataset. It converts each attribute_map entry into a Config of eight named fields, collected in
 * an AttributesInfo. If an of_meta element is present, the dataset's text is stored as meta info,
 * and parse failures surface as IOException.
 */
package ru.telbeza.core.business.io.protocols.wz;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.common.U8String;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.utils.StringTools;

/**
 * Loads WZ attributes and meta info from XML output lines
 */
class XMLAttributesReader {

    void load(List<String> xmlOutput, WzDataDescription desc) throws IOException {
        if (xmlOutput.size() == 0) {
            return;
        }
        // Parse string
        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", true);
        // Validation is switched off here, and the three features stop the parser from loading
        // external entities or an external DTD, so the parse uses only the given lines.
        builder.setValidation(false);
        // Do not resolve external entities or DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try {
            // Parse XML
            StringListInputStream stream = new StringListInputStream(xmlOutput);
            Document doc = builder.build(stream);
            Element rootElt = doc.getRootElement();
            List<Element> children = rootElt.getChildren();
            // The first child of the root is taken as the dataset; a root with no children makes
            // get(0) throw.
            Element datasetElt = children.get(0);
            // Get 'attribute_map' element
            Element attrMapElt = datasetElt.getChild("attribute_map");
            if (attrMapElt != null) {
                List<Element> attributes = attrMapElt.getChildren();
                // Create tuple for AttributesInfo
                List<String> properties = Arrays.asList(new String[]{"Name", "Type",
                                                                     "Converted Name", "Minimum", "Maximum",
                                                                     "Mean", "Function Type", "Array Size"});
                List<ConfigI> attributeInfoList = new ArrayList<ConfigI>();
                AttributesInfo allAttributesInfo = new AttributesInfo(properties, attributeInfoList);

                for (Element elt : attributes) {
                    String name = elt.getAttributeValue("name");
                    String funType = elt.getAttributeValue("func_type");
                    String type = elt.getAttributeValue("type");
                    String size = elt.getAttributeValue("ary_size");
                    String convName = elt.getAttributeValue("cvt_name");
                    // Only minimum and maximum pass through formatFloatString, while mean is
                    // stored as read; a missing XML attribute yields a null value.
                    String min = StringTools.formatFloatString(elt.getAttributeValue("minimum"));
                    String max = StringTools.formatFloatString(elt.getAttributeValue("maximum"));
                    String mean = elt.getAttributeValue("mean");
                    
                    // Create config for each attribute
                    Config attrInfo = new Config();
                    attributeInfoList.add(attrInfo);
                    attrInfo.setProperty(properties.get(0), name);
                    attrInfo.setProperty(properties.get(1), type);
                    attrInfo.setProperty(properties.get(2), convName);
                    attrInfo.setProperty(properties.get(3), min);
                    attrInfo.setProperty(properties.get(4), max);
                    attrInfo.setProperty(properties.get(5), mean);
                    attrInfo.setProperty(properties.get(6), funType);
                    attrInfo.setProperty(properties.get(7), size);
                }
                // Store attributes info into data description
                desc.setProperty("Attributes info", allAttributesInfo);
            }
            attrMapElt = datasetElt.getChild("of_meta");
            if (attrMapElt != null) {
                // The presence of of_meta is the trigger, but getValue returns the concatenated
                // text of the whole dataset element, which is trimmed and stored.
                String report = datasetElt.getValue();
                desc.setProperty("Meta info", report.trim());
            }
        } catch (JDOMException e) {
            // JDOM parse errors are rethrown as IOException, with the cause kept.
            throw new IOException("Failed to load XML dataset info", e);
        }
        
    }

    @SuppressWarnings("unused")
    private String getValue(Element attributeElement) {
        return attributeElement == null ? null : attributeElement.getAttributeValue("value");
    }

    @SuppressWarnings("unused")
    private U8String getURIString(String project, String ident, String version, String site) {
        WzURIConfig uriConfig = new WzURIConfig();
        uriConfig.setProject(project);
        uriConfig.setIdent(ident);
        uriConfig.setVersion(version);
        uriConfig.setSite(GctSitesManager.getUserInstance().getLogger(site));
        uriConfig.setType("SEIS");
        WzURIEncoder encoder = WzURIEncoder.instance();
        URI uri = encoder.encode(uriConfig);
        return new U8String(uri.toString());
    }

    /**
     * Presents the lines as one UTF-8 byte stream with a newline between lines. The first line is
     * encoded as given; later lines pass through filterString first.
     */
    private static class StringListInputStream extends InputStream {

        private List<String> input_;
        private String currentString_;
        /**
         * line_ indexes input_, and column_ indexes bytes_ of the current line.
         */
        private int line_;
        private int column_;
        private byte[] bytes_;

        StringListInputStream(List<String> input) {
            input_ = input;
            currentString_ = input.get(0);
            bytes_ = currentString_.getBytes(Charset.forName("UTF-8"));
        }

        public int read() throws IOException {
            int c;
            // The & 0xFF maps a negative byte to 128 to 255, so bytes of non-ASCII characters are
            // not read as the -1 end-of-stream value.
            if (column_ < bytes_.length) {
                // Emits one byte of the UTF-8 encoded line per call.
                c = bytes_[column_++] & 0xFF;
            } else {
                // End of line: emit a newline and move to the next line
                c = '\n';
                // After the last line the counter passes the end, and -1 is returned instead of
                // the pending newline. For example, ["<a>", "</a>"] reads as <a>, a newline, </a>,
                // then end of stream.
                line_++;
                if (line_ < input_.size()) {
                    column_ = 0;
                    currentString_ = filterString(input_.get(line_));
                    bytes_ = currentString_.getBytes(Charset.forName("UTF-8"));
                } else {
                    // No more lines
                    return -1;
                }
            }
            return c;
        }
        /**
         * Checks for any code point below 040 (octal, 32 decimal); if one is found, every
         * character from 0x00 to 0x1F is removed, tabs included, so "a\tb" becomes "ab". Lines
         * without such characters are returned unchanged.
         */
        private String filterString(String s) {
            // Remove control characters from the line
            int n = s.length();
            boolean needFilter = false;
            for (int i = 0; i < n; i++) {
                int c = s.codePointAt(i);
                if (!needFilter) {
                if (c < 040) {
                    needFilter = true;
                    break;
                }
                }
            }
            if (needFilter) {
                s = s.replaceAll("[\\x00-\\x1F]+", "");
            }
            return s;
        }
    }
}
