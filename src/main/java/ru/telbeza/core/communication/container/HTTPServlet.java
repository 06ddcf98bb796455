/*
 * Abstract servlet base that sends both GET and POST through request, which builds a fresh
 * HTTPHandler for each call and runs it. Services are looked up by action name in one static map
 * that all instances and subclasses share. Subclasses fill that map through registerService.
 */
package ru.telbeza.core.communication.container;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.http.HttpService;

public abstract class HTTPServlet extends HttpServlet {
		
	private static final long serialVersionUID = -4602511592243176583L;
	private static final Logger LOG = Logger.getLogger(HTTPServlet.class);
	/**
	 * Static, so every servlet subclass reads and writes the same map. Registering an action that
	 * already exists replaces the earlier service.
	 */
	private static Map<String, HttpService> _services = new HashMap<String, HttpService>();
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) {
		request(req, res);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse res) {
		request(req, res);
	}
	
	protected void request(HttpServletRequest req, HttpServletResponse res) {
		try {
			// The inner catch tells the client the request was invalid. The outer catch covers
			// failures inside that handler, such as getWriter throwing, and also Errors, and it
			// only logs.
			try {
				HTTPHandler handler = new HTTPHandler(res, req, this);
				handler.process();
				handler = null;
			} catch (Exception ex) {
				PrintWriter out = res.getWriter();
				out.println("Error : invalid request");
				LOG.error("Invalid request from host " + req.getRemoteHost(), ex);
			}
		} catch (Throwable t) {
			LOG.error("Error handling request from host " + req.getRemoteHost(), t);
		}
	}
	
	public HttpService getService(String action) {
		return _services.get(action);
	}
	
	protected static void registerService(String action, HttpService service) {
		_services.put(action, service);
	}

}
