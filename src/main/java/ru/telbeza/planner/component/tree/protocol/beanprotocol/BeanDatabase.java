/*
 * Abstract database for the Planner bean protocol that turns data objects supplied by subclasses
 * into filtered URI lists and data descriptions. getContents builds a URI for each object from
 * getData through createURI, decodes it with the protocol's encoder so the request can filter
 * URIConfig objects, and then encodes the survivors again. getCompleteContents narrows the
 * subclass's descriptions by version, ident and data type, taken from a FilteringContext stored in
 * the request, before the request filters them. The DBConfig stored by init is shared state: the
 * encoder, protocol and location all come from it, so init must run before those calls.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 *Класс потомок базы данных реализующий протокол ввода вывода Planner bean.
 * 
 *
 */
public abstract class BeanDatabase extends DataBase {
     
    /**
     * Computed once when the class loads; getFilterKeys hands out this same array instance on
     * every call.
     */
    private static final String[] FILTER_KEYS = BeanDataDescription.getKeysArray();
   
    /**
     * Set only by init; null until then, and getContents, getEncoder, getProtocol and getLocation
     * dereference it.
     */
    protected DBConfig _dbconfig;

/* (non-Javadoc)
 * @see ru.telbeza.core.foundation.io.DataBase#createURIConfig()
 */
@Override
public URIConfig createURIConfig() {
    // Each call returns a fresh config whose getProtocol is the BeanProtocol singleton.
    return new BeanURIConfig();
}
    
/* (non-Javadoc)
 * @see ru.telbeza.core.foundation.io.DataBase#updateDataBaseFromDBConfig(ru.telbeza.core.foundation.io.DBConfig)
 */
@Override
public void updateDataBaseFromDBConfig(DBConfig dbConfig) {
    // A configuration update is handled exactly like a first initialization: the stored config is
    // replaced.
    init(dbConfig);   
}

    /**
     * Получаем конфиг-ю базы данных.
     * 
     * @return конфиг-я базы данных
     */
    public DBConfig getConfig(){
        return _dbconfig;
    }

	/**
	 * Only stores the config and reports success; nothing is validated or opened here.
	 */
	@Override
    /**
     * Метод инициализации базы данных.
     * 
     * @param dbConfig конфиг базы данных
     * @return статус
     */
	public Status init(DBConfig dbConfig) {
		_dbconfig = dbConfig;
 		return Status.fromCondition(true);
	}

	/**
	 * Subclass contract: getContents calls getData once and createURI once per returned object,
	 * while getCompleteContents calls getCompleteData and then getDataDescription on its result.
	 */
	public abstract String getId(Object data);
	public abstract URI createURI(Object data);
	
	protected abstract List<Object> getData();
	protected abstract List<Object> getCompleteData(DBRequest request);
    protected abstract List<DataDescription> getDataDescription(List elements);
	
	/* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.DataBase#getContents(ru.telbeza.core.foundation.io.DBRequest, ru.telbeza.core.foundation.common.Status)
     */
	@Override
	public List<URI> getContents(DBRequest request, Status status) {
	    // For "TYPE_ALL" the "Data Type" property is taken off the request, so the later
	    // request.filterConfigs call runs without it.
	    String type = request.getBusinessType();
	    if("TYPE_ALL".equals(type)){
	        request.removeProperty("Data Type");
	    }        
	    // Round trip per object: createURI, decode to URIConfig, filter, encode. Only the fields
	    // that BeanURIEncoder.encode writes survive into the returned URIs.
	    URIEncoderI encoder = _dbconfig.getProtocol().getUriEncoder();
	    List data = getData();
	    List<URIConfig> uriCfgList = new ArrayList(data.size());
	    for(int i = 0; i < data.size(); i++){
	        URI uri = createURI(data.get(i));
	        uriCfgList.add(encoder.decode(uri));
	    }
	    uriCfgList = request.filterConfigs(uriCfgList);
	    int n = uriCfgList.size();
	    List<URI> uriList = new ArrayList(n);
	    for(int i = 0; i < n; i++){
	        URIConfig cfg = uriCfgList.get(i);
	        uriList.add(encoder.encode(cfg));
	    }
	    return uriList;
	}
	
    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.DataBase#getCompleteContents(ru.telbeza.core.foundation.io.DBRequest, ru.telbeza.core.foundation.common.Status)
     */
    @Override
    public List<DataDescription> getCompleteContents(DBRequest request, Status status) {
        List data = getCompleteData(request);
        List<DataDescription> dataDescList = getDataDescription(data);
        List<DataDescription> outputList = new ArrayList<DataDescription>();
        // The context is read and then removed from the request, so the request reaches
        // filterConfigs without it.
        FilteringContext context = (FilteringContext)request.getProperty("FILTERING_CONTEXT_KEY");
        request.removeProperty("FILTERING_CONTEXT_KEY");
        // A description is kept only if its version, ident and type are all keys of their maps.
        // Example: with no version selection and selectable versions {"1","2"}, a description with
        // version "2" passes this test and still needs its ident and type to match.
        if (context != null) {
            Map<String, ElementModelI> versionMap = getVersionNameMap(context);
            Map<String, ElementModelI> identMap = getIdentNameMap(context);
            Map<String, ElementModelI>   typeMap = getTypeNameMap(context);
            for(DataDescription dd : dataDescList){
                if (versionMap.containsKey(dd.getVersion())){
                    if(identMap.containsKey(dd.getIdent())){
                        if(typeMap.containsKey(dd.getType())){
                            outputList.add(dd);
                        }
                    }
                }
            }
        }
        else{
            // Without a context every description goes to the request filter unchanged.
            outputList = dataDescList;
        }
        dataDescList = request.filterConfigs(outputList);
        // Success is reported whatever the filters removed, including an empty result.
        status.setSuccess(true);
        return dataDescList;
    }

    /**
     * Метод фильтрации версии.
     * 
     * @param context
     *            контекст фильтрации
     * 
     * @return отфильтрованное множество базы данных 
     */
    private Map<String, ElementModelI> getVersionNameMap(FilteringContext context) {
        Map<String, ElementModelI> emVersionMap = null;
        // A non-empty user selection under "Version" wins; if it is empty, every selectable
        // version is allowed. The result is copied into a new HashMap, so the caller gets a map
        // separate from the context's own.
        Map<String, ElementModelI> selection = context.getSelection("Version").getContentMap();
        if (selection.size()> 0) {
            emVersionMap = selection; 
        }
        else{
            emVersionMap = context.getSelectable("Version");
        }
        Map<String, ElementModelI> typeMap = new HashMap<String, ElementModelI>(emVersionMap.size());
        typeMap.putAll(emVersionMap);
        return typeMap;
    }

    /**
     * Метод фильтрации идентификатора.
     * 
     * @param context
     *            контекст фильтрации
     * 
     * @return отфильтрованное множество базы данных
     */
    private Map<String, ElementModelI> getIdentNameMap(FilteringContext context) {
        Map<String, ElementModelI> emIdentMap = null;
        // Same selection-or-selectable rule as the version map, under the key "Ident".
        Map<String, ElementModelI> selection = context.getSelection("Ident").getContentMap();
        if (selection.size()> 0) {
            emIdentMap = selection; 
        }
        else{
            emIdentMap = context.getSelectable("Ident");
        }
        Map<String, ElementModelI> typeMap = new HashMap<String, ElementModelI>(emIdentMap.size());
        typeMap.putAll(emIdentMap);
        return typeMap;
    }

    /**
     * Метод фильтрации типа данных.
     * 
     * @param context
     *            контекст фильтрации
     * 
     * @return отфильтрованное множество базы данных 
     */
   private Map<String, ElementModelI> getTypeNameMap(FilteringContext context) {
       Map<String, ElementModelI> emTypeMap = null;
       // Same rule under "Data type", matched against DataDescription.getType.
       Map<String, ElementModelI> selection = context.getSelection("Data type").getContentMap();
       if (selection.size()> 0) {
           emTypeMap = selection; 
       }
       else{
           emTypeMap = context.getSelectable("Data type");
       }
       Map<String, ElementModelI> typeMap = new HashMap<String, ElementModelI>(emTypeMap.size());
       typeMap.putAll(emTypeMap);
       return typeMap;
   }
    /**
     * Метод-заглушка.
     * 
     * @param uriConfig конфиг URI
     * @return null
     */
	@Override
	public ResourceInfo getResourceInfo(URIConfig uriConfig) {
		return null;
	}

	@Override
	public URIEncoderI getEncoder() {
		return _dbconfig.getProtocol().getUriEncoder();
	}

	@Override
	public IOProtocol getProtocol() {
		return _dbconfig.getProtocol();
	}

	@Override
	public String getLocation() {
		return _dbconfig.getLocation();
	}

    @Override
    public String[] getFilterKeys() {
        // Callers share this array, so a change made through one reference shows in later results.
        return FILTER_KEYS;
    }
}
