/*
 * Lets outside code receive the builder's drop events by connecting a listener to DROP_SIGNAL on
 * the view's controller.
 */
package ru.telbeza.core.foundation.component.graphics;

import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

public class FlowChartBuilderUIAccessor extends GraphicUIAccessor implements FlowChartBuilderUIAccessorI {
    public FlowChartBuilderUIAccessor(GraphicView view){
        super(view);
    }

    /**
     * The listener's signalPerformed is called with a SignalEvent whenever the controller sends
     * DROP_SIGNAL, as FlowChartBuilder.onDrop does; the controller must be a GraphicController.
     */
    public void connectGraphicDroppedListener(SignalListener listener) {
        GraphicController controller = (GraphicController) _view.getController();
        controller.addConnection(listener, "signalPerformed", DROP_SIGNAL, SignalEvent.class);
    }
}
