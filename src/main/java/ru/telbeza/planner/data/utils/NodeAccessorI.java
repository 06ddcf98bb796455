/*
 * Declares node loading operations that return raw Lists, selected by a parent node, a Class and
 * an optional name.
 */
package ru.telbeza.planner.data.utils;

import java.util.List;

import ru.telbeza.planner.data.Node;

public interface NodeAccessorI {
    public Node load (Node node);

    public List loadKids(Node parentNode, Class type, String name);

    public List loadKids(Node parentNode, Class type);

    public List load(Class type);

    public List load(Class type, String name);
}
