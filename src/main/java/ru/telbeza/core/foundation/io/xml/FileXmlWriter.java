package ru.telbeza.core.foundation.io.xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterPipeI;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.Writer;

/**
 * XML file writer.
 * Enables you to write some data into XML-file.
 * It uses JDOM as third-party XML parser.
 * 
 */
public class FileXmlWriter extends Writer {
	/**
	 * JDOM Document from which user will get writedown XML
	 */
	private Document doc_;
	
	/**
	 * Path to file for writing.
	 */
	private String file_path_;

    /**
     * Reset on each init and dump; success is set only after the file has been written and closed.
     */
    private Status status_ = new Status();
    
	/**
	 * Empty constructor.
	 */
	public FileXmlWriter() {
		super();
	}

	/**
	 * Constructor for an instance with preset path.
	 * @param file_path Path to file.
	 */
	public FileXmlWriter(String file_path) {
		this();
		file_path_ = file_path;
	}

	public Status init(URI uri) {
        status_.reset();
        return status_;
    }

    /**
	 * Returns document which is used for the writer.
	 * If no document exists yet, a new one with
	 * the "projectmanager" root element is created.
	 * @return Document object.
	 */
	public Document getDocument() {
		// The default root is "projectmanager"; once created, the same document is reused by every
		// later call.
		if ( doc_ != null )
			return doc_;
		
		Element root = new Element("projectmanager");
		doc_ = createDocument(root);        
		return doc_;
	}

	/**
	 * Add new element to root element.
	 * @param root Element to which the new element will be added
	 * @param new_element_name New element.
	 * @return Added element.
	 */
	public Element addElement(Element root, String new_element_name) {
		Element add_elem = new Element(new_element_name);
		root.addContent(add_elem);
		return add_elem;
	}

	/**
	 * Create new document with given root element.
	 * @param root Root element of the document.
	 * @return New document based on given root element.
	 */
	public Document createDocument(Element root) {
		// Returns a new document each call; it does not replace the one getDocument holds.
		return new org.jdom.Document(root);
	}

	/**
	 * Adds an element named attr_name to the document root
	 * for each Properties object of the list, with one child
	 * element per property holding its value as text.
	 * @param attr_name Name of the elements to add.
	 * @param list List of Properties objects.
	 * @return true if the elements were added.
	 */
	public boolean dumpAttribute(String attr_name, ArrayList list) {
		// getDocument never returns null, so the check below never returns false.
		Document doc = getDocument();
		Element root = doc.getRootElement();
		if ( doc == null )
			return false;

		// An empty list adds nothing and still reports true; list entries that are not Properties
		// cause a ClassCastException.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Element elem = addElement(root, attr_name);
                
				Properties properties = (Properties)list.get(i);
	            // Hashtable key order is unspecified, so child element order can differ between
	            // runs; keys must be valid XML element names.
	            for (Enumeration keys = properties.keys(); keys.hasMoreElements();)
	            {
	            	String key = (String)keys.nextElement();
	                Element child = new Element(key);
	                child.setText(properties.getProperty(key));
	                elem.addContent(child);
	            }	
	        }
		}
		
		return true;
	}
	
	public Status dump() {
        status_.reset();
        // Returns a status that is not marked successful when there is nothing built or no path to
        // write to.
        if ( doc_ == null || file_path_ == null )
			return status_;

		XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());

		FileOutputStream out = null;
		try {
			// FileOutputStream already truncates the file on open; the explicit truncate repeats
			// that.
			out = new FileOutputStream(file_path_);
			out.getChannel().truncate(0);
			serializer.output(doc_,out);
            out.flush();
            // On an IOException the stream is not closed; only the message is kept in the status.
            out.close();
            status_.setSuccess(true);
        } catch (IOException e) {
            status_.setShortMsg(e.getMessage());
        }
        return status_;
	}

	/**
	 * Accepts any data and location without checking.
	 */
	public Status canDump(Object data, URIConfig uriConfig) {
        return Status.DEFAULT_SUCCESS;
    }

	@Override
	public WriterPipeI pipe(ReaderI reader) throws IOException {
		throw new IOException("pipe() is not implemented");
	}

}
