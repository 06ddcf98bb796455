/*
 * Registry of services by string key; when a context is set, every lookup key is first rewritten
 * through it, while register stores keys unchanged, and an unknown key yields null.
 */
package ru.telbeza.core.communication.clientapi;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager{
	
	private ServiceManagerContextI _context = null;
	private Map<String, ServiceI> _services = new HashMap<String, ServiceI>();

	public void setServiceManagerContextI(ServiceManagerContextI context){
		_context = context;
	}
	
	public void register(String key, ServiceI service){
		_services.put (key, service);
	}
	
	public ServiceI get(String key){
		if (_context != null){
			key = _context.getKey (key);
		}
		return _services.get (key);
	}
}
