/*
 * Edits an ordered list of comparable items: items can be added through a chooser dialog, removed,
 * moved up or down, and sorted or reversed. ListBuilderModel owns the DefaultListModel,
 * ListBuilderPanel shows it in a reorderable list, and this class wires the toolbar buttons to
 * operations that change that shared model directly. Each change reaches the model's observers,
 * one of which rewrites the item-count label. Without a chooser, the add and remove buttons are
 * hidden.
 */
package ru.telbeza.core.foundation.component.listbuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;

import ru.telbeza.core.foundation.component.chooser.Chooser;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.toolkit.gui.ReorderableJList;

public class ListBuilder<T extends Comparable> {
    private ListBuilderPanel gui_;
    private ListBuilderModel model_;
    private Chooser<T> chooser_;

    /**
     * Keeps the count label in step with every change the model reports.
     */
    private Observer modelObserver_ = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            updateFromModel(arg);
        }
    };

    public ListBuilder(Chooser<T> chooser) {
        model_ = new ListBuilderModel();
        model_.addObserver(modelObserver_);
        gui_ = new ListBuilderPanel(model_);
        chooser_ = chooser;

        wire();
    }

    private final void wire() {
        gui_.moveUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveSelectionUp();
            }
        });
        gui_.moveDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveSelectionDown();
            }
        });
        gui_.autoSortButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sort();
            }
        });
        // With no chooser there is nowhere to pick new items from, so the add and remove buttons
        // are hidden and get no listeners.
        if (chooser_ == null) {
            gui_.addButton.setVisible(false);
            gui_.removeButton.setVisible(false);
        } else {
            gui_.addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addFromChooser();
                }
            });
            gui_.removeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    removeSelection();
                }
            });
        }
    }

    public void addAll(List<T> items) {
        model_.addAll(items);
    }

    public ListBuilderPanel getGUI() {
        return gui_;
    }

    /**
     * The label takes a plural "s" only when the count is above one, so 1 gives "1 item" and 3
     * gives "3 items".
     */
    private void updateFromModel(Object arg) {
        int count = model_.getListModel().size();
        gui_.itemsCount.setText(count + " item" + (count > 1 ? "s" : ""));
    }

    public void connectModelListener(Observer o) {
        model_.addObserver(o);
    }

    /**
     * Toggles order. From C, A, B it sorts to A, B, C. The next press finds the list sorted and
     * reverses it to C, B, A, and a third press reverses it back to ascending.
     */
    private void sort() {
        ReorderableJList list = gui_.list;
        DefaultListModel lmodel = (DefaultListModel) list.getModel();
        int size = lmodel.size();
        // A single item needs no reordering. An empty list goes on, but reversing it changes
        // nothing.
        if (size == 1)
            return;

        List<T> items = new ArrayList<T>(size);
        for (int i = 0; i < size; i++) {
            items.add((T) lmodel.get(i));
        }
        if (isSorted()) {
            Collections.reverse(items);
        } else {
            Collections.sort(items);
        }

        // Rebuilding the model fires a remove event and then one add event per item, and each
        // reaches the observers.
        lmodel.removeAllElements();
        for (T item : items) {
            lmodel.addElement(item);
        }

        gui_.repaint();
    }

    /**
     * True when every neighbour pair keeps the direction of the first pair, either ascending or
     * descending. Lists of zero to two items always count as sorted.
     */
    private boolean isSorted() {
        DefaultListModel lmodel = (DefaultListModel) gui_.list.getModel();
        int size = lmodel.size();
        if (size <= 2) {
            return true;
        }

        T first = (T) lmodel.get(0);
        T second = (T) lmodel.get(1);
        int initialDirection = first.compareTo(second);
        T previous = second;
        for (int i = 2; i < size; i++) {
            T current = (T) lmodel.get(i);
            int currentDirection = previous.compareTo(current);
            // A sign change or an equal pair gives a product of 0 or less. For 1, 3, 2 the first
            // direction is negative and the next one positive, so the list is not sorted.
            if (initialDirection * currentDirection <= 0) {
                return false;
            }
            previous = current;
        }

        return true;
    }

    private void addFromChooser() {
        SimpleDialog dialog = new SimpleDialog(gui_.getTopLevelAncestor(),
                true, true);
        dialog.setContent(chooser_.getGUI());
        dialog.setVisibleActions("Ok", "Cancel");
        // The chooser's selection goes through addAll, so items already in the list are skipped by
        // the model.
        dialog.connectOkSignalTo(new SignalListener() {
            public void signalPerformed(SignalEvent ev) {
                addAll(chooser_.getSelectedItems());
            }
        });
        ((GenericDialog) dialog.getGUI()).pack();
        dialog.setVisible(true);
    }

    private void removeSelection() {
        ReorderableJList list = gui_.list;
        int[] selIndices = list.getSelectedIndices();
        DefaultListModel lmodel = (DefaultListModel) list.getModel();
        // Removes from the highest index down, so lower indices are still valid. For a selection
        // of 1 and 3, index 3 goes first and then index 1.
        for (int i = selIndices.length - 1; i >= 0; i--) {
            lmodel.remove(selIndices[i]);
        }
    }

    /**
     * Moves every selected item up by one and keeps the same items selected. Nothing moves when
     * the selection includes the top row.
     */
    public void moveSelectionUp() {
        ReorderableJList list = gui_.list;
        int[] selIndices = list.getSelectedIndices();
        if ((selIndices == null) || (selIndices.length == 0)
                || (selIndices[0] == 0)) {
            // selection is empty or already at top
            return;
        }

        DefaultListModel lmodel = (DefaultListModel) list.getModel();
        for (int i = 0; i < selIndices.length; i++) {
            // The post-decrement reads the old index into j and leaves the new one in the array.
            // Selected indices come in ascending order, so for 2 and 3 the item at 2 moves to 1,
            // then the item at 3 moves to 2, and the selection becomes 1 and 2.
            final int j = selIndices[i]--;
            final Object element = lmodel.getElementAt(j);
            lmodel.remove(j);
            lmodel.add(j - 1, element);
        }

        list.setSelectedIndices(selIndices);
        gui_.repaint();
    }

    /**
     * Works like moveSelectionUp, mirrored. Nothing moves when the selection includes the last
     * row.
     */
    public void moveSelectionDown() {
        ReorderableJList list = gui_.list;
        DefaultListModel lmodel = (DefaultListModel) list.getModel();
        int[] selIndices = list.getSelectedIndices();
        if ((selIndices == null) || (selIndices.length == 0)
                || (selIndices[selIndices.length - 1] == lmodel.getSize() - 1)) {
            // selection is empty or already at bottom
            return;
        }

        // Goes from the highest index down, so moving an item never lands on one that has not been
        // processed yet. For 3 and 4, the item at 4 moves to 5 first.
        for (int i = selIndices.length - 1; i >= 0; i--) {
            final int j = selIndices[i]++;
            final Object element = lmodel.getElementAt(j);
            lmodel.remove(j);
            lmodel.add(j + 1, element);
        }

        list.setSelectedIndices(selIndices);
        gui_.repaint();
    }

    /**
     * Stand-alone demo: a chooser over eight strings and a builder that starts with two of them.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("Reorderable JList");

        Chooser<String> c = new Chooser<String>(Arrays.asList("Alpha",
                "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel"),
                null, frame, true, true);
        c.setVisible(true);

        ListBuilder<String> b = new ListBuilder<String>(c);
        b.addAll(Arrays.asList("Alpha", "Bravo"));

        frame.getContentPane().add(b.getGUI());

        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * Returns a new list in the current display order, so any reordering done by the user is kept.
     */
    public List<T> getList() {
        DefaultListModel lmodel = (DefaultListModel) gui_.list.getModel();
        int size = lmodel.size();
        ArrayList<T> result = new ArrayList<T>(size);

        Enumeration<T> e = lmodel.elements();
        while (e.hasMoreElements())
            result.add(e.nextElement());
        return result;
    }

    /**
     * Replaces the contents; a null or empty argument leaves the list empty.
     */
    public void setList(List<T> items) {
        model_.clear();

        if (items != null && items.size() > 0) {
            model_.addAll(items);
        }
    }
}
