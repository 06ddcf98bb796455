package ru.telbeza.core.integration.protocol;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.GeoDataBase;
import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.dao.DataObject;
import ru.telbeza.core.foundation.io.dao.DataProperty;
import ru.telbeza.core.integration.adaptor.AdaptorManager;
import ru.telbeza.utils.Translator;

/**
 * The {@link ru.telbeza.core.business.io.DataBase} for the adaptors.
 */
public abstract class AbstractDataBase extends GeoDataBase {
    /** Protocol for this database. */
    private AdaptorProtocol protocol_;
    /** Type of the the database. */
    private String          type_     = "dataset";
    /** Logger for this database. */
    private String          logger_;
    /** Site for this database. */
    private String          site_;
    /** Project name for this database. */
    private String          projectName_;
    /** Data contains into this database. */
    private List<DataObject> data;

    /**
     * Full constructor.
     * 
     * @param protocol Protocol of this database.
     */
    public AbstractDataBase(AdaptorProtocol protocol) {
        protocol_ = protocol;
    }

    @Override
    public Status init(DBConfig dbConfig) {
        // Throws ClassCastException for any config that is not an AdaptorDBConfig. The logger is
        // looked up from the site, so the site must be set before the logger.
        AdaptorDBConfig adaptorConfig = (AdaptorDBConfig)dbConfig;
        projectName_ = adaptorConfig.getLocation();
        site_ = adaptorConfig.getGctSite();
        logger_ = GctSitesManager.getUserInstance().getLogger(site_);
        return (Status.fromSuccess());
      }
    
    @Override
    public void updateDataBaseFromDBConfig(DBConfig dbConfig) {
        // Re-reads project, site and logger; the returned status is ignored.
        init(dbConfig);

    }

    @Override
    public URIConfig createLocalURIConfig(URIConfig configSource,
            ResourceInfo infoSource) {

        /*
         * TODO: solve the following problem. It does not seem really satisfactory.
         * 
         *         just want to overload the return type...     
         */
        return (AdaptorURIConfig)super.createLocalURIConfig(configSource, infoSource);
    }

    @Override
    public List<DataDescription> getCompleteContents(DBRequest request,
                                                     Status status) {
        /* Indicates the status. */
        status.setProgress(0.05f);
        status.setShortMsg(Translator.translate("PREPARING_COMMAND_TO_GET_THE") + " " + getProtocol().getName() + " " + Translator.translate("DATA").toLowerCase());
        /* The data to return. */
        List<DataDescription> completeList = new ArrayList<DataDescription>();
        /* Get the filtering context. */
        FilteringContext context = (FilteringContext)request.getProperty(AdaptorDBFilter.FILTERING_CONTEXT_KEY);
        // The context is taken out of the request before it reaches AdaptorRequestBuilder, so the
        // builder only sees plain query properties; a second call with the same request finds no
        // context and builds no filter maps.
        request.removeProperty(AdaptorDBFilter.FILTERING_CONTEXT_KEY);
        /* Get the filters. */
        List<String> filterinkeys = getAdaptorManager().getFilteringKeys(getType());
        /* And then, we are building the filters elements maps. */
        Map<String,Map<String,ElementModelI>> elementmaps   = new LinkedHashMap<String,Map<String,ElementModelI>>();
        /* Loop for each filter. */
        for(String filtering : filterinkeys) {
          Map<String,ElementModelI> elementmap = elementmaps.get(filtering);
          /* Make sure the map is there. */
          if (elementmap==null) {
            Map<String,ElementModelI> newMap = new HashMap<String,ElementModelI>();
            elementmaps.put(filtering,newMap);
          }
          // Without a filtering context every filtering key keeps an empty map, and
          // keepDataDescription treats an empty map as no restriction for that key.
          if (context != null) {
            // An empty selection means nothing was chosen for this key, so every selectable
            // element is used instead; this replaces the empty placeholder put just above.
            Map<String,ElementModelI> filtermap = context.getSelection(filtering).getContentMap();
            if (filtermap.size() == 0) {
              filtermap = context.getSelectable(filtering);
            }
            elementmaps.put(filtering,filtermap);
          }
        }
        /* Indicates the status. */
        status.setProgress(0.15f);
        status.setShortMsg(Translator.translate("BUILDING_THE_REQUEST_FOR_THE") + " " + getProtocol().getName() + " " + Translator.translate("DATA").toLowerCase());
        /* Get the queries keys. */
        List<String> urikeys  =  getAdaptorManager().getUriKeys(getType());
        /* Build the request. */
        String pivSpec        =  AdaptorRequestBuilder.getRequest(getLocation(), request, urikeys, elementmaps);
        /* Indicates the status. */
        status.setProgress(0.2f);
        status.setShortMsg(Translator.translate("GETTING_THE") + " " + getProtocol().getName() + " " + Translator.translate("DATA").toLowerCase());
        /* Get the data. */ 
        data = getAdaptorManager().getData(getType(),
                                                    getLogger(), 
                                                    pivSpec);
        /* Indicates the status. */
        status.setProgress(0.5f);
        status.setShortMsg(
            Translator.translate("PROCESSING_THE_RESULT_OF_THE") + " " + getProtocol().getName() + " " + 
            Translator.translate("DATA").toLowerCase());
        /* And then, from the data list, we build the data description list. */
        int dataCount = data.size();
        int i = 0;
        // Descriptions for which buildDataDescription returns null are dropped, so the result can
        // be shorter than the data list.
        for(DataObject d : data) {
          /* Build the data description objct. */
          AdaptorDataDescription ad =
            buildDataDescription(getLogger(),d,elementmaps);
          /* Make sure, the data decription is availble. */
          if (ad!=null) {
            completeList.add(ad);
          }
          /* For the potential GUI.
           *
           * The progression Interval is not down to the previous. */
          i++;
          // This gives 0 to 50 over the loop, while the steps before set fractions from 0.05 to
          // 0.5, so the two scales differ. Example: item 3 of 6 gives 25.0. With no data the loop
          // never runs, so the zero count is never used as a divisor.
          float progress = (i * 50) / (float)dataCount;
          status.setProgress(progress);
        }
        /* Final status. */
        status.setSuccess(true);
        return completeList;
    }

    /**
     * Get the short content.
     */
    public List<DataDescription> getShortContents(DBRequest request,
                                                  Status status)
    {
        /* Indicates the status. */
        status.setProgress(0.05f);
        status.setShortMsg(Translator.translate("PREPARING_COMMAND_TO_GET_THE") + " " + getProtocol().getName() + " " + Translator.translate("DATA").toLowerCase());
        
        /* The data to return. */
        List<DataDescription> completeList = new ArrayList<DataDescription>();
        
        /* Get the filtering context. */
        FilteringContext context = (FilteringContext)request.getProperty(AdaptorDBFilter.FILTERING_CONTEXT_KEY);
        // Same handling as getCompleteContents, but no progress is reported between the request
        // and the result.
        request.removeProperty(AdaptorDBFilter.FILTERING_CONTEXT_KEY);
        
        /* Get the filters. */
        List<String> filterinkeys = getAdaptorManager().getFilteringKeys(getType());
        
        /* And then, we are building the filters elements maps. */
        Map<String,Map<String,ElementModelI>> elementmaps   = new LinkedHashMap<String,Map<String,ElementModelI>>();
        /* Loop for each filter. */
        for(String filtering : filterinkeys) {
          Map<String,ElementModelI> elementmap = elementmaps.get(filtering);
          /* Make sure the map is there. */
          if (elementmap==null) {
            Map<String,ElementModelI> newMap = new HashMap<String,ElementModelI>();
            elementmaps.put(filtering,newMap);
          }
          if (context != null) {
            Map<String,ElementModelI> filtermap = context.getSelection(filtering).getContentMap();
            if (filtermap.size() == 0) {
              filtermap = context.getSelectable(filtering);
            }
            elementmaps.put(filtering,filtermap);
          }
        }
        /* Get the queries keys. */
        List<String> urikeys = getAdaptorManager().getUriKeys(getType());
        /* Build the request. */
        String pivSpec = AdaptorRequestBuilder.getRequest(getLocation(),
                                                              request,
                                                              urikeys,
                                                              elementmaps);
        /* Get the data. */
        for(DataObject d : getAdaptorManager().getShortData(getType(),getLogger(),pivSpec)) {
          /* Build the description. */
          AdaptorDataDescription ad =
            buildDataDescription(getLogger(),d,elementmaps);
          /* Make sure, the data decription is availble. */
          if (ad!=null) {
            completeList.add(ad);
          }
        }
        
        /* Final status. */
        status.setSuccess(true);
        return completeList;
    }
    
    public String getLocation() {
        return projectName_;
    }

    /**
     * @return {@link #type_}
     */
    public String getType() {
        return type_;
    }
    
    /**
     * @return The logger for this database.
     */
    public String getLogger() {
        return logger_;
    }
    
    /**
     * @return the actual selected site.
     */
    public String getSite() {
        return site_;
    }

    /**
     * @return The actual AdaptorManager.
     */
    public AdaptorManager getAdaptorManager() {
        return protocol_.getAdaptorManager();
    }

    public URIEncoderI getEncoder() {
        return protocol_.getUriEncoder();
    }

    @Override
    public IOProtocol getProtocol() {
        return protocol_;
    }

    @Override
    public boolean withFiltering() {
        return true;
    }

    /**
     * Always returns an empty list; content is listed through getCompleteContents and
     * getShortContents instead.
     */
    @Override
    public List<URI> getContents(DBRequest request,
                                 Status status) {
        List<URI> uris = new ArrayList<URI>();
        status.setSuccess(true);
        return(uris);
    }

    public Status deleteDataset(URI uri) {
        AdaptorURIEncoder encoder = AdaptorURIEncoder.instance();
        encoder.setUriKey(getAdaptorManager().getUriKeys(type_));
        // The encoder comes from a shared instance, so its uri keys are reset for this type before
        // decoding.
        URIConfig uriConfig = encoder.decode(uri);
        
        AdaptorDataDescription dd = new AdaptorDataDescription(type_, this);
        dd.init(uriConfig.getGBean());
        
        // The status is created as an error carrying the message and only switched to success
        // after delete returns; an exception from delete leaves it unreturned.
        Status s = 
            Status.fromError(Translator.translate("DELETING") + " " + dd.getDataName());
        
        this.delete(dd);
        
        s.setSuccess(true);
        return s;
    }

    /**
     * Tells if this data decription should be keep.
     * 
     * @param datum The data to test.
     * @param elementmaps Maps to test.
     * @return <code>true</code>The data must be keep.<br/><code>false</code>In the other case.
     */
    protected boolean keepDataDescription(DataObject datum,Map<String,Map<String,ElementModelI>> elementmaps) {
        // A null or empty map set keeps every datum.
        if ((elementmaps==null) || elementmaps.isEmpty()) {
            return true;
        }
        for(String filter : getAdaptorManager().getFilteringKeys(getType())) {
            Map<String,ElementModelI> elementmap = elementmaps.get(filter);
            // Keys with no map or an empty map place no restriction on the datum.
            if ((elementmap==null) || elementmap.isEmpty()) {
                continue;
            }
            DataProperty property = datum.getProperty(filter);
            String value = null;
            if (property!=null) {
                value = (String)property.getValue();
            }
            // A datum with no value for a filter is kept; only a value missing from that filter's
            // map rejects it. The property value is cast to String, so any other type throws.
            if ((value!=null)&&(elementmap.get(value)==null)) {
                return false;
            }
        }
        return true;
    }

    public abstract void delete(AdaptorDataDescription dataDescription);

    public URIConfig createURIConfig() {
        AdaptorURIConfig uriConfig = new AdaptorURIConfig((AdaptorProtocol)getProtocol());
        uriConfig.setProperty("Project", getLocation());
        return(uriConfig);
    }
    
    /**
     * Builds the data descrpition object from the data.
     * 
     * @param logger Logger of this datadescription.
     * @param dataObject Data objects to transform.
     * @param elementmaps Elementmaps.
     * @return The data objects.
     */
    protected abstract AdaptorDataDescription  buildDataDescription(String                                logger,
                                                                    DataObject                            dataObject,
                                                                    Map<String,Map<String,ElementModelI>> elementmaps);

    public FilteringContent getFilteringContent(DBRequest request, Status status) {
      /* Get the data. */
      List<DataDescription> data = getShortContents(request,status);
      /* We get the selection keys. */
      List<String>  filterinkeys = getAdaptorManager().getFilteringKeys(getType());
      /* And then, we are building the filters elements maps. */
      Map<String,Map<String,ElementModelI>> elementmaps   =
        new LinkedHashMap<String,Map<String,ElementModelI>>();
      /* Loop for each data. */
      for(DataDescription dataDesc : data) {
        /* Loop for each filter. */
        for(String filtering : filterinkeys) {
          Map<String,ElementModelI> elementmap = elementmaps.get(filtering);
          /* Make sure the map is there. */
          if (elementmap==null) {
            elementmap = new HashMap<String,ElementModelI>();
            elementmaps.put(filtering,elementmap);
          }
          // Elements are keyed by the property's toString, but this lookup uses the raw property;
          // only a String property finds an existing wrapper here. With any other type the entry
          // is replaced by a new wrapper for each description.
          AdaptorDataDescriptionWrapper eModel =
            (AdaptorDataDescriptionWrapper)elementmap.get(dataDesc.getProperty(filtering));
          if (eModel!=null) {
            /* The model for this data is available. We add the current description. */
            eModel.addDataDescription(dataDesc);
          }
          else {
            Object property = dataDesc.getProperty(filtering);
            // Descriptions with no value for a key add nothing under that key.
            if (property!=null) {
              eModel = new AdaptorDataDescriptionWrapper(dataDesc, 
                                                         dataDesc.getProperty(filtering).toString(),
                                                         filtering,
                                                         null);
              elementmap.put(dataDesc.getProperty(filtering).toString(), eModel);
            }
          }
        }
      }
      List<Map<String,ElementModelI>> allData = new ArrayList<Map<String,ElementModelI>>();
      List<String> elemID = new ArrayList<String>();
      // The LinkedHashMap keeps allData and elemID in filtering-key order, with the same index in
      // both lists.
      for(String filter : elementmaps.keySet()) {
        allData.add(elementmaps.get(filter));
        elemID.add(filter);
      }
      FilteringContent fc 
        = new FilteringContent(allData, elemID);
       
      /** Build the CommandBuilder. */
      AdaptorDatabaseHandler.buildCommandBuilderFiltering(getAdaptorManager().getUriKeys(getType()), 
                                                          getLocation(), 
                                                          fc);
      
      /** Build the filtering config. */
      AdaptorDatabaseHandler.buildFilteringConfigs(fc);
     
      return(fc);
    }
      
      /** 
     * {@inheritDoc}.
     * 
     * !!! Look twice before using this method !!!
     */
    public String[] getFilterKeys() {
        // The list is fetched twice; both sizes must match for toArray to fill the array exactly.
        // Its elements must be Strings, or the array store throws.
        List keys = getAdaptorManager().getDataDescription(getType());
        return (String[])keys.toArray(new String[getAdaptorManager().getDataDescription(getType()).size()]);
    }

}
