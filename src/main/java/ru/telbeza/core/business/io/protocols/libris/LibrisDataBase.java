/*
 * Treats a directory tree as a Libris database: init fixes the root directory, and every listing,
 * path and URI built later is relative to it. getContents and getCompleteContents take the formats
 * that fit the requested business type and look for files with each format's extension under the
 * root. Each file name is decoded into properties and matched against the request, and each
 * matching file is scanned for its named elements. Each element becomes one URI, or one
 * description with that URI, the file's date and size. createURI goes the other way: it places a
 * data set in a per-format subdirectory, creates that directory if needed and encodes the config.
 */
package ru.telbeza.core.business.io.protocols.libris;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.GeoDataBase;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.toolkit.gct.scanner.FileScanner;
import ru.telbeza.toolkit.tools.files.DirectoryFilter;
import ru.telbeza.utils.Translator;

/**
 * Describe the database of Libris archive files.
 * 
 * 
 */
public final class LibrisDataBase extends GeoDataBase {

    /**
     * File scanner for the format being listed, recreated for each format; its element count and
     * names come from the most recent scan call.
     */
    private FileScanner scanner_ = null;

    /**
     * Root directory of the database, made canonical where possible; every path below is relative
     * to it.
     */
    private File root_;

    private static final String VERSION_IDENT_SEPARATOR = "@";

    /**
     * Keys of the description properties, computed once when the class loads and shared by every
     * instance.
     */
    private static final String[] FILTER_KEYS = StaticProperty.getKeysArray(LibrisDataDescription.PROPERTIES);

    private static final Logger LOGGER = Logger.getLogger(LibrisDataBase.class);

    @Override
    public Status init(DBConfig dbConfig) {
        // The location is used as given; if the canonical form cannot be resolved, the raw path is
        // kept and the problem is only logged, so this method returns success in both cases.
        String path = dbConfig.getLocation();
        File f = new File(path);
        try {
            root_ = f.getCanonicalFile();
        } catch (IOException e) {
            root_ = f;
            LOGGER.error("Cannot get the canonical path of : " + path + ".\n"
                    + "The location of the Libris database is set to this path.", e);
        }
        return Status.fromSuccess();
    }

    @Override
    public URIEncoderI getEncoder() {
        return LibrisURIEncoder.instance();
    }

    public String getPath() {
        return root_.getAbsolutePath();
    }

    @Override
    public String buildCommandArguments(URI[] inputURIs, int count, boolean isInCWD) {
        // Each argument is quoted and followed by a space, so file names with spaces stay single
        // arguments; for a.lhz and b.lfd in the working directory the result is "\"a.lhz\"
        // \"b.lfd\" ", trailing space included.
        StringBuffer buf = new StringBuffer();

        // Stops at whichever is smaller, count or the array length, so a count larger than the
        // array is harmless.
        for (int i = 0; i < count && i < inputURIs.length; i++) {
            URI uri = inputURIs[i];

            // Each URI is decoded by the encoder registered for it, not by the Libris encoder;
            // only configs that describe files add an argument, and other URIs are skipped
            // silently.
            URIConfig uriConfig = IOBuilder.instance().getURIEncoder(uri).decode(uri);
            if (uriConfig instanceof FileURIConfigI) {
                FileURIConfigI fileUriConfig = (FileURIConfigI) uriConfig;
                String fileArg;
                if (isInCWD) {
                    fileArg = fileUriConfig.getFileName();
                } else {
                    fileArg = fileUriConfig.getFilePath();
                }
                buf.append("\"").append(fileArg).append("\" ");
            }
        }
        return buf.toString();
    }

    @Override
    public List<URI> getContents(DBRequest request, Status status) {
        // With no business type all formats are wanted. With one, the type key is removed from the
        // request, so the later property match no longer tests it and the type is applied through
        // the choice of formats instead.
        String type = request.getBusinessType();
        if (type == null) {
            type = "TYPE_ALL";
        } else {
            request.removeProperty(LibrisDataDescription.DATA_TYPE_KEY);
        }
        IOFormat[] ioFormats = LibrisProtocol.instance().getSuitableFormats(type);
        List<URI> complete_list = new ArrayList<URI>();
        LibrisURIEncoder encoder = LibrisURIEncoder.instance();

        // When no format is registered for the type, the result is an empty list and the status is
        // left untouched.
        if (ioFormats == null) {
            return complete_list;
        }

        for (int i = 0; i < ioFormats.length; i++) {
            status.setShortMsg(Translator.translate("LISTING") + " " + ioFormats[i].getLabel() + " "
                    + Translator.translate("FILES"));
            // Progress is the share of formats already done: with six formats it is 0.5 when the
            // fourth starts, and it does not reach 1 inside the loop.
            float progress = (float) i / ioFormats.length;
            status.setProgress(progress);
            IOFormat ioFormat = ioFormats[i];

            List<URI> files = new ArrayList<URI>();
            String format = ioFormat.getName();
            // Selects files with the format's extension, for example ".lhz" for the lhz format.
            DirectoryFilter filter = new DirectoryFilter("." + format, true, 2);

            if (filter != null) {
                if (root_ != null) {
                    List files_list = filter.getContents(root_);

                    // Interruption is checked once per format, right after the directory listing;
                    // the URIs gathered for earlier formats are returned and the status is marked
                    // as interrupted.
                    if (Thread.currentThread().isInterrupted()) {
                        status.setFailureByInterruption();
                        return complete_list;
                    }
                    ListIterator list_it = null;
                    if (files_list != null) {
                        list_it = files_list.listIterator();
                    }
                    scanner_ = FileScanner.createInstance(format);
                    int fileIndex = -1;
                    while (list_it.hasNext()) {
                        fileIndex++;
                        File file = (File) list_it.next();
                        String filename;
                        // A file directly under the root is named by its bare name; deeper files
                        // keep the path after the root, leading separator included, so with root
                        // "/data/db" the file "/data/db/LHZ/x.lhz" gives "/LHZ/x.lhz".
                        if (getPath().equals(file.getParent())) {
                            filename = file.getName();
                        } else {
                            filename = file.getPath().replaceFirst(Pattern.quote(getPath()), "");
                        }
                        // The file name carries the properties, such as version and ident, that
                        // the request is matched against.
                        Properties p = encoder.decodeFileName(filename, ioFormat.getBusinessType());

                        /* If the file matches the DB request, continue */
                        if (request.matchProperties(p)) {
                            // The scan must come before the two reads below, which return the
                            // results of this file only.
                            scanner_.scan(file);
                            int nbNames = scanner_.getNbElements();
                            String[] names = scanner_.getElementsName();

                            // Each element named in the file yields its own URI, and all of them
                            // share the file name, type and format.
                            for (int j = 0; j < nbNames; j++) {
                                LibrisURIConfig config = (LibrisURIConfig) createURIConfig();
                                config.setFileName(filename);
                                config.setDataName(names[j]);
                                config.setType(ioFormat.getBusinessType());
                                config.setFormat(ioFormat);
                                files.add(encoder.encode(config));
                            }
                        }
                    }
                    complete_list.addAll(files);
                }
            }

        }
        status.setSuccess(true);
        return complete_list;
    }

    @Override
    public List<DataDescription> getCompleteContents(DBRequest request, Status status) {
        String type = request.getBusinessType();
        if (type == null) {
            type = "TYPE_ALL";
        } else {
            // As in getContents, an explicit type is served by the choice of formats, so its key
            // is taken out of the request before matching.
            request.removeProperty(LibrisDataDescription.DATA_TYPE_KEY);
        }
        IOFormat[] ioFormats = LibrisProtocol.instance().getSuitableFormats(type);
        List<DataDescription> complete_list = new ArrayList<DataDescription>();
        LibrisURIEncoder encoder = LibrisURIEncoder.instance();

        if (ioFormats == null) {
            // Unlike getContents, an unknown type leaves an explanatory message in the status
            // before the empty list is returned.
            status
                    .setShortMsg(Translator.translate("NO_REGISTERED_FORMATS_FOR_THE_TYPE_OF_DATA") + " : " + type);
            return complete_list;
        }

        for (int i = 0; i < ioFormats.length; i++) {
            status.setShortMsg(Translator.translate("LISTING") + " " + ioFormats[i].getLabel() + " "
                    + Translator.translate("FILES"));
            float progress = (float) i / ioFormats.length;
            status.setProgress(progress);
            IOFormat ioFormat = ioFormats[i];

            List<DataDescription> files = new ArrayList<DataDescription>();
            String format = ioFormat.getName();
            DirectoryFilter filter = new DirectoryFilter("." + format, true, 2);

            if (filter != null) {
                if (root_ != null) {
                    List files_list = filter.getContents(root_);

                    if (Thread.currentThread().isInterrupted()) {
                        status.setFailureByInterruption();
                        return complete_list;
                    }
                    ListIterator list_it = files_list.listIterator();
                    scanner_ = FileScanner.createInstance(format);
                    int fileIndex = -1;
                    while (list_it.hasNext()) {
                        fileIndex++;
                        File file = (File) list_it.next();
                        String filename;
                        if (getPath().equals(file.getParent())) {
                            filename = file.getName();
                        } else {
                            // Here the leading separator left by removing the root is stripped as
                            // well, so "/data/db/LHZ/x.lhz" under root "/data/db" is named
                            // "LHZ/x.lhz".
                            filename = file.getPath().replaceFirst(Pattern.quote(getPath()), "");
                            if (filename.startsWith("" + File.separatorChar)) {
                                filename = filename.substring(1, filename.length());
                            }
                        }
                        Properties p = encoder.decodeFileName(filename, ioFormat.getBusinessType());

                        /* If the file matches the DB request, continue */
                        if (request.matchProperties(p)) {
                            scanner_.scan(file);
                            int nbNames = scanner_.getNbElements();
                            String[] names = scanner_.getElementsName();

                            for (int j = 0; j < nbNames; j++) {
                                LibrisURIConfig config = (LibrisURIConfig) createURIConfig();
                                config.setFileName(filename);
                                config.setDataName(names[j]);
                                config.setType(ioFormat.getBusinessType());
                                config.setFormat(ioFormat);
                                URI uri = encoder.encode(config);
                                LibrisDataDescription dataDesc = new LibrisDataDescription();
                                // Version and ident come from the properties decoded from the file
                                // name, not from the file's contents.
                                dataDesc.setVersion(p.getProperty("Version"));
                                dataDesc.setIdent(p.getProperty("Ident"));
                                dataDesc.setDataName(names[j]);
                                dataDesc.setURI(uri);
                                dataDesc.setProperty(LibrisDataDescription.DATA_TYPE_KEY, config.getType());
                                dataDesc.setProperty(LibrisDataDescription.FILE_NAME_KEY, filename);
                                dataDesc.setModificationDate(new GDate(file.lastModified()));
                                dataDesc.setSize(file.length());
                                files.add(dataDesc);
                            }
                        }
                    }
                    complete_list.addAll(files);
                }
            }

        }

        // The request filters the complete list a second time, after all formats have been listed,
        // so its filter applies to the finished descriptions.
        complete_list = request.filterConfigs(complete_list);

        status.setSuccess(true);
        return complete_list;
    }

    @Override
    public IOProtocol getProtocol() {
        return LibrisProtocol.instance();
    }

    @Override
    public URI createURI(URIConfig config) {
        URIEncoderI encoder = getEncoder();

        LibrisURIConfig uriConfig = (LibrisURIConfig) config;
        String filename = uriConfig.getFileName();
        String sep = "";
        // subDir always starts with a separator unless the root path already ends with one, so
        // getPath() + filename joins to a valid path.
        if (!getPath().endsWith(File.separator)) {
            sep = File.separator;
        }
        // Each format has its own subdirectory, named after the upper-cased format name, for
        // example "/LHZ".
        String subDir = sep + config.getFormat().getName().toUpperCase();
        if (filename == null) {
            filename = subDir + File.separator + config.getVersion() + VERSION_IDENT_SEPARATOR + config.getIdent()
                    + '.' + config.getFormat().getName();
            uriConfig.setFileName(filename);
        } else {
            // A bare name such as "x.lhz" becomes "/LHZ/x.lhz". A name in another directory, such
            // as "/OTHER/x.lhz", is moved to "/LHZ/x.lhz". A name already under "/LHZ" is kept.
            // Each change is written back to the config.
            int pos = filename.lastIndexOf(File.separatorChar);
            if (pos < 0) {
                filename = subDir + File.separator + filename;
                uriConfig.setFileName(filename);
            } else if (!filename.substring(0, pos).equals(subDir)) {
                filename = subDir + File.separator + filename.substring(pos + 1);
                uriConfig.setFileName(filename);
            }
        }

        // si besoin cree le repertoire qui devra contenir les resultats
        String savePath = getPath() + filename;
        // Only the last directory level is created, so the root itself must already exist.
        File dirSave = new File(savePath).getParentFile();
        if (!dirSave.exists()) {
            dirSave.mkdir();
        }

        uriConfig.setDirectoryPath(getPath());

        return encoder.encode(uriConfig);
    }

    @Override
    public URIConfig createURIConfig() {
        LibrisURIConfig result = new LibrisURIConfig();
        // Every new config points at this database's root, which getContents relies on when it
        // fills in only the file name.
        result.setDirectoryPath(getPath());
        return result;
    }

    @Override
    public String getLocation() {
        return getPath();
    }

    @Override
    public void updateDataBaseFromDBConfig(DBConfig dbConfig) {
        // The root is cleared before init sets it again from the new configuration.
        root_ = null;
        init(dbConfig);
    }

    @Override
    public ResourceInfo getResourceInfo(URIConfig uriConfig) {
        LibrisURIConfig luc = (LibrisURIConfig) uriConfig;
        LibrisDataDescription result = new LibrisDataDescription();
        result.setExistData(true);

        // does the file exist?
        File f = new File(luc.getFilePath());
        // When the file is missing, the existence flag is cleared and the date, permissions and
        // size below are read from its parent directory instead.
        if (!f.exists()) {
            result.setExistData(false);
            f = f.getParentFile();
        }

        result.setDataName(uriConfig.getDataName());
        result.setVersion(uriConfig.getVersion());
        result.setIdent(uriConfig.getIdent());

        IOFormat format = (IOFormat) uriConfig.getProperty("Format");
        String businessType = null;

        // if a format was specified,
        if (format != null) {
            // set the URI
            result.setURI(LibrisURIEncoder.instance().encode(uriConfig));
            businessType = format.getBusinessType();
        }
        result.setProperty(LibrisDataDescription.DATA_TYPE_KEY, businessType);

        // filename
        result.setProperty(LibrisDataDescription.FILE_NAME_KEY, luc.getFileName());

        // modificationDate:
        Date date = new Date(f.lastModified());
        result.setProperty("Modification Date", date.toString());

        // readAuthorization:
        boolean read = f.canRead();
        boolean write = f.canWrite();
        // Each authorization is a status whose success flag is the file's read or write
        // permission.
        Status status = Status.fromError("");
        status.setSuccess(read);
        result.setReadAuthorization(status);

        // writeAuthorization:
        status = Status.fromError("");
        status.setSuccess(write);
        result.setWriteAuthorization(status);

        result.setProperty("Size", Long.valueOf(f.length()));

        return result;

    }

    @Override
    public String[] getFilterKeys() {
        return FILTER_KEYS;
    }

    @Override
    public URIConfig createLocalURIConfig(URIConfig configSource, ResourceInfo infoSource) {
        // The base class builds the local config; when the source is a Libris config, its
        // directory and file name are copied over, so the local config points at the same file.
        LibrisURIConfig configDestination = (LibrisURIConfig) super.createLocalURIConfig(configSource, infoSource);
        if (configSource instanceof LibrisURIConfig) {
            configDestination.setDirectoryPath(((LibrisURIConfig) configSource).getDirectoryPath());
            configDestination.setFileName(((LibrisURIConfig) configSource).getFileName());
        }
        return configDestination;
    }

}
