/*
 * Turns the SOAP body into Message objects. decode walks each "message" element: a param child
 * with a "message" attribute sets the type, other param children add their attributes as
 * parameters, and each "datalist" child goes to decodeData, whose result becomes the message's
 * user data. decodeData saves any attachment with content id "data" to a temporary zip, then
 * either reads typed objects from it or uses the superclass decoding. The zip path is kept in
 * _tmpFile between those two steps, and callers read the result through getMessages after decode.
 */
package ru.telbeza.core.communication.commonservice.messaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.xml.soap.AttachmentPart;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapDecoder;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.core.foundation.io.dao.XMLUtilities;

public class MessagingDecoder extends DefaultSoapDecoder {

	/**
	 * Replaced by each decode call and null before the first one.
	 */
	private List<Message> _messages;

	/**
	 * Holds the zip from the most recent "data" attachment, and only decodeData sets it.
	 */
	private File _tmpFile = null;

	private static final Logger LOG = Logger.getLogger(MessagingDecoder.class);

	/**
	 * Any exception stops the loop, leaving only the messages finished so far in _messages.
	 */
	public void decode() {
		_messages = new ArrayList<Message>();
		try {
			NodeList nodelist = getMessage().getSOAPBody().getElementsByTagName("message");

			for (int i = 0; i < nodelist.getLength(); i++)
			{
				Message m = new Message();
				List data = new ArrayList();
				m.setUserData(data);
				Node node = nodelist.item(i);
				NodeList nodelist2 = node.getChildNodes();
				
				Map parameters = new HashMap();
			
				for (int j = 0; j < nodelist2.getLength(); j++)
				{
					Node n = nodelist2.item(j);
					if (n.getNodeName().equalsIgnoreCase("param"))
					{
						// A param carrying a "message" attribute only sets the type, and its other
						// attributes are not stored.
						if (n.getAttributes().getNamedItem("message") != null)
						{
							m.setType(n.getAttributes().getNamedItem("message").getNodeValue());
						}
						else
						{
							NamedNodeMap map = n.getAttributes();
							for (int k = 0; k < map.getLength(); k++)
							{
								Node att = map.item(k);
								if (!att.getNodeName().equals("message"))
									parameters.put(att.getNodeName(), att.getNodeValue());
							}
						}
					}
					else if (n.getNodeName().equalsIgnoreCase("datalist"))
						data.addAll(decodeData(n));
				}

				m.setParameters(parameters);
				_messages.add(m);
			}
		}
		catch(Exception e) {
			LOG.error("Failed to decode message", e);
		}
	}

	public List decodeData(Node node)
	{
		ArrayList<Object> list = new ArrayList<Object>();

		Iterator iterator = getMessage().getAttachments();
		while(iterator != null && iterator.hasNext())
		{
	    	AttachmentPart part = (AttachmentPart)iterator.next();
			if (part.getContentId().equals("data"))
			{
				try
				{
					_tmpFile = File.createTempFile("DATA", ".zip");
					FileOutputStream out = new FileOutputStream(_tmpFile);
					part.getDataHandler().writeTo(out);
					out.flush();
					out.close();
					part.clearContent();
					part.removeAllMimeHeaders();
				}
				catch(Exception e)
				{
					LOG.error("Failed to extract message data", e);
				}
				catch(java.lang.Error err)
				{
					LOG.error(	"Failed to extract message data", err);
				}
			}
		}

		// Attachments are cleared after the first scan, so later calls see none and keep the
		// previous _tmpFile.
		getMessage().removeAllAttachments();
	
		Node attr = node.getAttributes().getNamedItem("attachment");
    	Node classNode = node.getAttributes().getNamedItem("datatype");
        	
		// Only attachment="true" reads the zip, and any other value or a missing attribute goes to
		// the superclass decoding.
		if (attr != null && attr.getNodeValue().equalsIgnoreCase("true"))
		{
			Node attrsize = node.getAttributes().getNamedItem("DATASIZE");
			int datasize = Integer.parseInt(attrsize.getNodeValue());
			// DATASIZE only presizes the list and does not limit how many objects are read.
			list.ensureCapacity(datasize);
    		Node fieldsNode = node.getAttributes().getNamedItem("fields");
    		// Fields are property names split on ';', so "id;name" takes two values per object.
    		String[] fields = fieldsNode.getNodeValue().split(";");

	        try
	        {
	        	String className = classNode.getNodeValue();
	        	Class dataClass = getDataClass(className);
				Object[] valueArray = new Object[1];
				ZipInputStream zip = new ZipInputStream(new FileInputStream(_tmpFile));
				zip.getNextEntry();
				Object data = null;
				int count = 0;
				Map methods = DataUtilities.getMethods(dataClass);

				// Field values are separated by zero characters, one object per fields.length values
				StringBuffer s = new StringBuffer();
				InputStreamReader reader = new InputStreamReader(zip);
				int b = 0;
				// With fields "id;name", the text "1\0a\02\0b\0" builds two objects, and count
				// goes 0,1,0,1. Text after the last zero is never assigned.
				while ((b = reader.read()) != -1)
				{
					if (b != 0)
						s.append((char)b);
					else
					{
						if (count == 0)
						{
							data = dataClass.newInstance();
							list.add(data);
						}

						// Converts the text to the field's type, and the one-element array is
						// reused as the setter's arguments.
						valueArray[0] = XMLUtilities.getValue(
							DataUtilities.getFieldType(dataClass, fields[count]), s.toString());
						DataUtilities.setFieldValue(methods, data, fields[count], valueArray);
						s.setLength(0);

						count++;
						if (count == fields.length)
							count = 0;
					}
				}

				reader.close();
	        	// The file is deleted only when reading finishes without an exception.
	        	if (_tmpFile != null)
	        		_tmpFile.delete();
			}
			catch(Exception e)
			{
				LOG.error("Failed to decode message data", e);
			}
		}
		else
			list.addAll(super.decodeData(node));

		return list;
	}

    public List<Message> getMessages() {
		return _messages;
	}
}
