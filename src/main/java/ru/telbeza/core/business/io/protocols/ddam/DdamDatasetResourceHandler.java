/*
 * Handles a DDAM dataset identified by a single URI, which serves as both its storage and its data
 * resource. init stores that URI and has to run first, because deletion, sibling lookup and the
 * import check all decode it. Deletion resolves the dataset's database from the URI and removes
 * the dataset by ident, version, type and domain. The check, import and export operations answer
 * with a failure status or an empty result.
 */
package ru.telbeza.core.business.io.protocols.ddam;

import java.awt.Container;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.utils.Translator;

public class DdamDatasetResourceHandler implements ResourceHandlerI
{
  //The reference to the DDAM dataset
  private URI uriSource_;

  //CONSTRUCTION

  //Default constructor
  public DdamDatasetResourceHandler()
  {
  }

  //IMPLEMENTATION OF THE ResourceHandlerI INTERFACE
  //The storage and data resource is the same:
  //The references to the dataset are all the same

  @Override
  public void init(URI uri) throws IOException
  {
    uriSource_ = uri;
  }

  @Override
  public boolean canCheckResource()
  {
    return false;
  }

  @Override
  public Status checkDataResource(Container container, List<URI> resources)
  {
    // Returns an error status whatever the arguments, in line with canCheckResource returning
    // false.
    return Status.fromError(Translator.translate("NOT_IMPLEMENTED"));
  }


  @Override
  public void deleteStorageResource() throws IOException
  {
    // Storage and data are one resource, so both delete paths remove the same dataset.
    delete(uriSource_);
  }

  @Override
  public void deleteDataResource() throws IOException
  {
    delete(uriSource_);
  }

  @Override
  public void moveStorageResourceTo(URI uri) throws IOException
  {
    moveTo(uri);
  }

  @Override
  public void moveDataResourceTo(URI uri) throws IOException
  {
    moveTo(uri);
  }

  @Override
  public void copyStorageResourceTo(URI uri) throws IOException
  {
    copyTo(uriSource_, uri);
  }

  @Override
  public void copyDataResourceTo(URI uri) throws IOException
  {
    copyTo(uriSource_, uri);
  }

  @Override
  public List<URI> getResourceSiblings() throws IOException
  {
      // The dataset has no separate siblings, so the list holds only its own URI.
      List<URI> result = new ArrayList<URI>();
      result.add(uriSource_);
      return result;
  }

  @Override
  public String getPropertyToChangeForDuplicate()
  {
    // A duplicate is told apart from the source by a new value of the Version property.
    return "Version";
  }

  //PRIVATE IMPLEMENTATION
  private void delete(URI uri) throws IOException
  {
    // The decoded config supplies the ident, version, DDAM type and domain for the delete call.
    DdamURIConfig uri_cfg = (DdamURIConfig)DdamURIEncoder.instance().decode(uri);

    // The database is looked up from the same URI, and it must be a DdamDataBase for the cast to
    // hold.
    DBConfig cfg=DataBaseManager.instance().getDBConfig(uri);
    DdamDataBase db=(DdamDataBase)DataBaseManager.instance().getDataBase(cfg);

    //Delete this dataset
    db.deleteDataset(uri_cfg.getIdent(),uri_cfg.getVersion(),uri_cfg.getDDAMType(),uri_cfg.getDomain());

  }

  private void copyTo(URI source, URI destination) throws IOException
  {
    //TODO: implement copyTo
  }

  private void moveTo(URI uri) throws IOException
  {
    //TODO; implement moveTo
  }

  private Status canCopy(URI uri)
  {
     return Status.fromError(Translator.translate("CANNOT_COPY_DDAM_DATASETS_OPTION_NOT_IMPLEMENTED"));  }

  private Status canMove(URI uri)
  {
    return Status.fromError(Translator.translate("CANNOT_MOVE_DDAM_DATASETS_OPTION_NOT_IMPLEMENTED"));
  }

  @Override
  public boolean canImportResource()
  {
    DdamURIConfig cfg = (DdamURIConfig)DdamURIEncoder.instance().decode(uriSource_);
    // Import is allowed only when the data type is exactly QC, whereas DdamReader accepts any type
    // that starts with QC. The data type property has to be present.
    return cfg.getProperty(DdamDataDescription.DATA_TYPE_KEY).equals("QC");
  }

  @Override
  public void exportDataResource(Map<String, Object> properties,
      List<URI> resources, Status status, ConsoleI console){
      // Reports the failure through the caller's status instead of throwing.
      status.setFailure(Translator.translate("NOT_IMPLEMENTED"), Status.UNSPECIFIED_ERROR);
  }

  @Override
  public Status exportWithWarning()
  {
      return Status.fromSuccess();
  }

@Override
  public boolean canExportResource() {
    return false;
  }

  @Override
  public Map<String, PropertyType> getPropertiesForExport()
  {
      return new HashMap<String, PropertyType>(0);
  }

  @Override
  public Object getDefaultValue(String propertyname)
  {
      return null;
  }

  @Override
  public Map<String, PropertyType> getPropertiesForImport()
  {
      return new HashMap<String, PropertyType>(0);
  }

  @Override
  public void importDataResource(Map<String, Object> properties, Status status, ConsoleI console)
  {
      status.setFailure(Translator.translate("NOT_IMPLEMENTED"), Status.UNSPECIFIED_ERROR);
  }

  @Override
  public Status importWithWarning()
  {
      return Status.fromSuccess();
  }

}
