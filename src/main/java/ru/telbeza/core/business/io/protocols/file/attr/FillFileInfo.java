/*
 * Reads unix file attributes through java.nio into a PosixFileInfo, and maps numeric user and
 * group ids to names by running getent in a shell. fillFileInfo checks for a symbolic link first,
 * then for existence, then reads the unix:* attribute map and converts each value from its string
 * form. Name lookups go through execCommand, which returns the first line of the command's output.
 */
package ru.telbeza.core.business.io.protocols.file.attr;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Fills {@link PosixFileInfo} instances from unix file attributes and
 * resolves user and group names.
 */

public class FillFileInfo {
    /**
     * returns the user name of the file by id user
     *
     * @param idUser
     * @return String user name
     */
    public static String resolveUser(int idUser) {
        // getent prints colon-separated fields and cut keeps the first one, the name; an id with
        // no entry prints nothing, so readLine gives null.
        final String[] command = {"/bin/bash", "-c", "/usr/bin/getent passwd " + idUser + " | cut -d ':' -f1"};
        return execCommand(command);
    }

    /**
     * returns the group name of the file by id group
     *
     * @param idGroup
     * @return String group name
     */
    public static String resolveGroup(int idGroup) {
        final String[] command = {"/bin/bash", "-c", "/usr/bin/getent group " + idGroup + " | cut -d ':' -f1"};
        return execCommand(command);
    }

    /**
     * File info fill
     *
     * @param posixFileInfo
     * @param pathFile
     */
    public static void fillFileInfo(PosixFileInfo posixFileInfo, String pathFile) {
        final Path path = new File(pathFile).toPath();

        // Files.isSymbolicLink does not follow the link, so a link returns here with only its type
        // set; owner, mode, size and time keep their defaults.
        boolean isSymbolicLink = Files.isSymbolicLink(path);
        if (isSymbolicLink) {
            posixFileInfo.fileType = FileType.SymbolicLink;
            return;
        }

        boolean isExists = Files.exists(path);
        if (isExists) {
            try {
                // A missing key or an unsupported view ends in the catch, and any fields set
                // before the failure keep their values.
                Map<String, Object> map = Files.readAttributes(path, "unix:*");

                posixFileInfo.ownerUid = Integer.valueOf(map.get("uid").toString());
                posixFileInfo.ownerGid = Integer.valueOf(map.get("gid").toString());
                posixFileInfo.accessModeBits = Integer.valueOf(map.get("mode").toString());
                posixFileInfo.length = Long.valueOf(map.get("size").toString());
                posixFileInfo.fileType = getFileType(map);
                // lastModifiedTime is a FileTime whose string form is an ISO instant; it is stored
                // here in seconds, not milliseconds.
                posixFileInfo.lastModified = getLastModified(String.valueOf(map.get("lastModifiedTime")));

            } catch (Exception e) {
                Logger.getLogger(FillFileInfo.class).error("Failed FillFileInfo.fillFileInfo for file = " + pathFile);
            }
        } else {
            // A path that does not exist gets only the type Unknown.
            posixFileInfo.fileType = FileType.Unknown;
        }


    }

    private static FileType getFileType(Map<String, Object> map) {

        // Only regular files and directories are told apart; sockets, FIFOs and devices map to
        // Unknown.
        if (Boolean.parseBoolean(map.get("isRegularFile").toString())) {
            return FileType.RegularFile;
        }

        if (Boolean.parseBoolean(map.get("isDirectory").toString())) {
            return FileType.Directory;
        }

        return FileType.Unknown;
    }

    /**
     * Parses an ISO instant string.
     *
     * @param dateString
     * @return seconds since the epoch
     */
    static long getLastModified(String dateString) {
        // ISO_INSTANT needs a zone to yield a ZonedDateTime; the zone does not change the epoch
        // value, and toEpochSecond drops any fraction of a second.
        DateTimeFormatter f = DateTimeFormatter.ISO_INSTANT.withZone(ZoneId.systemDefault());
        ZonedDateTime zdt = ZonedDateTime.parse(dateString, f);
        return zdt.toEpochSecond();
    }

    public static String execCommand(String[] command) {
        String result = "";
        Runtime run = Runtime.getRuntime();
        Process pr = null;
        try {
            pr = run.exec(command);

            InputStream in = pr.getInputStream();
            BufferedReader read = new BufferedReader(new InputStreamReader(in));
            // Only the first output line is kept; on an IOException the result stays the empty
            // string.
            result = read.readLine();
        } catch (IOException exception) {
            Logger.getLogger(FillFileInfo.class).error("Failed execCommand command = " + command[2]);
        }

        return result;
    }
}
