/*
 * Reacts to a graphic being opened by sending messages about its node. File and job nodes are
 * opened; other nodes are deselected and then selected again with a click count of 2.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicEditorI;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.MaskManager;

/**
 * Container editor.
 * 
 */
public class ContainerEditor implements GraphicEditorI {
    @Override
    public boolean open(final Graphic graphic) {
        MaskManager.instance().setWaitCursor();
        Node node = (Node) graphic.getUserData();
        // A graphic without a Node as user data returns false and sends no message.
        if (node == null) {
            return false;
        }

        // File and job nodes get only OPEN_FILE; no selection messages are sent for them.
        if (node.getType().equals("file") || node.getType().equals("job")) {
            Messaging.instance().send(new Message("OPEN_FILE", node));
        } else {
            // Process and project nodes are also sent UPDATE_HISTORY before the deselect and
            // select pair.
            if (node.getType().equals("process") || node.getType().equals("project")) {
                Messaging.instance().send(new Message("UPDATE_HISTORY", node));
            }
            Messaging.instance().send(new Message("DESELECT_PROJECT_ELEMENT", node));
            Message m = new Message("SELECT_PROJECT_ELEMENT", node);
            Map parameters = new HashMap();
            // The select message carries a clickcount parameter of 2 for its receivers.
            parameters.put("clickcount", 2);
            m.setParameters(parameters);
            Messaging.instance().send(m);
        }
        MaskManager.instance().setDefaultCursor();
        return true;
    }
}
