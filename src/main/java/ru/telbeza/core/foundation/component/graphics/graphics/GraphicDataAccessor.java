package ru.telbeza.core.foundation.component.graphics.graphics;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.component.graphics.GraphicDataAccessorI;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;

/**
 * Graphic data accessor.
 * 
 */
public class GraphicDataAccessor implements GraphicDataAccessorI {
    /** Model. */
    private ProjectModel _model;

    /** Node. */
    private Node _node;

    /**
     * Builds a new graphic data accessor.
     * 
     * @param model
     *            The model
     */
    public GraphicDataAccessor(final ProjectModel model) {
        _model = model;
    }

    /**
     * Sets node.
     * 
     * @param node
     *            new node
     */
    public void setNode(final Node node) {
        // Later getData calls read from this node; null makes them return an empty list.
        _node = node;
    }

    /**
     * Returns node.
     * 
     * @return the node
     */
    public Node getNode() {
        return _node;
    }

    /**
     * Returns the child nodes followed by the links of the current node; with no node set, an
     * empty list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List getData(final Object parent) {
        List data = new ArrayList();
        if (_node != null) {
            // A null result from the model is skipped, so the list is never null.
            List nodes = _model.getKidNodes(_node);
            List links = _model.getLinks(_node);
            if (nodes != null) {
                data.addAll(nodes);
            }
            if (links != null) {
                data.addAll(links);
            }
        }
        return data;
    }

    /**
     * Returns model.
     * 
     * @return the model
     */
    public ProjectModel getModel() {
        return _model;
    }
}
