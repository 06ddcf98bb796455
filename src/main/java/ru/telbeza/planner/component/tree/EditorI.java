/*
 * Contract with one method that opens a given target object.
 */
package ru.telbeza.planner.component.tree;

public interface EditorI {
public void open(Object target);
}
