/*
 * Names the signals the flow-chart builder sends for drops and mode changes, plus the hook for
 * drop listeners.
 */
package ru.telbeza.core.foundation.component.graphics;

import ru.telbeza.core.foundation.model.event.SignalListener;

public interface FlowChartBuilderUIAccessorI {
    String DROP_SIGNAL = "DROP_SIGNAL";
    String SELECTION_MODE_SIGNAL = "SELECTION_MODE_SIGNAL";
    String LINK_MODE_SIGNAL = "LINK_MODE_SIGNAL";

    void connectGraphicDroppedListener(SignalListener listener);
}
