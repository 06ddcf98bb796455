/*
 * Base class that gives every message processor a property map, a parameter list and a service
 * reference. Subclasses read these inside process(). setProperties merges into existing entries
 * instead of replacing them.
 */
package ru.telbeza.core.integration.adaptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractProcessor implements MessageProcessorI {

  protected Map<String,String> properties_ = new HashMap<String,String>();
  protected List<String> parameters_ = new ArrayList<String>();

  /**
   * Stays null until setService is called; subclasses that read it need that call first.
   */
  protected AdaptorManager.Service service_;
    
  public void setProperties(Map<String, String> properties) {
    properties_.putAll(properties);
  }
  
  public void setProperty(String name, String value) {
      properties_.put(name,value);
  }  

  public void addParameter(String value) {
      parameters_.add(value);
  }  
  
  public List <String> getParameters() {
      return parameters_;
  }  
  
  @Override
  public void setService(AdaptorManager.Service service) {
      this.service_ = service;
  }
    
}
