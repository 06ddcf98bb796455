/*
 * Turns each HTTP POST into a SAAJ SOAP message, hands it to a SAAJHandler subclass for dispatch
 * and streams that handler's reply back. The factory created in init is shared by every request.
 * doPost copies the request headers, builds the message, runs the handler, and then writes the
 * reply headers before the body.
 */
package ru.telbeza.planner.server;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.container.SAAJHandler;

/**
 * SOAP-сервлет сервера планировщика: каждое POST-сообщение передаётся в SAAJHandler,
 * который по заголовку SOAPAction вызывает зарегистрированный сервис.
 */
public class GeoSoapServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(GeoSoapServlet.class);

	private MessageFactory _fac;

	@Override
	public void init() throws ServletException {
		try {
			// Created once per servlet instance. If creation fails, init rethrows it as
			// ServletException and the servlet does not start.
			_fac = MessageFactory.newInstance();
		} catch (SOAPException e) {
			throw new ServletException("Cannot create the SOAP message factory", e);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// Every value of every request header is copied, so SAAJ sees the Content-Type and the
		// SOAPAction that the handler dispatches on.
		MimeHeaders headers = new MimeHeaders();
		Enumeration<String> names = req.getHeaderNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			Enumeration<String> values = req.getHeaders(name);
			while (values.hasMoreElements()) {
				headers.addHeader(name, values.nextElement());
			}
		}
		try {
			SOAPMessage message = _fac.createMessage(headers, req.getInputStream());
			Handler handler = new Handler(_fac, message, this, req);
			handler.process();
			SOAPMessage reply = handler.reply();
			// A handler that produced no response yields HTTP 500 instead of an empty body.
			if (reply == null) {
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No reply");
				return;
			}
			// saveChanges brings the reply's MIME headers, such as Content-Type, in line with its
			// content before they are copied to the HTTP response.
			if (reply.saveRequired()) {
				reply.saveChanges();
			}
			res.setStatus(HttpServletResponse.SC_OK);
			Iterator<?> it = reply.getMimeHeaders().getAllHeaders();
			while (it.hasNext()) {
				MimeHeader h = (MimeHeader) it.next();
				// setHeader replaces any earlier value, so for a header with several values only
				// the last one reaches the client.
				res.setHeader(h.getName(), h.getValue());
			}
			// The headers are set before the body is written, because writing may commit the
			// response.
			reply.writeTo(res.getOutputStream());
		} catch (SOAPException e) {
			LOG.error("Bad SOAP request from " + req.getRemoteHost(), e);
			// Failures reported as SOAPException, while parsing or processing, become HTTP 400
			// carrying the exception message.
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		}
	}

	/** Открывает ответ SAAJHandler сервлету. */
	private static class Handler extends SAAJHandler {
		Handler(MessageFactory fac, SOAPMessage message, GenericServlet servlet, HttpServletRequest req) {
			super(fac, message, servlet, req);
		}

		/**
		 * Exposes the handler's protected getResponse result. It is null when processing produced
		 * no reply.
		 */
		SOAPMessage reply() {
			return getResponse();
		}
	}
}
