/*
 * Builds PosixFileInfo records through FillFileInfo and exposes them as a StaticConfig, including
 * owner, group, access mode and symbolic link target. User and group names are resolved by id
 * through FillFileInfo and kept in two static maps shared by all instances, which init creates on
 * first construction. The static lookups, init and, when enabled, each attribute read all lock the
 * class object, so they never run at the same time.
 */
package ru.telbeza.core.business.io.protocols.file.attr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

public class PosixFileInfoProvider implements FileInfoProviderI {

    /**
     * Filled lazily by getUser and getGroup; both maps are null until init runs, so getOwner or
     * getGroup on a PosixFileInfo needs a provider constructed first.
     */
    private static Map<Integer, String> USERS;
    private static Map<Integer, String> GROUPS;

    /**
     * Whether file info lookups are serialized; enabled unless the system property is set to something other than "true".
     */
    private static final boolean SYNC_JNI = "true".equals(System.getProperty("gaia.io.posix_file_info_provider.sync_jni", "true"));

    /**
     * The null check keeps the existing caches when init is called again.
     */
    public synchronized static void init() {
        if (USERS == null) {
            USERS = new HashMap<Integer, String>();
            GROUPS = new HashMap<Integer, String>();
        }
    }

    public PosixFileInfoProvider() {
        if (USERS == null) {
            init();
        }
    }

    /**
     * {@inheritDoc}
     */
    public PosixFileInfo getFileInfo(final File file) {
        PosixFileInfo info = new PosixFileInfo();
        info.path = file.getPath();

        // Locking on the class object makes attribute reads also wait for any user or group lookup
        // in progress.
        if (SYNC_JNI) {
            synchronized (PosixFileInfoProvider.class) {
                FillFileInfo.fillFileInfo(info, info.path);
            }
        } else {
            FillFileInfo.fillFileInfo(info, info.path);
        }
        // FillFileInfo stores seconds, and scaling gives the milliseconds FileInfo holds, e.g.
        // 1700000000 becomes 1700000000000; for links and missing files the value stays 0.
        info.lastModified *= 1000L;

        // files whose name starts with a dot are treated as hidden
        info.isHidden = file.getName().startsWith(".");
        return info;
    }

    public List<String> getUserFriendlyProperties() {
        final ArrayList<String> list = new ArrayList<String>(3);
        list.add(FileInfo.ATTR_PATH);
        list.add(FileInfo.ATTR_LENGTH);
        list.add(FileInfo.ATTR_LAST_MODIFIED);
        list.add(FileInfo.ATTR_TYPE);
        list.add(PosixFileInfo.ATTR_OWNER);
        list.add(PosixFileInfo.ATTR_GROUP);
        list.add(PosixFileInfo.ATTR_ACCESS_MODE);
        list.add(PosixFileInfo.ATTR_LINK_TARGET);

        return list;
    }

    /**
     * On a cache miss the name is resolved by running an external command; a null result is stored
     * but reads back as a miss, so that uid is resolved again on the next call.
     */
    public synchronized static String getUser(final int uid) {
        String layer = USERS.get(uid);
        if (layer == null) {
            layer = FillFileInfo.resolveUser(uid);
            USERS.put(uid, layer);
        }

        return layer;
    }

    public synchronized static String getGroup(final int gid) {
        String layer = GROUPS.get(gid);
        if (layer == null) {
            layer = FillFileInfo.resolveGroup(gid);
            GROUPS.put(gid, layer);
        }

        return layer;
    }

    public ConfigI getAsConfig(final FileInfo info) {
        StaticConfig map = new StaticConfig();
        // The cast requires a PosixFileInfo, such as one returned by getFileInfo of this class.
        PosixFileInfo pinfo = (PosixFileInfo) info;

        map.setProperty(FileInfo.ATTR_PATH, info.path, PropertyTypes.PATH);
        map.setProperty(FileInfo.ATTR_TYPE, info.fileType, PropertyTypes.STRING);
        map.setProperty(FileInfo.ATTR_VISIBILITY, info.isHidden ? FileInfo.VISIBILITY_HIDDEN : FileInfo.VISIBILITY_VISIBLE, PropertyTypes.STRING);
        map.setProperty(FileInfo.ATTR_LENGTH, Long.valueOf(info.length), PropertyTypes.BYTES_QUANTITY);
        map.setProperty(FileInfo.ATTR_LAST_MODIFIED, new GDate(info.lastModified), PropertyTypes.DATE);

        // getOwner and getGroup go through the shared caches, so the first config for a new uid or
        // gid runs a lookup command.
        map.setProperty(PosixFileInfo.ATTR_OWNER, pinfo.getOwner(), PropertyTypes.STRING);
        map.setProperty(PosixFileInfo.ATTR_GROUP, pinfo.getGroup(), PropertyTypes.STRING);
        map.setProperty(PosixFileInfo.ATTR_ACCESS_MODE, pinfo.getAccessModeString(), PropertyTypes.STRING);

        // Only symbolic links get a Link Target entry; every other type skips it.
        switch (pinfo.fileType) {
            case SymbolicLink: {
                String text;
                try {
                    // a link whose canonical file is its own location has no valid target
                    final File f = new File(pinfo.path);
                    // The parent is canonicalized but the name is kept, which gives where the link
                    // itself lives, while canonicalizing the whole path follows the link; e.g.
                    // /tmp/l pointing to /data/x gives /data/x, which differs, so the target is
                    // described.
                    final File parent = f.getParentFile().getCanonicalFile();
                    final File canonFile = f.getCanonicalFile();
                    final File newCanonFile = new File(parent, f.getName());
                    if (canonFile.equals(newCanonFile)) {
                        text = "Invalid link target";
                    } else {
                        // The target is read with this same provider, giving text such as /data/x
                        // [RegularFile].
                        final PosixFileInfo targetInfo = getFileInfo(canonFile);
                        text = targetInfo.path + " [" + targetInfo.fileType.name() + "]";
                    }
                } catch (IOException e) {
                    // An I/O failure during canonicalization is reported in the text rather than
                    // thrown.
                    text = "Invalid link target: " + e.getMessage();
                }
                map.setProperty(PosixFileInfo.ATTR_LINK_TARGET, text);
                break;
            }
            default:
                break;
        }

        return map;
    }

    public PropertyType getPropertyType(final String property) {
        // Any name outside the nine known attributes returns null.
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
            // Reported as DATE, matching the value stored by getAsConfig.
            r = PropertyTypes.DATE;
        } else if (PosixFileInfo.ATTR_OWNER.equals(property)) {
            r = PropertyTypes.STRING;
        } else if (PosixFileInfo.ATTR_GROUP.equals(property)) {
            r = PropertyTypes.STRING;
        } else if (PosixFileInfo.ATTR_ACCESS_MODE.equals(property)) {
            r = PropertyTypes.STRING;
        } else if (PosixFileInfo.ATTR_LINK_TARGET.equals(property)) {
            r = PropertyTypes.STRING;
        }
        return r;

    }

}
