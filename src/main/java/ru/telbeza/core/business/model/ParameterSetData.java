/*
 * Wraps a ParameterSet as a GeoData so parameters can be read from the object's reader, written to
 * its writer or to any URI, and edited key by key in between. loadData replaces the held set with
 * what the reader returns, unloadData drops it to null, and the parameter accessors work on
 * whichever set is currently held.
 */
package ru.telbeza.core.business.model;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import ru.telbeza.core.business.common.data.ParameterSet;
import ru.telbeza.core.business.io.ParameterSetReader;
import ru.telbeza.core.business.io.ParameterSetWriter;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;

public class ParameterSetData extends GeoData {

  private ParameterSet parameters_ = new ParameterSet();

  public ParameterSetData(String ident, String version, String domain, String type) {
    super(ident, version, domain, type);
  }
  
  public ParameterSetData(String ident, String version, String domain) {
    super(ident, version, domain);
  }

  public ParameterSetData(URI sourceURI) {
    super(sourceURI);
  }

  public ParameterSetData(URIConfig sourceURIConfig) {
    super(IOBuilder.instance().buildURI(sourceURIConfig));
  }

  public Object getParameter(String parameterKey) {
    return parameters_.getParameter(parameterKey);
  }

  public void setParameter(String parameterKey, Object value) {
    parameters_.setParameter(parameterKey, value);
  }

  public Iterator<String> getParametersKey() {
    return parameters_.getParameterKeys();
  }

  public ParameterSet getParameterSet() {
    return parameters_;
  }

  /**
   * Replaces the held set by reference, so later edits through setParameter go to the supplied
   * object.
   */
  public void setParameterSet(ParameterSet xml) {
    parameters_ = xml;
  }

  public void loadMetaData() throws IOException {

  }

  /**
   * Without a reader the current set is kept, so this fails only when no set is held, for example
   * after unloadData; with a reader, a null result also fails.
   */
  public void loadData() throws IOException {
    ParameterSetReader reader = (ParameterSetReader) getReader();
    if (reader != null) {
      parameters_ = reader.loadParameters();
    }
    if (parameters_ == null) {
      throw new IOException("Unable to load parameters [unknown exception]");
    }
  }

  public void dumpData() throws IOException {
    ParameterSetWriter writer = (ParameterSetWriter) getWriter();
    if (writer != null) {
      Status s = writer.dumpParameters(parameters_);
      if (s.hasFailed()) {
        throw new IOException(s.getShortMsg());
      }
    } else {
      throw new IOException(
              "Unable to dump parameters: could not get a writer.");
    }
  }

  /**
   * IOBuilder picks the writer from the URI and it is cast to ParameterSetWriter; a failing Status
   * becomes an IOException carrying its short message.
   */
  public void dumpTo(URI uri) throws IOException {
    ParameterSetWriter w = (ParameterSetWriter) IOBuilder.instance().getWriter(
            uri);
    Status s = w.dumpParameters(parameters_);
    if (s.hasFailed()) {
      throw new IOException(s.getShortMsg());
    }
  }

  public void unloadData() {
    parameters_ = null;
  }

  protected MetaData buildMetaData() {
    return null;
  }

  public int getNbParameter() {
    return parameters_.getParameterCount();
  }
}
