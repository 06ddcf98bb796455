/*
 * Holds the builder's items in a DefaultListModel and reports changes as Observable notifications.
 * Single Swing list events are passed on with the event as the argument. A bulk addAll sends just
 * one notification, with a null argument.
 */
package ru.telbeza.core.foundation.component.listbuilder;

import java.util.List;
import java.util.Observable;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class ListBuilderModel<T extends Comparable> extends Observable {
    private DefaultListModel storage_;
    private SubmodelObserver subObserver_ = new SubmodelObserver();

    ListBuilderModel() {
        storage_ = new DefaultListModel();
        storage_.addListDataListener(subObserver_);
    }

    DefaultListModel getListModel() {
        return storage_;
    }

    public void clear() {
        storage_.clear();
    }

    /**
     * The list listener is detached during the loop so that n insertions give one notification
     * instead of n.
     */
    public void addAll(List<T> items) {
        storage_.removeListDataListener(subObserver_);
        for (T item : items) {
            add(item);
        }
        storage_.addListDataListener(subObserver_);
        notifyImpl(null);
    }

    /**
     * Duplicates, judged by equals through contains, are silently skipped.
     */
    public void add(T item) {
        if (storage_.contains(item)) {
            return;
        }
        storage_.addElement(item);
    }

    private void notifyImpl(ListDataEvent e) {
        setChanged();
        notifyObservers(e);
    }

    /**
     * Turns every list-data event into an observer notification.
     */
    private class SubmodelObserver implements ListDataListener {
        @Override
        public void contentsChanged(ListDataEvent e) {
            notifyImpl(e);
        }

        @Override
        public void intervalAdded(ListDataEvent e) {
            notifyImpl(e);
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            notifyImpl(e);
        }
    }
}
