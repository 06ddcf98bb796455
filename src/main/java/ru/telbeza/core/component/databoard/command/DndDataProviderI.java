/*
 * Declares typed get and set access to a drag-and-drop payload.
 */
package ru.telbeza.core.component.databoard.command;

public interface DndDataProviderI<T>
{
    public void setDndData(T data);
    public T getDndData();
    
}
