package ru.telbeza.toolkit.tools.files;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the files of a directory whose names end with an extension, looking into the
 * subdirectories too when asked, down to a given depth.
 */
public class DirectoryFilter implements FileFilter {

    private final String extension_;

    private final boolean recursive_;

    private final int maxDepth_;

    /**
     * @param extension the end of the accepted file names, such as ".lhz"; the case is ignored
     * @param recursive true to look into the subdirectories
     * @param maxDepth the number of directory levels looked at when recursive: 1 is the directory
     *            itself, 2 adds its subdirectories, and so on
     */
    public DirectoryFilter(String extension, boolean recursive, int maxDepth) {
        // The extension and the file names are both lowercased, so ".LHZ" matches ".lhz". The
        // extension must not be null.
        extension_ = extension.toLowerCase();
        recursive_ = recursive;
        maxDepth_ = maxDepth;
    }

    /**
     * @return true for a plain file whose name ends with the extension
     */
    @Override
    public boolean accept(File file) {
        // isFile excludes directories, so a directory named like "x.lhz" is never accepted.
        return file.isFile() && file.getName().toLowerCase().endsWith(extension_);
    }

    /**
     * @return the accepted files under the directory, each directory's files sorted by name
     *         before those of its subdirectories; empty when it is not a readable directory
     */
    public List<File> getContents(File directory) {
        List<File> result = new ArrayList<File>();
        // The starting directory counts as depth 1.
        collect(directory, 1, result);
        return result;
    }

    private void collect(File directory, int depth, List<File> result) {
        File[] files = directory.listFiles();
        // listFiles gives null for a non-directory or on an I/O error, and that level then adds
        // nothing.
        if (files == null) {
            return;
        }
        // Sorting by path gives a stable order from run to run.
        Arrays.sort(files);
        List<File> subDirectories = new ArrayList<File>();
        for (File f : files) {
            if (f.isDirectory()) {
                subDirectories.add(f);
            } else if (accept(f)) {
                result.add(f);
            }
        }
        // For example, with maxDepth 2 the result holds the directory's files, then those of its
        // direct subdirectories. maxDepth 1 or less, or recursive false, stays in the directory
        // itself.
        if (recursive_ && depth < maxDepth_) {
            for (File d : subDirectories) {
                collect(d, depth + 1, result);
            }
        }
    }
}
