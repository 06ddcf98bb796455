/*
 * Builds an outgoing SOAP request whose body holds an xml element containing a session block and a
 * message block. A caller first calls createMessage(action, sessionParameters), which creates the
 * SOAPMessage and stores it, its owner document and the message element in the inherited
 * SoapEncoding state. The caller then fills parameters, errors, service messages and data through
 * the inherited setters and calls encode, which appends them all under that stored element. Data
 * lists are written either as one data element per object with fields as attributes or, from 5000
 * items on, as a zipped NUL-delimited attachment.
 */
package ru.telbeza.core.communication.soap.encoding;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.message.ServiceMessage;
import ru.telbeza.core.foundation.io.dao.DataUtilities;

public class DefaultSoapEncoder extends SoapEncoder {

    //attributes
    public static final String SESSION = "session";
    public static final String MESSAGE = "message";
    public static final String PARAM = "param";
    public static final String SERVICEMESSAGES = "ServiceMessages";
    public static final String SERVICEMESSAGE = "ServiceMessage";
    public static final String DATALIST = "datalist";
    public static final String DATA = "data";
    public static final String DATATYPE = "datatype";
    public static final String FIELDS = "fields";
    public static final String ATTACHMENT = "attachment";
    public static final String ERRORS = "errors";
    public static final String ERROR = "error";
    /**
     * Factory used by createMessage; replacing it through setMessageFactory affects only messages
     * created afterwards.
     */
    private MessageFactory _fac;
    private static final Logger LOG = Logger.getLogger(DefaultSoapDecoder.class);

    public DefaultSoapEncoder(MessageFactory fac) {
        _fac = fac;
    }

    @Override
    public void setMessageFactory(MessageFactory fac) {
        _fac = fac;
    }

    /**
     * Needs a message from createMessage first, since getMessage() is dereferenced; the bytes are
     * sent as application/octet-stream with ident as content id.
     */
    public void addBinaryAttachment(byte[] content, String ident) {

        AttachmentPart part = this.getMessage().createAttachmentPart();
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(content, "application/octet-stream")));
        part.setContentId(ident);
        this.getMessage().addAttachmentPart(part);
    }

    /**
     * Text counterpart of addBinaryAttachment, sent as text/plain; the same createMessage
     * precondition applies.
     */
    public void addTextAttachment(String content, String ident) {

        AttachmentPart part = this.getMessage().createAttachmentPart();
        part.setContent(content, "text/plain");
        part.setContentId(ident);
        this.getMessage().addAttachmentPart(part);
    }

    /**
     * Appends, in this order, param elements, an errors block, a ServiceMessages block and the
     * data list under the current element; each part is skipped when its collection is null or
     * empty. Call only after createMessage has set the element and document.
     */
    @Override
    public void encode() {
        //encode parameters
        if (getParameters() != null && !getParameters().isEmpty()) {
            for (String key : getParameters().keySet()) {
                Element element = getDocument().createElement(PARAM);

                try {
                    // Each parameter becomes its own param element with one attribute named after
                    // the key; a value that is neither String nor List leaves the element without
                    // attributes, but it is still appended.
                    Object o = getParameters().get(key);
                    if (o instanceof String) {
                        element.setAttribute(key, ((String) o).trim());
                    } else if (o instanceof List) {
                        // Joins the items with && and no trailing separator, e.g. [a, b, c]
                        // becomes a&&b&&c; items are added in their string form, so a null item
                        // appears as null.
                        StringBuffer param = new StringBuffer();
                        Iterator iter2 = ((List) o).iterator();
                        int count = 0;
                        while (iter2.hasNext()) {
                            param.append(iter2.next());
                            if (count < ((List) o).size() - 1) {
                                param.append("&&");
                            }
                            count++;
                        }
                        
                        element.setAttribute(key, param.toString());
                    }
                } catch (Exception e) {
                    // A failure is logged for its key only, and the element is still appended
                    // below, so one bad value does not stop the others.
                    LOG.error("ERROR WHILE ENCODING -" + key + "-" + getParameters().get(key) + "-", e);
                }

                getElement().appendChild(element);
            }
        }
        //encode errors
        if (getErrors() != null && !getErrors().isEmpty()) {
            // One errors wrapper holds an error child per ServiceError, carrying message and code
            // attributes.
            Element errors = getDocument().createElement(ERRORS);
            this.getElement().appendChild(errors);
            for (ServiceError error : getErrors()) {
                Element e = this.getDocument().createElement(ERROR);
                //setting attribute for whole node
                e.setAttribute("message", error.getMessage());
                e.setAttribute("code", error.getCode());
                //integrate whole node with document
                errors.appendChild(e);
            }
        }
        //encode service messages
        if (getServiceMessages() != null && !getServiceMessages().isEmpty()) {
            Element messages = getDocument().createElement(SERVICEMESSAGES);
            this.getElement().appendChild(messages);
            for (ServiceMessage m : getServiceMessages()) {
                Element e = this.getDocument().createElement(SERVICEMESSAGE);
                e.setAttribute("message", m.getMsg());
                e.setAttribute("type", "" + m.getType());
                messages.appendChild(e);
            }
        }

        //encode data
        if (getData() != null && !getData().isEmpty()) {
            // Chooses between inline data elements and a zipped attachment by list size.
            buildDataPart(getMessage(), this.getData());
        }
    }
    /**
     * create skelet of message
     * @param action name of action
     * @param sessionParameters map of session parameters
     * @return SOAP message
     */
    @Override
    @SuppressWarnings("deprecation")
	public SOAPMessage createMessage(String action, Map<String, Object> sessionParameters) {


        // Returns null if the factory throws; any later exception is logged and the partly built
        // message is returned without being stored as the current message.
        SOAPMessage message = null;
        try {
            message = _fac.createMessage();
            MimeHeaders hd = message.getMimeHeaders();
            hd.addHeader("SOAPAction", action);
            hd.addHeader("Connection", "keep-alive");

            SOAPEnvelope env = message.getSOAPPart().getEnvelope();
            SOAPBody body = message.getSOAPBody();
            Document document = body.getOwnerDocument();
            SOAPElement elem = body.addChildElement(env.createName("xml"));

            //SESSION
            Element elemSession = document.createElement(SESSION);
            elem.appendChild(elemSession);
            // Adds ACTION to the caller's own map, so it is sent as a session param alongside the
            // others.
            sessionParameters.put("ACTION", action);
            for (String key : sessionParameters.keySet()) {
                Element element = document.createElement(PARAM);
                // Values must be Strings; any other type throws ClassCastException, which the
                // catch below logs.
                element.setAttribute(key, (String) sessionParameters.get(key));
                elemSession.appendChild(element);
            }
            Element elementMessage = document.createElement(MESSAGE);
            elem.appendChild(elementMessage);
            // Storing element, document and message here is what later calls to encode,
            // buildDataPart and the attachment helpers rely on.
            this.setElement(elementMessage);
            this.setDocument(document);
            this.setMessage(message);
        } catch (Exception e) {
            LOG.error("Error while creating message, action=" + action, e);
        }
        return message;
    }
    /**
     * create new message parameter
     * @param param param name
     * @param msg param value
     * @return node of created parameter
     */
    @SuppressWarnings("deprecation")
	public Node createMessage(String param, String msg) {

        // Returns null without changes when param is null; otherwise needs createMessage(action,
        // ...) first, because it uses the stored document and message.
        SOAPElement messageNode = null;
        if (param != null) {
            Document document = getDocument();
            try {
                SOAPEnvelope env = getMessage().getSOAPPart().getEnvelope();
                SOAPBody body = getMessage().getSOAPBody();

                MimeHeaders hd = getMessage().getMimeHeaders();
                hd.addHeader("Connection", "keep-alive");


                // Adds a further xml element with its own message child to the body and makes that
                // child the current element, so later encode output goes there instead of the
                // first message element.
                SOAPElement elem = body.addChildElement(env.createName("xml"));
                messageNode = elem.addChildElement(env.createName("message"));
                elem.appendChild(messageNode);

                this.setElement(messageNode);

                // The value becomes a single attribute on a new param element, e.g. ("id", "7")
                // yields a param element with id="7".
                Node paramNode = document.createElement(PARAM);
                Node attrNode = document.createAttribute(param);
                attrNode.setNodeValue(msg);

                messageNode.appendChild(paramNode);
                paramNode.getAttributes().setNamedItem(attrNode);

            } catch (Exception e) {
                LOG.error("Error while creating message, param=" + param + ", msg=" + msg, e);

            }
        }
        return messageNode;
    }

    /**
     * Lists under 5000 items, e.g. 4999, are written inline as data elements, and lists of 5000 or
     * more go into the zipped attachment; datalist must not be null because size() is called
     * first.
     */
    public void buildDataPart(SOAPMessage message, List datalist) {
        if (datalist.size() < 5000) {
            buildDataPart(message, datalist, false);
        } else {
            buildDataPart(message, datalist, true);
        }
    }

    /**
     * build node of data
     * @param data object data
     * @param parent parent node of data
     * @param dataClass class of data object
     */
    public void buildDataPart(Object data, Element parent, Class dataClass) {

        if (data == null) {
            return;
        }

        // Without a parent, a new datalist element typed with the object's class is appended to
        // the current element, so a single object can be encoded on its own.
        if (parent == null) {
            parent = getDocument().createElement(DATALIST);
            parent.setAttribute(DATATYPE, data.getClass().getName());
            getElement().appendChild(parent);
        
        }

        // Getters are looked up on the object's own class, while the field list comes from
        // dataClass, which is the first item's class when called from the list path.
        Map methods = DataUtilities.getMethods(data.getClass());
        Node datatag = getDocument().createElement(DATA);
        //integrating empty node
        parent.appendChild(datatag);
        //getting field list
        List fs = DataUtilities.getFields(dataClass);

        for (int i = 0; i < fs.size(); i++) {
            Field f = (Field) fs.get(i);

            //get field value using corresponsing get-method
            Object value = DataUtilities.getFieldValue(methods, data, f.getName());
            // Each field becomes an attribute of the data element; Timestamps are written as epoch
            // milliseconds and nulls as empty text, e.g. a null name gives name="".
            Node attr = getDocument().createAttribute(f.getName());
            //check if value is timestamp, so we need time-value of it
            if (value instanceof Timestamp) {
                value = ((Timestamp) value).getTime();
            }
            attr.setNodeValue((value == null) ? "" : value.toString());
            datatag.getAttributes().setNamedItem(attr);
        }
    }

    /**
     * 
     * @param message SOAP message to attach data to
     * @param datalist List objects
     * @param attach attach to message or just encode
     */
    protected void buildDataPart(SOAPMessage message, List datalist, boolean attach) {

        if (datalist == null || datalist.isEmpty()) {
            return;
        }

        //building datalist node
        Element listElement = getDocument().createElement(DATALIST);
        // The first item's class types the whole list and supplies the field list used for every
        // item.
        Class dataClass = datalist.get(0).getClass();

        listElement.setAttribute(DATATYPE, dataClass.getName());
        getElement().appendChild(listElement);

        if (message != null && attach == true) {
            // Attachment mode marks the datalist element and records the row count and the field
            // order that the attached rows follow.
            listElement.setAttribute(ATTACHMENT, "true");
            listElement.setAttribute("DATASIZE", "" + datalist.size());
            List fields = DataUtilities.getFields(dataClass);
            StringBuilder content = new StringBuilder();
            Iterator iter = fields.iterator();
            while (iter.hasNext()) {
                // Field names are joined with semicolons, e.g. id;name;created, and give the
                // column order of the attached rows.
                content.append(((Field) iter.next()).getName());
                if (iter.hasNext()) {
                    content.append(";");
                }
            }
            listElement.setAttribute(FIELDS, content.toString());
            Map methods = DataUtilities.getMethods(dataClass);
            content.setLength(0);
            encodeData(message, datalist, fields, methods);
        } else {
            //building data node for each object
            for (Object data : datalist) {
                //add field elements 
                buildDataPart(data, listElement, dataClass);
            }

        }
    }

    /**
     * Writes every row into one zip entry named DATA and attaches the zip with content id data.
     * Each field value, or nothing for null, is followed by one NUL char, so a row always has
     * exactly fields.size() NUL chars and rows are simply concatenated, e.g. fields id;name and
     * row (5, null) give 5 NUL NUL. An error is logged, and if it comes before addAttachmentPart,
     * no attachment is added.
     */
    private void encodeData(SOAPMessage message, List datalist, List fields, Map methods) {
        Iterator iter = datalist.iterator();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(baos);
            zip.putNextEntry(new ZipEntry("DATA"));
          
            PrintWriter pw = new PrintWriter(zip);
            StringBuilder builder = new StringBuilder();
            Object data = null;
            while (iter.hasNext()) {
                data = iter.next();
                for (int i = 0; i < fields.size(); i++) {
                    Field f = (Field) fields.get(i);
                    Object value = DataUtilities.getFieldValue(methods, data, f.getName());
                    if (value != null) {
                        if (value instanceof Timestamp) {
                            builder.append(((Timestamp) value).getTime());
                        } else {
                            builder.append(value.toString());
                        }

                        builder.append((char)0);

                    } else {
                        builder.append((char)0);

                    }
                }
                pw.write(builder.toString());
                builder.setLength(0);
            }
            // если в конце zip не будет 0, то чтение будет заваливаться
            pw.flush();
            // Closing finishes the zip archive, which must happen before baos is read or the
            // attached bytes would be incomplete.
            pw.close();

            AttachmentPart part = message.createAttachmentPart();
            part.setDataHandler(new DataHandler(new ByteArrayDataSource(baos.toByteArray(),
                    "application/octet-stream")));
            part.setContentId("data");
            message.addAttachmentPart(part);
            
         
        } catch (Exception e) {
            LOG.error("Error while encoding data", e);
        }

    }
}
