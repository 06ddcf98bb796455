/*
 * Turns a container SOAP call into a decoder/encoder pair and passes them to the subclass's
 * abstract process method. The call stores the factory, binds the encoder to the response
 * document, and decodes the request. When a session service exists, it also marks the session as
 * working and copies the HTTP headers into the session. After the subclass returns, it updates the
 * session and marks it idle. Communication failures write an error reply; session and other
 * failures are only logged.
 */
package ru.telbeza.core.communication.container;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.telbeza.core.communication.commonservice.session.SessionService;
import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapDecoder;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapEncoder;

public abstract class DefaultService extends Service{
	
	/**
	 * Set on every container call before the encoder is built; getMessageFactory returns null
	 * until the first call.
	 */
	private MessageFactory _fac;	
	private static final Logger LOG = Logger.getLogger(DefaultService.class);
	
	public abstract void process(DefaultSoapDecoder decoder,DefaultSoapEncoder encoder);
	
	/*
	 * Метод вызывается контейнером и служит входной точкой для всех запросов. 
	 */
	@Override
	public void process(SAAJHandler handler, MessageFactory fac, SOAPMessage response, SOAPMessage message){
		// Must come before createEncoder, which reads this factory through getMessageFactory.
		_fac = fac;
		DefaultSoapEncoder encoder = createEncoder();
		DefaultSoapDecoder decoder = createDecoder();
		try{
			setHandler(handler);
			SOAPEnvelope env = response.getSOAPPart().getEnvelope();
			SOAPBody body = env.getBody();
			Document document = body.getOwnerDocument();
			// item(0) is null when the response has no element named "xml", so the encoder then
			// gets a null element.
			Element elem = (Element) document.getElementsByTagName("xml").item(0);
			encoder.setDocument(document);
			encoder.setElement(elem);
			encoder.setMessage(response);
			decoder.setMessage(message);
			decoder.decode();
			SessionServiceI sessionService = SessionService.instance();
			// Without a session service the subclass still runs, but no session is marked and no
			// headers are copied.
			if(sessionService!=null){
				sessionService.updateSession(decoder.getSessionParameters());
				sessionService.setWorking(decoder.getSessionParameters(), true);
				String sessionid = (String)decoder.getSessionParameters().get("SESSIONID");
				if (sessionid != null) {
					// Each request header is added to the session under its header name, with the
					// header's value.
					Session session = SessionManager.instance().getSession(sessionid);
					HttpServletRequest req = getHandler().getRequest();
					Enumeration headerNames = req.getHeaderNames();
					while (headerNames.hasMoreElements()) {
						String name = (String)headerNames.nextElement();
						session.addParameter(name, req.getHeader(name));
					}
				}
			}
			process(decoder,encoder);
			// Clears the working flag set before the call; this is reached only when process
			// returns normally.
			if(sessionService!=null){
				sessionService.updateSession(decoder.getSessionParameters());
				sessionService.setWorking(decoder.getSessionParameters(), false);
			}
			
		}catch(CommunicationException ce){
			// Only this handler writes a reply into the response through the encoder.
			encoder.createMessage("CommunicationException", "CommunicationException");
			encoder.addError(new ServiceError("COMMUNICATION_ERROR_CODE", ce.getMessage()));
			encoder.encode();
			LOG.error("Communication error while processing message", ce);
		}catch(SessionException se){
			// With SESSIONID "s1", CONNECTNAME "c" and HOST "h", the logged text ends "session :
			// s1: c@h"; absent keys are skipped.
			String sessioninfo = "Error while trying to get following session : ";
			Map<String,Object> parameters = decoder.getSessionParameters();
			if(parameters!=null){
				if(parameters.get("SESSIONID")!=null){
					sessioninfo += parameters.get("SESSIONID");
				}
				if(parameters.get("CONNECTNAME")!=null){
					sessioninfo +=": " + parameters.get("CONNECTNAME");
				}
				if(parameters.get("HOST")!=null){
					sessioninfo +="@"+parameters.get("HOST");
				}
			}
			LOG.error(sessioninfo, se);
		}catch(Exception ex){
			LOG.error("Error while processing message", ex);
		}
	}
	
	/*
	 * Метод для создания объекта который на основе xml
	 * будет создавать SOAP сообщения
	 */
	public DefaultSoapEncoder createEncoder(){
		return new DefaultSoapEncoder(getMessageFactory());
	}
	
	/*
	 * Метод для создания объекта который на основе SOAP
	 * сообщения будет создавать объект для дальнейшей обработки сервисом
	 */
	public DefaultSoapDecoder createDecoder(){
		return new DefaultSoapDecoder();
	}
	
	protected MessageFactory getMessageFactory() {
		return _fac;
	}

}
