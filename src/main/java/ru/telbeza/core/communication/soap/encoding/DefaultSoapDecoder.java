/*
 * Turns a received SOAP message into plain Java results: typed data objects, a parameter map, a
 * session map, and lists of errors and service messages. decode drives the work and stores each
 * result through the setters inherited from SoapDecoder. Bulk data arrives as a zipped attachment
 * with content id "data", and is then rebuilt field by field from the names listed on the matching
 * datalist element. Smaller data sets are read from the child nodes of their datalist element.
 * Every object built from the message must be of a class in DATA_CLASSES.
 */
package ru.telbeza.core.communication.soap.encoding;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.telbeza.core.communication.commonservice.session.SessionData;
import ru.telbeza.core.communication.container.CommunicationException;
import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.message.ServiceMessage;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.core.foundation.io.dao.XMLUtilities;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.Association;
import ru.telbeza.planner.data.AssociationSet;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.JobStatus;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.ModelAssociation;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.ProfileAssociation;
import ru.telbeza.planner.data.Project;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.TableAssociation;
import ru.telbeza.planner.data.Task;
import ru.telbeza.planner.data.ViewRegister;

/**
 * All input comes from getMessage(), and all output goes through the inherited set methods, so one
 * instance decodes one message at a time.
 */
public class DefaultSoapDecoder extends SoapDecoder {

    private static final Logger LOG = Logger.getLogger(DefaultSoapDecoder.class);

    /**
     * Data classes that the project's encoders write: the planner's data (PlannerDataModel) and
     * the session list (SessionService); no other class named in a datatype attribute is built.
     */
    private static final List<Class> DATA_CLASSES = Arrays.asList(SessionData.class, AsproTable.class, AsproView.class,
            Association.class, AssociationSet.class, Common.class, GProcess.class, GValue.class, Job.class,
            JobStatus.class, Link.class, ModelAssociation.class, ru.telbeza.planner.data.Node.class, Profil.class,
            ProfileAssociation.class, Project.class, Property.class, Register.class, TableAssociation.class,
            Task.class, ViewRegister.class);

    /**
     * All five parts are decoded before any setter runs. If decodeData throws
     * CommunicationException, no result at all is stored for this message.
     */
    @Override
    
    public void decode() throws CommunicationException {
        List dataList = decodeData();
        Map parameters = decodeMessage();
        Map session = decodeSession();
        List<ServiceError> errors = decodeErrors();
        List<ServiceMessage> messages = decodeMessages();
        setData(dataList);
        setParameters(parameters);
        setSessionParameters(session);
        setErrors(errors);
        setServiceMessages(messages);
    }
    /**
     * decode list of errors
     * @return list of errors
     */
    protected List<ServiceError> decodeErrors() {
        // The list stays null when the body has no error elements, so callers get null rather than
        // an empty list.
        List<ServiceError> errors = null;
        try {
            // getElementsByTagName matches error elements at any depth below the body, not only
            // its direct children.
            NodeList errorsNodes = this.getMessage().getSOAPPart().getEnvelope().getBody().getElementsByTagName("error");
            if (errorsNodes.getLength() > 0) {
                errors = new ArrayList<ServiceError>();
            }
            for (int i = 0; i < errorsNodes.getLength(); i++) {
                Node node = errorsNodes.item(i);
                // If an error element has no code or message attribute, the NullPointerException
                // lands in the catch below, and the errors decoded before it are still returned.
                String errorCode = node.getAttributes().getNamedItem("code").getNodeValue();
                errors.add(new ServiceError(errorCode, node.getAttributes().getNamedItem("message").getNodeValue()));
            }
        } catch (Exception e) {
            LOG.error("Failed to decode errors", e);
        }

        return errors;
    }

    /**
     * decode list of service messages
     * @return list of service messages
     */
    protected List<ServiceMessage> decodeMessages() {
        // The result is null when no service message elements exist, which matches decodeErrors.
        List<ServiceMessage> messages = null;
        try {
            NodeList errorsNodes = this.getMessage().getSOAPPart().getEnvelope().getBody().getElementsByTagName(DefaultSoapEncoder.SERVICEMESSAGE);
            if (errorsNodes.getLength() > 0) {
                messages = new ArrayList<ServiceMessage>();
            }
            for (int i = 0; i < errorsNodes.getLength(); i++) {
                Node node = errorsNodes.item(i);
                // The type attribute must parse as an int. A bad value is caught below, and the
                // messages read so far are returned.
                messages.add(
                        new ServiceMessage(Integer.parseInt(node.getAttributes().getNamedItem("type").getNodeValue()),
                        node.getAttributes().getNamedItem("message").getNodeValue()));
            }
        } catch (Exception e) {
            LOG.error("Failed to decode messages", e);
        }
        return messages;
    }
    /**
     * decode list of data to objects
     * @return list of data
     */
    protected List decodeData() throws CommunicationException {
        ArrayList<Object> list = new ArrayList<Object>();
        
        
        // If the message has no attachments, such as a reply that carries only an error, the loop
        // below is skipped and tmpFile stays null.
        Iterator iterator = this.getMessage().getAttachments();
         
        //если получено, например, сообщение об ошибии, данных нет, 
        //поэтому итератор будет пустым
        
        File tmpFile = null;
        while (iterator != null && iterator.hasNext()) {

            AttachmentPart part = (AttachmentPart) iterator.next();
            // Only the attachment with content id "data" is saved. Its bytes are copied to a temp
            // zip file that the datalist loop below reads back.
            if (part.getContentId().equals("data")) {
                FileOutputStream out = null;
                try {
                    tmpFile = File.createTempFile("DATA", ".zip");
                    out = new FileOutputStream(tmpFile);
                    part.getDataHandler().writeTo(out);
                } catch (IOException ioe){
                    String errMsg = "Cannot write data to " + tmpFile;
                    LOG.error(errMsg, ioe);
                    throw new CommunicationException(errMsg);
                } catch (SOAPException soapEx) {
                    String soapErrMsg = "No data in message part";
                    LOG.error(soapErrMsg, soapEx);
                    throw new CommunicationException(soapErrMsg);
                }finally {
                    try {
                        out.flush();
                        out.close();
                    } catch(IOException flushEx) {
                        String errMsg = "Cannot flush data to " + tmpFile;
                        LOG.error(errMsg, flushEx);
                        throw new CommunicationException(errMsg);
                    }

                    // The part's content and headers are dropped once the bytes are on disk, so
                    // the payload is not kept in memory twice.
                    part.clearContent();
                    part.removeAllMimeHeaders();
                }
            }
        }
        // Every attachment is removed and the message is saved again. After this, the message no
        // longer carries the binary payload; the rest of this method uses only the temp file and
        // the SOAP body.
        this.getMessage().removeAllAttachments();
        try {
            this.getMessage().saveChanges();
        } catch (SOAPException soapEx) {
            LOG.error("Failed to update message", soapEx);
        }

        try {
            NodeList nodelist = null;
            try {
                nodelist = this.getMessage().getSOAPBody().getElementsByTagName(DefaultSoapEncoder.DATALIST);
            } catch (Throwable t) {
                LOG.error("Failed to get datalist elements from SOAP body", t);
                // If the body cannot be read, an empty list is returned instead of an exception.
                return list;
            }
            for (int i = 0; i < nodelist.getLength(); i++) {
                Node node = nodelist.item(i);
                Node attr = node.getAttributes().getNamedItem(DefaultSoapEncoder.ATTACHMENT);
                Node classNode = node.getAttributes().getNamedItem(DefaultSoapEncoder.DATATYPE);
                // A datalist element marked attachment="true" takes its values from the zip file.
                // Any other datalist is decoded from its own child nodes by decodeData(Node).
                if (attr != null && attr.getNodeValue().equalsIgnoreCase("true")) {
                    Node attrsize = node.getAttributes().getNamedItem("DATASIZE");
                    // DATASIZE only presizes the list. The number of objects actually made depends
                    // on the stream contents.
                    int datasize = Integer.parseInt(attrsize.getNodeValue());
                    list.ensureCapacity(datasize);

                    //decoding attributes info - field names
                    Node fieldsNode = node.getAttributes().getNamedItem(DefaultSoapEncoder.FIELDS);

                    // The field names come in the order the values appear in the stream. For
                    // example, "id;name" means the 1st, 3rd, 5th… values go to id and the 2nd,
                    // 4th… go to name.
                    String fields[] = fieldsNode.getNodeValue().split(";");
                    try {
                        String className = classNode.getNodeValue();
                        Class dataClass = getDataClass(className);
                        Object valueArray[] = new Object[1];
                        ZipInputStream zip = new ZipInputStream(new FileInputStream(tmpFile));
                        // Only the first entry in the zip is read.
                        zip.getNextEntry();
                        Object data = null;
                        int count = 0;
                        Map methods = DataUtilities.getMethods(dataClass);
                        StringBuffer s = new StringBuffer();
                        // The reader uses the platform default charset to turn the zipped bytes
                        // into characters.
                        InputStreamReader reader = new InputStreamReader(zip);
                        int b = 0;
                        // Each value ends with a 0 character. Characters are gathered until a 0
                        // arrives, then the gathered text is converted to the type of the current
                        // field and assigned. Characters after the last 0 are never assigned.
                        while ((b = reader.read()) != -1) {
                            if (b != 0) {
                                s.append((char) b);
                            } else {
                                // A new object is created only when a value for the first field
                                // arrives. With fields "id;name", the stream "7\0Bob\08\0Ann\0"
                                // yields two objects: (7, Bob) and (8, Ann).
                                if (count == 0) {
                                    data = dataClass.newInstance();
                                    list.add(data);
                                }
                                valueArray[0] = XMLUtilities.getValue(DataUtilities.getFieldType(dataClass, fields[count]),
                                        s.toString());
                                DataUtilities.setFieldValue(methods, data, fields[count], valueArray);
                                s.setLength(0);
                                ++count;
                                // Once a value has gone to the last field, count wraps to 0, so
                                // the next value starts a new object.
                                if (count == fields.length) {
                                    count = 0;
                                }
                            }
                        }
                        zip.close();
                    } catch (Exception e) {
                        // A failure is logged with a 1-based position, and processing moves on to
                        // the next datalist element. Objects already added to the list stay in it.
                        LOG.error("Error processing node #" + (i + 1) + " out of " + nodelist.getLength(), e);
                    }
                    // The temp file is deleted after its datalist element has been processed,
                    // whether decoding succeeded or failed.
                    if (tmpFile != null) {
                        tmpFile.delete();
                    }
                } else {
                    list.addAll(decodeData(node));
                }
            }
        } catch (Throwable t) {
            // Any other failure is logged, and the objects decoded so far are still returned.
            LOG.error("Failed to decode data", t);
        }
        return list;
    }

    /**
     * data class named in a datatype attribute
     * @param className class name
     * @return the class, if it is one of DATA_CLASSES
     */
    public static Class getDataClass(String className) throws ClassNotFoundException {
        // Matching compares fully qualified names exactly and in list order. A name that is not in
        // DATA_CLASSES throws ClassNotFoundException, so no other class can be built from a
        // message.
        for (Class dataClass : DATA_CLASSES) {
            if (dataClass.getName().equals(className)) {
                return dataClass;
            }
        }
        throw new ClassNotFoundException(className);
    }

    /**
     * Builds one new instance of the class named by the element's datatype attribute for each
     * child node, and fills its fields from that child via XMLUtilities.updateFields. An element
     * with no attributes gives an empty list.
     */
    public List decodeData(Node n) {
        List list = new ArrayList();
        if (n.hasAttributes()) {
            NamedNodeMap attrs = n.getAttributes();
            Node classNode = attrs.getNamedItem(DefaultSoapEncoder.DATATYPE);
            try {
                NodeList datalist = n.getChildNodes();
                String className = classNode.getNodeValue();
                Class dataClass = getDataClass(className);
                // This one-element array is reused as the argument holder for every field set on
                // every object.
                Object valueArray[] = new Object[1];
                for (int i = 0; i < datalist.getLength(); i++) {
                    Node datanode = datalist.item(i);
                    // Each child node, of any node type, yields one object, which is added to the
                    // list before its fields are filled.
                    Object data = dataClass.newInstance();
                    list.add(data);
                    XMLUtilities.updateFields(DataUtilities.getMethods(dataClass), data, DataUtilities.getFields(dataClass),
                            datanode, valueArray);
                }
            } catch (Exception e) {
                // A missing datatype attribute, an unknown class, or a failure while filling
                // fields ends the loop. The objects made before the failure are still returned.
                LOG.error("Failed to decode data for specific node", e);
            }
        }
        return list;
    }

    /**
     * decode session
     * @return map od session parameters
     */
    protected Map decodeSession() {
        // Never null. When there is no session element, or reading fails, the map is empty or only
        // partly filled.
        Map<String, String> map = new HashMap<String, String>();
        try {
            NodeList list = this.getMessage().getSOAPBody().getElementsByTagName(DefaultSoapEncoder.SESSION);
            for (int i = 0; list != null && i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node.hasChildNodes()) {
                    NodeList kids = node.getChildNodes();
                    for (int k = 0; k < kids.getLength(); k++) {
                        Node kid = kids.item(k);
                        if (kid.hasAttributes()) {
                            NamedNodeMap attrs = kid.getAttributes();
                            for (int j = 0; j < attrs.getLength(); j++) {
                                Node n = attrs.item(j);
                                // The attributes of the child elements of every session element
                                // are merged into one flat map. If the same attribute name appears
                                // twice, the later value replaces the earlier one.
                                map.put(n.getNodeName(), n.getNodeValue());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Failed to decode session", e);

        }
        return map;
    }

    /**
     * decode list of parameters
     * @return map of parameters
     */
    protected Map decodeMessage() {
        // Never null. Values are either a String or a List of Strings, depending on whether the
        // attribute value contains "&&".
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // This matches elements named "message", unlike decodeMessages, which reads an
            // attribute named message on service message elements.
            NodeList list = this.getMessage().getSOAPBody().getElementsByTagName("message");

            for (int i = 0; i < list.getLength(); i++) {

                Node node = list.item(i);
                if (node.hasChildNodes()) {

                    NodeList kids = node.getChildNodes();
                    for (int k = 0; k < kids.getLength(); k++) {
                        Node kid = kids.item(k);
                        if (kid.hasAttributes()) {

                            NamedNodeMap attrs = kid.getAttributes();

                            for (int j = 0; j < attrs.getLength(); j++) {
                                Node n = attrs.item(j);
                                String value = n.getNodeValue();

                                // A value containing "&&" is split into a list. For example,
                                // "a&&b" becomes [a, b], and "&&a" becomes ["", a]. Because
                                // String.split drops trailing empty strings, "a&&" becomes [a].
                                if (value.indexOf("&&") > -1) {
                                    String[] values = value.split("&&");
                                    List valList = new ArrayList();
                                    for (int m = 0; m < values.length; m++) {
                                        valList.add(values[m]);
                                    }
                                    map.put(n.getNodeName(), valList);
                                } else {
                                    // A value without "&&" is stored as a single String. As in
                                    // decodeSession, a repeated attribute name keeps only its last
                                    // value.
                                    map.put(n.getNodeName(), value);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure is logged, and the parameters gathered so far are still returned.
            LOG.error("Failed to decode message", e);
        }
        return map;
    }

   

   
}
