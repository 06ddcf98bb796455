/*
 * Contract for a pipeline step: it is configured with properties, parameters and a service, then
 * transforms a message.
 */
package ru.telbeza.core.integration.adaptor;

import java.util.List;
import java.util.Map;

public interface MessageProcessorI {
  public void setProperties(Map<String, String> properties);
  public void setProperty(String name, String value);
  public void addParameter(String value);
  public List <String> getParameters();
  Message process(Message msg);
  void setService(AdaptorManager.Service service);
}
