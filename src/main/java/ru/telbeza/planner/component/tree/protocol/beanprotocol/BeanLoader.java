package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.util.List;

/**
 * Загрузчик данных, базовый класс классов загрузчиков 
 * реализующих протокол ввода вывода Planner bean. 
 * 
 * 
 */
public abstract class BeanLoader {

    /**
     * Subclasses get ident and kidtype through init before load is called.
     */
    public abstract List<Object> load();
    public abstract void init(String ident, String kidtype);
}
