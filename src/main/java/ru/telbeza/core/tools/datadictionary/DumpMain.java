/*
 * Command-line entry that dumps the data dictionary to the path in args[0].
 */
package ru.telbeza.core.tools.datadictionary;

public class DumpMain {
    public static void main(String[] args) {
        IODataDictionary.dumpDataDictionary(args[0]);
    }
}
