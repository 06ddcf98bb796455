package ru.telbeza.core.business.io.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;

/**
 * File and stream helpers of the file protocol (copies, deletion, links), over commons-io.
 */
public final class FileUtils
{
    private FileUtils()
    {
    }

    /**
     * Copies a file; the parent directories of the destination are created.
     * @param preserveFileDate true to give the copy the date of the source
     */
    public static void copyFile(File source, File dest, boolean preserveFileDate) throws IOException
    {
        org.apache.commons.io.FileUtils.copyFile(source, dest, preserveFileDate);
    }

    /**
     * Copies a directory and its whole content into <code>dest</code> (created if needed).
     * @param preserveFileDate true to give the copies the dates of the sources
     */
    public static void copyDirectory(File source, File dest, boolean preserveFileDate) throws IOException
    {
        org.apache.commons.io.FileUtils.copyDirectory(source, dest, preserveFileDate);
    }

    /**
     * Copies a stream into another one; neither is closed.
     * @return the number of bytes copied
     */
    public static long copyLarge(InputStream input, OutputStream output) throws IOException
    {
        // The count is a long, so copies above 2 GB are not truncated.
        return IOUtils.copyLarge(input, output);
    }

    /**
     * Copies a stream into another one, then closes both.
     * @return the number of bytes copied
     */
    public static long copy(InputStream input, OutputStream output) throws IOException
    {
        // Both arguments become resources, so both close even when the copy throws; output closes
        // before input.
        try (InputStream in = input; OutputStream out = output)
        {
            return IOUtils.copyLarge(in, out);
        }
    }

    /**
     * Deletes a file, or a directory with all its content. A symbolic link is deleted as a link: what it points to
     * is kept.
     */
    public static void recursiveDelete(File file) throws IOException
    {
        org.apache.commons.io.FileUtils.forceDelete(file);
    }

    /**
     * @return true if the file is a symbolic link
     */
    public static boolean isSymLink(File file)
    {
        return Files.isSymbolicLink(file.toPath());
    }

    /**
     * @return the extension of a file name or path, without the dot; null if it has none
     */
    public static String getExtension(String path)
    {
        int dot = path.lastIndexOf('.');
        // A dot before the last separator belongs to a directory: "a.b/c" has none. Both '/' and
        // the platform separator are checked, so either path form works. A trailing dot gives an
        // empty string, not null.
        if (dot < 0 || dot < path.lastIndexOf('/') || dot < path.lastIndexOf(File.separatorChar))
            return null;
        return path.substring(dot + 1);
    }

    /**
     * @return the first line of a text file, null if the file is empty
     */
    public static String loadFirstLine(File file) throws IOException
    {
        // Decoded with the platform default charset; readLine gives null on an empty file.
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), Charset.defaultCharset()))
        {
            return reader.readLine();
        }
    }
}
