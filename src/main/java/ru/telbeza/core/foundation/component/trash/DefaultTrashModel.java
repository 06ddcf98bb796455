/*
 * Keeps trashed objects in an ArrayList owned by this instance. Every add, remove or clear changes
 * that list and then signals listeners, while reads return the size, an element by index, or a
 * fresh copy.
 */
package ru.telbeza.core.foundation.component.trash;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultTrashModel extends AbstractTrashModel {
    private List<Object> items_ = new ArrayList<Object>();

    
    public void addItem(Object item) {
        items_.add(item);
        notifyTrashHasChanged();
    }
    
    public void addItems(Collection items) {
        items_.addAll(items);
        notifyTrashHasChanged();
    }
    
    public void removeItem(Object item) {
        items_.remove(item);
        notifyTrashHasChanged();
    }
    
    public void removeItems(Collection items) {
        items_.removeAll(items);
        notifyTrashHasChanged();
    }
    
    public void clear() {
        items_.clear();
        notifyTrashHasChanged();
    }
    
    public int getItemCount() {
        return items_.size();
    }
    
    public Object getItem(int which) {
        return items_.get(which);
    }
    
    public List getItems() {
        // A copy is returned so callers can iterate over or change it without touching the model's
        // own list.
        return new ArrayList(items_);
    }
}
