/*
 * Scopes a module version can have; Invalid marks an unrecognised scope code.
 */
package ru.telbeza.core.component.patchmanagement;

public enum ModuleVersionScope {
                                CalculCenter,
                                Site,
                                Node,
                                Global,
                                Invalid;    
    }
