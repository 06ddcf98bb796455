/*
 * Provides an abstract observable model that routes data access through one DataHandler per
 * registered data class. registerData stores a filter and selector for a class. getHandler builds
 * and caches that class's handler on first use, taking its DAO from the model or from the
 * context's DAOManager. Insert, update and delete choose the handler by the runtime class of the
 * object, or of a list's first element. Sub-models are cached per data class and per data object,
 * built by the createModel hook and searchable recursively with getSubModelDeep.
 */
package ru.telbeza.core.foundation.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.gcomponent.DataSelector;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.gcomponent.GContextI;
import ru.telbeza.core.foundation.io.dao.DAOManager;
import ru.telbeza.core.foundation.io.dao.DataAccessObjectI;
import ru.telbeza.core.foundation.io.dao.DataHandler;
import ru.telbeza.core.foundation.io.dao.Filter;

public abstract class GModel<SOURCE> extends Observable implements ModelI {
	
	//submodels are stored in a layered map:
	//first by data class, then by data object
	private Map<Class, Map<Object, GModel>> _subModels = new HashMap<Class, Map<Object,GModel>>();
	private GModel _parent;
	/**
	 * This is the primary class used by load, dump and the one-argument connectComponent; only the
	 * data-class constructor sets it.
	 */
	private Class _dataClass;
	private GContextI _ctx;
	private DataAccessObjectI _dataAccessor;
	private SOURCE _data;
	/**
	 * The key set of this map decides which classes getData() gathers and which classes getHandler
	 * can build a handler for.
	 */
	private Map<Class, HandlerDesc> _handlerDesc = new HashMap<Class, HandlerDesc>();
	/**
	 * This is a lazy cache of handlers. registerData drops a class's entry so that the next lookup
	 * rebuilds it with the new filter.
	 */
	private Map<Class, DataHandler<?>> _handlers = new HashMap<Class, DataHandler<?>>();
	/**
	 * The value is passed to each DataHandler built by getHandler.
	 */
	private boolean _synchronous;
	
	public GModel() {
		this(null, null, null, null, true);
	}
	
	public GModel(GModel parent
			, GContextI ctx
			, SOURCE data
			, DataAccessObjectI dataAccessor
			, boolean synchronous) {
		_ctx = ctx;
		_synchronous = synchronous;
		_parent = parent;
		_dataAccessor = dataAccessor;
		_data = data;
		// The hook runs while the superclass is still being constructed, so an override sees
		// subclass fields not yet initialised.
		registerFilters();
	}
	
	public void init() {
		// Registering a class again replaces its descriptor and drops its cached handler.
		registerFilters();
	}
	
	public GModel(GModel parent, GContextI ctx, SOURCE data, DataAccessObjectI dataAccessor) {
		this(parent, ctx, data, dataAccessor, true);
	}
	
	//simplest model constructor - with the data class
	public GModel(GModel parent, GContextI ctx, Class<?> dataClass) {
		this(parent, ctx, null, null, true);
		_dataClass = dataClass;
		// _dataClass is registered only after this(...) has run registerFilters, so load, dump and
		// connectComponent can resolve its handler.
		registerFilter(new Filter<Object>(_dataClass));
	}
	
	public SOURCE getSource() {
		return _data;
	}
	
	public void setSource(SOURCE source) {
		_data = source;
	}
	
	public GContextI getContext() {
		return _ctx;
	}
	
	public DataAccessObjectI getDataAccessObject() {
		return _dataAccessor;
	}
	
	public boolean isSynchronous() {
		return _synchronous;
	}
	
	public void setParent(GModel parent) {
		_parent = parent;
	}
	
	public void setDataAccessor(DataAccessObjectI dataAccessor) {
		_dataAccessor = dataAccessor;
	}
	
	public void setSynchronous(boolean synchronous) {
		_synchronous = synchronous;
	}
	
	protected void registerFilters() {}
	
	protected GModel createModel(Object data) {
		// When this returns null, getSubModel stores a null entry for the object.
		return null;
	}
	
	public <T> T insert(T data) {
		if (data == null) return null;
		// The exact runtime class is the lookup key, so an instance of a subclass does not reach a
		// handler registered for its superclass.
		Class<T> clazz = (Class<T>)data.getClass();
		DataHandler<T> handler = getHandler(clazz);
		return handler.insert(data);
	}

	public <T> void update(T data) {
		if (data != null) {
			Class<T> clazz = (Class<T>)data.getClass();
			DataHandler<T> handler = getHandler(clazz);
			handler.update(data);
		}
	}
	
	public <T> void delete(T data) {
		if (data != null) {
			Class<T> clazz = (Class<T>)data.getClass();
			DataHandler<T> handler = getHandler(clazz);
			handler.delete(data);
		}
	}
	
	public <T> List<T> insert(List<T> data) {
		// A null or empty list is returned unchanged without looking up any handler.
		if (data == null || data.isEmpty()) {
			return data;
		}
		// Only the first element's class chooses the handler, and the whole list is then handed to
		// it.
		Class<T> clazz = (Class<T>)data.get(0).getClass();
		DataHandler<T> handler = getHandler(clazz);
		return handler.insert(data);
	}

	public <T> void update(List<T> data) {
		if (data != null && !data.isEmpty()) {
			Class<T> clazz = (Class<T>)data.get(0).getClass();
			DataHandler<T> handler = getHandler(clazz);
			handler.update(data);
		}
	}
	
	public <T> void delete(List<T> data) {
		if (data != null && !data.isEmpty()) {
			Class<T> clazz = (Class<T>)data.get(0).getClass();
			DataHandler<T> handler = getHandler(clazz);
			handler.delete(data);
		}
	}
	
	public void registerFilter(Filter filter) {
		registerData(filter, null);
	}
	
	public void registerData(Filter filter, DataSelector selector) {
		// put replaces any earlier descriptor for the class. Removing the cached handler makes
		// getHandler build a new one that uses this filter and selector.
		_handlerDesc.put(filter.getDataClass(), new HandlerDesc(filter, selector));
		if (_handlers.containsKey(filter.getDataClass())) {
			_handlers.remove(filter.getDataClass());
		}
	}
	
	protected Filter getFilter(Class dataClass) {
		return _handlerDesc.get(dataClass)._filter;
	}
	
	public GModel getSubModel(Object data) {
		GModel model = null;
		// Objects are keyed by equals and hashCode. If createModel returns null, the null is
		// stored and createModel runs again on every later call for that object.
		Map<Object, GModel> map = getSubModels(data.getClass());
		if (map == null) {
			map = new HashMap<Object, GModel>();
		}
		model = map.get(data);
		if (model == null) {
			model = createModel(data);
			map.put(data, model);
			// Stores the map back, because a newly created map is not yet in _subModels.
			_subModels.put(data.getClass(), map);
		}
		return model;
	}

    /**
     * provides the deep searching for the given-data-submodel
     * @param data
     * @return the model found for the given data
     * (created anew if it is registered without a model),
     * otherwise - null
     */
    public GModel getSubModelDeep(Object data) {
    	if (_subModels == null) {
    		return null;
    	}
    	GModel model = null;
    	Map<Object, GModel> map = getSubModels(data.getClass());
    	// On a direct hit, a stored null is replaced by a fresh createModel result that is
    	// returned but not cached.
    	if(map != null && map.containsKey(data)){
    		model = map.get(data);
    		if(model != null){
    			return model;
    		}else{
    			model = createModel(data);
    			return model;
    		}
    	}else{
    		/* we need to do the searching in deep here */
        	for(Map.Entry<Class, Map<Object, GModel>> entry : _subModels.entrySet()){
        		Map<Object, GModel> m = entry.getValue();
        		for(Object subModelId : m.keySet()) {
        			GModel subModel = m.get(subModelId);
        			if(subModel == null){
        				continue;
        			}
        			model = subModel.getSubModelDeep(data); //calling the GModel of the second level...
        			if(model != null){
        				break;
        			}
        		}
        		if(model != null){
        			return model;
        		}
        	}	
    	}
    	return model;
	}
	
	protected Map<Object, GModel> getSubModels(Class dataClass) {
		return _subModels.get(dataClass);
	}
	
	public <T> void addDataHandler(DataHandler<T> handler, Class<T> dataClass) {
		DataHandler<T> h = getHandler(dataClass);
		// getHandler already builds a handler for any registered class, so the given handler is
		// installed only for an unregistered class.
		if (h == null) _handlers.put(dataClass, handler);
	}
	public <T> List<T> getData(Class<T> dataClass) {
		DataHandler<T> handler = getHandler(dataClass);
		// Returns null when the class has no registered filter.
		return (handler == null) ? null : handler.getData();
	}
	
	public Status load() {
		DataHandler<?> handler = getHandler(_dataClass);
		if (handler != null) {
			// Selects everything of the handler's class with a plain filter. A failure status
			// means only that _dataClass has no handler.
			handler.select(new Filter(handler.getDataClass()));
			return Status.DEFAULT_SUCCESS;
		}
		return Status.DEFAULT_FAILURE;
	}
	
	public Status dump() {
		DataHandler<?> handler = getHandler(_dataClass);
		if (handler != null) {
			// Writes back the current list through update(List), which looks up the handler again
			// by the first element's class.
			update(handler.getData());
			return Status.DEFAULT_SUCCESS;
		}
		return Status.DEFAULT_FAILURE;
	}
	
	/**
	 * Returns list of any kinds of Objects
	 * @return data of all registered data classes
	 */
	public List<Object> getData() {
		List<Object> data = new ArrayList<Object>();
		for (Class c : _handlerDesc.keySet()) {
			// Each getData(c) call may build that class's handler, and with it the class's
			// sub-models.
			data.addAll(getData(c));
		}
		return data;
	}
	
	public <T> void connectComponent(GComponent component, Class<T> dataClass) {
		if (getHandler(dataClass) != null) {
			getHandler(dataClass).connectComponent(component);
		}
	}
	
	public <T> void connectComponent(GComponent component) {
		if (getHandler(_dataClass) != null) getHandler(_dataClass).connectComponent(component);
	}
	
	/**
	 * A DAO set for the model is shared by every handler; otherwise each handler gets the DAO
	 * for its own data class.
	 */
	private <T> DataHandler<T> getHandler(Class<T> dataClass) {
		// On a miss, a handler is built for a registered class, and one sub-model is created for
		// each object it already holds. On a hit, the DAO is resolved again, so a later
		// setDataAccessor takes effect.
		DataHandler<T> handler = (DataHandler<T>)_handlers.get(dataClass);
		if (handler == null) {
			HandlerDesc desc = _handlerDesc.get(dataClass);
			if (desc == null) return null;
			DataAccessObjectI dao = _dataAccessor;
			if (dao == null) {
				DAOManager daoManager = _ctx.getInput(DAOManager.class);
				dao = daoManager.getDAO(dataClass);
			}
			handler = new DataHandler<T>(_ctx, this, (Filter<T>)desc._filter, dao, desc._selector, _synchronous);
			List data = handler.getData();
			if (data != null) {
				for (Object d : data) {
					getSubModel(d);
				}
			}
			_handlers.put(dataClass, handler);
		} else {
			DataAccessObjectI dao = _dataAccessor;
			if (dao == null) {
				DAOManager daoManager = _ctx.getInput(DAOManager.class);
				dao = daoManager.getDAO(dataClass);
			}			
			handler.setDAO(dao);
		}
		return handler;
	}
	
	/**
	 * Pairs a class's filter with its selector. The selector is null when the class was registered
	 * through registerFilter.
	 */
	private class HandlerDesc {
		Filter _filter;
		DataSelector _selector;
		
		public HandlerDesc(Filter filter, DataSelector selector) {
			_filter = filter;
			_selector = selector;
		}
	}

	/**
	 * Reader and writer are ignored here, because data moves through the handlers and their DAOs.
	 */
	public void setReader(ReaderI reader) {	}

	public void setWriter(WriterI writer) {	}

	public ReaderI getReader() throws IOException {
		return null;
	}

	public WriterI getWriter() throws IOException {
		return null;
	}

	public abstract boolean contains(Object p);

	public abstract Object getId(Object p);
	
}
