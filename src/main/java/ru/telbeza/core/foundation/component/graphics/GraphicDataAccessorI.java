package ru.telbeza.core.foundation.component.graphics;

import java.util.List;

/**
 * Поставщик данных графического представления: каждый элемент списка превращается фабрикой в
 * графический объект.
 */
public interface GraphicDataAccessorI
{
    /**
     * Receives the view's model; a null result loads no graphics.
     */
    List getData(Object parent);
}
