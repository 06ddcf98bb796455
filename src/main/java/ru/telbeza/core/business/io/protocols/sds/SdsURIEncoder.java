package ru.telbeza.core.business.io.protocols.sds;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

public final class SdsURIEncoder implements URIEncoderI {
    private static SdsURIEncoder instance_ = null;
    private static final Logger LOG = Logger.getLogger(SdsURIEncoder.class);

    private SdsURIEncoder(){}

    public URIConfig decode(URI uri) {
        SdsURIConfig uriConfig = new SdsURIConfig();
        String host = uri.getHost();
        String query = uri.getQuery();

        // Needs a non-null query with at least four ':'-separated fields, otherwise this throws.
        // For example, "P1:42:3:SEIS" gives project P1, ident 42, version 3 and type SEIS, and the
        // format is then looked up from the type.
        String[] queryArray = query.split(":");
        String project = queryArray[0];
        String ident = queryArray[1];
        String version = queryArray[2];
        String type = queryArray[3];

        uriConfig.init(host, project, type, SdsProtocol.instance().getFormat(type), version, ident);

        return uriConfig;
    }

    public URI encode(URIConfig uriConfig) {
        // The cast comes before the null check, so a null config returns null, while a config of
        // another class throws ClassCastException.
        SdsURIConfig sdsUriCondig = (SdsURIConfig) uriConfig;

        if (sdsUriCondig == null) {
            return null;
        }

        URI uri = null;
        StringBuffer queryBuffer = new StringBuffer();

        // The field order here must match the positions that decode reads.
        queryBuffer.append(sdsUriCondig.getProject());
        queryBuffer.append(':');
        queryBuffer.append(sdsUriCondig.getIdent());
        queryBuffer.append(':');
        queryBuffer.append(sdsUriCondig.getVersion());
        queryBuffer.append(':');

        String type = sdsUriCondig.getType();

        queryBuffer.append(type);

        String query = new String(queryBuffer);
        String fragment = null;

        try {
            // The scheme is the lowercase "sds", and the site becomes the URI's host, which decode
            // reads back with getHost().
            uri = new URI("Sds".toLowerCase(),
                          null,
                          sdsUriCondig.getSite(),
                          -1,
                          null,
                          query,
                          fragment);
        } catch (URISyntaxException e) {
            // When the URI cannot be built, the error is logged and null is returned.
            LOG.error("Failed to build new sds URI for: " + sdsUriCondig.getSite() + " ? " + query + " # " + fragment, e);
        }

        return uri;
    }

    public String getDBType(URI uri) {
        return uri.getScheme();
    }

    public String getDBName(URI uri) {
        // Every call parses the whole query again, so a malformed URI fails here as it does in
        // decode.
        SdsURIConfig config = (SdsURIConfig) decode(uri);
        return config.getProject();
    }

    public String getDataFormatID(URI uri) {
        SdsURIConfig config = (SdsURIConfig) decode(uri);
        return config.getFormat() != null ? config.getFormat().getName() : null;
    }

    public IOFormat getDataFormat(URI uri) {
        String formatID = getDataFormatID(uri);
        if(formatID == null){
            return null;
        }
        // Finds the protocol registered for the URI's scheme and asks it for the format by name.
        IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme());
        return proto.getFormat(formatID);
    }

    public String getDataType(URI uri) {
        SdsURIConfig config = (SdsURIConfig) decode(uri);
        return config.getType();
    }

    /**
     * Get a formatted path made of the requested fields,
     * separated by ':'.
     *
     * @param uri      a data uri
     * @param listSort sort-order of the fields
     */
    public String getDataPath(URI uri, ArrayList listSort) {
        StringBuffer buffer = new StringBuffer();

        // Each recognised field name adds its value and a ':', the fourth name adds nothing, and
        // unrecognised names are skipped. For example, names for the first and third fields give
        // "P1:3:" before trimming.
        for (int i = 0; i < listSort.size(); i++) {
            String element = (String) listSort.get(i);

            if (element.equals(listAvailablefields[0])) {
                buffer.append(getDBName(uri));
                buffer.append(":");
            } else if (element.equals(listAvailablefields[1])) {
                buffer.append(getDataID(uri));
                buffer.append(":");
            } else if (element.equals(listAvailablefields[2])) {
                buffer.append(getDataVersion(uri));
                buffer.append(":");
            } else if (element.equals(listAvailablefields[3])) {
                // do nothing
            } else if (element.equals(listAvailablefields[4])) {
                buffer.append(Translator.translate("Sds"));
                buffer.append(":");
            }
        }

        //  Remove the trailing separator
        if (buffer.length() > 0) {
            // Removes the trailing ':'. An empty or unmatched list gives "".
            buffer.delete(buffer.length() - 1, buffer.length());
        }

        return buffer.toString();
    }

    public String getDataName(URI uri) {
        SdsURIConfig config = (SdsURIConfig) decode(uri);
        return config.getDataName();
    }

    public String getDataVersion(URI uri) {
        SdsURIConfig config = (SdsURIConfig) decode(uri);
        return config.getVersion();
    }

    public String getDataID(URI uri) {
        SdsURIConfig config = (SdsURIConfig) decode(uri);
        return config.getIdent();
    }

    public String getDataInfo(URI uri) {
        SdsURIConfig config = (SdsURIConfig) decode(uri);
        StringBuffer info = new StringBuffer();
        // The order here is label, project, type, ident, version, which differs from the query's
        // project:ident:version:type.
        info.append(Translator.translate("Sds"));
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
    
    public static SdsURIEncoder instance(){
        // The instance is created on the first call and returned on every later call.
        if(instance_ == null){
            instance_ = new SdsURIEncoder();
        }
        return instance_;
    }
}
