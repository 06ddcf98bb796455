/*
 * Loads a configuration tree of services, their data types and the adaptors behind them, then runs
 * named commands against the matching services. load must run first: it fills the static service
 * list and view, and the per-instance adaptor, URI-key and filtering-key maps that the other
 * methods read. execute picks services by data type and/or subsystem plus command name. For each
 * one it builds a router of message processors from the adaptor's processor descriptions and runs
 * a message carrying the service name and the caller's parameters. It then merges the returned
 * data objects, and the many wrappers only fix the command name and pass site and piv.
 */
package ru.telbeza.core.integration.adaptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyResolver;
import ru.telbeza.core.foundation.io.config.GBeanReader;
import ru.telbeza.core.foundation.io.dao.DataObject;
import ru.telbeza.core.integration.protocol.AdaptorDataDescription;

public class AdaptorManager {

  public static final String ACTION = "ACTION";
  public static final String SUBSYSTEM = "Subsystem";
  public static final String PROJECT = "Project";
  public static final String SERVICE = "SERVICE";
  public static final String SERVICETYPE = "SERVICETYPE";

  

  public static final String DATA_TYPE = "datatype";

  public static final String PARAMETER = "parameter";
  public static final String ATTRIBUTE = "attribute";
  public static final String INFO_DATA_TYPE = "info";
  private static final Logger LOGGER = Logger.getLogger(AdaptorManager.class);
    
  /**
   * Key/value settings of one processor step of an adaptor; execute reads its class key to
   * instantiate the processor and hands the whole map to it.
   */
  public class ProcessorDesc {
  
      public Map <String,String> properties = new HashMap<String,String>();
  }

  private GBeanI bean_;
  
  private List <String> formats_;

  /**
   * Static, so the view and the service list are shared by all instances and replaced by whichever
   * instance calls load last; the static getDataDescription relies on this.
   */
  private static List <String> view_;

  private static List <Service> serviceDescriptions_ = null;

  /**
   * One configured service: name is its key in the configuration tree, dataType comes from the
   * data node it names, and adaptor names the adaptor whose processors execute runs.
   */
  public class Service {

      public String name = "";
      public String type = "";
      public String dataType = "";
      public String subsystem = "";
      public String adaptor;
      public List <String> dataAttributes = new ArrayList<String>();
      public Map <String,String> mapping = new HashMap<String,String>();

  }

  /**
   * Keyed by adaptor name; services sharing one adaptor each put a freshly parsed list for it, so
   * the last one loaded stays.
   */
  public Map < String, List <ProcessorDesc>> adaptors_ = new HashMap < String, List<ProcessorDesc>>();
  /**
   * Keyed by data type (the type value of a service's data node), so services with the same data
   * type share one entry and the last loaded wins.
   */
  public Map < String, List < String >> urikeys_= new HashMap < String, List<String>>();
  public Map < String, List < String >> filteringkeys_= new HashMap < String, List<String>> ();
  
  /**
   * Returns null for a data type that no loaded service declared, or before load has run.
   */
  public List <String> getFilteringKeys(String type) {
        return this.filteringkeys_.get(type);
  }

  public List <String> getUriKeys(String type) {
      return this.urikeys_.get(type);
  }
  
  
  
  public List <String> getFormats() {
        return formats_;
  }

  public static List <String> getView() {
        return view_;
  }
    
  /**
   * Rebuilds the service list, then walks the whole tree. Returns false if the file can't be read
   * or a command placeholder can't be cut out, leaving the list partly filled. The three maps are
   * not cleared, so a second load adds to or overwrites entries from the first.
   */
  public boolean load(String path) {
    serviceDescriptions_ = new ArrayList<Service>();
    GBeanReader reader = new GBeanReader();
    reader.init(path);
    try {
      bean_=reader.loadGBean();
    } catch (IOException e) {
      LOGGER.error("Cannot read the file: "+path,e );
      return false;
    }
    GBeanI fbean = bean_.getGBean("formats");
    formats_=fbean.getList("formats");

    fbean = bean_.getGBean("dataset");
    view_=fbean.getList("attributes");

    // Only top-level nodes whose gtype is service become services; each names a data node (type,
    // urikeys, filteringkeys) and an adaptor node, both looked up at the top level.
    Iterator<String> iter = bean_.keyIterator();
    while (iter.hasNext()) {
      String key = iter.next();
      GBeanI b = bean_.getGBean(key);
      String gtype = b.getString("gtype");
      if (gtype!=null && gtype.equals("service")) {
        String datatype = b.getString("data");
        GBeanI dataBean = bean_.getGBean(datatype);
        List <String> attributes = b.getList("attributes");
        List <String> urikeys= dataBean.getList("urikeys");
        List <String> filteringkeys = dataBean.getList("filteringkeys");

        Service desc = new Service();
        desc.name=key;
        desc.type =b.getString("type");
        desc.dataType =dataBean.getString("type");
        desc.subsystem =b.getString("subsystem");
        desc.dataAttributes = attributes;
        desc.adaptor = b.getString("adaptor");
        serviceDescriptions_.add(desc);

        urikeys_.put(desc.dataType,urikeys);
        filteringkeys_.put(desc.dataType,filteringkeys);

        GBeanI adaptorBean = bean_.getGBean(desc.adaptor);

        List <ProcessorDesc> processors = new ArrayList <ProcessorDesc>();

        adaptors_.put(desc.adaptor,processors);

        // Each child of the adaptor node becomes one processor, added in the order keyIterator
        // yields them; each child of a processor node becomes one property.
        Iterator<String> iter2 = adaptorBean.keyIterator();
        while (iter2.hasNext()) {
          key = iter2.next();
          GBeanI processorBean = (GBeanI)adaptorBean.getProperty(key);
          ProcessorDesc processorDesc = new ProcessorDesc();
          processors.add(processorDesc);

		  Iterator<String>  iter3 = processorBean.keyIterator();
          while (iter3.hasNext()) {
            key = iter3.next();
            Object property = processorBean.getProperty(key);
			String prop = null;
			// A list-valued property keeps only its first element.
			if (property instanceof String) {
				prop = (String)property;
			} else {
				prop = ((ArrayList<String>)property).get(0);
			}
			// Only the first %{...} span is cut out: from the first %{ to the first }, e.g. run
			// %{HOME}/x gives indexes 4 and 10, so %{HOME} is replaced by its resolved value. If
			// the first } comes before the first %{, substring throws and load returns false.
			if (key.equals("command") && prop.contains("%{") && prop.contains("}")) {
				String stringToReplace = null;
				try {
					stringToReplace = prop.substring( prop.indexOf("%{") ,  prop.indexOf('}')+1 );
				} catch (Exception ex) {
					LOGGER.error("Failed to resolve command '"+prop+"'",ex);
					return false;
				}
				prop = prop.replace(stringToReplace, PropertyResolver.resolveSysEnvProperties(stringToReplace));
				LOGGER.info("Command '" + prop + "' was resolved to '" + stringToReplace + "'");
			}
            processorDesc.properties.put(key,prop);
          }
       }
     }
    }
    return true;
  }

  public List <Service> getServiceDescriptions() {
    return serviceDescriptions_;
  }
  
  /**
   * Builds one info record per loaded service, in load order. Attributes are numbered from 1 in
   * list order, e.g. [a, b] gives attribute1=a and attribute2=b.
   */
  public List <DataObject> getInfo(Map<String, Object> parameters) {
    List <DataObject> dataList = new ArrayList<DataObject>();
    for (Service s :getServiceDescriptions()) {
        DataObject data = new DataObject();
        dataList.add(data);
        
        data.setProperty(DATA_TYPE,INFO_DATA_TYPE);
        data.setProperty(SERVICE,s.name);
        data.setProperty(AdaptorDataDescription.TYPE,s.dataType);
        data.setProperty(SUBSYSTEM,s.subsystem);
        data.setProperty(SERVICETYPE,s.type);
        int count=1;
        for (String attr : s.dataAttributes) {
            data.setProperty(ATTRIBUTE+(count),attr);
            count++;
        }
    }    
    
    return dataList;
  }

    
  /**
   * Collects the distinct attributes of every service whose data type equals type, keeping
   * first-seen order; needs load to have filled the static list.
   */
  public static List <String> getDataDescription(String type) {
        List <String> description = new ArrayList<String> ();
        for (Service desc : serviceDescriptions_) {
            if (acceptData(desc,type,null)) {
                if (desc.dataAttributes!=null) {
                    for (String attr : desc.dataAttributes) {
                        if (!description.contains(attr)) {
                            description.add(attr);
                        }
                    }
                }
            }
        }
        return description;
  }
  
  /**
   * Matches on both type and subsystem when both are given, on subsystem alone when type is null,
   * and on type alone when subsystem is null.
   */
  private static boolean acceptData(Service s,String type,String subsystem) {  
        boolean accept = (type!=null && subsystem!=null) && (type.equals(s.dataType) && subsystem.equals(s.subsystem));
        accept = accept || (type==null && subsystem.equals(s.subsystem));
        return accept || (subsystem==null && type.equals(s.dataType));



  }
  /**
   * A service must match the filter, have type equal to command and have processors for its
   * adaptor. A fresh Adaptor and Router are built for it on every call. The message parameters are
   * the service name followed by the caller's, e.g. [svc, site, piv]. Results of all matching
   * services are concatenated in service order. An exception from a run is logged, and that
   * service then adds nothing.
   */
  public List <DataObject> execute(List<String> parameters, String type, String subsystem,String command) {
		List <DataObject> data = new ArrayList<DataObject>();	
        for (Service desc : serviceDescriptions_) {
            if (acceptData(desc,type,subsystem) && desc.type.equals(command)) {
				List <ProcessorDesc> processors = adaptors_.get(desc.adaptor);
				if (processors!=null) {
					List <String> param = new ArrayList<String>();
					param.add(desc.name);
					param.addAll(parameters);
					Message m = new Message(param,null);
					Adaptor adaptor = new Adaptor();
					Router router = new Router();
					adaptor.setRouter(router);
					// A processor whose class can't be found or instantiated is logged and
					// skipped; the rest are still added and run.
					for (ProcessorDesc pDesc : processors) {
						String className = pDesc.properties.get("class");
						try {
							MessageProcessorI mp = (MessageProcessorI)Class.forName(className).newInstance();
							mp.setProperties(pDesc.properties);
                            mp.setProperty("commandType",command);
                            mp.setService(desc);
							router.addProcess(mp);
						}catch (InstantiationException ex) {
							LOGGER.error("Cannot instanciate the class: "+className ,ex );
						}catch (IllegalAccessException ex) {
							LOGGER.error("Cannot instanciate the class: "+className ,ex );
						}catch (ClassNotFoundException  ex) {
							LOGGER.error("Cannot instanciate the class: "+className ,ex );
						}
				 	}
					try {

                        @SuppressWarnings("unchecked")
						List <DataObject> result = (List <DataObject>)adaptor.run(m).getData();
                        
                        // Stamps each returned object with its service's subsystem, so results
                        // merged from several services stay distinguishable; the element type is
                        // checked only on the first item.
                        if (result!=null && !result.isEmpty()&&result.get(0) instanceof DataObject) {
                            for (DataObject dob : result) {
                                dob.setProperty(SUBSYSTEM,desc.subsystem);
                            }
                        }
                        
						if (result!=null) {
                			data.addAll(result);
						}
					}catch (Exception ex) {
						LOGGER.error("Exception in the mehod execute for the command:"+command,ex );
					}
           		}
			}
        }
		return data;
  }

  /**
   * Null subsystem, so services are matched on type alone.
   */
  public List <DataObject> getData(String type, String site, String piv) {
	  List <DataObject> data = new ArrayList<DataObject>();	
	  List < String > parameters = new ArrayList <String> ();
          parameters.add(site);
          parameters.add(piv);
		  data.addAll(execute(parameters,type,null,"select"));
	  return data;
  }

	
  public List <DataObject> getShortData(String type, String site, String piv) {
	  List <DataObject> data = new ArrayList<DataObject>();	
	  List < String > parameters = new ArrayList <String> ();
          parameters.add(site);
          parameters.add(piv);
		  data.addAll(execute(parameters,type,null,"selectshort"));
	  return data;
  }

  
  
  /**
   * Like the other void wrappers below, discards what execute returns; a null subsystem matches by
   * type only, a null type by subsystem only.
   */
  public void delete(String type, String site, String subsystem,String piv) {
    List < String > parameters = new ArrayList <String> ();
    parameters.add(site);
    parameters.add(piv);
    execute(parameters,type,subsystem,"delete");
  }

  public List<DataObject>  info(String type, String site, String subsystem,String piv) {
    List < String > parameters = new ArrayList <String> ();
    parameters.add(site);
    parameters.add(piv);
    return execute(parameters,type,subsystem,"info");
  }
  
  public void markAsImportant(String type, String site, String subsystem,String piv) {
    List < String > parameters = new ArrayList <String> ();
    parameters.add(site);
    parameters.add(piv);
    execute(parameters,type,subsystem,"markAsImportant");
  }

  public void markAsCritical(String type, String site, String subsystem,String piv) {
    List < String > parameters = new ArrayList <String> ();
    parameters.add(site);
    parameters.add(piv);
    execute(parameters,type,subsystem,"markAsCritical");
  }
  
    public void deleteOnline(String type, String site, String subsystem,String piv) {
      List < String > parameters = new ArrayList <String> ();
      parameters.add(site);
      parameters.add(piv);
      execute(parameters,type,subsystem,"deleteOnline");
  }


    public void deleteArchive(String type, String site, String subsystem,String piv) {
      List < String > parameters = new ArrayList <String> ();
      parameters.add(site);
      parameters.add(piv);
      execute(parameters,type,subsystem,"deleteArchive");
    }

  
  
  public void archive(String type, String site, String subsystem,String piv) {
      List < String > parameters = new ArrayList <String> ();
      parameters.add(site);
      parameters.add(piv);
      execute(parameters,type,subsystem,"archive");
  }
    

  /**
   * The command sent is import, not importData.
   */
  public void importData(String type, String site, String subsystem,String piv) {
      List < String > parameters = new ArrayList <String> ();
      parameters.add(site);
      parameters.add(piv);
      execute(parameters,type,subsystem,"import");
  }
    

  public void export(String type, String site, String subsystem,String piv) {
      List < String > parameters = new ArrayList <String> ();
      parameters.add(site);
      parameters.add(piv);
      execute(parameters,type,subsystem,"export");
  }

  
}
