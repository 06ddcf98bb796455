/*
 * Contract for holding a list of data items that are read and replaced whole.
 */
package ru.telbeza.core.foundation.gcomponent;

import java.util.List;

public interface DataServiceI<T> {
    
    public void setData(List<T> data);
    
    public List<T> getData();
}
