/*
 * Base for format-specific viewers: each subclass implements view, and any viewer can carry an
 * optional string binding that is set and read through the accessors.
 */
package ru.telbeza.core.foundation.service.docviewer;

import ru.telbeza.core.foundation.common.property.BindingI;


abstract public class DocViewer {
	
  private BindingI<String> commandBinding_;
  
  public void setCommandBinding( BindingI<String> commandBinding ){
    commandBinding_ = commandBinding;
  }
  
  public BindingI<String> getCommandBinding(){
    return commandBinding_;
  }
  
	abstract public void view(DocResource resource);

}
