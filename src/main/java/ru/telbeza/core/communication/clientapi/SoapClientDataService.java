/*
 * Data access over SOAP built on ClientService: each operation fills a parameter map, calls
 * sendMessage with an action such as LOAD, LOADFILTER, INSERT or LOADKIDS, and reads results from
 * the returned client's decoder. sendMessage returns null when a send fails, after recording the
 * error and passing it to the error handler, so these methods do not throw for communication
 * failures. Methods that use the returned client then give an empty list, null or an empty map,
 * and delete and update report failure through hasError. The context methods hold no state.
 */
package ru.telbeza.core.communication.clientapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.communication.client.ClientService;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.communication.soap.client.SoapClient;
import ru.telbeza.core.foundation.gcomponent.GContextI;
import ru.telbeza.core.foundation.io.dao.DataAccessObjectI;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.core.foundation.io.dao.Filter;

/**
 * Retrieves data from server via SOAP.
 * Encoding and decoding of data are standard.
 *
 */
public class SoapClientDataService extends ClientService implements
		DataAccessObjectI, DataServiceI<Object> {

	/**
	 * Ignores the context; getContext likewise returns null.
	 */
	@Override
	public void setContext(GContextI ctx) {
	}

	@Override
	public GContextI getContext() {
		return null;
	}
	
	public SoapClientDataService(SessionServiceI session) {
		super(session);
	}

	/**
	 * With no parents on the filter, loads by its data class through LOADFILTER; otherwise loads
	 * children of the parents through LOADKIDS. The filter must not be null.
	 */
	@Override
	public List<Object> select(Filter filter) {
		List<Object> data = null;
		if (filter.getParents() == null) {
			data = (List<Object>) load (filter.getDataClass(), filter);
		}
		else {
			data = loadKids (filter.getParents(), filter);
		}
		
		return data;
	}

	/**
	 * Sends GETLOCKS for the root id and type, then keeps only reply parameters whose keys start
	 * with "id", with that prefix removed: a reply key "id42" becomes "42" with the same value.
	 * Gives an empty map when the send fails or returns no parameters.
	 */
	@Override
	public Map getLocks(String idroot, String type) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("IDROOT", idroot);
		param.put("DATATYPE", type);
		// client is null when the send fails; no parameters are then read.
		SoapClient client = sendMessage("GETLOCKS",param,null);
		Map<String,Object> p = client != null ? client.getDecoder().getParameters() : null;
		Map<String,Object> param2 = new HashMap<String, Object>();
		if (p != null) {
			for (String key:p.keySet()) {
				if (key.startsWith("id")) {
					param2.put(key.substring(2), p.get(key));
				}
			}
		}
		return param2;
	}

	
	/**
	 * Sends the root id with the data list; the outcome is visible only through hasError.
	 */
	@Override
	public void lock(String idroot, List<Object> data) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("IDROOT", idroot);
		sendMessage("LOCK",param,data);
	}

	
	@Override
	public void unlock(String idroot, List<Object> data) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("IDROOT", idroot);
		sendMessage("UNLOCK",param,data);
	}

	/**
	 * Sends the object itself as LOAD data. When results come back, passes the methods of the
	 * argument's class, the first result and the argument to DataUtilities.copy, then returns that
	 * first result, not the argument; any further results are ignored.
	 */
	@Override
	public Object load(Object data) {
		SoapClient client = sendMessage("LOAD",null,data);
		List data2 = client != null ? client.getDecoder().getData() : null;
		if (data2 != null && !data2.isEmpty()) {
			DataUtilities.copy(DataUtilities.getMethods(data.getClass()),data2.get(0),data);
			return data2.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Loads by class name only; no filter or order is sent.
	 */
	@Override
	public List load(Class dataClass) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("CLASS", dataClass.getName().toString());
		SoapClient client = sendMessage("LOAD",param,null);
		return client != null ? client.getDecoder().getData() : new ArrayList(0);
	}
	

	/**
	 * Sends CLASS, ORDERBY with DESC=TRUE only when an order is set, so isDesc has no effect
	 * without an order, and one WHERE_<field> parameter per where clause.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List load(Class dataClass, Filter filter) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("CLASS", dataClass.getName().toString());
		String order = filter.getOrder();
		if (order != null) {
			param.put("ORDERBY", order);
			if (filter.isDesc()) {
				param.put("DESC", "TRUE");
			}
		}
		List<Filter.Where> wheres = filter.getWheres();
		for (int i = 0; i < wheres.size(); i++) {
			Filter.Where where = wheres.get(i);
			// A single value is put as is, keeping its type; other counts are joined as strings,
			// so values 1, 2, 3 become "1#2#3". An empty value list takes the else branch and
			// sends "". A later clause on the same field replaces an earlier one in the map.
			if (where._values.size() == 1) {
				param.put("WHERE_" + where._field, where._values.get(0));
			}
			else  {
				// several values are sent joined with '#'
				String values = "";
				for (int j = 0; j < where._values.size(); j++) {
					values += where._values.get(j);
					// The separator goes only between values, never after the last.
					if (j < where._values.size() - 1) {
						values += "#";
					}
				}
				param.put("WHERE_" + where._field, values);
			}
		}
		SoapClient client = sendMessage("LOADFILTER",param,null);
		// A failed send yields an empty list instead of throwing.
		return client != null ? client.getDecoder().getData() : new ArrayList(0);
	}

	/**
	 * hasError reflects this send, since each send either clears or sets the flag.
	 */
	@Override
	public boolean delete(Object data) {
		sendMessage("DELETE",(Map)null,data);
		return !hasError();
	}
	
	/**
	 * The List overload of sendMessage is chosen here, which on a SOAP error also records fault
	 * details from the server reply.
	 */
	@Override
	public boolean delete(List data) {
		sendMessage("DELETE",(Map)null,data);
		return !hasError();
	}
	

	@Override
	public boolean update(Object data) {
		sendMessage("UPDATE",(Map)null,data);
		return !hasError();
	}
	
	@Override
	public boolean update(List dataList) {
		sendMessage("UPDATE",(Map)null,dataList);
		return !hasError();
	}

	/**
	 * Returns the argument itself, passed to DataUtilities.copy together with the first result
	 * when one comes back; after a failed send it is returned untouched.
	 */
	@Override
	public Object insert(Object data) {
		SoapClient client = sendMessage("INSERT",(Map)null,data);
		List dataList = client != null ? client.getDecoder().getData() : null;
		if (dataList != null && !dataList.isEmpty()) {
			Class dataClass = data.getClass();
			DataUtilities.copy(DataUtilities.getMethods(dataClass),dataList.get(0),data);
		}

		return data;
	}


	/**
	 * The RETURN flag is sent as the string "true" or "false".
	 */
	@Override
	public List insert(List data,boolean returnvalues) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("RETURN", returnvalues ? "true" : "false");
		SoapClient client = sendMessage("INSERT",param,data);
		return client != null ? client.getDecoder().getData() : new ArrayList(0);
	}
	
	@Override
	public List insert(List data) {
		SoapClient client = sendMessage("INSERT",(Map)null,data);
		return client != null ? client.getDecoder().getData() : new ArrayList(0);
	}

	/**
	 * Uses only the filter's data class and order; its where clauses and descending flag are not
	 * sent.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Object> loadKids(List data, Filter filter) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("KIDCLASS", filter.getDataClass().getName());
		if (filter.getOrder() != null) {
			param.put("ORDERBY", filter.getOrder());
		}
		SoapClient client = sendMessage("LOADKIDS",param,data);
		return client != null ? client.getDecoder().getData() : new ArrayList(0);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Object> loadKids(List data,Class kidClass,String order) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("KIDCLASS", kidClass.getName());
		if (order != null) {
			param.put("ORDERBY", order);
		}
		SoapClient client = sendMessage("LOADKIDS",param,data);
		return client != null ? client.getDecoder().getData() : new ArrayList(0);
	}
	
	/**
	 * A single parent object goes through the Object overload of sendMessage.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Object> loadKids(Object data,Class kidClass) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("KIDCLASS", kidClass.getName());
		SoapClient client = sendMessage("LOADKIDS",param,data);
		return client != null ? client.getDecoder().getData() : new ArrayList(0);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Object> loadKids(Object data,Class kidClass,String order){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("KIDCLASS", kidClass.getName());
		if (order != null) {
			param.put("ORDERBY", order);
		}
		SoapClient client = sendMessage("LOADKIDS",param,data);
		return client != null ? client.getDecoder().getData() : new ArrayList(0);
	}
	
	/**
	 * Sends one WHERE/VALUE pair along with the child class.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Object> loadKids(Object data,Class kidClass,String where,String value){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("KIDCLASS", kidClass.getName());
		param.put("WHERE", where);
		param.put("VALUE", value);
		SoapClient client = sendMessage("LOADKIDS",param,data);
		return client != null ? client.getDecoder().getData() : new ArrayList(0);
	}
	
}
