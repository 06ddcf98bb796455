package ru.telbeza.core.foundation.component.graphics;

/**
 * Размещение графических объектов представления после их загрузки.
 */
public interface GraphicLayoutI
{
    void addGraphic(Graphic graphic);

    /**
     * Called once per load, after every graphic has been added.
     */
    void doLayout();

    void clear();
}
