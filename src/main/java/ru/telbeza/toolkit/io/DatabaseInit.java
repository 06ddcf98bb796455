package ru.telbeza.toolkit.io;

/**
 * Sets up the database access settings from the process environment.
 */
public final class DatabaseInit {

    /**
     * Settings read as system properties by the database code, which the environment may give
     * instead: XPSROOT is the root of the installation holding the database configuration
     * (data/config.xps).
     */
    private static final String[] SETTINGS = {"XPSROOT"};

    private DatabaseInit() {
    }

    /**
     * Copies each setting found in the environment to the system property of the same name,
     * unless that property is already set (a -D option wins over the environment).
     */
    public static void fromEnv() {
        // Each name in SETTINGS is copied from the environment under the same name.
        for (String name : SETTINGS) {
            String value = System.getenv(name);
            // A property that is already set is left alone, so a -D option wins and repeated calls
            // change nothing.
            if (value != null && System.getProperty(name) == null) {
                System.setProperty(name, value);
            }
        }
    }
}
