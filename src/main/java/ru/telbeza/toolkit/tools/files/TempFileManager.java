package ru.telbeza.toolkit.tools.files;

import java.io.File;
import java.io.IOException;

/**
 * Creates temporary files in the system's temporary directory; they are deleted when the
 * program ends.
 */
public final class TempFileManager {

    private TempFileManager() {
    }

    /**
     * Creates a new empty file whose name is made of the prefix, a unique number and the suffix.
     *
     * @param prefix the start of the name, at least three characters long
     * @param suffix the end of the name; ".tmp" when null
     * @return the new file
     * @throws IOException when the file cannot be created
     */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        // A prefix shorter than three characters makes File.createTempFile throw
        // IllegalArgumentException.
        File file = File.createTempFile(prefix, suffix);
        // The file is deleted only when the virtual machine exits normally, not when it stops
        // being used.
        file.deleteOnExit();
        return file;
    }
}
