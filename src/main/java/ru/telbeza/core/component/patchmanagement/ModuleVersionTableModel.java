/*
 * Backs a Swing table with a list of module versions, showing each version's label in every
 * column. Edits go through add, remove and inherit, which change the list and then fire row
 * events. The list may arrive later through setData; until then the row count is zero, but the
 * other methods need it set.
 */
package ru.telbeza.core.component.patchmanagement;

import javax.swing.table.AbstractTableModel;

public abstract class ModuleVersionTableModel extends AbstractTableModel {
    protected String[] myColumns;
    protected AbstractModuleVersionList myData;

    public ModuleVersionTableModel(String[] columns, AbstractModuleVersionList data) {
        myColumns = columns;
        myData = data;
    }

    public ModuleVersionTableModel(String[] columns) {
        myColumns = columns;
    }

    public void setData(AbstractModuleVersionList data) {
        myData = data;
    }

    public int getColumnCount() {
        return myColumns.length;
    }

    public int getRowCount() {
        // With no data yet the table reports no rows.
        return myData == null ? 0 : myData.size();
    }

    @Override
    public String getColumnName(int colIndex) {
        return myColumns[colIndex];
    }

    /**
     * The column index is ignored, so every column shows the same label.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return myData.get(rowIndex).getLabel();
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Reads the class from row 0, so at least one row must exist.
        return getValueAt(0, columnIndex).getClass();
    }

    public ModuleVersion get(int rowIndex) {
        return myData.get(rowIndex);
    }

    public ModuleVersion find(String moduleName) {
        return myData.find(moduleName);
    }

    public ModuleVersion findModule(String moduleName) {
        return myData.findModule(moduleName);
    }

    public void add(ModuleVersion version) {
        myData.add(version);
        // The row is looked up after adding so the insert event names the position the list chose.
        int row = myData.getIndex(version);
        fireTableRowsInserted(row, row);
    }

    public void remove(ModuleVersion version) {
        // The row must be found before removing, while the version is still in the list.
        int row = myData.getIndex(version);
        myData.remove(version);
        fireTableRowsDeleted(row, row);
    }

    public void refresh() {
        myData.refresh();
        fireTableDataChanged();
    }

    public void select(ModuleVersion module) {

    }

    public void unselect(ModuleVersion module) {

    }

    /**
     * With no row of the same label, a row of the same module name is dropped unless marked
     * unpatch, then the inherited version is added; a same-label row is replaced only when its
     * scope differs from the given one.
     */
    public void inherit(ModuleVersion inheritedModule, ModuleVersionScope scope) {
       ModuleVersion myModule = find(inheritedModule.getLabel());
       ModuleVersion myModule2Remove = findModule(inheritedModule.getModuleName());
       if (myModule == null) {
            if (myModule2Remove != null) {
                if (!myModule2Remove.isUnpatch())
                    remove(myModule2Remove); 
            }
            add(inheritedModule); 
       } else if (myModule.getScope() != scope) {
           remove(myModule);
           add(inheritedModule);
       }
    }    
    
    public int getSearchColumnIndex() {
        return 0;
    }

    /**
     * Returns the first row whose search-column value starts with the text, or -1; an empty string
     * matches row 0 whenever any row exists.
     */
    public int search(String searchString) {
        int searchColumnIndex = getSearchColumnIndex();
        for (int index = 0, maxIndex = getRowCount();
                 index < maxIndex; index++) {
            if (getValueAt(index, searchColumnIndex).
                toString().startsWith(searchString))
                return index;
        } 
        return -1;
    }
    
    public AbstractModuleVersionList getMyData() {
        return myData;
    }
}
