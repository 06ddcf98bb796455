/*
 * Holds one string array for drag and drop; setDndData stores the given reference, and getDndData
 * returns it, or null until set.
 */
package ru.telbeza.core.component.databoard;

import ru.telbeza.core.component.databoard.command.DndDataProviderI;

public class DndDataProvider implements DndDataProviderI<String[]> {
    private String[] uris_;
    
    public DndDataProvider() {
    }

    @Override
    public String[] getDndData() {
        return uris_;
    }
    
    @Override
    public void setDndData(String[] data) {
        uris_ = data;
    }
}
