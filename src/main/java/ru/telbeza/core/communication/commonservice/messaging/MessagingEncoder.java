/*
 * Writes a session's queued messages into the SOAP response. createMessage adds an xml element to
 * the body and makes it the current element, and then setMessages and encode append one message
 * element per message beneath it. encode removes messages from the given list as it writes them. A
 * list-valued payload of 5000 or more items is sent as an attachment and ends the loop, leaving
 * the remaining messages in the list.
 */
package ru.telbeza.core.communication.commonservice.messaging;

import java.util.List;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapEncoder;

public class MessagingEncoder extends DefaultSoapEncoder {

	private List<Message> _messages;

	private static final Logger LOG = Logger.getLogger(MessagingEncoder.class);

	public MessagingEncoder() {
		super(null);
	}

	public void setMessages(List<Message> messages) {
		_messages = messages;
	}

	public void encode() {
		try {
			// A null or empty list adds no message elements at all.
			if (_messages == null || _messages.isEmpty())
				return;

			SOAPBody body = getMessage().getSOAPBody();
			Document document = body.getOwnerDocument();
			boolean goOn = true;
			// root is captured before the loop. The later setElement calls change the current
			// element but not root, so every message element goes under the same parent.
			Node root = getElement();
			while (!_messages.isEmpty() && goOn)
			{
				// remove(0) drains the caller's list, and any message not reached stays in it.
				Message m = _messages.remove(0);
				Element element = document.createElement("message");
				root.appendChild(element);

				Element param = document.createElement("param");
				// The first param carries the message type, and one more param follows for each
				// parameter entry.
				param.setAttribute("message", m.getType());
				element.appendChild(param);

				if (m.getParameters() != null) {
					for (Object key : m.getParameters().keySet()) {
						param = document.createElement("param");
						// A key or value that is not a String throws ClassCastException, which the
						// catch below logs and which ends the encoding.
						param.setAttribute((String)key, (String)m.getParameters().get(key));
						element.appendChild(param);
					}
				}

				if (m.getUserData() instanceof List)
				{
					// Data to pass; a large list goes as attachment and ends this response
					setElement(element);
					List list = (List)m.getUserData();
					// For example, a 4999-item list is built inline and the loop continues, while
					// a 5000-item list goes out as an attachment and goOn stops the loop.
					if (list.size() < 5000)
						buildDataPart(null, list, false);
					else
					{
						buildDataPart(getMessage(), list, true);
						goOn = false;
					}
				}
			}
		}
		catch (Exception e) {
			// Failures are only logged, and elements already appended stay in the response.
			LOG.error("Failed to encode message data", e);
		}
	}

	public Node createMessage(String param, String msg) {
		SOAPElement elem = null;
		// With a null param nothing is added to the body and null is returned.
		if (param != null)
		{
			try
			{
				SOAPEnvelope env = getMessage().getSOAPPart().getEnvelope();
				SOAPBody body = getMessage().getSOAPBody();
				elem = body.addChildElement(env.createName("xml"));
				setElement(elem);
			}
			catch(Exception e)
			{
				LOG.error("Failed to create message: param" + param + " ; msg=" + msg, e);
			}
        }

		return elem;
	}
}
