/*
 * Shows a collection's items in a scrolling list. setValue() builds a new JList from the items,
 * puts it in the scroll pane and sizes the pane to show up to six rows. getValue() copies the
 * current list model into a new ArrayList. init() applies the same sizing to whatever list is
 * current, and the observer passed to it is not kept, so no change is ever reported; reset() and
 * allowEdition() do nothing.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;

/**
 * Allows to edit list property values.
 * <br/>Uses a {@link javax.swing.JList} with a {@link javax.swing.JScrollPane} as basic GUI component.
 */
public class ListEditor implements PropertyEditorI {

    private static final Logger LOGGER = Logger.getLogger(ListEditor.class);

    /*** Central component. */
    private JScrollPane scroll_ = new JScrollPane();

    /**
     * setValue() replaces this field with a new JList each time, and getValue() reads whichever
     * list is current.
     */
    private JList list_ = new JList();

    /***
     * Reference on the content object
     */
    private Object userObject_;

    @Override
    public Object getValue() {
        // Copy the list model items to the result
        ArrayList result = new ArrayList();
        // Items come back in model order; an empty list gives an empty ArrayList, not null.
        for (int i = 0; i < list_.getModel().getSize(); i++) {
            result.add(list_.getModel().getElementAt(i));
        }
        return result;
    }

    @Override
    public void setValue(Object items) {
        // The items are copied into the new JList with toArray(), in the collection's iteration
        // order.
        if (items instanceof Collection) {
            Collection col = (Collection) items;
            list_ = new JList(col.toArray());
        }
        else if (items instanceof List) {
            List list = (List) items;
            list_ = new JList(list.toArray());
        }
        else if (items == null) {
            // An unset value empties the list.
            list_ = new JList();
        }
        else {
            // Any other type is logged and ignored, leaving the current list and its sizing
            // unchanged.
            LOGGER.error("Unhandled object type in ListEditor#setValue(Object): " + items.getClass());
            return;
        }

        scroll_.setViewportView(list_);
        // adjust the viewable size of the list
        int listSize = list_.getModel().getSize();
        // Height covers at most six items: 3 items give 40 + 3 * 20 = 100 pixels, and 10 items
        // give 40 + 6 * 20 = 160, with the rest reached by scrolling.
        int minVisibleItems = (listSize < 6) ? listSize : 6;
        scroll_.setPreferredSize(new Dimension(1, 40 + minVisibleItems * 20));
        scroll_.setSize(new Dimension(1, 40 + minVisibleItems * 20));
    }

    @Override
    public void allowEdition(boolean b) {
    }

    @Override
    public Component getEditorComponent() {
        return scroll_;
    }

    @Override
    public void init(PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {
        // Unless setValue() ran first, list_ is still the empty initial JList here, so the height
        // works out to 40.
        scroll_.setViewportView(list_);
        // adjust the viewable size of the list
        int listSize = list_.getModel().getSize();

        int minVisibleItems = (listSize < 6) ? listSize : 6;
        // The fixed 500 x 25 size applies only to this list; lists that setValue() builds later
        // keep JList's own sizing.
        list_.setPreferredSize(new Dimension(500, 25));
        list_.setMinimumSize(new Dimension(500, 25));
        scroll_.setPreferredSize(new Dimension(1, 40 + minVisibleItems * 20));
        scroll_.setSize(new Dimension(1, 40 + minVisibleItems * 20));
    }

    @Override
    public void reset(PropertyType pt, Object value) {

    }

    @Override
    public boolean hasFixedHeight() {
        return false;
    }

    @Override
    public Object getUserObject() {
        return userObject_;
    }

    @Override
    public void setUserObject(Object userObj) {
        userObject_ = userObj;

    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Returns the PropertyEditorI's custom JComponents.
     *
     * @return Component[] : the PropertyEditorI's custom JComponents
     */
    @Override
    public Component[] getCustomComponents() {
        return new Component[0];
    }
}
