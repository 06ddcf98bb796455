package ru.telbeza.toolkit.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * List whose items can be put in another order by dragging them with the mouse, when its model
 * is a {@link DefaultListModel}.
 */
public class ReorderableJList extends JList {

    /** Index of the dragged item; -1 when none. */
    private int dragIndex_ = -1;

    public ReorderableJList(ListModel model) {
        super(model);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Gives -1 only when the list is empty; a press below the last item picks the
                // nearest item.
                dragIndex_ = locationToIndex(e.getPoint());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                int target = locationToIndex(e.getPoint());
                // Only a DefaultListModel can be reordered; with any other model, dragging does
                // nothing.
                if (dragIndex_ >= 0 && target >= 0 && target != dragIndex_
                        && getModel() instanceof DefaultListModel) {
                    moveItem(dragIndex_, target);
                    // After the move the dragged item is at target, so the index follows it. A
                    // drag across several rows moves the item one place per event.
                    dragIndex_ = target;
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Clears the drag so that a later drag starting outside any item moves nothing.
                dragIndex_ = -1;
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /**
     * Moves an item to another place, and selects it there.
     */
    @SuppressWarnings("unchecked")
    public void moveItem(int from, int to) {
        // The model must be a DefaultListModel, or the cast throws. The mouse handler checks this
        // before it calls here.
        DefaultListModel model = (DefaultListModel) getModel();
        // The item is removed first, so that `to` counts positions in the list without it. Moving
        // 0 to 2 in [a,b,c] gives [b,c,a].
        Object item = model.remove(from);
        model.add(to, item);
        setSelectedIndex(to);
    }
}
