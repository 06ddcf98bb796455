/*
 * Base model that holds the project context and subscribes itself to data messages from the
 * Messaging singleton. subscribe and unsubscribe build the same filter map from their arguments,
 * register or drop INSERT_DATA, UPDATE_DATA and DELETE_DATA, and add LOCK_DATA and UNLOCK_DATA
 * when lock is true. receive ignores every message here. The context must come from the GDContext
 * constructor before getConfig, subscribe or unsubscribe run, since each reads it.
 */
package ru.telbeza.planner.component.common;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.planner.appli.ConfigI;
import ru.telbeza.planner.appli.GDContext;

/**
 * <p>
 * Un model générique pour les modèles d'un projet.
 * </p>
 */
public class GDModel extends Model implements SubscriberI {

	private GDContext _ctx;
	
	public GDModel() {
		
	}
	
	public GDModel(GDContext ctx) {
		
		_ctx = ctx;
	}
	
	public ConfigI getConfig() {
	    
	    return _ctx.getConfig();
	}
	
	public GDContext getContext() {
	    
	    return _ctx;
	}
	
	/**
	 * Null optional arguments are left out of the map, not stored as null, while datatype and
	 * project are always set; subscribe("X", null, null, false, null, null) gives a two-key filter
	 * and three subscriptions.
	 */
	protected void subscribe(String datatype, String dataid, String idroot, boolean lock, String type, String maskName) {
		
		Messaging messaging = Messaging.instance();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("datatype", datatype);
		if (dataid != null) {
			parameters.put("dataid", dataid);
		}
		if (idroot != null) {
			parameters.put("idroot", idroot);
		}
		if (type != null) {
			parameters.put("type", type);
		}
		if (maskName != null) {
			parameters.put("maskname", maskName);			
		}
		parameters.put("project", getContext().getProject());
		messaging.subscribe(this, "INSERT_DATA", parameters);
		messaging.subscribe(this, "UPDATE_DATA", parameters);
		messaging.subscribe(this, "DELETE_DATA", parameters);
		if (lock) {
			messaging.subscribe(this, "LOCK_DATA", parameters);
			messaging.subscribe(this, "UNLOCK_DATA", parameters);
		}
	}
	
	/**
	 * Builds the map key for key like subscribe, so passing the same arguments, lock included,
	 * gives an equal filter for each message type that was subscribed.
	 */
	protected void unsubscribe(String datatype, String dataid, String idroot, boolean lock, String type, String maskName) {

		Messaging messaging = Messaging.instance();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("datatype", datatype);
		if (dataid != null) {
			parameters.put("dataid", dataid);
		}
		if (idroot != null) {
			parameters.put("idroot", idroot);
		}
		if (type != null) {
			parameters.put("type", type);
		}
		if (maskName != null) {
			parameters.put("maskname", maskName);			
		}
		parameters.put("project", getContext().getProject());
		messaging.unsubscribe(this, "INSERT_DATA", parameters);
		messaging.unsubscribe(this, "UPDATE_DATA", parameters);
		messaging.unsubscribe(this, "DELETE_DATA", parameters);
		if (lock) {
			messaging.unsubscribe(this, "LOCK_DATA", parameters);
			messaging.unsubscribe(this, "UNLOCK_DATA", parameters);
		}
	}
	
	/**
	 * Does nothing, so a GDModel that has subscribed ignores every message it receives unless the
	 * method is overridden.
	 */
	@Override
	public void receive(Message message) {
		
	}
}
