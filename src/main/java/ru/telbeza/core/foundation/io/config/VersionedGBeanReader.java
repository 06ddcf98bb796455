package ru.telbeza.core.foundation.io.config;

import java.io.File;
import java.io.IOException;

import ru.telbeza.core.foundation.common.Status;

public class VersionedGBeanReader 
extends GBeanReader{
  /**Read the last existing version of a config. If no version can be found, return an error status.
   */
  public Status init(String basePath){
    // Picks the highest existing basePath.N.xml.
    File f = VersionedGBeanUtils.getLastExistingVersion(basePath);
    if(f == null){
      // The message names the .0.xml file, although any version would have been accepted.
      String msg = "Cannot find file : "+VersionedGBeanUtils.getInitialVersion(basePath);
      setInitError(new IOException(msg));
      return Status.fromErrorType(msg, Status.RESOURCE_NOT_FOUND);
    }
    
    return super.init(f.getPath());
  }
}
