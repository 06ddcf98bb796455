/*
 * Handles one incoming SOAP message. process creates an empty response from the factory and reads
 * the first SOAPAction MIME header. It then adds a MessageResponse element carrying the action
 * text and a date attribute. Finally it looks up a Service in ServiceManager by that action and
 * lets it fill the response, which getResponse then returns.
 */
package ru.telbeza.core.communication.container;

import java.util.Date;

import javax.servlet.GenericServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class SAAJHandler{
	
	SOAPMessage _message = null;
	SOAPMessage _response = null;
	//Фабрика для создания SOAP ответа.
	private MessageFactory _fac;	
	private Document _document;
	private SOAPBody _body;
	private SOAPEnvelope _env;
	private HttpSession _session;
	private GenericServlet _servlet;
	private HttpServletRequest _req;
	private static final Logger LOG = Logger.getLogger(SAAJHandler.class);	
	
	public SAAJHandler(MessageFactory fac, SOAPMessage message, GenericServlet servlet, HttpServletRequest req) {
		_message = message;
		// HttpServletRequest.getSession() creates a container session when none exists, so every
		// message gets one.
		_session = req.getSession();
		_servlet = servlet;
		_fac = fac;
		_req = req;
	}
	
	public HttpSession getSession() {
		return _session;
	}
	
	public HttpServlet getServlet() {
		return (HttpServlet) _servlet;
	}
	
	public HttpServletRequest getRequest() {
		return _req;
	}
	
	public void setSession(HttpSession session) {
		_session = session;
	}
	
	protected SOAPMessage getResponse() {
		return _response;
	}	
	
	public void process() {
		try {
			_response = _fac.createMessage();
		} catch (Exception ex) {
			LOG.error("Failed to create message",ex);
			// If the factory fails, _response stays null.
			return;
		}
		String[] actions = _message.getMimeHeaders().getHeader("SOAPAction");
		// Only the first SOAPAction value is used. With no header, the response is created but
		// left without a body element.
		String action = actions == null || actions.length == 0 ? null : actions[0];		
		if (action != null) {
			try {
			_env = _response.getSOAPPart().getEnvelope();
			_body = _env.getBody();
			_document = _body.getOwnerDocument();
			//Тело ответа
			SOAPElement elem = _body.addChildElement(_env.createName("MessageResponse")).addTextNode(action);
			//Заголовок с временем ответа.
			elem.addAttribute(_env.createName("date"), new Date().toString());
			getXmlResponse(action, _message);
			// After a successful run these references are dropped, so getSession and getServlet
			// return null from then on, while getRequest still works.
			_message = null;
			_fac = null;
			_document = null;
			_env = null;
			_body = null;
			_servlet = null;
			_session = null;			

			} catch (Exception ex) {
				LOG.error("Parsing error, action="+action, ex);
			}
		}
	}
		
	private void getXmlResponse(String action, SOAPMessage message) {
		try	{
			// An unknown action leaves only the MessageResponse element in the response.
			// Exceptions from the service are logged and not rethrown.
			Service service = ServiceManager.instance().getService(action);
			if (service != null) {
				service.process(this, _fac, _response, message);				
				service = null;
			}
		} catch (Exception ex) {
			LOG.error("Failed to build XML response, action="+action,ex);
		}

	}
	
	
}
