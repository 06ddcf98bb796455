/*
 * Keeps an ordered list of GeoData items that a subclass admits through accept, plus an optional
 * version that marks the whole model as consistent. setConsistent stores the version only after
 * checking that every held item carries it, and unsetConsistent clears it. Lookups by ident alone
 * need that version to be set. Lookups by ident and version work either way, but return null at
 * once when the model is consistent in a different version.
 */
package ru.telbeza.core.business.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.foundation.model.Model;

public abstract class GeoModel extends Model {
  private static final Logger LOGGER =
          Logger.getLogger(GeoModel.class);

  public GeoModel() {
  }

  public GeoModel(URI sourceURI) {
    super(sourceURI);
  }

  public URI getURI() {
    return (URI) getSource();
  }

  public boolean isConsistent() {
    return (version_ != null);
  }

  public void unsetConsistent() {
    version_ = null;
  }

  /**
   * Throws on the first item whose version differs and leaves the previous state untouched; with
   * an empty list any version is accepted.
   */
  public void setConsistent(String version) throws DataAccessException {
    // check if all the contained GeoData are in the advertised version
    for (GeoData data : data_) {
      if (!version.equals(data.getVersion())) {
        throw new DataAccessException("This GeoModel contains GeoData "
                + "with a version ["
                + data.getVersion()
                + "] that does not match the specified version ["
                + version + "].");
      }
    }
    version_ = version;
  }

  protected abstract boolean accept(GeoData data);

  /**
   * The subclass decides admission, and a rejected item is never added to the list.
   */
  public void addGeoData(GeoData data) throws DataAccessException {
    if (accept(data)) {
      data_.add(data);
    } else {
      throw new DataAccessException("This GeoModel cannot accept "
              + data.getClass());
    }
  }
  
  /**
   * The ArrayList enforces index bounds and throws for an out-of-range index; the null branch only
   * covers a null element held in the list.
   */
  public GeoData getGeoData(int index) {
    Object o = data_.get(index);
    if (o == null) {
      LOGGER.error("No GeoData at index " + index);
      return null;
    }
    return (GeoData) o;
  }

  public GeoData getGeoData(String ident)
          throws DataAccessException {
    if (version_ == null) {
      throw new DataAccessException("This GeoModel is not consistent, "
              + "GeoData cannot be identified by ident alone");
    }
    for (GeoData data : data_) {
      if (ident.equals(data.getIdent())) {
        return data;
      }
    }
    return null;
  }

  /**
   * Example: a model consistent at version "2" asked for ("a", "1") returns null without searching
   * or logging.
   */
  public GeoData getGeoData(String ident, String version) {
    if ((version_ != null) && !version.equals(version_)) {
      return null;  // beware, here we return a null without exception
    }
    for (GeoData data : data_) {
      if (ident.equals(data.getIdent()) && version.equals(data.getVersion())) {
        return data;
      }
    }
    LOGGER.info("No GeoData matching ident='" + ident + "' "
            + "and version='" + version + "'.");

    return null;
  }

  public void removeGeoData(GeoData data) throws DataAccessException {
    boolean success = data_.remove(data);
    if (!success) {
      throw new DataAccessException("The specified GeoData was not"
              + " present in the GeoModel");
    }

  }

  public Iterator<GeoData> iterator() {
    return data_.iterator();
  }

  private List<GeoData> data_ = new ArrayList<GeoData>();
  private String version_;
}
