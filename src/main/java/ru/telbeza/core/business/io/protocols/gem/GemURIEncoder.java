package ru.telbeza.core.business.io.protocols.gem;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * Encode / decode uri
 */
public final class GemURIEncoder implements URIEncoderI {

    public static final String DATA_ID_KEY = "DATA_ID";
    public static final String DIR_PATH_KEY = "DIR_PATH";

    // between each item of the query, there is a "&"
    public static final String QUERY_ITEM = "&";
    public static final Pattern QUERY_SEPARATOR = Pattern.compile(QUERY_ITEM);

    // within each item of the query, there is a ":"
    public static final String FRAGMENT_ITEM = ":";
    public static final Pattern FRAGMENT_SEPARATOR = Pattern.compile(FRAGMENT_ITEM);

    private static final Logger LOGGER = Logger.getLogger(GemURIEncoder.class);

    /**
     * Created by instance() on its first call and reused for every later call.
     */
    private static GemURIEncoder instance_ = null;

    private GemURIEncoder() {
        super();
    }

    public URIConfig decode(URI uri) {
        GemURIConfig uriConfig = new GemURIConfig();
        //uri: <database Type>=Gem:///<Path>?<fragment=DataID(Type*ID*Name!Type*ID*Name)>

        String uriStr = uri.toString();
        // The path runs from the last "/" of ":///" (the root of the absolute path that encode wrote) up
        // to the first "?"; a URI with no "?" makes indexOf return -1 and substring throws.
        String dirPath = uriStr.substring(uriStr.indexOf(":///") + 3, uriStr.indexOf('?'));

        // Everything after the first '?' is the encoded data ID, for example "A*1*x!B*2*y".
        String type_id = uriStr.substring(uriStr.indexOf('?') + 1);

        // The type is the first '*' field of the last '!' item, so "A*1*x!B*2*y" gives "B"; with
        // no '!' it is the first field of the whole string.
        String[] type_id_array;
        if (type_id.lastIndexOf('!') != -1)
            type_id_array = type_id.substring(type_id.lastIndexOf('!') + 1).split("\\*");
        else
            type_id_array = type_id.split("\\*");

        String type = type_id_array[0];
        // The full ID is restored with ':' and '|', giving "A:1:x|B:2:y"; it is not cut down to
        // the last item.
        String id = decodeDataID(type_id);

        // The format is looked up in GemProtocol by the type name taken above.
        uriConfig.init(dirPath, null, id, GemProtocol.instance().getFormat(type));

        return uriConfig;
    }

    public URI encode(URIConfig config) {
        GemURIConfig gemConfig = (GemURIConfig) config;

        String path = gemConfig.getDirectoryPath();
        if (path.startsWith("/"))
            path = "://" + path;
        else
            path = ":///" + path;

        String uriString = "Gem" + path + "?" + encodeDataID(gemConfig.getDataID());

        try {
            return new URI(uriString);
        } catch (URISyntaxException e) {
            // On a syntax error the failure is logged and null is returned, so callers must check
            // the result.
            LOGGER.error("Failed to create URI from " + uriString, e);
            return null;
        }
    }

    //change a dataID (Type:ID:Name|Type:ID:Name) to uri dataID(Type*ID*Name!Type*ID*Name)
    private String encodeDataID(String dataID) {
        String formatedDataID = "";
        // This is done in two split-and-join passes: first '|' becomes '!', then ':' becomes '*'.
        String[] id_str = dataID.split("\\|");
        for (int i = 0; i < id_str.length; i++) {
            formatedDataID = formatedDataID.concat(id_str[i]);
            if (i != id_str.length - 1)
                formatedDataID = formatedDataID.concat("!");
        }
        String formatedDataID2 = "";
        id_str = formatedDataID.split(":");
        for (int i = 0; i < id_str.length; i++) {
            formatedDataID2 = formatedDataID2.concat(id_str[i]);
            if (i != id_str.length - 1)
                formatedDataID2 = formatedDataID2.concat("*");
        }

        return formatedDataID2;
    }

    //join the second ':' field of each '|' item of a dataID (Type:ID:Name|Type:ID:Name) with '*'
    private String buildDataID(String dataID) {

        String[] names;
        String formatedDataID = "";
        String[] id_str = dataID.split("\\|");
        for (int i = 0; i < id_str.length; i++) {

            // An item without ':', such as a data name, is kept as it is; "A:1:x|B:2:y" gives "1*2".
            names = id_str[i].split(":");
            formatedDataID = formatedDataID.concat(names[Math.min(1, names.length - 1)]);
            if (i != id_str.length - 1)
                formatedDataID = formatedDataID.concat("*");
        }
        return formatedDataID;
    }

    //change a uri dataID (Type*ID*Name!Type*ID*Name) to dataID (Type:ID:Name|Type:ID:Name)
    private String decodeDataID(String dataID) {
        String decodedDataID = "";
        // Mirrors encodeDataID: '!' goes back to '|', then '*' goes back to ':'.
        String[] id_str = dataID.split("!");
        for (int i = 0; i < id_str.length; i++) {
            decodedDataID = decodedDataID.concat(id_str[i]);
            if (i != id_str.length - 1)
                decodedDataID = decodedDataID.concat("|");
        }
        String decodedDataID2 = "";
        id_str = decodedDataID.split("\\*");
        for (int i = 0; i < id_str.length; i++) {
            decodedDataID2 = decodedDataID2.concat(id_str[i]);
            if (i != id_str.length - 1)
                decodedDataID2 = decodedDataID2.concat(":");
        }

        return decodedDataID2;
    }

    public String getDBType(URI uri) {
        return uri.getScheme();
    }

    public String getDBName(URI uri) {
        return uri.getPath();
    }

    public String getDataFormatID(URI uri) {
        // Decodes the whole URI and returns the name of the format that was chosen from the data
        // type.
        GemURIConfig config = (GemURIConfig) this.decode(uri);
        return config.getFormat().getName();
    }

    public IOFormat getDataFormat(URI uri) {
        String formatID = this.getDataFormatID(uri);
        // The protocol is found from the URI scheme, and then asked for the format with that name.
        IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme());
        return proto.getFormat(formatID);
    }

    public String getDataType(URI uri) {
        GemURIConfig config = (GemURIConfig) this.decode(uri);
        return config.getType();
    }

    public String getDataPath(URI uri, ArrayList listSort) {

        // Each listSort entry is matched against listAvailablefields positions 0 to 4. By position
        // it adds the DB name, the data ID, the version, the ID built from the data name, or the
        // literal "Gem", each followed by ':'. Entries that match none are skipped, so the output
        // follows listSort's order, and an empty or unmatched list yields "".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < listSort.size(); i++) {
            String element = (String) listSort.get(i);
            if (element.equals(listAvailablefields[0]))
                buffer.append(this.getDBName(uri)).append(FRAGMENT_ITEM);
            else if (element.equals(listAvailablefields[1]))
                buffer.append(this.getDataID(uri)).append(FRAGMENT_ITEM);
            else if (element.equals(listAvailablefields[2]))
                buffer.append(this.getDataVersion(uri)).append(FRAGMENT_ITEM);
            else if (element.equals(listAvailablefields[3]))
                buffer.append(buildDataID(this.getDataName(uri))).append(FRAGMENT_ITEM);
            else if (element.equals(listAvailablefields[4]))
                buffer.append("Gem").append(FRAGMENT_ITEM);
        }

        //remove the last ':'
        if (buffer.length() > 0)
            buffer.delete(buffer.length() - 1, buffer.length());

        return buffer.toString();
    }

    public String getDataName(URI uri) {
        GemURIConfig config = (GemURIConfig) this.decode(uri);
        return config.getDataName();
    }

    public String getDataVersion(URI uri) {
        GemURIConfig config = (GemURIConfig) this.decode(uri);
        return config.getVersion();
    }

    public String getDataID(URI uri) {
        GemURIConfig config = (GemURIConfig) this.decode(uri);
        return config.getIdent();
    }

    public String getDataInfo(URI uri) {
        GemURIConfig config = (GemURIConfig) this.decode(uri);

        // Builds "Gem:<dir>:<type>:<ident>:<version>", joined with FRAGMENT_ITEM.
        StringBuffer info = new StringBuffer();
        info.append("Gem");
        info.append(FRAGMENT_ITEM);
        info.append(config.getDirectoryPath());
        info.append(FRAGMENT_ITEM);
        info.append(config.getType());
        info.append(FRAGMENT_ITEM);
        info.append(config.getIdent());
        info.append(FRAGMENT_ITEM);
        info.append(config.getVersion());
        return info.toString();
    }

    public String getAttKind(URI uri) {
        // Always empty for this protocol.
        return "";
    }

    public static GemURIEncoder instance() {
        if (instance_ == null)
            instance_ = new GemURIEncoder();

        return instance_;
    }

}
