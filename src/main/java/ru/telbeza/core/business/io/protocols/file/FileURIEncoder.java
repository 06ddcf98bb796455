package ru.telbeza.core.business.io.protocols.file;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.FileURIConstants;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * FileURIEncoder implements FileURIEncoderI to provide all information
 * needed to identify and handle business-file-types from file URIs.
 * File names are expected in the form "Filename#Revision@Ident.Extension".
 */

public final class FileURIEncoder implements FileURIEncoderI, FileURIConstants, URIEncoderI {
    private static FileURIEncoder instance_ = null;

    private static final Logger LOG = Logger.getLogger(FileURIEncoder.class);

    // --- File decoding support
    // cache of the last decoded URI
    private static class DecodedFileURI {
        /**
         * Compared with uri.toString() to decide whether the cached config can be returned.
         */
        String uriString;
        FileURIConfig uriConfig;

        public DecodedFileURI(final String uriString,
                              final FileURIConfig uriConfig) {
            this.uriString = uriString;
            this.uriConfig = uriConfig;
        }
    }

    /**
     * One-entry cache: each decode of a different URI replaces it, so alternating between two URIs
     * decodes every time.
     */
    private DecodedFileURI lastURI_;


    // -- constructs
    private FileURIEncoder() {
    }

    /**
     * {@inheritDoc}
     */
    public URIConfig decode(final URI uri) {
        return decodeIfNeeded(uri);
    }

    private FileURIConfig decodeIfNeeded(final URI uri) {
        // The field is read once so that the check and the returned config come from the same
        // entry, even if another decode replaces the field meanwhile.
        final DecodedFileURI lastURI = lastURI_;
        final String uriString = uri.toString();

        // The match is on the full URI string, so two spellings of the same file are decoded
        // separately.
        if (lastURI != null && lastURI.uriString.equals(uriString)) {
            return lastURI.uriConfig;
        } else {
            final IOFormat ioformat = FileProtocol.instance().getFormatFromURI(uri);
            FileURIConfig uriConfig = new FileURIConfig();

            uriConfig.setFormat(ioformat);
            uriConfig.setType(ioformat.getBusinessType());

            String path = uri.getPath();
            File file = new File(path);
            uriConfig.setFilePath(path);

            String filename = file.getName();
            Properties decodedFileName = decodeFileName(filename);
            uriConfig.setDataName(decodedFileName.getProperty("Name"));
            uriConfig.setVersion(decodedFileName.getProperty("Version"));
            uriConfig.setIdent(decodedFileName.getProperty("Ident"));

            uriConfig.setProperty("File path", path);

            lastURI_ = new DecodedFileURI(uriString, uriConfig);

            return uriConfig;
        }

    }

    /**
     * {@inheritDoc}
     *
     * @return the encoded URI, or null if it cannot be built
     */
    public URI encode(final URIConfig config) {
        // The cast requires a FileURIConfig with a non-null file path, and only that path is used;
        // name, version and ident do not appear in the URI.
        FileURIConfig uriConfig = (FileURIConfig) config;
        String filepath = uriConfig.getFilePath();

        try {
            // encode the file path
            if (filepath.startsWith("/")) {
                filepath = "//" + filepath;
            } else {
                filepath = "///" + filepath;
            }

            return new URI("file", null, filepath, null, null);

        } catch (URISyntaxException e) {
            // A URISyntaxException is logged and null is returned instead of throwing.
            LOG.error("Failed to encode new file URI for : " + filepath, e);
            return null;
        }

    }

    /**
     * {@inheritDoc}
     */
    public String getDBType(final URI uri) {
        return uri.getScheme();
    }

    /**
     * {@inheritDoc}
     */
    public String getDBName(final URI uri) {
        // new File(URI) accepts only an absolute hierarchical file URI without authority, query or
        // fragment, and throws IllegalArgumentException otherwise; the result is the parent
        // directory path, or null when there is none.
        return new File(uri).getParent();
    }

    /**
     * {@inheritDoc}
     */
    public String getDataFormatID(final URI uri) {
        // Each getter like this one calls decodeIfNeeded, so the first call on a new URI pays for
        // the decode and later calls on it reuse the cache.
        return decodeIfNeeded(uri).getFormat().getName();
    }

    /**
     * {@inheritDoc}
     */
    public IOFormat getDataFormat(final URI uri) {
        return decodeIfNeeded(uri).getFormat();
    }

    /**
     * {@inheritDoc}
     */
    public String getDataType(final URI uri) {
        return decodeIfNeeded(uri).getType();
    }

    /**
     * {@inheritDoc}
     */
    public String getDataPath(final URI uri, final ArrayList listSort) {
        // Walks listSort in order and appends one colon-terminated field for each element equal to
        // one of the first five listAvailablefields entries; other elements are skipped, and
        // non-String elements make the cast throw.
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
                buffer.append("file");
                buffer.append(":");
            }
        }
        // drop the trailing separator
        if (buffer.length() > 0) {
            // Removes the final colon, e.g. fields for name then version give Report:3; an empty
            // or fully unmatched list gives the empty string.
            buffer.delete(buffer.length() - 1, buffer.length());
        }
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    public String getDataName(final URI uri) {
        return decodeIfNeeded(uri).getDataName();
    }

    /**
     * @return String complete path
     */
    public String getCompleteFilePath(final URI uri) {
        return decodeIfNeeded(uri).getFilePath();
    }

    @Override
    public String getFilePath(final URI uri) {
        return getCompleteFilePath(uri);
    }

    /**
     * {@inheritDoc}
     */
    public String getDataVersion(final URI uri) {
        return decodeIfNeeded(uri).getVersion();
    }

    /**
     * {@inheritDoc}
     */
    public String getDataID(final URI uri) {
        return decodeIfNeeded(uri).getIdent();
    }



    /**
     * {@inheritDoc}
     */
    public String getDataInfo(final URI uri) {
        FileURIConfig config = (FileURIConfig) decode(uri);
        StringBuffer info = new StringBuffer();

        info.append("File");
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

    public String getDataDomain(final URI uri) {

        return "2D";

    }
    public String getAttKind(final URI uri) {

        return "";

    }

    /**
     * Decode any filename in the form "Filename#Revision@Ident.Extension"
     *
     * @throws NullPointerException - if argument is null
     */
    public static Properties decodeFileName(final String filename) {

        // split off extension
        String[] split = extractField(filename, '.', "");
        String extension = split[0];

        // split off ident
        split = extractField(split[1], '@', "Undefined");
        // Without an @ the ident is Undefined and the whole remainder is passed on, e.g.
        // Report.txt gives ident Undefined.
        String ident = split[0];

        // split off revision
        split = extractField(split[1], '#', "Default");
        // What remains before the last # is the name; without a # the version is Default and the
        // name is the whole remainder, so a.b.txt gives name a.b.
        String dataName = split[1];
        String version = split[0];


        Properties p = new Properties();

        p.setProperty("Version", version);
        p.setProperty("Ident", ident);
        p.setProperty("Name", dataName);
        p.setProperty("Extension", extension);

        return p;

    }

    static String[] extractField(String input, char separator, String defaultOutput) {
        // split off, if separator exists, else use defaultValue
        String[] result = new String[2];
        // lastIndexOf gives -1 when the separator is absent, which selects defaultOutput and
        // leaves the input whole; a trailing separator gives an empty field.
        int index = input.lastIndexOf(separator);
        result[0] = (index >= 0)
                ? input.substring(index + 1)
                : defaultOutput;
        result[1] = (index >= 0)
                ? input.substring(0, index)
                : input; // split off parts
        return result;
    }

    /**
     * Created on the first call and returned on every later one.
     */
    public static FileURIEncoder instance() {
        if (instance_ == null) {
            instance_ = new FileURIEncoder();
        }
        return instance_;
    }
}
