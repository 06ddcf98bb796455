/*
 * Fills FileInfo from java.io.File queries alone, with no owner, group or mode data. It exposes
 * path, type, visibility, size and modification time as a StaticConfig with matching property
 * types.
 */
package ru.telbeza.core.business.io.protocols.file.attr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

public class JavaFileInfoProvider implements FileInfoProviderI {

    public FileInfo getFileInfo(final File file) {
        final FileInfo info = new FileInfo();
        info.canRead = file.canRead();
        info.canWrite = file.canWrite();

        info.isHidden = file.isHidden();
        // File.lastModified is already in milliseconds and, like length, is 0 for a missing file.
        info.lastModified = file.lastModified();
        info.length = file.length();
        info.path = file.getPath();

        // A path that is neither a directory nor a regular file, including one that does not
        // exist, gets Unknown.
        if (file.isDirectory()) {
            info.fileType = FileType.Directory;
        } else if (file.isFile()) {
            info.fileType = FileType.RegularFile;
        } else {
            info.fileType = FileType.Unknown;
        }

        return info;
    }

    public List<String> getUserFriendlyProperties() {
        // Four attributes are listed; Visibility is in the config and has a type but is not listed
        // here.
        final ArrayList<String> list = new ArrayList<String>(3);
        list.add(FileInfo.ATTR_PATH);
        list.add(FileInfo.ATTR_LENGTH);
        list.add(FileInfo.ATTR_LAST_MODIFIED);
        list.add(FileInfo.ATTR_TYPE);

        return list;
    }

    public ConfigI getAsConfig(final FileInfo info) {
        final StaticConfig map = new StaticConfig();
        map.setProperty(FileInfo.ATTR_PATH, info.path, PropertyTypes.PATH);
        // The FileType enum value itself is stored, tagged as STRING.
        map.setProperty(FileInfo.ATTR_TYPE, info.fileType, PropertyTypes.STRING);
        map.setProperty(FileInfo.ATTR_VISIBILITY, info.isHidden ? FileInfo.VISIBILITY_HIDDEN : FileInfo.VISIBILITY_VISIBLE, PropertyTypes.STRING);
        map.setProperty(FileInfo.ATTR_LENGTH, Long.valueOf(info.length), PropertyTypes.BYTES_QUANTITY);
        // GDate is built from the millisecond timestamp held in FileInfo.
        map.setProperty(FileInfo.ATTR_LAST_MODIFIED, new GDate(info.lastModified), PropertyTypes.DATE);
        return map;
    }

    public PropertyType getPropertyType(final String property) {
        // Any name other than the five config keys, null included, returns null.
        PropertyType r = null;
        if (FileInfo.ATTR_PATH.equals(property)) {
            r = PropertyTypes.PATH;
        } else if (FileInfo.ATTR_TYPE.equals(property)) {
            r = PropertyTypes.STRING;
        } else if (FileInfo.ATTR_VISIBILITY.equals(property)) {
            r = PropertyTypes.STRING;
        } else if (FileInfo.ATTR_LENGTH.equals(property)) {
            r = PropertyTypes.BYTES_QUANTITY;
        } else if (FileInfo.ATTR_LAST_MODIFIED.equals(property)) {
            r = PropertyTypes.DATE;
        }
        return r;
    }
}
