/*
 * Converts between Uds dataset descriptions and URIs of scheme "Uds", packing every field into the
 * query as colon-separated values. encode writes datahost, project, ident, version, Uds type and
 * format name in that order. decode splits the query on the same colon and reads the first five
 * positions back. Each field getter decodes the URI again and returns one field. A single shared
 * encoder is handed out by instance().
 */
package ru.telbeza.core.business.io.protocols.uds;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import ru.telbeza.core.business.io.protocols.tango.CapiURIConfig;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

final public class UdsURIEncoder implements URIEncoderI {

    static public final String DATA_ID_KEY = "DATA_ID";
    static public final String DIR_PATH_KEY = "DIR_PATH";
    public static final String QUERY_ITEM = "&";
    public static final Pattern QUERY_SEPARATOR = Pattern.compile(QUERY_ITEM);
    public static final String FRAGMENT_ITEM = ":";
    public static final Pattern FRAGMENT_SEPARATOR = Pattern.compile(FRAGMENT_ITEM);
    /**
     * Created on the first call to instance() and returned by every later call.
     */
    private static UdsURIEncoder instance_ = null;


    private UdsURIEncoder() {
    }

    public URIConfig decode(URI uri) {
        UdsURIConfig uriConfig = new UdsURIConfig();
        String query = uri.getQuery();
        // Splits on ":", so no field may itself contain a colon or the positions shift. The sixth
        // position (format name) is not read; the format comes from the type at position 4. For
        // "h1:P1:wellA:2:seismic:seismic" the host is h1, project P1, ident wellA, version 2 and
        // type seismic.
        String[] queryArray = query.split(FRAGMENT_ITEM);
        String datahost = queryArray[0];
        String project = queryArray[1];
        String ident = queryArray[2];
        String version = queryArray[3];
        String udsType = queryArray[4];
        IOFormat format = UdsProtocol.instance().getFormat(udsType);
        // An unknown type name yields null instead of a config.
        if (format == null)
            return null;
        uriConfig.init(project, format.getBusinessType(), format, version, ident, datahost);
        return uriConfig;
    }

    /**
     * Builds the Uds view of a Tango config, taking the data host from the Tango geo host and the
     * business type from its format.
     */
    UdsURIConfig decode(CapiURIConfig capiURIConfig) {
        UdsURIConfig uriConfig = new UdsURIConfig();
        IOFormat format = capiURIConfig.getFormat();
        uriConfig.init(capiURIConfig.getProject(), format.getBusinessType(), format, capiURIConfig
                .getVersion(), capiURIConfig.getIdent(), capiURIConfig.getGeoHost());
        return uriConfig;
    }

    public URI encode(URIConfig uriConfig) {
        UdsURIConfig datasetinfo = (UdsURIConfig) uriConfig;
        if (datasetinfo == null)
            return null;
        URI uri = null;
        StringBuffer queryBuffer = new StringBuffer();
        queryBuffer.append(datasetinfo.getDatahost());
        // Appends the separator as a single ':' character.
        queryBuffer.append(FRAGMENT_ITEM.charAt(0));
        queryBuffer.append(datasetinfo.getProject());
        queryBuffer.append(FRAGMENT_ITEM.charAt(0));
        queryBuffer.append(datasetinfo.getIdent());
        queryBuffer.append(FRAGMENT_ITEM.charAt(0));
        queryBuffer.append(datasetinfo.getVersion());
        queryBuffer.append(FRAGMENT_ITEM.charAt(0));
        String type = datasetinfo.getUdsType();
        queryBuffer.append(type);
        queryBuffer.append(FRAGMENT_ITEM.charAt(0));
        // With no format the query ends in a trailing colon and the type field falls back to
        // "seismic": datahost h1, project P1, ident w, version 2 give "h1:P1:w:2:seismic:".
        if (datasetinfo.getFormat() != null) {
            queryBuffer.append(datasetinfo.getFormat().getName());
        }
        String query = new String(queryBuffer);
        String fragment = null;
        try {
            // Scheme and host are both "Uds", with no port, path or fragment. If construction
            // fails the stack trace is printed and null is returned.
            uri = new URI("Uds", null, "Uds", -1, null, query, fragment);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    public String getDBName(URI uri) {
        // decode returns null for an unknown type, so this getter and those below then throw
        // NullPointerException.
        UdsURIConfig config = (UdsURIConfig) decode(uri);
        return config.getProject();
    }

    public String getDataFormatID(URI uri) {
        UdsURIConfig config = (UdsURIConfig) decode(uri);
        return config.getFormat().getName();
    }

    public IOFormat getDataFormat(URI uri) {
        String formatID = getDataFormatID(uri);
        // The protocol is looked up by the URI's scheme, which encode always sets to "Uds".
        IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme());
        return proto.getFormat(formatID);
    }

    public String getDataType(URI uri) {
        UdsURIConfig config = (UdsURIConfig) decode(uri);
        return config.getType();
    }

    public String getDataName(URI uri) {
        UdsURIConfig config = (UdsURIConfig) decode(uri);
        return config.getDataName();
    }

    public String getDataVersion(URI uri) {
        UdsURIConfig config = (UdsURIConfig) decode(uri);
        return config.getVersion();
    }

    public String getDataID(URI uri) {
        UdsURIConfig config = (UdsURIConfig) decode(uri);
        return config.getIdent();
    }

    public String getAttKind(URI uri) {
        return "";
    }

    public static UdsURIEncoder instance() {
        if (instance_ == null)
            instance_ = new UdsURIEncoder();
        return instance_;
    }

    public String getDBType(URI uri) {
        return uri.getScheme();
    }

    /**
     * Joins the requested fields with colons, matching each name against positions 0 to 4 of
     * listAvailablefields: database name, data id, version, data name, or the literal "file".
     * Unmatched names add nothing, and each matched field decodes the URI again. Requesting
     * positions 0 and 2 for project P1, version 2 yields "P1:2".
     */
    public String getDataPath(URI uri, ArrayList fields) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < fields.size(); i++) {
            String element = (String) fields.get(i);
            if (element.equals(listAvailablefields[0])) {
                buffer.append(getDBName(uri));
                buffer.append(":");
            } else {
                if (element.equals(listAvailablefields[1])) {
                    buffer.append(getDataID(uri));
                    buffer.append(":");
                } else {
                    if (element.equals(listAvailablefields[2])) {
                        buffer.append(getDataVersion(uri));
                        buffer.append(":");
                    } else {
                        if (element.equals(listAvailablefields[3])) {
                            buffer.append(getDataName(uri));
                            buffer.append(":");
                        } else {
                            if (element.equals(listAvailablefields[4])) {
                                buffer.append("file");
                                buffer.append(":");
                            }
                        }
                    }
                }
            }
        }
        // drop the trailing separator
        if (buffer.length() > 0) {
            buffer.delete(buffer.length() - 1, buffer.length());
        }
        return buffer.toString();
    }

    /**
     * Produces "Uds:project:type:ident:version", or null when the URI's type is unknown.
     */
    public String getDataInfo(URI uri) {
        StringBuffer info = new StringBuffer();
        UdsURIConfig udsInfo = (UdsURIConfig) decode(uri);
        if (udsInfo == null)
            return null;
        info.append("Uds");
        info.append(':');
        info.append(udsInfo.getProject());
        info.append(':');
        info.append(udsInfo.getType());
        info.append(':');
        info.append(udsInfo.getIdent());
        info.append(':');
        info.append(udsInfo.getVersion());
        return info.toString();
    }
}
