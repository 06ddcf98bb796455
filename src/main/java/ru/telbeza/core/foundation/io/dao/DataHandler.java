/*
 * Keeps an in-memory list of records of one data class, selected through a Filter and a
 * DataAccessObjectI, and relays changes to connected components. Writes go to the DAO first; in
 * synchronous mode the local list is then edited and a notification runs at once on the calling
 * thread. In asynchronous mode the handler subscribes to INSERT_DATA, UPDATE_DATA and DELETE_DATA
 * messages for the filter's data class and where clauses, and onInsert, onUpdate and onDelete edit
 * the list and post forced notifications to the Swing event thread. Records are matched by GModel
 * id, so without a model no update or delete reaches the local list.
 */
package ru.telbeza.core.foundation.io.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.messaging.MessagingServiceI;
import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.gcomponent.DataSelector;
import ru.telbeza.core.foundation.gcomponent.DataService;
import ru.telbeza.core.foundation.gcomponent.DataServiceManager;
import ru.telbeza.core.foundation.gcomponent.GContextI;
import ru.telbeza.core.foundation.model.GModel;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * <ul>
 * Class <code>DataHandler </code> is a data service.<br>
 * It is associated with a type of data defined with a filter. In asynchronous
 * mode, the DataHandler subscribes to insert, update and delete messages for
 * the data type and the where clauses of the filter.<br>
 * A DataHandler has a reference to a dataAccessObject used to read or write
 * data.<br>
 * Changes of the data are notified to the connected components.
 * 
 */
public class DataHandler<T> extends DataService<T> implements DataHandlerI<T>
{
    private DataAccessObjectI _dao;
    private DataSelector _dataSelector;

    /**
     * List of working data. A CopyOnWriteArrayList in asynchronous mode.
     */
    private List<T> _data;

    /**
     * Synchronous or asynchronous call mode.
     **/
    private boolean _synchronous;

    /**
     * When true, getData returns DataUtilities.cloneDataList of the list, and update(List) scans
     * for matches even in asynchronous mode.
     */
    private boolean _undoable = false;

    /**
     * Supplies record ids for indexOf, onUpdate and onDelete, and the contains test in accept;
     * null disables id matching.
     */
    private GModel _model;
    /**
     * Used for the initial select, reselects, the subscription parameters and getDataClass.
     */
    private Filter _filter;

    private static final Logger LOG = Logger.getLogger(DataHandler.class);

    /* Handler counter. */
    static int count = 0;

    public DataHandler(GContextI ctx, Filter filter,
            DataAccessObjectI dataAccessor, boolean synchronous)
    {
        this(ctx, null, filter, dataAccessor, null, synchronous);
    }

    public DataHandler(GContextI ctx, Filter filter,
            DataAccessObjectI dataAccessor, DataSelector selector,
            boolean synchronous)
    {
        this(ctx, null, filter, dataAccessor, selector, synchronous);
    }

    public DataHandler(GContextI ctx, GModel model, Filter filter,
            DataAccessObjectI dataAccessor, DataSelector selector,
            boolean synchronous)
    {
        // Dereferences ctx at once, so a null context throws NullPointerException.
        super("", ctx.getComponent());

        _model = model;
        _dao = dataAccessor;
        _dataSelector = selector;
        _filter = filter;
        // Must be set before select below, because createList picks ArrayList or
        // CopyOnWriteArrayList from this flag.
        _synchronous = synchronous;
        if (selector != null) _dataSelector.connectComponent(this);

        // Loads the initial data without notifying; if the DAO is null or fails, _data stays null
        // until setData or a synchronous insert creates it.
        select(filter, false);

        // Only asynchronous handlers subscribe, since synchronous ones notify directly after each
        // write.
        if (!_synchronous) subscribe();

        DataServiceManager mgr = ctx
                .getInput(DataServiceManager.class);
        if (mgr != null) mgr.registerDataHandler(this);

    }

    public void setDAO(DataAccessObjectI dataAccessor)
    {
        _dao = dataAccessor;
    }

    @Override
    protected void finalize()
    {
        // Removes the subscriptions built in subscribe, using the same parameter map; it runs in
        // synchronous mode too.
        unsubscribe();
    }

    public ModelI getModel()
    {
        return _model;
    }

    /**
     * Subscribe to insert, update and delete messages corresponding to the
     * filter parameters.
     */
    private void subscribe()
    {
        MessagingServiceI messaging = (MessagingServiceI) getContext()
                .getInput(ServiceManager.class).get("MESSAGING");
        SessionServiceI session = (SessionServiceI) getContext().getInput(
                ServiceManager.class).get("SESSION");

        Map<String, Object> parameters = new HashMap<String, Object>();
        // The map holds "datatype" plus one entry per where field; two wheres on the same field
        // leave only the later values.
        parameters.put("datatype", _filter.getDataClass().getName());

        List<Filter.Where> filters = _filter.getWheres();
        if (filters != null && !filters.isEmpty())
        {
            for (Filter.Where w : filters)
            {
                parameters.put(w._field, w._values);
            }
        }

        if (messaging != null)
        {
            // The session id comes from the SESSION service's parameters; all three subscriptions
            // share one parameter map.
            messaging.subscribe("INSERT_DATA", (String) session
                    .getParameters().get("SESSIONID"), parameters);
            messaging.subscribe("UPDATE_DATA", (String) session
                    .getParameters().get("SESSIONID"), parameters);
            messaging.subscribe("DELETE_DATA", (String) session
                    .getParameters().get("SESSIONID"), parameters);
        }
    }

    private void unsubscribe()
    {
        MessagingServiceI messaging = (MessagingServiceI) getContext()
                .getInput(ServiceManager.class).get("MESSAGING");
        SessionServiceI session = (SessionServiceI) getContext().getInput(
                ServiceManager.class).get("SESSION");

        // Rebuilds exactly the map subscribe used so the messaging service can match and drop the
        // same subscriptions.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("datatype", _filter.getDataClass().getName());

        List<Filter.Where> filters = _filter.getWheres();
        if (filters != null && !filters.isEmpty())
        {
            for (Filter.Where w : filters)
            {
                parameters.put(w._field, w._values);
            }
        }

        if (messaging != null)
        {
            messaging.unsubscribe("INSERT_DATA", (String) session
                    .getParameters().get("SESSIONID"), parameters);
            messaging.unsubscribe("UPDATE_DATA", (String) session
                    .getParameters().get("SESSIONID"), parameters);
            messaging.unsubscribe("DELETE_DATA", (String) session
                    .getParameters().get("SESSIONID"), parameters);
        }
    }

    /** Notify local model to components */
    protected <T> void notifyUpdate(String type, List<T> d)
    {
        notifyUpdate(type, d, false);
    }

    /**
     * Synchronous mode always notifies on the calling thread; asynchronous mode notifies only when
     * force is true, and then via SwingUtilities.invokeLater. Asynchronous writes, which pass no
     * force, send nothing here.
     */
    protected <T> void notifyUpdate(String type, List<T> d, boolean force)
    {
        if (_synchronous)
        {
            NotifyTask task = new NotifyTask(this, type, d);
            task.run();
        }
        else if (force)
        {
            NotifyTask task = new NotifyTask(this, type, d);
            SwingUtilities.invokeLater(task);
        }

    }

    /**
     * Builds an id from the class name and the handler counter.
     */
    public String buildID()
    {
        // Uses one static counter shared by all handlers, so the third call overall returns the
        // runtime class name followed by "_3".
        count++;
        return getClass().getName() + "_" + count;
    }

    @Override
    public boolean stop()
    {
        DataServiceManager mgr = getContext().getInput(
                DataServiceManager.class);
        // Unregisters from the same DataServiceManager the constructor registered with, before the
        // base class stops the service.
        if (mgr != null) mgr.unregisterDataHandler(this);
        return super.stop();
    }

    public void update(Observable o, Object arg)
    {
        // Assumes every notification argument is a Message. A SELECT_DATA message reselects with
        // the handler's own filter, which in synchronous mode already sends UPDATE_DATA, then
        // forces a SELECT_DATA notification with the fresh rows.
        Message m = (Message) arg;
        if (m.getType().equals("SELECT_DATA"))
        {
            List d = this.select(_filter);
            notifyUpdate("SELECT_DATA", d, true);
        }

        super.update(o, arg);
    }

    protected void update()
    {
        this.setChanged();
        notifyObservers();
    }

    public void setData(List<T> d)
    {
        // Always replaces the list with a new one; null or empty input leaves an empty list rather
        // than null.
        createList();
        if (d != null && !d.isEmpty()) _data.addAll(d);
    }

    private void createList()
    {
        if (_synchronous)
        {
            _data = new ArrayList<T>();
        }
        else
            _data = new CopyOnWriteArrayList<T>();
    }

    public List<T> getData()
    {
        List<T> data = _data;
        // Without _undoable the live list is returned, so insert, update and onInsert change the
        // handler's data by writing through it.
        if (_undoable) data = DataUtilities.cloneDataList(data);

        return data;
    }

    public DataAccessObjectI getDAO()
    {
        return _dao;
    }

    public Class getDataClass()
    {
        return _filter.getDataClass();
    }

    public List<T> select(Filter<T> filter)
    {
        return select(filter, true);
    }

    public List<T> select(Filter<T> filter, boolean notify)
    {
        List<T> datas = null;
        // A null DAO returns null and leaves the current data untouched; a DAO error also returns
        // null and keeps the old data.
        if (_dao == null) return datas;
        try
        {
            datas = _dao.select(filter);
        }
        catch (DataAccessException e)
        {
            LOG.error("DAO select error", e);
            return null;
        }
        // Replaces local data with a copy of the DAO result; only select(Filter) notifies, and in
        // asynchronous mode that notification is dropped.
        setData(datas);
        if (notify)
            notifyUpdate("UPDATE_DATA", datas);

        return datas;
    }

    public boolean update(T dto)
    {
        // Reports success when no DAO is set, and otherwise returns the result of update(List).
        if (_dao == null) return true;
        List<T> data = new ArrayList<T>();
        data.add(dto);

        return update(data);
    }

    public boolean delete(T dto)
    {
        if (_dao == null) return true;
        // With no DAO this reports success without touching local data.
        List<T> data = new ArrayList<T>();
        data.add(dto);
        return delete(data);
    }

    public T insert(T dto)
    {
        // Returns the inserted record on success and null on a DAO error, detected because
        // insert(List) returns the list it was given only when the DAO call did not throw.
        if (_dao == null) return null;
        List<T> d = new ArrayList<T>();
        d.add(dto);
        T datas = null;
        List<T> inserted = insert(d);
        if (inserted == d) datas = inserted.get(0);
        return datas;
    }

    public List<T> insert(List<T> dto)
    {
        if (getDAO() != null)
        {
            try
            {
                getDAO().insert(dto);
            }
            catch (DataAccessException e)
            {
                LOG.error("DAO insert error", e);
                // On a DAO failure the current data is returned instead of dto, and the local list
                // is left unchanged.
                return getData();
            }
        }
        // Only synchronous mode edits local data and notifies here; with no DAO set, the records
        // are still added locally.
        if (_synchronous)
        {
            List<T> data = getData();
            // _data is still null when the initial select got nothing from the DAO, so the first
            // insert creates the list.
            if (data == null)
                setData(dto);
            else
                getData().addAll(dto);
            notifyUpdate("INSERT_DATA", dto);
        }
        return dto;
    }

    protected int indexOf(Object d)
    {
        // Linear scan comparing GModel ids; returns the first match or -1, and always -1 when no
        // model is set.
        int index = -1;
        if (_model != null)
        {
            List<T> data = getData();
            Object dataid = _model.getId(d);
            for (int i = 0; i < data.size(); i++)
            {
                Object d2 = data.get(i);
                Object dataid2 = _model.getId(d2);
                if (dataid2 != null && dataid.equals(dataid2))
                {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public boolean update(List<T> dto)
    {
        boolean status = false;
        if (getDAO() != null)
        {
            try
            {
                status = getDAO().update(dto);
            }
            catch (DataAccessException e)
            {
                // A DAO failure returns false before any local change.
                LOG.error("DAO update error");
                return false;
            }
        }
        List<T> oldData = new ArrayList<T>();
        List<T> d = getData();
        // Each incoming record replaces the local record with the same id; records not found
        // locally are skipped. This branch reports true whatever the DAO returned, while an
        // asynchronous handler without _undoable returns the DAO's status.
        if (_synchronous || _undoable)
        {
            for (int j = 0; j < dto.size(); j++)
            {
                T d2 = dto.get(j);
                int index = indexOf(d2);
                if (index >= 0)
                {
                    oldData.add(d.get(index));
                    if (_synchronous) d.set(index, d2);
                }
            }
            status = true;
        }
        if (_synchronous) notifyUpdate("UPDATE_DATA", dto);
        return status;
    }

    public boolean delete(List<T> dto)
    {
        // With no DAO this reports success without touching local data, unlike insert and update,
        // which still edit it.
        if (_dao == null) return true;

        List<T> d = getData();
        boolean status = true;
        try
        {
            status = getDAO().delete(dto);
        }
        catch (DataAccessException e)
        {
            LOG.error("DAO delete error", e);
            return false;
        }
        if (_synchronous)
        {
            // Matches are collected first and removed after the loop, so indexes stay valid while
            // dto is scanned; removeAll then removes by equals.
            List<T> toRemove = new ArrayList<T>();

            for (int j = 0; j < dto.size(); j++)
            {
                Object d2 = dto.get(j);
                int index = indexOf(d2);
                if (index >= 0) toRemove.add(d.get(index));
            }
            d.removeAll(toRemove);
            notifyUpdate("DELETE_DATA", dto);
        }

        return status;
    }

    public void onUpdate(List<T> dto)
    {
        boolean notify = false;
        if (_model != null)
        {
            int index = 0;
            List<T> dataList = getData();
            if (dataList == null) return;

            // Replaces in place each local record whose id equals an incoming one; if several
            // incoming records share an id, the last wins. set by index keeps the size, so the
            // for-each loop is not disturbed, and index tracks the position the loop does not
            // give.
            for (T data : dataList)
            {
                for (T data2 : dto)
                {
                    Object id1 = _model.getId(data);
                    if (id1 != null && id1.equals(_model.getId(data2)))
                    {
                        notify = true;
                        dataList.set(index, data2);
                    }
                }
                index++;
            }
        }
        // The notification carries all incoming records, and is forced so asynchronous handlers
        // still reach their components.
        if (notify) notifyUpdate("UPDATE_DATA", dto, true);
    }

    @Override
    protected void onSelect(Object source, Class dataClass, List<Object> data)
    {
        // Reselects with the handler's own filter, then forces an UPDATE_DATA notification
        // carrying the data passed in rather than the reselected rows.
        select(_filter);
        notifyUpdate("UPDATE_DATA", data, true);
    }

    public void onDelete(List<T> dto)
    {
        boolean notify = false;
        if (_model != null)
        {
            List<T> dataList = getData();
            if (dataList == null) return;

            // Matches are gathered and removed after the loop, because removing from an ArrayList
            // inside a for-each would throw ConcurrentModificationException.
            List<T> toremove = new ArrayList<T>();
            for (T data : dataList)
            {
                for (T data2 : dto)
                {
                    Object id1 = _model.getId(data);
                    Object id2 = _model.getId(data2);
                    if (id1 != null && id1.equals(id2))
                    {
                        notify = true;
                        toremove.add(data);
                    }
                }
            }
            dataList.removeAll(toremove);
        }
        if (notify) notifyUpdate("DELETE_DATA", dto, true);

    }

    public void onInsert(List<T> dto)
    {
        boolean notify = false;

        // A null list means no data was ever loaded, and then nothing is added or notified.
        List<T> dataList = getData();
        if (dataList != null)
        {
            for (T data : dto)
            {
                if (this.accept(data))
                {
                    notify = true;
                    dataList.add(data);
                }
            }

            // Sends the whole dto list, including records accept rejected, once at least one was
            // added.
            if (notify) notifyUpdate("INSERT_DATA", dto, true);
        }
    }

    protected <T> boolean accept(T dto)
    {
        // Requires the exact data class, so a subclass instance is rejected; with a model set, the
        // model must also contain the record.
        if (!dto.getClass().equals(getDataClass())) return false;
        return _model == null ? true : _model.contains(dto);
    }

    class NotifyTask<T> implements Runnable
    {
        String type;
        List<T> d;
        DataHandler handler;

        public NotifyTask(DataHandler handler, String type, List<T> d)
        {
            this.type = type;
            this.d = d;
            this.handler = handler;
        }

        /**
         * The datatype parameter is set from the first record's class; a null or empty list sends
         * a message without parameters.
         */
        public void run()
        {
            Message m = new Message(type, d);
            if (d != null && !d.isEmpty())
            {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("datatype", d.get(0).getClass().getName());
                m.setParameters(param);
            }
            // Reads the outer handler's mode: only synchronous handlers also pass the message to
            // the DataServiceManager before notifying connected components.
            if (_synchronous)
            {
                DataServiceManager mgr = getContext().getInput(
                        DataServiceManager.class);
                if (mgr != null) mgr.update(handler, m);
            }
            handler.notifyToConnectedComponents(m);
        }
    }

    @Override
    protected void updateComponentFromProperties()
    {
    }

    @Override
    protected void updatePropertiesFromComponent()
    {
    }

}
