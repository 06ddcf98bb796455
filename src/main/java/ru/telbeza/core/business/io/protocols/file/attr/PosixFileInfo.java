package ru.telbeza.core.business.io.protocols.file.attr;

/**
 * Represents the extended attributes of a file living under a POSIX-compatible operating system.
 */
public class PosixFileInfo extends FileInfo {

    /**
     * The name of the file owner id. Value type is java.lang.Integer.
     */
    public static final String ATTR_OWNER_UID = "Owner UID";
    /**
     * The name of the file owner's login name. Value type is java.lang.String.
     */
    public static final String ATTR_OWNER = "Owner";
    /**
     * The name of the file owner's group name. Value type is java.lang.String.
     */
    public static final String ATTR_GROUP = "Group Ownership";
    /**
     * The name of the file's access mode bitmask. Value type is java.lang.Integer.
     */
    public static final String ATTR_ACCESS_MODE_BITS = "Access Mode Bitmask";
    /**
     * The name of the file's access mode. Value type is java.lang.String.
     */
    public static final String ATTR_ACCESS_MODE = "Access Mode";
    /**
     * The name of the link target. Value type is java.lang.String.
     */
    public static final String ATTR_LINK_TARGET = "Link Target";

    /**
     * The file owner's uid.
     */
    public int ownerUid;
    /**
     * The file owner group's gid.
     */
    public int ownerGid;
    /**
     * A bitmask representing the file's access mode modeled after chmod(2).
     */
    public int accessModeBits;
    /**
     * Additional information about the file type.
     */
    public String typeInfo;

    /**
     * Resolved on every call through a cached lookup that may run an external command.
     */
    public String getOwner() {
        return PosixFileInfoProvider.getUser(ownerUid);
    }

    public String getGroup() {
        return PosixFileInfoProvider.getGroup(ownerGid);
    }

    public String getAccessModeString() {
        // Uses only the low nine permission bits. For example, mode 0x1ED (octal 755) gives
        // "rwxr-xr-x".
        final char[] mode = new char[9];
        int bits = accessModeBits;
        mode[0] = ((bits & 0x100) == 0) ? '-' : 'r';
        mode[1] = ((bits & 0x080) == 0) ? '-' : 'w';
        mode[2] = ((bits & 0x040) == 0) ? '-' : 'x';
        mode[3] = ((bits & 0x020) == 0) ? '-' : 'r';
        mode[4] = ((bits & 0x010) == 0) ? '-' : 'w';
        mode[5] = ((bits & 0x008) == 0) ? '-' : 'x';
        mode[6] = ((bits & 0x004) == 0) ? '-' : 'r';
        mode[7] = ((bits & 0x002) == 0) ? '-' : 'w';
        mode[8] = ((bits & 0x001) == 0) ? '-' : 'x';
        return new String(mode);

    }

}
