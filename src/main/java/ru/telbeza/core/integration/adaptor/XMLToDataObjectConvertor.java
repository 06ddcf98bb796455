/*
 * Parses the message's lines as one XML document and replaces the data with a list holding one
 * DataObject tree per child of the root element.
 */
package ru.telbeza.core.integration.adaptor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import ru.telbeza.core.foundation.io.dao.DataObject;

public class XMLToDataObjectConvertor extends AbstractProcessor {

  private static final Logger LOGGER = Logger.getLogger(XMLToDataObjectConvertor.class);

    @Override
	public Message process(Message msg) {
    @SuppressWarnings("unchecked")
	List <String> buffer = (List <String>) msg.getData();
    List <DataObject> dataList = new ArrayList<DataObject> ();
    // The empty list is set first, so an empty buffer or a parse error still leaves a list,
    // possibly partly filled, in the message.
    msg.setData(dataList);
    String xml="";
    for (String line : buffer) {
      // Each line gets a trailing newline, so any non-empty buffer, even a single blank line,
      // yields a non-empty string and goes on to parsing.
      xml+=line+"\n";
    }
	  if (xml.isEmpty()) {
			return msg;
    }
    DocumentBuilderFactory documentBuilderFactory = null;
    documentBuilderFactory = DocumentBuilderFactory.newInstance();
    try {
		SAXBuilder builder = new SAXBuilder ("org.apache.xerces.parsers.SAXParser", true) ;
		builder.setValidation ( false);
		// external entities and DTDs are never loaded
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = builder.build ( new StringReader(xml));
		Element root = doc.getRootElement();
        // The root itself is not converted; only its direct children become top-level entries.
        for ( Element e : (List<Element>) root.getChildren()) {
			decodeData(e,dataList);
		}
    } catch (Exception e) {
      LOGGER.error("Cannot parse the xml buffer",e);
    }


    

    return msg;
	}

    /**
     * Adds the top-level DataObject to the result list, then fills it recursively.
     */
    private void decodeData(Element node, List <DataObject> dataList) {
        DataObject data = new DataObject();
        dataList.add(data);
        decode(node,data);
    }
    
    @SuppressWarnings("unchecked")
	private void decode(Element node,DataObject data) {
		// Runs before the loop, so a text kid always precedes element kids.
		generateDataObjectFromXML(node,data);	
		for (Element kid :(List<Element>) node.getChildren() ) {
			DataObject kidData = new DataObject();
			decode(kid,kidData);
			data.addKid(kidData);
		}
    }

	private void generateDataObjectFromXML(Element node, DataObject data) {
		// The element name is stored before the attributes, so an attribute named TAG is set after
		// it.
		data.setProperty("TAG",node.getName());
		List attributes = node.getAttributes();
		for (int i=0; i< attributes.size(); i++) {
			Attribute attribute = (Attribute)attributes.get(i);
            String name = attribute.getName();
            String value = attribute.getValue();
			data.setProperty(name,value);
		}
		// Uses the element's own trimmed text; whitespace-only text adds no kid.
		String text = node.getText().trim();
		if (!(text == null || text.isEmpty())) {
			DataObject data2 = new DataObject();
			data2.setProperty("Value",text);
			data.addKid(data2);
			
		}
		
	}
}
