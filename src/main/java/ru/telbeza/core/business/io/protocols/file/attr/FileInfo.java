/*
 * Holds one file's attributes as filled by a FileInfoProviderI, together with the attribute names
 * the providers use as config keys and the visibility values they store.
 */
package ru.telbeza.core.business.io.protocols.file.attr;

public class FileInfo {

    public static final String ATTR_PATH = "Path";
    public static final String ATTR_TYPE = "File Type";
    public static final String ATTR_CAN_READ = "Can Read";
    public static final String ATTR_CAN_WRITE = "Can Write";
    public static final String ATTR_IS_ABSOLUTE = "Is Absolute";
    public static final String ATTR_VISIBILITY = "Visibility";
    public static final String ATTR_LENGTH = "Size";

    public static final String ATTR_LAST_MODIFIED = "Modification Date";

    public static final String VISIBILITY_HIDDEN = "Hidden";
    public static final String VISIBILITY_VISIBLE = "Visible";
    public static final String VISIBILITY_EITHER = "All";

    public String path;
    public FileType fileType;

    public boolean canRead;
    public boolean canWrite;
    public boolean isHidden;
    public long length;
    /**
     * Milliseconds since the epoch as set by both providers; it stays 0 when the value is not
     * filled.
     */
    public long lastModified;

}
