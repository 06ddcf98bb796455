package ru.telbeza.core.foundation.common;

import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Class representing a list of objects as a Swing ListModel.
 *
 */
public class GaiaListModel<T> extends AbstractListModel {
    /** List of data to be presented to the GUI. */
    private List<T> dataList_;
    
    /**
     * Constructor.
     */
    public GaiaListModel() {
        
    }
    
    /**
     * Constructor with given List of data.
     * (note:  will set the dataList_ member object directly to the passed in List of data!!!)
     * 
     * @param list List of T to be presented in the list
     */
    public GaiaListModel(List <T>list) {
        // The list is shared, not copied; changes made to it outside the model fire no events.
        // Until a list is set by the no-argument constructor path, most methods throw
        // NullPointerException.
        this.dataList_ = list;
    }
    
    public void add(int index, T element) {
        dataList_.add(index, element);

        fireIntervalAdded(this, index, index);
    }
    
    public void add(T element) {
        int index = dataList_.size();

        dataList_.add(element);

        fireIntervalAdded(this, index, index);
    }
    
    /**
     * Replaces the list instead of appending to it. An empty list fires a change event for the
     * range 0 to -1.
     */
    public void addAll(List <T> collection) {
        // Set the GaiaListModel's List to the incoming List
        dataList_ = collection;
        
        // fire an updated event so that all "views" can update
        fireContentsChanged(this, 0, dataList_.size() - 1);
    }
    
    /**
     * The last index is captured before clearing, so the removal event covers the old contents. No
     * event fires when the list was already empty.
     */
    public void clear() {
        if (dataList_ != null) {
            int lastIndex = dataList_.size() - 1;
            dataList_.clear();
            if (lastIndex >= 0) {
                fireIntervalRemoved(this, 0, lastIndex);
            }
        }
    }
    
    public boolean contains(T element) {
        return dataList_.contains(element);
    }
    
    public Iterator<T> iterator() {
        return dataList_.iterator();
    }

    
    /**
     * Throws if the list is empty.
     */
    public T firstElement() {
        return dataList_.get(0);
    }

    public int indexOf(T element) {
        return dataList_.indexOf(element);
    }
    
    public boolean isEmpty() {
        return dataList_.isEmpty();
    }
    
    public T lastElement() {
        return dataList_.get(dataList_.size() - 1);
    }
    
    public int lastIndexOf(T element) {
        return dataList_.lastIndexOf(element);
    }
    
    public T remove(int index) {
        T rv = dataList_.get(index);
        dataList_.remove(index);

        fireIntervalRemoved(this, index, index);

        return rv;
    }

    /**
     * Removes the first matching element and fires a removal event for its index.
     */
    public boolean remove(T element) {
        int index = dataList_.indexOf(element);
        if (index < 0) {
            return false;
        }
        dataList_.remove(index);

        fireIntervalRemoved(this, index, index);

        return true;
    }

    public T set(int index, T element) {
        T rv = dataList_.get(index);
        dataList_.set(index, element);

        fireContentsChanged(this, index, index);

        return rv;
    }
    
    public T getElementAt(int index) {
        return dataList_.get(index);
    }
    
    public int getSize() {
        return dataList_.size();
    }
    
    /**
     * Gets the list of data contained in the model.
     * 
     * @return list of data objects contained in the model
     */
    public List<T> getAllElements() {
        return (this.dataList_);
    }
}
