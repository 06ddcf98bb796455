/*
 * Prints the kernel version when any argument equals -version, and prints a usage text otherwise.
 * The version string comes from Translator, and a missing resource ends the process with status 1.
 */
package ru.telbeza.core;

import java.util.MissingResourceException;

import ru.telbeza.utils.Translator;

/**
 * Демонстрационный класс.
 *
 * Выводит версию ядра (core)
 */
public class GaiaKernelMain {
    /**
     * Главная точка входа
     * 
     * @param args
     *            параметры запуска
     */
    public static void main(String[] args) {
        try {
            int len = args.length;
            if (len > 0) {
                boolean vers = false;

                // read the options
                for (String arg : args) {
                    // Matching is exact and case-sensitive, and the flag may appear at any
                    // position; for example "-v" or "-Version" leaves vers false.
                    if (arg.equals("-version")) {
                        vers = true;
                    }
                }

                if (!vers) {
                    usage();
                    return;
                }

                if (vers) {
                    // A MissingResourceException from this lookup goes to the catch below, which
                    // reports the archive as invalid and exits with status 1.
                    final String version = Translator.translate("APPLICATION_VERSION");
                    System.out.println("GaiaKernel " + version);
                }
            } else {
                usage();
            }
        } catch (MissingResourceException e) {
            System.err.println("Invalid archive, cannot get version information.");
            System.err.println("Caused by error: " + e.getMessage());
            System.exit(1);
        }
    }

    private static void usage() {
        System.out.println("Usage: ");
        System.out.println("  -version  display the version number of gaia distribution");
    }
}
