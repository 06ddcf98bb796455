/*
 * Converts between wz URIs and WzURIConfig objects. encode writes the query as
 * project:ident:version:type, with the site as host and Wz as scheme; decode splits that query on
 * colons in the same order. Every getter that takes a URI decodes it afresh and reads one field,
 * so the URI must carry a query with at least four colon-separated fields. One shared instance is
 * created lazily by instance().
 */
package ru.telbeza.core.business.io.protocols.wz;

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
 * Encodes/Decodes uri for wz-protocol
 */
public final class WzURIEncoder implements URIEncoderI {

    private static WzURIEncoder instance_ = null;

    private static final Logger LOG = Logger.getLogger(WzURIEncoder.class);

    private WzURIEncoder() {}

    public URIConfig decode(URI uri) {
        WzURIConfig uriConfig = new WzURIConfig();

        String host = uri.getHost();
        String query = uri.getQuery();

        // Example: query proj:7:2:T gives project proj, ident 7, version 2 and type T; fewer than
        // four fields make the array indexing throw.
        String[] queryArray = query.split(":");
        String project = queryArray[0];
        String ident = queryArray[1];
        String version = queryArray[2];
        String type = queryArray[3];

        // The type string sets both the data type and the format, which is looked up by that name
        // through WzProtocol.
        uriConfig.init(host, project, type, WzProtocol.instance().getFormat(type), version, ident);
        return uriConfig;
    }

    public URI encode(URIConfig uriConfig) {
        WzURIConfig wzUriCondig = (WzURIConfig) uriConfig;
        if (wzUriCondig == null) {
            return null;
        }
        URI uri = null;
        StringBuffer queryBuffer = new StringBuffer();
        queryBuffer.append(wzUriCondig.getProject());
        queryBuffer.append(':');
        queryBuffer.append(wzUriCondig.getIdent());
        queryBuffer.append(':');
        queryBuffer.append(wzUriCondig.getVersion());
        queryBuffer.append(':');
        String type = wzUriCondig.getType();

        queryBuffer.append(type);
        
        String query = new String(queryBuffer);
        String fragment = null;
        try {
            uri = new URI("Wz", null, wzUriCondig.getSite(), -1, null, query, fragment);
        } catch (URISyntaxException e) {
            LOG.error("Failed to build new wz URI for: "
                                          + wzUriCondig.getSite() + " ? " + query + " # "
                                          + fragment, e);
        }
        return uri;
    }

    public String getDBType(URI uri) {
        return uri.getScheme();
    }

    public String getDBName(URI uri) {
        WzURIConfig config = (WzURIConfig) decode(uri);
        return config.getProject();
    }
    public String getDataFormatID(URI uri) {
        WzURIConfig config = (WzURIConfig) decode(uri);
        return config.getFormat() != null ? config.getFormat().getName() : null;
    }

    public IOFormat getDataFormat(URI uri) {
        String formatID = getDataFormatID(uri);
        if (formatID == null) {
            return null;
        }
        // The protocol is looked up by the URI's own scheme, not fixed to WzProtocol.
        IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme());
        return proto.getFormat(formatID);
    }

    public String getDataType(URI uri) {
        WzURIConfig config = (WzURIConfig) decode(uri);
        return config.getType();
    }
    /**
     * Builds a colon-joined path in listSort's order. Entries equal to listAvailablefields 0, 1
     * and 2 add project, ident and version, and entry 4 adds the literal Wz; entry 3 and unmatched
     * names add nothing. Example: [field 4, field 0] gives Wz:proj.
     */
    public String getDataPath(URI uri, ArrayList listSort) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < listSort.size(); i++) {
            String element = (String)listSort.get(i);
            if(element.equals(listAvailablefields[0])) {
                buffer.append(getDBName(uri));
                buffer.append(":");
            } else if(element.equals(listAvailablefields[1])) {
                buffer.append(getDataID(uri));
                buffer.append(":");
            } else if(element.equals(listAvailablefields[2])) {
                buffer.append(getDataVersion(uri));
                buffer.append(":");
            } else if(element.equals(listAvailablefields[3])) {
                // do nothing for data type
            } else if(element.equals(listAvailablefields[4])) {
                buffer.append("Wz");
                buffer.append(":");
            } 
        }
        // Drop the trailing separator
        if (buffer.length() > 0) {
            buffer.delete(buffer.length()-1, buffer.length());
        }
        return buffer.toString();
    }

    public String getDataName(URI uri) {
        WzURIConfig config = (WzURIConfig) decode(uri);
        return config.getDataName();
    }

    public String getDataVersion(URI uri) {
        WzURIConfig config = (WzURIConfig) decode(uri);
        return config.getVersion();
    }

    public String getDataID(URI uri) {
        WzURIConfig config = (WzURIConfig) decode(uri);
        return config.getIdent();
    }

    /**
     * Orders the fields as Wz:project:type:ident:version, which differs from the query order used
     * by encode and decode.
     */
    public String getDataInfo(URI uri) {
        WzURIConfig config = (WzURIConfig) decode(uri);
        StringBuffer info = new StringBuffer();
        info.append("Wz");
        info.append(':');
        info.append(config.getProject());
        info.append(':');
        info.append(config.getType());
        info.append(':');
        info.append(config.getIdent());
        info.append(':');
        info.append(config.getVersion());
        return info.toString();
    }

    /**
     * Creates the shared encoder on the first call; later calls return the same object.
     */
    public static WzURIEncoder instance() {
        if (instance_ == null) {
            instance_ = new WzURIEncoder();
        }
        return instance_;
    }
}
