/*
 * Implements NodeAccessorI by forwarding each call to the data service that the context's
 * ServiceManager holds under the key "DATA". Every method looks the service up again on each call,
 * so the accessor keeps no state besides the context it was built with.
 */
package ru.telbeza.planner.component.project;

import java.util.List;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.foundation.io.dao.Filter;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.utils.NodeAccessorI;

/**
 * NodeAccessorI implementation using communication on the client side.
 * 
 */
public class ClientNodeAccessor implements NodeAccessorI {

	
	/******************
	 * MEMBER(S)
	 ******************/
	
	private GDContext _ctx;

	
	/******************
     * CONSTRUCTORS
     ******************/
	
	public ClientNodeAccessor(GDContext ctx) {
		_ctx = ctx;
	}
	
	
	/******************
	 * PUBLIC METHOD(S)
	 ******************/ 
	 
	public Node load(Node project) {
		// The lookup is repeated here rather than stored, so a service replaced in the
		// ServiceManager is picked up on the next call.
		DataServiceI dataservice = (DataServiceI)_ctx.getInput(ServiceManager.class).get(
						    "DATA");
		return (Node) dataservice.load(project);	
	}
	
	public List loadKids(Node node, Class clazz, String order) {
	    DataServiceI dataservice = (DataServiceI) _ctx.getInput(ServiceManager.class).get(
        "DATA");
	    return dataservice.loadKids(node, clazz, order);
	}
	
	public List loadKids(Node node, Class clazz) {
	    DataServiceI dataservice = (DataServiceI) _ctx.getInput(ServiceManager.class).get(
        "DATA");
	    return dataservice.loadKids(node, clazz);
	}
	
	public List load(Class clazz) {
	    DataServiceI dataservice = (DataServiceI) _ctx.getInput(ServiceManager.class).get(
        "DATA");
	    return dataservice.load(clazz);
	}
	
	public List load(Class clazz, String order) {
	    DataServiceI dataservice = (DataServiceI) _ctx.getInput(ServiceManager.class).get(
        "DATA");
	    // The order string reaches the service only inside a Filter built for the same class,
	    // because this load overload takes a Filter instead of an order argument.
	    Filter filter = new Filter(clazz);
	    filter.setOrder(order);
	    return dataservice.load(clazz, filter);
	}

	
}
