/*
 * Converts between adaptor URIs and AdaptorURIConfig objects. encode writes the project and the
 * values of the configured URI keys into the query, separated by colons, and puts the site's
 * logger, taken from GctSitesManager, in the host. decode reverses this by position: query field i
 * goes to URI key i-1, and the host is mapped back to a site. Most getters decode the URI and read
 * one property.
 */
package ru.telbeza.core.integration.protocol;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.gctloggers.GctSitesManager;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

public class AdaptorURIEncoder implements URIEncoderI {

    private static final Logger LOGGER = Logger.getLogger(AdaptorURIEncoder.class);
    /**
     * Order matters, because decode assigns query fields by index, so encode and decode must use
     * the same list. setUriKey stores the caller's list itself, so later changes to that list are
     * seen here.
     */
    private List<String> uriKeys_ = new ArrayList<String>();

    private static AdaptorURIEncoder instance_;
    
    private AdaptorURIEncoder() {

    }

    public static AdaptorURIEncoder instance() {
        if (instance_ == null) {
            instance_ = new AdaptorURIEncoder();
        }
        return instance_;
    }
    
    public List<String> getUriKeys() {
        return uriKeys_;
    }

    public void setUriKey(List<String> uriKeys) {
        uriKeys_ = uriKeys;
    }
    
    @Override
    public String getDBType(URI uri) {
        return uri.getScheme();
    }
    
    /**
     * Gives null when decode found no format for the decoded Data Type.
     */
    @Override
    public String getDataFormatID(URI uri) {
        AdaptorURIConfig config = (AdaptorURIConfig) decode(uri);
        return config.getFormat() != null ? config.getFormat().getName() : null;
    }
    
    @Override
    public IOFormat getDataFormat(URI uri) {
        String formatID = getDataFormatID(uri);
        
        if (formatID == null) {
            return null;
        }

        // The protocol is looked up by the URI's scheme, not taken from AdaptorProtocol directly.
        IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme());
        
        return proto.getFormat(formatID);
    }

    @Override
    public String getDataType(URI uri) {
        AdaptorURIConfig config = (AdaptorURIConfig) decode(uri);
        return config.getType();
    }

    @Override
    public String getDataName(URI uri) {
        AdaptorURIConfig config = (AdaptorURIConfig) decode(uri);
        return config.getDataName();
    }

    @Override
    public String getDataVersion(URI uri) {
        AdaptorURIConfig config = (AdaptorURIConfig) decode(uri);
        return config.getVersion();
    }
    
    @Override
    public String getDataID(URI uri) {
        AdaptorURIConfig config = (AdaptorURIConfig) decode(uri);
        return config.getIdent();
    }
    
    @Override
    public String getDataInfo(URI uri) {
        AdaptorURIConfig conf = (AdaptorURIConfig) decode(uri);
        // Ident, version and name joined by spaces; a null part shows up as "null".
        return conf.getIdent() + " " + conf.getVersion() + " " + conf.getDataName();
    }
    
    @Override
    public String getDataPath(URI uri, ArrayList listSort) { 
        throw new RuntimeException("Deprecated API... Sorry you are fudged :(");
    }
    
    @Override
    public URIConfig decode(URI uri) {
        // The URI must have a query, and that query must hold at most one more field than there
        // are URI keys, or the split or urikeys.get throws. Example: query "P1:SEIS:2D" with keys
        // [Data Type, Domain] gives Project and Location "P1", Data Type "SEIS" and Domain "2D".
        AdaptorURIConfig uriConfig = new AdaptorURIConfig(AdaptorProtocol.instance());
        String host = uri.getHost();
        String query = uri.getQuery();
        String[] queryArray = query.split(":");
        List<String> urikeys = getUriKeys();
        for (int i = 1; i < queryArray.length; i++) {
            uriConfig.setProperty(urikeys.get(i - 1), queryArray[i]);
        }
        // Turns the host, which encode filled with the site's logger, back into a site name.
        String site = GctSitesManager.getUserInstance().getSite(host);
        uriConfig.setProperty("Site", site);
        uriConfig.setProperty("Location", queryArray[0]);
        uriConfig.setProperty("Project", queryArray[0]);
        uriConfig.setProperty("Subsystem", uri.getScheme());
        uriConfig.setFormat(AdaptorProtocol.instance().getFormat((String) uriConfig.getProperty("Data Type")));
        return uriConfig;
    }

    @Override
    public URI encode(URIConfig uriConfig) {
        AdaptorURIConfig adaptorUriConfig = (AdaptorURIConfig) uriConfig;
        if (adaptorUriConfig == null) {
            return null;
        }
        URI uri = null;
        // The project is always the first query field, followed by a colon.
        StringBuffer queryBuffer = new StringBuffer((String) uriConfig.getProperty("Project")).append(":");
        List<String> urikeys = getUriKeys();
        String property;
        int count = 0;
        // Null or empty values are left out with no placeholder, so later values move to earlier
        // positions. The separator is added while count is below size-1: with keys [A, B, C] and
        // values a, b, null the query is "P:a:b:".
        for (String urikey : urikeys) {
            property = (String) adaptorUriConfig.getProperty(urikey);
            if (property != null && !property.isEmpty()) {
                queryBuffer.append(property);
                if (count < urikeys.size() - 1) {
                    queryBuffer.append(':');
                }
                count++;
            }
        }
        String query = new String(queryBuffer);
        String fragment = null;
        // A config with no Site falls back to "default".
        String site = (String) adaptorUriConfig.getProperty("Site") == null ? "default" : (String) adaptorUriConfig.getProperty("Site");
        String logger = GctSitesManager.getUserInstance().getLogger(site);
        try {
            // The scheme is the protocol name and the host is the site's logger, with no port,
            // path or fragment. On a URISyntaxException the error is logged and null is returned.
            uri = new URI(AdaptorProtocol.instance().getName(), null, logger, -1, null, query, fragment);
        } catch (URISyntaxException e) {
            LOGGER.error("Cannot create the URI", e);
        }
        return uri;
    }

    @Override
    public String getDBName(URI uri) {
        AdaptorURIConfig config = (AdaptorURIConfig) decode(uri);
        // decode sets "Project" from the first query field.
        return (String) config.getProperty("Project");
    }

}
