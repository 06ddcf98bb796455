package ru.telbeza.core.foundation.component.graphics;

/**
 * Фабрика графических объектов; null означает, что данные не отображаются.
 */
public interface GraphicFactoryI
{
    /**
     * Called once per data element while graphics are loaded, in data order.
     */
    Graphic getGraphic(Object data);
}
