/*
 * Creates a dictionary for the given type and keeps it in a static field that getDictionary
 * returns. Only AppFileSystem builds a new one; any other type returns the previously stored
 * instance, or null if none exists.
 */
package ru.telbeza.core.component.patchmanagement.moduledictionary;

import java.net.URI;

/**
 * Creator of the various types of ModuleDictionary instances
 */
public class ModuleDictionaryFactory {
   private static ModuleDictionary myDictionary;

   public static ModuleDictionary createDictionary(ModuleDictionaryType type, URI uri) {
      switch (type) {
      case AppFileSystem:
         myDictionary = new AppModuleDictionary(uri);
         break;
      default:
         break;
      }

      return myDictionary;
   }

   public static ModuleDictionary getDictionary() {
      return myDictionary;
   }
}
