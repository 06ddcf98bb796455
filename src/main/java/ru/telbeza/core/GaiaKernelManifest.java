/*
 * Finds the code source this class was loaded from and prints its URL and path. When that path
 * ends in .jar, reads the archive's manifest and prints the count and each name and value of its
 * main attributes. Any exception is printed with its stack trace.
 */
package ru.telbeza.core;

import java.net.URL;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * Демонстрационный класс.
 *
 * Разбирает файл Manifest.mf
 */
public class GaiaKernelManifest {

    /**
     * Главная точка входа
     * 
     * @param args
     *            параметры запуска
     */
    public static void main(String[] args) {
        try {
            @SuppressWarnings("unchecked")
            URL codeBase = GaiaKernelManifest.class.getProtectionDomain()
                    .getCodeSource().getLocation();
            System.out.println(codeBase.toString());
            System.out.println(codeBase.getPath());

            // Run from a class directory, the path has no .jar suffix, so only the two lines above
            // are printed.
            if (codeBase.getPath().endsWith(".jar")) {
                // Open the JAR file
                JarInputStream jin = new JarInputStream(codeBase.openStream());
                // Get the manifest
                Manifest mf = jin.getManifest();
                // Retrieve the main attributes
                Map entries = mf.getMainAttributes();

                System.out.println("Entries: " + entries.size());
                // Main-attribute keys are Attributes.Name objects and their values are strings,
                // which the two casts below rely on.
                for (Object o : entries.keySet()) {
                    Attributes.Name key = (Attributes.Name) o;
                    String value = (String) entries.get(key);
                    System.out.println(key.toString() + " = " + value);
                }
                jin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
