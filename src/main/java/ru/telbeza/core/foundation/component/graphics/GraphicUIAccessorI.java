package ru.telbeza.core.foundation.component.graphics;

import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * Подключение слушателей к сигналам графического представления.
 */
public interface GraphicUIAccessorI
{
    /** Выделение изменилось; содержимое - список выделенных объектов. */
    String CHANGE_SELECTION_SIGNAL = "CHANGE_SELECTION_SIGNAL";
    /** Объекты перемещены; содержимое - список перемещённых объектов. */
    String GRAPHIC_MOVED_SIGNAL = "GRAPHIC_MOVED_SIGNAL";
    /** Размер объекта изменён; содержимое - объект. */
    String GRAPHIC_RESIZED_SIGNAL = "GRAPHIC_RESIZED_SIGNAL";
    /** Начало перетаскивания; содержимое - список выделенных объектов. */
    String START_DRAG_SIGNAL = "START_DRAG_SIGNAL";
    /**
     * Конец перетаскивания; содержимое - список изменённых объектов, новая связь (LinkGraphic) в
     * режиме связи или null в режиме добавления.
     */
    String STOP_DRAG_SIGNAL = "STOP_DRAG_SIGNAL";
    /** Запрос контекстного меню; содержимое - MouseEvent. */
    String POPUP_SIGNAL = "POPUP_SIGNAL";

    /**
     * Every listener is attached to the view's controller. The constants above describe what each
     * signal carries.
     */
    void connectChangeSelectionListener(SignalListener listener);

    void connectGraphicMovedListener(SignalListener listener);

    void connectGraphicResizededListener(SignalListener listener);

    void connectStartDragListener(SignalListener listener);

    void connectStopDragListener(SignalListener listener);

    void connectPopupListener(SignalListener listener);
}
