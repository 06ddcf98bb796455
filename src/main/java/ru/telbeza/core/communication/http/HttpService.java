package ru.telbeza.core.communication.http;

import ru.telbeza.core.communication.container.HTTPHandler;

/**
 * Actual http service classes should extend this class
 * and redefine process method
 */
public abstract class HttpService {

	/**
	 * The service handler
	 */
	private HTTPHandler _handler;
	
	/**
	 * Hands over to the service
	 * @param service servlet alias
	 * @param params query parameters
	 * @param document result
	 */
	public void redirect(String service, HTTPParameter params, HTTPDocument document) {
		// Delegates to another service found through the handler, using the same params and
		// document. setHandler must have been called first.
		_handler.getService(service).process(params, document);
	}
	
	
	/**
	 * Sets handler context
	 * @param handler handler for the service
	 */
	public void setHandler(HTTPHandler handler) {
		this._handler = handler;
	}
	
	/**
	 * Gets current handler context
	 * @return current service handler
	 */
	protected HTTPHandler getHandler() {
		return _handler;
	}
	
	/**
	 * Redefine this method in actual classes
	 * @param params incoming parameters
	 * @param result set with result
	 */
	public abstract void process(HTTPParameter params, HTTPDocument result);

}
