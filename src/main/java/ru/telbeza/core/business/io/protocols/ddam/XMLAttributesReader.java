package ru.telbeza.core.business.io.protocols.ddam;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.Filter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.common.U8String;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;

/**
 * A service class to read information about attributes (format, meaning, units...) from DDAM
 * XML output.
 */
class XMLAttributesReader {

  // Misc constants useful for parsing.
  public static final String TABLE_LENGTH = "Table length";
  public static final String TABLE_NAME = "Table name";
  public static final String OWNER_APPLICATION = "Owner application";
  
  public static final String ATTRIBUTE_SET = "ATTRIBUTE_SET";

  public static final String PROPERTY_ARRAY = "PropertyArray";

  /**
   * Get the table name, or the owner application if it comes first.
   * 
   * @param xmlOutput
   * @return
   * @throws IOException
   */
  public String getDataName(List<String> xmlOutput) throws IOException {

    // An empty list returns early, because StringListInputStream reads the first line in its
    // constructor.
    if (xmlOutput.size() == 0) {
      return "";
    }

    // Build a SAX parser that will NOT validate the XML
    final SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", true);
    builder.setValidation(false);
    // External entities and DTD loading are turned off before any document is built.
    disableExternalEntities(builder);
    
    try {
        // Build the parsed document structure.
        StringListInputStream stream = new StringListInputStream(xmlOutput);
        final Document doc = builder.build(stream);
        
        // Get the root element.
        final Element rootElt = doc.getRootElement();

        // Has the following children:
        // 0: HEADER, 1: DATABASE, 2: DETAILHEAD, 3: DETAILDATA
        final List<Element> children = rootElt.getChildren();

        // Extract page 2 = DATABASE
        final Element datasetElt = children.get(1);

        // Get many tags like Owner application etc.
        Iterator<?> iterator = datasetElt.getChildren().iterator();

        while (iterator.hasNext()) {

          final Element attrMapElt = (Element) iterator.next();

          // This match has no effect; only the table name or owner application produce a return
          // value.
          if (getName(attrMapElt).equalsIgnoreCase(TABLE_LENGTH)) {
            final Element el = (Element) attrMapElt.getChildren().get(0);
            final String propertyValue = getText((Element) attrMapElt.getChildren().get(0));
          }
          
          // Whichever of the table name or owner application appears first among the children is
          // returned.
          if (getName(attrMapElt).equalsIgnoreCase(TABLE_NAME)) {
            final Element el = (Element) attrMapElt.getChildren().get(0);
            final String propertyValue = el.getText();

            return propertyValue;
          }
          if (getName(attrMapElt).equalsIgnoreCase(OWNER_APPLICATION)) {
            final Element el = (Element) attrMapElt.getChildren().get(0);
            final String propertyValue = el.getText();

            return propertyValue;
          }
        }
      
      // If neither tag is found, or the XML fails to parse, the result is an empty string rather
      // than null.
      return "";
    }
    catch (final JDOMException e) {
      return "";
    }
  }

  /**
   * Read attributes from DDAM xml output and write it to data description. See the test for
   * example.
   * 
   * @param xmlOutput
   * @param desc
   * @throws IOException
   */
  void load(List<String> xmlOutput, DdamDataDescription desc) throws IOException {

    if (xmlOutput.size() == 0) {
      return;
    }

    // Build a SAX parser that will NOT validate the XML
    final SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", true);
    builder.setValidation(false);
    disableExternalEntities(builder);

    try {
      // Build the parsed document structure.
      StringListInputStream stream = new StringListInputStream(xmlOutput);
        final Document doc = builder.build(stream);

        // Get the root element.
        final Element rootElt = doc.getRootElement();

        // Create a Filter for elements named ATTRIBUTE_SET of type PropertyArray.
        Filter filter = new Filter() {

          public boolean matches(Object ob) {
            if (!(ob instanceof Element)) {
              return false;
            }
            Element element = (Element) ob;
            
            // An element matches only when its Name attribute is ATTRIBUTE_SET and its Type
            // attribute is PropertyArray; elements missing either attribute are rejected.
            int verifName = 0;
            int verifType = 0;
            if ((getName(element) != null) && getName(element).equals(ATTRIBUTE_SET)) {
              verifName = 1;
            }
            if ((getType(element) != null) && getType(element).equals(PROPERTY_ARRAY)) {
              verifType = 1;
            }
            return verifName == 1 && verifType == 1;
          }
        };

        // Tree walking.
        Iterator<?> i = rootElt.getDescendants(filter);
        while (i.hasNext()) {
          // current element is one attribute set.
          // => one child element : <PropertyArray>
          final Element courant = (Element) i.next();
          // get children of <PropertyArray> : all attributes of the set.
          List<Element> attributes = ((Element) courant.getChildren().get(0)).getChildren();
          List<String> attributeProperties = new ArrayList<String>();
          // "Name" is always the first column, followed by property names in the order they are
          // first seen.
          attributeProperties.add("Name");
          Map<String, Map<String, String>> attributePropertiesMap = new HashMap<String, Map<String, String>>();
          // For each one of the attributes...
          for (Element elt : attributes) {
            Map<String, String> propertiesMap = new HashMap<String, String>();
            String attributeName = getName(elt);
            // All child elements have a <PropertyArray> child element
            // which in turn has attribute info as child elements.
            List<Element> attrPropertyArrayChildNodeList = ((Element) elt.getChildren().get(0))
                .getChildren();
            for (Element attrElmt : attrPropertyArrayChildNodeList) {
              final String propertyName = getName(attrElmt);
              // A property without a Display attribute is treated as displayable; any value other
              // than "yes" hides it from the columns but still stores its value.
              boolean isDisplayable = (attrElmt.getAttributeValue("Display") == null)
                  || (attrElmt.getAttributeValue("Display").equals("yes"));
              final String childText = attrElmt.getChildText("Value");
              // This reads the Text attribute of the first child element; if that attribute is
              // absent, the text of the Value child is used instead.
              final String propertyValue = getText((Element) attrElmt.getChildren().get(0));
              // add attribute property name to 'Metadata' table columns
              // if property not just hidden.
              if (isDisplayable && (!attributeProperties.contains(propertyName))) {
                attributeProperties.add(propertyName);
              }
              // add attribute property value to attribute properties
              // map.
              propertiesMap.put(propertyName,
                  (propertyValue == null) ? childText : propertyValue);
            }
            // add attribute properties map to attribute map.
            attributePropertiesMap.put(attributeName, propertiesMap);
          }
          // Initialization of attribute info list.
          List<ConfigI> attributeInfoList = new ArrayList<ConfigI>();
          AttributesInfo allAttributesInfo = new AttributesInfo(attributeProperties,
              attributeInfoList);
          // for each attribute set in the map ...
          for (String attribute : attributePropertiesMap.keySet()) {
            Config attrInfo = new Config();
            attributeInfoList.add(attrInfo);
            // add the name to the information (first column of the
            // 'Attributes' table
            attrInfo.setProperty("Name", attribute);
            // add metadata property values to attribute info.
            Map<String, String> properties = attributePropertiesMap.get(attribute);
            for (String property : properties.keySet()) {
              attrInfo.setProperty(property, properties.get(property));
            }
          }
          // Each attribute set replaces the previous one, so only the last set remains in the
          // description.
          desc.setProperty("Attributes info", allAttributesInfo);

        }

        // Write other properties to input Description object.
        // Get all the children of the root.
        // Has the following children:
        // 0: HEADER, 1: DATABASE, 2: DETAILHEAD, 3: DETAILDATA
        final List<Element> children = rootElt.getChildren();

        // Extract page 2 = DATABASE
        final Element datasetElt = children.get(1);

        // Get many tags like Owner application etc.
        for (Element attrMapElt : (List<Element>) datasetElt.getChildren()) {
          // Here the match is case-sensitive for the table length and table name but
          // case-insensitive for the owner application, unlike in getDataName.
          if (getName(attrMapElt).equals(TABLE_LENGTH)) {
            final Element el = (Element) attrMapElt.getChildren().get(0);
            final String propertyValue = getText((Element) attrMapElt.getChildren().get(0));
            desc.setProperty("Number of records", propertyValue);
          }
          if (getName(attrMapElt).equals(TABLE_NAME)) {
            final Element el = (Element) attrMapElt.getChildren().get(0);
            final String propertyValue = el.getText();
            desc.setProperty("Data name", propertyValue);
          }
          if (getName(attrMapElt).equalsIgnoreCase(OWNER_APPLICATION)) {
            final Element el = (Element) attrMapElt.getChildren().get(0);
            final String propertyValue = el.getText();
            desc.setProperty("Owner User", propertyValue);
          }
        }

        // We also need to write the meta
        // XML output itself into the description.
        XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
        desc.setProperty("Meta info", sortie
            .outputString(doc));
    }
    // If failed to parse, write the raw input lines as meta info.
    catch (final JDOMException e) {
      // On a parse failure the raw lines, each ending with a newline, are kept as the meta info,
      // and no other properties are set.
      String text = "";
      for (String s : xmlOutput) {
        text += s + "\n";
      }

      desc.setProperty("Meta info", text);
    }

  }

  /**
   * Prevents the parser from resolving external entities and DTDs.
   * 
   * @param builder SAX builder to configure.
   */
  private void disableExternalEntities(SAXBuilder builder) {
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
  }
  
  private String getName(Element attributeElement) {
    return (attributeElement == null) 
              ? null : attributeElement.getAttributeValue("Name");
  }

  private String getText(Element attributeElement) {
    return (attributeElement == null) 
              ? null : attributeElement.getAttributeValue("Text");
  }

  private String getType(Element attributeElement) {
    return (attributeElement == null) 
              ? null : attributeElement.getAttributeValue("Type");
  }


  /**
   * getURI
   * 
   * @param project
   * @param ident
   * @param version
   * @param site
   * 
   * @return U8String
   */
  private U8String getURIString(String project, String ident, String version, String site) {

    DdamURIConfig uriConfig = new DdamURIConfig();
    uriConfig.setProject(project);
    uriConfig.setIdent(ident);
    uriConfig.setVersion(version);
    // The site name is mapped through the user's site manager before it is used as the URI host.
    uriConfig.setSite(GctSitesManager.getUserInstance().getLogger(site));
    uriConfig.setType("QC");
    
    DdamURIEncoder encoder = DdamURIEncoder.instance();
    final URI uri = encoder.encode(uriConfig);

    // encode can return null, which would throw NullPointerException here.
    return new U8String(uri.toString());
  }

  /**
   * An iterator-style InputStream wrapper around a List of Strings, which sends an EOL after each
   * line and removes control characters from the lines after the first one.
   */
  private static class StringListInputStream extends InputStream {

    private List<String> input_;

    // Current line being read.
    private String currentString_;

    // UTF-8 bytes of the current line.
    private byte[] currentBytes_;

    private int line_, column_;

    /**
     * @param input vector of 'line' strings.
     */
    StringListInputStream(List<String> input) {
      input_ = input;
      // The list must not be empty. The first line is used as it is, while later lines go through
      // filterString.
      currentString_ = input.get(0);
      currentBytes_ = currentString_.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Returns next character, or an EOL after each String element has been sent.
     * 
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {

      final int c;

      if (column_ < currentBytes_.length) {
        // Continue with currentString_.
        c = currentBytes_[column_++] & 0xFF;
      }
      else {
        // End of current input string chunk.
        c = '\n';
        line_++;

        if (line_ >= input_.size()) {
          // The stream ends after the newline that follows the last line, but that final newline
          // is never returned.
          return -1; // end of stream.
        }

        // Prepare next chunk.
        column_ = 0;
        currentString_ = filterString(input_.get(line_));
        currentBytes_ = currentString_.getBytes(Charset.forName("UTF-8"));
      }

      return c;
    }
    
    /**
     * Returns either the same string or its "cleaned" version when control characters are
     * detected.
     * 
     * @param s input string, most probably.
     * @return probably a "cleaned" version of the input string if control characters are present.
     */
    private String filterString(String s) {
      final int n = s.length();
      boolean needFilter = false;

      for (int i = 0; i < n; i++) {
        int c = s.codePointAt(i);
        // Only chars below the space character (0x00-0x1F) count as control characters; DEL and
        // higher chars are kept.
        if (!needFilter && (c < ' ')) {
          // At least one control character: we have to use the slow regex replacement.
          needFilter = true;
          break;
        }
      }
      if (needFilter) {
        // Every run of such characters is removed, including tabs inside a line.
        s = s.replaceAll("[\\x00-\\x1F]+", "");
      }
      return s;
    }
  }
 
}
