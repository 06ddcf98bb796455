package ru.telbeza.core.foundation.component.graphics;

/**
 * Текст-описание графического объекта под курсором.
 */
public interface GraphicDataInfoI
{
    String getInfo(Graphic graphic);
}
