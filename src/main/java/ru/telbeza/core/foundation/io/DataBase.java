package ru.telbeza.core.foundation.io;

import java.net.URI;
import java.util.List;
import java.util.Observable;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;

/**
 * This class is a database model.
 * A data base can either be a folder, database table or something else .The
 * idea is that is can be queried.
 */
public abstract class DataBase extends Observable {

  /** Parameter **/
  public static final String SIGNAL_CONTENT_HAS_CHANGED =
    "Content has changed";
  
  /**
   * This method must initialize the current DataBase instance
   * @param dataStore is a DBConfig 
   * @return Status is OK if everything has been well
   * performed, otherwise status is a KO
   */
  public abstract Status init(DBConfig dataStore);
  
  /**
   * This method returns paths that matches the request given in argument.
   * @param requestExpr is a DBRequest used to filter the result
   * @param status; this is an output parameter. Classes that need
   * that need to verify a status (OK/KO) of operation
   * can set up an empty Status instance while calling
   * the method. The Status instance is not empty anymore when
   * method ends, the Status contain a description of
   * any error and its status is KO.
   * @return a List of URI
   */
  public abstract List<URI> getContents(DBRequest requestExpr, 
                                        Status status);
  
  /**
   * This method returns DataDescriptions that match the request given in argument.
   * @param requestExpr is a DBRequest used to filter the result
   * @param status is an output parameter. Classes that need
   * that need to verify a status (OK/KO) of operation
   * can set up an empty Status instance while calling the method.
   * The Status instance is not empty anymore when method ends.
   * The Status contains a description of
   * any error and its status is KO.
   * @return a List of DataDescription
   */
  public abstract List<DataDescription> getCompleteContents(DBRequest requestExpr,
                                                            Status status);
  
  /**
   * This method returns paths that matches the request given in argument.
   * @param requestExpr is a DBRequest used to filter the result
   * @return a List of URI
   */
  public List<URI> getContents(DBRequest requestExpr) {
    // The status is created and thrown away here, so callers of this overload cannot see errors.
    return this.getContents(requestExpr, new Status());
  }
  
  /**
   * This method builds the command arguments according to the IOFormats
   * specificities and the resource list.
   * E.g. this method would build the arguments of a
   * command (pro2xyz extract) from several files
   * (paths) for a given (xyz) format
   * @param commandInputResources is the list of input resources to
   * take into account to get command arguments.
   * May be null; nothing will be replaced.
   * @param paramPos is the 0-based position index of the argument to
   * replace (all sequences of ${}).
   * @param quoteResourceName indicates if the resource name should be quoted
   * (for resources that contain spaces)
   * @return the command arguments as a sequence of strings
   */
  public abstract String buildCommandArguments(URI[] commandInputResources,
                                               int paramPos,
                                               boolean quoteResourceName);
  
  /**
   * Return the URI encoder that is appropriate for this IO protocol
   * @return a URIEncoderI
   */
  public abstract URIEncoderI getEncoder();
  
  /**
   * Creates a new URIConfig appropriate for this protocol
   * @return a new URIConfig
   */
  public abstract URIConfig createURIConfig();
  
  /**
   * Get the IOProtocol associated with this DataBase
   * @return a IOProtocol
   */
  public abstract IOProtocol getProtocol();

  /**
   * @return the location of this data base
   */
  public abstract String getLocation();
  
  /**
   * This method can update a database from a DBConfig.
   * Note that only the location can be updated for the moment
   */
  public abstract void updateDataBaseFromDBConfig(DBConfig dataStore);
  
  /**
   * This method returns the identifier of the database
   * @return a String
   */
  public String getIdentifier() {
    // This concatenates the protocol's toString, not getName, so it can differ from
    // DBConfig.getName.
    return this.getProtocol()+": "+this.getLocation();
  }

  /**
   * This method creates a valid URI given a custom URIConfig.
   * You can create an URIConfig yourself but you're encouraged
   * to use the createURIConfig method
   * @param uriConfig a URIConfig
   * @return an URI or null if the URIConfig couldn't be encoded, fo instance!
   */
  public URI createURI(URIConfig uriConfig) {
    URIEncoderI encoder = getEncoder();
    // The encoder may return null when the config cannot be encoded, as the javadoc above states.
    return encoder.encode(uriConfig);
  }
  
  /**
   * This method returns resource infos
   * @param uriConfig a URIConfig
   * @return a ResourceInfo
   */
  public abstract ResourceInfo getResourceInfo(URIConfig uriConfig);

  /**
   * This method returns resource infos
   * @param typeAndID is a business type and ID
   * @return a ResourceInfo
   */
  public ResourceInfo getResourceInfo(URI typeAndID) {
    // The URI is decoded with this database's encoder, so it must use this protocol's encoding.
    return getResourceInfo(getEncoder().decode(typeAndID));
  }
  
  /**
   * This method returns resource properties
   * @param uriConfig a URIConfig
   * @return a ResourcePropertiesI
   */
  public abstract ResourcePropertiesI getResourceProperties(URIConfig uriConfig);

  /**
   * This method returns resource properties
   * @param typeAndID is a business type and ID
   * @return a ResourcePropertiesI
   */
  public ResourcePropertiesI getResourceProperties(URI typeAndID) {
    return getResourceProperties(getEncoder().decode(typeAndID));
  }
  
  /**
   * Returns the list of valid keys for this database
   * @return a String array of (valid) keys, ie properties' keys for this DataBase
   */
  public abstract String[] getFilterKeys();
  
  /**
   * Does this provider supports filtering
   * @return true if filtering is supported
   */
  public boolean withFiltering() {
    // The default is no filtering. Subclasses that support it override both this and
    // getFilteringContent.
    return false;
  }
  
  /**
   * Returns the filtering context of this provider
   * @return a FilteringContent appropriate for this Database
   */
  public FilteringContent getFilteringContent(DBRequest requestExpr, Status status) {
    // The default returns an empty FilteringContent and ignores the request and the status.
    return new FilteringContent();
  }

  /**
   * Creates an URIConfig for this database
   * @param configSource and infoSource
   * @return an URIConfig
   */
  public URIConfig createLocalURIConfig(URIConfig configSource,
                                         ResourceInfo infoSource) {
    // The resource info argument is not used. Only fields from configSource are copied into the
    // new local config.
    URIConfig configDestination = createURIConfig();
    configDestination.setDataName(configSource.getDataName());
    // The format is set only when the business type maps to exactly one format. With several
    // formats the choice is left open. The lookup assumes the format group exists.
    IOFormat format[] = getProtocol().getFormatGroupFromBusinessType(configSource.getType()).getFormats();
    if (format != null && format.length == 1) {
      configDestination.setFormat(format[0]);
    }
    configDestination.setIdent(configSource.getIdent());
    configDestination.setType(configSource.getType());
    configDestination.setVersion(configSource.getVersion());
    
    return configDestination;
  }
  
  /**
   * Method to call when the database content has changed, either
   * internally (ie. filtering import) or externally (for example an outside process).
   */
  public void notifyContentHasChanged() {
    // setChanged is needed first; without it java.util.Observable will not notify observers.
    setChanged();
    notifyObservers(SIGNAL_CONTENT_HAS_CHANGED);
  }

  
}
