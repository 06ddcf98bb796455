/*
 * Finds a platform-specific native library file in the directories listed by the gaia.jnilibpath
 * system property and loads it by absolute path. The file name joins the library name, the first
 * word of os.name and os.arch with underscores, then adds ".jnilib". For example, "foo" with
 * os.name "Mac OS X" and os.arch "x86_64" gives "foo_Mac_x86_64.jnilib". Every failure surfaces as
 * UnsatisfiedLinkError.
 */
package ru.telbeza.core.foundation.common;

import java.io.File;

import org.apache.log4j.Logger;

public class GaiaNativeLoader {
    private static final Logger LOGGER = Logger.getLogger(GaiaNativeLoader.class);

    private static final String SYS_PTY_NAME    = "gaia.jnilibpath";
    private static final String EXT             = ".jnilib";

    /**
     * Loads the specified native library.
     *
     * @param libName       the platform-independent name of the library.
     *
     * For example, if "NativeLoadTest.jnilib" is desired in the argument
     * for System.loadLibrary(arg), then "NativeLoadTest" would be 'libName'.
     *
     * NOTE:   libName does not require any extension
     */
    public static void loadLibrary (String libName) {
        String path = getJniLibFile(libName);

        LOGGER.info("Found library file: '" + path + "'");

        // System.load needs an absolute path, which getJniLibFile returns.
        System.load(path);
    }

    private static String getJniLibFile (String libName) {
        String paths = System.getProperty(SYS_PTY_NAME);

        if (paths == null) {
            LOGGER.error("The '" + SYS_PTY_NAME + "' system property is not set. Cannot load Gaia native libraries.");
            throw new UnsatisfiedLinkError("The '" + SYS_PTY_NAME + "' system property is not set.");
        }

        // Directories are split on the platform path separator, ':' or ';'.
        String[] dirs = paths.split(File.pathSeparator);
        String osName = System.getProperty("os.name", "Unknown");
        int spacePos = osName.indexOf(' ');
        
        // Testing spacePos > 0 keeps the whole name when it has no space or starts with one.
        if (spacePos > 0) {
            osName = osName.substring(0, spacePos);
        }

        String osArch = System.getProperty("os.arch", "Unknown");
        String fileName = libName + '_' + osName + '_' + osArch + EXT;

        // The first directory holding the file wins; a matching but unreadable file aborts the
        // search at once instead of trying later directories.
        for (String dir : dirs) {
            File file = new File(dir, fileName);

            if (file.exists()) {
                if (file.canRead()) {
                    return file.getAbsolutePath();
                } else {
                    throw new UnsatisfiedLinkError("Cannot read file: '" + file + "'");
                }
            }
        }

        LOGGER.info("No file named '" + fileName + "' in " + SYS_PTY_NAME + ": " + paths);
        throw new UnsatisfiedLinkError("No file named '" + fileName + "' in " + SYS_PTY_NAME);
    }

}
