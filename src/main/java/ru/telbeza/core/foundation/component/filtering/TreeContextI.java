package ru.telbeza.core.foundation.component.filtering;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;

/**
 * Контекст древовидных структур
 */
public interface TreeContextI
    extends ContextI
{

    /**
     * Возвращает выбранный набор элементов по указанному ID
     * 
     * @param elementId ID выбираемой группы
     */
    public ElementViewerModel getSelection(String elementId);
}
