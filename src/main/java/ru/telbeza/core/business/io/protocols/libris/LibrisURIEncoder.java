package ru.telbeza.core.business.io.protocols.libris;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.io.file.FileURIConstants;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * Specific libris URI encoder
 */
public final class LibrisURIEncoder implements FileURIConstants, URIEncoderI {
    
    private static LibrisURIEncoder instance_ = null;
    private static final Logger LOG = Logger.getLogger(LibrisURIEncoder.class);

        // singleton
    private LibrisURIEncoder() {
    }

        /**
         * Method <code>decode.</code>
         *
         * @param uri a URI
         * @return an URIConfig equivalent to the previous uri
         */
    public URIConfig decode(URI uri) {
            String path = uri.getPath();
            Properties query = decodeQuery(uri.getQuery());
            String filename = query.getProperty(LibrisURIConfig.FILENAME_KEY);
            String format = query.getProperty("Format");
            Properties fragment = decodeFragment(uri.getFragment());
            // The query has already mapped the "type" parameter to "Data Type", so this looks up
            // the decoded key.
            Properties decodedFileName = decodeFileName(filename, (String) query.get("Data Type"));

            if (format == null) {
                // in case there is no format specified, we take the file extension as the format identifier
                format = decodedFileName.getProperty("File extension");
            }
            //... and fill out the LibriConfig
            LibrisURIConfig uriConfig = new LibrisURIConfig();
            uriConfig.setFileName(filename);
            uriConfig.setDirectoryPath(path);
            
            uriConfig.setFormat(LibrisProtocol.instance().getValidFormat(format));
            uriConfig.setType((String) query.get("Data Type"));
            uriConfig.setDataName((String) fragment.get("Name"));
            uriConfig.setVersion(decodedFileName.getProperty("Version"));
            uriConfig.setIdent(decodedFileName.getProperty("Ident"));
            // Plain concatenation with no separator. The directory keeps whatever trailing
            // separator the URI path had.
            uriConfig.setProperty("File path", path + filename);
            
            return uriConfig;
        }

    private Properties decodeQuery(String query) {
        Properties p = new Properties();
        // The first segment is always taken as the file name, whatever it contains. A URI with no
        // query passes null to split, which fails.
        String[] queryArray = QUERY_SEPARATOR.split(query);
        p.put(LibrisURIConfig.FILENAME_KEY, queryArray[0]);

        for (int i = 1; i < queryArray.length; i++) {
            String param = queryArray[i];
            int eqIndex = param.indexOf('=');
            
            // A parameter with no '=' or with an empty name is logged and skipped, not stored.
            if (eqIndex > 0) {
                String paramName = param.substring(0, eqIndex);
                String paramValue = param.substring(eqIndex + 1);
                
                if (paramName.equals("format")) {
                    p.put("Format", paramValue);
                } else if (paramName.equals("type")) {
                    p.put("Data Type", paramValue);
                } else {
                    // Unknown parameters are kept under a "QUERY_" prefix so they cannot collide
                    // with the fixed keys.
                    p.put("QUERY_" + paramName, paramValue);
                }
            } else {
                LOG.error("Malformed query in DirectoryURI: " + query);
            }
        }
        return p;
    }

        private Properties decodeFragment(String fragment) {
            Properties p = new Properties();
            if (fragment == null) {
                return p;
            }
            String[] fragmentArray = FRAGMENT_SEPARATOR.split(fragment);
            String dataName = fragmentArray[0];
            // Example: "v2@A17@Horizon" keeps "Horizon". A name with fewer than two '@' is kept
            // whole.
            String[] dataNameArray = dataName.split("@");
            if (dataNameArray.length >= 3) {
                // discards the version and the ID to only use the dataName
                p.put("Name", dataNameArray[2]);
            } else {
                p.put("Name", dataName);
            }
            return p;
        }

        /**
         * Method <code>encode.</code>
         *
         * @param config an URIConfig
         * @return an URI path built by combining the arguments
         *
         */

    public URI encode(URIConfig config) {
        LibrisURIConfig uriConfig = (LibrisURIConfig) config;
        String path = uriConfig.getDirectoryPath();

        // An absolute path gets "//" and a relative one gets "///", so the path handed to URI
        // always begins with "/" and the URI has no authority.
        if (path.startsWith("/")) {
            path = "//" + path;
        } else {
            path = "///" + path;
        }
        String filename = uriConfig.getFileName();
        IOFormat format = uriConfig.getFormat();
        String type = uriConfig.getType();
        String dataName = uriConfig.getDataName();

        // The file name travels as the first query segment with no key, which is the position
        // decodeQuery reads it from.
        String query = filename + "&format=" + format.getName() + "&type=" + type;   
        String fragment = dataName;

        URI uri = null;
        try {
            // The multi-argument URI constructor quotes illegal characters. On failure the error
            // is logged and null is returned, so callers must handle null.
            uri = new URI("Libris", null, null, -1, path, query, fragment);
        } catch (Exception e) {
            LOG.error("Failed to encode new libri URI for: " + path + " ? " + query + " # " + dataName, e);
        }

        return uri;
    }

        /**
         * Return the IO DB associated to the given URI
         *
         * @param uri an URI
         * @return the DB of the IO
         *
         */
        public String getDBType(URI uri) {
            return uri.getScheme();
        }

    /**
     * not  meaningfull information for a file system based IO -> DBName is the path of the URI
     */
    public String getDBName(URI uri) {
        return uri.getPath();
            }
        
        /**
         * Return the FormatID of the data for the DBType
         *
         * @param uri an URI
         * @return the format of the data
         *
         */
    public String getDataFormatID(URI uri) {
                LibrisURIConfig config = (LibrisURIConfig) decode(uri);
                return config.getFormat().getName();
            }

    /**
     * Return the Format of the data for the DBType
     *
     * @param uri an URI
     * @return the format of the data
     *
     */

    public IOFormat getDataFormat(URI uri) {
        String formatID = getDataFormatID(uri);

        IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme());
        return proto.getFormat(formatID);
    }

    /**
     * Return the type of data.
     *
     * @param uri an URI
     * @return the dataType
     *
     */
    public String getDataType(URI uri) {
        LibrisURIConfig config = (LibrisURIConfig) decode(uri);
        return config.getType();
            }
    
        /**
         * This method rebuilds a path string with attributes passed paramether since LIBRISURI format
         * uses its own recognizable format.
         *
         * @param listSort    list of the attributes used for uri encoding, in order.
         * @param uri         LIBRIS URI to get attribute value.
         * @return            the encoded path file.
         */
        public String getDataPath(URI uri,ArrayList listSort) {
            StringBuffer buffer = new StringBuffer();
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
                    buffer.append(getDataName(uri));
                    buffer.append(":");
                } else if (element.equals(listAvailablefields[4])) {
                    buffer.append("Libris");
                    buffer.append(":");
                }
            }
            // removes the trailing separator
            if (buffer.length() > 0) {
                buffer.delete(buffer.length() - 1, buffer.length());
            }
            return buffer.toString();
        }

        /**
         * Return the name of the data.
         *
         * @param uri an URI
         * @return the Data Name
         *
         */
    public String getDataName(URI uri) {
        LibrisURIConfig config = (LibrisURIConfig) decode(uri);
        return config.getDataName();
            }

        /**
         * Return the version of the data.
         *
         * @param uri an URI
         * @return the version of the data
         *
         */
    public String getDataVersion(URI uri) {
        LibrisURIConfig config = (LibrisURIConfig) decode(uri);
        return config.getVersion();
            }

        /**
         * Return the identifier the data.
         *
         * @param uri an URI
         * @return the Data identifier
         *
         */
    public String getDataID(URI uri) {
        LibrisURIConfig config = (LibrisURIConfig) decode(uri);
        return config.getIdent();
            }

        /**
         * Return the complete information of the data
         * Syntax = DBType :DataPath: type :identifier:version
         *
         * @param uri an URI
         * @return a String showing the complete information
         *
         */
    public String getDataInfo(URI uri) {
        LibrisURIConfig config = (LibrisURIConfig) decode(uri);
        StringBuffer info = new StringBuffer();
        info.append("Libris");
        info.append(':');
        info.append(config.getFilePath());
        info.append(':');
        info.append(config.getType());
        info.append(':');
        info.append(config.getIdent());
        info.append(':');
        info.append(config.getVersion());
        return info.toString();
            }

    public String getAttKind(URI uri) {
        return "";
    }

        /**
         * Return the physical location of the data
         *
         * @param uri an URI
         * @return the physical location of the data
         *
         */
    public String getCompleteFilePath(URI uri) {
        LibrisURIConfig config = (LibrisURIConfig) decode(uri);
        return config.getFilePath();
    }
    
    /**
     * <p>Tries to extract Libris elements of information from the fileName part. The various elements are returned in a
     * Properties object, within expected keys.
     * It is supposed to be version@identifier. If there is no "@", the identifier is set to "Undefined".</p>
     * @param filename should be version@identifier.xxx
     * @param businessType the business type used to look up the data name
     * @return a filled out Properties object
     */
    public Properties decodeFileName(String filename, String businessType) {
            String[] split = extractField(filename, '.', "");
            String extension = split[0];
            String remaining = split[1];

            split = extractField(remaining, '@', "Undefined");
            String ident = split[0];
            String version = split[1];
    
            //take out the dir path, if any
            int pos = version.lastIndexOf(File.separatorChar);
            // Removes any directory prefix so that only the file's own version part remains.
            if (pos >= 0) {
                version = version.substring(pos + 1);
            }
            String dataName = BusinessTypes.getLabel(businessType);
            if (dataName == null)
                dataName = "";
    
            Properties p = new Properties();
            p.setProperty("Version", version);
            p.setProperty("Ident", ident);
            p.setProperty("Name", dataName);
            p.setProperty("File extension", extension);
            return p;
        }
    
        /**
         * Splits at the last separator. Slot 0 holds what follows it, or the default; slot 1 holds
         * what precedes it, or the whole input.
         */
        private String[] extractField(String input, char separator, String defaultOutput) {
            String[] result = new String[2];
            int index = input.lastIndexOf(separator);
            result[0] = (index >= 0 ? input.substring(index + 1) : defaultOutput);
            result[1] = (index >= 0 ? input.substring(0, index) : input);
            return result;
        }
        
        /**
         * Instanciation of an URIEncoder for a LIBRIS DIR
         */
    public static LibrisURIEncoder instance() {
        // Lazy creation without synchronization, so concurrent first calls may create more than
        // one instance.
        if (instance_ == null) {
            instance_ = new LibrisURIEncoder();
        }
        return instance_;
        }
        
}
