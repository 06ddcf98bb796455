/*
 * Each connect method registers the listener on the view's controller for one signal from
 * GraphicUIAccessorI, always with the method name signalPerformed and the event type SignalEvent.
 * The view must already have a controller that is a Controller when a connect method is called.
 */
package ru.telbeza.core.foundation.component.graphics;

import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * Подключает слушателей к сигналам контроллера графического представления.
 */
public class GraphicUIAccessor implements GraphicUIAccessorI
{
    /**
     * The controller is looked up through this view on every connect call, not cached here.
     */
    protected GraphicView _view;

    public GraphicUIAccessor(GraphicView view)
    {
        _view = view;
    }

    /**
     * The cast requires the view's controller to be a Controller.
     */
    private void connect(SignalListener listener, String signal)
    {
        ((Controller) _view.getController()).addConnection(listener, "signalPerformed", signal, SignalEvent.class);
    }

    public void connectChangeSelectionListener(SignalListener listener)
    {
        connect(listener, CHANGE_SELECTION_SIGNAL);
    }

    public void connectGraphicMovedListener(SignalListener listener)
    {
        connect(listener, GRAPHIC_MOVED_SIGNAL);
    }

    /**
     * The name is spelled exactly as declared in GraphicUIAccessorI.
     */
    public void connectGraphicResizededListener(SignalListener listener)
    {
        connect(listener, GRAPHIC_RESIZED_SIGNAL);
    }

    public void connectStartDragListener(SignalListener listener)
    {
        connect(listener, START_DRAG_SIGNAL);
    }

    public void connectStopDragListener(SignalListener listener)
    {
        connect(listener, STOP_DRAG_SIGNAL);
    }

    public void connectPopupListener(SignalListener listener)
    {
        connect(listener, POPUP_SIGNAL);
    }
}
