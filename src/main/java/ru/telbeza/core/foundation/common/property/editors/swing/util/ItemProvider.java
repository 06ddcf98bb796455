package ru.telbeza.core.foundation.common.property.editors.swing.util;

/**
 * Indexed, editable collection of items with display names, used by the list editors.
 */
public interface ItemProvider<T> {
	/**
     * Returns the number of data provided by this model.
     * @return the number of data provided by this model
     */
    int getItemCount();

    /**
     * Returns the item at the specified index.
     * @param index an index for the cell
     * @return the value of the cell at <code>index</code>
     */
    T getItemAt(int index);
    
    /**
     * Gets item name.
     * 
     * @param item
     *        item
     * @return item name
     */
    String getItemName(T item);

    /**
     * Sets the name of the item.
     * 
     * @param item
     *        the item
     * @param name
     *        the new name of the item
     */
    void setItemName(T item, String name);

    /**
     * Checks if an item is editable or not.
     * 
     * @param item
     *        the item to be tested
     * @return true, if the item is editable, false otherwise
     */
    boolean isItemEditable(T item);

    /**
     * Returns the index-position of the specified object in the list.
     * 
     * @param anObject
     *        the object to look for
     * @return an int representing the index of the object, or -1 if not found
     */
    int indexOf(T anObject);

    /** Creates a new item.
     * 
     * @return a new instance of the item.
     */
    T createNewItem(); 
    
    /**
     * Adds an item to the item list.
     * 
     * 
     * @param item
     *        the item to add
     */
    void addItem(T item);

    /**
     * Inserts the specified object at the specified position in the item list.
     * 
     * @param item
     *        item to inserted
     * @param index
     *        the index at which the dataobject is inserted
     */
    void insertItemAt(T item, int index);

    /**
     * Removes an item from the item list.
     * 
     * 
     * @param item
     *        the item to remove
     */
    void removeItem(T item);

    /**
     * Removes the item at the specified index in this item list.
     * 
     * 
     * @param index
     *        the position where the item is removed
     */
    void removeItemAt(int index);

    /**
     * Removes all items from the item list.
     * 
     */
    void removeAllItems();
}
