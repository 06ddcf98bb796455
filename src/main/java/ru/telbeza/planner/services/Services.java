/*
 * Wires the client-side SOAP services for one server. init builds the session service first and
 * passes it to the messaging, data, GD and job services, which all use the same host, port,
 * servlet path and handler. It then registers them by name in a new ServiceManager, so init must
 * run before getServiceManager, which returns null until then.
 */
package ru.telbeza.planner.services;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientDataService;
import ru.telbeza.core.communication.clientapi.SoapClientMessagingService;
import ru.telbeza.core.communication.clientapi.SoapClientSessionService;

public class Services {
	private GenMessagingHandler _handler;
	private ServiceManager _servicemanager;

	public Services(GenMessagingHandler handler) {
		_handler = handler;
	}

	/**
	 * Forwards the session id straight to the handler given at construction.
	 */
	public void subscribe(String sessionid) {
		_handler.subscribe(sessionid);
	}

	public void init(String server_host, String server_port, String server_context) {
		// Every service posts to one servlet under the context, e.g. context "/planner" gives
		// "/planner/servlet/GeoSoapServlet".
		String uri = server_context + "/servlet/GeoSoapServlet";

		SoapClientSessionService sessionService = new SoapClientSessionService();
		sessionService.init(server_host, "" + server_port, uri, _handler);

		SoapClientMessagingService messaging = new SoapClientMessagingService(sessionService);
		messaging.init(server_host, "" + server_port, uri, _handler, _handler);

		SoapClientDataService dataService = new SoapClientDataService(sessionService);
		dataService.init(server_host, "" + server_port, uri, _handler);

		GDClientApi gdservice = new GDClientApi(sessionService);
		gdservice.init(server_host, "" + server_port, uri, _handler);

		JobService jobservice = new JobService(sessionService);
		jobservice.init(server_host, "" + server_port, uri, _handler);

		_servicemanager = new ServiceManager();
		_servicemanager.register("DATA", dataService);
		_servicemanager.register("MESSAGING", messaging);
		_servicemanager.register("SESSION", sessionService);
		_servicemanager.register("GDSERVICE", gdservice);
		_servicemanager.register("JOBSERVICE", jobservice);
	}

	public ServiceManager getServiceManager() {
		return _servicemanager;
	}
}
