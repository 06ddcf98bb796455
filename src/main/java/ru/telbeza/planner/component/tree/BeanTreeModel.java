/*
 * Supplies a BeanTree's root bean and each bean's children; getKids may return null for none.
 */
package ru.telbeza.planner.component.tree;

import java.util.List;

import ru.telbeza.core.foundation.model.Model;

public abstract class BeanTreeModel extends Model {

    public abstract Object getRoot();
    public abstract List getKids(Object o);
}
