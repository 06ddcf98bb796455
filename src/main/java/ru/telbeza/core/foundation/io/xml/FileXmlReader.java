package ru.telbeza.core.foundation.io.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.Filter;
import org.jdom.input.SAXBuilder;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.Reader;

/**
 * XML file reader.
 * Contains simple methods to load data from XML-file.
 * 
 */
@SuppressWarnings("unchecked")
public class FileXmlReader extends Reader {
    /**
     * Shared by every instance; log-only reporting means parse failures never reach callers as
     * exceptions.
     */
    private static final Logger LOGGER = Logger.
            getLogger(FileXmlReader.class);

    /**
     * Parsed once and cached by getDocument; later changes to the file are not seen by this
     * instance.
     */
    private Document doc_;
    private String file_path_;
    private DocType docType_;
    /**
     * Reset by init; no other method of this class changes it.
     */
    private Status status_ = new Status();

    public FileXmlReader() {
        super();
    }

    public FileXmlReader(String file_path) {
        this();
        file_path_ = file_path;
    }

    public String getFilePath() {
        return this.file_path_;
    }

    public Status init(URI uri) {
        status_.reset();
        return status_;
    }

    /**
     * Default method to load element text.
     * It uses filter FilterElementByName
     * to load only necessary element from XML-file.
     * @param element_name Name of element which text
     * is going to be loaded from XML-file.
     * @return String element text of element element_name.
     * @throws IOException If file not found or other IO trouble.
     */
    public String loadElementText(String element_name) throws IOException {
        // A parse failure is logged and turned into a null result, so callers cannot tell a bad
        // document from a missing element.
        Document doc = null;
        try {
            doc = getDocument();
        } catch (JDOMException e) {
            LOGGER.error("Cannot load the document", e);
        }
        if ( doc == null)
            return null;
        // Only the first match in document order is used; getText returns the element's direct
        // text, not text of nested children.
        FilterElementByName filter = new FilterElementByName(element_name);
        Iterator i = doc.getDescendants(filter);
        if (!i.hasNext())
            return null;
        Element courant = (Element) i.next();
        return (courant != null) ? courant.getText() : null;
    }

    /**
     * Default method to load attribute values list.
     * It uses filter FilterElementByAttributeName
     * to load only necessary attribtutes from XML-file.
     * @param element_name Name of element which attribute's value
     * is going to be loaded from XML-file.
     * @param attribute_name Name of element attribute 
     * which value is going to be loaded from XML-file.
     * @return List of attribute values from XML-file.
     * If there are no specified attrbiutes in XML-file,
     * method returns empty list.
     * @throws IOException If file not found or other IO trouble.
     */
    public List loadAttributeValueList(
            String element_name, 
            String attribute_name)
            throws IOException {
        // Unlike the empty list for "no matches", null here means the document could not be
        // obtained.
        Document doc = null;
        try {
            doc = getDocument();
        } catch (JDOMException e) {
            LOGGER.error("Cannot load the document", e);
        }
        if ( doc == null)
            return null;
        FilterElementByAttributeName filter = 
            new FilterElementByAttributeName(
                element_name,
                attribute_name);
        // An element repeated in the document adds one entry per occurrence, so the list can hold
        // duplicates.
        List list = new ArrayList();
        Iterator i = doc.getDescendants(filter);
        while (i.hasNext()) {
            Element courant = (Element)i.next();
            list.add(courant.getAttributeValue(attribute_name));
        }
        return list;
    }

    /**
     * Load value of one (first occurrence) attribute.
     * @param element_name Element name.
     * @param attribute_name Attribute name.
     * @return Attribute value;
     * otherwise returns null if something is going wrong.
     * @throws IOException If cannot load given file.
     */
    public String loadAttributeValue(
            String element_name, 
            String attribute_name)
            throws IOException {
        // Same failure handling as loadElementText: JDOM errors are logged and yield null, IO
        // errors propagate.
        Document doc = null;
        try {
            doc = getDocument();
        } catch (JDOMException e) {
            LOGGER.error("Cannot load the document", e);
        }
        if ( doc == null)
            return null;
        FilterElementByAttributeName filter = 
            new FilterElementByAttributeName(
                element_name,
                attribute_name);
        Iterator i = doc.getDescendants(filter);
        // No matching element gives null, the same result as a document that failed to load.
        if (!i.hasNext())
        	return null;
        Element courant = (Element) i.next();
        return (courant != null) ? courant.getAttributeValue(attribute_name) : null;
    }

    /**
     * Lazily parses on first call; with no path set this stays null and every load method returns
     * null.
     */
    protected Document getDocument()
            throws JDOMException, IOException {
        if ( doc_ != null )
            return doc_;
        
        // A failed parse leaves doc_ null, so the next call retries parsing the file.
        if ( file_path_ != null )
            doc_ = parse(file_path_);
            
        return doc_;
    }

    /**
     * Null until a document has been parsed, or when the file declares no DOCTYPE.
     */
    protected DocType getDocType() {
        return docType_;
    }

    /**
     * Parsing XML-document into memory.
     * The usage of third-party XML parser (JDOM)
     * is enabled in the method.
     * @param path Path to XML-file.
     * @return Document object containing parsed XML-document.
     * @throws JDOMException Cannot parse the document.
     * @throws IOException If file not found or other IO trouble.
     */
    protected Document parse(String path)
            throws JDOMException, IOException {
        // A fresh builder per parse; external DTDs and entities are switched off so parsing never
        // fetches content outside the file.
        SAXBuilder builder = new SAXBuilder();
        
        builder.setFeature(
                "http://apache.org/xml/features/" +
                "nonvalidating/load-external-dtd",
                 false);
        builder.setFeature(
                "http://xml.org/sax/features/external-general-entities",
                 false);
        builder.setFeature(
                "http://xml.org/sax/features/external-parameter-entities",
                 false);
        
        Document doc = null;
        
        // The empty system id gives relative references no base to resolve against.
        doc = builder.build( new FileInputStream(path), "" );
        
        // Recorded as a side effect so getDocType reflects the most recently parsed file.
        docType_ = doc.getDocType();
        
        return doc;
    }
    
    //__________________ HERE BELOW THERE ARE FILTER SUBCLASSES ___________


    /**
     * Filter used for API enabling.
     * It is used whenever necessary to select all elements
     * of the specified level with specified attributes.
     */
    private static class FilterElementByAttributeName
            implements Filter  {
        
        private static final long serialVersionUID = 1L;

        /**
         * Element name of the filter
         */
        private String pattern_;

        /**
         * Attribute name of the filter
         */
        private String attribute_name_;

        /**
         * Constructor for an instance of the filter.
         * @param element_name Children which will be filtered.
         * @param attribute_name Attribute name
         * which is expected in in elements.
         */
        private FilterElementByAttributeName(
            String element_name, 
            String attribute_name) {
            pattern_            = element_name;
            attribute_name_     = attribute_name;
        }
    
        /**
         * Matches only Element nodes named pattern_ that carry attribute_name_; the second name
         * check always holds once getAttribute returned non-null.
         */
        public boolean matches(Object ob) {
            if ( !(ob instanceof Element) )
                return false;

            Element element = (Element) ob;
            Attribute attr = element.getAttribute(attribute_name_);
            if ( attr == null )
                return false;
            
            return element.getName().equals(pattern_)
                && attr.getName().equals(attribute_name_);
        }
    }

    /**
     * Filter used for API enabling.
     */
    private static class FilterElementByName implements Filter  {
        
        private static final long serialVersionUID = 1L;

        /**
         * Children name of the filter
         */
        private String pattern_;

        /**
         * Constructor for an instance of the filter.
         * @param child_name Children which will be filtered.
         */
        private FilterElementByName(String child_name) {
            pattern_ = child_name;
        }
    
        /**
         * Exact, case-sensitive name match; namespace prefixes are not considered.
         */
        public boolean matches(Object ob) {
            if ( !(ob instanceof Element) )
                return false;

            Element element = (Element) ob;

            return element.getName().equals(pattern_);
        }
    }

    /**
     * Filter used for API enabling.
     */
    private static class FilterElementByText implements Filter  {
        
        private static final long serialVersionUID = 1L;

        /**
         * Children name of the filter
         */
        private String pattern_;

        /**
         * Constructor for an instance of the filter.
         * @param child_name Children which will be filtered.
         */
        private FilterElementByText(String child_name) {
            pattern_ = child_name;
        }
    
        /**
         * Compares the element's whole direct text exactly, with no trimming.
         */
        public boolean matches(Object ob) {
            if ( !(ob instanceof Element) )
                return false;

            Element element = (Element) ob;

            return element.getText().equals(pattern_);
        }
    }

}
