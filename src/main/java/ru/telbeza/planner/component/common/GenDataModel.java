/*
 * Base for client data models that hold the application context, make per-object copies of data
 * lists and concurrent maps, and register or drop the session's interest in server data-change
 * messages. Copies use one DataUtilities method map, taken from the class of the first element,
 * for every element. subscribe and unsubscribe build identical parameter maps from their arguments
 * and target the same message types.
 */
package ru.telbeza.planner.component.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.messaging.MessagingServiceI;
import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.appli.DataModel;
import ru.telbeza.planner.appli.GDContext;

public abstract class GenDataModel implements DataModel
{
    private GDContext   _ctx;
    
    public GenDataModel(GDContext ctx)
    {
        _ctx = ctx;
    }
    
    public GDContext getContext()
    {
        return _ctx;
    }
    
    /**
     * Returns a new list and never the input: null or empty input yields an empty list, otherwise
     * each element is copied in order. All elements are expected to share the class of the first,
     * since its method map is reused for every copy; three elements give three copies in the same
     * order.
     */
    protected List cloneDataList(List datalist)
    {
        if (datalist == null)
        {
            return new ArrayList();
        }
        List list = new ArrayList(datalist.size());
        if (datalist == null || datalist.isEmpty())
        {
            return list;
        }
        Object data = datalist.get(0);
        Map methods = DataUtilities.getMethods(data.getClass());
        if (datalist != null)
        {
            // One single-slot array is passed to every cloneData call rather than allocated per
            // element.
            Object[] valueArray = new Object[1];
            Iterator iter = datalist.iterator();
            while (iter.hasNext())
            {
                data = iter.next();
                Object clone = DataUtilities.cloneData(methods, data, valueArray);
                list.add(clone);
            }
        }
        return list;
    }
    
    /**
     * Returns a plain HashMap with the same keys mapped to copies of the values; null or empty
     * input yields an empty map. The method map comes from whichever value the iterator yields
     * first, so all values should share its class.
     */
    protected Map cloneDataMap(ConcurrentHashMap datamap)
    {
        if (datamap == null)
        {
            return new HashMap();
        }
        Map map = new HashMap(datamap.size());
        if (datamap == null || datamap.isEmpty())
        {
            return map;
        }
        Object data;
        Map methods = null;
        Iterator iter = datamap.entrySet().iterator();
        if (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();
            data = entry.getValue();
            methods = DataUtilities.getMethods(data.getClass());
        }
        if (methods == null)
        {
            return map;
        }
        Object[] valueArray = new Object[1];
        // The entries are copied into a list first so the loop walks a fixed sequence even if the
        // concurrent map changes meanwhile.
        ArrayList<Map.Entry> list = new ArrayList();
		list.addAll(datamap.entrySet());
        int i = 0; 
        while (i < list.size())
        {
            Map.Entry entry = list.get(i);
            data = entry.getValue();
            // Each value is locked while it is copied, so code that synchronizes on the same
            // object cannot change it mid-copy.
            synchronized (data)
            {
                map.put(entry.getKey(), DataUtilities.cloneData(methods, entry.getValue(), valueArray));
                i ++;
            }
        }
        return map;
    }

    /**
     * Does nothing without a messaging service. The session id comes from the SESSION service;
     * dataid and idroot are sent only when non-null, and lock adds LOCK_DATA and UNLOCK_DATA to
     * the three change types.
     */
    protected void subscribe(String datatype, String dataid, String idroot, boolean lock)
    {
        MessagingServiceI messaging = (MessagingServiceI)_ctx.getInput(ServiceManager.class).get("MESSAGING");
        if (messaging != null)
        {
            SessionServiceI session = (SessionServiceI)_ctx.getInput(ServiceManager.class).get("SESSION");
            String sessionId = (String)session.getParameters().get("SESSIONID");

            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("datatype", datatype);
            if (dataid != null)
            {
                parameters.put("dataid", dataid);
            }
            if (idroot != null)
            {
                parameters.put("idroot", idroot);
            }
            parameters.put("project", _ctx.getProject());
            messaging.subscribe("INSERT_DATA", sessionId, parameters);
            messaging.subscribe("UPDATE_DATA", sessionId, parameters);
            messaging.subscribe("DELETE_DATA", sessionId, parameters);
            if (lock)
            {
                messaging.subscribe("LOCK_DATA", sessionId, parameters);
                messaging.subscribe("UNLOCK_DATA", sessionId, parameters);
            }
        }
    }

    /**
     * Call with the same arguments as the matching subscribe so both send identical parameter maps
     * for the same message types.
     */
    protected void unsubscribe(String datatype, String dataid,String idroot, boolean lock)
    {
        MessagingServiceI messaging = (MessagingServiceI)_ctx.getInput(ServiceManager.class).get("MESSAGING");
        if (messaging != null)
        {
            SessionServiceI session = (SessionServiceI)_ctx.getInput(ServiceManager.class).get("SESSION");
            String sessionId = (String)session.getParameters().get("SESSIONID");

            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("datatype", datatype);
            if (dataid != null)
            {
                parameters.put("dataid", dataid);
            }
            if (idroot != null)
            {
                parameters.put("idroot", idroot);
            }
            parameters.put("project", _ctx.getProject());

            messaging.unsubscribe("INSERT_DATA", sessionId, parameters);
            messaging.unsubscribe("UPDATE_DATA", sessionId, parameters);
            messaging.unsubscribe("DELETE_DATA", sessionId, parameters);
            if (lock)
            {
                messaging.unsubscribe("LOCK_DATA", sessionId, parameters);
                messaging.unsubscribe("UNLOCK_DATA", sessionId, parameters);
            }
        }
    }
}
