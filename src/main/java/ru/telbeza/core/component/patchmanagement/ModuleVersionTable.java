/*
 * Table for module versions, built on a given model or the base's defaults.
 */
package ru.telbeza.core.component.patchmanagement;

public class ModuleVersionTable extends AbstractModuleVersionTable{

    public ModuleVersionTable(ModuleVersionTableModel model) {
        super(model);
    }
    
    public ModuleVersionTable() {
    }


}
