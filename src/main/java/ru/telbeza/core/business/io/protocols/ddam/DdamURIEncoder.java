package ru.telbeza.core.business.io.protocols.ddam;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * This class used for encoding/decoding URIs of DDAM_ protocol.
 * 
 */
public final class DdamURIEncoder implements URIEncoderI {

  /**
   * Singleton instance of encoder.
   */
  private static DdamURIEncoder instance_ = null;

  /**
   * Logger for this class.
   */
  private static final Logger LOG = Logger.getLogger(DdamURIEncoder.class);

  /**
   * This constructor provides creation of the {@link DdamURIEncoder} for processing {@link URI}s.
   */
  private DdamURIEncoder() {
  }

  /**
   * This method processes DDAM_ {@link URI} with config object. The host is the site and the
   * query holds 'project:dataName:ident:version:type:domain'.
   * 
   * @param uri thin URI
   * @return the URIConfig instance.
   */
  @Override
  public URIConfig decode(URI uri) {
    DdamURIConfig uriConfig = new DdamURIConfig();

    String host = uri.getHost();
    String query = uri.getQuery();
    // The query must hold at least six colon-separated parts; fewer parts throw
    // ArrayIndexOutOfBoundsException, and a URI without a query throws NullPointerException. For
    // example, "P:N:I:V:T:D" yields project P and domain D.
    String[] queryArray = query.split(":");
    String project = queryArray[0];
    String dataName = queryArray[1];
    String ident = queryArray[2];
    String version = queryArray[3];
    String type = queryArray[4];
    String domain = queryArray[5];
    // The format is looked up by the type field, so the type doubles as the format name.
    uriConfig.init(host, project, dataName, type, DdamProtocol.instance()
        .getFormat(type), version, ident, domain);
    return uriConfig;
  }

  /**
   * This method transforms {@link URIConfig} into {@link URI}.
   * 
   * @param uriConfig configuration of uri
   * @return URI instance
   */
  @Override
  public URI encode(URIConfig uriConfig) {
    URI uri = null;

    DdamURIConfig ddamUriCondig = (DdamURIConfig) uriConfig;
    // A null config gives a null URI; a config of any other class fails earlier, at the cast.
    if (ddamUriCondig == null)
      return null;

    StringBuffer queryBuffer = new StringBuffer();
    queryBuffer.append(ddamUriCondig.getProject());
    // The field order must match decode: project, name, ident, version, type, domain. Null fields
    // are written as the text "null".
    queryBuffer.append(':');
    queryBuffer.append(ddamUriCondig.getDataName());
    queryBuffer.append(':');
    queryBuffer.append(ddamUriCondig.getIdent());
    queryBuffer.append(':');
    queryBuffer.append(ddamUriCondig.getVersion());
    queryBuffer.append(':');
    String type = ddamUriCondig.getType();
    queryBuffer.append(type);
    queryBuffer.append(':');
    String domain = ddamUriCondig.getDomain();
    queryBuffer.append(domain);

    String query = new String(queryBuffer);

    String fragment = null;

    try {
        // The site becomes the host and the port is left unset; a syntax error is logged and null
        // is returned.
        uri = new URI("Ddam",
            null,
            ddamUriCondig.getSite(), -1, null, query, fragment);
      
    }
    catch (final URISyntaxException e) {
      LOG.error("Failed to build new ddam URI for: " + ddamUriCondig.getSite() + " ? " + query
          + " # " + fragment, e);
    }

    return uri;
  }

  /**
   * This method processes {@link URI} object.
   * 
   * @param uri thin URI
   * @return the scheme of the URI.
   */
  @Override
  public String getDBType(URI uri) {
    return uri.getScheme();
  }

  /**
   * This method processes {@link URI} object.
   * 
   * @param uri thin URI
   * @return the database name.
   */
  @Override
  public String getDBName(URI uri) {
    DdamURIConfig config = (DdamURIConfig) decode(uri);
    return config.getProject();
  }

  /**
   * return the Data format name.
   */
  @Override
  public String getDataFormatID(URI uri) {
    DdamURIConfig config = (DdamURIConfig) decode(uri);
    return (config.getFormat() != null) ? config.getFormat().getName() : null;
  }

  /**
   * return the instance of URI-Data format.
   */
  @Override
  public IOFormat getDataFormat(URI uri) {
    String formatID = getDataFormatID(uri);
    if (formatID == null) {
      return null;
    }
    // The protocol is looked up by the URI's own scheme, not fixed to DDAM.
    IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme());
    return proto.getFormat(formatID);
  }

  /**
   * This method processes {@link URI} object.
   * 
   * @param uri thin URI
   * @return the name of the data type.
   */
  @Override
  public String getDataType(URI uri) {
    DdamURIConfig config = (DdamURIConfig) decode(uri);
    return config.getType();
  }

  /**
   * Used to obtain the path of DDAM information based on the criteria of ArrayList sort.
   * 
   * @param uri thin URI, which encodes DDAM information.
   * @param listSort ArrayList containing 'fields', which specify what attributes we want, in what
   *        order etc.
   * @return String containing the path of the DDAM information.
   */
  @Override
  public String getDataPath(URI uri, ArrayList listSort) {
    StringBuffer buffer = new StringBuffer();
    String element;

    for (int i = 0; i < listSort.size(); i++) {
      element = (String) listSort.get(i);
      // listAvailablefields is matched by position; each matched field adds one value followed by
      // ':'. For example, entries 0 and 2 give "project:version".
      if (element.equals(listAvailablefields[0])) {
        buffer.append(this.getDBName(uri));
        buffer.append(":");
      }
      else if (element.equals(listAvailablefields[1])) {
        // getDataID decodes the URI again; each matched field re-parses the whole URI.
        buffer.append(this.getDataID(uri));
        buffer.append(":");
      }
      else if (element.equals(listAvailablefields[2])) {
        buffer.append(this.getDataVersion(uri));
        buffer.append(":");
      }
      else if (element.equals(listAvailablefields[3])) {
        // This field is not part of the path.
      }
      else if (element.equals(listAvailablefields[4])) {
        buffer.append("Ddam");
        buffer.append(":");
      }
      else if (element.equals(listAvailablefields[5])) {
        buffer.append(this.getDataDomain(uri));
        buffer.append(":");
      }
    }
    
    // Drop the trailing separator.
    if (buffer.length() > 0) {
      // This removes the trailing ':' left by the last field that was appended.
      buffer.delete(buffer.length() - 1, buffer.length());
    }

    return buffer.toString();
  }

  /**
   * This method processes user DDAM URI and obtains data name from it. Returns 'Name' field
   * of the DDAM URI.
   */
  @Override
  public String getDataName(URI uri) {
    DdamURIConfig config = (DdamURIConfig) decode(uri);
    return config.getDataName();
  }

  /**
   * This method processes user DDAM URI and obtains data version from it. Returns 'Version'
   * field of the DDAM URI.
   */
  @Override
  public String getDataVersion(URI uri) {
    DdamURIConfig config = (DdamURIConfig) decode(uri);
    return config.getVersion();
  }

  /**
   * This method processes user DDAM URI and obtains data domain from it. Returns 'Domain'
   * field of the DDAM URI.
   * 
   * @param uri thin URI
   * @return the domain.
   */
  public String getDataDomain(URI uri) {
    DdamURIConfig config = (DdamURIConfig) decode(uri);
    return config.getDomain();
  }
  /**
   * This method processes user DDAM URI and obtains data ID from it. Returns 'Ident' field
   * of the DDAM URI.
   */
  @Override
  public String getDataID(URI uri) {
    DdamURIConfig config = (DdamURIConfig) decode(uri);
    return config.getIdent();
  }

  /**
   * This method is needed to obtain information about data.
   */
  @Override
  public String getDataInfo(URI uri) {
    DdamURIConfig config = (DdamURIConfig) decode(uri);
    StringBuffer   info  = new StringBuffer();
    // Fields are joined in a different order from the encoded query: type comes before ident, and
    // the attribute kind is included.
    info.append("Ddam");
    info.append(':');
    info.append(config.getProject());
    info.append(':');
    info.append(config.getType());
    info.append(':');
    info.append(config.getIdent());
    info.append(':');
    info.append(config.getVersion());
    info.append(':');
    info.append(config.getDomain());
    info.append(':');
    info.append(config.getAttrKind());
    return info.toString();
  }

  /**
   * Get instance of encoder.
   * 
   * @return instance.
   */
  public static DdamURIEncoder instance() {
    // The singleton is created lazily without synchronization.
    if (instance_ == null) {
      instance_ = new DdamURIEncoder();
    }

    return instance_;
  }

}
