package ru.telbeza.core.component.patchmanagement.moduledictionary;

/**
 * Describes the types of ModuleDictionaries, used by the factory to choose
 * the implementation
 */
public enum ModuleDictionaryType {
   /**
    * The factory handles only AppFileSystem; the other values create nothing.
    */
   FileSystem, AppFileSystem, Tango3Mod, VPMDatabase}
