/*
 * Turns any bean into the text label a tree shows for it.
 */
package ru.telbeza.planner.component.tree;

public interface BeanNameBuilderI {
    String getName(Object bean);
}
