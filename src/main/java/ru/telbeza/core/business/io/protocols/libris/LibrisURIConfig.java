package ru.telbeza.core.business.io.protocols.libris;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.model.ModelI;

public final class LibrisURIConfig extends URIConfig implements FileURIConfigI {
        public static final String FILENAME_KEY = "File name";

        private String filename_;
        private String dirpath_;

        /**
         * Shared by every instance and iterated in insertion order: Version first, then Ident.
         */
        private static ArrayList KEY_LIST = new ArrayList();
        static {
            KEY_LIST.add("Version");
            KEY_LIST.add("Ident");
        }

        /**
         * Returns the keys of the header values for LIBRI samples.
         */
        public Iterator getKeys() {
            return  KEY_LIST.iterator();
        }    

        /**
         * Creates  URIConfig  with default values.
         */
        public LibrisURIConfig() {}

        /**
         * Creates  URIConfig  as a copy of the given one.
         */
        public LibrisURIConfig(LibrisURIConfig uriConfig) {
            super(uriConfig);
            setFileName(uriConfig.getFileName());
            setDirectoryPath(uriConfig.getDirectoryPath());
        }

        /**
         *  Sets the file name part of the URI in Libris protocol
         */
        public void setFileName(String filename) {
            filename_ = filename;
        }

    public void setDirectoryPath(String path) {
        dirpath_ = path;
    }
    
    /**
     * gets the file name part of the URI in Libris protocol
     */
    public String getFileName() {
            // if filename is not set we use our default
            return (filename_ == null ? getVersion() + '@' + getIdent() + "." + getFormat() : filename_);
        }

    public String getDirectoryPath() {
        return dirpath_;
    }

    public String getFilePath() {
        StringBuffer filepath = new StringBuffer();

        // Throws NullPointerException if no directory path has been set.
        if (dirpath_.endsWith(File.separator) || (filename_ != null && filename_.startsWith(File.separator))) {
            filepath.append(dirpath_);
            filepath.append(filename_);
        } else {
            filepath.append(dirpath_);
            filepath.append(File.separatorChar);
            filepath.append(filename_);
        }

        return filepath.toString();
    }

        /**
         * Gets the IO protocol for a LIBRISConfig.
         */
        public IOProtocol getProtocol() {
            return LibrisProtocol.instance();
        }

        /**
         * <p>Updates current LibrisURIConfig header values from a given model.</p>
         *
         */
        public void updateConfigFromModel(ModelI model) {
            if (model != null) {
                // Any non-null model must be a GeoData, or the cast throws ClassCastException.
                GeoData businessModel = (GeoData) model;
                setVersion(businessModel.getVersion());
                setIdent(businessModel.getIdent());
                String type = businessModel.getType();
                if (type != null) {
                    //in case type has changed or not
                    if (LibrisProtocol.instance().getSuitableFormats(type) != null)
                        setFormat(LibrisProtocol.instance().getSuitableFormats(type)[0]);
                    setType(type);
                }
                setDataName(businessModel.getDataName());
            }
    
        }

        public void updateConfigFromAnotherConfig(URIConfig config) {
            super.updateConfigFromAnotherConfig(config);
            // The base fields are updated first. A config of any other class passes that step and
            // then fails this cast.
            LibrisURIConfig other = (LibrisURIConfig) config;
            setDirectoryPath(other.getDirectoryPath());
            // Uses getFileName, so an unset name on the other config arrives here as the derived
            // default name.
            setFileName(other.getFileName());
        }
}
