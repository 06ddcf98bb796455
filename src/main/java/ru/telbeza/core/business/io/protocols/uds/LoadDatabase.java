/*
 * Loads a native library once, when the class is first initialized, trying three library names in
 * order and logging each failed attempt before moving on to the next.
 */
package ru.telbeza.core.business.io.protocols.uds;

import org.apache.log4j.Logger;

/**
 * Loads the native library for working with the database, trying fallback library names in turn.
 */
final class LoadDatabase {
    private static final Logger LOGGER = Logger.getLogger(LoadDatabase.class);

    static {
        try {
            tryToLoad("LoadDatabase_db6");
        } catch (LinkageError db6Error) {
            try {
                LOGGER.warn(db6Error.getMessage(), db6Error);

                tryToLoad("LoadDatabase_cggv5");
            } catch (LinkageError cggv5Error) {
                LOGGER.warn(cggv5Error.getMessage(), cggv5Error);

                // The last attempt has no handler: if it also fails, its LinkageError leaves the
                // static initializer, class initialization fails, and later uses of the class
                // throw NoClassDefFoundError.
                tryToLoad("LoadDatabase");
            }
        }
    }

    private LoadDatabase() {
    }

    public static native void load();

    private static void tryToLoad(String libraryName) {
        LOGGER.info("Trying to load " + libraryName + " ... ");
        System.loadLibrary(libraryName);
        LOGGER.info("Loaded " + libraryName + ".");
    }
}
