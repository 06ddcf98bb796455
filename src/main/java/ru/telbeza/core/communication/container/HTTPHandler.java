/*
 * Per-request worker that HTTPServlet builds for each call. decode gathers request parameters,
 * connection details, headers and multipart form fields into one HTTPParameter. process then picks
 * an HttpService by the ACTION value, fills in SESSIONID from the servlet session when the request
 * lacks one, and lets the service write into an HTTPDocument. Content the service produced is
 * copied to the response. The service receives this handler, so it can reach the raw response, the
 * writer or stream, the upload items and the servlet.
 */
package ru.telbeza.core.communication.container;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

import ru.telbeza.core.communication.http.HTTPDocument;
import ru.telbeza.core.communication.http.HTTPParameter;
import ru.telbeza.core.communication.http.HttpService;

public class HTTPHandler {
		
	private HttpServletRequest request_;
	private HttpServletResponse res_;
	private HTTPServlet _servlet;
	/**
	 * Both are set only for multipart requests. uploadItems_ keeps file items as well as form
	 * fields, and getUploadItems exposes them.
	 */
	ServletFileUpload upload_ = null;
    List uploadItems_ = null;	
	private static final Logger LOG = Logger.getLogger(HTTPHandler.class);	
	private HTTPParameter param_ = null;
	
	public HTTPHandler(HttpServletResponse res, HttpServletRequest req, HTTPServlet servlet) {
		res_ = res;
		request_ = req;
		_servlet = servlet;
	}	
	
	@Override
	protected void finalize()	{
		upload_ = null;
		if (uploadItems_ != null) 	{
			uploadItems_.clear();
			uploadItems_ = null;
		}
		res_ = null;
		request_ = null;
	}
	
	public HTTPParameter getParameters() {
		return param_;
	}
	
	public HTTPServlet getServlet() {
		return _servlet;
	}
	
	public void process() {
		// decode must run first, because getParameters and any service that calls it read param_.
		param_ = decode();
		HTTPParameter param = getParameters();
		if (param.getMap().size() == 0) {
			getPrintWriter().println("Error : Cannot parse request");
		} else {
			process(param);
			param = null;
		}
	}
	
	public HttpService getService(String service) {
		return _servlet.getService(service);
	}
	
	public void process(HTTPParameter param) {
		HttpSession session = request_.getSession();
		HTTPDocument document = new HTTPDocument("plain/html", "html");
		String sessionid = param.getParameter("SESSIONID");
		HttpService service = _servlet.getService(param.getParameter("ACTION"));
		if (service != null) {
			service.setHandler(this);			
			// Without a client-supplied id, the container session id is stored back into the
			// parameters, so the service sees a SESSIONID either way.
			if (sessionid == null) {
				sessionid = session.getId();				
				param.setParameter("SESSIONID", sessionid);
			}
			service.process(param, document);
			// Only non-empty content is written. A null content type falls back to text/html, and
			// the document is emptied after sending.
			if (document.getContent().length() > 0) {
				String contentType = document.getContentType();
				contentType = contentType == null ? "text/html" : contentType;				
				res_.setContentType(contentType);
				getPrintWriter().println(document.getContent());
				document.setContent("");
			}
		} else {
			getPrintWriter().println("Bad request");
		}
		document = null;
		service = null;
	}	

	protected HTTPParameter decode() {
		HTTPParameter param = new HTTPParameter();
		Enumeration e = request_.getParameterNames();
		if (e != null) {
			while (e.hasMoreElements()) {
				String name = (String)e.nextElement();
				String value = request_.getParameter(name);
				param.setParameter(name, value);
			}
		}
		// Connection details go in under fixed lowercase keys. errornum and errormsg start as "0"
		// and an empty string.
		param.setParameter("port", Integer.toString(request_.getServerPort()));
		param.setParameter("remoteadress", request_.getRemoteAddr());
		param.setParameter("remotehost", request_.getRemoteHost());
		param.setParameter("remoteuser", request_.getRemoteUser());
		param.setParameter("contentype", request_.getContentType());
		// The servlet API reports an unknown length as -1, so this value can be "-1".
		param.setParameter("contentlength", Integer.toString(request_.getContentLength()));
		param.setParameter("errornum", "0");
		param.setParameter("errormsg", "");
		param.setParameter("request", request_.getQueryString());
		
		// Headers go in under their own names, in the same map as the request parameters.
		e = request_.getHeaderNames();
		while (e.hasMoreElements()) {
			String name = (String)e.nextElement();
			String value = request_.getHeader(name);
			param.setParameter(name, value);
		}
		if (ServletFileUpload.isMultipartContent(request_)) {
			try	{
				FileItemFactory factory = new DiskFileItemFactory();
				upload_ = new ServletFileUpload(factory);
				// In commons-fileupload, -1 removes the overall request size limit.
				upload_.setSizeMax(-1);
				uploadItems_ = upload_.parseRequest(request_);
				for (FileItem item : (List<FileItem>)uploadItems_) {
					// Only form fields become parameters, while file items stay in uploadItems_. A
					// parse failure is logged, and the parameters collected so far are still
					// returned.
					if (item.isFormField()) {
						String name = item.getFieldName();
						String value = item.getString();
						if (name != null && value != null) {
							param.setParameter(name, value);
						}
					}
				}								
			} catch (Exception ex) {
				LOG.error("Failed to decode multipart content", ex);
			}
		}
		return param;
	}
	
	/**
	 * Returns null when there is no response or getOutputStream throws. The servlet API allows
	 * only one of getOutputStream and getWriter per response.
	 */
	public OutputStream getStream() {
		OutputStream out = null;
		try {
			out = res_ == null ? null : res_.getOutputStream();
		} catch (Exception ex) {
			LOG.error("Could not get output stream for servlet response", ex);
		}
		return out;
	}
	
	/**
	 * Returns null when there is no response or getWriter throws, so callers that print directly
	 * depend on a response being present.
	 */
	public PrintWriter getPrintWriter() {
		PrintWriter writer = null;
		try {
			writer = res_ == null ? null : res_.getWriter();
		} catch (Exception ex) {
			LOG.error("Could not get writer for servlet response", ex);
		}
		return writer;
	}

	public List getUploadItems() {
		return uploadItems_;
	}
	
	public String encodeURL(String url) {
		// Without a response, the URL is returned unchanged.
		return res_ == null ? url : res_.encodeURL(url);
	}
	
	public HttpServletResponse getResponse() {
		return res_;
	}

}
